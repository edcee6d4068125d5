/*
 * Before each Activity.startActivityForResult, records the target class with the current screen
 * name (or "N/A") and the launch time, logs the target, and ends the cold-start phase. An intent
 * without a component leaves no record, so its target's focus gain is not timed as a transition.
 */
package com.baidu.matt.APPMonitor;

import android.content.ComponentName;
import android.content.Intent;

import com.baidu.matt.dexposed.XC_MethodHook;

class StartActivityHook extends XC_MethodHook {
	final ActivityLifecycleTracker tracker;

	StartActivityHook(ActivityLifecycleTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
		String source = ForegroundActivityTracker.getCurrentActivityName();
		if (source == null) {
			source = "N/A";
		}
		// 启动页面
		Intent intent = (Intent) param.args[0];
		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			String className = componentName.getClassName();
			tracker.activities.put(className, new ActivityLifecycleTracker.ActivityRecord(source, System.nanoTime()));
			Reporter.logMessage("activity:" + componentName.getClassName());
		}

		// 恢复为false
		tracker.coldStart = false;
	}
	
}
