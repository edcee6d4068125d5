/*
 * FrameTracker.start posts this task to the main looper so that the shared tracker is registered
 * with the main thread's Choreographer.
 */
package com.baidu.matt.APPMonitor;

import android.view.Choreographer;

class StartFrameCallbackTask implements Runnable {
    final FrameMonitor.FrameTracker callback;

    StartFrameCallbackTask(FrameMonitor.FrameTracker callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Choreographer.getInstance().postFrameCallback(FrameMonitor.FrameTracker.INSTANCE);
    }
}
