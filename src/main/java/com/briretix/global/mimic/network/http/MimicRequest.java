/*
 * Wraps a BaseRequest so that callers supply one MimicRequestListener instead of separate Volley
 * success and error listeners. Each constructor builds the BaseRequest with callbacks. These
 * forward the response or VolleyError, together with the BaseRequest itself, to the listener when
 * one is given, then hand the result to Console.v. configure gives the request a 20000 ms timeout
 * with no retries. getRequest then swaps in a shared 7000 ms, no-retry policy before handing the
 * request out, so that is the timeout a request taken from here runs with.
 */
package com.briretix.global.mimic.network.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.network.http.bean.ResponseBean;

import java.util.Map;

public class MimicRequest<T extends ResponseBean> {
    private final static String TAG  = "MimicRequest";

    private final static int TIMEOUT = 20000;

    /**
     * Both callbacks read this field when they fire, after the constructor has assigned it, so the
     * listener receives the same object that getRequest returns.
     */
    private BaseRequest<T> mRequest;

    private DefaultRetryPolicy mDefaultRetryPolicy;

    public MimicRequest(int method, String url, Class<T> clazz, Map<String, String> headers, final MimicRequestListener listener) {
        Console.e(TAG, url);
        mRequest = new BaseRequest<>(method, url, clazz, headers, new com.android.volley.Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(mRequest, response);
                }
                Console.v(TAG, new Gson().toJson(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(mRequest, error);
                }
                Console.v(TAG, "error = " + error.getMessage());
            }
        });
        configure();
    }

    public MimicRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Map<String, String> body, final MimicRequestListener listener) {
        Console.e(TAG, url);
        mRequest = new BaseRequest<>(url, clazz, headers, body, new com.android.volley.Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(mRequest, response);
                }
                Console.v(TAG, new Gson().toJson(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(mRequest, error);
                }
                Console.v(TAG, "error = " + error.getMessage());
            }
        });
        configure();
    }

    private void configure() {
        // The arguments are the initial timeout in ms, the maximum number of retries and the
        // backoff multiplier, so a timed-out attempt is not retried.
        DefaultRetryPolicy myRetryPolicy = new DefaultRetryPolicy(TIMEOUT, 0, 1.0f);
        mRequest.setRetryPolicy(myRetryPolicy);
    }

    public BaseRequest<T> getRequest(){
        // The policy is built on the first call and reused afterwards; each call overwrites
        // whatever policy the request currently has.
        if (mDefaultRetryPolicy == null) {
            mDefaultRetryPolicy = new DefaultRetryPolicy(7000, 0, 1.0f);
        }
        mRequest.setRetryPolicy(mDefaultRetryPolicy);
        return mRequest;
    }
}
