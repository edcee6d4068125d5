/*
 * Hook for AdapterView item clicks. It records "<description> item[<position>] clicked" only when
 * an OnItemClickListener is set. The position is the hooked call's second argument, so a click at
 * position 3 gives "item[3] clicked".
 */
package com.baidu.matt.APPMonitor;

import android.widget.AdapterView;

import com.baidu.matt.dexposed.XC_MethodHook;

class ItemClickHook extends XC_MethodHook {

    final ActionMonitor monitor;

    ItemClickHook(ActionMonitor actionMonitor) {
        super();
        this.monitor = actionMonitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        AdapterView view = (AdapterView) param.thisObject;
        if (view.getOnItemClickListener() != null) {
            StringBuilder detail = new StringBuilder(128);
            monitor.appendViewDescription(view, detail);
            detail.append(" item[").append(param.args[1]).append("] clicked");
            monitor.recordAction(detail.toString());
        }
    }
}
