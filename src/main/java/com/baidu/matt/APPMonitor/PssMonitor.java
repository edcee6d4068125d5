package com.baidu.matt.APPMonitor;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Logs PSS changes around a threshold. The check runs 1.5 s after user actions reported by
 * ActionMonitor.
 */
public class PssMonitor implements Lifecycle {

    private boolean started = false;

    /**
     * Held in an array because getProcessMemoryInfo takes an int[].
     */
    final int[] pid = new int[1];
    final long thresholdBytes;
    final ActivityManager activityManager;
    final Runnable checkTask;

    long lastPss;

    public PssMonitor(long thresholdBytes) {
        this.thresholdBytes = thresholdBytes;
        // Starting 4096 below the threshold makes the first reading above the threshold log. For
        // example, threshold 100000 gives lastPss 95904, and any reading over 100000 exceeds 95904
        // + 4096.
        this.lastPss = thresholdBytes - 1024 * 4;
        this.activityManager = (ActivityManager) APPMonitor.context().getSystemService(Context.ACTIVITY_SERVICE);
        this.checkTask = new PssCheckTask(this);
        pid[0] = android.os.Process.myPid();
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            // A threshold of 0 or less never registers the listener, so no checks run.
            if (thresholdBytes > 0) {
                ActionMonitor.getInstance().addListener(new PssWatcherCallback(this));
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        start();
    }

}
