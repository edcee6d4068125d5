package com.baidu.matt.APPMonitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Monitor settings parsed from a JSON array of objects, each keyed by an integer "type". Each
 * field keeps its default unless a matching entry is present.
 */
public class MonitorConfig {

    // 类型5 帧监控
    public boolean isMonitorFrame = false;

    // 类型4 Toast监控
    public boolean isMonitorToast = false;
    public List<String> includeWords = null;
    public List<String> excludeWords = null;

    // 类型3 Activity界面响应监控
    public boolean isMonitorActivity = false;
    /**
     * In effect only when no type 3 entry exists or its timeout cannot be read.
     */
    public long maxActivityRespTime = 800;

    // 类型1 网络层响应监控
    public boolean isMonitorNet = false;

    // 类型9 业务错误监控
    public boolean isMonitorBusinessError = false;

    // 类型2 数据上报
    public List<MonitorRules.CaseConfig> dataCases = null;

    // 类型6 ANR监控
    public boolean isMonitorANR = false;
    /**
     * Stays -1 unless a type 6 entry supplies a timeout.
     */
    public int anrTimeOut = -1;

    // 类型7 SAPI 回调监控
    public boolean isMonitorSAPI = false;

    // 类型8 自定义方法监控
    public List<JSONObject> methods = null;

    // 类型11 流量监控
    public boolean isMonitorTraffic = false;

    // 类型12 SQL执行时间监控
    public boolean isMonitorSql = false;
    public long maxSqlExecTime = 1000;

    // 类型14  线程数量监控
    public int threadAlarmValue = 0;

    // 类型13 Pss监控
    public long pssAlarmValue = 0;

    // 类型15 Activity泄漏监控
    public boolean isMonitorMemoryLeak = false;

    /**
     * A null array leaves every default. Each entry is parsed on its own, and a missing or
     * malformed key aborts only that entry. Fields set before the failure stay set: type 3 without
     * "timeout" leaves isMonitorActivity true and the time at 800. Unknown types are ignored.
     * Repeated entries overwrite single values, while types 2 and 8 accumulate in their lists.
     */
    public MonitorConfig(JSONArray entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                try {
                    JSONObject entry = entries.getJSONObject(i);
                    int type = entry.getInt("type");
                    switch (type) {
                        case 3:
                            isMonitorActivity = true;
                            // Integer division by 1000, e.g. a timeout of 2500 gives 2.
                            maxActivityRespTime = entry.getLong("timeout") / 1000;
                            break;
                        case 8:
                            if (methods == null) {
                                methods = new ArrayList<JSONObject>();
                            }
                            // The raw entry object is kept as is.
                            methods.add(entry);
                            break;
                        case 7:
                            isMonitorSAPI = true;
                            break;
                        case 2:
                            // Entries for which parseCase returns null are dropped.
                            MonitorRules.CaseConfig caseConfig = MonitorRules.CaseConfig.parseCase(entry);
                            if (caseConfig != null) {
                                if (dataCases == null) {
                                    dataCases = new ArrayList<MonitorRules.CaseConfig>();
                                }
                                dataCases.add(caseConfig);
                            }
                            break;
                        case 4:
                            isMonitorToast = true;
                            // Each word list is replaced, not merged, when a later type 4 entry
                            // carries it.
                            if (entry.has("include")) {
                                JSONArray array = entry.getJSONArray("include");
                                includeWords = new ArrayList<String>();
                                for (int ii = 0; ii < array.length(); ii++) {
                                    includeWords.add(array.getString(ii));
                                }
                            }
                            if (entry.has("exclude")) {
                                JSONArray array = entry.getJSONArray("exclude");
                                excludeWords = new ArrayList<String>();
                                for (int ii = 0; ii < array.length(); ii++) {
                                    excludeWords.add(array.getString(ii));
                                }
                            }
                            break;
                        case 6:
                            isMonitorANR = true;
                            // Same integer division, e.g. 5000 gives 5.
                            anrTimeOut = entry.getInt("timeout") / 1000;
                            break;
                        case 9:
                            isMonitorBusinessError = true;
                            break;
                        case 11:
                            isMonitorTraffic = true;
                            break;
                        case 12:
                            isMonitorSql = true;
                            // Taken as is, with no division by 1000.
                            maxSqlExecTime = entry.getLong("timeout");
                            break;
                        case 13:
                            // Types 13 and 14 have no enable flag. Only the alarm value is set,
                            // and it stays 0 when absent.
                            pssAlarmValue = entry.getLong("alarmValue");
                            break;
                        case 14:
                            threadAlarmValue = entry.getInt("alarmValue");
                            break;
                        case 1:
                            isMonitorNet = true;
                            break;
                        case 15:
                            isMonitorMemoryLeak = true;
                            break;
                        case 5:
                            isMonitorFrame = true;
                            break;
                        default:
                            // noop
                    }
                } catch (JSONException e) {
                    // noop
                } catch (Exception e) {
                    // noop
                }
            }
        }
    }

    @Override
    public String toString() {
        // Data cases and methods are printed as counts, while the word lists are printed in full.
        StringBuilder sb = new StringBuilder(1024);
        sb.append("isMonitorFrame:").append(isMonitorFrame).append("\n");
        sb.append("isMonitorToast:").append(isMonitorToast).append("\n");
        sb.append("includeWords:").append(includeWords).append("\n");
        sb.append("excludeWords:").append(excludeWords).append("\n");
        sb.append("isMonitorActivity:").append(isMonitorActivity).append("\n");
        sb.append("maxActivityRespTime:").append(maxActivityRespTime).append("\n");
        sb.append("isMonitorNet:").append(isMonitorNet).append("\n");
        sb.append("isMonitorBusinessError:").append(isMonitorBusinessError).append("\n");
        sb.append("DataCases:").append(dataCases != null ? dataCases.size() : 0).append("\n");
        sb.append("isMonitorANR:").append(isMonitorANR).append("\n");
        sb.append("ANRTimeOut:").append(anrTimeOut).append("\n");
        sb.append("isMonitorSAPI:").append(isMonitorSAPI).append("\n");
        sb.append("methods:").append(methods != null ? methods.size() : 0).append("\n");
        sb.append("isMonitorTraffic:").append(isMonitorTraffic).append("\n");
        sb.append("isMonitorSql:").append(isMonitorSql).append("\n");
        sb.append("maxSqlExecTime:").append(maxSqlExecTime).append("\n");
        sb.append("threadAlarmValue:").append(threadAlarmValue).append("\n");
        sb.append("pssAlarmValue:").append(pssAlarmValue).append("\n");
        sb.append("isMonitorMemoryLeak:").append(isMonitorMemoryLeak).append("\n");
        return sb.toString();
    }
}
