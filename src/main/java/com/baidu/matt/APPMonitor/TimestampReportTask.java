package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 13 record: the process's total PSS in kB.
 */
final class TimestampReportTask implements Runnable {

    final long time;
    final long pss;
    final String behavior;

    TimestampReportTask(long time, long pss, String behavior) {
        this.time = time;
        this.pss = pss;
        this.behavior = behavior;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 13);
            jsonObject.put("pss", pss);
            jsonObject.put("behavior", behavior);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
