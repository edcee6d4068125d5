package com.baidu.matt.APPMonitor;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts an IncrementTask to the main looper every timeout. If the index has not moved when the
 * timeout ends, the main thread is stuck and its stack goes to the source's listener, once per
 * stall.
 */
final class IndexTracker extends Thread {

    static final class IndexHolder {
        volatile int index;
    }

    final StackTraceSource source;
    final IndexHolder holder = new IndexHolder();

    IndexTracker(StackTraceSource source) {
        super("appm anr");
        setDaemon(true);
        this.source = source;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable tick = new IncrementTask(holder);
        try {
            while (true) {
                int before = holder.index;
                main.post(tick);
                Thread.sleep(source.timeoutMillis);
                if (holder.index == before) {
                    source.listener.onStackTrace(Looper.getMainLooper().getThread().getStackTrace());
                    // the tick still waits in the queue; no new one until the stall ends
                    while (holder.index == before) {
                        Thread.sleep(source.timeoutMillis);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stop watching
        }
    }
}
