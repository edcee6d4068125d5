/*
 * On the first broadcast that finds the network connected, unregisters APPMonitor's network
 * receiver and calls APPMonitor.asyncUpdateConfig. Broadcasts that arrive while disconnected are
 * ignored.
 */
package com.baidu.matt.APPMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.matt.reflect.DeviceInfo;

final class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DeviceInfo.isNetworkConnected(context)) {
			APPMonitor.appContext.unregisterReceiver(APPMonitor.networkReceiver);
			APPMonitor.asyncUpdateConfig(10L);
		}
	}

}
