package com.briretix.global.mimic.widget.verticalviewpager;

/**
 * Adapter for the vertical ViewPager; it pages like the support library's.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
