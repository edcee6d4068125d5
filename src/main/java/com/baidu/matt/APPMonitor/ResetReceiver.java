/*
 * Registered by ActivityLifecycleTracker for the foreground and background broadcasts. Either one
 * discards all pending launch records, so no latency is measured across an app switch.
 */
package com.baidu.matt.APPMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResetReceiver extends BroadcastReceiver {
	
	final ActivityLifecycleTracker tracker;
	ResetReceiver(ActivityLifecycleTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		tracker.activities.clear();
	}

}
