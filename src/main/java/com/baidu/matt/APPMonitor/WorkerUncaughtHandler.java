package com.baidu.matt.APPMonitor;

import android.os.Handler;

import com.baidu.matt.reflect.Logger;

/**
 * When the log worker thread dies, starts a fresh LogWorker and points Reporter.handler at it.
 */
class WorkerUncaughtHandler implements Thread.UncaughtExceptionHandler {

    final Reporter.LogWorker worker;

    WorkerUncaughtHandler(Reporter.LogWorker worker) {
        this.worker = worker;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.error("appm worker handle uncaughtException:" + ex.toString());
        // recreate worker thread
        Reporter.worker = new Reporter.LogWorker();
        Reporter.worker.start();
        Handler h = new Handler(Reporter.worker.getLooper());
        // The new handler gets one empty task before it is published to Reporter.
        h.post(new NoopTask(this));
        Reporter.handler = h;
    }
}
