package com.briretix.global.mimic.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Small view animations.
 */
public class AnimationUtil {

    private AnimationUtil() {
    }

    /**
     * Scales the view on both axes through the given values, e.g. 1.2, 1.1, 1.0 for a pulse.
     */
    public static void startScaleAnimation(View view, long duration, float... scales) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scales),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scales))
                .setDuration(duration)
                .start();
    }
}
