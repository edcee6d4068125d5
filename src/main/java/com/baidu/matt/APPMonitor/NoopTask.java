package com.baidu.matt.APPMonitor;

/**
 * Does nothing when run; it is posted to a freshly created worker handler.
 */
class NoopTask implements Runnable {

    final WorkerUncaughtHandler handler;

    NoopTask(WorkerUncaughtHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

    }
}
