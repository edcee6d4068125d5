/*
 * Hook for View click methods. Before the original click runs, it records "<description> clicked",
 * but only for views that have a click listener, so clicks on views without one leave no entry.
 */
package com.baidu.matt.APPMonitor;

import android.view.View;

import com.baidu.matt.dexposed.XC_MethodHook;

class ClickHook extends XC_MethodHook {

    final ActionMonitor monitor;

    ClickHook(ActionMonitor actionMonitor) {
        super();
        this.monitor = actionMonitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        View view = (View) param.thisObject;
        if (monitor.hasClickListener(view)) {
            StringBuilder detail = new StringBuilder(128);
            monitor.appendViewDescription(view, detail);
            detail.append(" clicked");
            monitor.recordAction(detail.toString());
        }
    }
}
