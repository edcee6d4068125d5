/*
 * Process-wide video downloader that extends a download manager library class and also acts as its
 * listener. It fixes the video cache directory and allows one download at a time. Each task is
 * named after the last path segment of its URL. It also times downloads for analytics. A caller
 * registers a task id with forStatisticsAdd, and OnDownloadStarted stamps the start time.
 * Whichever of finished, paused or connection-lost comes first reports once and drops the entry.
 * Tasks that were never registered still download but produce no report.
 */
package com.briretix.global.mimic.network.http.download;

import android.content.Context;
import android.util.Log;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.VideoStatistics;

import java.util.HashMap;

public class VideoDownloader extends DownloadManagerPro implements DownloadManagerListener {
    private static VideoDownloader mLoader;
    private static final String TAG = "VideoDownloader";
    /**
     * Maps a task id to its pending timing info. An entry lives from forStatisticsAdd until the
     * first finish, pause or lost-connection callback for that id.
     */
    private HashMap<Long, ForStatisticsDownLoadInfo> mForStatisticsDownLoadInfos = new HashMap<>();


    private VideoDownloader(Context c) {
        super(c);
        init();
    }

    /**
     * Only the first call's Context builds the instance; later calls return it and ignore their
     * argument.
     */
    public synchronized static VideoDownloader getLoader(Context c) {
        if (mLoader == null) {
            mLoader = new VideoDownloader(c);
        }
        return mLoader;
    }

    /**
     * 添加任务，用于埋点统计下载时长。
     */
    public void forStatisticsAdd(long taskid, String videoId) {
        mForStatisticsDownLoadInfos.put(taskid, new ForStatisticsDownLoadInfo(videoId));
        Log.d(TAG, "forStatisticsAdd() add " + taskid);
    }

    public void forStatisticsRemove(long taskid) {
        mForStatisticsDownLoadInfos.remove(taskid);
        Log.d(TAG, "forStatisticsRemove() remove " + taskid);
    }


    public String getPlayPath(String url) {
        return DownloadUtil.getPlayPath(url);
    }

    /**
     * 添加一个下载任务，返回该任务的id
     *
     * @param url 文件url
     * @return id
     */
    public int addTask(String url) {
        // The file name comes from DownloadUtil.getFileName, so URLs that differ only before their
        // last slash map to the same file name.
        return addTask(
                DownloadUtil.getFileName(url),
                url,
                true,
                true);
    }

    private void init() {
        // 初始化系统，设置下载目录，设置最大并行下载数，并添加更新监听器。
        init("mimic/cache/video", 1, this);
    }


    @Override
    public void OnDownloadPaused(long taskId) {
        // A pause is reported as a failed download, and the entry is removed so the task reports
        // only once.
        ForStatisticsDownLoadInfo info = mForStatisticsDownLoadInfos.get(taskId);
        if (info != null) {
            VideoStatistics.reportVideoDownloadFailed(info.videoId, "netwokd_error");
            forStatisticsRemove(taskId);
            Console.d(TAG, "下载 " + taskId + " " + "netwokd_error");
        }
    }

    @Override
    public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
    }

    @Override
    public void OnDownloadFinished(long taskId) {
        ForStatisticsDownLoadInfo info = mForStatisticsDownLoadInfos.get(taskId);
        if (info != null) {
            // Elapsed milliseconds are integer-divided, so 4999 ms is reported as "4" seconds,
            // while the log line below prints raw milliseconds.
            VideoStatistics.reportVideoDownloadTime(info.videoId, String.valueOf((System.currentTimeMillis() - info.taskStartedTime) / 1000));
            Console.d(TAG, "下载 " + taskId + " " + "用时 " + (System.currentTimeMillis() - info.taskStartedTime));
            forStatisticsRemove(taskId);
        }
    }

    @Override
    public void OnDownloadCompleted(long taskId) {
    }

    @Override
    public void connectionLost(long taskId) {
        ForStatisticsDownLoadInfo info = mForStatisticsDownLoadInfos.get(taskId);
        if (info != null) {
            VideoStatistics.reportVideoDownloadFailed(info.videoId, "timeout");
            forStatisticsRemove(taskId);
            Console.d(TAG, "下载 " + taskId + " " + "timeout");
        }

    }

    @Override
    public void OnDownloadStarted(long taskId) {
        ForStatisticsDownLoadInfo info = mForStatisticsDownLoadInfos.get(taskId);
        if (info != null) {
            // Stamped only for registered tasks; until this runs, taskStartedTime stays 0.
            info.taskStartedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void OnDownloadRebuildStart(long taskId) {
    }

    @Override
    public void OnDownloadRebuildFinished(long taskId) {
    }

    class ForStatisticsDownLoadInfo{
        public String videoId;
        public long taskStartedTime;

        public ForStatisticsDownLoadInfo(String videoId) {
            this.videoId = videoId;
        }
    }
}
