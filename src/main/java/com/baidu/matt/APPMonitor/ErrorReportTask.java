package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Builds one type 9 record from values captured at construction and writes it through Reporter
 * when run. A failing put is swallowed, and the keys added before it are still written.
 */
final class ErrorReportTask implements Runnable {

    final long time;
    final int errorNo;
    final String errorMsg;
    final String postBody;
    final String url;
    final String behavior;

    ErrorReportTask(long time, int errorNo, String errorMsg, String postBody, String url, String behavior) {
        this.time = time;
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
        this.postBody = postBody;
        this.url = url;
        this.behavior = behavior;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 9);
            // Network type is read when the task runs, not when it was created.
            jsonObject.put("net", Reporter.getNetworkType());
            jsonObject.put("errorNo", errorNo);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("postBody", postBody);
            jsonObject.put("url", url);
            jsonObject.put("behavior", behavior);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
