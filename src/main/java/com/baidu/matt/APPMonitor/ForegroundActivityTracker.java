/*
 * Tracks whether any activity is started, and which one started last, by hooking Activity.onStart
 * and onStop. It also builds a readable screen name from an activity plus its visible support
 * fragments. OnStartHook and OnStopHook update the shared static count and current activity and
 * broadcast the foreground and background transitions. StartActivityHook reads the current name as
 * the source of each launch.
 */
package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.baidu.matt.dexposed.DexposedBridge;

import java.lang.reflect.Field;
import java.util.List;

public class ForegroundActivityTracker {
	/**
	 * Number of activities between onStart and onStop. Moving from 0 to 1 triggers the
	 * enter-foreground broadcast, and returning to 0 triggers the enter-background one.
	 */
	static volatile int foregroundCount = 0;
	static Activity foregroundActivity = null;

	/**
	 * Must run before isInForeground or getCurrentActivityName can report anything. The Unhook
	 * handles are discarded, so nothing here can remove these hooks.
	 */
	public static void hookLifecycle() {
		DexposedBridge.findAndHookMethod(Activity.class, "onStart", new OnStartHook());
		DexposedBridge.findAndHookMethod(Activity.class, "onStop", new OnStopHook());
	}

	public static boolean isInForeground() {
		return foregroundCount > 0;
	}

	public static String getCurrentActivityName() {
		return getActivityName(foregroundActivity);
	}
	
	/**
	 * Example: a FragmentActivity MainActivity showing visible fragments A and B, where A hosts a
	 * visible child C, yields "MainActivity(A(C),B)". A null activity or any exception yields
	 * null.
	 */
	public static String getActivityName(Activity activity) {
		try {
			if (activity != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(activity.getClass().getSimpleName());
				if (activity instanceof FragmentActivity) {
					appendFragmentNames(((FragmentActivity) activity)
							.getSupportFragmentManager(), sb);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// ignore
		}

		return null;
	}

	private static void appendFragmentNames(FragmentManager fragmentManager,
			StringBuilder sb) {
		List<Fragment> fragments;
		try {
			fragments = fragmentManager.getFragments();
			if (fragments == null) {
				return;
			}
		} catch (Throwable e) {
			return;
		}

		boolean first = true;
		for (Fragment fragment : fragments) {
			// A fragment counts only if it is both visible and hinted as user-visible; its name is
			// then appended and its own children are listed in nested parentheses.
			if (fragment != null && fragment.isVisible()
					&& fragment.getUserVisibleHint()) {
				if (first) {
					first = false;
					sb.append("(");
				} else {
					sb.append(",");
				}
				sb.append(fragment.getClass().getSimpleName());

				FragmentManager childFragmentManager = getChildManager(fragment);
				if (childFragmentManager != null) {
					appendFragmentNames(childFragmentManager, sb);
				}
			}
		}

		if (!first) {
			sb.append(")");
		}
	}

	/**
	 * Reads the private mChildFragmentManager field by reflection. A fragment whose field is unset
	 * yields null, which stops the recursion, and any reflection failure also yields null.
	 */
	private static FragmentManager getChildManager(Fragment f) {
		FragmentManager childManager = null;
		try {
			Field fChildFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			fChildFragmentManager.setAccessible(true);
			childManager = (FragmentManager) fChildFragmentManager.get(f);
		} catch (Exception e) {
			f.getChildFragmentManager();
			childManager = null;
		}

		return childManager;
	}

}
