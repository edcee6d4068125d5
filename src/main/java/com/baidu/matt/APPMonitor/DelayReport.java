/*
 * Records a delay event: the constructor keeps time, activity, delay and behavior, and run()
 * samples process PSS and free RAM only when the task executes, then writes one JSON line through
 * Reporter.writeLog. The memory figures therefore describe the moment the task runs, not when it
 * was created.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.reflect.DeviceInfo;

import org.json.JSONObject;

/**
 * Builds one type-5 JSON log line and hands it to Reporter when the task runs.
 */
final class DelayReport implements Runnable {

    final long time;
    final String curActivity;
    final long delay;
    final String behavior;

    DelayReport(long time, String curActivity, long delay, String behavior) {
        this.time = time;
        this.curActivity = curActivity;
        this.delay = delay;
        this.behavior = behavior;
    }


    @Override
    public void run() {
        // APPMonitor.context() must be non-null here, since both helpers call getSystemService on
        // it.
        String pss = DeviceInfo.getProcessPss(APPMonitor.context());
        String availMem = DeviceInfo.getAvailMemory(APPMonitor.context());

        JSONObject log = new JSONObject();
        try {
            log.put("time", time);
            log.put("type", 5);
            // The key is left out when no activity is known, whereas the type-6 report writes N/A.
            if (curActivity != null) {
                log.put("curActivity", curActivity);
            }
            log.put("delay", delay);
            log.put("pss", pss);
            log.put("availMem", availMem);
            log.put("behavior", behavior);
        } catch (Throwable e) {
        }
        Reporter.writeLog(log.toString());
    }
}
