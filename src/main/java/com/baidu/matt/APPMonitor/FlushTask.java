/*
 * Runnable that makes the shared log worker attempt an upload now, ignoring its upload interval.
 */
package com.baidu.matt.APPMonitor;

final class FlushTask implements Runnable {
	@Override
	public void run() {
		Reporter.worker.requestUpload();
	}
}
