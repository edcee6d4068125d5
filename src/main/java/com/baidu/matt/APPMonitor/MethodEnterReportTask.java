package com.baidu.matt.APPMonitor;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a type 8 record with place "1" for a method entry. Args, fields and methods are each
 * omitted when null.
 */
final class MethodEnterReportTask implements Runnable {

    final long time;
    final String caseId;
    final String thread;
    final String memory;
    final List<String> args;
    final Map<String, String> fields;
    final Map<String, String> methods;
    final List<RuleMatcher.MatchResult> rules;

    MethodEnterReportTask(long time, String caseId, String thread, String memory, List<String> args, Map<String, String> fields,
        Map<String, String> methods, List<RuleMatcher.MatchResult> rules) {
        this.time = time;
        this.caseId = caseId;
        this.thread = thread;
        this.memory = memory;
        this.args = args;
        this.fields = fields;
        this.methods = methods;
        this.rules = rules;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("type", 8);
            jsonObject.put("place", "1");   // 1表示方法进入
            jsonObject.put("caseId", caseId);
            jsonObject.put("thread", thread);
            jsonObject.put("memory", memory);
            if (args != null) {
                jsonObject.put("args", new JSONArray(args));
            }

            // "context" appears only if fields or methods is present; it holds whichever of the
            // two is non-null.
            if (fields != null || methods != null) {
                JSONObject contextObj = new JSONObject();
                if (fields != null) {
                    contextObj.put("fields", new JSONObject(fields));
                }
                if (methods != null) {
                    contextObj.put("methods", new JSONObject(methods));
                }
                jsonObject.put("context", contextObj);
            }


            // rules holds RuleMatcher.MatchResult objects. One match is written as its bare type.
            // Several are joined into one string with a comma after each, e.g. types 3 and 5 give
            // "[3,5,]". An empty list gives "[]".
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
