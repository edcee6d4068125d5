/*
 * Process-wide downloader for voice files. It runs up to six downloads at once and reports each
 * outcome to as many as two Android Handlers. download skips any URL whose finished file already
 * exists in the voice cache. Otherwise the inner DownloadManager percent-encodes the URL and
 * ignores it if the same encoded URL is already in flight. It then streams the body into a .temp
 * file, renames that file to the final name, and posts a completion or error message. The
 * in-flight list and the handler fields each have their own lock, because caller and worker
 * threads both touch them.
 */
package com.briretix.global.mimic.network.http.download;

import android.os.Handler;
import android.text.TextUtils;

import com.briretix.global.mimic.logger.Console;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class VoiceDownloader {
    private static VoiceDownloader instants;
    public static final String TAG = "VoiceDownloader";

    /**
     * Values of Message.what posted to the handlers; Message.obj carries the decoded URL.
     */
    public static final int MESSAGE_DOWNLOAD_COMPLEMENT = 0;
    public static final int MESSAGE_DOWNLOAD_ERROR = 1;

    public static final int URL_IS_DOWNLOADED = 0;
    public static final int URL_WILL_DOWNLOAD = 1;

    // 保护 mHandler 和 mRecommendHandler 的并发访问
    private Object mHandlerLock = new Object();
    /**
     * Both handlers receive every completion and error message. Resetting one stops delivery to it
     * from the next notification onward.
     */
    private Handler mHandler;
    private Handler mRecommendHandler;

    private DownloadManager mDownloadManager;

    private VoiceDownloader() {
        mDownloadManager = new DownloadManager();
        mDownloadManager.init(DownloadUtil.getVoiceDirPath());
    }

    public synchronized static VoiceDownloader getLoader() {
        if (instants == null) {
            instants = new VoiceDownloader();
        }
        return instants;
    }

    public void setHandler(Handler h) {
        synchronized (mHandlerLock) {
            mHandler = h;
        }
    }

    public void resetHandler() {
        synchronized (mHandlerLock) {
            mHandler = null;
        }
    }

    public void setRecommendHandler(Handler h) {
        synchronized (mHandlerLock) {
            mRecommendHandler = h;
        }
    }

    public void resetRecommendHandler() {
        synchronized (mHandlerLock) {
            mRecommendHandler = null;
        }
    }

    /**
     * Returns URL_IS_DOWNLOADED (0) at once when the finished file exists, and posts no message.
     * Otherwise it returns URL_WILL_DOWNLOAD (1), and the outcome arrives later as a handler
     * message. A request that matches one already in flight posts nothing of its own.
     */
    public int download(String url) {
        if (isDownloaded(url)) {
            return URL_IS_DOWNLOADED;
        }
        mDownloadManager.download(url, DownloadUtil.getFileName(url));
        return URL_WILL_DOWNLOAD;
    }

    /**
     * Only the final name is checked, never the .temp name, so a partly written file does not
     * count as downloaded.
     */
    private boolean isDownloaded(String url) {
        String fileName = DownloadUtil.getFileName(url);
        File completedFile = new File(DownloadUtil.getVoiceDirPath(), fileName);
        if (completedFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Owns the worker pool and the in-flight list. The list stores encoded URLs, so duplicate
     * detection compares URLs in their encoded form.
     */
    private class DownloadManager {
        private final String TEMP_FILE_SUFFIX = ".temp";
        private final int BUFFER_SIZE = 1024 * 4;
        /**
         * Tasks beyond six running downloads wait in the fixed pool's unbounded queue.
         */
        private final int MAX_THREAD_NUM = 6;

        private String mDownloadDir;
        private ThreadPoolExecutor mExecutor; // 下载线程池
        private ArrayList<String> downloadingUlrList = new ArrayList<String>();

        public void init(String downloadDir) {
            mDownloadDir = downloadDir;
            mkDownLoadDirsIfInexistent();
            mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_THREAD_NUM);
        }

        /**
         * Called again inside each task, so a directory removed after init is recreated before
         * writing. It does nothing when the directory string is empty.
         */
        public void mkDownLoadDirsIfInexistent() {
            if (!TextUtils.isEmpty(mDownloadDir)) {
                File ff = new File(mDownloadDir);
                if (!ff.exists()) {
                    ff.mkdirs();
                }
            }
        }

        public void uninit() {
            mExecutor.shutdown();
            mExecutor = null;
        }

        /**
         * Each character is handled alone: the listed reserved characters are kept, and everything
         * else goes through URLEncoder as UTF-8, which leaves letters, digits, '-' and '_'
         * unchanged. For example, "a b%c.mp3" becomes "a%20b%25c.mp3".
         */
        public String encoderURL(String data) {
            if (data == null) {
                return null;
            }
            StringBuilder buffer = new StringBuilder();
            for (int i = 0, len = data.length(); i < len; i++) {
                char c = data.charAt(i);
                // ~ . ! # $ & ' ( ) * + , / : ; = ? @ 原样保留
                if (c == '~' || c == '.' || c == '!' || c == '#' || c == '$' || c == '&' || c == '\'' || c == '(' || c == ')' || c == '*' || c == '+' || c == ',' || c == '/' || c == ':' || c == ';' || c == '=' || c == '?' || c == '@') {
                    buffer.append(c);
                } else if (c == ' ') {
                    buffer.append("%20");
                } else {
                    try {
                        buffer.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return buffer.toString();
        }

        /**
         * Reverses encoderURL. Each '+' is first escaped to %2B, because URLDecoder reads a bare
         * '+' as a space while encoderURL kept '+' literal. So "a+b%20c" decodes to "a+b c".
         */
        public String decoderURL(String encoderData) {
            String decoder = encoderData;
            if (encoderData == null) {
                return null;
            } else {
                try {
                    decoder = URLDecoder.decode(encoderData.replace("+", "%2B"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return decoder;
        }

        /**
         * An empty encoded URL or file name posts an error right away on the caller's thread. The
         * URL is marked as in flight before the task is queued, so a repeat call that arrives
         * before a worker starts is still ignored.
         */
        public void download(String url, final String fileName) {
            final String encodedUrl = encoderURL(url);
            if (TextUtils.isEmpty(encodedUrl) || fileName.isEmpty()) {
                onDownloadError(encodedUrl);
                return;
            }
            if (isDownloading(encodedUrl)) {
                return;
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection httpURLConnection = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        URL u = new URL(encodedUrl);
                        httpURLConnection = (HttpURLConnection) u.openConnection();
                        is = httpURLConnection.getInputStream();
                        mkDownLoadDirsIfInexistent();
                        // The transfer writes to name + ".temp" so the final file appears only
                        // after a complete transfer. A temp file left by an earlier failed attempt
                        // is deleted first.
                        File f = new File(mDownloadDir + File.separator + fileName + TEMP_FILE_SUFFIX);
                        if (f.exists()) {
                            f.delete();
                        }
                        fos = new FileOutputStream(f);
                        byte[] buf = new byte[BUFFER_SIZE];
                        long size = 0;
                        long count = 0;
                        while (true) {
                            int length = is.read(buf);
                            if (length != -1) {
                                fos.write(buf, 0, length);
                                size += length;
                                // count starts at 0, so the first read is logged and then every
                                // 25th read. With reads of up to 4 KB, that is about every 100 KB.
                                if (count % 25 == 0) {
                                    Console.d(TAG, encodedUrl + " download " + size / 1024 + "k");
                                }
                                count++;
                            } else {
                                break;
                            }
                        }
                        fos.close();
                        // Rename first, then clear the in-flight entry, then notify. A handler
                        // that sees completion therefore finds the final file in place.
                        renameFile(mDownloadDir, fileName + TEMP_FILE_SUFFIX, fileName);
                        removeUrl(encodedUrl);
                        onComplementDownload(encodedUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        removeUrl(encodedUrl);
                        onDownloadError(encodedUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                        removeUrl(encodedUrl);
                        onDownloadError(encodedUrl);
                    } finally {
                        closeQuietly(fos);
                        closeQuietly(is);
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }
            };
            Console.d(TAG, "download url = " + url);
            addUrl(encodedUrl);
            mExecutor.execute(r);
        }

        /**
         * Does nothing when the two names match or the old file is missing. An existing target is
         * deleted first so the renamed file can take its place.
         */
        private void renameFile(String path, String oldname, String newname) {
            if (!oldname.equals(newname)) {
                File oldfile = new File(path, oldname);
                File newfile = new File(path, newname);
                if (oldfile.exists()) {
                    if (newfile.exists())
                        newfile.delete();
                    oldfile.renameTo(newfile);
                }
            }
        }

        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private boolean isDownloading(String url) {
            return containUrl(url);
        }

        /**
         * The list methods synchronize on the manager instance, because callers and worker threads
         * both change the list.
         */
        synchronized private void addUrl(String url) {
            downloadingUlrList.add(url);
            Console.d(TAG, "add url:" + url + " all:" + downloadingUlrList.toString() + "size:" + downloadingUlrList.size());
        }

        synchronized private void removeUrl(String url) {
            downloadingUlrList.remove(url);
            Console.d(TAG, "remove url:" + url + " all:" + downloadingUlrList.toString() + "size:" + downloadingUlrList.size());
        }

        synchronized private boolean containUrl(String url) {
            return downloadingUlrList.contains(url);
        }

        /**
         * Posts under mHandlerLock, so neither handler can be reset between its null check and the
         * send. Each handler gets its own Message, which is handled on that handler's thread.
         */
        private void onComplementDownload(String enCodedUrl) {
            String url = decoderURL(enCodedUrl);
            synchronized (mHandlerLock) {
                Console.d(TAG, "onComplementDownload url = " + url + " " + Thread.currentThread().getName());
                if (mHandler != null) {
                    mHandler.obtainMessage(MESSAGE_DOWNLOAD_COMPLEMENT, url).sendToTarget();
                }
                if (mRecommendHandler != null) {
                    mRecommendHandler.obtainMessage(MESSAGE_DOWNLOAD_COMPLEMENT, url).sendToTarget();
                }
            }
        }

        /**
         * Works like onComplementDownload but posts MESSAGE_DOWNLOAD_ERROR. A null encoded URL
         * arrives as a null obj.
         */
        private void onDownloadError(String enCodedUrl) {
            String url = decoderURL(enCodedUrl);
            synchronized (mHandlerLock) {
                Console.d(TAG, "onDownloadError url = " + url + " " + Thread.currentThread().getName());
                if (mHandler != null) {
                    mHandler.obtainMessage(MESSAGE_DOWNLOAD_ERROR, url).sendToTarget();
                }
                if (mRecommendHandler != null) {
                    mRecommendHandler.obtainMessage(MESSAGE_DOWNLOAD_ERROR, url).sendToTarget();
                }
            }
        }
    }
}
