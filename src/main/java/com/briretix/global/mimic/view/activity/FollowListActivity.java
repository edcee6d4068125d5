/*
 * Shows a paginated list of the users that a given uid follows, or of that uid's followers, and
 * lets the viewer follow or unfollow people from the rows. The title text passed at launch picks
 * both the title and which list is requested. initialData builds the adapters and calls
 * refreshFollowList, and reaching the end of the list calls loadMoreFollowList. Both send list
 * requests whose replies go through mRequestListListener into receiveListSuccess or
 * receiveListFailed, which read followListState to tell a refresh from a page load and then reset
 * it to idle. Follow toggles change the row first and then send an add or delete request; if the
 * viewer is not logged in, login starts with request code 2012, and onActivityResult replays the
 * action saved in requestType and toUserId.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.FollowStatistics;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.logger.statistics.PersonDataRefererStatistics;
import com.briretix.global.mimic.logger.statistics.SNSListVisitStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.FollowBean;
import com.briretix.global.mimic.network.http.bean.FollowListBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.view.adapter.FollowListAdapter;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.widget.AdvanceRecyclerView;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.DividerItemDecoration;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FollowListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "FollowListActivity";
    public static final String FOLLOWING = "Followings";
    public static final String FOLLOWER = "Followers";
    /**
     * Score of the last row kept from the latest page, sent as the start of the next load-more
     * request; reset to "0" when a refresh returns nothing.
     */
    private String mRequestStartIndex;
    private MimicTitleBar mTitleBar;
    private AdvanceRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private FollowListAdapter mFollowListAdapter;
    private HeaderAndFooterRecyclerViewAdapter mFollowAdapter;
    private View mGoBack;
    private String followText;
    /**
     * Created lazily in initialData and read for the login token and the viewer's user id.
     */
    private UserInfo mCacheInfo;
    /**
     * Token sent with every request; copied in initialData and read again after a successful
     * login.
     */
    private String mBudss;
    private CommonTapRefreshLayout mEmptyTabLayout;
    private String mUid;
    /**
     * Values of followListState; any value other than IS_IDLE means a list request is in flight.
     */
    public final int IS_IDLE = 0;
    public final int IS_REFRESHING = 1;
    public final int IS_LOADING_MORE = 2;
    /**
     * Values of followType, a separate field from followListState even though the numbers overlap;
     * followType stays at its initial 0 unless the list belongs to the viewer.
     */
    public final int IS_FOLLOWING = 1;
    public final int IS_FOLLOWER = 2;
    /**
     * Values of requestType, the last follow action tried, kept so it can be replayed after login.
     */
    public final int DEL_FOLLOW = 0;
    public final int FOLLOW = 1;
    /**
     * Relation codes stored in FollowBean.mutual; FOLLOW_ONLY and FOLLOWED_ONLY are both "0", so a
     * row set to FOLLOWED_ONLY matches the FOLLOW_ONLY case in later switches.
     */
    public final String CAN_FOLLOW = "2";
    public final String FOLLOW_EACH_OTHER = "1";
    public final String FOLLOW_ONLY = "0";
    public final String FOLLOWED_ONLY = "0";
    /**
     * Each request asks for PAGE_SIZE + 1 = 20 rows, so a reply with more than 19 proves another
     * page exists; the extra row is dropped before display.
     */
    public final int PAGE_SIZE = 20 - 1;
    public final String REQUEST_TYPE_FOLLOW = "Follow";
    public final String REQUEST_TYPE_FANS = "fans";
    private int followListState = IS_IDLE;
    private int followType = IS_IDLE;
    private int requestType;
    /**
     * Maps uid to the mutual code first seen when the viewer toggles a row in their own following
     * list, so re-following can restore the right icon; entries are only added, never removed.
     */
    private Map<String,Integer> map = new HashMap<>();
    /**
     * Target uid of the last follow or unfollow action, replayed after login.
     */
    private String toUserId;

    @Override
    public int getMainLayout() {
        return R.layout.activity_follow_list;
    }

    /**
     * Both extras must be set: the text is compared with FOLLOWING and FOLLOWER to choose the
     * list, and the uid is whose list to load.
     */
    public static void launch(Context context, String followText, String uid) {
        Intent i = new Intent(context, FollowListActivity.class);
        i.putExtra("intent_param_param", followText);
        i.putExtra("intent_param_data", uid);
        context.startActivity(i);
    }

    /**
     * Same extras as the plain launch, started for a result so the caller receives the 2000 or
     * 2002 codes set in onActivityResult.
     */
    public static void launch(BaseActivity baseActivity, int reqCode,String followText, String uid) {
        Intent i = new Intent(baseActivity, FollowListActivity.class);
        i.putExtra("intent_param_param", followText);
        i.putExtra("intent_param_data", uid);
        baseActivity.startActivityForResult(i, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 2012: login request, 2022: personal page request
        if (requestCode == 2012 && resultCode == RESULT_OK) {
            // Reads the token again first, because the replayed request below sends mBudss and the
            // old value was taken before login.
            mBudss = mCacheInfo.getBduss();
            switch (requestType){
                case DEL_FOLLOW:
                    delFollowUsr(toUserId);
                    break;
                case FOLLOW:
                    followUsr(toUserId);
                default:
                    break;
            }
            // Tells the caller a login happened here.
            setResult(2000);
        }
        // Passes the personal page's result codes 2002 and 2000 on to this activity's caller
        // unchanged.
        if(requestCode == 2022 && resultCode == 2002){
            setResult(2002);
        }
        if(requestCode == 2022 && resultCode == 2000){
            setResult(2000);
        }
    }

    @Override
    public void initialView() {
        // Used as the visible title and as the list selector; it must equal FOLLOWING or FOLLOWER
        // exactly, otherwise the code falls back to the fans list.
        followText = getIntent().getStringExtra("intent_param_param");
        mTitleBar = (MimicTitleBar) findViewById(R.id.activity_follow_list_titleBar);
        mGoBack = mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
        TextView titleText = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        titleText.setText(followText);
        mRecyclerView = (AdvanceRecyclerView) findViewById(R.id.activity_follow_list_recycler_view);
        mRefreshLayout = findViewById(R.id.activity_follow_list_swipe_layout);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mEmptyTabLayout = findViewById(R.id.activity_follow_refresh_Layout);
        // The tap layout is shown instead of the list when the adapter has no rows, and also hosts
        // the loading and network error views.
        mRecyclerView.setEmptyView(mEmptyTabLayout);
    }

    @Override
    public void setListener() {
        mGoBack.setOnClickListener(this);
        setOnScrollListener();
        setOnRefreshListener();
    }

    @Override
    public void initialData() {
        // Created only once so the same cache object is reused if initialData runs again.
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(FollowListActivity.this);
        }

        mBudss = mCacheInfo.getBduss();
        mUid = getIntent().getStringExtra("intent_param_data");
        // The guard keeps both adapters and the row data across repeated initialData calls.
        if (mFollowAdapter ==null) {
            mFollowListAdapter = new FollowListAdapter(FollowListActivity.this);
            mFollowAdapter = new HeaderAndFooterRecyclerViewAdapter(mFollowListAdapter);
        }
        mRecyclerView.setAdapter(mFollowAdapter);
        refreshFollowList();
        setOnItemClickListener();
        setOnTapListener();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FollowListActivity.this));
        // Reports which list type was opened, using the same title comparison that chooses the
        // request type.
        if (FOLLOWING.equals(followText)) {
            SNSListVisitStatistics.reportListVisit(mUid,"follow_list");
        }
        if (FOLLOWER.equals(followText)){
            SNSListVisitStatistics.reportListVisit(mUid,"fans_list");
        }
    }

    private void setOnTapListener() {
        mEmptyTabLayout.setOnTapListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View tapView) {
                // Retry from the empty or error view; unlike swipe refresh it does not check
                // followListState.
                refreshFollowList();
            }
        });
    }

    private void setOnRefreshListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A swipe is ignored while another list request is in flight, so two replies never
                // race over followListState.
                if (followListState == IS_IDLE) {
                    refreshFollowList();
                }
            }
        });
    }

    private void setOnScrollListener() {
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                // Loads the next page only when idle, so repeated scroll events at the bottom send
                // one request.
                if (followListState == IS_IDLE) {
                    loadMoreFollowList();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView,dx,dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Swipe refresh is enabled only while the first row is fully visible, for example
                // at position 0, so pulling down from the middle of the list scrolls instead of
                // refreshing.
                if(firstItemPosition ==0) {
                    mRefreshLayout.setEnabled(true);
                }else {
                    mRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void setOnItemClickListener() {
        mFollowListAdapter.setOnItemClickListener(new FollowListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                switch (v.getId()){
                    case R.id.item_follow_list_icon:
                        // Opens the clicked user's page with request code 2022 so its result comes
                        // back through onActivityResult.
                        if(mFollowListAdapter.getData()!=null&&mFollowListAdapter.getData().get(pos)!=null) {
                            FollowBean clickUserInfo = mFollowListAdapter.getData().get(pos);
                            PersonalActivity.launch(FollowListActivity.this,clickUserInfo.uid,clickUserInfo.icon,clickUserInfo.nickname, 2022);
                            if (FOLLOWING.equals(followText)) {
                                PersonDataRefererStatistics.reportPersonDataReferer("follow_list",clickUserInfo.uid);
                            }
                            if (FOLLOWER.equals(followText)) {
                                PersonDataRefererStatistics.reportPersonDataReferer("fans_list",clickUserInfo.uid);
                            }
                        }
                        break;
                    case R.id.item_follow_list_relation:
                        // IS_FOLLOWING is set only when the viewer opened their own following
                        // list; every other case, including the initial 0, uses the follower
                        // rules.
                        if (followType == IS_FOLLOWING) {
                            // Keeps only the first code seen for a uid, so later toggles of the
                            // same row cannot overwrite what the server first reported.
                            if (!map.containsKey(mFollowListAdapter.getData().get(pos).uid)){
                                map.put(mFollowListAdapter.getData().get(pos).uid,Integer.parseInt(mFollowListAdapter.getData().get(pos).mutual));
                            }
                            changeFollowingStatus(pos,v);
                        } else {
                            changeFollowerStatus(pos,v);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Icon and mutual change before the request is sent. receiveFollowFail reloads the list, so
     * the row shows the server's relation again if the request fails.
     */
    public void changeFollowingStatus(int pos, View v) {
        // "1" or "0" means the viewer follows this user, so the row becomes "2" and is unfollowed;
        // "2" means not followed, so the row is followed again and its code comes back from map.
        switch (mFollowListAdapter.getData().get(pos).mutual) {
            case FOLLOW_EACH_OTHER:
            case FOLLOW_ONLY:
                mFollowListAdapter.getData().get(pos).mutual = CAN_FOLLOW;
                ((ImageView)v).setImageResource(R.drawable.item_follow_list_follow);
                delFollowUsr(mFollowListAdapter.getData().get(pos).uid);
                break;
            case CAN_FOLLOW:
                // The entry is always present because the click handler fills map before calling
                // this. Example: a row first seen as "1" goes to "2" on the first tap and back to
                // "1" with the each-other icon on the second; a row first seen as "0" comes back
                // as "0".
                if (((int)map.get(mFollowListAdapter.getData().get(pos).uid)==Integer.parseInt(FOLLOW_EACH_OTHER))) {
                    ((ImageView)v).setImageResource(R.drawable.item_follow_list_followed_eachother);
                    mFollowListAdapter.getData().get(pos).mutual = FOLLOW_EACH_OTHER;
                }else {
                    mFollowListAdapter.getData().get(pos).mutual = FOLLOWED_ONLY;
                    ((ImageView)v).setImageResource(R.drawable.item_follow_list_followed);
                }
                followUsr(mFollowListAdapter.getData().get(pos).uid);
                break;
            default:
                break;
        }
    }

    /**
     * On a follower list every row follows the viewer: "1" means the viewer follows back and a tap
     * unfollows, setting "0"; "0" means they don't, and a tap follows back, setting "1"; "2" rows
     * do nothing.
     */
    public void changeFollowerStatus(int pos, View v) {
        switch (mFollowListAdapter.getData().get(pos).mutual) {
            case FOLLOW_EACH_OTHER:
                mFollowListAdapter.getData().get(pos).mutual = FOLLOW_ONLY;
                ((ImageView)v).setImageResource(R.drawable.item_follow_list_follow);
                delFollowUsr(mFollowListAdapter.getData().get(pos).uid);
                break;
            case FOLLOW_ONLY:
                mFollowListAdapter.getData().get(pos).mutual = FOLLOW_EACH_OTHER;
                ((ImageView)v).setImageResource(R.drawable.item_follow_list_followed_eachother);
                followUsr(mFollowListAdapter.getData().get(pos).uid);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mimic_title_bar_left_view:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the rows and disables swipe before showing the message, so the empty view appears and
     * cannot be pulled; the message depends on which list is shown.
     */
    private void displayEmptyView() {
        mRefreshLayout.setEnabled(false);
        mFollowListAdapter.clear();
        mFollowAdapter.notifyDataSetChanged();
        if (followText.equals(FOLLOWING)) {
            mEmptyTabLayout
            .setConfirmText(R.string.following_list_empty, getResources().getColor(R.color.fragment_voice_list_dividing_line_color))
            .setImageResources(R.drawable.follow_list_empty)
            .displayEmptyView();
        } else {
            mEmptyTabLayout
            .setConfirmText(R.string.follower_list_empty, getResources().getColor(R.color.fragment_voice_list_dividing_line_color))
            .setImageResources(R.drawable.follow_list_empty)
            .displayEmptyView();
        }
    }

    /**
     * Handles replies to follow and unfollow requests; the row was already changed before sending.
     */
    private MimicRequestListener mRequestFollowListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            if(entry.message.isSuccess()) {
                receiveFollowSuccess();
            } else if (entry.message.code == 500) {
                Toast.makeText(FollowListActivity.this,R.string.login_expired,Toast.LENGTH_SHORT).show();
                LoginController.startLoginActivityForResult(FollowListActivity.this,2012);
                LoginPageRefererStatistics.reportLoginPageReferer("default");
            }else {
                // Any other failure reloads the list so rows show the server's relation again.
                receiveFollowFail();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            receiveFollowFail();
        }
    };

    /**
     * Saves the action and target before the login check so it can be replayed if login is needed.
     */
    private void followUsr(String followUsrId) {
        requestType = FOLLOW;
        toUserId = followUsrId;
        // Login is checked against the cached token, while the request below sends the mBudss
        // field.
        if (!LoginController.isLogin(mCacheInfo.getBduss())) {
            LoginController.startLoginActivityForResult(FollowListActivity.this,2012);
            LoginPageRefererStatistics.reportLoginPageReferer("default");
        } else {
            RequestManager.addRequest(RequestHttpApi.requestAddFollow(mBudss, followUsrId, mRequestFollowListener));
            FollowStatistics.reportFollow(followUsrId);
        }
    }

    /**
     * Same flow as followUsr but for unfollow, with the same replay fields.
     */
    private void delFollowUsr(String delFollowUsrId) {
        requestType = DEL_FOLLOW;
        toUserId = delFollowUsrId;
        if (!LoginController.isLogin(mCacheInfo.getBduss())) {
            LoginController.startLoginActivityForResult(FollowListActivity.this,2012);
            LoginPageRefererStatistics.reportLoginPageReferer("default");
        } else {
            RequestManager.addRequest(RequestHttpApi.requestDelFollow(mBudss, delFollowUsrId, mRequestFollowListener));
            FollowStatistics.reportUnfollow(delFollowUsrId);
        }
    }

    /**
     * Nothing more to do on success because the row already shows the new relation.
     */
    public void receiveFollowSuccess() {
        Console.d(TAG, "receiveFollowSuccess()");
    }

    public void receiveFollowFail() {
        Console.d(TAG, "receiveFollowFail()");
        // Reloads only when no list request is in flight, so the reload never overlaps a refresh
        // or page load.
        if (followListState == IS_IDLE) {
            refreshFollowList();
        }
    }

    /**
     * Continues from mRequestStartIndex; only called when idle.
     */
    private void loadMoreFollowList() {
        followListState = IS_LOADING_MORE;
        String type;
        if(followText.equals(FOLLOWING)) {
            type = REQUEST_TYPE_FOLLOW;
        }else {
            type = REQUEST_TYPE_FANS;
        }
        RequestManager.addRequest(RequestHttpApi.requestFollowList(mBudss,type, mUid, mRequestStartIndex, PAGE_SIZE+1, mRequestListListener));
    }

    /**
     * Always restarts from "0" and marks the state as refreshing, even if another request is
     * running.
     */
    private void refreshFollowList() {
        followListState = IS_REFRESHING;
        String type;
        if (followText.equals(FOLLOWING)) {
            type = REQUEST_TYPE_FOLLOW;
        } else {
            type = REQUEST_TYPE_FANS;
        }
        // The full-screen loading view is shown only when there are no rows yet, so existing rows
        // stay visible during a refresh.
        if (mEmptyTabLayout != null&&(mFollowListAdapter.getData()==null||mFollowListAdapter.getData().size()==0)){
            mEmptyTabLayout.displayLoadingView();
        }
        RequestManager.addRequest(RequestHttpApi.requestFollowList(mBudss, type,mUid, "0", PAGE_SIZE+1, mRequestListListener));
    }

    /**
     * Stops the swipe spinner before any outcome; a null body, a missing message or an
     * unsuccessful message is treated like a network failure with no error.
     */
    private MimicRequestListener mRequestListListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            mRefreshLayout.setRefreshing(false);
            if (entry == null || entry.message == null
                    || !entry.message.isSuccess() ) {
                receiveListFailed(null);
                return;
            }
            // List requests are expected to return a FollowListBean, so the reply is cast
            // directly.
            receiveListSuccess((FollowListBean)entry);
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mRefreshLayout.setRefreshing(false);
            receiveListFailed(error);
        }
    };

    /**
     * Handles a refresh by replacing all rows and a page load by adding to them, then always
     * resets followListState to idle.
     */
    public void receiveListSuccess(FollowListBean entry) {
        if (followListState == IS_REFRESHING) {
            ArrayList<FollowBean> followListItems = entry.result;
            if (followListItems != null && followListItems.size() > 0) {
                mFollowListAdapter.clear();
                // followType is updated only when the uid is the viewer's own; otherwise it keeps
                // its previous value.
                if (mCacheInfo!=null&&mCacheInfo.getUserId().equals(mUid))
                    followType = (followText.equals(FOLLOWING) ? IS_FOLLOWING : IS_FOLLOWER);
                mFollowListAdapter.setFollowType(followType);
                // Example: 20 rows returned means more pages, so the 20th is removed, 19 are shown
                // and the footer shows Loading; 12 rows means the last page, so all 12 are shown
                // with an Empty footer.
                if (followListItems.size() > PAGE_SIZE) {
                    followListItems.remove(followListItems.size() - 1);
                    mFollowListAdapter.addData(followListItems);
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                } else {
                    mFollowListAdapter.addData(followListItems);
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Empty, null);
                }
                // The next page starts after the score of the last row actually shown, not the
                // dropped extra row.
                mRequestStartIndex = followListItems.get(followListItems.size() - 1).score;
            } else {
                mRequestStartIndex = "0";
                mFollowListAdapter.clear();
                displayEmptyView();
            }
            mFollowAdapter.notifyDataSetChanged();
        } else if (followListState == IS_LOADING_MORE) {
            ArrayList<FollowBean> followListItems = entry.result;
            if (followListItems != null && followListItems.size() > 0) {
                if (followListItems.size() > PAGE_SIZE) {
                    followListItems.remove(followListItems.size() - 1);
                    mFollowListAdapter.addData(followListItems);
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                } else {
                    mFollowListAdapter.addData(followListItems);
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Empty, null);
                }
                mRequestStartIndex = followListItems.get(followListItems.size() - 1).score;
                mFollowAdapter.notifyDataSetChanged();
            }
        }
        followListState = IS_IDLE;
    }

    /**
     * For a refresh, shows the network error view only when there are no rows; otherwise a toast
     * keeps the current rows visible.
     */
    public void receiveListFailed(VolleyError error) {
        if (followListState == IS_REFRESHING) {
            if (mFollowListAdapter==null||mFollowListAdapter.getData()==null||mFollowListAdapter.getData().size() == 0) {
                RecyclerViewStateUtils.setFooterViewState(FollowListActivity.this, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Empty, null);
                mEmptyTabLayout.displayNetworkErrorView();
                mFollowAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(FollowListActivity.this, getResources().getString(R.string.mimic_network_unavailable), Toast.LENGTH_SHORT).show();
            }
        } else if(followListState == IS_LOADING_MORE) {
            // A parse error during a page load gets its own fixed toast; either way the footer is
            // then set to Empty.
            if (error instanceof ParseError) {
                Toast.makeText(this, "No morepyth", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.mimic_network_unavailable), Toast.LENGTH_SHORT).show();
            }
            RecyclerViewStateUtils.setFooterViewState(FollowListActivity.this, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Empty, null);
        }
        // Always returns to idle so later scroll, swipe and follow-failure reloads can start
        // again.
        followListState = IS_IDLE;
    }
}
