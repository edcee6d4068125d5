/*
 * Tracks traffic used on a mobile network. It keeps a byte baseline in TrafficMonitor and reports
 * how much the count has grown at each connectivity event.
 */
package com.baidu.matt.APPMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.matt.reflect.Logger;

class NetStatusReceiver extends BroadcastReceiver {

    final TrafficMonitor monitor;

    NetStatusReceiver(TrafficMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    /**
     * There are three cases. Becoming connected sets the baseline. Staying connected reports
     * growth since the baseline and moves the baseline forward. Becoming disconnected reports the
     * growth and leaves the baseline alone. Example: a baseline of 1000 with 1500 bytes now
     * reports 500. The context and intent are never read, so callers may pass null.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        long bytes = -1;
        try {
            // The receiver is the lock for connected and lastBytes. Reporting happens after the
            // lock is released, and only for a positive byte count.
            synchronized (this) {
                if (this.monitor.isConnected()) {
                    if (!this.monitor.connected) {
                        this.monitor.connected = true;
                        this.monitor.lastBytes = this.monitor.getTrafficBytes();//记录当前总流量作为基准
                    } else {
                        long now = this.monitor.getTrafficBytes();//消耗总流量
                        bytes = now - this.monitor.lastBytes;
                        this.monitor.lastBytes = now;
                    }
                } else if (this.monitor.connected) {
                    this.monitor.connected = false;
                    bytes = this.monitor.getTrafficBytes() - this.monitor.lastBytes;
                }
            }
            if (bytes > 0) {
                this.monitor.reportTraffic(bytes);
            }
        } catch (Throwable e) {
            Logger.error("TrafficMonitor.netStatusReceiver.onReceive", e);
        }
    }
}
