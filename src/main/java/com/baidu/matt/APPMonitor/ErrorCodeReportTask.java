package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 7 record holding a return code plus an error number and message, all captured at
 * construction.
 */
final class ErrorCodeReportTask implements Runnable {

    final long time;
    final int ret;
    final int errorNo;
    final String errorMsg;

    ErrorCodeReportTask(long time, int ret, int errorNo, String errorMsg) {
        this.time = time;
        this.ret = ret;
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 7);
            jsonObject.put("ret", ret);
            jsonObject.put("errorNo", errorNo);
            jsonObject.put("errorMsg", errorMsg);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
