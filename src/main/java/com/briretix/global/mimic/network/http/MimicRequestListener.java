/*
 * The callback pair for a request's outcome; both methods receive the BaseRequest, so one listener
 * can serve several requests and tell them apart.
 */
package com.briretix.global.mimic.network.http;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.network.http.bean.ResponseBean;

public interface MimicRequestListener<T extends ResponseBean> {
    void onResponse(BaseRequest request, T response);

    void onErrorResponse(BaseRequest request, VolleyError error);
}
