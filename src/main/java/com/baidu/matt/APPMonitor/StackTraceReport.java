/*
 * Holds a main-thread stack trace plus memory and disk text captured by the caller, and on run()
 * writes them with time, activity and behavior as one JSON line through Reporter.writeLog.
 */
package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

final class StackTraceReport implements Runnable {
    final long time;
    final String curActivity;
    final String mainStackTrace;
    final String pss;
    final String availMem;
    final String availDisk;
    final String behavior;


    StackTraceReport(long time, String curActivity, String mainStackTrace, String pss, String availMem, String availDisk, String behavior) {
        this.time = time;
        this.curActivity = curActivity;
        this.mainStackTrace = mainStackTrace;
        this.pss = pss;
        this.availMem = availMem;
        this.availDisk = availDisk;
        this.behavior = behavior;
    }


    @Override
    public void run() {
        JSONObject log = new JSONObject();
        try {
            log.put("time", time);
            log.put("type", 6);
            // A missing activity is written as "N/A", so the curActivity key is present even
            // without an activity.
            if (curActivity != null) {
                log.put("curActivity", curActivity);
            } else {
                log.put("curActivity", "N/A");
            }
            // A null trace, pss, memory, disk or behavior string makes put remove that key.
            log.put("mainStackTrace", mainStackTrace);
            log.put("pss", pss);
            log.put("availMem", availMem);
            log.put("availDisk", availDisk);
            log.put("behavior", behavior);
        } catch (Throwable e) {
        }
        // Logged even if a put threw, carrying whatever keys were already set.
        Reporter.writeLog(log.toString());
    }
}
