/*
 * Sets up BatSDK crash reporting: init registers the app id, then tags reports with user id,
 * channel, debug mode, app version and country, and turns on screenshots and the native crash
 * handler; onPause and onResume forward activity lifecycle events.
 */
package com.briretix.global.mimic.logger.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.batsdk.BatSDK;
import com.briretix.global.mimic.MimicConfiguration;
import com.briretix.global.mimic.cache.UserInfo;

public class CrabManager {
    private static final String CRAB_APPID = "YOUR_CRAB_APP_ID";

    private CrabManager() { }

    public static void init(Application app) {
        BatSDK.init(app, CRAB_APPID);
        setting(app);
    }

    private static void setting(Context context) {
        BatSDK.setCollectScreenshot(true);
        UserInfo userInfo = new UserInfo(context);
        MimicConfiguration config = MimicConfiguration.getConfig();
        BatSDK.setUserName(userInfo.getUserId());
        // Test-server builds report under the "alpha" channel instead of the configured channel
        // code.
        BatSDK.setChannel(config.isTestServer() ? "alpha" : config.getChannelCode());
        BatSDK.setDebugMode(config.getServerEnv());
        BatSDK.setSendPrivacyInformation(true);
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // The version label is versionName, prefixed "Beta " in debug builds, then ":" and the
            // country; e.g. 1.2 in a debug build gives "Beta 1.2:" plus the country.
            BatSDK.setAppVersionName((MimicConfiguration.getConfig().isDebug() ? "Beta " + packInfo.versionName : packInfo.versionName) + ":" + config.getAppCountry());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        BatSDK.openNativeCrashHandler();
    }

    public static void onPause(Activity context) {
        BatSDK.onPause(context);
    }

    public static void onResume(Activity context) {
        BatSDK.onResume(context);
    }
}
