package com.baidu.matt.reflect;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Map;

public class AppInfo {

    /**
     * Puts the app's package name and version; the version keys are left out when the package
     * manager cannot tell them.
     */
    public static void fillAppParams(Map<String, String> params, Context cx) {
        params.put("packageName", cx.getPackageName());
        try {
            PackageInfo info = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0);
            params.put("appVN", info.versionName);
            params.put("appVC", String.valueOf(info.versionCode));
        } catch (Exception e) {
            Logger.error("fillAppParams", e);
        }
    }
}
