/*
 * Static helpers for moving child views between containers, reading the default display size,
 * converting dip to pixels, building a Resolution from the screen and toggling visibility together
 * with enabled state. Every screen-size and density helper reads through
 * MimicApplication.getContext(). getResolutionByScreen builds on getScreenWidth and, without a
 * scaling argument, also on getScreenHeight.
 */
package com.briretix.global.mimic.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.briretix.global.mimic.MimicApplication;
import com.briretix.global.mimic.model.Resolution;

public class ViewUtil {

    public static final long VIEW_REFRESH_MIX_DURING = 16L;

    private ViewUtil() {
    }

    /**
     * Android refuses to add a view that already has a parent, so the child is first detached from
     * its current parent. Both branches end with the child as the last child of container, so a
     * child already inside container is moved to the end.
     */
    public static void securityAddView(ViewGroup container, View child) {
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
            container.addView(child);
        } else {
            container.addView(child);
        }
    }

    /**
     * Does nothing unless container is the child's direct parent.
     */
    public static void securityRemoveView(ViewGroup container, View child) {
        if (container == child.getParent()) {
            container.removeView(child);
        }
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        return ((WindowManager) MimicApplication.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        return ((WindowManager) MimicApplication.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

    public static int dipToPx(int dipValue) {
        float scale = MimicApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 10
        // dip at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        int pxValue = (int) (dipValue * scale + 0.5f);
        return pxValue;
    }

    public static float dipToPxFloat(int dipValue) {
        float scale = MimicApplication.getContext().getResources().getDisplayMetrics().density;
        // Unlike dipToPx, this keeps the fraction: 10 dip at density 2.75 stays 27.5.
        float pxValue = dipValue * scale;
        return pxValue;
    }

    public static Resolution getResolutionByScreen(float scaling) {
        Resolution resolution = null;

        float width = 0;
        float height = 0;

        width = getScreenWidth();
        // Scaling is read as width divided by height. A width of 1080 with scaling 16/9 gives
        // 607.5, and the cast truncates it to 607. A scaling of 0 gives Infinity, which the int
        // cast turns into Integer.MAX_VALUE.
        height = width / scaling;

        resolution = new Resolution(((int) width), ((int) height));

        return resolution;
    }

    public static Resolution getResolutionByScreen() {
        Resolution resolution = null;

        float width = 0;
        float height = 0;

        width = getScreenWidth();
        height = getScreenHeight();
        resolution = new Resolution(((int) width), ((int) height));

        return resolution;
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    public static void hiddenAndUnable(View view) {
        view.setVisibility(View.INVISIBLE);
        view.setEnabled(false);
    }

    public static void showAndEnable(View view) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }
}
