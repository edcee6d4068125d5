/*
 * init stores the serializer and installs one shared hook, NormalMethodHook or
 * ExceptionOnlyMethodHook, on each method described in the JSON array. It keeps a HookConfig per
 * hooked Member in a synchronized map. At call time the hook calls handleHookEvent, which looks up
 * the config. On entry it applies parameter rules and gathers arguments, memory, field values and
 * method values. On exit it gathers a stack trace or a return value (subject to return rules) and
 * the elapsed time, and hands the result to Reporter.
 */
package com.baidu.matt.APPMonitor;

import android.os.Looper;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.baidu.matt.reflect.DeviceInfo;
import com.baidu.matt.reflect.Logger;
import com.baidu.matt.reflect.ReflectUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs hooks for the configured methods and turns each hooked call into a report through
 * Reporter. Per-method settings are looked up by the hooked Member.
 */
public class MethodHookManager {

	/**
	 * Written while hooking and read on every hooked call, possibly from several threads, so every
	 * access synchronizes on the map itself. A method whose hook failed has no entry and is
	 * ignored by handleHookEvent.
	 */
	private static final Map<Member, HookConfig> hookedMethods = new HashMap<Member, HookConfig>();
	private static final XC_MethodHook normalHook = new NormalMethodHook();
	private static final XC_MethodHook exceptionHook = new ExceptionOnlyMethodHook();
	/**
	 * Set by init before any hook is installed, which is what lets serialize() use it without a
	 * check.
	 */
	private static IParameterSerializer serializer;

	public static void init(JSONArray methods, IParameterSerializer serializerCallback) {
		serializer = serializerCallback;
		if (APPMonitor.onlyCollectionException()) {
			hookMethods(methods, exceptionHook);
		} else {
			hookMethods(methods, normalHook);
		}
	}

	/**
	 * One malformed entry, missing class or failed hook is logged and skipped without stopping the
	 * remaining entries.
	 */
	private static void hookMethods(JSONArray hooks, XC_MethodHook defaultHook) {
		for (int i = 0; i < hooks.length(); i++) {
			try {
				if (hooks.isNull(i)) {
					continue;
				}

				JSONObject m = hooks.getJSONObject(i);
				String className = m.getString("classname");
				String methodName = m.getString("methodname");
				// Holds the parameter type names followed by the hook callback, the varargs layout
				// findAndHookMethod takes. An entry with no parameter list is looked up as a
				// no-argument method.
				ArrayList<Object> parameterTypesAndCallback = new ArrayList<Object>(10);
				JSONArray[] paramRules = null;

				if (m.has("paramters")) {
					JSONArray paramters = m.getJSONArray("paramters");
					if (paramters.length() > 0) {

						// Index j here lines up with argument j of the hooked method, which
						// handleHookEvent relies on when it applies the rules.
						paramRules = new JSONArray[paramters.length()];
						for (int j = 0; j < paramters.length(); j++) {
							JSONObject item = paramters.getJSONObject(j);
							parameterTypesAndCallback.add(item.getString("type"));
							if (item.has("rules")) {
								paramRules[j] = item.getJSONArray("rules");
							} else {
								paramRules[j] = null;
							}
						}
					}
				}

				parameterTypesAndCallback.add(defaultHook);
				XC_MethodHook.Unhook unhook = DexposedBridge.findAndHookMethod(
						ReflectUtils.forName(className, false), methodName, parameterTypesAndCallback.toArray());
				synchronized (hookedMethods) {
					// Keyed by the resolved Member, which handleHookEvent later looks up with
					// param.method.
					hookedMethods.put(unhook.getHookedMethod(), new HookConfig(m, paramRules));
				}
			} catch (JSONException e) {
				Logger.error("hookMethods", e);
			} catch (ClassNotFoundException e) {
				Logger.error("hookMethods", e);
			} catch (Throwable e) {
				Logger.error("hookMethods", e);
			}
		}

	}

	/**
	 * Parsed once per hooked method. Missing or malformed keys fall back to defaults: caseId
	 * "noId", option 0, and null lists and rules. A rule array that fails to parse is dropped
	 * without logging.
	 */
	private static class HookConfig {
		public HookConfig(JSONObject m, JSONArray[] rules) {
			if (m.has("caseId")) {
				try {
					caseId = m.getString("caseId");
				} catch (JSONException e) {
					caseId = "noId";
				}
			} else {
				caseId = "noId";
			}

			if (m.has("option")) {
				try {
					option = m.getInt("option");
				} catch (JSONException e) {
					Logger.warn(e.getMessage());
				}
			}

			if (m.has("context")) {
				try {
					JSONObject o = m.getJSONObject("context");

					// 采集实例变量
					if (o.has("fields")) {
						JSONArray fields = o.getJSONArray("fields");
						if (fields.length() > 0) {
							// Blank or whitespace-only names are skipped. If none remain, the list
							// is set back to null so handleHookEvent skips field collection.
							fieldNames = new ArrayList<String>(fields.length());
							for (int i = 0; i < fields.length(); i++) {
								String value = fields.getString(i);
								if (value != null) {
									value = value.trim();
									if (value.length() > 0) {
										fieldNames.add(value);
									}
								}
							}

							if (fieldNames.size() == 0) {
								fieldNames = null;
							}
						}
					}

					// 采集对象方法的值
					if (o.has("methods")) {
						JSONArray methods = o.getJSONArray("methods");
						if (methods.length() > 0) {
							// Same trimming and null-when-empty handling as fieldNames. Each name
							// is later invoked as a method on the hooked instance.
							methodNames = new ArrayList<String>(methods.length());
							for (int i = 0; i < methods.length(); i++) {
								String value = methods.getString(i);
								if (value != null) {
									value = value.trim();
									if (value.length() > 0) {
										methodNames.add(value);
									}
								}
							}

							if (methodNames.size() == 0) {
								methodNames = null;
							}
						}
					}
				} catch (JSONException e) {
					Logger.warn(e.getMessage());
				}
			}

			if (rules != null) {
				try {
					for (int i = 0; i < rules.length; i++) {
						if (rules[i] != null && rules[i].length() > 0) {
							// The array is created only once a non-empty rule appears. If no
							// parameter has rules, paramRules stays null and calls are reported
							// without rule filtering.
							if (paramRules == null) {
								paramRules = new MonitorRules.RuleNode[rules.length];
							}
							paramRules[i] = MonitorRules.parseRuleTree(rules[i]);
						}
					}
				} catch (Exception e) {
				}
			}

			if (m.has("retRules")) {
				try {
					JSONArray retRules = m.getJSONArray("retRules");
					if (retRules.length() > 0) {
						this.returnRules = MonitorRules.parseRuleTree(retRules);
					}
				} catch (Exception e) {
				}
			}
		}

		public String caseId;
		public MonitorRules.RuleNode[] paramRules;
		public MonitorRules.RuleNode returnRules;
		public int option = 0;
		public List<String> fieldNames;
		public List<String> methodNames;
	}

	/**
	 * isBefore selects entry or exit handling. isException skips the parameter-rule and
	 * return-rule filters.
	 */
	static void handleHookEvent(XC_MethodHook.MethodHookParam method, boolean isBefore, boolean isException) {
		HookConfig config;
		synchronized (hookedMethods) {
			config = hookedMethods.get(method.method);
		}

		if (config == null) {
			return;
		}

		int option = config.option;
		if (isBefore) {
			boolean rulePass = true;

			List<RuleMatcher.MatchResult> rules = null;
			// Example: with rules only on argument 1, argument 0 is passed over. The call is
			// reported only if argument 1's rule tree yields at least one MatchResult, and those
			// results travel with the entry report.
			if (!isException && config.paramRules != null) {
				// 有参数规则时，只有命中规则才上报
				rulePass = false;
				for (int i = 0; i < method.args.length; i++) {
					rules = new ArrayList<RuleMatcher.MatchResult>(1);
					if (i < config.paramRules.length && config.paramRules[i] != null) {
						RuleMatcher.collectValue(config.paramRules[i], method.args[i], rules);
						if (rules.size() > 0) {
							rulePass = true;
							break;
						}
					}
				}
			}

			if (!rulePass) {
				return;
			}

			// option 第 1 位：采集参数
			List<String> params = null;
			// Arguments are also serialized whenever parameter rules exist, even when option bit 1
			// is clear.
			if ((option & 1) != 0 || config.paramRules != null) {
				params = new ArrayList<String>();
				for (int i = 0; i < method.args.length; i++) {
					params.add(serialize(method.args[i]));
				}
			}

			// option 第 4 位（值 8）：采集内存信息
			String memInfo = null;
			if ((option & 8) != 0) {
				memInfo = DeviceInfo.getProcessPss(APPMonitor.context());
			}

			Map<String, String> fieldValues;
			if (config.fieldNames != null && config.fieldNames.size() > 0) {
				fieldValues = new HashMap<String, String>(config.fieldNames.size());
				for (String name : config.fieldNames) {
					// Each configured name maps to the serialized value of that field on the
					// hooked instance.
					Object o = ReflectUtils.getFieldValue(method.thisObject, name);
					String value = serialize(o);
					fieldValues.put(name, value);
				}
			} else {
				fieldValues = null;
			}

			Map<String, String> methodValues;
			if (config.methodNames != null && config.methodNames.size() > 0) {
				methodValues = new HashMap<String, String>(config.methodNames.size());
				for (String name : config.methodNames) {
					Object o = ReflectUtils.invokeMethodQuietly(method.thisObject, name);
					String value = serialize(o);
					methodValues.put(name, value);
				}
			} else {
				methodValues = null;
			}

			Reporter.logMethodEnter(config.caseId, currentThreadName(),
				params, memInfo, fieldValues, methodValues, rules);
		} else {
			// On exit, a thrown exception takes priority: its full stack trace becomes the
			// reported result, and the return value and return rules are ignored.
			Throwable throwable = method.getThrowable();
			Long executionTime = null;
			String res = null;
			List<RuleMatcher.MatchResult> rules = null;
			if (throwable != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				throwable.printStackTrace(pw);
				pw.flush();
				res = sw.toString();
			} else {
				// option 第 2 位（值 2）：采集返回值
				if ((option & 2) != 0
						&& method.hasReturnValue()) {
					Object r = method.getResult();

					// Return rules run only when bit 2 is set and the method returned normally. If
					// they yield no MatchResult, the exit is not reported at all, although the
					// entry already was.
					if (!isException && config.returnRules != null) {
						rules = new ArrayList<RuleMatcher.MatchResult>(1);
						RuleMatcher.collectValue(config.returnRules, r, rules);
						if (rules.size() == 0) {
							return;
						}
					}

					// 解析返回值并转为字符串
					res = serialize(r);
				}
			}

			// option 第 3 位（值 4）：采集执行耗时
			if ((option & 4) != 0) {
				// The difference is truncated to whole milliseconds; for example, 2,700,000 ns
				// gives 2 ms.
				long executionDelta = System.nanoTime() - method.startNanos;
				executionTime = TimeUnit.NANOSECONDS.toMillis(executionDelta);
			}

			// executionTime and res stay null when their option bits are off, and are passed to
			// Reporter as they are.
			Reporter.logWithList(
						config.caseId,
						currentThreadName(),
						executionTime, res, rules);
		}
	}

	/**
	 * A thread running the main Looper is reported as "main" whatever its Thread name. A thread
	 * without a Looper gets null from myLooper and falls through to its own name.
	 */
	static String currentThreadName() {
		Looper selfLooper = Looper.myLooper();
		if (selfLooper == Looper.getMainLooper()) {
			return "main";
		}
		return Thread.currentThread().getName();
	}

	static String serialize(Object object) {
		return serializer.serialize(object);
	}
}
