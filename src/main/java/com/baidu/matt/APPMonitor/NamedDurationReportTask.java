package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 12 record: a SQL statement and its run time in milliseconds.
 */
final class NamedDurationReportTask implements Runnable {

    final long time;
    final String sql;
    final long execTime;

    NamedDurationReportTask(long time, String sql, long execTime) {
        this.time = time;
        this.sql = sql;
        this.execTime = execTime;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 12);
            jsonObject.put("sql", sql);
            jsonObject.put("exectime", execTime);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
