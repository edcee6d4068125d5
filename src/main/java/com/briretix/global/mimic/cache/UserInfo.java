/*
 * Persists the signed-in user's id, name, sex, image, bduss value and platform, plus one-time
 * guide and launch flags, three share toggles and a selected-friends string, each under a fixed
 * key through the typed accessors of BasePreferences. Unset strings read as "", unset sex reads as
 * 0, and unset flags read as false, except first_launch and first_enter_preview, which read as
 * true.
 */
package com.briretix.global.mimic.cache;

import android.content.Context;

public class UserInfo extends BasePreferences {
    private static final String KEY_ID = "userId";
    private static final String KEY_NAME = "name";
    private static final String KEY_SEX = "sex";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_BDUSS = "bduss";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_MAIN_USER_GUIDE = "main_user_guide";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_SHARE_FACEBOOK = "share_to_facebook";
    private static final String KEY_SHARE_TWITTER = "share_to_twitter";
    private static final String KEY_SHARE_INSTAGRAM = "share_to_instagram";
    private static final String KEY_FIRST_ENTER_PREVIEW = "first_enter_preview";
    private static final String KEY_SELECTED_FRIENDS = "selected_friends";
    /**
     * Resolves to "UserInfo", the same store name that RecordInfo uses, so keys in the two classes
     * must not collide.
     */
    private static final String NAME = UserInfo.class.getSimpleName();

    public UserInfo(Context context) {
        super(context, NAME);
    }

    public void setUserId(String id) {
        setString(KEY_ID, id);
    }

    /**
     * Fetch user id string.
     */
    public String getUserId() {
        // Returns "" when no id is stored, which callers can test with isEmpty.
        return getString(KEY_ID, "");
    }

    public void setName(String name) {
        setString(KEY_NAME, name);
    }

    /**
     * Stored as an int. getSex returns 0 both when sex was never set and when 0 was stored.
     */
    public void setSex(int sex){
        setInt(KEY_SEX, sex);
    }
    public String getName() {
        return getString(KEY_NAME, "");
    }

    public void setImage(String image) {
        setString(KEY_IMAGE, image);
    }

    public String getImage() {
        return getString(KEY_IMAGE, "");
    }

    public void setBduss(String bduss) {
        setString(KEY_BDUSS, bduss);
    }

    public String getBduss() {
        return getString(KEY_BDUSS, "");
    }

    public void setPlatform(String platform) {
        setString(KEY_PLATFORM, platform);
    }

    public String getPlatform() {
        return getString(KEY_PLATFORM, "");
    }

    public void setDisplayedUserGuide(boolean flag) {
        setBoolean(KEY_MAIN_USER_GUIDE, flag);
    }

    /**
     * Reads the key that setDisplayedUserGuide writes, even though the two methods have different
     * names.
     */
    public boolean getDisplayUserGuide() {
        return getBoolean(KEY_MAIN_USER_GUIDE, false);
    }

    public void setFirstLaunch(boolean flag) {
        setBoolean(KEY_FIRST_LAUNCH, flag);
    }

    public boolean getFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
        // is called.
        return getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setShareToFacebook(boolean flag) {
        setBoolean(KEY_SHARE_FACEBOOK, flag);
    }

    public void setShareToTwitter(boolean flag) {
        setBoolean(KEY_SHARE_TWITTER, flag);
    }

    public void setShareToInstagram(boolean flag) {
        setBoolean(KEY_SHARE_INSTAGRAM, flag);
    }

    public boolean getShareToFacebook() {
        return getBoolean(KEY_SHARE_FACEBOOK, false);
    }

    public boolean getShareToTwitter() {
        return getBoolean(KEY_SHARE_TWITTER, false);
    }

    public boolean getShareToInstagram() {
        return getBoolean(KEY_SHARE_INSTAGRAM, false);
    }

    public boolean getFirstEnterPreview() {
        // Also defaults to true until setFirstEnterPreview(false) is stored.
        return getBoolean(KEY_FIRST_ENTER_PREVIEW, true);
    }

    public void setFirstEnterPreview(boolean flag) {
        setBoolean(KEY_FIRST_ENTER_PREVIEW, flag);
    }

    public int getSex() {
        return getInt(KEY_SEX, 0);
    }

    public String getSelectedFriends() {
        // Stored as one string. Its format is decided by whoever calls setSelectedFriends.
        return getString(KEY_SELECTED_FRIENDS, "");
    }

    public void setSelectedFriends(String friends) {
        setString(KEY_SELECTED_FRIENDS, friends);
    }
}
