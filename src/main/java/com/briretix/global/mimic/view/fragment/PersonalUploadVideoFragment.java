/*
 * Shows one user's uploaded videos in a three-column grid, with pull-to-refresh and endless paging
 * in pages of 20 fetched from the network. initialData wraps the video adapter in a header/footer
 * adapter, sets the span lookup and layout manager, and fetches the first page if nothing is
 * loaded yet. A swipe, a tap on the empty or error view, and results from launched screens all
 * reload from offset 0, while scrolling to the end loads the next page. Both request paths share
 * mIsTaskRunning, so only one request runs at a time. Their listeners replace or append data, move
 * the page counter and set the footer to Loading or TheEnd.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.activity.VideoDisplayActivity;
import com.briretix.global.mimic.view.adapter.UploadVideoAdapter;
import com.briretix.global.mimic.widget.AdvanceRecyclerView;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;
import com.briretix.global.mimic.widget.SpaceItemDecoration;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.briretix.global.mimic.widget.recyclerview.HeaderSpanSizeLookup;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;

public class PersonalUploadVideoFragment extends BaseFragment {

    private static final String TAG = "UploadVideoFragment";
    private static final int DEFAULT_SPAN_COUNT = 3;
    private SwipeRefreshLayout mRefreshLayout;
    private AdvanceRecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private ScrollTapRefreshLayout mScrollTabLayout;
    /**
     * Number of pages already loaded, which sets the next load-more offset as mStartIndex *
     * PAGE_SIZE; after a refresh it is 1, so the next offset is 20, and after one more page it is
     * 2, so the offset is 40.
     */
    private int mStartIndex = 0;
    private UploadVideoAdapter mUploadVideoAdapter;
    private HeaderAndFooterRecyclerViewAdapter mVideoAdapter;
    private String mUserId;
    private UserInfo mCacheInfo;
    private static final int PAGE_SIZE = 20;
    /**
     * Set before either request is queued and cleared first thing in every listener callback,
     * before the activity check, so a response that arrives after detaching still lets later
     * requests run.
     */
    private boolean mIsTaskRunning;
    /**
     * One-shot flag: when set, the next refresh shows the loading view in the tab layout and then
     * clears the flag.
     */
    private boolean mIsDisplayLoadingView;

    /**
     * The user id is stored under "intent_param_data", the key initialData reads it back from.
     */
    public static PersonalUploadVideoFragment newInstance(int position, String userId) {
        PersonalUploadVideoFragment fragment = new PersonalUploadVideoFragment();
        Bundle args = new Bundle();
        args.putInt("intent_param_param", position);
        args.putString("intent_param_data", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_mine_video;
    }

    @Override
    public void initialView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_personal_upload_video_swipe_layout);
        mRecyclerView = (AdvanceRecyclerView) findViewById(R.id.fragment_personal_upload_video_recycler_view);
        mScrollTabLayout = (ScrollTapRefreshLayout) findViewById(R.id.fragment_mine_video_tab_layout);
        // The tab layout serves as the empty view and also displays the loading, empty and
        // network-error states set elsewhere in this class.
        mRecyclerView.setEmptyView(mScrollTabLayout);
        // Item spacing is 3 dip converted to pixels, for a grid of DEFAULT_SPAN_COUNT columns.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DEFAULT_SPAN_COUNT, ViewUtil.dipToPx(DEFAULT_SPAN_COUNT), true));
    }

    @Override
    public void setListener() {
        setOnRefreshListener();
        setOnScrollListener();
        setOnTabListener();
    }

    @Override
    public void initialData() {
        // Falls back to an empty string when the argument is missing, so requests and
        // isCurrentUser get a non-null id.
        mUserId = getArguments().getString("intent_param_data", "");
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(getActivity());
        }
        // The adapters are created only once, so a recreated view reuses data that is already
        // loaded; the layout manager is rebuilt each time because it is bound to the new
        // RecyclerView.
        if (mVideoAdapter == null) {
            mUploadVideoAdapter = new UploadVideoAdapter(getActivity());
            mVideoAdapter = new HeaderAndFooterRecyclerViewAdapter(mUploadVideoAdapter);
        }
        mRecyclerView.setAdapter(mVideoAdapter);
        mGridLayoutManager = new GridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT);
        // Span sizes are looked up from the wrapping adapter, which also holds the footer, using
        // the grid's span count of 3.
        mGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), mGridLayoutManager.getSpanCount()));
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        setOnItemClickListener();
        mRefreshLayout.setEnabled(true);
        // The wrapping adapter's count is zero only before anything has loaded, so the loading
        // view is shown and the first page requested; otherwise the cached data is just rebound.
        if (mVideoAdapter.getItemCount() == 0) {
            mIsDisplayLoadingView = true;
            pullDownToRefresh();
        } else {
            mVideoAdapter.notifyDataSetChanged();
        }

    }

    private void setOnRefreshListener() {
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
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Swipe-to-refresh is enabled only while item 0 is fully visible, so a downward
                // drag in mid-list scrolls instead of refreshing.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void setOnTabListener() {
        mScrollTabLayout.setOnTabListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View view) {
                // Reloads from the start and, when a parent fragment exists, also asks it to
                // refresh follow counts; the cast requires that parent to be a PersonalFragment.
                pullDownToRefresh();
                if (getParentFragment() != null) {
                    ((PersonalFragment) getParentFragment()).initFollowNumbers();
                }
            }
        });
    }

    private void setOnItemClickListener() {
        mUploadVideoAdapter.setOnItemClickListener(new UploadVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the whole loaded list and the clicked index with request code 2008; the
                // result can remove that item or force a full reload in onActivityResult.
                VideoDisplayActivity.launch(getActivity(), 2, mUploadVideoAdapter.getData(), position, 2008);
            }
        });
    }

    /**
     * Always requests offset 0. mStartIndex is reset only when the response has items, so a failed
     * or empty refresh leaves paging where it was.
     */
    private void pullDownToRefresh() {
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            if (mScrollTabLayout != null && mIsDisplayLoadingView) {
                mScrollTabLayout.displayLoadingView();
                mIsDisplayLoadingView = false;
            }
            RequestManager.addRequest(RequestHttpApi.requestPersonalVideoList(mUserId, 0, PAGE_SIZE, mPullDownRefreshListener));
        }
    }

    private void loadMoreData() {
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            // Example: with mStartIndex 2 this asks for 20 items starting at offset 40.
            RequestManager.addRequest(RequestHttpApi.requestPersonalVideoList(mUserId, mStartIndex * PAGE_SIZE, PAGE_SIZE, mLoadMoreListener));
        }
    }

    private MimicRequestListener mPullDownRefreshListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            // Views and toasts are skipped once the activity is gone or the fragment is detached,
            // but the running flag is already cleared.
            if (!checkActivity(activity)) {
                return;
            }
            mRefreshLayout.setRefreshing(false);
            if (entry == null || entry.message == null) {
                Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
            } else if (entry.message.isSuccess()) {
                if (entry instanceof HotVideoBean) {
                    final HotVideoBean videoBean = (HotVideoBean) entry;
                    if (videoBean.result != null) {
                        int listLength = videoBean.result.size();
                        // A non-empty page replaces all data and resets the counter to 1. A page
                        // shorter than 20, say 12, means there is nothing more, so the footer
                        // shows TheEnd; a full page of 20 keeps it Loading so scrolling can fetch
                        // more.
                        if (listLength > 0) {
                            mUploadVideoAdapter.clear();
                            mStartIndex = 1;
                            mUploadVideoAdapter.addData(videoBean.result);
                            if (listLength < PAGE_SIZE) {
                                RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                            }
                            mVideoAdapter.notifyDataSetChanged();
                        } else {
                            // An empty result with nothing on screen shows the empty view, worded
                            // by whether the list belongs to the logged-in user; otherwise the
                            // existing items stay and a toast says they are the latest.
                            if (mVideoAdapter.getItemCount() == 0) {
                                mScrollTabLayout.displayEmptyView(isCurrentUser() ? R.string.display_no_upload_video : R.string.display_other_no_upload_video);
                            } else {
                                Toast.makeText(activity, R.string.already_is_the_lastest_video, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsTaskRunning = false;
            Activity activity = getActivity();
            if (!checkActivity(activity)) {
                return;
            }
            mRefreshLayout.setRefreshing(false);
            // The error view lives in the empty-view layout, so it shows when the list has no
            // items.
            mScrollTabLayout.displayNetworkErrorView();
            ToastUtil.displayToast(activity, R.string.mimic_network_unavailable);
        }
    };
    private MimicRequestListener mLoadMoreListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (!checkActivity(activity)) {
                return;
            }
            mRefreshLayout.setRefreshing(false);
            if (entry == null || entry.message == null) {
                Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
            } else if (entry.message.isSuccess()) {
                if (entry instanceof HotVideoBean) {
                    final HotVideoBean videoBean = (HotVideoBean) entry;
                    if (videoBean.result != null) {
                        int listLength = videoBean.result.size();
                        if (listLength > 0) {
                            // Appends after the existing items and advances the counter; for
                            // example, after a refresh of 20 a load-more of 20 then 7 moves
                            // mStartIndex 1→2→3 and leaves the footer at TheEnd.
                            mStartIndex++;
                            mUploadVideoAdapter.appendData(videoBean.result);
                            if (listLength < PAGE_SIZE) {
                                RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                            }
                            mVideoAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page marks the end without advancing mStartIndex.
                            RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                        }
                    } else {
                        Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (!checkActivity(activity)) {
                return;
            }
            // Only stops the refresh indicator and shows a toast; mStartIndex is unchanged, so a
            // later load-more asks for the same offset again.
            mRefreshLayout.setRefreshing(false);
            Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * True only while the activity is alive and not finishing and the fragment is still added.
     */
    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && isAdded();
    }

    private boolean isCurrentUser() {
        // Calls equals on the cached id, so that id must not be null; the fragment's own id
        // defaults to an empty string.
        return mCacheInfo.getUserId().equals(mUserId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the list and reloads without the loading view, since mIsDisplayLoadingView is not
        // set here.
        if ((requestCode == 2002 || requestCode == 2006)
                && resultCode == Activity.RESULT_OK) {
            mUploadVideoAdapter.clear();
            mStartIndex = 0;
            mRefreshLayout.setEnabled(true);
            pullDownToRefresh();
        }
        // Empties the list locally without any request: shows the own-user empty view, removes the
        // footer and disables swipe-to-refresh.
        if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            mRefreshLayout.setEnabled(false);
            mUploadVideoAdapter.clear();
            mStartIndex = 0;
            mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
            mVideoAdapter.removeFooterView(mVideoAdapter.getFooterView());
            mUploadVideoAdapter.notifyDataSetChanged();
        }
        // Reloads while keeping current items on screen until a non-empty response replaces them.
        if ((requestCode == 2005
                || requestCode == 2007) && resultCode == Activity.RESULT_OK) {
            pullDownToRefresh();
        }
        // a video opened from this list reports its index to remove it
        if (requestCode == 2008 && resultCode == Activity.RESULT_OK && data != null) {
            // Defaults to -1 when the result carries no index.
            int position = data.getIntExtra("intent_param_index", -1);
            mUploadVideoAdapter.removeItem(position);
            // When removing that item leaves the list empty, the empty view is shown.
            if (mUploadVideoAdapter.getItemCount() == 0) {
                mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
                mUploadVideoAdapter.notifyDataSetChanged();
            }
        }
        // Result code 2000 is distinct from RESULT_OK, so this full reset with the loading view
        // and footer removal never overlaps the 2008 removal or the 2005 reload above.
        if ((requestCode == 2008
                || requestCode == 2005) && resultCode == 2000) {
            mUploadVideoAdapter.clear();
            mStartIndex = 0;
            mIsDisplayLoadingView = true;
            mVideoAdapter.removeFooterView(mVideoAdapter.getFooterView());
            mRefreshLayout.setEnabled(true);
            pullDownToRefresh();
        }
    }
}
