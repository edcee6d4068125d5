/*
 * Lists the videos that requestPersonalVideoList returns for the cached user id, in a three-column
 * grid, loading them from the server 20 at a time. A pull-down, a tap on the empty or error
 * layout, or some activity results all go through pullDownToRefresh, which asks for offset 0.
 * Scrolling to the end calls loadMoreData, which asks for offset mStartIndex * PAGE_SIZE. Each
 * path has its own listener that refills or extends UploadVideoAdapter, which is wrapped by
 * HeaderAndFooterRecyclerViewAdapter so a loading footer can follow the items. The mIsTaskRunning
 * flag lets only one of these requests run at a time, and when getBduss is empty the list is
 * cleared and an empty view is shown instead.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class UploadVideoFragment extends BaseFragment {

    private static final int  DEFAULT_SPAN_COUNT     = 3;
    private static final int  PAGE_SIZE              = 20;
    private static final String TAG="UploadVideoFragment";

    /**
     * Number of pages loaded so far, and the next load-more offset is this times PAGE_SIZE, e.g. 2
     * pages loaded gives offset 40. A non-empty refresh sets it to 1 and the resets in
     * onActivityResult set it to 0.
     */
    private int mStartIndex;

    private GridLayoutManager mGridLayoutManager;

    private SwipeRefreshLayout mRefreshLayout;
    private AdvanceRecyclerView mRecyclerView;
    private HeaderAndFooterRecyclerViewAdapter mVideoAdapter;
    private UploadVideoAdapter mUploadVideoAdapter;
    private ScrollTapRefreshLayout mScrollTabLayout;

    /**
     * True while a list request is in flight. Refresh and load-more share this one flag, so a
     * second request of either kind is dropped until a listener clears it.
     */
    private boolean mIsTaskRunning;
    /**
     * Asks the next pullDownToRefresh to show the loading view once; it is cleared as soon as that
     * view is shown.
     */
    private boolean mIsDisplayLoadingView;

    /**
     * Created lazily in initialData and read by onResume and by both request methods.
     */
    private UserInfo mCacheInfo;

    public static UploadVideoFragment newInstance(int last_index) {
        UploadVideoFragment fragment = new UploadVideoFragment();
        Bundle args = new Bundle();
        args.putInt("intent_param_param", last_index);
        fragment.setArguments(args);
        return fragment;
    }

    public UploadVideoFragment() {
        mStartIndex = 0;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_mine_video;
    }

    @Override
    public void initialView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_personal_upload_video_swipe_layout);
        mRecyclerView = (AdvanceRecyclerView) findViewById(R.id.fragment_personal_upload_video_recycler_view);
        mScrollTabLayout = (ScrollTapRefreshLayout)findViewById(R.id.fragment_mine_video_tab_layout);
        mRecyclerView.setEmptyView(mScrollTabLayout);
        // Even spacing for the 3 columns, with a 3 dp gap converted to pixels.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DEFAULT_SPAN_COUNT, ViewUtil.dipToPx(3), true));
    }

    @Override
    public void setListener() {
        setOnRefreshListener();
        setOnScrollListener();
        setOnTabListener();
    }

    @Override
    public void initialData() {
        // Only the first call creates UserInfo and the adapters, so a recreated view reuses them
        // and any videos already loaded can simply be redrawn below.
        if(mCacheInfo == null) {
            mCacheInfo = new UserInfo(getActivity());
        }

        if (mVideoAdapter == null ) {
            mUploadVideoAdapter = new UploadVideoAdapter(getActivity());
            mVideoAdapter = new HeaderAndFooterRecyclerViewAdapter(mUploadVideoAdapter);
        }

        mRecyclerView.setAdapter(mVideoAdapter);
        mGridLayoutManager = new GridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT);
        // The span lookup reads the adapter back from the RecyclerView, so setAdapter above must
        // run before this line; it also gets the same span count of 3.
        mGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), mGridLayoutManager.getSpanCount()));

       mRecyclerView.setLayoutManager(mGridLayoutManager);


        setOnItemClickListener();

        // A non-empty getBduss enables pull-down and loads the list; an empty one disables
        // pull-down and shows the empty view instead.
        if (!TextUtils.isEmpty(mCacheInfo.getBduss())) {
            mRefreshLayout.setEnabled(true);
            // When the wrapper already has items, only a redraw is needed and no request is sent.
            if (mVideoAdapter.getItemCount() == 0) { // means this is first launch
                mIsDisplayLoadingView = true;
                pullDownToRefresh();
            } else {
                mVideoAdapter.notifyDataSetChanged();
            }
        } else {
            mRefreshLayout.setEnabled(false);
            mUploadVideoAdapter.clear();
            mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
            mVideoAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so if getBduss has become empty while away, the list and footer
        // are dropped and the empty view is shown; otherwise the list is left as it is.
        if (TextUtils.isEmpty(mCacheInfo.getBduss())) {
            mRefreshLayout.setEnabled(false);
            mUploadVideoAdapter.clear();
            mVideoAdapter.removeFooterView(mVideoAdapter.getFooterView());
            mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the same clearing as the empty-getBduss branch of onResume, but without checking
     * getBduss.
     */
    public void displayEmptyView() {
        mRefreshLayout.setEnabled(false);
        mUploadVideoAdapter.clear();
        mVideoAdapter.removeFooterView(mVideoAdapter.getFooterView());
        mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
        mVideoAdapter.notifyDataSetChanged();
    }

    /***************************** Set RecyclerView Listener Methods ***************************************/

    private void setOnRefreshListener() {
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDownToRefresh();
            }
        };
        mRefreshLayout.setOnRefreshListener(refreshListener);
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
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Position 0 fully visible means the grid is scrolled to its top.
                int firstVisibleItems = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Swipe refresh is enabled only at the top, so a downward drag elsewhere scrolls
                // the grid instead of starting a refresh.
                if (firstVisibleItems == 0) {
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
                // A tap on the empty or error layout retries the first page.
                pullDownToRefresh();
            }
        });
    }

    private void setOnItemClickListener() {
        mUploadVideoAdapter.setOnItemClickListener(new UploadVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Request code 2008 brings the result back to onActivityResult, where it can
                // remove the item at the returned index or reload the whole list.
                VideoDisplayActivity.launch(getActivity(), 2, mUploadVideoAdapter.getData(), position, 2008);
            }
        });
    }

    /************************************* RecyclerView Utils Methods ***************************************/

    private void pullDownToRefresh() {
        // Returns without doing anything while any request is running, so a refresh asked for
        // during a load-more is dropped, not queued.
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            // A refresh always asks from offset 0. mStartIndex is reset only when a refreshed page
            // arrives, so a failed or empty refresh leaves paging as it was.
            if (mScrollTabLayout != null && mIsDisplayLoadingView) {
                mScrollTabLayout.displayLoadingView();
                mIsDisplayLoadingView = false;
            }

            if (mCacheInfo != null) {
                // Always offset 0 and PAGE_SIZE items; the reply goes to mPullDownRefreshListener.
                RequestManager.addRequest(RequestHttpApi.requestPersonalVideoList(mCacheInfo.getUserId(), 0, PAGE_SIZE, mPullDownRefreshListener));
            }
        }
    }

    private void loadMoreData() {
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            // e.g. with mStartIndex 1 after a refresh, this asks for 20 items starting at offset
            // 20.
            RequestManager.addRequest(RequestHttpApi.requestPersonalVideoList(mCacheInfo.getUserId(), mStartIndex * PAGE_SIZE, PAGE_SIZE, mLoadMoreListener));
        }
    }

    private MimicRequestListener mPullDownRefreshListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            // Cleared before the activity check, so a reply that arrives after the fragment is
            // detached still lets the next request start.
            mIsTaskRunning = false;
            if (checkActivity(activity)) {
                // Stops the swipe spinner for every reply that gets past the check.
                mRefreshLayout.setRefreshing(false);
                if (entry == null || entry.message == null) {   // 服务器无响应
                    Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!entry.message.isSuccess()) {
                    Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A successful reply of any other type only ends the task and leaves the list
                // unchanged.
                if (entry instanceof HotVideoBean) {
                    HotVideoBean videoBean = (HotVideoBean) entry;
                    if (videoBean.result == null) {
                        Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int esxistCount = videoBean.result.size();
                    // Old items are cleared only once a non-empty page arrives. An empty or failed
                    // refresh keeps what is on screen. mStartIndex is set to 1 here.
                    if (esxistCount > 0) {
                        mUploadVideoAdapter.clear();
                        mStartIndex = 1;
                        mUploadVideoAdapter.addData(videoBean.result);
                        // e.g. a page of 7 items gets the end footer, while a full page of 20
                        // keeps the loading footer so the scroll listener can ask for more.
                        if (esxistCount < PAGE_SIZE) { // 服务器没有更多数据
                            RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                        } else {
                            RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                        }
                        mVideoAdapter.notifyDataSetChanged();
                    } else {
                        // The empty view appears only when nothing is on screen; otherwise the old
                        // list stays and a toast says it is already the latest.
                        if (mVideoAdapter.getItemCount() == 0) {
                            mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
                        } else {
                            Toast.makeText(activity, R.string.already_is_the_lastest_video, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsTaskRunning = false;
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                mRefreshLayout.setRefreshing(false);
                // Unlike load-more, a failed refresh shows the network error view, and tapping it
                // runs pullDownToRefresh again.
                mScrollTabLayout.displayNetworkErrorView();
                Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private MimicRequestListener mLoadMoreListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (checkActivity(activity)) {
                mRefreshLayout.setRefreshing(false);
                if (entry == null || entry.message == null) {   // 服务器无响应
                    Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!entry.message.isSuccess()) {
                    Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (entry instanceof HotVideoBean) {
                    HotVideoBean videoBean = (HotVideoBean) entry;
                    if (videoBean.result == null) {
                        Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int esxistCount = videoBean.result.size();
                    if (esxistCount > 0) {
                        // Counted only when items arrive, so an empty or failed load leaves the
                        // next offset unchanged.
                        mStartIndex++;
                        // Appends after the existing items, whereas a refresh clears first and
                        // then calls addData.
                        mUploadVideoAdapter.appendData(videoBean.result);
                        if (esxistCount < PAGE_SIZE) { // 服务器没有更多数据
                            RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                        } else {
                            RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                        }
                        mVideoAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page only switches the footer to the end state.
                        RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (checkActivity(activity)) {
                mRefreshLayout.setRefreshing(false);
                // No error view here, so the items already loaded stay visible.
                Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Guards every listener, because a reply can arrive after the activity is finishing or the
     * fragment is removed, and the view calls that follow need both to be live.
     */
    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && isAdded();
    }

    /*************************************** Activity Result Methods ****************************************/
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request-code and result-code pairs below never overlap, since RESULT_OK is -1 and
        // differs from 2000 and 2001, so at most one branch runs per result. This one clears the
        // items and resets paging before refreshing, but does not show the loading view.
        if ((requestCode == 2002 || requestCode == 2006) && resultCode == Activity.RESULT_OK) {
            if (mUploadVideoAdapter != null) {
                mUploadVideoAdapter.clear();
            }
            mStartIndex = 0;

            if (mRefreshLayout != null) {
                mRefreshLayout.setEnabled(true);
            }

            pullDownToRefresh();
        }

        // Switches to the empty state: pull-down turned off, items and footer removed, and paging
        // reset.
        if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            mRefreshLayout.setEnabled(false);
            mUploadVideoAdapter.clear();

            mStartIndex = 0;
            mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
            mVideoAdapter.removeFooterView(mVideoAdapter.getFooterView());
            mUploadVideoAdapter.notifyDataSetChanged();
        }

        // Refreshes without clearing, so the current items stay until a non-empty page replaces
        // them.
        if ((requestCode == 2005 || requestCode == 2007) && resultCode == Activity.RESULT_OK) {
            pullDownToRefresh();
        }

        if ((requestCode == 2008 || requestCode == 2023)
                && (resultCode == Activity.RESULT_OK || resultCode == 2001) && data != null) {
            // Defaults to -1 when the result carries no index.
            int index = data.getIntExtra("intent_param_index", -1);
            if (mUploadVideoAdapter != null) {
                mUploadVideoAdapter.removeItem(index);

                // The empty view appears only when this removal left no items.
                if (mUploadVideoAdapter.getItemCount() == 0) {
                    mScrollTabLayout.displayEmptyView(R.string.display_no_upload_video);
                    mUploadVideoAdapter.notifyDataSetChanged();
                }
            }

        }

        // A full reset like a first launch, including the one-time loading view, followed by a new
        // refresh that sets mStartIndex to 1 if a page arrives.
        if ((requestCode == 2008 || requestCode == 2005)
                && resultCode == 2000) {
            mUploadVideoAdapter.clear();
            mStartIndex = 0;
            mIsDisplayLoadingView = true;
            mVideoAdapter.removeFooterView(mVideoAdapter.getFooterView());
            mRefreshLayout.setEnabled(true);
            pullDownToRefresh();
        }


    }
}
