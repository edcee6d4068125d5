package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 14 record: the live thread count and their stacks. The time is taken when the
 * task runs.
 */
final class CodeLogReportTask implements Runnable {

    final int threadCount;
    final String threadDump;
    final String behavior;

    CodeLogReportTask(int threadCount, String threadDump, String behavior) {
        this.threadCount = threadCount;
        this.threadDump = threadDump;
        this.behavior = behavior;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("type", 14);
            jsonObject.put("threadCount", threadCount);
            jsonObject.put("threadDump", threadDump);
            jsonObject.put("behavior", behavior);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
