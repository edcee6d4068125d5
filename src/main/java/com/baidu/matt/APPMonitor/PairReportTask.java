package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 15 record: the class of an Activity or Fragment still alive after onDestroy,
 * with the user actions seen when it was destroyed. The time is taken when the task runs.
 */
final class PairReportTask implements Runnable {

    final String className;
    final String behavior;

    PairReportTask(String className, String behavior) {
        this.className = className;
        this.behavior = behavior;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("type", 15);
            jsonObject.put("className", className);
            jsonObject.put("behavior", behavior);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
