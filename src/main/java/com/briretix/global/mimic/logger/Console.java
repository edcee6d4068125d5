package com.briretix.global.mimic.logger;

import android.util.Log;

import com.briretix.global.mimic.MimicConfiguration;

/**
 * Android Log wrapper; prints only when the configuration has debug logging on.
 */
public class Console {

    public static void d(String tag, String msg) {
        if (MimicConfiguration.getConfig().isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (MimicConfiguration.getConfig().isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (MimicConfiguration.getConfig().isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void printThrowable(Throwable t) {
        if (MimicConfiguration.getConfig().isDebug()) {
            Log.e("Console", Log.getStackTraceString(t));
        }
    }
}
