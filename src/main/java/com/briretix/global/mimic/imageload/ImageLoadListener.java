/*
 * Callback for image loads: load receives the Bitmap, fail the error.
 */
package com.briretix.global.mimic.imageload;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void load(Bitmap bitmap);

    void fail(Throwable throwable);
}
