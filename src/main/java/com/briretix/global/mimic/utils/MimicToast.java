package com.briretix.global.mimic.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one short Toast, so a new message replaces the one shown and it can be cancelled.
 */
public class MimicToast {
    private static Toast mToast;

    public static void showShortToast(Context context, String message) {
        cancelToast();
        mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
