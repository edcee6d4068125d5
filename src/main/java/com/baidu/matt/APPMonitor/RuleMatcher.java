/*
 * Checks objects against rule trees from MonitorRules and collects a MatchResult for each rule
 * that a value fails. match() takes the configured data cases in order and skips any whose URL or
 * query parameters do not fit, or whose condition tree produces results. It returns the results of
 * the first rule tree that yields any, tagged with that case's id. MethodHookManager calls
 * collectValue directly for parameter and return rules.
 */
package com.baidu.matt.APPMonitor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RuleMatcher {
	private final MonitorConfig settings;

	public static class MatchResult {
		public String caseId;
		public String key;
		public String type;
		public String value;
	}
	
	public RuleMatcher(MonitorConfig settings) {
		this.settings = settings;
	}

	/**
	 * The same list is cleared and reused for each case, so only the chosen case's results come
	 * back. If no case applies, the list is empty.
	 */
	public List<MatchResult> match(String url, Object object, String receiver) {
		List<MatchResult> r = new ArrayList<MatchResult>(5);
		if (settings == null || settings.dataCases == null) {
			return r;
		}

		for (MonitorRules.CaseConfig m : settings.dataCases) {
			r.clear();

			if (!isExactParam(url, m.url)) {
				continue;
			}

			if (m.params != null) {
				// query参数部分判断
				boolean paramMatch = true;
				for (String param : m.params) {
					boolean found = isParamSuffix(url, param)
							|| isParamSuffix(receiver, param);
					if (!found) {
						paramMatch = false;
						break;
					}
				}
				if (!paramMatch) {
					continue;
				}
			}

			if (m.conditionTree != null) {
				collectValue(m.conditionTree, object, r);
				if (r.size() > 0) {
					r.clear();
					continue;
				}
			}

			collectValue(m.ruleTree, object, r);
			if (r.size() > 0) {
				for (MatchResult r1in : r) {
					r1in.caseId = m.caseId;
				}
				break;
			}
		}

		return r;
	}

	/**
	 * A segment of "." keeps the current object; any other segment is resolved with
	 * MonitorRules.getValue before the rule is tested. A failing rule records its id, key path and
	 * stringified value, and stops descent there. A passing or absent rule descends into the
	 * children when the value is non-null.
	 */
	public static void collectValue(MonitorRules.RuleNode parent, Object object,
			List<MatchResult> r) {
		if (!parent.segment.equals(".")) {
			object = MonitorRules.getValue(object, parent.segment);
		}

		if (parent.rule != null && !parent.rule.matches(object)) {
			MatchResult match = new MatchResult();
			match.value = Reporter.stringify(object);
			match.type = parent.rule.id;
			match.key = parent.keyPath;
			r.add(match);
		} else {
			if (parent.children != null && parent.children.size() > 0
					&& object != null) {
				collectRecursive(parent.children, object, r);
			}
		}
	}

	/**
	 * Lists, JSONArrays and Java arrays are flattened element by element, including nested ones,
	 * so each child rule is applied to every leaf. For example, a List of two int arrays of length
	 * 3 applies each child to six values.
	 */
	private static void collectRecursive(List<MonitorRules.RuleNode> children, Object v, List<MatchResult> r) {
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				collectRecursive(children, o, r);
			}
		} else if (v instanceof JSONArray) {
			JSONArray array = (JSONArray) v;
			for (int i = 0; i < array.length(); i++) {
				collectRecursive(children, array.opt(i), r);
			}
		} else if (v != null && v.getClass().isArray()) {
			int len = Array.getLength(v);
			for (int i = 0; i < len; i++) {
				collectRecursive(children, Array.get(v, i), r);
			}
		} else {
			// 遍历子节点
			for (MonitorRules.RuleNode node : children) {
				collectValue(node, v, r);
			}
		}
	}
	
	static boolean isExactParam(String url, String param) {
		boolean match = url != null && param != null;
		if (match) {
			int start = url.indexOf(param);
			if (start >= 0) {
				int nextindex = start + param.length();
				if (nextindex < url.length() && !param.endsWith("?")
						&& !param.endsWith("/")) {
					char ch = url.charAt(nextindex);
					if (ch != '?' && ch != '&' && ch != '/') {
						match = false;
					}
				}
			} else {
				match = false;
			}
		}
		return match;
	}

	/**
	 * True when the first occurrence of param is at the start of url or right after '&' or '?'.
	 * For example, "id=" matches "a?id=1" but not "a?uid=1".
	 */
	static boolean isParamSuffix(String url, String param) {
		boolean match = false;
		if (url != null) {
			int start = url.indexOf(param);
			if (start >= 0) {
				if (start > 0) {
					char ch = url.charAt(start - 1);
					if (ch == '&' || ch == '?') {
						match = true;
					}
				} else {
					match = true;
				}
			}
		}
		return match;
	}
}
