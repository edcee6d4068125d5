/*
 * Measures the app's traffic on mobile networks. start registers NetStatusReceiver for
 * connectivity broadcasts and posts a first run to the main thread. The receiver reads isConnected
 * and getTrafficBytes, keeps its baseline in connected and lastBytes, and reports positive growth
 * through reportTraffic.
 */
package com.baidu.matt.APPMonitor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 *  流量监控, 统计移动网络下消耗的流量
 */
public class TrafficMonitor implements Lifecycle {

    private static class Holder {
        static final TrafficMonitor INSTANCE = new TrafficMonitor();
    }

    public static TrafficMonitor getInstance() {
        return Holder.INSTANCE;
    }

    private boolean started;
    /**
     * The app's own uid, read once, so every count covers only this app.
     */
    private final int uid;

    private TrafficMonitor() {
        uid = android.os.Process.myUid();
    }

    public void start() {
        if (!started) {
            started = true;
            IntentFilter intentFilter = new IntentFilter();
            //网络相关的broadcast
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            APPMonitor.context().registerReceiver(receiver, intentFilter);
            //在主线程上做一次初始统计
            new Handler(Looper.getMainLooper()).post(new TrafficInitTask(this));
        }
    }


    /**
     * These package fields are shared with NetStatusReceiver, which reads and updates them under
     * its own lock.
     */
    BroadcastReceiver receiver = new NetStatusReceiver(this);
    boolean connected;
    long lastBytes = 0L;

    @Override
    public void pause() {
        // Running the receiver here reports traffic used since the last event while still on
        // mobile, then moves the baseline, so usage is counted at each pause.
        getInstance().receiver.onReceive(null, null);
    }

    @Override
    public void resume() {
        start();
    }

    @SuppressLint("NewApi")
    final long getTrafficBytes() {
        // API 18 and above read the uid's total received and sent bytes. Older levels add up the
        // TCP and UDP counters instead.
        if (Build.VERSION.SDK_INT >= 18)
            return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        else
            return TrafficStats.getUidTcpRxBytes(uid) + TrafficStats.getUidUdpRxBytes(uid)
                    + TrafficStats.getUidTcpTxBytes(uid) + TrafficStats.getUidUdpTxBytes(uid);
    }

    /**
     * Only the mobile type counts as connected. Wi-Fi, any other type, no active network and an
     * unavailable network all give false.
     */
    final boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) APPMonitor.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean available = false;
        if (networkInfo != null && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    available = true;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    available = false;
                    break;
                default:
                    break;
            }
        }
        return available;
    }

    final void reportTraffic(long bytes) {
        Reporter.logDuration(bytes);
    }
}
