/*
 * Runs the receiver once on the main thread with null context and intent to set the starting
 * traffic baseline.
 */
package com.baidu.matt.APPMonitor;

class TrafficInitTask implements Runnable {

    final TrafficMonitor monitor;

    TrafficInitTask(TrafficMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.receiver.onReceive(null, null);
    }
}
