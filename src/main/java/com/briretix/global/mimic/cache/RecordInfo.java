/*
 * Preferences wrapper that maps a recording's file path to a sound id and to a sound address, and
 * maps a sound id to its title. Keys are built from fixed prefixes, and every getter returns ""
 * when a key is missing.
 */
package com.briretix.global.mimic.cache;

import android.content.Context;

public class RecordInfo extends BasePreferences {
    private static final String SOUND_PREFIX = "sound_";
    private static final String SOUND_ADDR_PREFIX = "addr_";
    /**
     * The store name is taken from UserInfo, not from this class, so it is the same name that
     * UserInfo passes to BasePreferences.
     */
    private static final String NAME = com.briretix.global.mimic.cache.UserInfo.class.getSimpleName();

    public RecordInfo(Context context) {
        super(context, NAME);
    }

    public void setSoundId(String path, String soundId) {
        // For example, path "/a.mp4" is stored under the key "sound_/a.mp4".
        setString(SOUND_PREFIX + path, soundId);
    }

    public String getSoundId(String path) {
        return getString(SOUND_PREFIX + path, "");
    }

    /**
     * Keyed by the bare sound id with no prefix.
     */
    public void setSoundTitle(String soundId, String soundTitle) {
        setString(soundId, soundTitle);
    }

    public String getSoundTitle(String soundId) {
        return getString(soundId, "");
    }

    /**
     * The second parameter is stored as the address for this path, under the key "addr_" + path.
     */
    public void setSoundAddress(String path, String soundId) {
        setString(SOUND_ADDR_PREFIX + path, soundId);
    }

    public String getSoundAddress(String path) {
        return getString(SOUND_ADDR_PREFIX + path, "");
    }

}
