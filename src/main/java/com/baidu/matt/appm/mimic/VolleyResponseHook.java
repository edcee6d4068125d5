/*
 * Runs before each hooked response-delivery method. Cancelled requests are ignored, failed
 * responses go to the monitor's onError, and successful ones have their URL path counted. Only
 * when the request is a BaseRequest and the result a ResponseBean are the URL, form body and bean
 * wrapped in a PostResponseTask and given to asyncExec.
 */
package com.baidu.matt.appm.mimic;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.matt.APPMonitor.HttpMonitorBase;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.bean.ResponseBean;

import java.net.URI;

class VolleyResponseHook extends XC_MethodHook {
    final VolleyMonitor monitor;

    VolleyResponseHook(VolleyMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        Request request = (Request) param.args[0];
        if (!request.isCanceled()) {
            Response response = (Response) param.args[1];
            if (!response.isSuccess()) {
                this.monitor.onError(request, response.error);
            } else {
                String url = request.getUrl();
                HttpMonitorBase.updateRequestStatistics(URI.create(url).getPath());
                // A successful response with a null result is counted but not reported.
                if (response.result != null) {
                    String body = this.monitor.getRequestBody(request);
                    if (request instanceof BaseRequest && response.result instanceof ResponseBean && request instanceof BaseRequest && response.result instanceof ResponseBean) {
                        ResponseBean bean = (ResponseBean) response.result;
                        HttpMonitorBase.asyncExec(new PostResponseTask(this, url, body, bean));
                    }
                }
            }
        }

    }
}
