/*
 * Shows a vertically paged list of videos, plays the video on the current page, and fetches more
 * from the server as the user reaches the end. initialData reads a content type from the fragment
 * arguments, seeds the adapter with a copy of the hosting VideoDisplayActivity's videoBeanList,
 * and selects the page given by the intent. onPageSelected pauses the previous page's controller,
 * reports how long it stayed on screen, and at the last page calls the request method for the
 * current content type. Every request method checks and sets mIsRequesting, and the listeners
 * clear it when a response or an error arrives. mVideoStart is the paging offset that the request
 * methods send and the listeners advance. Playback starts after a delay through startMedia, and
 * only while mVisiable is true; onResume sets it and onStop clears it.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.VideoStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.CombinationVideoBean;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.LikesItemBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.SoundAggrVideoResonse;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.view.activity.VideoDisplayActivity;
import com.briretix.global.mimic.view.adapter.DisplayViewPagerAdapter;
import com.briretix.global.mimic.view.controller.VideoDisplayController;
import com.briretix.global.mimic.view.controller.thirdplatform.InstagramManager;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;
import com.briretix.global.mimic.widget.CommonErrorView;
import com.briretix.global.mimic.widget.CommonLoadingView;
import com.briretix.global.mimic.widget.ShareChooseWindow;
import com.briretix.global.mimic.widget.verticalviewpager.ViewPager;

import java.util.ArrayList;

/**
 * The fragment is its own page-change listener, so onPageSelected decides which controller plays
 * and when more data is requested.
 */
public class VideoDisplayFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener {
    private static final String TAG = "VideoDisplayFragment";
    /**
     * Page size for the hot and new lists only; the other request methods pass 20 or 50 directly.
     */
    private static final int REQUEST_VIDEO_COUNT = 30;

    /**
     * Selects the list source; the values 0 to 8 are tested by the isFrom... and isUserLikes
     * predicates. It is first read from the arguments, then usually replaced by the intent's
     * "contentType" extra in an initialize method.
     */
    private int mContentType;
    private ViewPager mVideoViewPager;
    private DisplayViewPagerAdapter mDisplayAdapter;
    private CommonLoadingView mCommonLoadingView;
    private CommonErrorView mCommonErrorView;
    /**
     * Supplies getBduss, getUserId and getPlatform to the requests and share code; it is created
     * in initialData, so no request can run before that.
     */
    private UserInfo mCacheInfo;
    /**
     * Bound to the looper of the thread that constructs the fragment; most listeners post their
     * work through it before touching the adapter or views.
     */
    private Handler mHandler = new Handler();

    /**
     * Read by start, pauseMedia, onResume, onActivityResult and refreshVideoInfoWhenOnResume to
     * find the controller to act on.
     */
    private int mPlayingIndex; // 当前播放位置
    /**
     * Start of the current page's stay, in milliseconds; onPageSelected subtracts it from the
     * current time.
     */
    private long mPlayingIndexStartTime; // 当前播放位置开始播放时间

    private String mUid;
    /**
     * Set only through setHashtag and sent as the tag by requestHashtagHotVideoList.
     */
    private String mTagText;
    /**
     * Read from the intent extra "soundId" only in initializeFromSoundAggrData.
     */
    private String mSoundId; // for get sound aggr video list.


    /**
     * Keeps at most one list request in flight; a request method that finds it true does nothing.
     */
    private boolean mIsRequesting = false; // 特定于此 VideoDisplayFragment
    /**
     * For most lists this is the count of videos loaded. For example, a refresh that returns 30
     * sets it to 30, and a load-more that returns 30 raises it to 60. For user likes it holds the
     * auto_increment_id of the last liked item instead.
     */
    private int mVideoStart; // 请求视频列表开始,视频列表偏移量
    /**
     * The delayed start runnables check this when they run, so a fragment stopped during the delay
     * does not start playback.
     */
    private boolean mVisiable = false;// 当前activity可见与不可见

    private ShareChooseWindow mShareChooseWindow;

    /**
     * Refresh result for the hot, new and upload lists. It replaces the adapter's whole list and
     * resets the offset, or shows the empty view when nothing usable came back.
     */
    private MimicRequestListener mRefreshRequestListener = new MimicRequestListener() {

        @Override
        public void onResponse(BaseRequest request, final ResponseBean entry) {
            // Posting through mHandler moves the adapter and view changes onto the handler's
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null entry, a missing message and an unsuccessful message all take the
                    // failure branch.
                    if (entry == null || entry.message == null || !entry.message.isSuccess()) {
                        // The toast and error view need an attached activity; the offset is reset
                        // either way.
                        if (getActivity() != null) {
                            if (entry != null && entry.message != null) {
                                Toast.makeText(getActivity(), entry.message.messageInfo, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            mCommonErrorView.setEmptyData();
                            mCommonErrorView.attachToViewGroup((ViewGroup) mMainView);
                        }
                        // With no list shown, the next paging request restarts from zero.
                        mVideoStart = 0;
                    } else {
                        HotVideoBean bean = (HotVideoBean) entry;
                        // A successful reply with no videos is handled like a failure: the empty
                        // view is shown and the offset is reset.
                        if (bean.result == null || bean.result.size() == 0) {
                            mCommonErrorView.setEmptyData();
                            mCommonErrorView.attachToViewGroup((ViewGroup) mMainView);
                            mVideoStart = 0;
                        } else {
                            mDisplayAdapter.setVideoList(bean.result);
                            mDisplayAdapter.notifyDataSetChanged();
                            // A refresh always asks from offset 0, so the offset is just the size;
                            // 30 videos returned means the next load-more starts at 30.
                            mVideoStart = bean.result.size();
                            // The new first page plays as a resumed page does.
                            startMedia(false, mVideoViewPager.getCurrentItem());
                            // Fetches fresh details for the current page's controller after a 100
                            // ms delay.
                            refreshVideoInfoWhenOnResume();
                        }
                    }
                    // The loading view is dismissed on both the success and failure paths.
                    mCommonLoadingView.dismissLoadingView();
                    mIsRequesting = false;
                }
            });
        }

        // The network error view is added straight to mMainView here, without a post through
        // mHandler.
        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mCommonLoadingView.dismissLoadingView();
            mCommonErrorView.setNetWorkError();
            ((ViewGroup) mMainView).addView(mCommonErrorView.getErrorView());
            mIsRequesting = false;
        }
    };

    /**
     * Load-more result for the hot and new lists. It appends to the adapter and advances the
     * offset by the number received.
     */
    private MimicRequestListener mMoreRequestListener = new MimicRequestListener() {

        @Override
        public void onResponse(BaseRequest request, final ResponseBean entry) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An unsuccessful reply leaves the list and offset unchanged and only shows
                    // the server's messageInfo.
                    if (entry.message != null && entry.message.isSuccess()) {
                        HotVideoBean bean = (HotVideoBean) entry;
                        if (bean.result != null) {
                            mDisplayAdapter.addVideoList(bean.result);
                            mDisplayAdapter.notifyDataSetChanged();
                            // For example, an offset of 30 plus a page of 30 gives 60 for the next
                            // request.
                            mVideoStart += bean.result.size();
                        }
                    } else {
                        if (getActivity() != null && entry.message != null) {
                            Toast.makeText(getActivity(), entry.message.messageInfo, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    mIsRequesting = false;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsRequesting = false;
        }

    };

    /**
     * Used by requestHashtagHotVideoList for both refresh and load-more. It always appends and
     * advances the offset, and never replaces the list.
     */
    private MimicRequestListener mHashtagLoadMoreListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, final ResponseBean entry) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The videos sit one level deeper here, in result.list, than in HotVideoBean.
                    CombinationVideoBean bean = (CombinationVideoBean) entry;
                    if (entry.message.isSuccess() && bean.result != null && bean.result.list != null) {
                        mDisplayAdapter.addVideoList(bean.result.list);
                        mDisplayAdapter.notifyDataSetChanged();
                        mVideoStart += bean.result.list.size();
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), entry.message.messageInfo, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    mIsRequesting = false;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsRequesting = false;
        }
    };

    /**
     * Each liked item wraps its video in item_info. Those videos are appended in order, and paging
     * continues from the last item's id rather than from a count.
     */
    private MimicRequestListener mUserLikesListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, final ResponseBean entry) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LikesItemBean bean = (LikesItemBean) entry;
                    if (entry.message != null && entry.message.isSuccess() && bean.result != null) {
                        // An empty result leaves the list and the offset unchanged, but the flag
                        // is still cleared below.
                        if (bean.result.size() > 0) {
                            int length = bean.result.size();
                            ArrayList<VideoBean> ret = new ArrayList<>();
                            for (LikesItemBean.LikesItem item : bean.result) {
                                ret.add(item.item_info);
                            }
                            mDisplayAdapter.addVideoList(ret);
                            mDisplayAdapter.notifyDataSetChanged();
                            // The offset becomes the last item's auto_increment_id, so "1234"
                            // gives 1234. A non-numeric id makes parseInt throw
                            // NumberFormatException.
                            mVideoStart = Integer.parseInt(bean.result.get(length - 1).auto_increment_id);
                        }
                    } else {
                        if (getActivity() != null && entry.message != null) {
                            Toast.makeText(getActivity(), entry.message.messageInfo, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    mIsRequesting = false;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsRequesting = false;
        }
    };

    /**
     * Refresh result for the sound lists. It works like mRefreshRequestListener but reads
     * result.list, and it does not start playback or refresh the video info.
     */
    private MimicRequestListener mRefreshSoundAggrListener = new MimicRequestListener() {

        @Override
        public void onResponse(BaseRequest request, final ResponseBean entry) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (entry == null || entry.message == null || !entry.message.isSuccess()) {
                        if (getActivity() != null) {
                            if (entry != null && entry.message != null) {
                                Toast.makeText(getActivity(), entry.message.messageInfo, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            mCommonErrorView.setEmptyData();
                            mCommonErrorView.attachToViewGroup((ViewGroup) mMainView);
                        }
                        mVideoStart = 0;
                    } else {
                        SoundAggrVideoResonse bean = (SoundAggrVideoResonse) entry;
                        // A null result, a null list or an empty list all show the empty view and
                        // reset the offset.
                        if (bean.result == null || bean.result.list == null
                                || bean.result.list.size() == 0) {
                            mCommonErrorView.setEmptyData();
                            mCommonErrorView.attachToViewGroup((ViewGroup) mMainView);
                            mVideoStart = 0;
                        } else {
                            mDisplayAdapter.setVideoList(bean.result.list);
                            mDisplayAdapter.notifyDataSetChanged();
                            mVideoStart = bean.result.list.size();
                        }
                    }
                    mCommonLoadingView.dismissLoadingView();
                    mIsRequesting = false;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mCommonLoadingView.dismissLoadingView();
            mCommonErrorView.setNetWorkError();
            ((ViewGroup) mMainView).addView(mCommonErrorView.getErrorView());
            mIsRequesting = false;
        }
    };

    /**
     * Load-more result for the sound lists. It appends result.list and advances the offset by its
     * size.
     */
    private MimicRequestListener mSoundAggrLoadMoreListener = new MimicRequestListener() {

        @Override
        public void onResponse(BaseRequest request, final ResponseBean entry) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SoundAggrVideoResonse bean = (SoundAggrVideoResonse) entry;
                    if (entry.message.isSuccess() && bean.result != null && bean.result.list != null) {
                        mDisplayAdapter.addVideoList(bean.result.list);
                        mDisplayAdapter.notifyDataSetChanged();
                        mVideoStart += bean.result.list.size();
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), entry.message.messageInfo, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    mIsRequesting = false;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsRequesting = false;
        }
    };

    /**
     * Unlike the other listeners, this one updates the adapter directly in the callback, with no
     * post through mHandler.
     */
    private MimicRequestListener mUploadVideoLoadMoreListener = new MimicRequestListener() {

        @Override
        public void onResponse(BaseRequest request, final ResponseBean entry) {
            // The flag is cleared before any check, so the early return below still leaves paging
            // open.
            mIsRequesting = false;
            // With no entry or message, the network-unavailable string is shown instead of a
            // server message.
            if (entry == null || entry.message == null) {
                Toast.makeText(getActivity(), R.string.mimic_network_unavailable, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The instanceof check lets other bean types pass without a cast; they are ignored.
            if (entry.message.isSuccess() && entry instanceof HotVideoBean) {
                HotVideoBean videoBean = (HotVideoBean) entry;
                mDisplayAdapter.addVideoList(videoBean.result);
                mDisplayAdapter.notifyDataSetChanged();
                mVideoStart += videoBean.result.size();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mIsRequesting = false;
            Toast.makeText(getActivity(), R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public int getMainLayout() {
        return R.layout.fragment_video_display;
    }

    /**
     * Finds the pager, takes the shared ShareChooseWindow, and builds a loading view over
     * mMainView. The error view and its retry listener are built only once, even if this runs
     * again.
     */
    @Override
    public void initialView() {
        mVideoViewPager = (ViewPager) findViewById(R.id.viewpager_vertical_video);
        mShareChooseWindow = ShareChooseWindow.getInstance(getActivity());
        mCommonLoadingView = new CommonLoadingView(getActivity(), (ViewGroup) mMainView,
                View.inflate(getActivity(), R.layout.common_default_loading_view, null));

        if (mCommonErrorView == null) {
            mCommonErrorView = new CommonErrorView(getActivity());
            mCommonErrorView.setListener(new CommonErrorView.Listener() {

                @Override
                public void onIconClick(View view) {
                    // Retry asks for a full refresh of the list that matches the content type.
                    // Both hashtag types share one method, which chooses "hot" or "new" itself,
                    // and the two sound types do the same. An unmatched type falls back to the new
                    // list.
                    if (isFromNewVideo()) {
                        requestNewVideoList(true);
                    } else if (isFromHotVideo()) {
                        requestHotVideoList(true);
                    } else if (isFromUploadVideo()) {
                        requestUploadVideoList(true);
                    } else if (isFromMessageBox()) {
                        // The message box has nothing to reload, so it returns before the error
                        // view is detached and the loading view is shown.
                        return;
                    } else if (isFromHashTagHot()) {
                        requestHashtagHotVideoList(true);
                    } else if (isFromHashTagRecent()) {
                        requestHashtagHotVideoList(true);
                    } else if (isFromSoundAggrHot()) {
                        requestSoundAggrVideoList(true);
                    } else if (isFromSoundAggrRecent()) {
                        requestSoundAggrVideoList(true);
                    } else if (isUserLikes()) {
                        requestUserLikesList(true);
                    } else {
                        requestNewVideoList(true);
                    }
                    mCommonErrorView.detachFromParent();
                    mCommonLoadingView.showLoadingView();
                }
            });
        }
    }


    @Override
    public void setListener() {
    }

    /**
     * The order matters here. mCacheInfo must exist before any request, and the adapter is built
     * with the content type taken from the arguments. Only after that may an initialize method
     * replace mContentType with the intent's "contentType" extra.
     */
    @Override
    public void initialData() {
        Intent intent = getActivity().getIntent();

        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(getActivity());
        }

        if (getArguments() != null) {
           // With no arguments, the type is 0, which isFromHotVideo matches.
           mContentType  = getArguments().getInt("intent_param_param");
        } else {
            mContentType = 0;
        }

        if (mDisplayAdapter == null) {
            mDisplayAdapter = new DisplayViewPagerAdapter(getActivity(), mContentType);
        }

        // The hashtag types 4 and 5 reach the final branch, so initializeDiscoverData reads their
        // type from "contentType", with 0 as the default.
        if (isFromHotVideo()) {
            initializeDiscoverData(intent);
        } else if (isFromNewVideo()) {
            initializeDiscoverData(intent);
        } else if (isFromUploadVideo()) {
            initializeUploadData(intent);
        } else if (isFromMessageBox()) {
            initializeFromMessageBoxData(intent);
        } else if (isFromSoundAggrHot()) {
            initializeFromSoundAggrData(intent);
        } else if (isFromSoundAggrRecent()) {
            initializeFromSoundAggrData(intent);
        } else if (isUserLikes()) {
            initializeUserLikesData(intent);
        } else {
            initializeDiscoverData(intent);
        }
        // 设置adapter
        mVideoViewPager.setAdapter(mDisplayAdapter);
        // The listener is set after the adapter, and before the page is selected from
        // mPlayingIndex, the intent's "position".
        mVideoViewPager.setOnPageChangeListener(this);
        mVideoViewPager.setCurrentItem(mPlayingIndex);
        // Starts the stay timer for the first page shown.
        mPlayingIndexStartTime = System.currentTimeMillis();
        // Paging continues after the seeded videos; 12 videos handed in means the first load-more
        // asks from 12.
        mVideoStart = mDisplayAdapter.getCount();
        if (isUserLikes()) {
            // User likes page by item id, not by count, so the offset comes from the
            // "load_more_id" extra. A missing or non-numeric value makes parseInt throw
            // NumberFormatException.
            mVideoStart = Integer.parseInt(intent.getStringExtra("load_more_id"));
        }
        // The home tab is handed no list; its feed is the hot list, fetched as a retry fetches it.
        if (mDisplayAdapter.getCount() == 0 && isFromHotVideo()) {
            // The loading view stays up until the refresh listener dismisses it.
            mCommonLoadingView.showLoadingView();
            requestHotVideoList(true);
        }
        // The start runs after 200 ms, and only if mVisiable is true by then.
        startMedia(false, mPlayingIndex);
    }

    /**
     * The default type is 2. The activity's videoBeanList is copied into a new ArrayList before it
     * goes to the adapter. The cast needs the host to be VideoDisplayActivity; any other host
     * throws ClassCastException.
     */
    private void initializeUploadData(Intent intent) {
        if (intent != null) {
            mContentType = intent.getIntExtra("contentType", 2);
            mPlayingIndex = intent.getIntExtra("position", 0);
            ArrayList<VideoBean> list = ((VideoDisplayActivity) getActivity()).videoBeanList;
            if (list != null) {
                ArrayList<VideoBean> videoBeanList = new ArrayList<>();
                videoBeanList.addAll(list);
                mDisplayAdapter.setVideoList(videoBeanList);
                mDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same seeding as the other initialize methods, with type 3 as the default.
     */
    private void initializeFromMessageBoxData(Intent intent) {
        if (intent != null) {
            mContentType = intent.getIntExtra("contentType", 3);
            mPlayingIndex = intent.getIntExtra("position", 0);
            ArrayList<VideoBean> list = ((VideoDisplayActivity) getActivity()).videoBeanList;
            if (list != null) {
                ArrayList<VideoBean> videoBeanList = new ArrayList<>();
                videoBeanList.addAll(list);
                mDisplayAdapter.setVideoList(videoBeanList);
                mDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same seeding, with type 6 as the default. It also keeps the "soundId" extra that the sound
     * list requests send.
     */
    private void initializeFromSoundAggrData(Intent intent) {
        if (intent != null) {
            mContentType = intent.getIntExtra("contentType", 6);
            mPlayingIndex = intent.getIntExtra("position", 0);
            mSoundId = intent.getStringExtra("soundId");
            ArrayList<VideoBean> list = ((VideoDisplayActivity) getActivity()).videoBeanList;
            if (list != null) {
                ArrayList<VideoBean> videoBeanList = new ArrayList<>();
                videoBeanList.addAll(list);
                mDisplayAdapter.setVideoList(videoBeanList);
                mDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same seeding, with type 0 as the default; the hot, new, hashtag and unmatched types all come
     * here.
     */
    private void initializeDiscoverData(Intent intent){
        if (intent != null) {
            mContentType = intent.getIntExtra("contentType", 0);
            mPlayingIndex = intent.getIntExtra("position", 0);
            ArrayList<VideoBean> list = ((VideoDisplayActivity) getActivity()).videoBeanList;
            if (list != null) {
                ArrayList<VideoBean> videoBeanList = new ArrayList<>();
                videoBeanList.addAll(list);
                mDisplayAdapter.setVideoList(videoBeanList);
                mDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same seeding, with type 8 as the default. It also keeps the "userId" extra that
     * requestUserLikesList sends as the owner of the likes.
     */
    private void initializeUserLikesData(Intent intent) {
        if (intent != null) {
            mContentType = intent.getIntExtra("contentType", 8);
            mPlayingIndex = intent.getIntExtra("position", 0);
            mUid = intent.getStringExtra("userId");
            ArrayList<VideoBean> list = ((VideoDisplayActivity) getActivity()).videoBeanList;
            if (list != null) {
                ArrayList<VideoBean> videoBeanList = new ArrayList<>();
                videoBeanList.addAll(list);
                mDisplayAdapter.setVideoList(videoBeanList);
                mDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求热门视频列表
     */
    private void requestHotVideoList(boolean refresh) {
        // A refresh asks from offset 0 and answers to mRefreshRequestListener; a load-more asks
        // from mVideoStart and answers to mMoreRequestListener.
        if (!mIsRequesting) {
            mIsRequesting = true;
            RequestManager.addRequest(RequestHttpApi.requestHotVideoList(
                            mCacheInfo.getBduss(),
                            refresh ? 0 : mVideoStart,
                            REQUEST_VIDEO_COUNT,
                            refresh ? mRefreshRequestListener : mMoreRequestListener));
            if (refresh) {
                Console.d(TAG, "refresh hot video list, start indext = 0");
            } else {
                Console.d(TAG, "loading more hot video list, start indext = " + mVideoStart);
            }
        }
    }

    /**
     * Recycles every controller the adapter can return, but only while the fragment still has an
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if ((mDisplayAdapter != null) && (mDisplayAdapter.getCount() > 0)) {
            int size = mDisplayAdapter.getCount();
            for (int i = 0; i < size; i++) {
                VideoDisplayController controller = mDisplayAdapter.getController(i);
                if ((controller != null) && (getActivity() != null)) {
                    controller.recycle();
                }
            }
        }
    }

    /**
     * 请求最新视频列表
     */
    private void requestNewVideoList(boolean refresh) {
        // Same pattern as requestHotVideoList, against the new list endpoint with page size 30.
        if (!mIsRequesting) {
            mIsRequesting = true;
            RequestManager.addRequest(RequestHttpApi.requestNewVideoList(
                            mCacheInfo.getBduss(),
                            refresh ? 0 : mVideoStart,
                            REQUEST_VIDEO_COUNT,
                            refresh ? mRefreshRequestListener : mMoreRequestListener));
            if (refresh) {
                Console.d(TAG, "refresh New Video List, start indext = 0");
            } else {
                Console.d(TAG, "loading More New Video List, start indext = " + mVideoStart);
            }
        }
    }

    /**
     * 请求个人视频列表
     */
    private void requestUploadVideoList(boolean refresh) {
        // Keyed by the cached user id rather than by getBduss, with page size 20 and no log line.
        if (!mIsRequesting) {
            mIsRequesting = true;
            RequestManager.addRequest(RequestHttpApi.requestPersonalVideoList(
                            mCacheInfo.getUserId(),
                            refresh ? 0 : mVideoStart,
                            20,
                            refresh ? mRefreshRequestListener : mMoreRequestListener));
        }
    }

    /**
     * 请求Hashtag视频列表
     */
    private void requestHashtagHotVideoList(boolean refresh) {
        // Type 4 asks for "hot" and every other type for "new". The same listener serves both
        // refresh and load-more.
        if (!mIsRequesting) {
            mIsRequesting = true;
            RequestManager.addRequest(RequestHttpApi.requestHashtagVideoList(
                            mTagText,
                            refresh ? 0 : mVideoStart,
                            20,
                            mContentType == 4 ? "hot" : "new",
                            mCacheInfo.getBduss(),
                            mHashtagLoadMoreListener));
            if (refresh) {
                Console.d(TAG, "refresh hashtag hot video list, start indext = 0");
            } else {
                Console.d(TAG, "loading more hashtag hot video list, start indext = " + mVideoStart);
            }
        }
    }

    /**
     * 请求音乐聚合视频列表
     */
    private void requestSoundAggrVideoList(boolean refresh) {
        // Type 6 asks for "hot" and every other type for "new". A refresh replaces the list, while
        // a load-more appends to it.
        if (!mIsRequesting) {
            mIsRequesting = true;
            RequestManager.addRequest(RequestHttpApi.requestSoundAggrVideoList(
                            mSoundId,
                            refresh ? 0 : mVideoStart,
                            20,
                            mContentType == 6 ? "hot" : "new",
                            mCacheInfo.getBduss(),
                            refresh ? mRefreshSoundAggrListener : mSoundAggrLoadMoreListener));
            if (refresh) {
                Console.d(TAG, "refresh sound Aggr hot video list, start indext = 0");
            } else {
                Console.d(TAG, "loading more sound Aggr hot video list, start indext = " + mVideoStart);
            }
        }
    }

    /**
     * 请求 user likes 中的视频
     */
    private void requestUserLikesList(boolean refresh) {
        if (!mIsRequesting) {
            mIsRequesting = true;
            // The offset is sent as a string, "0" on refresh, with page size 50 and the fixed kind
            // "video".
            RequestManager.addRequest(RequestHttpApi.requestLikesItemList(
                            mUid,
                            refresh ? "0" : String.valueOf(mVideoStart),
                            50,
                            mCacheInfo.getBduss(),
                            "video",
                            mUserLikesListener));
            if (refresh) {
                Console.d(TAG, "refresh user likes video list, start indext = 0");
            } else {
                Console.d(TAG, "loading more user likes video list, start indext = " + mVideoStart);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The steps run in a fixed order. First the old page is paused and its stay time reported,
     * using mPlayingIndex before it changes. Then the index moves, more data is requested at the
     * end of the list, and the new page's info is refreshed. Playback starts last.
     */
    @Override
    public void onPageSelected(int position) {
        long currentTime = System.currentTimeMillis();
        // The static canShareToInstagram flag is cleared on every page change.
        InstagramManager.canShareToInstagram = false;
        VideoDisplayController controller = mDisplayAdapter.getController(mPlayingIndex);
        //处理上次页面播放停留时间的log
        if (controller != null) {
            controller.pause(false);
            controller.setmIsCurrentController(false);
            // Integer division gives whole seconds; 4,700 ms on the page reports "4".
            VideoStatistics.reportVideoStayTime(controller.mData.id, String.valueOf((currentTime - mPlayingIndexStartTime) / 1000));
        }
        // The timer restarts even when no controller existed for the old page.
        mPlayingIndexStartTime = currentTime;
        mPlayingIndex = position;

        // 如果移动到最后一个，更新数据
        if (isLastItem(position)) {
            if (isFromHotVideo()) {
                requestHotVideoList(false);
            } else if (isFromNewVideo()) {
                requestNewVideoList(false);
            } else if (isFromUploadVideo()) {
                requestUploadVideoList(false);
            } else if (isFromMessageBox()) {
                // The message box has no list request.
            } else if (isFromHashTagHot()) {
                requestHashtagHotVideoList(false);
            } else if (isFromHashTagRecent()) {
                requestHashtagHotVideoList(false);
            } else if (isFromSoundAggrHot()) {
                requestSoundAggrVideoList(false);
            } else if (isFromSoundAggrRecent()) {
                requestSoundAggrVideoList(false);
            } else if (isUserLikes()) {
                requestUserLikesList(false);
            } else {
                Console.d(TAG, "Not macth video list");
            }
        }
        // This looks up the controller for the newly selected index.
        controller = mDisplayAdapter.getController(mPlayingIndex);
        if (controller != null) {
            refreshCurrentVideoInfo(controller);
            controller.setmIsCurrentController(true);
        }
        // A page change uses the longer 500 ms delay.
        if (mVisiable) {
            startMedia(true, mPlayingIndex);
        }
    }

    /**
     * With 30 items only position 29 matches. With no items the target is -1, which no position
     * matches.
     */
    private boolean isLastItem(int position) {
        return position == (mDisplayAdapter.getCount() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Console.e(TAG, "" + state);
        // Only the latest scroll state reported by the pager is kept.
        mPageState = state;
    }

    int mPageState = 0;/*0:静止 1:拖动 2:(调用setCurrentItem（int item）方法)*/

    @Override
    public void onResume() {
        super.onResume();
        mVisiable = true;
        // mVisiable is set first because the delayed start checks it.
        startMedia(false, mVideoViewPager.getCurrentItem());
        refreshVideoInfoWhenOnResume();
        if ((mDisplayAdapter != null) && (mDisplayAdapter.getCount() > 0)) {
            VideoDisplayController controller = mDisplayAdapter.getController(mPlayingIndex);
            if ((controller != null) && (getActivity() != null)) {
                // The current controller also gets its own onResume, but only when the adapter has
                // items and the activity exists.
                controller.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mVisiable = false;
        // Clearing mVisiable first stops any start that is still waiting out its delay.
        pauseMedia();
    }

    /**
     * Waits 500 ms after a page change and 200 ms otherwise, then starts only if still visible. It
     * does nothing when the adapter is null or empty.
     */
    private void startMedia(boolean action, final int index) {
        if ((mDisplayAdapter != null) && (mDisplayAdapter.getCount() > 0)) {
            long delay = (action) ? 500 : 200;//换页面设置延时时间
            mVideoViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVisiable) {
                        start(index);
                    }
                }
            }, delay);
        }
    }

    /**
     * If the user has paged away from index during the delay, nothing starts. Otherwise the
     * controller at mPlayingIndex is loaded, started and marked current.
     */
    private void start(int index) {
        if (index == mVideoViewPager.getCurrentItem()) {
            VideoDisplayController controller = mDisplayAdapter.getController(mPlayingIndex);
            if ((controller != null) && (getActivity() != null)) {
                controller.load();
                controller.start();
                controller.setmIsCurrentController(true);
            }
        }
    }

    /**
     * Pauses the current page's controller and passes it onPause; it does nothing when the adapter
     * is empty.
     */
    private void pauseMedia() {
        if (mDisplayAdapter.getCount() > 0) {
            VideoDisplayController controller = mDisplayAdapter.getController(mPlayingIndex);
            if (controller != null) {
                controller.pause(false);
                controller.onPause();
            }
        }
    }


    /**
     * After 100 ms, refreshes the details of whichever controller is at mPlayingIndex at that
     * moment.
     */
    private void refreshVideoInfoWhenOnResume() {
        mVideoViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoDisplayController controller = mDisplayAdapter.getController(mPlayingIndex);
                if (controller != null) {
                    refreshCurrentVideoInfo(controller);
                }
            }
        }, 100);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 1000 with an OK result, a share goes to the cached platform when it is
        // one of the two named values, and to the third value otherwise.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            String platform;
            if (mCacheInfo.getPlatform().equals("facebook") ||
                    mCacheInfo.getPlatform().equals("twitter")) {
                platform = mCacheInfo.getPlatform();
            } else {
                platform = "instagram";
            }
            mShareChooseWindow.thirdPlatformShare(platform);
        }
        // On request code 2001 with an OK result, the current controller sends a praise.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            VideoDisplayController controller = mDisplayAdapter.getController(mPlayingIndex);
            if (controller != null) {
                controller.sendPraise();
            }
        }
        // Every result, matched or not, is also passed to ThirdPlatformManager.
        ThirdPlatformManager.getInstance(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each of these predicates tests one fixed code, so at most one of them is true at a time.
     */
    private boolean isFromHotVideo() {
        return mContentType == 0;
    }

    private boolean isFromNewVideo() {
        return mContentType == 1;
    }

    private boolean isFromUploadVideo() {
        return mContentType == 2;
    }

    private boolean isFromMessageBox() {
        return mContentType == 3;
    }

    private boolean isFromHashTagHot() {
        return mContentType == 4;
    }

    private boolean isFromHashTagRecent() {
        return mContentType == 5;
    }

    private boolean isFromSoundAggrHot() {
        return mContentType == 6;
    }

    private boolean isFromSoundAggrRecent() {
        return mContentType == 7;
    }

    private boolean isUserLikes() {
        return mContentType == 8;
    }


    /**
     * Does nothing for a controller without data or an id. The watermark callback is set only for
     * the page on screen. The video info request then runs for any controller passed in.
     */
    public void refreshCurrentVideoInfo(final VideoDisplayController controller) {
        if (controller.mData == null || controller.mData.id == null) {
            return;
        }
        if (controller.getControllerPosition() == mVideoViewPager.getCurrentItem()) {
            controller.setWatermarkVideoCallback();
        }
        RequestManager.addRequest(RequestHttpApi.requestVideoInfo(mCacheInfo.getBduss(), controller.mData.id,
                new MimicRequestListener() {
                    @Override
                    public void onResponse(BaseRequest request, final ResponseBean entry) {
                        if (entry != null && entry.message != null && entry.message.isSuccess()) {
                            ArrayList<VideoBean> list = ((HotVideoBean) entry).result;
                            if (list != null && list.size() > 0) {
                                VideoBean bean = list.get(0);
                                if (bean != null && bean.id != null) {
                                    // The fetched bean replaces mData, but it keeps the local
                                    // waterVideoAddress.
                                    bean.waterVideoAddress = controller.mData.waterVideoAddress;
                                    controller.mData = bean;
                                    // The view is redrawn only if the controller is still on the
                                    // current page when the reply arrives.
                                    if (controller.getControllerPosition() == mVideoViewPager.getCurrentItem()) {
                                        controller.refreshCurrentVideoView();
                                    }
                                }
                            }
                        }
                    }

                    // A failed request leaves the controller's existing data in place.
                    @Override
                    public void onErrorResponse(BaseRequest request, VolleyError error) {
                    }
                }));
    }

    /**
     * Must be called before a hashtag request for that request to carry a tag.
     */
    public void setHashtag(String tagText) {
        this.mTagText = tagText;
    }

}
