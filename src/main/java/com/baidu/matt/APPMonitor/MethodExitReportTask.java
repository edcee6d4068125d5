package com.baidu.matt.APPMonitor;

import java.util.List;

import org.json.JSONObject;

/**
 * Writes a type 8 record with place "2" for a method exit. A null execTime leaves "exectime" out.
 */
final class MethodExitReportTask implements Runnable {

    final long time;
    final String caseId;
    final String thread;
    final String returnValue;
    final Long execTime;
    final List<RuleMatcher.MatchResult> rules;

    MethodExitReportTask(long time, String caseId, String thread, String returnValue, Long execTime, List<RuleMatcher.MatchResult> rules) {
        this.time = time;
        this.caseId = caseId;
        this.thread = thread;
        this.returnValue = returnValue;
        this.execTime = execTime;
        this.rules = rules;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 8);
            jsonObject.put("place", "2");   // 2表示方法退出
            jsonObject.put("caseId", caseId);
            jsonObject.put("thread", thread);
            jsonObject.put("return", returnValue);
            jsonObject.put("exectime", execTime);
            // Same ruleIds format as MethodEnterReportTask: a lone match as its type, otherwise
            // "[a,b,]". Keep the two identical.
            if (rules != null) {
                if (rules.size() == 1) {
                    jsonObject.put("ruleIds", rules.get(0).type);
                } else {
                    StringBuilder buffer = new StringBuilder(128);
                    buffer.append("[");
                    for (RuleMatcher.MatchResult result: rules) {
                        buffer.append(result.type).append(",");
                    }
                    buffer.append("]");
                    jsonObject.put("ruleIds", buffer.toString());
                }
            }
        } catch (Throwable e) {
            // noop
        }

        Reporter.writeLog(jsonObject.toString());
    }
}
