/*
 * FrameTracker.stop posts this task to the main looper so that the shared tracker is removed from
 * the main thread's Choreographer, where start registered it.
 */
package com.baidu.matt.APPMonitor;

import android.view.Choreographer;

class StopFrameCallbackTask implements Runnable {
    final FrameMonitor.FrameTracker callback;

    StopFrameCallbackTask(FrameMonitor.FrameTracker callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Choreographer.getInstance().removeFrameCallback(FrameMonitor.FrameTracker.INSTANCE);
    }
}
