/*
 * Before any Activity.onPause runs, removes the launch record keyed by that activity's class name,
 * so its next focus gain is not timed from that record.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.XC_MethodHook;

class ActivityPauseHook extends XC_MethodHook {
	final ActivityLifecycleTracker tracker;

	ActivityPauseHook(ActivityLifecycleTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
		String className = param.thisObject.getClass().getName();
		tracker.activities.remove(className);
	}

}
