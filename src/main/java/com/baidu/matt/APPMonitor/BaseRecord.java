/*
 * Abstract base for records that carry a lastTime value, starting at zero, and follow the
 * Lifecycle contract.
 */
package com.baidu.matt.APPMonitor;

public abstract class BaseRecord implements Lifecycle {
	public long lastTime = 0;
}
