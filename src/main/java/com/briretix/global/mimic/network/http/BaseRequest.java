package com.briretix.global.mimic.network.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose JSON body Gson turns into the caller's bean class; a body that is not
 * that bean's JSON is delivered as a ParseError. A null class delivers a null bean.
 */
public class BaseRequest<T> extends Request<T> {
    private static final Gson GSON = new Gson();
    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mBody;
    private final Response.Listener<T> mListener;

    public BaseRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, headers, null, listener, errorListener);
    }

    /**
     * A POST whose form body is the given map; null values are left out.
     */
    public BaseRequest(String url, Class<T> clazz, Map<String, String> headers, Map<String, String> body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, clazz, headers, body, listener, errorListener);
    }

    private BaseRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Map<String, String> body,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mHeaders = headers;
        mBody = body;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() {
        if (mBody == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : mBody.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T bean = mClazz == null ? null : GSON.fromJson(json, mClazz);
            return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
