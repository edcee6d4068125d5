package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK's FacebookSdk (sign-in and sharing service, not rebuilt).
 * Its stand-ins read their account from System properties, so there is nothing to set up here.
 */
public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
