package com.briretix.global.mimic.widget;

import android.content.Context;

/**
 * The support library's divider, drawn from the theme's android:listDivider; orientation 1 is
 * VERTICAL (dividers between rows).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
