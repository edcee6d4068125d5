/*
 * Static helpers that turn a download URL into local cache file names and paths under the SD card
 * root. Each path helper returns an empty string when no SD path is available.
 */
package com.briretix.global.mimic.network.http.download;

import android.text.TextUtils;

import com.briretix.global.mimic.utils.FileUtil;

import java.io.File;

/**
 * 下载文件的工具类
 */
public class DownloadUtil {

    private static final String TEMP_FILE_SUFFIX = ".temp";

    private DownloadUtil() {
    }

    public static String getFilePath() {
        String sd_path = FileUtil.getSDPath();
        if ("".equals(sd_path)) {
            return "";
        }
        return sd_path + "/" + Config.VIDEO_CACHE_PATH;
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fileName = url;
        int index = url.lastIndexOf("/");
        if (index >= 0) {
            fileName = url.substring(index + 1, url.length());
        }
        return fileName;
    }

    public static String getTempFileName(String url) {
        return DownloadUtil.getFileName(url) + TEMP_FILE_SUFFIX;
    }

    /**
     * Returns the absolute path only when a regular file with the URL's name already exists in the
     * video cache directory; otherwise it returns an empty string.
     */
    public static String getPlayPath(String url) {
        File file = new File(getFilePath() + "/" + getFileName(url));
        if (!file.exists() || file.isDirectory()) {
            return "";
        }
        return file.getAbsolutePath();
    }

    public static String getVoiceDirPath() {
        String sd_path = FileUtil.getSDPath();
        if ("".equals(sd_path)) {
            return "";
        }
        return sd_path + "/" + Config.VOICE_CACHE_PATH;
    }

}
