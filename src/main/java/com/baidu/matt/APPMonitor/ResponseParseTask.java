package com.baidu.matt.APPMonitor;

import org.json.JSONObject;

final class ResponseParseTask implements Runnable {

    final String json;
    final boolean reportInvalid;
    final String caseId;
    final String postBody;

    ResponseParseTask(String json, boolean reportInvalid, String caseId, String postBody) {
        this.json = json;
        this.reportInvalid = reportInvalid;
        this.caseId = caseId;
        this.postBody = postBody;
    }

    /**
     * Text that is not a JSON object is reported as a page event with code -10005 only when
     * reportInvalid is set. Otherwise it is dropped silently.
     */
    @Override
    public void run() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Throwable e) {
            if (reportInvalid) {
                Reporter.logPageEvent(caseId, -10005, "APPM:res no json", postBody);
            } else {
                return;
            }
        }

        // Still null here only after a parse failure that was already reported.
        if (jsonObject != null) {
            Reporter.logCustomEvent(caseId, postBody, jsonObject);
        }
    }
}
