/*
 * Parses JSON case definitions into condition objects and arranges them in a tree keyed by
 * slash-separated path segments. CaseConfig.parseCase is the entry point: it calls parseRuleTree
 * for each rule list, which calls parseRule once per item and then the recursive buildTree.
 * buildTree groups entries by their next segment and advances each entry's depth counter, so
 * RuleEntry objects are consumed by one build. getValue resolves one segment on either a
 * JSONObject or a plain object through reflection, and UniqueCondition relies on it to pull a key
 * out of each collection element.
 */
package com.baidu.matt.APPMonitor;

import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.matt.reflect.ReflectUtils;

public class MonitorRules {

	/**
	 * Requires "keyPath", "ruleDefine" and "id", and getString/getInt throw JSONException when any
	 * is missing. An unknown ruleDefine returns null, which parseRuleTree skips.
	 */
	public static RuleEntry parseRule(JSONObject json) throws JSONException {
		RuleEntry entry = new RuleEntry();

		entry.keyPath = json.getString("keyPath");
		// For example, "data/list/name" becomes ["data", "list", "name"], and buildTree consumes
		// one of these per tree level.
		entry.segments = entry.keyPath.split("/");

		Object value = null;
		if (json.has("value")) {
			value = json.get("value");
		}

		int defType = json.getInt("ruleDefine");
		String caseId = json.getString("id");
		switch (defType) {
		case 1:
			entry.rule = new EqualCondition(defType, caseId, value);
			break;
		case 2:
			entry.rule = new NotEqualCondition(defType, caseId, value);
			break;
		case 3:
		case 4:
		case 5:
			// For these types the value must be a "min,max" string such as "2,10". The cast and
			// the split inside RangeCondition throw on anything else, and parseCase turns that
			// into a null case.
			entry.rule = new RangeCondition(5, caseId, (String) value);
			break;
		case 6:
			entry.rule = new ExistsCondition(defType, caseId);
			break;
		case 7:
			if (value != null && value instanceof String)
				entry.rule = new UniqueCondition(defType, caseId, (String) value);
			break;
		default:
			return null;
		}

		return entry;
	}

	/**
	 * Entries whose keyPath is "." attach straight to the root, and if several do, the last one
	 * wins. All other entries are distributed into child nodes.
	 */
	public static RuleNode parseRuleTree(JSONArray arr) throws JSONException {
		RuleNode tree = new RuleNode();
		tree.segment = ".";
		List<RuleEntry> list = new ArrayList<RuleEntry>();

		for (int i = 0; i < arr.length(); i++) {
			RuleEntry entry = parseRule(arr.getJSONObject(i));
			if (entry == null)
				continue;
			if (entry.keyPath.equals(".")) {
				tree.rule = entry.rule;
				tree.keyPath = entry.keyPath;
			} else
				list.add(entry);
		}
		// With no non-root entries the root keeps children == null.
		if (list.size() > 0)
			buildTree(tree, list);
		return tree;
	}

	/**
	 * An entry whose depth has reached its segment count ends at this node and sets its rule, with
	 * the last such entry winning. The others are grouped by their next segment and recursed.
	 * Example: "a/b" and "a/c" both land in group "a" at depth 1, then split into child nodes "b"
	 * and "c" at depth 2, where each sets its rule.
	 */
	private static void buildTree(RuleNode parent, List<RuleEntry> list) {
		Map<String, List<RuleEntry>> map = new HashMap<String, List<RuleEntry>>();

		for (RuleEntry entry : list) {
			if (entry.depth == entry.segments.length) {
				parent.rule = entry.rule;
				parent.keyPath = entry.keyPath;
				continue;
			}

			String segment = entry.currentSegment();
			List<RuleEntry> group = map.get(segment);
			if (group == null) {
				group = new ArrayList<RuleEntry>(5);
				map.put(segment, group);
			}
			group.add(entry);
			// The depth is incremented after grouping, so the child call sees the next segment.
			// Passing the same entries to a second build would start at the advanced depth.
			entry.depth++;
		}

		// Recursion stops naturally: at a leaf every entry ends there, so the map is empty and
		// children becomes an empty list rather than null.
		parent.children = new ArrayList<MonitorRules.RuleNode>(map.size());

		// HashMap iteration order makes the order of the children unspecified.
		for (Map.Entry<String, List<RuleEntry>> entry : map.entrySet()) {
			RuleNode node = new RuleNode();
			node.segment = entry.getKey();
			buildTree(node, entry.getValue());
			parent.addChild(node);
		}
	}

	/**
	 * For JSON, opt returns null when the key is absent. Any other parent is read as a field by
	 * reflection.
	 */
	public static Object getValue(Object parent, String key) {
		if (parent instanceof JSONObject) {
			JSONObject json = (JSONObject) parent;
			return json.opt(key);
		}

		return ReflectUtils.getFieldValue(parent, key);
	}

	public static class RuleNode {
		public String segment;
		public String keyPath;
		public Condition rule;
		public List<RuleNode> children;

		public void addChild(RuleNode node) {
			if (children == null)
				children = new ArrayList<RuleNode>(5);
			children.add(node);
		}
	}

	public static class CaseConfig {
		public String caseId;
		public String url;
		public List<String> params;

		public RuleNode conditionTree;
		public RuleNode ruleTree;

		/**
		 * Returns null for any type other than 2, and also when any step throws, such as a missing
		 * key, a bad rule or an encoding failure. A case is therefore either fully parsed or
		 * dropped.
		 */
		public static CaseConfig parseCase(JSONObject json) {
			CaseConfig conf = null;

			try {
				int type = json.getInt("type");
				if (type != 2)
					return conf;
				conf = new CaseConfig();

				conf.caseId = json.getString("caseId");
				conf.url = json.getString("url");

				if (json.has("params")) {
					JSONObject params = json.getJSONObject("params");
					// Each entry is stored as name=value, with only the value URL-encoded. For
					// example, {"q":"a b"} gives "q=a+b".
					conf.params = new ArrayList<String>(params.length());
					Iterator<String> it = params.keys();
					StringBuilder sb = new StringBuilder(128);
					while (it.hasNext()) {
						String name = it.next();
						String value = params.getString(name);
						sb.setLength(0);
						sb.append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
						conf.params.add(sb.toString());
					}
				}

				if (json.has("conditionRuleList"))
					conf.conditionTree = parseRuleTree(json.getJSONArray("conditionRuleList"));
				if (json.has("ruleList"))
					conf.ruleTree = parseRuleTree(json.getJSONArray("ruleList"));
			} catch (Exception e) {
				conf = null;
			}

			return conf;
		}
	}

	// --------------------------------------------------------------------------------------------
	// Rules
	// --------------------------------------------------------------------------------------------

	public static abstract class Condition {
		public final int type;
		public final String id;

		public Condition(int type, String id) {
			this.type = type;
			this.id = id;
		}

		public abstract boolean matches(Object value);
	}

	public static class EqualCondition extends Condition {
		public final String expected;

		/**
		 * The expected value is kept as text and compared with String.valueOf, so a rule value of
		 * 5 matches an Integer 5 as well as the string "5".
		 */
		public EqualCondition(int type, String id, Object caseValue) {
			super(type, id);
			expected = String.valueOf(caseValue);
		}

		@Override
		public boolean matches(Object value) {
			if (value == null && expected == null)
				return true;
			if (value == null || expected == null)
				return false;
			return expected.equals(String.valueOf(value));
		}
	}

	/**
	 * Negation of EqualCondition, using the same text comparison.
	 */
	public static class NotEqualCondition extends Condition {
		public final String expected;

		public NotEqualCondition(int type, String id, Object caseValue) {
			super(type, id);
			expected = String.valueOf(caseValue);
		}

		@Override
		public boolean matches(Object value) {
			if (value == null && expected == null)
				return false;
			if (value == null || expected == null)
				return true;
			return !expected.equals(String.valueOf(value));
		}
	}

	public static class RangeCondition extends Condition {
		public double min;
		public double max;

		/**
		 * A blank side leaves that bound open. For example, ",7" gives min -Double.MAX_VALUE and
		 * max 7, and any string that does not split into exactly two parts leaves both bounds
		 * open.
		 */
		public RangeCondition(int type, String id, String range) {
			super(type, id);
			String[] parts = range.split(",");
			if (parts.length == 2) {
				if (parts[0].trim().length() == 0)
					this.min = -Double.MAX_VALUE;
				else
					this.min = Double.valueOf(parts[0]);

				if (parts[1].trim().length() == 0)
					this.max = Double.MAX_VALUE;
				else
					this.max = Double.valueOf(parts[1]);
			} else {
				this.min = -Double.MAX_VALUE;
				this.max = Double.MAX_VALUE;
			}
		}

		@Override
		public boolean matches(Object value) {
			// A null value passes only when the minimum truncates to zero or below. Numbers are
			// compared as doubles, while strings, JSON arrays, collections and Java arrays compare
			// their length against the bounds truncated to int. For example, "2.9,5" accepts
			// lengths 2 through 5.
			if (value == null)
				return (int) this.min <= 0;
			if (value instanceof Number)
				return ((Number) value).doubleValue() >= min && ((Number) value).doubleValue() <= max;
			else if (value instanceof String)
				return ((String) value).length() >= (int) min && ((String) value).length() <= (int) max;
			else if (value instanceof JSONArray)
				return ((JSONArray) value).length() >= (int) min && ((JSONArray) value).length() <= (int) max;
			else if (value instanceof Collection)
				return ((Collection<?>) value).size() >= (int) min && ((Collection<?>) value).size() <= (int) max;
			else if (value.getClass().isArray())
				return Array.getLength(value) >= (int) min && Array.getLength(value) <= (int) max;
			// Values of any other type always pass.
			return true;
		}
	}

	public static class ExistsCondition extends Condition {
		public ExistsCondition(int type, String id) {
			super(type, id);
		}

		@Override
		public boolean matches(Object value) {
			return value != null;
		}
	}

	/**
	 * The rule value is a key path evaluated on each element of a JSON array, collection or Java
	 * array. The condition fails on the first repeated key text, and null or non-container values
	 * pass. For example, path "id" over [{"id":1},{"id":1}] yields "1" twice and fails.
	 */
	public static class UniqueCondition extends Condition {
		public final String[] pathSegments;

		public UniqueCondition(int type, String id, String keyPath) {
			super(type, id);
			this.pathSegments = keyPath.split("/");
		}

		@Override
		public boolean matches(Object value) {
			Set<String> set = new HashSet<String>();

			if (value instanceof JSONArray) {
				JSONArray arr = (JSONArray) value;
				for (int i = 0; i < arr.length(); i++) {
					if (!set.add(segmentValue(arr.opt(i))))
						return false;
				}
				return true;
			}

			if (value instanceof Collection) {
				Collection<?> c = (Collection<?>) value;
				for (Object o : c) {
					if (!set.add(segmentValue(o)))
						return false;
				}
				return true;
			}

			if (value != null && value.getClass().isArray()) {
				int len = Array.getLength(value);
				for (int i = 0; i < len; i++) {
					if (!set.add(segmentValue(Array.get(value, i))))
						return false;
				}
				return true;
			}

			return true;
		}

		/**
		 * Walks the path from the element. A "." segment stops the walk and uses the current
		 * value. A null reached along the way yields the text "null", so two elements both lacking
		 * the key count as duplicates.
		 */
		private String segmentValue(Object value) {
			for (int i = 0; i < pathSegments.length; i++) {
				if (value == null)
					return "null";

				if (".".equals(pathSegments[i]))
					break;

				value = getValue(value, pathSegments[i]);
			}
			return String.valueOf(value);
		}

	}

	public static class RuleEntry {
		public String[] segments;
		public Condition rule;
		public String keyPath;
		public int depth = 0;

		/**
		 * This throws when depth equals segments.length, which buildTree avoids by checking for
		 * the end of the path before calling it.
		 */
		public String currentSegment() {
			return segments[depth];
		}
	}

}
