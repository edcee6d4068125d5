package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 11 record: the bytes used on a mobile network in one window. The time is taken
 * when the task runs.
 */
final class DurationReportTask implements Runnable {

    final long traffic;

    DurationReportTask(long traffic) {
        this.traffic = traffic;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("type", 11);
            jsonObject.put("traffic", traffic);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
