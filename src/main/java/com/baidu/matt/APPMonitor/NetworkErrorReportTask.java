package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 1 record for a failed HTTP request. Unlike ErrorReportTask, the network type is
 * the one captured when the error was seen.
 */
final class NetworkErrorReportTask implements Runnable {

    final long time;
    final String net;
    final int errorNo;
    final String errorMsg;
    final String postBody;
    final String url;
    final String behavior;

    NetworkErrorReportTask(long time, String net, int errorNo, String errorMsg, String postBody, String url, String behavior) {
        this.time = time;
        this.net = net;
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
            jsonObject.put("type", 1);
            jsonObject.put("net", net);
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
