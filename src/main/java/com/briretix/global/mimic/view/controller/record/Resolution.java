package com.briretix.global.mimic.view.controller.record;

/**
 * A plain mutable size pair. getResolutionByScreen fills it in pixels.
 */
public class Resolution {
    public int width;
    public int height;

    public Resolution(int w, int h) {
        width = w;
        height = h;
    }
}
