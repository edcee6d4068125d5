/*
 * Cache directory paths relative to the storage root. DownloadUtil prefixes them with the SD card
 * path before they are used.
 */
package com.briretix.global.mimic.network.http.download;

public class Config{
    public static final String MAIN_CACHE_PATH = "mimic/cache";
    public static final String VIDEO_CACHE_PATH = MAIN_CACHE_PATH + "/video";
    public static final String USER_CACHE_PATH = MAIN_CACHE_PATH + "/image";
    public static final String VOICE_CACHE_PATH = MAIN_CACHE_PATH + "/voice";
}
