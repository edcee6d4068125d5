package com.baidu.matt.APPMonitor;

import android.os.Debug;

/**
 * Above the threshold, logs only when PSS moved more than 4096 from the last logged value. For
 * example, with a threshold of 100000 and a last value of 104000, 107000 is skipped and 108500 is
 * logged.
 */
class PssCheckTask implements Runnable {

    final PssMonitor watcher;

    PssCheckTask(PssMonitor watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        Debug.MemoryInfo[] info = watcher.activityManager.getProcessMemoryInfo(watcher.pid);
        if (info.length > 0) {
            long currentPss = info[0].getTotalPss();
            if (currentPss > watcher.thresholdBytes) {
                if (currentPss > watcher.lastPss + 4096) {
                    Reporter.logTimestamp(currentPss);
                    watcher.lastPss = currentPss;
                } else if (currentPss < watcher.lastPss - 4096) {
                    Reporter.logTimestamp(currentPss);
                    watcher.lastPss = currentPss;
                }
            } else {
                // Dropping back to the threshold or below logs once. lastPss is then reset so that
                // the next crossing logs again.
                if (watcher.lastPss > watcher.thresholdBytes) {
                    Reporter.logTimestamp(currentPss);
                }
                watcher.lastPss = watcher.thresholdBytes - 4096;
            }
        }
    }
}
