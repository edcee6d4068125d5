/*
 * Stores per-video data keyed by the video's file path: the title under the bare path, and the
 * tagged friends list and inspiring user id under the path plus a fixed suffix. Getters return ""
 * for missing entries.
 */
package com.briretix.global.mimic.cache;

import android.content.Context;

public class VideoTitleInfo extends BasePreferences {
    private static final String NAME = VideoTitleInfo.class.getSimpleName();
    /**
     * Appended directly to the path, so "/v.mp4" becomes "/v.mp4@Friends".
     */
    private static final String KEY_UNIQ_FRIENDS = "@Friends";
    /**
     * Added with no separator, so "/v.mp4" becomes "/v.mp4inspired".
     */
    private static final String KEY_UNIQ_INSPIRED = "inspired";

    public VideoTitleInfo(Context context) {
        super(context, NAME);
    }

    public void setVideoTitle(String path, String title) {
        super.setString(path, title);
    }

    public String getVideoTitle(String path) {
        return super.getString(path, "");
    }

    /**
     * Removes only the given key, so removing a path deletes the title but leaves that path's
     * friends and inspired entries.
     */
    @Override
    public void remove(String key) {
        super.remove(key);
    }

    public void setAtFriendsList(String path, String friends) {
        setString(path + KEY_UNIQ_FRIENDS, friends);
    }

    public String getAtFriendsList(String path) {
        return getString(path + KEY_UNIQ_FRIENDS, "");
    }

    public void setInspiredUserId(String path, String userId) {
        setString(path + KEY_UNIQ_INSPIRED, userId);
    }

    public String getInspiredUserId(String path) {
        return getString(path + KEY_UNIQ_INSPIRED, "");
    }
}
