/*
 * Runs before each hooked error-delivery method and forwards the request and error from its first
 * two arguments to the monitor, skipping cancelled requests.
 */
package com.baidu.matt.appm.mimic;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.matt.dexposed.XC_MethodHook;

class VolleyErrorHook extends XC_MethodHook {
    final VolleyMonitor monitor;

    VolleyErrorHook(VolleyMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        Request request = (Request) param.args[0];
        if (!request.isCanceled()) {
            VolleyError error = (VolleyError) param.args[1];
            this.monitor.onError(request, error);
        }
    }
}
