/*
 * Names the places a login page can be opened from and reports one under the login module. The
 * page id passed in, such as one of the PAGE_VALUE_LOGIN constants, fills the page field, while
 * item id and value are sent as null.
 */
package com.briretix.global.mimic.logger.statistics;

public class LoginPageRefererStatistics {
    public static final String PAGE_VALUE_LOGIN_DEFAULT = "default";
    public static final String PAGE_VALUE_LOGIN_SOUNDLIST = "login_soundlist";
    public static final String PAGE_VALUE_LOGIN_MYSOUND = "login_mysound";
    public static final String PAGE_VALUE_LOGIN_COMMENT = "login_comment";
    public static final String PAGE_VALUE_LOGIN_LIKE= "login_like";
    public static final String PAGE_VALUE_LOGIN_EXPIRED = "login_expired";
    public static final String PAGE_VALUE_LOGIN_UPLOAD = "login_upload";
    public static final String MODID_VALUE_LOGIN = "login";

    public static final String TAG = "LoginPageRefererStatistics";

    public static void reportLoginPageReferer(String pageId) {
        MimicStatistics.reportStatistics(pageId, MODID_VALUE_LOGIN, null, null, "reportLoginPageReferer() ");
    }
}
