/*
 * Hook for scroll-change calls that records scroll moves of ScrollView and ListView instances,
 * including their subclasses.
 */
package com.baidu.matt.APPMonitor;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.baidu.matt.dexposed.XC_MethodHook;

class ScrollHook extends XC_MethodHook {
    final ActionMonitor monitor;

    ScrollHook(ActionMonitor actionMonitor) {
        super();
        this.monitor = actionMonitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        View view = (View) param.thisObject;
        if (view instanceof ScrollView || view instanceof ListView) {
            // The arguments are read as new x, new y, old x and old y, in that order.
            Object toX = param.args[0];
            Object toY = param.args[1];
            Object fromX = param.args[2];
            Object fromY = param.args[3];
            // The values are boxed, so equals compares them by value. An unchanged position, such
            // as from (0,120) to (0,120), records nothing.
            if (!fromX.equals(toX) || !fromY.equals(toY)) {
                StringBuilder detail = new StringBuilder(128);
                monitor.appendViewDescription(view, detail);
                detail.append(" scroll form(").append(fromX).append(",").append(fromY).append(") to (").append(toX).append(",").append(toY).append(")");
                monitor.recordAction(detail.toString());
            }
        }
    }
}
