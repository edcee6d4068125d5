package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (install attribution service, not rebuilt). It sends nothing; a
 * registered listener gets the install's conversion data later on the main thread: non-organic
 * with media_source from the System property stub.appsflyer.media_source when that is set,
 * organic otherwise.
 */
public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
    }

    public static void sendTracking(Context context) {
    }

    public static void setAppUserId(String userId) {
    }

    public static void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                String mediaSource = System.getProperty("stub.appsflyer.media_source");
                data.put("af_status", mediaSource == null ? "Organic" : "Non-organic");
                if (mediaSource != null) {
                    data.put("media_source", mediaSource);
                }
                listener.onInstallConversionDataLoaded(data);
            }
        });
    }
}
