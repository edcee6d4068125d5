/*
 * Maps the background broadcast to APPMonitor.onEnterBackground plus a Reporter flush, and every
 * other action to onEnterForeground. Errors, including a null action, are caught and logged.
 */
package com.baidu.matt.APPMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.matt.reflect.Logger;

final class AppStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals("com.baidu.matt.action.enterbackground")) {
				APPMonitor.onEnterBackground();
				Reporter.scheduleFlush();
			} else {
				APPMonitor.onEnterForeground();
			}
		} catch (Throwable e) {
			Logger.error("AppStatusChanged", e);
		}
	}

}
