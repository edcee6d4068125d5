/*
 * Calls ThreadMonitor.checkThreads after each hooked thread-creation call returns, so every new
 * thread triggers a count check.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.XC_MethodHook;

class ThreadHook extends XC_MethodHook {

    final ThreadMonitor monitor;

    ThreadHook(ThreadMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        this.monitor.checkThreads();
    }
}
