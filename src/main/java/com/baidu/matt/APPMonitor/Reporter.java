/*
 * Static front end that turns monitoring events into report tasks run on a single background
 * thread. Each log method stamps the time in seconds and captures context such as the behaviour
 * log or memory figures on the caller's thread, then posts a task to a handler bound to
 * LogWorker's looper. init must run first, because it starts that thread and creates the handler;
 * until then every posting method dereferences a null handler. setConfig decides which network,
 * business and latency events pass and rebuilds the rule matcher used by logCustomEvent. writeLog
 * hands a line to LogWorker, which appends it to a file in the app's files directory and uploads
 * that file as multipart data once size, time and network conditions allow, together with the
 * shared commonParams and request counts.
 */
package com.baidu.matt.APPMonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.matt.reflect.AppInfo;
import com.baidu.matt.reflect.DeviceInfo;
import com.baidu.matt.reflect.HttpUploader;
import com.baidu.matt.reflect.Logger;

/**
 * 黑匣子
 * 
 */
public class Reporter {
	/**
	 * Set once in init and used for network checks and the log file location.
	 */
	private static Context appContext = null;
	/**
	 * Also serves as the init-done flag: non-null means init has already run. It is sent as form
	 * fields with every upload.
	 */
	static Map<String, String> commonParams = null;

	private static MonitorConfig config = null;
	private static RuleMatcher sampler = null;

	/**
	 * Minimum latency for logLatency. The default of Long.MAX_VALUE suppresses every latency
	 * report.
	 */
	private static long sampleLimit = Long.MAX_VALUE;

	// ----------------------------------------------------------------------------------------------

	static LogWorker worker = new LogWorker();

	/**
	 * Synchronized and idempotent. worker.start() must come before getLooper(), which returns null
	 * for a thread that is not alive and otherwise waits until the looper is prepared, which in
	 * turn happens only after initLogFile.
	 */
	static synchronized void init(Context context) {
		if (commonParams != null)
			return;

		appContext = context;
		commonParams = new HashMap<String, String>(10);
		AppInfo.fillAppParams(commonParams, context);
		DeviceInfo.fillDeviceParams(commonParams, context);
		//统一使用CUID
		String cuid = APPMonitor.getCuid();
		// put replaces any value already stored under "cuid".
		if (cuid != null) {
			commonParams.put("cuid", cuid);
		}

		worker.start();
		handler = new Handler(worker.getLooper());
	}

	/**
	 * A null config keeps the previous sampleLimit, yet the sampler is still rebuilt from null.
	 * Example: with activity monitoring on and maxActivityRespTime of 800, logLatency reports
	 * latencies from 800 to 9000.
	 */
	static void setConfig(MonitorConfig config) {
		Reporter.config = config;
		if (config != null) {
			if (config.isMonitorActivity)
				sampleLimit = config.maxActivityRespTime;
			else
				sampleLimit = Long.MAX_VALUE;
		}
		Reporter.sampler = new RuleMatcher(config);
	}

	// ----------------------------------------------------------------------------------------------

	static void scheduleFlush() {
		// The flush runs on the worker thread, so it is serialized with every queued write.
		handler.post(new FlushTask());
	}

	// ----------------------------------------------------------------------------------------------
	static Map<String, Long> requestCounts = new HashMap<String, Long>();
	/**
	 * Reported as "begin" in the request-count record that buildRequestStats writes.
	 */
	static long requestBegin = 0;
	/**
	 * Null until init; every posting method below dereferences it.
	 */
	static Handler handler = null;

	// ----------------------------------------------------------------------------------------------
	// Core Reporting Functions
	// ----------------------------------------------------------------------------------------------

	public static void logNetworkEvent(final String url, final int code, final String message, final String response) {
		// Network events are dropped when no config is set, when network monitoring is off, or
		// when there is no available connection.
		if (config == null || !config.isMonitorNet)
			return;
		if (!isNetworkAvailable()) {
			return;
		}

		final String network = getNetworkType();
		final long occurTime = System.currentTimeMillis() / 1000;
		// The behaviour log is taken now, on the caller's thread, so it reflects the moment of the
		// event rather than the moment the task runs.
		final String behaviorLog = HttpMonitorBase.uploadBehavior ? ActionMonitor.getInstance().getActionLog() : null;

		handler.post(new NetworkErrorReportTask(occurTime, network, code, message, response, url, behaviorLog));

	}

	/**
	 * Unlike logNetworkEvent, this does not check connectivity.
	 */
	public static void logPageEvent(final String url, final int code, final String message, final String response) {
		if (config == null || !config.isMonitorBusinessError)
			return;

		final long occurTime = System.currentTimeMillis() / 1000;
		final String behaviorLog = HttpMonitorBase.uploadBehavior ? ActionMonitor.getInstance().getActionLog() : null;

		handler.post(new ErrorReportTask(occurTime, code, message, response, url, behaviorLog));

	}

	/**
	 * Arrays print element by element instead of as a type and hash code. For example, int[]{1,2}
	 * gives "[1, 2]". The null check matters because getClass would throw on null.
	 */
	public static String stringify(Object value) {
		if (value == null)
			return "null";

		if (value.getClass().isArray()) {
			if (value instanceof Object[])
				return Arrays.toString((Object[]) value);
			if (value instanceof boolean[])
				return Arrays.toString((boolean[]) value);
			if (value instanceof byte[])
				return Arrays.toString((byte[]) value);
			if (value instanceof char[])
				return Arrays.toString((char[]) value);
			if (value instanceof double[])
				return Arrays.toString((double[]) value);
			if (value instanceof float[])
				return Arrays.toString((float[]) value);
			if (value instanceof int[])
				return Arrays.toString((int[]) value);
			if (value instanceof long[])
				return Arrays.toString((long[]) value);
			if (value instanceof short[])
				return Arrays.toString((short[]) value);
		}

		return String.valueOf(value);
	}

	/**
	 * 规则过滤
	 */
	public static void logCustomEvent(String subject, String msg, Object groupId) {
		// The field is copied to a local so that a concurrent setConfig cannot swap the matcher
		// between the null check and the match.
		RuleMatcher rule = sampler;
		if (rule == null)
			return;

		List<RuleMatcher.MatchResult> list = rule.match(subject, groupId, msg);
		if (list.size() > 0) {
			// A single match is logged field by field. Several matches are joined into bracketed
			// lists with a trailing comma, so keys a and b give "[a,b,]".
			if (list.size() == 1) {
				RuleMatcher.MatchResult mr = list.get(0);
				logRecord(subject, msg, mr.key, stringify(mr.value), mr.type, mr.caseId);
			} else {
				StringBuilder kb = new StringBuilder(256);
				StringBuilder vb = new StringBuilder(256);
				StringBuilder tb = new StringBuilder(256);
				StringBuilder cb = new StringBuilder(256);
				kb.append("[");
				vb.append("[");
				tb.append("[");
				cb.append("[");
				for (RuleMatcher.MatchResult mr : list) {
					kb.append(mr.key).append(",");
					vb.append(mr.value).append(",");
					tb.append(mr.type).append(",");
					cb.append(mr.caseId).append(",");
				}
				kb.append("]");
				vb.append("]");
				tb.append("]");
				cb.append("]");

				logRecord(subject, msg, kb.toString(), vb.toString(), tb.toString(), cb.toString());
			}
		}
	}

	public static void logFlag(String url, String urlRawParams, String json, boolean parseObj) {
		// The JSON is parsed on the worker thread, not the caller's.
		handler.post(new ResponseParseTask(json, parseObj, url, urlRawParams));
	}

	// ----------------------------------------------------------------------------------------------
	// Public Utils
	// ----------------------------------------------------------------------------------------------

	public static void post(Runnable r) {
		handler.post(r);
	}

	public static void cancel(Runnable r) {
		// Only removes instances of r that are still queued; a task that has already started is
		// unaffected.
		handler.removeCallbacks(r);
	}

	public static void postDelayed(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	public static void logRecord(String subject, String msg, String key, String value, String type, String caseId) {
		final long currentTime = System.currentTimeMillis() / 1000;
		handler.post(new KeyValueReportTask(currentTime, key, value, type, caseId, msg, subject));

	}

	static void logMethodEnter(String caseId, String thread, List<String> params, String memory,
			Map<String, String> fields, Map<String, String> methods, List<RuleMatcher.MatchResult> rules) {
		final long currentTime = System.currentTimeMillis() / 1000;
		handler.post(new MethodEnterReportTask(currentTime, caseId, thread, memory, params, fields, methods, rules));
	}

	static void logWithList(String caseId, String thread, Long execTime, String returnValue, List<RuleMatcher.MatchResult> rules) {
		long currentTime = System.currentTimeMillis() / 1000;
		handler.post(new MethodExitReportTask(currentTime, caseId, thread, returnValue, execTime, rules));
	}

	static void logCode(int ret, int errorNo, String errorMsg) {
		final long currentTime = System.currentTimeMillis() / 1000;
		handler.post(new ErrorCodeReportTask(currentTime, ret, errorNo, errorMsg));
	}

	// ----------------------------------------------------------------------------------------------
	// Internal Functions
	// ----------------------------------------------------------------------------------------------

	static void matchesFilter(String text) {
		// With no config nothing is filtered or logged.
		if (config == null)
			return;

		boolean include = false;

		// A match on any non-empty include word logs the text, whatever the exclude list says.
		// Example: include ["crash"] and exclude ["debug"] log "debug crash".
		if (config.includeWords != null) {
			for (String s : config.includeWords) {
				if (s.length() > 0 && text.contains(s)) {
					include = true;
					break;
				}
			}
		}

		// Without an include match the text is logged unless an exclude word occurs in it. An
		// empty exclude word occurs in every text. With a null exclude list, nothing reaches this
		// branch's logging.
		if (!include && config.excludeWords != null) {
			include = true;
			for (String s : config.excludeWords) {
				if (text.contains(s)) {
					include = false;
					break;
				}
			}
		}

		if (include) {
			String currentActivity = ForegroundActivityTracker.getCurrentActivityName();
			logBehavior(text, currentActivity);
		}
	}

	static void logBehavior(String msg, String cls) {
		long now = System.currentTimeMillis() / 1000;
		String behavior = ActionMonitor.getInstance().getActionLog();
		handler.post(new ToastReportTask(now, msg, cls, behavior));
	}

	static void logValue(long value, String name) {
		long now = System.currentTimeMillis() / 1000;
		String behavior = ActionMonitor.getInstance().getActionLog();
		handler.post(new DelayReport(now, name, value, behavior));
	}

	// ----------------------------------------------------------------------------------------------

	static void logLatency(final String from, final String to, final long latency) {
		// Only latencies from sampleLimit to 9000 inclusive are reported. With a sampleLimit of
		// 800, a latency of 500 or 9500 is dropped and 1200 is sent.
		if (latency < sampleLimit || latency > 9000)
			return;

		final long currentTime = System.currentTimeMillis() / 1000;
		final String pss = DeviceInfo.getProcessPss(APPMonitor.context());
		final String mem = DeviceInfo.getAvailMemory(APPMonitor.context());
		handler.post(new ActivitySwitchReport(currentTime, from, to, latency, pss, mem));
	}

	/**
	 * Captures the main thread's stack at call time and appends the given trace below an arrow
	 * separator. Hook-bridge frames are skipped in both traces.
	 */
	static void logStackTrace(StackTraceElement[] ex) {
		long begin = System.currentTimeMillis() / 1000;
		String pss = DeviceInfo.getProcessPss(APPMonitor.context());
		String mem = DeviceInfo.getAvailMemory(APPMonitor.context());
		String disk = DeviceInfo.getAvailDiskText();
		StackTraceElement[] main = Looper.getMainLooper().getThread().getStackTrace();

		StringBuilder sb = new StringBuilder();

		if (main != null) {
			boolean lastBaidu = false;
			for (int i = 0; i < main.length; i++) {
				if (main[i] == null)
					continue;
				String s = main[i].toString();
				if (s.startsWith("com.baidu.matt.dexposed.DexposedBridge.invokeOriginalMethodNative")
						|| s.startsWith("com.baidu.matt.dexposed.DexposedBridge.handleHookedMethod"))
					continue;

				// Frames are checked only until one containing the shorter substring is seen. If a
				// frame from the monitor's own package prefix comes first, the whole report is
				// abandoned, and later frames of that package are kept.
				if (!lastBaidu) {
					if (s.startsWith("com.baidu.matt")) {
						Logger.debug("igonre anr: " + s);
						return;
					} else {
						lastBaidu = s.contains("baidu");
					}
				}
				sb.append(s).append("\n");
			}
		}

		// The second trace gets only the bridge-frame filter, never the abandon check.
		if (ex != null) {
			sb.append("   ^\n   |\n   |\n");

			for (int i = 0; i < ex.length; i++) {
				if (ex[i] == null)
					continue;
				String s = ex[i].toString();
				if (s.startsWith("com.baidu.matt.dexposed.DexposedBridge.invokeOriginalMethodNative")
						|| s.startsWith("com.baidu.matt.dexposed.DexposedBridge.handleHookedMethod"))
					continue;

				sb.append(s).append("\n");
			}
		}

		String trace = sb.toString();

		String cls = ForegroundActivityTracker.getCurrentActivityName();
		String behavior = ActionMonitor.getInstance().getActionLog();
		handler.post(new StackTraceReport(begin, cls, trace, pss, mem, disk, behavior));
	}

	// ----------------------------------------------------------------------------------------------

	/**
	 * 最原始的log功能
	 * 
	 * @param log
	 *            记录的内容
	 */
	public static void logMessage(String log) {
		// A null log is ignored.
		if (log != null) {
			final long currentTime = System.currentTimeMillis() / 1000;
			handler.post(new MessageReportTask(currentTime, log));
		}

	}

	/**
	 * 记录duration
	 * 
	 * @param duration
	 *            时间段
	 */
	public static void logDuration(long duration) {
		// Unlike most other methods here, this records no timestamp of its own.
		handler.post(new DurationReportTask(duration));
	}

	/**
	 * 记录 durationName 和duration
	 * 
	 * @param durationName
	 *            时间段的名字
	 * @param duration
	 *            时间段
	 */
	public static void logNamedDuration(String durationName, long duration) {
		final long currentTime = System.currentTimeMillis() / 1000;
		handler.post(new NamedDurationReportTask(currentTime, durationName, duration));
	}

	/**
	 * 记录 code 和 log
	 * 
	 * @param code
	 *            待记录的code
	 * @param log
	 *            记录的内容
	 */

	public static void logIdEvent(int code, String log) {
		final String behavior = ActionMonitor.getInstance().getActionLog();
		handler.post(new CodeLogReportTask(code, log, behavior));
	}

	/**
	 * 记录 timestamp
	 * 
	 * @param timestamp
	 */
	public static void logTimestamp(long timestamp) {
		final long currentTime = System.currentTimeMillis() / 1000;
		final String behaviorLog = ActionMonitor.getInstance().getActionLog();
		handler.post(new TimestampReportTask(currentTime, timestamp, behaviorLog));
	}

	/**
	 * 记录 name 和value
	 * 
	 * @param name
	 * @param value
	 */
	public static void logPair(String name, String value) {
		handler.post(new PairReportTask(name, value));
	}

	// ----------------------------------------------------------------------------------------------
	// Log Worker
	// ----------------------------------------------------------------------------------------------

	static void writeLog(String line) {
		// LogWorker's file and timer fields are unsynchronized, so calling this from the worker's
		// own thread, where handler tasks run, keeps them single-threaded.
		worker.writeAndUpload(line);
	}

	// ----------------------------------------------------------------------------------------------
	// Network Functions
	// ----------------------------------------------------------------------------------------------

	private static boolean isNetworkAvailable() {
		// Needs appContext, so it is only valid after init. No active network counts as
		// unavailable.
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? false : info.isAvailable();
	}

	static String getNetworkType() {

		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable())
			return "DISCONNECTED";

		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			// A mobile connection yields "WWAN_" plus the subtype name and the operator text. An
			// unlisted type yields "Net" plus its number, so ethernet (9) gives "Net9".
			return "WWAN_" + info.getSubtypeName() + "_" + DeviceInfo.getSimOperator2(appContext);
		default:
			return "Net" + info.getType();
		}
	}

	// ----------------------------------------------------------------------------------------------
	// LogWorker - Worker Thread for Upload Log File
	// ----------------------------------------------------------------------------------------------

	static class LogWorker extends HandlerThread {
		private File logFile;
		private long fileSize = 0;

		/**
		 * Static and overwritten by initLogFile when the thread starts.
		 */
		private static long maxFileSize = 2 * 1024 * 1024;
		/**
		 * Once the file reaches this size, an upload is due even before the interval has passed.
		 */
		private static long minUploadSize = 100 * 1024;

		private long lastUploadTime = 0;
		private long uploadInterval = 5 * 60 * 1000; // 5 min

		/**
		 * Once set, it is never cleared, and writeAndUpload drops all further lines.
		 */
		private boolean serverRejected = false;

		public LogWorker() {
			super("appm worker");
			setPriority(MAX_PRIORITY);
			setUncaughtExceptionHandler(new WorkerUncaughtHandler(this));
		}

		@Override
		public void run() {
			// Opening the file before super.run() prepares the looper ensures it is ready before
			// the handler exists or any task runs.
			initLogFile();
			super.run();
		}

		public void requestUpload() {
			// A zero last upload time makes the interval test pass. Data and network are still
			// required.
			lastUploadTime = 0;
			writeAndUpload(null);
		}

		public void writeAndUpload(String text) {
			if (serverRejected)
				return;

			if (text != null)
				Logger.debug(text);

			appendLine(text);

			if (shouldUpload()) {
				// On success the file is cleared, the timer restarts and a release task is queued
				// just after the next interval. On failure the timer is set back half an interval,
				// so the retry comes after about 2.5 minutes instead of 5.
				if (uploadLogFile()) {
					clearLogFile();
					lastUploadTime = System.currentTimeMillis();
					handler.postDelayed(new ReleaseWorkerTask(this), uploadInterval + 10);
				} else {
					lastUploadTime = System.currentTimeMillis() - uploadInterval / 2;
				}
			}
		}

		public boolean shouldUpload() {
			// Nothing is due when the file is empty or missing and there are no request counts.
			if ((fileSize == 0 || logFile == null || !logFile.exists()) && requestCounts.size() == 0) {
				return false;
			}

			long now = System.currentTimeMillis();

			// A wifi-only setting blocks uploads over any other connection type.
			if (now - lastUploadTime >= uploadInterval || fileSize >= minUploadSize) {
				ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info == null)
					return false;

				if (!info.isAvailable())
					return false;

				if (APPMonitor.isWifiOnly() && info.getType() != ConnectivityManager.TYPE_WIFI) {
					return false;
				}

				return true;
			}

			return false;
		}

		private void initLogFile() {
			// The configured size is multiplied by 1000, so 2048 gives 2,048,000 bytes. fileSize
			// resumes from a file left over from an earlier run.
			maxFileSize = APPMonitor.getMaxLogSize() * 1000;
			File cache = appContext.getFilesDir();
			File folder = new File(cache, "matt");
			if (!folder.exists())
				folder.mkdirs();
			logFile = new File(folder, "appm_log.txt");
			fileSize = logFile.length();
		}

		private void appendLine(String text) {
			if (text != null && text.length() != 0) {
				if (Debug.isDebuggerConnected()) {
				}
				// Once fileSize reaches the limit, lines are dropped silently until an upload
				// clears the file.
				if (fileSize < maxFileSize) {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(logFile, true);
						byte[] buffer = text.getBytes("UTF-8");
						out.write(buffer);
						out.write("\n".getBytes("UTF-8"));
						// The stream is also closed again in finally, which covers the case where
						// a write throws before this point.
						out.close();
						fileSize += buffer.length;
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Throwable e) {
							}
						}
					}
				}
			}
		}

		private void clearLogFile() {
			fileSize = 0;
			logFile.delete();
		}

		/**
		 * Produces a type 10 record such as
		 * {"type":10,"begin":b,"end":e,"request":[{"url":"/a","num":3}]}. The counts are cleared
		 * even when building the JSON failed, in which case null is returned and appendLine
		 * ignores it.
		 */
		private String buildRequestStats() {
			String json = null;
			if (requestCounts.size() != 0) {
				long now = System.currentTimeMillis() / 1000;
				JSONObject obj = new JSONObject();
				try {
					obj.put("type", 10);
					obj.put("begin", requestBegin);
					obj.put("end", now);
					JSONArray arr = new JSONArray();
					for (Map.Entry<String, Long> kv : requestCounts.entrySet()) {
						JSONObject item = new JSONObject();
						item.put("url", kv.getKey());
						item.put("num", kv.getValue());
						arr.put(item);
					}
					obj.put("request", arr);
					json = obj.toString();
				} catch (Throwable e) {
				}
				Logger.debug(json);
				requestCounts.clear();
			}
			return json;
		}

		private boolean uploadLogFile() {
			// Stats are appended only while the file is under its limit, but buildRequestStats
			// clears the counts only when it is called.
			if (fileSize < maxFileSize)
				appendLine(buildRequestStats());

			// Having nothing to send counts as success, so the caller clears the file and restarts
			// the timer.
			if (fileSize == 0 || logFile == null || !logFile.exists())
				return true;

			// While a debugger is attached, this reports success without sending anything, so
			// writeAndUpload clears the file and its lines are discarded.
			if (Debug.isDebuggerConnected()) {
				return true;
			}

			Map<String, File> files = new HashMap<String, File>();
			files.put("log", logFile);

			HttpURLConnection con = HttpUploader.postMultipart("http://appm.example:8080/monitor/uploadwarningdev",
					commonParams, files, true);
			if (con != null) {
				try {
					// Any HTTP 200 counts as success, even if the body carries a non-zero
					// error_code or fails to parse. Only error_code "100001" stops the worker for
					// good.
					if (con.getResponseCode() == 200) {
						String resp = null;
						try {
							resp = HttpUploader.readResponse(con);
							JSONObject r = new JSONObject(resp);
							if (r.has("error_code") && "100001".equals(r.getString("error_code"))) {
								serverRejected = true;
							}
							if (r.has("error_code") && !"0".equals(r.getString("error_code"))) {
								Logger.debug("Upload res failed: " + r);
							}
						} catch (Throwable e) {
							Logger.error("Upload res: " + resp, e);
						}
						return true;
					}
				} catch (Exception e) {
					Logger.error("Upload Log: ", e);
				} finally {
					// The connection is released on every path once it exists. Non-200 responses
					// and exceptions fall through to false, which triggers the shortened retry.
					con.disconnect();
				}
			}
			return false;
		}

	}
}
