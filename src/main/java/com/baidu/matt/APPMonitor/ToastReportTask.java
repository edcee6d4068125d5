package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 4 record for a shown toast. curActivity falls back to "N/A", so that key is
 * always present. Network type is read when the task runs.
 */
final class ToastReportTask implements Runnable {

    final long time;
    final String toast;
    final String curActivity;
    final String behavior;

    ToastReportTask(long time, String toast, String curActivity, String behavior) {
        this.time = time;
        this.toast = toast;
        this.curActivity = curActivity;
        this.behavior = behavior;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 4);

            jsonObject.put("toast", toast);
            if (curActivity != null) {
                jsonObject.put("curActivity", curActivity);
            } else {
                jsonObject.put("curActivity", "N/A");
            }
            jsonObject.put("net", Reporter.getNetworkType());
            jsonObject.put("behavior", behavior);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
