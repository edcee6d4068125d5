/*
 * Shows a user's liked videos as a three-column grid that supports pull-to-refresh, tap-to-retry
 * and endless loading. The user id comes in as an intent extra; each request sends that id, a
 * cursor, a page size of 50, the cached bduss and the type "video". A refresh asks from "0" and
 * replaces the list, while load-more asks from mStartIndex and appends, and both move the cursor
 * to the last returned item's auto_increment_id. The single flag mIsTaskRunning lets only one
 * request run at a time across refresh, tap and scroll. After each page, the footer state is
 * picked by comparing the item count with the page size.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.LikesItemBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.adapter.LikesVideoAdapter;
import com.briretix.global.mimic.widget.AdvanceRecyclerView;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.SpaceItemDecoration;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.briretix.global.mimic.widget.recyclerview.HeaderSpanSizeLookup;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;

public class LikesListActivity extends BaseActivity implements View.OnClickListener {

    private static final int DEFAULT_SPAN_COUNT = 3;

    private MimicTitleBar mTitleBar;
    private View mGoBack;

    private SwipeRefreshLayout mRefreshLayout;
    private AdvanceRecyclerView mRecyclerView;
    private CommonTapRefreshLayout mCommonTapRefreshLayout;

    private UserInfo mCacheInfo;
    /**
     * User whose likes are listed; it is sent with every request and passed on when a video is
     * opened.
     */
    private String mUid;
    /**
     * The cursor is the auto_increment_id of the last item loaded. A refresh requests from "0".
     */
    private String mStartIndex = "";
    /**
     * Each request asks for this many items, and each response count is compared with it to choose
     * the footer state.
     */
    private int PAGE_SIZE = 50;

    private LikesVideoAdapter mLikesVideoAdapter;
    /**
     * Wraps mLikesVideoAdapter so the grid can show a loading footer; the recycler view holds this
     * wrapper, while items are added to the inner adapter.
     */
    private HeaderAndFooterRecyclerViewAdapter mVideoAdapter;
    private GridLayoutManager mGridLayoutManager;

    /**
     * Set before a request is queued and cleared in every listener callback, so both loading paths
     * are blocked until the last request has answered.
     */
    private boolean mIsTaskRunning;
    /**
     * Makes only the first automatic refresh show the full-screen loading view; swipe and tap
     * refreshes after that skip it.
     */
    private boolean mIsDisplayLoadingView;

    public static void launch(Context context, String uid) {
        Intent intent = new Intent(context, LikesListActivity.class);
        intent.putExtra("intent_param_data", uid);
        context.startActivity(intent);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_likes_list;
    }

    @Override
    public void initialView() {
        mTitleBar = findViewById(R.id.activity_follow_list_titleBar);
        mGoBack = mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
        mRefreshLayout = findViewById(R.id.activity_likes_list_swipe_layout);
        mRecyclerView = findViewById(R.id.activity_likes_list_recycler_view);
        mCommonTapRefreshLayout = findViewById(R.id.activity_likes_refresh_Layout);
        mRecyclerView.setEmptyView(mCommonTapRefreshLayout);
        // add Divider
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DEFAULT_SPAN_COUNT, ViewUtil.dipToPx(3), true));
    }

    @Override
    public void setListener() {
        mGoBack.setOnClickListener(this);

        setOnRefreshListener();
        setOnScrollListener();
        setOnTapListener();
    }

    @Override
    public void initialData() {
        if (mCacheInfo == null)
            mCacheInfo = new UserInfo(this);
        mUid = getIntent().getStringExtra("intent_param_data");
        // set title
        TextView titleTextView = (TextView)mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        titleTextView.setText(R.string.activity_personal_likes);

        // The adapters are created only once, so a repeated initialData keeps the loaded items and
        // redraws them without asking the server again.
        if (mVideoAdapter == null) {
            mLikesVideoAdapter = new LikesVideoAdapter(this);
            mVideoAdapter = new HeaderAndFooterRecyclerViewAdapter(mLikesVideoAdapter);
        }
        mRecyclerView.setAdapter(mVideoAdapter);

        mGridLayoutManager = new GridLayoutManager(this, DEFAULT_SPAN_COUNT);
        // The lookup gets the wrapper adapter and the span count, so it can size the header and
        // footer rows apart from the three-column video cells.
        mGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(),
                mGridLayoutManager.getSpanCount()));
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        setOnItemClickListener();

        // An empty list triggers the first load with the loading view shown; otherwise the
        // existing data is just redrawn.
        if (mVideoAdapter.getItemCount() == 0) {
            mIsDisplayLoadingView = true;
            pullDownToRefresh();
        } else {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // mGoBack is the title bar's left view, so this case handles its clicks.
            case R.id.mimic_title_bar_left_view:
                finish();
                break;
        }
    }

    private void setOnTapListener() {
        mCommonTapRefreshLayout.setOnTapListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View view) {
                pullDownToRefresh();
            }
        });
    }

    public void setOnRefreshListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDownToRefresh();
            }
        });
    }

    private void setOnScrollListener() {
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                loadMoreData();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid
                // set in initialData.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Swipe-to-refresh is on only while the first item is fully visible; otherwise a
                // drag while scrolled down would start a refresh.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void pullDownToRefresh() {
        // If a request is already running, the swipe spinner is stopped and no second request is
        // sent.
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            if (mCommonTapRefreshLayout != null && mIsDisplayLoadingView) {
                mCommonTapRefreshLayout.displayLoadingView();
                mIsDisplayLoadingView = false;
            }
            // The cursor "0" starts the list again; mStartIndex is replaced only once the response
            // brings items.
            RequestManager.addRequest(RequestHttpApi.requestLikesItemList(mUid, "0",
                    PAGE_SIZE, mCacheInfo.getBduss(),"video", mPullDownRefreshListener));
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void loadMoreData() {
        // Unlike a refresh, a busy load-more request is dropped silently, so the scroll listener
        // can fire it again later.
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            RequestManager.addRequest(RequestHttpApi.requestLikesItemList(mUid, mStartIndex,
                    PAGE_SIZE, mCacheInfo.getBduss(), "video", mLoadMoreListener));
        }
    }

    private MimicRequestListener mPullDownRefreshListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            mIsTaskRunning = false;
            mRefreshLayout.setRefreshing(false);
            // The busy flag and the spinner are reset before this check, so a request can be
            // retried after a null response.
            if (entry == null || entry.message == null) {
                Toast.makeText(LikesListActivity.this, R.string.mimic_network_unavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (entry.message.isSuccess()) {
                // The cast assumes a successful likes response is always a LikesItemBean.
                LikesItemBean bean = (LikesItemBean) entry;
                if (bean.result != null) {
                    int size = bean.result.size();
                    if (size > 0) {
                        // The old list is cleared only once new items exist, so an empty or failed
                        // refresh keeps the current videos on screen.
                        mLikesVideoAdapter.clear();
                        mStartIndex = bean.result.get(size-1).auto_increment_id;
                        mLikesVideoAdapter.addData(bean.result);
                        // Example with PAGE_SIZE 50: 30 items means the last page (TheEnd);
                        // exactly 50 leaves the footer loading for the next page; more than 50
                        // sets Empty.
                        if (size < PAGE_SIZE) {
                            RecyclerViewStateUtils.setFooterViewState(LikesListActivity.this,
                                    mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                        } else if (size > PAGE_SIZE) {
                            RecyclerViewStateUtils.setFooterViewState(LikesListActivity.this,
                                    mRecyclerView, PAGE_SIZE, LoadingFooter.State.Empty, null);
                        } else {
                            RecyclerViewStateUtils.setFooterViewState(LikesListActivity.this,
                                    mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                        }
                        mVideoAdapter.notifyDataSetChanged();
                    } else {
                        // No items at all, on screen or returned, shows the empty-state view; if
                        // items are already shown, a toast says nothing newer exists.
                        if (mVideoAdapter.getItemCount() == 0) {
                            displayEmptyView();
                        } else {
                            Toast.makeText(LikesListActivity.this, R.string.already_is_the_lastest_video,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(LikesListActivity.this, R.string.refresh_failed,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LikesListActivity.this, R.string.refresh_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsTaskRunning = false;
            mRefreshLayout.setRefreshing(false);
            // The network error view replaces the grid only when nothing is loaded; otherwise the
            // current items stay and only the toast appears.
            if (mLikesVideoAdapter == null || mLikesVideoAdapter.getData() == null ||
                    mLikesVideoAdapter.getData().size() == 0) {
                mCommonTapRefreshLayout.displayNetworkErrorView();
                mLikesVideoAdapter.notifyDataSetChanged();
            }
            ToastUtil.displayToast(LikesListActivity.this, R.string.mimic_network_unavailable);
        }
    };

    private MimicRequestListener mLoadMoreListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            mIsTaskRunning = false;
            if (entry == null || entry.message == null) {
                Toast.makeText(LikesListActivity.this, R.string.mimic_network_unavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (entry.message.isSuccess()) {
                LikesItemBean bean = (LikesItemBean) entry;
                if (bean.result != null) {
                    int size = bean.result.size();
                    if (size > 0) {
                        // The cursor moves forward only when items come back, so a failed page can
                        // be requested again from the same point.
                        mStartIndex = bean.result.get(size - 1).auto_increment_id;
                        mLikesVideoAdapter.appendData(bean.result);
                        if (size < PAGE_SIZE) {
                            RecyclerViewStateUtils.setFooterViewState(LikesListActivity.this,
                                    mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                        } else if (size > PAGE_SIZE) {
                            RecyclerViewStateUtils.setFooterViewState(LikesListActivity.this,
                                    mRecyclerView, PAGE_SIZE, LoadingFooter.State.Empty, null);
                        } else {
                            RecyclerViewStateUtils.setFooterViewState(LikesListActivity.this,
                                    mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                        }
                        mVideoAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page marks the end, and the footer then stops asking for more.
                        RecyclerViewStateUtils.setFooterViewState(LikesListActivity.this,
                                mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                    }
                } else {
                    Toast.makeText(LikesListActivity.this, R.string.refresh_failed,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LikesListActivity.this, R.string.refresh_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsTaskRunning = false;

            // The spinner is also stopped here because a swipe may have started while this
            // load-more request was running.
            mRefreshLayout.setRefreshing(false);
            Toast.makeText(LikesListActivity.this, R.string.mimic_network_unavailable,
                    Toast.LENGTH_SHORT).show();
        }
    };

    // display empty view
    private void displayEmptyView() {
        // Swipe refresh is turned off while the empty state shows; a retry goes through the tap
        // listener set in setOnTapListener.
        mRefreshLayout.setEnabled(false);
        mLikesVideoAdapter.clear();
        mVideoAdapter.notifyDataSetChanged();
        mCommonTapRefreshLayout.setConfirmText(R.string.likes_video_list_empty,
                getResources().getColor(R.color.mimic_color_ffffff))
                .setImageResources(R.drawable.icon_common_empty_date)
                .displayEmptyView();
    }

    // set Item onClick Listener
    private void setOnItemClickListener() {
        mLikesVideoAdapter.setOnItemClickListener(new LikesVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position)    {
                // Passes the adapter's list and load-more tag together with the tapped position
                // and mUid, so the player opens on the same item.
                VideoDisplayActivity.launch(LikesListActivity.this,
                        8, mLikesVideoAdapter.getList(), position, mUid,
                        mLikesVideoAdapter.getLoadMoreTag());
            }
        });
    }
}
