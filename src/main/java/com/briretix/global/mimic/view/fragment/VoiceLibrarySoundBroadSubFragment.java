/*
 * Shows one category's sound effects, or the popular list, as a paged list inside the voice
 * library dialog, and lets the user preview a sound or pick it for recording. Pages are fetched
 * over the network with mStart and mCount, appended to the adapter, and rolled back when a request
 * fails. Taps on a row either start a download or use the cached file; completion arrives as a
 * message on mDownloadHandler, which reads the adapter's selected, loading and auditioned flags to
 * decide whether to play the preview or open the record screen. setUserVisibleHint creates the
 * player and claims the shared downloader's handler while the page is shown, and onStop/onResume
 * pause and resume the preview.
 */
package com.briretix.global.mimic.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.RecordingRefererStatistics;
import com.briretix.global.mimic.logger.statistics.VoiceStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.VoiceBean;
import com.briretix.global.mimic.network.http.bean.VoiceByKindBean;
import com.briretix.global.mimic.network.http.bean.VoiceByKindResponseBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.network.http.download.VoiceDownloader;
import com.briretix.global.mimic.view.activity.RecordActivity;
import com.briretix.global.mimic.view.adapter.VoiceListByKindViewAdapter;
import com.briretix.global.mimic.view.controller.VoicePlayController;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;

import java.io.File;

public class VoiceLibrarySoundBroadSubFragment extends BaseFragment {
    private static final String TAG = "VoiceLibrarySoundBroadsubFragment";
    private Context mContext;    //上下文
    private ScrollTapRefreshLayout mCommonTabRefreshLayout;
        public ListView mVoiceListView; //音效名列表
    /**
     * Page size for every list request; it also sets the scroll trigger in setScrollListener and
     * the step that rollBackLoadMore undoes.
     */
    public final int mCount = 20;   //音效列表更新条数
    /**
     * Offset of the most recently requested page, raised by the scroll listener, reset to 0 on
     * pull-to-refresh and lowered again when that page's request fails.
     */
    public int mStart = 0;
    /**
     * Category id sent to requestVoiceByKind; the popular endpoint does not use it.
     */
    public String mCateId;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set to IS_REFRESH when a load starts and back to IDLE in every response callback, so
     * initialData fetches only while no load is pending.
     */
    private VoiceListState mVoiceListState = VoiceListState.IDLE;  //音效名列表刷新状态

    private VoiceListByKindViewAdapter mVoiceListViewAdapter; //音效名列表适配器

    private VoicePlayController mVoicePlayer;
    /**
     * True between onStop and onResume; the download handler reads it to set the file on the
     * player instead of playing while the page is hidden.
     */
    public boolean isBackground;
    /**
     * Set when playback is cut off by onStop, or when a preview download finishes while
     * backgrounded; onResume consumes it and starts the player.
     */
    public boolean mNeedResumePlay;
    private UserInfo mCacheInfo;
    private OnSelectedMusicItemListener mOnSelectedMusicItemListener;


    /**
     * Chooses requestVoicePopular over requestVoiceByKind in requsetVoiceList.
     */
    public boolean mIsPopular;

    /**
     * Created on the thread that builds the fragment, so download messages are handled on that
     * thread's looper; setUserVisibleHint gives it to the shared VoiceDownloader only while this
     * page is visible.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 下载完成
                case VoiceDownloader.MESSAGE_DOWNLOAD_COMPLEMENT:
                    // msg.obj carries the remote address of the finished file and is compared
                    // against sound_addr.
                    if (mVoiceListViewAdapter != null && msg.obj != null) {
                        VoiceByKindBean selectedVoiceBean = mVoiceListViewAdapter.getSelectedVoiceBean();
                        Log.d("voicedebug", selectedVoiceBean + "");
                        // A download that finishes after the user has picked a different row is
                        // ignored here, so only the row that is still selected reacts.
                        if (selectedVoiceBean != null
                                && selectedVoiceBean.sound_addr != null
                                && selectedVoiceBean.sound_addr.equals(msg.obj)) {
                            Console.d(TAG, "handleMessage " + msg.obj + " download complement to play");
                            // The auditioned flag is true when the download was started from the
                            // play button and false when it came from tapping the row info, which
                            // picks between previewing and going to the record screen.
                            if (mVoiceListViewAdapter.getSelectedIsAuditioned()) {
                                //后台切换过来
                                if (isBackground) {
                                    if (mVoicePlayer != null) {
                                        ((RecordActivity) mContext).stopRecommendListPlay();
                                        mVoicePlayer.setPlayFilePath(DownloadUtil.getVoiceDirPath()
                                                + File.separator
                                                + DownloadUtil.getFileName(selectedVoiceBean.sound_addr));
                                        MimicStatistics.reportVoicePlay(selectedVoiceBean.title);
                                        VoiceStatistics.reportVoicePlayback(selectedVoiceBean.id, selectedVoiceBean.title);
                                    }
                                    mNeedResumePlay = true;
                                    //当前页面
                                } else {
                                    if (mVoicePlayer != null) {
                                        ((RecordActivity) mContext).stopRecommendListPlay();
                                        mVoicePlayer.startPlay(DownloadUtil.getVoiceDirPath()
                                                + File.separator
                                                + DownloadUtil.getFileName(selectedVoiceBean.sound_addr));
                                        MimicStatistics.reportVoicePlay(selectedVoiceBean.title);
                                        VoiceStatistics.reportVoicePlayback(selectedVoiceBean.id, selectedVoiceBean.title);
                                    }
                                }
                                // Loading is cleared only on the preview path; the record path
                                // closes the dialog instead.
                                mVoiceListViewAdapter.setSelectedIsLoading(false);
                            } else {
                                // Info-tap path: the sound is ready, so the dialog closes and the
                                // record screen gets the local path, remote address, id and title.
                                Console.d(TAG, msg.obj + " download complement to close dialog");
                                closeDialog();
                                if (getActivity() != null) {
                                    ((RecordActivity) getActivity()).instance(DownloadUtil.getVoiceDirPath()
                                            + File.separator
                                            + DownloadUtil.getFileName(selectedVoiceBean.sound_addr),
                                            selectedVoiceBean.sound_addr, selectedVoiceBean.id, selectedVoiceBean.title);
                                    MimicStatistics.reportRecordFormList(selectedVoiceBean.title);
                                    RecordingRefererStatistics.reportRecordingReferer(selectedVoiceBean.id, selectedVoiceBean.title, "voice_cell");
                                }
                            }
                            mVoiceListViewAdapter.notifyDataSetChanged();
                        } else {
                            Console.d(TAG, msg.obj + " download complement don't to close dialog");
                        }
                    }
                    break;
                // 下载失败
                case VoiceDownloader.MESSAGE_DOWNLOAD_ERROR:
                    // Only logged; the selected row's loading flag is left as it was.
                    Console.d(TAG, "handleMessage " + msg.obj + " download error");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, which leaves mCateId
     * null and mIsPopular false.
     */
    public VoiceLibrarySoundBroadSubFragment() {
    }

    /**
     * Stores the category id directly on the field rather than reading it back from the arguments
     * bundle.
     */
    public VoiceLibrarySoundBroadSubFragment(String cateId) {
        super();
        mCateId = cateId;
    }
    public VoiceLibrarySoundBroadSubFragment(String cateId, boolean isPopular) {
        super();
        mCateId = cateId;
        this.mIsPopular = isPopular;
    }

    /**
     * 新建实例
     */
    public static VoiceLibrarySoundBroadSubFragment newInstance(int param, String data) {
        // The data string becomes both the category id passed to the constructor and a bundle
        // argument; param is stored as its decimal text.
        VoiceLibrarySoundBroadSubFragment fragment = new VoiceLibrarySoundBroadSubFragment(data);
        Bundle bundle = new Bundle();
        bundle.putString("intent_param_param", String.valueOf(param));   //参数
        bundle.putString("intent_param_data", data); //数据
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Same as the two-argument form, but also sets whether the popular endpoint is used.
     */
    public static VoiceLibrarySoundBroadSubFragment newInstance(int param, String data, boolean isPopular) {
        VoiceLibrarySoundBroadSubFragment fragment = new VoiceLibrarySoundBroadSubFragment(data, isPopular);
        Bundle bundle = new Bundle();
        bundle.putString("intent_param_param", String.valueOf(param));   //参数
        bundle.putString("intent_param_data", data); //数据
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forwards to the adapter; before initialView has built the adapter the call does nothing.
     */
    public void change(VoiceBean item) {
        if (mVoiceListViewAdapter != null)
            mVoiceListViewAdapter.change(item);
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_voice_my_sound;
    }

    @Override
    public void initialView() {
        mContext = getActivity();
        mVoiceListView = (ListView) findViewById(R.id.voice_list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.dialog_voice_swipe_refresh_layout);
        mCommonTabRefreshLayout = (ScrollTapRefreshLayout) findViewById(R.id.dialog_voice_tab_layout);
        if (mVoiceListViewAdapter == null)
            mVoiceListViewAdapter = new VoiceListByKindViewAdapter(getContext());
        mVoiceListView.setAdapter(mVoiceListViewAdapter);
        mVoiceListView.setEmptyView(mCommonTabRefreshLayout);
    }

    /**
     * UserInfo is created lazily on first use and then reused for each request's credential.
     */
    private String getBduss() {
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(getActivity());
        }
        return mCacheInfo.getBduss();
    }

    @Override
    public void setListener() {
        setRefreshListener();
        setScrollListener();
        setTabListener();
        setOnPlayClickListener();
        setOnVoiceInfoClickListener();
    }

    /**
     * Handles taps on a row's info area, which lead toward recording the sound rather than
     * previewing it.
     */
    private void setOnVoiceInfoClickListener() {

        mVoiceListViewAdapter.setOnVoiceInfoClickListener(new VoiceListByKindViewAdapter.OnVoiceInfoClickListener() {
            @Override
            public void onClick(View v, int position) {

                // 获得点击前的voiceBean
                VoiceByKindBean selectorVoiceBean = mVoiceListViewAdapter.getSelectedVoiceBean();
                //获得点击的voiceBean
                VoiceByKindBean ClickedVoiceBean = (VoiceByKindBean) mVoiceListViewAdapter.getItem(position);


                // Rows without an id are ignored, because selection is matched by id.
                if (ClickedVoiceBean != null && ClickedVoiceBean.id != null) {
                    if (selectorVoiceBean != null && selectorVoiceBean.id != null
                            && selectorVoiceBean.id.equals(ClickedVoiceBean.id)) {
                        //再次点击已选中的音效
                        if (mVoiceListViewAdapter.getSelectedIsAuditioned()) {

//                            跳转到record
                            if (mVoiceListViewAdapter.getSelectedIsLoading()) {
                                mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                            } else {
                                // 停止播放音乐
                                if (mVoicePlayer != null){
                                    mVoicePlayer.stopPlay();
                                }
                                Console.d(TAG, ClickedVoiceBean.sound_addr + " file exists to stopPlay to close dialog");
                                closeDialog();
                                // 跳转至record界面,传过去音乐路径
                                if ((RecordActivity) mContext != null) {
                                    ((RecordActivity) mContext).instance(DownloadUtil.getVoiceDirPath()
                                                    + File.separator
                                                    + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr),
                                            ClickedVoiceBean.sound_addr, ClickedVoiceBean.id, ClickedVoiceBean.title);
                                    MimicStatistics.reportRecordFormList(ClickedVoiceBean.title);
                                    RecordingRefererStatistics.reportRecordingReferer(ClickedVoiceBean.id, ClickedVoiceBean.title, "voice_cell");
                                }
                            }
                        }
                        //未试听时取消选中
                        else {
                            mVoiceListViewAdapter.clearSelectedVoiceBean();
                            mVoiceListViewAdapter.setSelectedIsLoading(false);
                            mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                        }
                    }
                    //两次点击不一致
                    else {
                        // 将选择的音效信息保存到mVoiceListViewAdapter
                        mVoiceListViewAdapter.setSelectedVoiceBean(ClickedVoiceBean);
                        //判断是否下载过此音效
                        if (VoiceDownloader.getLoader().download(ClickedVoiceBean.sound_addr) == VoiceDownloader.URL_IS_DOWNLOADED) {
                            Console.d(TAG, ClickedVoiceBean.sound_addr + " file exists to close dialog");
                            closeDialog();
                            mVoiceListViewAdapter.setSelectedIsLoading(false);
                            // 跳转
                            if (getActivity() != null) {
                                ((RecordActivity) getActivity()).instance(DownloadUtil.getVoiceDirPath()
                                                + File.separator
                                                + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr),
                                        ClickedVoiceBean.sound_addr, ClickedVoiceBean.id, ClickedVoiceBean.title);
                                MimicStatistics.reportRecordFormList(ClickedVoiceBean.title);
                                RecordingRefererStatistics.reportRecordingReferer(ClickedVoiceBean.id, ClickedVoiceBean.title, "voice_cell");
                            }
                        } else {
                            //未下载, 显示加载中
                            Console.d(TAG, ClickedVoiceBean.sound_addr + " to download ");
                            mVoiceListViewAdapter.setSelectedIsLoading(true);
                        }
                        // Marks this selection as a record request, which the download handler
                        // checks.
                        mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                    }
                    // Redraws the rows so the selected, loading and auditioned flags show up.
                    mVoiceListViewAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Handles the play button, which previews a sound and toggles off when the same row is pressed
     * again.
     */
    private void setOnPlayClickListener() {

        mVoiceListViewAdapter.setOnPlayBtnClickListener(new VoiceListByKindViewAdapter.OnPlayBtnClickListener() {
            @Override
            public void onClick(View v, int position) {
                // 获得点击前的voiceBean
                VoiceByKindBean selectorVoiceBean = mVoiceListViewAdapter.getSelectedVoiceBean();
                Log.d("voicedebug", "selectorVoiceBean" + selectorVoiceBean);
                //获得点击的voiceBean
                VoiceByKindBean ClickedVoiceBean = (VoiceByKindBean) mVoiceListViewAdapter.getItem(position);


                if (ClickedVoiceBean != null && ClickedVoiceBean.id != null) {
                    // Pressing play on the selected row stops the preview by clearing the
                    // selection and resetting the player.
                    if (selectorVoiceBean != null && selectorVoiceBean.id != null
                            && selectorVoiceBean.id.equals(ClickedVoiceBean.id)) {
                        //再次点击已选中的音效
                        mVoiceListViewAdapter.clearSelectedVoiceBean();
                        mVoiceListViewAdapter.setSelectedIsLoading(false);
                        mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                        if (mVoicePlayer != null) {
                            mVoicePlayer.resetPlayer();
                        }
                    }
                    //两次点击不一致
                    else {
                        Log.d("voicedebug", "获取clickedVoiceBean");
                        // The new row is selected first so the download handler can recognise its
                        // completion message.
                        mVoiceListViewAdapter.setSelectedVoiceBean(ClickedVoiceBean);
                        //判断是否下载过此音效
                        if (VoiceDownloader.getLoader().download(ClickedVoiceBean.sound_addr) == VoiceDownloader.URL_IS_DOWNLOADED) {
                            Log.d("voicedebug", "启动下载状态");
                            Console.d(TAG, ClickedVoiceBean.sound_addr + " file exists directly play");
                            if (mVoicePlayer != null) {
                                ((RecordActivity) mContext).stopRecommendListPlay();
                                mVoicePlayer.startPlay(DownloadUtil.getVoiceDirPath()
                                        + File.separator
                                        + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr));
                                Log.d("voicedebug", "开始播放");
                                MimicStatistics.reportVoicePlay(ClickedVoiceBean.title);
                                VoiceStatistics.reportVoicePlayback(ClickedVoiceBean.id, ClickedVoiceBean.title);
                            }
                            mVoiceListViewAdapter.setSelectedIsLoading(false);
                        } else {
                            //未下载, 停止播放并显示加载中
                            Console.d(TAG, ClickedVoiceBean.sound_addr + " to download ");
                            // While the new sound downloads, any preview of the previous row is
                            // stopped.
                            if (mVoicePlayer != null)
                                mVoicePlayer.stopPlay();
                            mVoiceListViewAdapter.setSelectedIsLoading(true);
                        }
                        // Marks the selection as a preview, so a finished download plays instead
                        // of opening the record screen.
                        mVoiceListViewAdapter.setSelectedIsAuditioned(true);
                    }
                    mVoiceListViewAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //初始化播放器
            if (mVoicePlayer != null) {
                // Any earlier player is destroyed before a new one replaces it, so its resources
                // are not leaked when the page is shown again.
                mVoicePlayer.destroy();
                mVoicePlayer = null;
            }
            mVoicePlayer = new VoicePlayController();

            //初始化下载监听
            VoiceDownloader.getLoader().setHandler(mDownloadHandler);
        } else {
            //销毁播放器
            if (mVoicePlayer != null) {
                Console.d(TAG, "voice player destroy");
                mVoicePlayer.destroy();
                mVoicePlayer = null;
            }

            //释放下载监听
            Console.d(TAG, "reset download lister");
            // Once released, completions of downloads begun on this page are no longer delivered
            // to this fragment.
            VoiceDownloader.getLoader().resetHandler();

            if (mVoiceListViewAdapter != null) {
                mVoiceListViewAdapter.clearSelectedVoiceBean();
                mVoiceListViewAdapter.setSelectedIsLoading(false);
                mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                mVoiceListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置tab中间监听
     */
    private void setTabListener() {
        // Tapping the empty or error view retries the page at the current mStart and shows the
        // loading view.
        mCommonTabRefreshLayout.setOnTabListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View v) {
                requsetVoiceList(mStart, mCount, mCateId);
                mCommonTabRefreshLayout.displayLoadingView();
            }
        });
    }

    /**
     * 设置滑动监听
     */
    private void setScrollListener() {
        // Drives both pull-to-refresh enabling and paging.
        mVoiceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh works only while the first row is at the top, so dragging down
                // mid-list scrolls instead of refreshing.
                if (firstVisibleItem == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
                // Loads the next page when the last visible row reaches four rows before the end
                // of what was requested: with mStart 0 and mCount 20 it fires at position 16, sets
                // mStart to 20 and requests rows 20 to 39; the next trigger is position 36.
                if (view.getLastVisiblePosition() == (mStart + mCount - 4)) {
                    mStart = mStart + mCount;
                    requsetVoiceList(mStart, mCount, mCateId);
                }
            }
        });
    }

    /**
     * 设置刷新监听
     */
    private void setRefreshListener() {
        // Refresh drops the selection and preview, then reloads from offset 0.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        //设置选中音效信息为空，状态为停止，正在加载为false
                        mVoiceListViewAdapter.clearSelectedVoiceBean();
                        mVoiceListViewAdapter.setSelectedIsLoading(false);
                        mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                        if (mVoicePlayer != null) {
                            mVoicePlayer.resetPlayer();
                        }

                        //刷新列表
                        mVoiceListState = VoiceListState.IS_REFRESH;
                        mStart = 0;
                        // Data is cleared before the request so the first page replaces the list
                        // instead of being appended to the old rows.
                        mVoiceListViewAdapter.clearData();
                        requsetVoiceList(mStart, mCount, mCateId);
                    }
                }
        );
    }

    @Override
    public void initialData() {
        if (mVoiceListState == VoiceListState.IDLE) {
            mVoiceListState = VoiceListState.IS_REFRESH;
            if (mVoiceListViewAdapter.getCount() == 0) {
                //开始时请求列表内容
                requsetVoiceList(mStart, mCount, mCateId);
            } else {
                mVoiceListViewAdapter.notifyDataSetChanged();
            }
            // The loading view is shown on the empty view, which is visible only while the adapter
            // has no rows.
            mCommonTabRefreshLayout.displayLoadingView();
        }
    }

    /**
     * 异步 请求音效列表
     */
    private void requsetVoiceList(final int start, final int count, final String cateId) {
        if (mIsPopular) {
            RequestManager.addRequest(RequestHttpApi.requestVoicePopular(start, count, getBduss(), new MimicRequestListener() {


                @Override
                public void onResponse(BaseRequest request, ResponseBean entry) {
                    // Stops the refresh spinner whether the response is a success or a failure.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (entry != null && entry.message != null) {
                        if (entry.message.isSuccess()) {
                            // The cast assumes the response for this request type is always a
                            // VoiceByKindResponseBean.
                            handleRequsetVoiceListSuccess((VoiceByKindResponseBean) entry);
                        } else {
                            // A failed page undoes its offset step so the next scroll trigger asks
                            // for the same page again.
                            rollBackLoadMore(start);
                            handleRequestVoiceListFailed(null);
                        }
                    } else {
                        rollBackLoadMore(start);
                        handleRequestVoiceListFailed(null);
                    }
                    // State returns to IDLE on every outcome, allowing initialData to load again.
                    mVoiceListState = VoiceListState.IDLE;
                }

                @Override
                public void onErrorResponse(BaseRequest request, VolleyError error) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    rollBackLoadMore(start);
                    handleRequestVoiceListFailed(error);
                    mVoiceListState = VoiceListState.IDLE;
                }
            }));

        } else {

            RequestManager.addRequest(RequestHttpApi.requestVoiceByKind(start, count, cateId, getBduss(), new MimicRequestListener() {


                @Override
                public void onResponse(BaseRequest request, ResponseBean entry) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (entry != null && entry.message != null) {
                        if (entry.message.isSuccess()) {
                            handleRequsetVoiceListSuccess((VoiceByKindResponseBean) entry);
                        } else {
                            rollBackLoadMore(start);
                            handleRequestVoiceListFailed(null);
                        }
                    } else {
                        rollBackLoadMore(start);
                        handleRequestVoiceListFailed(null);
                    }
                    mVoiceListState = VoiceListState.IDLE;
                }

                @Override
                public void onErrorResponse(BaseRequest request, VolleyError error) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    rollBackLoadMore(start);
                    handleRequestVoiceListFailed(error);
                    mVoiceListState = VoiceListState.IDLE;
                }
            }));
        }
    }

    /**
     * Undoes the scroll listener's offset step: if the request for start 20 fails while mStart is
     * still 20, mStart goes back to 0.
     */
    private void rollBackLoadMore(int start) {
        // The first page is never rolled back, and a page is left alone when mStart has already
        // moved on, such as after a refresh reset it to 0.
        if (start > 0 && mStart == start) {
            mStart -= mCount;
        }
    }

    /**
     * 处理 请求音效列表 成功
     */
    private void handleRequsetVoiceListSuccess(VoiceByKindResponseBean responseBean) {

        // An empty result shows the "no music" text on the empty view, which appears only when the
        // adapter holds no rows; a later page that comes back empty just stops adding rows.
        if (responseBean == null || responseBean.result == null || responseBean.result.size() == 0) {
            mVoiceListViewAdapter.notifyDataSetChanged();
            mCommonTabRefreshLayout.displayEmptyView(R.string.display_no_music);
        } else {
            // New rows are appended, so pages build up in request order.
            mVoiceListViewAdapter.addData(responseBean.result);
            mVoiceListViewAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 显示 请求音效列表 失败
     */
    private void handleRequestVoiceListFailed(VolleyError error) {
        // Every failure shows the network error view, whose tap listener retries the request.
        mCommonTabRefreshLayout.displayNetworkErrorView();
    }

    @Override
    public void onStop() {
        // isBackground is set first so a download finishing while hidden is not played aloud.
        isBackground = true;
        if (mVoicePlayer != null) {
            // Resume is flagged only when a preview was actually playing; with no player the flag
            // is cleared.
            if (mVoicePlayer.isPlaying()) {
                mVoicePlayer.stopPlay();
                mNeedResumePlay = true;
            }
        } else {
            mNeedResumePlay = false;
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        // Cleared first so download completions from now on play at once.
        isBackground = false;
        // The flag is cleared before playback so a second resume does not restart the sound.
        if (mNeedResumePlay) {
            mNeedResumePlay = false;
            if (mVoicePlayer != null) {
                ((RecordActivity) mContext).stopRecommendListPlay();
                // Called without a path; when a download finished in the background, the handler's
                // setPlayFilePath call supplied the file.
                mVoicePlayer.startPlay();
            }
        }
        super.onResume();
    }

    /**
     * 关闭dialog
     */
    public void closeDialog() {
        // Each close picks a sound to record, so any preview ends and lets its player go.
        if (mVoicePlayer != null) {
            // After the player goes, the dialog two parent fragments up is dismissed, so this
            // fragment must sit in a child fragment of VoiceLibraryDialogFragment.
            mVoicePlayer.destroy();
        }
        ((VoiceLibraryDialogFragment) getParentFragment().getParentFragment()).dismiss();
    }

    /**
     * 音效列表状态
     */
    private enum VoiceListState {
        /**
         * No list request pending; initialData only loads in this state.
         */
        IDLE,
        IS_REFRESH,
        IS_LOADING_MORD
    }

    //在音乐列表中选择音乐时的回调
    public interface OnSelectedMusicItemListener {
        /**
         * The arguments follow the order this class passes to RecordActivity.instance: local file
         * path, remote address, id, then title.
         */
        void onSelectedMusicItem(String musicPath, String webPath, String id, String title);        //回调接口
    }
}
