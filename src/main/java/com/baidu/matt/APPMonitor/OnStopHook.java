/*
 * After each Activity.onStop, decrements the started count and broadcasts enter-background when
 * the count reaches zero. The current activity is cleared only if it is the one stopping, since
 * another may already have started.
 */
package com.baidu.matt.APPMonitor;

import android.content.Intent;

import com.baidu.matt.dexposed.XC_MethodHook;

final class OnStopHook extends XC_MethodHook {
	@Override
	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		--ForegroundActivityTracker.foregroundCount;

		if (ForegroundActivityTracker.foregroundCount == 0) {
			// 应用被切到后台
			APPMonitor.application().sendBroadcast(new Intent("com.baidu.matt.action.enterbackground"));
		}

		if (ForegroundActivityTracker.foregroundActivity == param.thisObject) {
			ForegroundActivityTracker.foregroundActivity = null;
		}
	}
}
