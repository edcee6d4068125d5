/*
 * After each Activity.onStart, records that activity as current. If the started count was zero, it
 * broadcasts the enter-foreground action before counting the activity.
 */
package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.content.Intent;

import com.baidu.matt.dexposed.XC_MethodHook;

final class OnStartHook extends XC_MethodHook {
	@Override
	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		ForegroundActivityTracker.foregroundActivity = (Activity) param.thisObject;

		if (ForegroundActivityTracker.foregroundCount == 0) {
			// 应用程序进入前台
			APPMonitor.application().sendBroadcast(new Intent("com.baidu.matt.action.enterforeground"));
		}

		++ForegroundActivityTracker.foregroundCount;
	}
}
