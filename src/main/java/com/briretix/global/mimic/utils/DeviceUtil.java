/*
 * Reads device, app, network and locale details through the shared application context, mostly
 * substituting an empty string or zero when a value is missing or a lookup throws.
 * generateDeviceId concatenates telephony, model, brand and MAC values and hashes them with
 * MD5Util. getIMSI falls back to a second hash that leaves the IMSI out.
 */
package com.briretix.global.mimic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.briretix.global.mimic.MimicApplication;

import java.util.Locale;

public class DeviceUtil {
    private static final String NET_WIFI = "wifi";
    private static final String NET_GPRS = "wwan";

    /**
     * A null or empty brand becomes "", so callers that concatenate it never see the text null.
     */
    public static String getBrandName() {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            brand = "";
        }
        return brand;
    }

    public static String getDeviceName() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        return model;
    }

    public static String getSystemName() {
        return "android";
    }

    /**
     * Returns "" when the package manager cannot find this app's own package.
     */
    public static String getClientPkgName() {
        String pkName = "";
        try {
            PackageInfo packInfo = MimicApplication.getContext().getPackageManager().getPackageInfo(MimicApplication.getContext().getPackageName(), 0);
            pkName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkName;
    }

    /**
     * Wi-Fi wins when both are connected, and with neither connected the result is still "wifi",
     * so only a connected mobile network without Wi-Fi yields "wwan".
     */
    public static String getMobileNetType() {
        ConnectivityManager connManager = (ConnectivityManager) MimicApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            return NET_WIFI;
        } else if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
            return NET_GPRS;
        }
        return NET_WIFI;
    }

    /**
     * A change in any one of the five joined values yields a different hash.
     */
    public static String generateDeviceId() {
        String deviceId = getIMEI() + getIMSI() + getDeviceName() + getBrandName() + getMacAddress();
        return MD5Util.md5(deviceId);
    }
    /**
     * Leaves out getIMSI because getIMSI calls this method as its fallback; including it would
     * recurse without end.
     */
    private static String generate_DeviceId() {
        String deviceId = getIMEI() + getDeviceName() + getBrandName() + getMacAddress();
        return MD5Util.md5(deviceId);
    }

    /**
     * Returns "" when there is no connection info or the reported address is empty.
     */
    public static String getMacAddress() {
        WifiManager wm = (WifiManager) MimicApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String mac = "";
        if (wifiInfo != null) {
            mac = wifiInfo.getMacAddress();
            if (TextUtils.isEmpty(mac)) {
                mac = "";
            }
        }
        return mac;
    }

    public static String getClientVersionName() {
        String ver = "";
        try {
            PackageInfo packInfo = MimicApplication.getContext().getPackageManager().getPackageInfo(MimicApplication.getContext().getPackageName(), 0);
            ver = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getClientVersionCode() {
        int ver = 0;
        try {
            PackageInfo packInfo = MimicApplication.getContext().getPackageManager().getPackageInfo(MimicApplication.getContext().getPackageName(), 0);
            ver = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MimicApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();

    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;

    }

    /**
     * Spaces are removed from the device ID; a null or empty ID, or any exception from the lookup,
     * yields "".
     */
    public static String getIMEI() {
        String IMEI = null;
        try {
            TelephonyManager tm = (TelephonyManager) MimicApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
            if (IMEI != null && IMEI.length() > 0) {
                IMEI = IMEI.replace(" ", "");
            } else {
                IMEI = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            IMEI = "";
        }
        return IMEI;
    }

    /**
     * A null or empty subscriber ID is replaced by generate_DeviceId's hash; exceptions from the
     * telephony call are not caught here.
     */
    public static String getIMSI() {
        TelephonyManager tm = (TelephonyManager) MimicApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if (imsi != null && imsi.length() > 0) {
            imsi.replace(" ", "");
            if (TextUtils.isEmpty(imsi)) imsi = generate_DeviceId();
        } else {
            imsi = generate_DeviceId();
        }
        return imsi;
    }

    /**
     * Returns the lowercase language code of the configuration locale, or null when it has none.
     */
    public static String getLanguage() {
        Locale sysLocale;

        Configuration config = MimicApplication.getContext().getResources()
                .getConfiguration();
        sysLocale = config.locale;
        if (sysLocale != null) {
            return sysLocale.getLanguage();
        } else {
            return null;
        }
    }

    /**
     * True only when the package manager finds the named package; an empty or null name returns
     * false without a lookup.
     */
    public static boolean checkIfAppInstalled(Activity activity, String  packageName){
        boolean ret = false;
        if(!TextUtils.isEmpty(packageName)){
            try {
                activity.getPackageManager().getApplicationInfo(packageName, 0);
                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ret;

    }

}
