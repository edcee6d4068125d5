/*
 * On each window-focus gain, reports the time from the matching launch record to now as a
 * transition latency. During cold start with no record, it reports the time since the tracker's
 * start time as cold-start latency instead. Focus losses are ignored.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.XC_MethodHook;

import java.util.concurrent.TimeUnit;

class WindowFocusHook extends XC_MethodHook {
	final ActivityLifecycleTracker tracker;

	WindowFocusHook(ActivityLifecycleTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		boolean hasFocus = (Boolean) param.args[0];
		if (hasFocus) {
			long currentTime = System.nanoTime();
			String className = param.thisObject.getClass().getName();
			ActivityLifecycleTracker.ActivityRecord ar = tracker.activities.get(className);
			if (ar != null) {
				// 启动其他界面耗时
				long executionDelta = currentTime - ar.timestamp;
				Reporter.logLatency(ar.activityName,
						param.thisObject.getClass().getSimpleName(),
						TimeUnit.NANOSECONDS.toMillis(executionDelta));
				
				// Clears every pending record, not only this one, so launches still pending for
				// other classes are not reported.
				tracker.activities.clear();
			} else {
				// 冷启动耗时
				if (tracker.coldStart) {
					// The performLaunchActivity hook only moves the cold-start time, so it is
					// removed once that latency has been reported.
					if (tracker.launchUnhook != null) {
						tracker.launchUnhook.unhook();
						tracker.launchUnhook = null;
					}

					long executionDelta = currentTime - tracker.startTimeNanos;
					Reporter.logMessage("activity:" + className);
					Reporter.logLatency(""
							, param.thisObject.getClass().getSimpleName()
							, TimeUnit.NANOSECONDS.toMillis(executionDelta));
				}
			}

			tracker.coldStart = false;
		}
	}

}
