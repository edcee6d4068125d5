package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one plain message record, such as the "activity:" breadcrumbs. It has no record type.
 */
final class MessageReportTask implements Runnable {

    final long time;
    final String log;

    MessageReportTask(long time, String log) {
        this.time = time;
        this.log = log;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("log", log);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
