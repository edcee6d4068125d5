/*
 * Drives a horizontal paging carousel of recommended voices. init binds the pager, creates a
 * VoicePlayController, registers mDownloadHandler with the shared VoiceDownloader, and then builds
 * the view, listeners and data in that order. Landing on a page asks the downloader for its sound.
 * A file already on disk plays at once; otherwise the item shows loading, and the handler plays it
 * when a completion message arrives for the URL of the page still shown. onStop and onRestart
 * pause playback and resume it through mNeedResumePlay, and touches are swallowed until the list
 * holds data.
 */
package com.briretix.global.mimic.view.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.VoiceStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.VoiceByKindBean;
import com.briretix.global.mimic.network.http.bean.VoiceByKindResponseBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.network.http.download.VoiceDownloader;
import com.briretix.global.mimic.utils.MimicToast;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.adapter.VoiceRecommendationAdapter;
import com.briretix.global.mimic.widget.recyclerviewpager.RecyclerViewPager;

import java.io.File;
import java.util.ArrayList;

public class VoiceRecommendationListController {

    private static final String TAG = "VoiceRecommendationList";

    /**
     * Side cards shrink to 90 percent while the centred card stays at full size.
     */
    private static final float SCALE = 0.9f;

    private String mStateName = "Undefined";

    private VoiceRecommendationAdapter mAdapter;
    private RecyclerViewPager mRecyclerView;
    private Context mContext;
    /**
     * Stays false until data is bound; while false, the touch listener consumes every touch so the
     * empty pager can't be swiped.
     */
    private boolean isScroll = false;

    /**
     * Only the play-button and item-click handlers and stopCurrentPlay change this flag, and
     * isPlaying returns it rather than the player's real state.
     */
    public boolean mIsPlaying = true;

    private VoicePlayController mVoicePlayer;
    private boolean isBackground;
    /**
     * Set when playback was stopped by onStop, or when a download finished in the background;
     * onRestart consumes it once.
     */
    public boolean mNeedResumePlay;
    private UserInfo mCacheInfo;
    /**
     * The page size and offset for the popular-voice request; only the first page, from offset 0,
     * is requested here.
     */
    public final int mCount = 20;
    public int mStart = 0;

    /**
     * Filled by the request and kept across uninit, so a later init reuses it without a new
     * request.
     */
    private ArrayList<VoiceByKindBean> mDataList;

    /**
     * The last voice that started playing, or whose path was queued while in the background.
     */
    private VoiceByKindBean mCurrentVoiceBean ;

    // Pager that already holds this controller's layout and page listeners.
    private RecyclerViewPager mListenedPager;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so the controller must be built on a Looper thread such as the main thread, and messages are
     * handled there.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VoiceDownloader.MESSAGE_DOWNLOAD_COMPLEMENT: {
                    if (mAdapter != null) {
                        // msg.obj carries the URL whose download finished, and it is compared with
                        // sound_addr below.
                        if (msg.obj == null || mDataList == null || mDataList.size() == 0) {
                            return;
                        }

                        int currentPosition = mRecyclerView.getCurrentPosition();
                        VoiceByKindBean currentVoice = null;
                        if (currentPosition >= 0 && currentPosition < mDataList.size()) {
                            currentVoice = mDataList.get(currentPosition);
                        }

                        // Plays only if the finished file belongs to the page shown now; downloads
                        // for pages the user already swiped past are just logged.
                        if (currentVoice != null && currentVoice.sound_addr != null && currentVoice.sound_addr.equals(msg.obj)) {
                            Console.d(TAG, "handleMessage " + msg.obj + " download complement to play");
                            //当前位置的音频下载完成，在后台时只记录路径，否则开始播放
                            if (mVoicePlayer != null) {
                                if (isBackground) {
                                    mVoicePlayer.setPlayFilePath(DownloadUtil.getVoiceDirPath() + File.separator + DownloadUtil.getFileName(currentVoice.sound_addr));
                                    // In the background only the path is remembered; onRestart
                                    // then calls startPlay(), which uses this stored path.
                                    mNeedResumePlay = true;
                                } else {
                                    mVoicePlayer.startPlay(DownloadUtil.getVoiceDirPath() + File.separator + DownloadUtil.getFileName(currentVoice.sound_addr));
                                }

                                // Statistics are reported in both branches, including when
                                // playback is deferred until the screen returns.
                                MimicStatistics.reportVoicePlay(currentVoice.title);
                                VoiceStatistics.reportVoicePlayback(currentVoice.id, currentVoice.title);
                            }

                            //修改播放按钮的状态为播放
                            mAdapter.setCurrentItemState(VoiceRecommendationAdapter.CurrentItemState.PLAYING);
                            mAdapter.notifyDataSetChanged();
                            mCurrentVoiceBean = currentVoice;
                        } else {
                            Console.d(TAG, msg.obj + " download—complement don't play1");
                        }
                    } else {
                        Console.d(TAG, msg.obj + " download!complement don't play2");
                    }
                }
                break;
                case VoiceDownloader.MESSAGE_DOWNLOAD_ERROR: {
                    // Errors are only logged, so the item keeps showing its loading state.
                    Console.d(TAG, "handleMessage " + msg.obj + " download error");
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * If a player exists but is idle, mNeedResumePlay keeps its earlier value, for example true
     * from a deferred download.
     */
    public void onStop() {
        isBackground = true;
        if (mVoicePlayer != null) {
            if (mVoicePlayer.isPlaying()) {
                mVoicePlayer.stopPlay();
                mNeedResumePlay = true;
            }
        } else {
            mNeedResumePlay = false;
        }
    }

    public void onRestart() {
        isBackground = false;
        if (mNeedResumePlay) {
            // The flag is cleared before starting, so a second onRestart does not restart playback
            // again.
            mNeedResumePlay = false;
            if (mVoicePlayer != null) {
                mVoicePlayer.startPlay();
            }
        }
    }

    public VoiceRecommendationListController(Context context) {
        mContext = context;
    }

    /**
     * A null pager leaves the controller untouched. initView must run before setListener because
     * setListener registers callbacks on the adapter that initView creates.
     */
    public void init(RecyclerViewPager recyclerViewPager) {
        if (recyclerViewPager == null) {
            return;
        }
        mRecyclerView = recyclerViewPager;
        mRecyclerView.setVisibility(View.VISIBLE);

        Console.d(TAG, "voice player create");
        // A new player is made on each init; the previous one is released only by uninit.
        mVoicePlayer = new VoicePlayController();

        Console.d(TAG, "set download lister");
        VoiceDownloader.getLoader().setRecommendHandler(mDownloadHandler);
        //init view
        initView();
        setListener();
        initData();
    }

    /**
     * Hides the pager, releases the player and unregisters the handler; the data list and adapter
     * stay for a later init.
     */
    public void uninit() {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }
        if (mVoicePlayer != null) {
            Console.d(TAG, "voice player destroy");
            mVoicePlayer.destroy();
            mVoicePlayer = null;
        }
        Console.d(TAG, "reset download lister");
        VoiceDownloader.getLoader().resetRecommendHandler();
    }

    public void stopPlay() {
        if (mVoicePlayer != null) {
            mVoicePlayer.stopPlay();
        }
    }

    /**
     * startPlay() resets and prepares again, so playback resumes from the start of the file rather
     * than where it stopped.
     */
    public void resumePlay() {
        if (mVoicePlayer != null) {
            mVoicePlayer.startPlay();
        }
    }

    private void initView() {
        LinearLayoutManager layout = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layout);
        // Equal side padding centres one card. For example, a 1080 px screen with a 600 px
        // voice_recommendation_list_height gives (1080 - 600) / 2 = 240 px on each side.
        int padingSize = (ViewUtil.getScreenWidth() - (int) ((mContext.getResources().getDimension(R.dimen.voice_recommendation_list_height)))) / 2;
        mRecyclerView.setPadding(padingSize, 0, padingSize, 0);
        mAdapter = new VoiceRecommendationAdapter(mContext);
        // 设置适配器
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);

        updateState(RecyclerView.SCROLL_STATE_IDLE);
    }

    private void updateState(int scrollState) {

        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                mStateName = "Idle";
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                mStateName = "Dragging";
                break;

            case RecyclerView.SCROLL_STATE_SETTLING:
                mStateName = "Flinging";
                break;
            default:
                mStateName = "Undefined";
        }
    }

    private void setListener() {

        // setOnScrollListener replaces any earlier scroll listener, so calling init again does not
        // stack scroll listeners.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateState(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.d(TAG, "onScrolled()");
                final int childCount = mRecyclerView.getChildCount();
                if (childCount == 0) {
                    return;
                }

                // Takes the first child's width as the width of every card.
                int itemWidth = mRecyclerView.getChildAt(0).getWidth();
                int padding = (mRecyclerView.getWidth() - itemWidth) / 2;

                for (int i = 0; i < childCount; i++) {
                    View v = recyclerView.getChildAt(i);
                    float rate = 0;
                    // For a card at or left of the centre slot, rate goes from 0 to 1 as it moves
                    // one card width left. With padding 240, width 600 and left -60, rate is 300 /
                    // 600 = 0.5 and the scale is 0.95; at left -360 or beyond, the scale is 0.9.
                    if (v.getLeft() <= padding) {
                        if (v.getLeft() >= padding - v.getWidth()) {
                            rate = (padding - v.getLeft()) * 1.0f / v.getWidth();
                        } else {
                            rate = 1;
                        }
                        v.setScaleY(1 - rate * (1 - SCALE));
                        v.setScaleX(1 - rate * (1 - SCALE));
                    } else {
                        // For a card right of the centre slot, rate falls from 1 to 0 as it moves
                        // right. In a 1080 px pager, a card at left 540 gives (1080 - 240 - 540) /
                        // 600 = 0.5 and a scale of 0.95; a card starting past 840 keeps rate 0 and
                        // a scale of 0.9.
                        if (v.getLeft() <= recyclerView.getWidth() - padding) {
                            rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1.0f / v.getWidth();
                        }
                        v.setScaleY(rate * (1 - SCALE) + SCALE);
                        v.setScaleX(rate * (1 - SCALE) + SCALE);
                    }
                }
            }
        });

        // Layout and page listeners accumulate, unlike the scroll listener, so they are added once
        // per pager; a second set would run onPageChanged twice for every swipe.
        if (mListenedPager != mRecyclerView) {
        mListenedPager = mRecyclerView;
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(TAG, "onLayoutChange()");

                // Sets the scales right after layout so the side cards start shrunk before any
                // scroll.
                if (mRecyclerView.getChildCount() == 0) {
                    return;
                }
                // Fewer than three children means the pager is at one end of the list: at position
                // 0 the neighbour is child 1, otherwise it is child 0. With three or more
                // children, child 1 is treated as the centred card.
                if (mRecyclerView.getChildCount() < 3) {
                    if (mRecyclerView.getChildAt(1) != null) {
                        if (mRecyclerView.getCurrentPosition() == 0) {
                            View v1 = mRecyclerView.getChildAt(1);
                            v1.setScaleY(SCALE);
                            v1.setScaleX(SCALE);
                        } else {
                            View v1 = mRecyclerView.getChildAt(0);
                            v1.setScaleY(SCALE);
                            v1.setScaleX(SCALE);
                        }
                    }
                } else {
                    if (mRecyclerView.getChildAt(0) != null) {
                        View v0 = mRecyclerView.getChildAt(0);
                        v0.setScaleY(SCALE);
                        v0.setScaleX(SCALE);
                    }
                    if (mRecyclerView.getChildAt(1) != null) {
                        View v1 = mRecyclerView.getChildAt(1);
                        v1.setScaleY(1);
                        v1.setScaleX(1);
                    }
                    if (mRecyclerView.getChildAt(2) != null) {
                        View v2 = mRecyclerView.getChildAt(2);
                        v2.setScaleY(SCALE);
                        v2.setScaleX(SCALE);
                    }
                }
            }
        });

        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                //最新的位置
                Console.d(TAG, "onPageChanged() position=" + newPosition);

                //滑动到新的位置后需要下载音频
                VoiceByKindBean voice = mDataList.get(newPosition);
                // If the file is not on disk yet, playback is left to the completion message that
                // mDownloadHandler receives for this URL.
                if (VoiceDownloader.getLoader().download(voice.sound_addr) == VoiceDownloader.URL_IS_DOWNLOADED) {
                    //文件和已经存在，直接播放
                    Console.d(TAG, voice.sound_addr + " file exists directly play");
                    if (mVoicePlayer != null) {
                        mVoicePlayer.startPlay(DownloadUtil.getVoiceDirPath() + File.separator + DownloadUtil.getFileName(voice.sound_addr));
                        MimicStatistics.reportVoicePlay(voice.title);
                        VoiceStatistics.reportVoicePlayback(voice.id, voice.title);

                    }
                    //修改播放按钮的状态为播放
                    mAdapter.setCurrentItemState(VoiceRecommendationAdapter.CurrentItemState.PLAYING);
                    mCurrentVoiceBean = voice;
                } else {
                    if (mVoicePlayer != null) {
                        // Stops the previous page's audio while the new one loads.
                        mVoicePlayer.stopPlay();
                    }
                    Console.d(TAG, voice.sound_addr + " to download ");
                    mAdapter.setCurrentItemState(VoiceRecommendationAdapter.CurrentItemState.LOADING);
                }

                // The adapter gets the new position before it rebinds, so the playing or loading
                // state is drawn on the right card.
                mAdapter.setCurrentPosition(newPosition);
                mAdapter.notifyDataSetChanged();
            }
        });
        }

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so the pager ignores it; returning false lets
                // the pager scroll.
                if (isScroll == false) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        mAdapter.setOnItemClickListener(new VoiceRecommendationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only a click on the centred card pauses playback and shows its play button;
                // clicks on side cards are ignored.
                if (position == mRecyclerView.getCurrentPosition()) {
                    Console.d(TAG, "onItemClick");
                    stopPlay();

                    View playView = v.findViewById(R.id.play);
                    if (playView != null) {
                        playView.setVisibility(View.VISIBLE);
                    }

                    mIsPlaying = false;
                }
            }
        });

        mAdapter.setOnPlayBtnClickListener(new VoiceRecommendationAdapter.OnPlayBtnClickListener() {
            @Override
            public void onPlayBtnClick(View v, int position) {
                if (position == mRecyclerView.getCurrentPosition()) {
                    // Restarts the remembered file from its beginning, then reports statistics for
                    // the adapter's current item and hides the button.
                    resumePlay();

                    if (mAdapter != null && mDataList != null) {
                        int currentPosition = mAdapter.getCurrentPosition();
                        if (currentPosition >= 0 && currentPosition < mDataList.size()) {
                            VoiceByKindBean bean =  mDataList.get(currentPosition);
                            if (bean != null) {
                                MimicStatistics.reportVoicePlay(bean.title);
                                VoiceStatistics.reportVoicePlayback(bean.id, bean.title);
                            }
                        }

                    }
                    v.setVisibility(View.GONE);

                    mIsPlaying = true;
                }
            }
        });
    }

    public void stopCurrentPlay() {
        // Works only while the pager is visible, so after uninit hides it nothing happens; it
        // requires init to have set the pager.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            stopPlay();

            View playPosView = mAdapter.getCurrentPositionView();
            if (playPosView != null) {
                playPosView.findViewById(R.id.play).setVisibility(View.VISIBLE);
            }

            mIsPlaying = false;
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    private void initData() {
        // With no data it requests the first page and blocks touches; otherwise it rebinds the
        // kept list. For a list of 5 it starts at position 1, so there are cards on both sides.
        if (mDataList == null || mDataList.size() == 0) {
            requsetVoiceList(mStart, mCount);
            isScroll = false;
        } else {
            mAdapter.setData(mDataList);
            if (mDataList.size() >= 2) {
                mRecyclerView.scrollToPosition(1);
            } else {
                mRecyclerView.scrollToPosition(0);
            }
            mAdapter.notifyDataSetChanged();
            isScroll = true;
        }
    }

    private void requsetVoiceList(final int start, final int count) {
        Console.d(TAG, "requsetVoiceList()");
        // The request carries the offset, the page size and the value from getBduss; the result
        // comes back through the listener below.
        RequestManager.addRequest(RequestHttpApi.requestVoicePopular(start, count, getBduss(), new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean responseBean) {
                // A missing response or message counts as a failure and shows the load-failed
                // toast.
                if (responseBean == null || responseBean.message == null) {
                    handleRequsetVoiceListfail(null);
                    return;
                }
                if (responseBean.message.isSuccess()) {
                    handleRequsetVoiceListSuccess((VoiceByKindResponseBean) responseBean);
                } else {
                    handleRequsetVoiceListfail(null);
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                handleRequsetVoiceListfail(error);
            }
        }));
    }

    private String getBduss() {
        if (mCacheInfo == null) {
            // UserInfo is created on the first request and reused after that.
            mCacheInfo = new UserInfo(mContext);
        }
        return mCacheInfo.getBduss();
    }

    private void handleRequsetVoiceListSuccess(VoiceByKindResponseBean voiceResponseBean) {
        if (voiceResponseBean == null || voiceResponseBean.result == null) {
            return;
        }

        // With 20 or more results, the first 20 are appended to the list, which is created if
        // needed. For example, 25 results add 20 items, while 7 results replace the list with the
        // response's own 7-item list.
        if (voiceResponseBean.result.size() >= 20) {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            for (int i = 0; i < 20; ++i) {
                mDataList.add(voiceResponseBean.result.get(i));
            }
        } else {
            mDataList = voiceResponseBean.result;
        }

        mAdapter.setData(mDataList);
        if (mDataList.size() >= 2) {
            mRecyclerView.scrollToPosition(1);
        } else {
            mRecyclerView.scrollToPosition(0);
        }

        mAdapter.notifyDataSetChanged();

        // Touches are enabled only when at least one voice loaded.
        if (mDataList == null || mDataList.size() == 0) {
            isScroll = false;
        } else {
            isScroll = true;
        }
    }

    private void handleRequsetVoiceListfail(VolleyError error) {
        // The error itself is not examined; every failure shows the same short toast.
        MimicToast.showShortToast(mContext, mContext.getResources().getString(
                R.string.voice_recommendation_load_failed_tip));
    }

    public VoiceByKindBean getCurrentVoiceBean() {
        // Returns null until a voice has played or been queued.
        return mCurrentVoiceBean;
    }
}
