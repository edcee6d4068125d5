/*
 * Measures activity transition and cold-start latency by hooking Activity and ActivityThread
 * methods through DexposedBridge. start() installs the hooks and a ResetReceiver. Their callbacks
 * share this object's activities map, startTimeNanos and coldStart flag. A launch records the
 * target class with a timestamp. A later window-focus gain on that class turns the record into a
 * latency report, and that activity's onPause drops the record. unhookAll() removes the receiver
 * and the four hooks that start() installs.
 */
package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.baidu.matt.reflect.Logger;
import com.baidu.matt.reflect.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleTracker implements Lifecycle {
	/**
	 * Keyed by the fully qualified class name of the launched activity. The value holds the
	 * launching screen's name and the launch time, and a later launch of the same class overwrites
	 * it.
	 */
	final Map<String, ActivityRecord> activities = new HashMap<String, ActivityLifecycleTracker.ActivityRecord>(10);
	/**
	 * Set at construction. ActivityStartTimingHook moves it forward to each performLaunchActivity
	 * call while coldStart is true, and WindowFocusHook measures cold-start latency from it.
	 */
	long startTimeNanos = System.nanoTime();
	/**
	 * Cleared by the first startActivityForResult or the first focus gain. While it is true, a
	 * focus gain with no matching record is reported as cold start.
	 */
	boolean coldStart = true;
	private XC_MethodHook.Unhook startActivityUnhook = null;
	private XC_MethodHook.Unhook focusUnhook = null;
	XC_MethodHook.Unhook launchUnhook = null;
	private XC_MethodHook.Unhook pauseUnhook = null;
	private XC_MethodHook timingHook = new ActivityStartTimingHook(this);
	private XC_MethodHook startActivityHook = new StartActivityHook(this);
	private XC_MethodHook pauseHook = new ActivityPauseHook(this);
	private XC_MethodHook windowFocusHook = new WindowFocusHook(this);
	private BroadcastReceiver clearReceiver = new ResetReceiver(this);

	@Override
	public void start() {
		// Returns early when hooks are already in place, because resume() calls start() again.
		// Only the startActivityForResult and focus handles are checked.
		if (startActivityUnhook != null || focusUnhook != null) {
			return;
		}

		startActivityUnhook = DexposedBridge.findAndHookMethod(Activity.class,
				"startActivityForResult", Intent.class, "int", startActivityHook);

		focusUnhook = DexposedBridge.findAndHookMethod(Activity.class, "onWindowFocusChanged", "boolean",
				windowFocusHook);
		
		pauseUnhook = DexposedBridge.findAndHookMethod(Activity.class, "onPause", pauseHook);

		// ActivityThread is a hidden framework class reached by reflection. If it or its
		// performLaunchActivity signature is not found, the error is logged, launchUnhook stays
		// null and the other hooks remain.
		try {
			Class<?> cActivityThread = ReflectUtils.forName("android.app.ActivityThread");
			launchUnhook = DexposedBridge.findAndHookMethod(cActivityThread,
					"performLaunchActivity", "android.app.ActivityThread$ActivityClientRecord", Intent.class,
					timingHook);
		} catch (Throwable e) {
			Logger.error("Hook ActivityThread", e);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.baidu.matt.action.enterbackground");
		intentFilter.addAction("com.baidu.matt.action.enterforeground");
		// The two actions are the broadcasts sent by OnStartHook and OnStopHook. This registration
		// pairs with unregisterReceiver in unhookAll().
		APPMonitor.application().registerReceiver(clearReceiver, intentFilter);
	}

	/**
	 * Each handle is set to null after unhooking, so a later start() passes its guard and installs
	 * fresh hooks.
	 */
	public void unhookAll() {
		APPMonitor.application().unregisterReceiver(clearReceiver);
		
		if (startActivityUnhook != null) {
			startActivityUnhook.unhook();
			startActivityUnhook = null;
		}
		if (focusUnhook != null) {
			focusUnhook.unhook();
			focusUnhook = null;
		}
		if (launchUnhook != null) {
			launchUnhook.unhook();
			launchUnhook = null;
		}
		if (pauseUnhook != null) {
			pauseUnhook.unhook();
			pauseUnhook = null;
		}
	}

	/**
	 * Stored per launched activity: the name of the screen that launched it and the
	 * System.nanoTime() of the launch call.
	 */
	static class ActivityRecord {
		public final String activityName;
		public final long timestamp;

		public ActivityRecord(String activity, long time) {
			this.activityName = activity;
			this.timestamp = time;
		}
	}

	/**
	 * Hooks and the receiver stay installed while paused.
	 */
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		start();
	}

}
