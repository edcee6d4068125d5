package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

/**
 * Writes one type 2 key/value record from values captured at construction. JSONObject.put with a
 * null value leaves that key out of the record rather than writing null.
 */
final class KeyValueReportTask implements Runnable {

    final long time;
    final String key;
    final String value;
    final String ruleId;
    final String caseId;
    final String postBody;
    final String url;

    KeyValueReportTask(long time, String key, String value, String ruleId, String caseId, String postBody, String url) {
        this.time = time;
        this.key = key;
        this.value = value;
        this.ruleId = ruleId;
        this.caseId = caseId;
        this.postBody = postBody;
        this.url = url;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 2);
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            jsonObject.put("ruleId", ruleId);
            jsonObject.put("caseId", caseId);
            jsonObject.put("postBody", postBody);
            jsonObject.put("url", url);
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
