package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.XC_MethodHook;

class OnFailedHook extends XC_MethodHook {

    final AuthorizationListenerHook parent;

    OnFailedHook(AuthorizationListenerHook parent) {
        this.parent = parent;
    }

    /**
     * Runs before the listener's own onFailed and reports each call as code -2 with the result
     * code and message.
     */
    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        Object resultCode = param.args[0];
        Object resultMsg = param.args[1];
        Reporter.logCode(-2, ((Number)resultCode).intValue(), (String)resultMsg);
    }
}
