/*
 * Extends the request callbacks with onLoad, which UploadRequest calls with a percentage from 0 to
 * 100.
 */
package com.briretix.global.mimic.network.http.upload;

import com.briretix.global.mimic.network.http.MimicRequestListener;

/**
 * 上传状态监听
 */

public interface UploadStateListener extends MimicRequestListener {

    void onLoad(int percent);

}
