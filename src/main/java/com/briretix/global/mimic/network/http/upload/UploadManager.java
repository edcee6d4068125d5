/*
 * Keeps one lazily created, stateless shared instance; the synchronized getter stops two threads
 * calling it first from each creating one.
 */
package com.briretix.global.mimic.network.http.upload;

public class UploadManager {
    private static UploadManager mUpload;

    private UploadManager() {
    }

    public static synchronized UploadManager getLoad() {
        if (mUpload == null) {
            mUpload = new UploadManager();
        }
        return mUpload;
    }


}
