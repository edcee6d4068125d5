package com.briretix.global.mimic.view.controller.record;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.briretix.global.mimic.MimicApplication;

public class ViewUtil {

    /**
     * 16 ms is about one frame at 60 Hz.
     */
    public static final long VIEW_REFRESH_MIX_DURING = 16;

    private ViewUtil() {
    }

    // 增加view 避免重复加载View
    public static void securityAddView(ViewGroup parent, View view) {

        // addView throws if the view already has a parent, so the view is detached first. This
        // also moves a view already in parent to the end.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            parent.addView(view);
        } else {
            parent.addView(view);
        }
    }

    /**
     * Does nothing when the view has no parent or belongs to another parent.
     */
    public static void securityRemoveView(ViewGroup parent, View view) {
        // 仅当是父子关系时才移除
        if (parent == view.getParent()) {
            parent.removeView(view);
        }
    }

    /**
     * Returns the current display width, which changes with orientation.
     */
    public static int getScreenWidth() {
        final WindowManager windowManager = (WindowManager) MimicApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final int screenWidth = defaultDisplay.getWidth();
        return screenWidth;
    }

    public static int getScreenHeight() {
        final WindowManager windowManager = (WindowManager) MimicApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final int screenHeight = defaultDisplay.getHeight();
        return screenHeight;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dipToPx(int dipValue) {
        final float scale = MimicApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, which is 28 px. The float version below does not round.
        int pxValue = (int) (dipValue * scale + 0.5f);
        return pxValue;
    }

    public static float dipToPxFloat(int dipValue) {
        final float scale = MimicApplication.getContext().getResources().getDisplayMetrics().density;
        float pxValue = dipValue * scale;
        return pxValue;
    }

    /**
     * 根据屏幕尺寸屏幕分辨率
     */
    public static Resolution getResolutionByScreen(float scaling) {
        // Height is width divided by the ratio: 1080 with scaling 0.75 gives 1440. A scaling of 0
        // gives infinity, which the int cast turns into Integer.MAX_VALUE.
        float width = (float) ViewUtil.getScreenWidth();
        float height = width / scaling;
        return new Resolution((int) width, (int) height);
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE in hideView.
     */
    public static void hiddenAndUnable(View view) {
        view.setVisibility(View.INVISIBLE);
        view.setEnabled(false);
    }

    public static void showAndEnable(View view) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

}
