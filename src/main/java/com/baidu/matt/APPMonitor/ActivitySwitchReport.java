/*
 * Carries an activity switch's timing and memory figures, all measured by the caller, and on run()
 * copies them into one JSONObject whose string form goes to Reporter.writeLog; nothing else is
 * read.
 */
package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Builds one type-3 JSON log line for an activity switch and passes it to Reporter.
 */
final class ActivitySwitchReport implements Runnable {

    final long time;
    final String fromActivity;
    final String toActivity;
    final long respTime;
    final String pss;
    final String availMem;


    ActivitySwitchReport(long time, String fromActivity, String toActivity, long respTime, String pss, String availMem) {
        this.time = time;
        this.fromActivity = fromActivity;
        this.toActivity = toActivity;
        this.respTime = respTime;
        this.pss = pss;
        this.availMem = availMem;
    }

    @Override
    public void run() {
        JSONObject log = new JSONObject();
        try {
            log.put("time", time);
            log.put("type", 3);
            // A null activity name makes JSONObject.put remove the key, so that line then has no
            // fromActivity field; the same holds for the other string fields.
            log.put("fromActivity", fromActivity);
            log.put("toActivity", toActivity);
            log.put("respTime", respTime);
            log.put("pss", pss);
            log.put("availMem", availMem);
        } catch (Throwable e) {
        }
        // Runs even if a put threw, so a partly filled object still becomes a log line.
        Reporter.writeLog(log.toString());
    }
}
