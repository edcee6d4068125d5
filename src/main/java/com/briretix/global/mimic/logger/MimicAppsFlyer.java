/*
 * Wires the app into AppsFlyer through static calls: init sets the dev key and user id, starts
 * tracking, then listens for install attribution. When attribution data arrives with a
 * media_source, that source becomes the configured channel code, and the flag read by
 * isAppsFlyerResponsed turns true.
 */
package com.briretix.global.mimic.logger;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.briretix.global.mimic.MimicApplication;
import com.briretix.global.mimic.MimicConfiguration;
import com.briretix.global.mimic.cache.UserInfo;

import java.util.Map;

public class MimicAppsFlyer {
    private static final String APPS_FLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String TAG ="MimicAppsFlyer";

    /**
     * Set true only after install conversion data is loaded, whether or not it held a media
     * source; a failure callback leaves it false.
     */
    private static boolean isAppsFlyerResponsed =false;

    /**
     * The key and user id are set first, so they are in place before sendTracking and the
     * conversion listener run.
     */
    public static void init(final Context context) {
        setUniqueKey();
        sendTracking(context);
        registerConversionListener(context);
    }

    public static void setUniqueKey() {
        AppsFlyerLib.setAppsFlyerKey(APPS_FLYER_KEY);
        setUserId();
    }


    public static void sendTracking(final Context context) {
        AppsFlyerLib.sendTracking(context);
    }

    public static void registerConversionListener(final Context context) {
        AppsFlyerLib.registerConversionListener(
                context,
                new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                        Console.d(TAG, "onInstallConversionDataLoaded() " + conversionData.toString());
                        String mediaSource = conversionData.get("media_source");
                        // An empty or missing media_source keeps the existing channel code.
                        if (TextUtils.isEmpty(mediaSource)) {
                            Console.d(TAG, "onInstallConversionDataLoaded() have no meida source");
                        } else {
                            MimicConfiguration.getConfig().setChannelCode(mediaSource);
                            Console.d(TAG, "onInstallConversionDataLoaded() media_source = " + mediaSource);
                        }
                        isAppsFlyerResponsed = true;
                    }

                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                        Console.d(TAG, "onInstallConversionFailure() " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                        Console.d(TAG, "onAppOpenAttribution() " + conversionDataMap.toString());
                    }

                }
        );
    }

    /**
     * A missing or non-numeric stored id is logged and skipped, and zero or negative ids are never
     * sent; e.g. "0" parses but fails the check.
     */
    public static void setUserId() {
        try {
            long userId = Long.parseLong(new UserInfo(MimicApplication.getContext()).getUserId());
            if(userId > 0) {
                AppsFlyerLib.setAppUserId(String.valueOf(userId));
            }
        } catch (NumberFormatException e) {
            Console.e(TAG, "setUserId() userId NumberFormatException");
        }
    }

    public static boolean isAppsFlyerResponsed() {
        return isAppsFlyerResponsed;
    }
}
