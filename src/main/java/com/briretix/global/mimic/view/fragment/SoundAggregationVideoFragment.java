/*
 * Shows one sound's videos in a three-column grid, fetched in pages of 20 and ordered either "hot"
 * or "new" according to the type argument. A refresh comes from a swipe, a tap on the empty view,
 * or initialData finding no items. It requests offset 0 and replaces the list, while reaching the
 * end of the scroll requests from mStartIndex and appends. Both paths share mIsTaskRunning, so at
 * most one request is outstanding and a trigger during another request is dropped. The first
 * successful refresh that carries sound info also passes like and deleted status to the host
 * SoundAggregationPageActivity.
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
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.SoundAggrVideoResonse;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.activity.SoundAggregationPageActivity;
import com.briretix.global.mimic.view.activity.VideoDisplayActivity;
import com.briretix.global.mimic.view.adapter.SoundAggregationListAdapter;
import com.briretix.global.mimic.widget.AdvanceRecyclerView;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;
import com.briretix.global.mimic.widget.SpaceItemDecoration;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.briretix.global.mimic.widget.recyclerview.HeaderSpanSizeLookup;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;

public class SoundAggregationVideoFragment extends BaseFragment {

    private static final int DEFAULT_SPAN_COUNT = 3;
    /**
     * Outer adapter handed to the RecyclerView; it wraps mVideoListAdapter, which holds the video
     * data itself, so data changes go to the inner adapter and notifications to this one.
     */
    private HeaderAndFooterRecyclerViewAdapter mVideoAdapter;
    private SoundAggregationListAdapter mVideoListAdapter;
    /**
     * Offset in items, not a page number: a refresh that returns items sets it to that page's
     * size, and each non-empty load-more page adds its own size.
     */
    private int mStartIndex = 0;

    private SwipeRefreshLayout mRefreshLayout;
    private AdvanceRecyclerView mRecyclerView;
    private ScrollTapRefreshLayout mScrollTabLayout;
    /**
     * One-shot request to show the full loading view on the next refresh; pullDownToRefresh clears
     * it once shown, so plain swipe refreshes only show the swipe spinner.
     */
    private boolean mIsDisplayLoadingView;
    /**
     * Set when a refresh or load-more request is queued and cleared at the top of every listener
     * callback, before the activity check, so a response arriving after the fragment is gone still
     * unblocks later requests.
     */
    private boolean mIsTaskRunning;
    private static final int PAGE_SIZE = 20;
    private UserInfo mCacheInfo;
    private String mSoundId;
    private String mVideoType;
    private String mOfficalText;

    /**
     * Sort keys sent to the server; TYPE_POPULAR maps to "hot" and TYPE_RECENT to "new" in both
     * request methods.
     */
    private static final String FRAGMENT_TAG_HOT = "hot";
    private static final String FRAGMENT_TAG_NEW = "new";
    private static final int TYPE_POPULAR = 0;
    private static final int TYPE_RECENT = 1;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Kept in step with swipe-refresh enabling by setBarPosoiton; read from outside, since no code
     * here checks it.
     */
    public boolean mIsBarOntop = true;
    /**
     * True until the first refresh that returns sound info, so like and deleted status are pushed
     * to the activity only once per fragment instance.
     */
    private boolean mIsLoadData = true;
    public int mContentType;

    /**
     * The type is stored as a string, which is why the request methods compare mVideoType against
     * String.valueOf(TYPE_POPULAR) and String.valueOf(TYPE_RECENT) rather than comparing ints.
     */
    public static SoundAggregationVideoFragment newInstance(int type, String soundId, int contentType ) {
        SoundAggregationVideoFragment fragment = new SoundAggregationVideoFragment();
        Bundle args = new Bundle();
        args.putString("intent_param_param", String.valueOf(type));
        args.putString("intent_param_data", soundId);
        args.putInt( "intent_param_additional", contentType );
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Swipe refresh works only while the bar is on top; with the bar elsewhere a downward drag is
     * not taken as a refresh. Needs initialView to have run, as mRefreshLayout is used directly.
     */
    public void setBarPosoiton( boolean positon ) {
        mIsBarOntop = positon;
        if ( positon ) {
            mRefreshLayout.setEnabled( true );
        } else {
            mRefreshLayout.setEnabled( false );
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_sound_aggregation_page_video;
    }

    @Override
    public void initialView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_personal_upload_video_swipe_layout);
        mRecyclerView = (AdvanceRecyclerView) findViewById(R.id.fragment_personal_upload_video_recycler_view);
        mScrollTabLayout = (ScrollTapRefreshLayout) findViewById(R.id.fragment_mine_video_tab_layout);
        // The tap-refresh layout doubles as the empty view, so the same widget shows loading,
        // nothing and retry states when the list has no items.
        mRecyclerView.setEmptyView( mScrollTabLayout );
        // Spacing is set up for the same three columns the grid layout manager uses, so both must
        // change together.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DEFAULT_SPAN_COUNT, ViewUtil.dipToPx(3), true));
    }

    @Override
    public void setListener() {
        setOnRefreshListener();
        setOnScrollListener();
        setOnTapListener();
    }

    private void setOnTapListener() {
        mScrollTabLayout.setOnTabListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View v) {
                // A tap on the empty view shows the full loading state rather than only the swipe
                // spinner.
                mIsDisplayLoadingView = true;
                pullDownToRefresh();
            }
        });
    }

    @Override
    public void initialData() {
        mSoundId = getArguments().getString("intent_param_data");
        mVideoType = getArguments().getString("intent_param_param");
        // A missing content-type argument falls back to 6; the value is passed on when a video is
        // opened.
        mContentType = getArguments().getInt("intent_param_additional", 6);
        // Cache info and adapters are created only if absent, so when the view is rebuilt they and
        // the loaded videos are reused, and only the view-level objects below are rebound.
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo( getActivity() );
        }
        if (mVideoAdapter == null) {
            mVideoListAdapter = new SoundAggregationListAdapter( getActivity() );
            mVideoAdapter = new HeaderAndFooterRecyclerViewAdapter( mVideoListAdapter );
        }
        mRecyclerView.setAdapter( mVideoAdapter );
        mGridLayoutManager = new GridLayoutManager( getActivity(), DEFAULT_SPAN_COUNT );
        // The span lookup gets the wrapping adapter and the grid's span count so it can size each
        // position, including the wrapper's own rows, within the three columns.
        mGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(
                (HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(),
                mGridLayoutManager.getSpanCount()));
        mRecyclerView.setLayoutManager( mGridLayoutManager );
        setOnItemClickListener();
        mRefreshLayout.setEnabled( true );

        // An empty adapter means nothing was loaded yet, so a first refresh with the loading view
        // starts; otherwise the kept data is redrawn and no request is made.
        if ( mVideoAdapter.getItemCount() == 0 ) {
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
        // The scroll listener calls onLoadNextPage when the user scrolls near the end;
        // loadMoreData then drops the call if any request is still running.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                loadMoreData();
            }
        });
    }

    private void setOnItemClickListener( ) {
        mVideoListAdapter.setOnItemClickListener(new SoundAggregationListAdapter.OnItemClickListener() {
            // The player gets the adapter's whole current list and the tapped position, so it can
            // move between the loaded videos.
            @Override
            public void onItemClick(int position) {
                    //视频播放器
                    VideoDisplayActivity.launchFromSoundAggr(getActivity(), mContentType, mSoundId, mVideoListAdapter.getData(), position );
                }
        });
    }

    private void pullDownToRefresh() {
        // A trigger while a refresh or load-more is outstanding is ignored rather than queued, and
        // the swipe spinner stays until the running request's callback stops it.
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            if ( mScrollTabLayout != null && mIsDisplayLoadingView) {
                mScrollTabLayout.displayLoadingView();
                mIsDisplayLoadingView = false;
            }
            // Always fetches from offset 0 and reports to mPullDownRefreshListener, which replaces
            // the list rather than appending.
            if ( !TextUtils.isEmpty( mVideoType ) && ( mVideoType.equals( String.valueOf( TYPE_POPULAR ) ) )) {
                RequestManager.addRequest(RequestHttpApi.requestSoundAggrVideoList( mSoundId, 0, PAGE_SIZE, FRAGMENT_TAG_HOT, mCacheInfo.getBduss(), mPullDownRefreshListener));
            } else if ( !TextUtils.isEmpty( mVideoType ) && (mVideoType.equals( String.valueOf( TYPE_RECENT ) )) ) {
                RequestManager.addRequest(RequestHttpApi.requestSoundAggrVideoList( mSoundId, 0, PAGE_SIZE, FRAGMENT_TAG_NEW, mCacheInfo.getBduss(), mPullDownRefreshListener));
            }
        }
    }

    private void loadMoreData() {
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;

            if ( !TextUtils.isEmpty( mVideoType ) && ( mVideoType.equals( String.valueOf( TYPE_POPULAR ) ) )) {
                // Continues from mStartIndex, the count of items received so far, and reports to
                // mLoadMoreListener, which appends.
                RequestManager.addRequest(RequestHttpApi.requestSoundAggrVideoList( mSoundId, mStartIndex, PAGE_SIZE, FRAGMENT_TAG_HOT, mCacheInfo.getBduss(), mLoadMoreListener));
            } else if ( !TextUtils.isEmpty( mVideoType ) && (mVideoType.equals( String.valueOf( TYPE_RECENT ) )) ) {
                RequestManager.addRequest(RequestHttpApi.requestSoundAggrVideoList( mSoundId, mStartIndex, PAGE_SIZE, FRAGMENT_TAG_NEW, mCacheInfo.getBduss(), mLoadMoreListener));
            }

        }
    }

    private MimicRequestListener mPullDownRefreshListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (checkActivity( activity )) {
                // The spinner is stopped whatever the outcome, since the same refresh layout
                // serves swipe and tap refreshes.
                mRefreshLayout.setRefreshing(false);
                if (null != entry && null != entry.message) {
                    if ( entry.message.isSuccess() ) {
                        if ( entry instanceof SoundAggrVideoResonse ) {
                            SoundAggrVideoResonse.Result result = ((SoundAggrVideoResonse) entry).result;
                            // The sound info is taken from the first element only, and only while
                            // mIsLoadData is still true.
                            if ( mIsLoadData && ( result != null && result.soundInfo != null && result.soundInfo.size() > 0 && result.soundInfo.get( 0 ) != null ) ) {
                                SoundAggrVideoResonse.SoundInfo soundInfo = result.soundInfo.get( 0 );
                                // The cast assumes this fragment is hosted by
                                // SoundAggregationPageActivity; any other host would throw here.
                                SoundAggregationPageActivity aggrActivity = (SoundAggregationPageActivity) getActivity();
                                // Like status arrives as a string, and only the exact text "true"
                                // counts as liked; any other value, null included, sets not liked.
                                if ( "true".equals( soundInfo.user_like_status ) ) {
                                    aggrActivity.setLikeStatusView( true );
                                } else {
                                    aggrActivity.setLikeStatusView( false );
                                }
                                aggrActivity.setmSoundDeleted( soundInfo.is_delete  );
                                mIsLoadData = false;
                            }
                            if (result != null && result.list != null) {
                                int length = result.list.size();
                                if (length > 0) {
                                    // A non-empty refresh replaces everything, so earlier pages
                                    // are dropped and paging restarts from this page.
                                    mVideoListAdapter.clear();
                                    // The refresh fetched from offset 0, so the offset now equals
                                    // the page size. A full page of 20 moves the next load to 20;
                                    // a page of 13 marks the end.
                                    mStartIndex = length;
                                    mVideoListAdapter.addData( result.list );
                                    // A short page means the server has nothing further, so the
                                    // footer shows the end state; a full page leaves it loading so
                                    // the next scroll fetches more.
                                    if (length < PAGE_SIZE) {
                                        RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                                    } else {
                                        RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                                    }
                                    mVideoAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty refresh shows the nothing view only when the
                                    // wrapper reports no items; with videos already shown they are
                                    // kept and a toast says the list is already up to date.
                                    if (mVideoAdapter.getItemCount() == 0) {
                                        mScrollTabLayout.displayNothingView();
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
                    // A null response or a response without a message is treated as a network
                    // failure rather than a server refusal.
                    Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsTaskRunning = false;
            Activity activity = getActivity();
            if (checkActivity( activity )) {
                mRefreshLayout.setRefreshing(false);
                // A failed refresh shows the nothing view, which is also the empty view, and the
                // user can tap it to retry.
                mScrollTabLayout.displayNothingView();
                ToastUtil.displayToast(activity, R.string.mimic_network_unavailable);
            }
        }
    };

    private MimicRequestListener mLoadMoreListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mIsTaskRunning = false;
            if (checkActivity( activity )) {
                // Stops any swipe spinner left running even though this request came from
                // scrolling.
                mRefreshLayout.setRefreshing(false);
                if (null != entry && null != entry.message) {
                    if ( entry.message.isSuccess() ) {
                            if ( entry instanceof SoundAggrVideoResonse ) {
                                SoundAggrVideoResonse.Result videoBean = ((SoundAggrVideoResonse) entry).result;
                                if (videoBean != null && videoBean.list != null) {
                                    int length = videoBean.list.size();
                                    if (length > 0) {
                                        // With a first page of 20, a full second page moves the
                                        // offset to 40, and a third page of 7 moves it to 47 and
                                        // marks the end.
                                        mStartIndex += length;
                                        mVideoListAdapter.appendData(videoBean.list);
                                        if (length < PAGE_SIZE) {
                                            RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
                                        } else {
                                            RecyclerViewStateUtils.setFooterViewState(activity, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                                        }
                                        mVideoAdapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page marks the end without moving the offset,
                                        // so any later load asks for the same offset again.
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
            if (checkActivity( activity )) {
                mRefreshLayout.setRefreshing(false);
                // A failed load-more leaves the list, offset and footer as they were, so the next
                // scroll to the end retries from the same offset.
                Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Callbacks update views only while an activity is present and not finishing and the fragment
     * is still added; otherwise the response is dropped after its running flag is cleared.
     */
    private boolean checkActivity( Activity activity ) {
        return activity != null && !activity.isFinishing() && isAdded();
    }


}
