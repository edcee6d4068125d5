/*
 * Shows a three-column grid of videos for one hashtag, fetched from the server page by page in the
 * "hot" or the "new" order that the type argument selects. newInstance stores the type, tag text
 * and content type in the arguments, and initialData reads them before any request is sent. A
 * pull-down, a tap on the tap layout, or a first load with an empty adapter all go through
 * pullDownToRefresh, which fetches from index 0 and replaces the list. Reaching the end of the
 * grid calls loadMoreData, which fetches from mStartIndex and appends. Both paths share
 * mIsTaskRunning, so no second request is sent while one is pending, and every listener callback
 * clears it.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.briretix.global.mimic.network.http.bean.CombinationVideoBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.activity.HashtagPageActivity;
import com.briretix.global.mimic.view.activity.VideoDisplayActivity;
import com.briretix.global.mimic.view.adapter.HashtagVideoAdapter;
import com.briretix.global.mimic.widget.AdvanceRecyclerView;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;
import com.briretix.global.mimic.widget.SpaceItemDecoration;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.briretix.global.mimic.widget.recyclerview.HeaderSpanSizeLookup;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;

public class HashtagVideoFragment extends BaseFragment {

    private static final String TAG = "UploadVideoFragment";

    /**
     * Number of videos asked for per request; a reply with fewer items than this is taken as the
     * last page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Type values for newInstance; they are stored as strings, and the request code compares
     * videoType with their string forms to choose the "hot" or "new" order.
     */
    private static final int TYPE_POPULAR = 0;

    private static final int TYPE_RECENT = 1;

    /**
     * Column count, shared by the grid layout manager and the spacing decoration.
     */
    private static final int DEFAULT_SPAN_COUNT = 3;

    private SwipeRefreshLayout mRefreshLayout;

    private AdvanceRecyclerView mRecyclerView;

    private ScrollTapRefreshLayout mScrollTabLayout;

    /**
     * Set when a refresh or load-more starts and cleared in all four listener callbacks; while it
     * is set, further refresh and load-more calls send nothing.
     */
    private boolean mIsTaskRunning;

    /**
     * Offset for the next load-more request: a refresh sets it to the size of the first page, and
     * each appended page adds its size, e.g. 20 after a full refresh, then 40 after one more full
     * page.
     */
    private int mStartIndex = 0;

    /**
     * True only when initialData finds the adapter empty, so the full loading view is shown once
     * for that first refresh; later refreshes rely on the swipe spinner.
     */
    private boolean mIsDisplayLoadingView;

    private UserInfo mCacheInfo;

    private String mTagText;

    private String videoType;

    /**
     * Tag description from the first successful refresh that carries one; once set, it is not
     * replaced.
     */
    private String mOfficalText;

    private GridLayoutManager mGridLayoutManager;

    private HashtagVideoAdapter mHashtagVideoAdapter;

    /**
     * Wraps mHashtagVideoAdapter and is the adapter the grid actually holds, so notifications and
     * item counts go through it.
     */
    private HeaderAndFooterRecyclerViewAdapter mVideoAdapter;

    /**
     * Read from the arguments with a default of 4 and passed on to VideoDisplayActivity when a
     * video is tapped.
     */
    public int contentType;

    public boolean isBarOntop = true;

    /**
     * The video type is stored as a string, which is why later code compares videoType with
     * String.valueOf of the type constants.
     */
    public static HashtagVideoFragment newInstance(int videoType, String text, int contentType) {
        HashtagVideoFragment fragment = new HashtagVideoFragment();
        Bundle b = new Bundle();
        b.putString("intent_param_param", String.valueOf(videoType));
        b.putString("intent_param_data", text);
        b.putInt("intent_param_additional", contentType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Can be called before initialView has run; the value is then only stored, and the null check
     * avoids touching a view that does not exist yet.
     */
    public void setBarPosoiton(boolean result) {
        isBarOntop = result;
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnabled(isBarOntop);
        }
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
        // The tap-refresh layout is registered as the grid's empty view and is also switched to
        // its loading, empty and network-error states below.
        mRecyclerView.setEmptyView(mScrollTabLayout);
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
        mTagText = getArguments().getString("intent_param_data", "");
        videoType = getArguments().getString("intent_param_param", "");
        contentType = getArguments().getInt("intent_param_additional", 4);
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(getActivity());
        }

        // Both adapters are created once per fragment instance and reused when the view is
        // rebuilt, so videos that are already loaded are kept.
        if (mVideoAdapter == null) {
            mHashtagVideoAdapter = new HashtagVideoAdapter(getActivity());
            mVideoAdapter = new HeaderAndFooterRecyclerViewAdapter(mHashtagVideoAdapter);
        }
        mRecyclerView.setAdapter(mVideoAdapter);
        mGridLayoutManager = new GridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT);
        // The span lookup is built from the adapter the grid holds, so setAdapter must run before
        // this line.
        mGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), mGridLayoutManager.getSpanCount()));
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        setOnItemClickListener();
        mRefreshLayout.setEnabled(true);
        // An empty adapter means nothing has been loaded for this instance, so the loading view is
        // requested and a refresh starts; otherwise the kept items are only redrawn.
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
        });
    }

    private void setOnTabListener() {
        mScrollTabLayout.setOnTabListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View v) {
                pullDownToRefresh();
            }
        });
    }

    private void setOnItemClickListener() {
        mHashtagVideoAdapter.setOnItemClickListener(new HashtagVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The whole loaded list and the tapped position are handed over together with the
                // tag text and content type.
                VideoDisplayActivity.launch(getActivity(), contentType, mTagText, mHashtagVideoAdapter.getData(), position);
            }
        });
    }

    /**
     * Always asks for the first PAGE_SIZE videos from index 0 and sends the user's getBduss value;
     * a call while a request is pending only stops the swipe spinner.
     */
    private void pullDownToRefresh() {
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;

            if (mScrollTabLayout != null && mIsDisplayLoadingView) {
                mScrollTabLayout.displayLoadingView();
                mIsDisplayLoadingView = false;
            }

            // A videoType that matches neither type value sends no request.
            if (!TextUtils.isEmpty(videoType) && videoType.equals(String.valueOf(TYPE_POPULAR))) {
                RequestManager.addRequest(RequestHttpApi.requestHashtagVideoList(mTagText, 0, PAGE_SIZE, "hot", mCacheInfo.getBduss(), mPullDownRefreshListener));
            } else if (!TextUtils.isEmpty(videoType) && videoType.equals(String.valueOf(TYPE_RECENT))) {
                RequestManager.addRequest(RequestHttpApi.requestHashtagVideoList(mTagText, 0, PAGE_SIZE, "new", mCacheInfo.getBduss(), mPullDownRefreshListener));
            }
        } else {
            mRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Asks for the next page starting at mStartIndex; unlike a refresh it shows no loading view
     * and does nothing at all while a request is pending.
     */
    private void loadMoreData() {
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;

            if (!TextUtils.isEmpty(videoType) && videoType.equals(String.valueOf(TYPE_POPULAR))) {
                RequestManager.addRequest(RequestHttpApi.requestHashtagVideoList(mTagText, mStartIndex, PAGE_SIZE, "hot", "", mLoadMoreListener));
            } else if (!TextUtils.isEmpty(videoType) && videoType.equals(String.valueOf(TYPE_RECENT))) {
                RequestManager.addRequest(RequestHttpApi.requestHashtagVideoList(mTagText, mStartIndex, PAGE_SIZE, "new", "", mLoadMoreListener));
            }
        }
    }

    private MimicRequestListener mPullDownRefreshListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            // The flag is cleared before the activity check, so a reply that arrives after the
            // fragment is gone still lets later requests start.
            mIsTaskRunning = false;
            if (checkActivity(activity)) {
                mRefreshLayout.setRefreshing(false);
                if (entry != null && entry.message != null) {
                    if (entry.message.isSuccess()) {
                        // A successful reply of any other type, or without a result, changes
                        // nothing and shows no message.
                        if (entry instanceof CombinationVideoBean && ((CombinationVideoBean) entry).result != null) {
                            CombinationVideoBean.CombinationVideoResult videoBean = ((CombinationVideoBean) entry).result;
                            // Only the first non-empty tag description is taken; it is passed to
                            // the host activity, which must be a HashtagPageActivity or the cast
                            // throws.
                            if (TextUtils.isEmpty(mOfficalText) && videoBean.tagInfo != null && !TextUtils.isEmpty(videoBean.tagInfo.tag_desc)) {
                                mOfficalText = videoBean.tagInfo.tag_desc;
                                ((HashtagPageActivity) getActivity()).setOfficialText(mOfficalText);
                            }
                            if (videoBean.list != null) {
                                int listLength = videoBean.list.size();
                                if (listLength > 0) {
                                    // A non-empty page replaces all items and restarts mStartIndex
                                    // at its size: a refresh returning 20 items sets it to 20, so
                                    // the next load-more asks from index 20.
                                    mHashtagVideoAdapter.clear();
                                    mStartIndex = listLength;
                                    mHashtagVideoAdapter.addData(videoBean.list);
                                    // Fewer than PAGE_SIZE items means the server has no more, so
                                    // the footer shows its end state; a full page of 20 leaves the
                                    // footer loading.
                                    if (listLength < PAGE_SIZE) {
                                        RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                                    } else {
                                        RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                                    }
                                    mVideoAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page keeps the current items: the empty view
                                    // appears only when nothing was loaded before, otherwise a
                                    // toast says the list is already current.
                                    if (mVideoAdapter.getItemCount() == 0) {
                                        mScrollTabLayout.displayEmptyView(R.string.display_no_hashtag_video);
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
                } else {
                    // A null reply, or one without a message, is reported as a network problem.
                    Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsTaskRunning = false;
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                mRefreshLayout.setRefreshing(false);
                // A failed refresh turns the tap layout into its network-error view, and a tap
                // there retries through the tap listener.
                mScrollTabLayout.displayNetworkErrorView();
                ToastUtil.displayToast(activity, R.string.mimic_network_unavailable);
            }

        }
    };

    private MimicRequestListener mLoadMoreListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (checkActivity(activity)) {
                if (entry != null && entry.message != null) {
                    if (entry.message.isSuccess()) {
                        if (entry instanceof CombinationVideoBean && ((CombinationVideoBean) entry).result != null) {
                            CombinationVideoBean.CombinationVideoResult videoBean = ((CombinationVideoBean) entry).result;
                            if (videoBean.list != null) {
                                int listLength = videoBean.list.size();
                                if (listLength > 0) {
                                    // mStartIndex grows by the page size, e.g. from 20 to 40 after
                                    // another full page, and the new items are appended rather
                                    // than replacing the list.
                                    mStartIndex = mStartIndex + listLength;
                                    mHashtagVideoAdapter.appendData(videoBean.list);
                                    if (listLength < PAGE_SIZE) {
                                        RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                                    } else {
                                        RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                                    }
                                    mVideoAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page stops paging by setting the footer to its end
                                    // state, without a toast.
                                    RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                                }
                            } else {
                                Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (checkActivity(activity)) {
                mRefreshLayout.setRefreshing(false);
                Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Replies can arrive after the user has left, so the UI is touched only when the activity
     * exists, is not finishing and the fragment is still attached.
     */
    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && isAdded();
    }
}
