package com.golshadi.majid.core;

import android.content.Context;
import android.os.Environment;

import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the DownloadManagerPro library: downloads each task over HttpURLConnection into
 * <external storage>/<folder>/<name> (first as name.token.temp, moved over the name when done, so
 * two tasks for one name never cut each other's file). States: 0 init, 1 ready, 2 downloading,
 * 3 paused (failed), 4 download finished, 5 end.
 */
public class DownloadManagerPro {
    public static final int INIT = 0, READY = 1, DOWNLOADING = 2, PAUSED = 3, DOWNLOAD_FINISHED = 4, END = 5;

    private final Map<Integer, ReportStructure> mTasks = new HashMap<>();
    private ExecutorService mExecutor;
    private File mFolder;
    private DownloadManagerListener mListener;
    private int mMaxChunks = 1;
    private int mLastToken;

    public DownloadManagerPro(Context context) {
    }

    public void init(String sdCardFolderAddress, int maxChunks, DownloadManagerListener listener) {
        mFolder = new File(Environment.getExternalStorageDirectory(), sdCardFolderAddress);
        mMaxChunks = maxChunks;
        mListener = listener;
        mExecutor = Executors.newCachedThreadPool();
    }

    public synchronized int addTask(String saveName, String url, boolean overwrite, boolean priority) {
        ReportStructure task = new ReportStructure();
        task.token = ++mLastToken;
        task.name = saveName;
        task.url = url;
        task.type = saveName.contains(".") ? saveName.substring(saveName.lastIndexOf('.') + 1) : "";
        task.chunks = mMaxChunks;
        task.priority = priority;
        task.saveAddress = new File(mFolder, saveName).getPath();
        task.state = INIT;
        mTasks.put(task.token, task);
        return task.token;
    }

    public synchronized void startDownload(int token) throws IOException {
        final ReportStructure task = mTasks.get(token);
        if (task == null) {
            throw new IOException("no task " + token);
        }
        if (!mFolder.isDirectory() && !mFolder.mkdirs()) {
            throw new IOException("cannot make " + mFolder);
        }
        task.state = READY;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    /** An unknown token reports an empty task (state INIT, 0 percent), as the callers read it without a check. */
    public synchronized ReportStructure singleDownloadStatus(int token) {
        ReportStructure task = mTasks.get(token);
        return task != null ? task : new ReportStructure();
    }

    private void download(ReportStructure task) {
        File temp = new File(task.saveAddress + "." + task.token + ".temp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            task.resumable = "bytes".equals(connection.getHeaderField("Accept-Ranges"));
            task.fileSize = connection.getContentLength();
            task.state = DOWNLOADING;
            mListener.OnDownloadStarted(task.token);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    task.downloadLength += n;
                    if (task.fileSize > 0) {
                        task.percent = task.downloadLength * 100.0 / task.fileSize;
                    }
                    mListener.onDownloadProcess(task.token, task.percent, task.downloadLength);
                }
            }
            task.percent = 100;
            task.state = DOWNLOAD_FINISHED;
            mListener.OnDownloadFinished(task.token);
            mListener.OnDownloadRebuildStart(task.token);
            Files.move(temp.toPath(), new File(task.saveAddress).toPath(), StandardCopyOption.REPLACE_EXISTING);
            mListener.OnDownloadRebuildFinished(task.token);
            task.state = END;
            mListener.OnDownloadCompleted(task.token);
        } catch (IOException e) {
            temp.delete();
            task.state = PAUSED;
            if (e instanceof SocketTimeoutException) {
                mListener.connectionLost(task.token);
            } else {
                mListener.OnDownloadPaused(task.token);
            }
        }
    }
}
