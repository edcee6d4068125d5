/*
 * Default hook installed by MethodHookManager. Each call of a hooked method is passed to
 * handleHookEvent once before it runs and once after, with rule filtering enabled.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.XC_MethodHook;

final class NormalMethodHook extends XC_MethodHook {
	@Override
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
		MethodHookManager.handleHookEvent(param, true, false);
	}

	@Override
	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		MethodHookManager.handleHookEvent(param, false, false);
	}

}
