/*
 * Carries one successful response's URL, form body and parsed bean from VolleyResponseHook to a
 * background task, where run passes them to the monitor's onResponse; any throwable is logged, not
 * propagated.
 */
package com.baidu.matt.appm.mimic;

import com.baidu.matt.reflect.Logger;
import com.briretix.global.mimic.network.http.bean.ResponseBean;

class PostResponseTask implements Runnable {
    final VolleyResponseHook hook;
    final String url;
    final String requestBody;
    final ResponseBean response;

    PostResponseTask(VolleyResponseHook hook, String url, String requestBody, ResponseBean response) {
        this.hook = hook;
        this.url = url;
        this.requestBody = requestBody;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            this.hook.monitor.onResponse(this.url, this.requestBody, this.response);
        } catch (Throwable t) {
            Logger.error("hookPostResponse", t);
        }
    }
}
