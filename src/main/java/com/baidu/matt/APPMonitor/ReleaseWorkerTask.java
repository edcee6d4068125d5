package com.baidu.matt.APPMonitor;

/**
 * Calls writeAndUpload with null on the captured worker, which may differ from the current
 * Reporter.worker.
 */
class ReleaseWorkerTask implements Runnable {

    final Reporter.LogWorker worker;

    ReleaseWorkerTask(Reporter.LogWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.writeAndUpload(null);
    }
}
