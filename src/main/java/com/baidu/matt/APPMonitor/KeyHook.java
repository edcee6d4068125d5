/*
 * Hook on KeyEvent dispatch that records only key-down events, as "Key(<code>) down". A press and
 * its release therefore add a single entry; for example, code 4 is logged as "Key(4) down".
 */
package com.baidu.matt.APPMonitor;

import android.view.KeyEvent;

import com.baidu.matt.dexposed.XC_MethodHook;

class KeyHook extends XC_MethodHook {

    final ActionMonitor monitor;

    KeyHook(ActionMonitor actionMonitor) {
        super();
        this.monitor = actionMonitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        KeyEvent event = (KeyEvent) param.thisObject;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            monitor.recordAction("Key(" + event.getKeyCode() + ") down");
        }
    }
}
