package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the maker's device-id SDK: the client unique id is derived from the device's
 * ANDROID_ID, or null when the device has none.
 */
public class CommonParam {

    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
