package com.golshadi.majid.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DownloadManagerPro library's task report: one download task and its state.
 */
public class ReportStructure {
    public int token;
    public String name;
    public volatile int state;
    public boolean resumable;
    public volatile long fileSize;
    public String url;
    public String type;
    public int chunks;
    public volatile double percent;
    public volatile long downloadLength;
    public String saveAddress;
    public boolean priority;

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", String.valueOf(token)).put("name", name).put("state", state).put("resumable", resumable)
                    .put("fileSize", fileSize).put("url", url).put("type", type).put("chunks", chunks)
                    .put("percent", percent).put("downloadLength", downloadLength).put("saveAddress", saveAddress)
                    .put("priority", priority);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
