package com.baidu.batsdk;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for Baidu's BatSDK (crash reporting service, not rebuilt): takes the app's settings
 * and reports nothing.
 */
public class BatSDK {

    public static void init(Application app, String appId) {
    }

    public static void setCollectScreenshot(boolean collect) {
    }

    public static void setUserName(String userName) {
    }

    public static void setChannel(String channel) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setSendPrivacyInformation(boolean send) {
    }

    public static void setAppVersionName(String versionName) {
    }

    public static void openNativeCrashHandler() {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
