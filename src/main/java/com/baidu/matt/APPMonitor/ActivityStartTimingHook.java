/*
 * Runs before ActivityThread.performLaunchActivity while cold start is still in progress and moves
 * the tracker's start time up to that call. The cold-start latency that WindowFocusHook reports
 * therefore spans from the latest launch to the first focus gain.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.XC_MethodHook;

import java.util.concurrent.TimeUnit;

class ActivityStartTimingHook extends XC_MethodHook {
	final ActivityLifecycleTracker tracker;

	ActivityStartTimingHook(ActivityLifecycleTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
		if (tracker.coldStart) {
			// 计算框架耗时
			long currentTime = System.nanoTime();
			long delayMillis = TimeUnit.NANOSECONDS.toMillis(currentTime - tracker.startTimeNanos);
			if (delayMillis > 1500L) {
			}
			tracker.startTimeNanos = currentTime;
		}
	}

}
