/*
 * Shows the list that RequestHttpApi.requestMySoundList returns for the cached bduss, inside a
 * voice-library dialog. The user can preview a sound or pick one to record with, and the pick is
 * handed to the host RecordActivity. Pages of mCount rows are fetched at offset mStart;
 * pull-to-refresh, scrolling near the end and taps on the empty-view layout all go through
 * requsetVoiceList, whose callbacks append rows or show empty and error views and then set
 * mVoiceListState back to IDLE. Row taps store a selected bean plus loading and auditioned flags
 * in the adapter and ask the shared VoiceDownloader for the file. When the file is not yet on
 * disk, mDownloadHandler finishes the job, reading those flags to choose between playing it and
 * opening the recorder; visibility and lifecycle callbacks create and release the player and
 * attach or detach that handler.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.briretix.global.mimic.network.http.bean.VoiceListResponseBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.network.http.download.VoiceDownloader;
import com.briretix.global.mimic.view.activity.RecordActivity;
import com.briretix.global.mimic.view.adapter.VoiceListViewAdapter;
import com.briretix.global.mimic.view.controller.VoicePlayController;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;

import java.io.File;
import java.util.HashMap;

public class VoiceLibraryMySoundFragment extends BaseFragment {

    private static final String TAG = "VoiceLibraryMySoundFragment";
    public ListView mVoiceListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ScrollTapRefreshLayout mCommonTabRefreshLayout;
    private VoiceListViewAdapter mVoiceListViewAdapter;
    private OnSelectedMusicItemListener mOnSelectedMusicItemListener;
    /**
     * Guards refresh and initial load against running twice. A page load sets IS_LOADING_MORD, so
     * a pull-to-refresh is ignored until that page's response arrives.
     */
    private VoiceListState mVoiceListState = VoiceListState.IDLE;
    private UserInfo mCacheInfo;
    /**
     * Replaced on each successful response, so it holds only the latest page returned, not the
     * whole list.
     */
    private VoiceListResponseBean mCacheresponseBean;
    /**
     * Null from the moment the tab is hidden until it is shown again or resumed, which is why
     * every use checks for null first.
     */
    private VoicePlayController mVoicePlayer;
    public boolean mChange;
    private Context mContext;
    /**
     * Set when onStop cut off a running preview, or when a download finished while in the
     * background. onResume reads it once and clears it.
     */
    public boolean mNeedResumePlay;
    /**
     * True from onStop until onResume. The download handler reads it to choose between starting
     * playback at once and only setting the file to play later.
     */
    public boolean isBackground;

    public boolean getISSHOW() {
        return ISSHOW;
    }

    public void setISSHOW(boolean ISSHOW) {
        this.ISSHOW = ISSHOW;
    }

    public boolean ISSHOW;

    /**
     * The stored context is replaced by the activity in onAttach, so once attached mContext is the
     * activity whichever constructor ran.
     */
    public VoiceLibraryMySoundFragment(Context context) {
        mContext = context;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor; in that case mContext
     * is filled in only by onAttach.
     */
    public VoiceLibraryMySoundFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_voice_my_sound;
    }

    @Override
    public void initialView() {
        mVoiceListView = (ListView) findViewById(R.id.voice_list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.dialog_voice_swipe_refresh_layout);
        mCommonTabRefreshLayout = (ScrollTapRefreshLayout) findViewById(R.id.dialog_voice_tab_layout);
        mVoiceListViewAdapter = new VoiceListViewAdapter(this);
        mVoiceListView.setAdapter(mVoiceListViewAdapter);
        // ListView shows this layout only while the adapter has no items, so its loading, empty
        // and network-error views appear only for an empty list.
        mVoiceListView.setEmptyView(mCommonTabRefreshLayout);
        // A rebuilt view starts paging again from the first page.
        mStart = 0;
        // Any earlier player is destroyed before the new one replaces it, so its media is released
        // rather than dropped.
        if (mVoicePlayer != null) {
            mVoicePlayer.destroy();
            mVoicePlayer = null;
        }
        mVoicePlayer = new VoicePlayController();
        // The downloader is shared, so completions reach this fragment only while its handler is
        // the registered one.
        VoiceDownloader.getLoader().setHandler(mDownloadHandler);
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
     * When the tab becomes visible it gets a fresh player and registers its handler on the
     * downloader. When it is hidden it releases the player, detaches the handler and clears the
     * selection, so no row still shows loading or previewing on return.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mVoicePlayer != null) {
                mVoicePlayer.destroy();
                mVoicePlayer = null;
            }
            mVoicePlayer = new VoicePlayController();
            VoiceDownloader.getLoader().setHandler(mDownloadHandler);
        } else {
            if (mVoicePlayer != null) {
                Console.d(TAG, "voice player destroy");
                mVoicePlayer.destroy();
                mVoicePlayer = null;
            }
            Console.d(TAG, "reset download lister");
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
     * A tap on a row's info area picks that sound to record with. A new row is selected and
     * downloaded; a second tap on the selected row either opens the recorder, if the row was being
     * previewed, or deselects it.
     */
    private void setOnVoiceInfoClickListener() {
        mVoiceListViewAdapter.setOnVoiceInfoClickListener(new VoiceListViewAdapter.OnVoiceInfoClickListener() {
            @Override
            public void onClick(View view, int position) {
                VoiceBean selectorVoiceBean = mVoiceListViewAdapter.getSelectedVoiceBean();
                VoiceBean ClickedVoiceBean = (VoiceBean) mVoiceListViewAdapter.getItem(position);
                if (ClickedVoiceBean != null && ClickedVoiceBean.id != null) {
                    // Rows are matched by id with equals, so a null or missing selection counts as
                    // a new pick.
                    if (selectorVoiceBean == null || selectorVoiceBean.id == null || !selectorVoiceBean.id.equals(ClickedVoiceBean.id)) {
                        // to selected clicked voice
                        mVoiceListViewAdapter.setSelectedVoiceBean(ClickedVoiceBean);
                        // download returns URL_IS_DOWNLOADED when the file is already on disk and
                        // can be used at once. Any other value means a download has started, and
                        // it finishes later through mDownloadHandler.
                        int result = VoiceDownloader.getLoader().download(ClickedVoiceBean.sound_addr);
                        if (result == VoiceDownloader.URL_IS_DOWNLOADED) {
                            // 音乐文件存在
                            Console.d(TAG, ClickedVoiceBean.sound_addr + " file exists to close dialog");
                            // The dialog is dismissed, which also destroys the preview player,
                            // before RecordActivity.instance gets the local path built from the
                            // voice directory and the file name derived from sound_addr, together
                            // with the address, id and title.
                            closeDialog();
                            mVoiceListViewAdapter.setSelectedIsLoading(false);
                            // getActivity is null once the fragment is detached, and then the
                            // recorder is not opened.
                            if (getActivity() != null) {
                                ((RecordActivity) getActivity()).instance(DownloadUtil.getVoiceDirPath() +
                                        File.separator + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr), ClickedVoiceBean.sound_addr, ClickedVoiceBean.id, ClickedVoiceBean.title);
                                MimicStatistics.reportRecordFormList(ClickedVoiceBean.title);
                                RecordingRefererStatistics.reportRecordingReferer(ClickedVoiceBean.id, ClickedVoiceBean.title, "voice_cell");
                            }
                        } else {
                            // 音乐文件不存在
                            Console.d(TAG, ClickedVoiceBean.sound_addr + " to download ");
                            // The row shows as loading until the download completes through
                            // mDownloadHandler. Because auditioned is set to false just below,
                            // that completion takes the open-the-recorder branch.
                            mVoiceListViewAdapter.setSelectedIsLoading(true);
                        }
                        mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                    } else {
                        // to close
                        if (mVoiceListViewAdapter.getSelectedIsAuditioned()) {
                            if (mVoiceListViewAdapter.getSelectedIsLoading()) {
                                // The file is still downloading; clearing auditioned makes the
                                // pending completion open the recorder instead of playing.
                                mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                            } else {
                                // The file is already on disk, so the preview is stopped and the
                                // recorder opens straight away.
                                if (mVoicePlayer != null) {
                                    mVoicePlayer.stopPlay();
                                }
                                Console.d(TAG, ClickedVoiceBean.sound_addr + " file exists to stopPlay to close dialog");
                                closeDialog();
                                if ((RecordActivity) getActivity() != null) {
                                    ((RecordActivity) getActivity()).instance(DownloadUtil.getVoiceDirPath() +
                                            File.separator + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr), ClickedVoiceBean.sound_addr, ClickedVoiceBean.id, ClickedVoiceBean.title);
                                    MimicStatistics.reportRecordFormList(ClickedVoiceBean.title);
                                    RecordingRefererStatistics.reportRecordingReferer(ClickedVoiceBean.id, ClickedVoiceBean.title, "voice_cell");
                                }
                            }
                        } else {
                            // A second tap on a selected row that was not being previewed only
                            // deselects it.
                            mVoiceListViewAdapter.clearSelectedVoiceBean();
                            mVoiceListViewAdapter.setSelectedIsLoading(false);
                            mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                        }
                    }
                    // Redraws the rows so that the selection and loading state shown match the
                    // adapter's flags.
                    mVoiceListViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A tap on a row's play button previews the sound. A new row is played at once if its file is
     * on disk, otherwise after the download; a second tap on the same row stops the preview and
     * deselects it.
     */
    private void setOnPlayClickListener() {
        mVoiceListViewAdapter.setOnPlayBtnClickListener(new VoiceListViewAdapter.OnPlayBtnClickListener() {
            @Override
            public void onClick(View view, int position) {
                VoiceBean selectorVoiceBean = mVoiceListViewAdapter.getSelectedVoiceBean();
                VoiceBean clickedVoiceBean = (VoiceBean) mVoiceListViewAdapter.getItem(position);
                if (clickedVoiceBean != null && clickedVoiceBean.id != null) {
                    if (selectorVoiceBean == null || selectorVoiceBean.id == null || !selectorVoiceBean.id.equals(clickedVoiceBean.id)) {
                        // to play or download clicked voice
                        mVoiceListViewAdapter.setSelectedVoiceBean(clickedVoiceBean);
                        int result = VoiceDownloader.getLoader().download(clickedVoiceBean.sound_addr);
                        if (result == VoiceDownloader.URL_IS_DOWNLOADED) {
                            // 音乐文件存在，直接播放
                            Console.d(TAG, clickedVoiceBean.sound_addr + " file exists directly play");
                            if (mVoicePlayer != null) {
                                ((RecordActivity) mContext).stopRecommendListPlay();
                                mVoicePlayer.startPlay(DownloadUtil.getVoiceDirPath() + File.separator
                                        + DownloadUtil.getFileName(clickedVoiceBean.sound_addr));
                                MimicStatistics.reportVoicePlay(clickedVoiceBean.title);
                                VoiceStatistics.reportVoicePlayback(clickedVoiceBean.id, clickedVoiceBean.title);
                            }
                            mVoiceListViewAdapter.setSelectedIsLoading(false);
                        } else {
                            // 音乐文件不存在， 下载后播放
                            Console.d(TAG, clickedVoiceBean.sound_addr + " to download ");
                            if (mVoicePlayer != null) {
                                // Whatever was being previewed stops while the new file downloads.
                                mVoicePlayer.stopPlay();
                            }
                            mVoiceListViewAdapter.setSelectedIsLoading(true);
                        }
                        // Auditioned true makes mDownloadHandler play the file when it arrives,
                        // instead of opening the recorder.
                        mVoiceListViewAdapter.setSelectedIsAuditioned(true);
                    } else {
                        // to stop play
                        mVoiceListViewAdapter.clearSelectedVoiceBean();
                        mVoiceListViewAdapter.setSelectedIsLoading(false);
                        mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                        if (mVoicePlayer != null) {
                            mVoicePlayer.resetPlayer();
                        }
                    }
                    mVoiceListViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A tap on the loading, empty or error layout retries the last page and shows the loading
     * view.
     */
    private void setTabListener() {
        mCommonTabRefreshLayout.setOnTabListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View view) {
                // Retries with the current mStart, which a failed page load has already moved
                // back.
                requsetVoiceList(mStart, mCount);
                mCommonTabRefreshLayout.displayLoadingView();
            }
        });
    }

    /**
     * Creates the UserInfo from the activity on first use and caches it, so the first call needs
     * the fragment to be attached.
     */
    private String getBduss() {
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(getActivity());
        }
        return mCacheInfo.getBduss();
    }

    public HashMap<Integer, Fragment> mCacheFragment;

    private void setScrollListener() {
        mVoiceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is at the top, so a downward
                // swipe inside the list scrolls the list rather than starting a refresh.
                if (firstVisibleItem == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                    // With mCount 20 and mStart 0, this fires when the last visible position is
                    // 16; mStart becomes 20 and rows 20 to 39 are requested, and the next page
                    // fires at 36. Moving mStart at once keeps the same position from firing again
                    // for the same page.
                    if (view.getLastVisiblePosition() == mStart + mCount - 4) {
                        // 滚动到底部加载更多
                        mStart += mCount;
                        mVoiceListState = VoiceListState.IS_LOADING_MORD;
                        requsetVoiceList(mStart, mCount);
                    }
                }
            }
        });
    }

    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only one refresh, initial load or page load runs at a time. Both response
                // callbacks set the state back to IDLE.
                if (mVoiceListState == VoiceListState.IDLE) {
                    mVoiceListState = VoiceListState.IS_REFRESH;
                    // Paging restarts at 0 and the adapter is emptied before the request, so the
                    // response's rows make up the whole new list instead of being appended.
                    mStart = 0;
                    mVoiceListViewAdapter.clearData();
                    requsetVoiceList(mStart, mCount);
                    // The rows the selection pointed at are gone, so the selection and any preview
                    // are cleared too.
                    mVoiceListViewAdapter.clearSelectedVoiceBean();
                    mVoiceListViewAdapter.setSelectedIsLoading(false);
                    mVoiceListViewAdapter.setSelectedIsAuditioned(false);
                    if (mVoicePlayer != null) {
                        mVoicePlayer.resetPlayer();
                    }
                }
            }
        });
    }

    /**
     * Starts the first load at the current mStart and shows the loading view in the empty layout;
     * it does nothing while another load is running.
     */
    @Override
    public void initialData() {
        if (mVoiceListState == VoiceListState.IDLE) {
            mVoiceListState = VoiceListState.IS_REFRESH;
            requsetVoiceList(mStart, mCount);
            mCommonTabRefreshLayout.displayLoadingView();
        }
    }

    public void setFirst(VoiceLibrarySoundBroadFragment firstFragment) {
        mFirstFragment = firstFragment;
    }

    VoiceLibrarySoundBroadFragment mFirstFragment;

    /**
     * Passes the bean on to the fragment given to setFirst, which must have been called before
     * this.
     */
    public void change(VoiceBean bean) {
        mFirstFragment.itemChange(bean);
    }

    /**
     * The page's start is captured in requestStart so that the callbacks know which page they
     * answer, even after scrolling or a refresh has moved mStart. The request is queued through
     * RequestManager.
     */
    private void requsetVoiceList(int start, int count) {
        final int requestStart = start;
        BaseRequest request = RequestHttpApi.requestMySoundList(getBduss(), start, count,
                new MimicRequestListener() {
                    @Override
                    public void onResponse(BaseRequest request, ResponseBean entry) {
                        // The refresh spinner stops on every outcome.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (entry != null && entry.message != null) {
                            // A null entry, a missing message or a message that is not a success
                            // all count as failure: the page offset is rolled back and the error
                            // view shown.
                            if (entry.message.isSuccess()) {
                                handleRequsetVoiceListSuccess((VoiceListResponseBean) entry);
                                mCacheresponseBean = (VoiceListResponseBean) entry;
                            } else {
                                rollBackLoadMore(requestStart);
                                handleRequestVoiceListFailed(null);
                            }
                        } else {
                            rollBackLoadMore(requestStart);
                            handleRequestVoiceListFailed(null);
                        }
                        // The state goes back to IDLE on every path, so the next refresh or
                        // initial load can run.
                        mVoiceListState = VoiceListState.IDLE;
                    }

                    @Override
                    public void onErrorResponse(BaseRequest request, VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        rollBackLoadMore(requestStart);
                        handleRequestVoiceListFailed(error);
                        mVoiceListState = VoiceListState.IDLE;
                    }
                });
        RequestManager.addRequest(request);
    }

    /**
     * Undoes a failed page's offset move. If the request for 20 fails while mStart is still 20,
     * mStart goes back to 0 and the next scroll or retry asks for 20 again. A failed first page
     * (start 0) changes nothing, nor does a failure after a refresh has already moved mStart
     * elsewhere.
     */
    private void rollBackLoadMore(int start) {
        if (start > 0 && mStart == start) {
            mStart -= mCount;
        }
    }

    /**
     * A null or empty result shows the empty message, which is visible only if no rows are loaded
     * yet; otherwise the page is appended to the adapter's rows.
     */
    private void handleRequsetVoiceListSuccess(VoiceListResponseBean responseBean) {
        if (responseBean == null || responseBean.result == null
                || responseBean.result.size() == 0) {
            mCommonTabRefreshLayout.displayEmptyView(R.string.you_have_not_liked_any_sounds);
            return;
        }
        mVoiceListViewAdapter.addData(responseBean.result);
        mVoiceListViewAdapter.notifyDataSetChanged();
    }

    /**
     * The error is not inspected; every failure shows the same network-error view.
     */
    private void handleRequestVoiceListFailed(VolleyError error) {
        mCommonTabRefreshLayout.displayNetworkErrorView();
    }

    /**
     * Receives completions from VoiceDownloader, with obj holding the sound address of the
     * finished file. A Handler built without a Looper uses the Looper of the thread that creates
     * it.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("devlog01","进入我的声音下载");
            switch (msg.what) {
                case VoiceDownloader.MESSAGE_DOWNLOAD_COMPLEMENT:
                    if (mVoiceListViewAdapter != null && msg.obj != null) {
                        VoiceBean ClickedVoiceBean = mVoiceListViewAdapter.getSelectedVoiceBean();
                        // A completion for any sound other than the selected one is ignored, for
                        // example an earlier download that finishes after the user picked another
                        // row.
                        if (ClickedVoiceBean == null || ClickedVoiceBean.sound_addr == null
                                || !ClickedVoiceBean.sound_addr.equals(msg.obj)) {
                            // not to close dialog
                            Console.d(TAG, msg.obj + " download complement don't to close dialog");
                            return;
                        }
                        Console.d(TAG, "handleMessage " + msg.obj + " download complement to play");
                        // Auditioned means the download was started for a preview, so the file is
                        // played; otherwise the sound was picked to record with, and the recorder
                        // opens.
                        if (mVoiceListViewAdapter.getSelectedIsAuditioned()) {
                            // In the background the player only gets the file path, and
                            // mNeedResumePlay makes onResume start it.
                            if (isBackground) {
                                if (mVoicePlayer != null) {
                                    ((RecordActivity) mContext).stopRecommendListPlay();
                                    mVoicePlayer.setPlayFilePath(DownloadUtil.getVoiceDirPath() + File.separator
                                            + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr));
                                    MimicStatistics.reportVoicePlay(ClickedVoiceBean.title);
                                    VoiceStatistics.reportVoicePlayback(ClickedVoiceBean.id, ClickedVoiceBean.title);
                                }
                                mNeedResumePlay = true;
                            } else {
                                if (mVoicePlayer != null) {
                                    ((RecordActivity) mContext).stopRecommendListPlay();
                                    mVoicePlayer.startPlay(DownloadUtil.getVoiceDirPath() + File.separator
                                            + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr));
                                    MimicStatistics.reportVoicePlay(ClickedVoiceBean.title);
                                    VoiceStatistics.reportVoicePlayback(ClickedVoiceBean.id, ClickedVoiceBean.title);
                                }
                            }
                            // The file is on disk now, so the row stops showing as loading.
                            mVoiceListViewAdapter.setSelectedIsLoading(false);
                        } else {
                            Console.d(TAG, msg.obj + " download complement to close dialog");
                            closeDialog();
                            if (getActivity() != null) {
                                ((RecordActivity) getActivity()).instance(DownloadUtil.getVoiceDirPath() + File.separator
                                        + DownloadUtil.getFileName(ClickedVoiceBean.sound_addr), ClickedVoiceBean.sound_addr, ClickedVoiceBean.id, ClickedVoiceBean.title);
                                MimicStatistics.reportRecordFormList(ClickedVoiceBean.title);
                                RecordingRefererStatistics.reportRecordingReferer(ClickedVoiceBean.id, ClickedVoiceBean.title, "voice_cell");
                            }
                        }
                        mVoiceListViewAdapter.notifyDataSetChanged();
                    }
                    break;
                // A failed download only logs here; the adapter's loading flag is left as it was.
                case VoiceDownloader.MESSAGE_DOWNLOAD_ERROR:
                    Console.d(TAG, "handleMessage " + msg.obj + " download error");
            }
        }
    };

    @Override
    public void onStop() {
        isBackground = true;
        // mNeedResumePlay becomes true only if the player was actually playing, and false if there
        // is no player. A present but idle player leaves the earlier value, such as one set by a
        // background download.
        if (mVoicePlayer != null) {
            if (mVoicePlayer.isPlaying()) {
                mVoicePlayer.stopPlay();
                mNeedResumePlay = true;
            }
        } else {
            mNeedResumePlay = false;
        }
        // The player lets its media go but is kept, so that onResume can play its file again.
        if (mVoicePlayer != null) {
            Console.d(TAG, "voice player destroy");
            mVoicePlayer.destroy();
        }
        Console.d(TAG, "reset download lister");
        // Detaching the handler keeps later completions from acting on this fragment while it is
        // stopped. The selection is then cleared so that the list shows no stale loading or
        // preview state.
        VoiceDownloader.getLoader().resetHandler();
        if (mVoiceListViewAdapter != null) {
            mVoiceListViewAdapter.clearSelectedVoiceBean();
            mVoiceListViewAdapter.setSelectedIsLoading(false);
            mVoiceListViewAdapter.setSelectedIsAuditioned(false);
            mVoiceListViewAdapter.notifyDataSetChanged();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        isBackground = false;
        // startPlay without a path plays again the file the player last had, whether one stopped
        // in onStop or one set by a background download.
        if (mNeedResumePlay) {
            mNeedResumePlay = false;
            if (mVoicePlayer != null) {
                ((RecordActivity) mContext).stopRecommendListPlay();
                mVoicePlayer.startPlay();
            }
        }
        // A player is created only if none exists, and then the handler is registered again so
        // downloads report here.
        if (mVoicePlayer == null) {
            mVoicePlayer = new VoicePlayController();
        }
        VoiceDownloader.getLoader().setHandler(mDownloadHandler);
        super.onResume();
    }

    /**
     * Needs the parent fragment to be a VoiceLibraryDialogFragment, since it is cast before
     * dismiss.
     */
    public void closeDialog() {
        // Each close picks a sound to record, so any preview ends and lets its player go.
        if (mVoicePlayer != null) {
            mVoicePlayer.destroy();
        }
        ((VoiceLibraryDialogFragment) getParentFragment()).dismiss();
    }

    public void setOnSelectedMusicItemListener(OnSelectedMusicItemListener listener) {
        mOnSelectedMusicItemListener = listener;
    }

    public interface OnSelectedMusicItemListener {
        public void onSelectedMusicItem(String url, String soundName, String singer, String soundAddr);
    }

    /**
     * mCount is the page size. mStart is the offset of the newest page asked for: it grows by
     * mCount on load-more, shrinks by mCount when that page fails, and goes back to 0 on refresh.
     */
    public final int mCount = 20;
    public int mStart = 0;

    /**
     * IDLE lets a refresh or initial load start; IS_REFRESH and IS_LOADING_MORD last until the
     * matching response or error.
     */
    private enum VoiceListState {
        IDLE, IS_REFRESH, IS_LOADING_MORD
    }

}
