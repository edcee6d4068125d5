/*
 * Sleeps for the given number of milliseconds, skipping the sleep when the value is zero or
 * negative, then calls APPMonitor.updateConfig and logs any failure. An interrupted sleep goes
 * straight on to the update.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.reflect.Logger;

final class DelayedConfigUpdate implements Runnable {
	final long delayMillis;

	DelayedConfigUpdate(long delay) {
		delayMillis = delay;
	}

	@Override
	public void run() {
		if (delayMillis > 0L) try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException ex) {
		}
		try {
			APPMonitor.updateConfig();
		} catch (Throwable e) {
			Logger.error("asyncUpdateConfig", e);
		}
	}
}
