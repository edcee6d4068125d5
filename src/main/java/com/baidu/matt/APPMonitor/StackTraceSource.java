package com.baidu.matt.APPMonitor;

import android.os.Looper;

/**
 * ANR watch: an IndexTracker thread hands the main thread's stack to the listener when the main
 * looper has not run a posted task within the timeout.
 */
public class StackTraceSource implements Lifecycle {

    public interface StackTraceListener {
        void onStackTrace(StackTraceElement[] stack);
    }

    final long timeoutMillis;
    final StackTraceListener listener;
    private IndexTracker tracker;

    public StackTraceSource(int timeoutSeconds) {
        this.timeoutMillis = timeoutSeconds * 1000L;
        this.listener = new StackTraceCallback(this);
    }

    @Override
    public void start() {
        if (tracker == null) {
            tracker = new IndexTracker(this);
            tracker.start();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        start();
    }

    /**
     * The main thread's stack, one frame per line, without the hook bridge's frames.
     */
    static String getStackTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
            String s = e.toString();
            if (!s.startsWith("com.baidu.matt.dexposed.DexposedBridge")) {
                sb.append(s).append("\n");
            }
        }
        return sb.toString();
    }
}
