/*
 * Chosen when only exceptions are collected. Entry is handled as in the normal hook. Only a call
 * that threw produces exit reporting, sent as an entry-and-exit pair flagged as exception, so the
 * rule filters are skipped.
 */
package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.XC_MethodHook;

final class ExceptionOnlyMethodHook extends XC_MethodHook {

	@Override
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
		MethodHookManager.handleHookEvent(param, true, false);
	}

	@Override
	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		if (param.hasThrowable()) {
			MethodHookManager.handleHookEvent(param, true, true);
			MethodHookManager.handleHookEvent(param, false, true);
		}
	}

}
