package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;

/**
 * Before a listener is set, hooks onFailed(int, String) on the listener's runtime class. A null
 * listener is skipped.
 */
class AuthorizationListenerHook extends XC_MethodHook {

    final SapiWebViewMonitor monitor;

    AuthorizationListenerHook(SapiWebViewMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        Object listener = param.args[0];
        if (listener != null && !monitor.hookedClasses.contains(listener.getClass().getName())) {
            // The name is recorded before hooking, so a class whose hook fails is not tried again.
            monitor.hookedClasses.add(listener.getClass().getName());
            // hook onFailed method
            try {
                Unhook unhook = DexposedBridge.findAndHookMethod(listener.getClass(),
                    "onFailed", "int", String.class, new OnFailedHook(this));
                monitor.unhooks.add(unhook);
            } catch (Throwable e) {
                // noop
            }
        }
    }
}
