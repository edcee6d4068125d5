/*
 * A mutable integer width and height pair, set by the constructor and writable afterwards.
 */
package com.briretix.global.mimic.model;

public class Resolution {
    public int width;
    public int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
