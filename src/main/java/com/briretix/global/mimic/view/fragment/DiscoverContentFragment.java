/*
 * Shows one paged two-column grid of videos, and the content type passed to newInstance picks the
 * feed: 0 asks for the hot list and 1 for the new list. A swipe, a tap on the empty view and the
 * first data setup all start a refresh from offset 0. Scrolling to the end loads the next page
 * from mRequestStartIndex. Every request shares mRequestListener, which hands replies to
 * receiveVideoListSuccess or receiveVideoListFailed. Both read mRequestVideoState to tell refresh
 * from load-more, then set it back to IS_IDLE. Any other content type starts no request.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.PageVisitStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.activity.VideoDisplayActivity;
import com.briretix.global.mimic.view.activity.VideoTagActivity;
import com.briretix.global.mimic.view.adapter.DiscoverVideoAdapter;
import com.briretix.global.mimic.widget.AdvanceRecyclerView;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;
import com.briretix.global.mimic.widget.SpaceItemDecoration;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.briretix.global.mimic.widget.recyclerview.HeaderSpanSizeLookup;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;

import java.util.ArrayList;

public class DiscoverContentFragment extends BaseFragment {
	public static final String TAG = "DiscoverContentFragment";

	/**
	 * The content type goes into the arguments bundle, and initialView reads it from there without
	 * a null check, so the fragment is expected to be created through this method.
	 */
	public static DiscoverContentFragment newInstance(int contentType) {

		Bundle args = new Bundle();
		args.putInt(CONTENT_TYPE, contentType);

		DiscoverContentFragment fragment = new DiscoverContentFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public static final String APP_DATA_TRANSMITTER_VIDEO_LIST = "com.briretix.global.mimic.view.fragment.DiscoverContentFragment_0";
	public static final String CONTENT_TYPE = "contentType";

	private static final int DEFAULT_SPAN_COUNT = 2;

	/**
	 * Page size for every request. A reply with fewer items than this sets the footer to its end
	 * state.
	 */
	public static final int PAGE_SIZE = 18;
	/**
	 * Values held in mRequestVideoState. The response handlers use them to decide whether to
	 * replace or append the received page.
	 */
	public final int IS_IDLE = 0;
	public final int IS_REFRESHING = 1;
	public final int IS_LOADING_MORE = 2;

	private UserInfo mCacheInfo;

	private GridLayoutManager mGridLayoutManager;
	private SwipeRefreshLayout mRefreshLayout;
	private AdvanceRecyclerView mRecyclerView;
	private DiscoverVideoAdapter mDiscoverVideoListAdapter;
	private HeaderAndFooterRecyclerViewAdapter mVideoAdapter;

	private ScrollTapRefreshLayout mScrollTabLayout;

	private String mBudss;
	private int mContentType = 0;
	/**
	 * Offset for the next load-more request, equal to the count of items received so far. For
	 * example, a refresh of 18 followed by one more page of 18 leaves it at 36.
	 */
	private int mRequestStartIndex = 0;
	private int mRequestVideoState = IS_IDLE;

	@Override
	public int getMainLayout() {
		return R.layout.fragment_discover_content;
	}

	@Override
	public void initialView() {
		mContentType = getArguments().getInt(CONTENT_TYPE);
		mRecyclerView = (AdvanceRecyclerView) mMainView.findViewById(R.id.video_list_view);
		mRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.fragment_discover_item_swipe_refresh_layout);
		mScrollTabLayout = (ScrollTapRefreshLayout) findViewById(R.id.fragment_mine_video_tab_layout);

		// The ScrollTapRefreshLayout serves as the list's empty view, so its loading and
		// network-error states are what the user sees while there are no items.
		mRecyclerView.setEmptyView(mScrollTabLayout);
		// Puts 5dp spacing between the cells of the two-column grid.
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(DEFAULT_SPAN_COUNT, ViewUtil.dipToPx(5), true));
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
			public void onTapListener(View view) {
				// Unlike the swipe and scroll handlers, a tap starts a refresh without checking
				// mRequestVideoState.
				if (mContentType == 0){
					refreshHotVideoList();
				}else if (mContentType == 1){
					refreshRecentVideoList();
				}
			}
		});
	}

	private void setOnScrollListener() {
		mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onLoadNextPage(View view) {
				// Only requests another page while nothing is pending. If the end-of-list callback
				// fires repeatedly during a scroll, this keeps it from sending duplicate requests
				// with the same start index.
				if (mRequestVideoState == IS_IDLE) {
					if (mContentType == 0) {
						loadingMoreHotVideoList();
					}else if (mContentType == 1){
						loadingMoreRecentVideoList();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

				// Pull-to-refresh is only allowed while the first item is fully visible
				if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
					mRefreshLayout.setEnabled(true);
				} else {
					mRefreshLayout.setEnabled(false);
				}
			}
		});
	}

	private void setOnRefreshListener() {
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe made while a request is pending is ignored. The spinner is still
				// stopped, because the pending request's listener calls setRefreshing(false).
				if (mRequestVideoState == IS_IDLE) {
					if (mContentType == 0) {
						refreshHotVideoList();
					} else if (mContentType == 1) {
						refreshRecentVideoList();
					}
				}
			}
		});
	}

	@Override
	public void initialData() {
		// The token read here is sent with every request. It is read once per initialData call, so
		// a change in UserInfo is picked up only on the next call.
		mBudss = getBduss();

		// The adapters are kept when the view is rebuilt, so items already loaded survive. A new
		// request goes out only when the wrapping adapter reports zero items.
		if (mVideoAdapter == null){
			mDiscoverVideoListAdapter = new DiscoverVideoAdapter(getActivity());
			mVideoAdapter = new HeaderAndFooterRecyclerViewAdapter(mDiscoverVideoListAdapter);
		}
		mRecyclerView.setAdapter(mVideoAdapter);
		if (mVideoAdapter.getItemCount() == 0){
			if (mContentType == 0) {
				refreshHotVideoList();
			} else if (mContentType == 1) {
				refreshRecentVideoList();
			}
		}

		setOnItemClickListener();

		// The span size lookup is built from the adapter set above, so setAdapter must run before
		// this. It also receives the grid's span count of 2.
		mGridLayoutManager = new GridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT);
		mGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), mGridLayoutManager.getSpanCount()));
		mRecyclerView.setLayoutManager(mGridLayoutManager);
	}

	private void setOnItemClickListener() {
		mDiscoverVideoListAdapter.setOnItemClickListener(new DiscoverVideoAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// An item with an empty type opens the player with the whole list and its
				// position. An item with a type opens the tag page with its id, tag and des.
				VideoBean item = mDiscoverVideoListAdapter.getData().get(position);

				if (TextUtils.isEmpty(item.type)){
					VideoDisplayActivity.launch(getActivity(), mContentType, mDiscoverVideoListAdapter.getData(), position, 2023);
				}else{
					VideoTagActivity.launch(getActivity(),item.id,item.tag,item.des);
				}

			}
		});
	}

	/**
	 * Creates UserInfo on first use and reuses it afterwards.
	 */
	private String getBduss() {
		if (mCacheInfo == null) {
			mCacheInfo = new UserInfo(getActivity());
		}
		return mCacheInfo.getBduss();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A page view is reported each time the tab becomes visible. Type 0 reports to both
		// statistics classes, and type 1 reports only to MimicStatistics.
		if (isVisibleToUser){
			if (mContentType == 0){
				MimicStatistics.reportPageView("videolisthot");
				PageVisitStatistics.reportPageVisit("popular");
			}else if (mContentType == 1){
				MimicStatistics.reportPageView("videolistnew");
			}
		}
	}

	/**
	 * A refresh asks from 0 and shows the loading view until a response arrives. Paging restarts
	 * only when a refreshed page arrives.
	 */
	public void refreshHotVideoList() {
		mRequestVideoState = IS_REFRESHING;

		if (mScrollTabLayout != null){
			mScrollTabLayout.displayLoadingView();
		}

		RequestManager.addRequest(RequestHttpApi.requestHotVideoList(mBudss, 0, PAGE_SIZE, mRequestListener));

		Console.d(TAG, "refreshHotVideoList()");
	}

	/**
	 * The state is set before the request is queued, so any further end-of-list callback is
	 * ignored until the reply resets it.
	 */
	public void loadingMoreHotVideoList() {
		mRequestVideoState = IS_LOADING_MORE;

		RequestManager.addRequest(RequestHttpApi.requestHotVideoList(mBudss, mRequestStartIndex, PAGE_SIZE, mRequestListener));

		Console.d(TAG, "loadingMoreHotVideoList()");
	}

	public void refreshRecentVideoList() {
		mRequestVideoState = IS_REFRESHING;

		if (mScrollTabLayout != null){
			mScrollTabLayout.displayLoadingView();
		}

		RequestManager.addRequest(RequestHttpApi.requestNewVideoList(mBudss, 0, PAGE_SIZE, mRequestListener));

		Console.d(TAG, "refreshRecentVideoList()");
	}

	public void loadingMoreRecentVideoList() {
		mRequestVideoState = IS_LOADING_MORE;

		RequestManager.addRequest(RequestHttpApi.requestNewVideoList(mBudss, mRequestStartIndex, PAGE_SIZE, mRequestListener));

		Console.d(TAG, "loadingMoreRecentVideoList()");
	}

	private MimicRequestListener mRequestListener = new MimicRequestListener() {

		@Override
		public void onResponse(BaseRequest request, ResponseBean response) {

			// A reply that arrives after the fragment is detached, or while its activity is
			// finishing, is dropped, because the handlers below touch views and resources.
			if(!checkActivity(getActivity())){
				return;
			}
			mRefreshLayout.setRefreshing(false);

			// The reply for either feed is cast to HotVideoBean, so both list requests must
			// produce that type.
			if (response.message.isSuccess()) {
				receiveVideoListSuccess((HotVideoBean) response);
			} else {
				// A reply that is not a success takes the failure path with a null error. In
				// load-more mode that shows the network message, not the no-more message.
				receiveVideoListFailed(null);
			}
		}

		@Override
		public void onErrorResponse(BaseRequest request, VolleyError error) {
			if(!checkActivity(getActivity())){
				return;
			}
			mRefreshLayout.setRefreshing(false);

			receiveVideoListFailed(error);
		}
	};

	public void receiveVideoListSuccess(HotVideoBean hotVideoBean) {
		// On refresh, a non-empty page replaces the list and restarts the offset at the page's
		// size. An empty page keeps the old items and offset but still sets the footer. For
		// example, 18 items leave the footer Loading with offset 18, while 7 items set the footer
		// to TheEnd with offset 7.
		if (mRequestVideoState == IS_REFRESHING) {
			ArrayList<VideoBean> list = hotVideoBean.result;
			if (list != null) {
				int listLength = list.size();

				if (listLength > 0){
					mRequestStartIndex = list.size();
					mDiscoverVideoListAdapter.clear();
					mDiscoverVideoListAdapter.addData(list);
				}
				if (listLength < PAGE_SIZE) {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
				} else {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
				}
				mVideoAdapter.notifyDataSetChanged();
			} else {
				// A null result drops all items and restarts the offset at 0.
				mRequestStartIndex = 0;
				mDiscoverVideoListAdapter.clear();
			}
		} else if (mRequestVideoState == IS_LOADING_MORE) {
			ArrayList<VideoBean> list = hotVideoBean.result;
			if (list != null) {
				int listLength = list.size();

				// Load-more appends the page and advances the offset by its size. For example, an
				// offset of 18 plus a page of 5 gives 23, and the short page sets the footer to
				// TheEnd.
				if (listLength > 0) {
					mRequestStartIndex += list.size();
					mDiscoverVideoListAdapter.addData(list);
				}
				if (listLength < PAGE_SIZE) {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
				} else {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
				}

				mVideoAdapter.notifyDataSetChanged();
			} else {
				// A null result during load-more is reported as the end of the list.
				Toast.makeText(getActivity(), getResources().getString(R.string.fragment_discover_content_no_more), Toast.LENGTH_SHORT).show();
			}
		}

		// The state returns to idle whichever branch ran, so the swipe and scroll handlers can
		// start the next request.
		mRequestVideoState = IS_IDLE;
	}

	public void receiveVideoListFailed(VolleyError error) {
		if (mRequestVideoState == IS_REFRESHING) {
			// When items are already showing, a failed refresh keeps them and only shows a toast.
			// When there are no items, the empty view switches to its network-error state.
			if (mDiscoverVideoListAdapter != null && mDiscoverVideoListAdapter.getData() != null && mDiscoverVideoListAdapter.getData().size() != 0){
				Toast.makeText(getActivity(), getResources().getString(R.string.mimic_network_unavailable), Toast.LENGTH_SHORT).show();
			}else{
				mScrollTabLayout.displayNetworkErrorView();
				mVideoAdapter.notifyDataSetChanged();
			}
		}else if (mRequestVideoState == IS_LOADING_MORE){
			// During load-more, a ParseError is reported as no more items, and any other error,
			// including null, as network unavailable.
			if (error instanceof ParseError){
				Toast.makeText(getActivity(), getResources().getString(R.string.fragment_discover_content_no_more), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.mimic_network_unavailable), Toast.LENGTH_SHORT).show();
			}
		}

		mRequestVideoState = IS_IDLE;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The offset is recomputed from the items the adapter holds, so load-more continues after
		// what is on screen. The adapter stays null until initialData runs.
		if (mDiscoverVideoListAdapter != null) {
			mVideoAdapter.notifyDataSetChanged();
			if (mDiscoverVideoListAdapter.getData() != null) {
				mRequestStartIndex = mDiscoverVideoListAdapter.getData().size();
			} else {
				mRequestStartIndex = 0;
			}
		}
	}

	/**
	 * Returns false when there is no activity, when it is finishing, or when the fragment is not
	 * added.
	 */
	private boolean checkActivity(Activity mActivity) {
		if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
			return false;
		}
		return true;
	}
}
