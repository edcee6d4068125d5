/*
 * Monitors Volley HTTP traffic by hooking the library's ExecutorDelivery methods at start and
 * removing the hooks at stop. Error deliveries reach onError through VolleyErrorHook. Response
 * deliveries go through VolleyResponseHook, which sends failures to onError and passes parsed
 * ResponseBean results to onResponse via a background task. Both paths count the request path,
 * then report failures through the base class as HTTP or business errors. The unhooks list is the
 * only state and also marks whether hooks are installed.
 */
package com.baidu.matt.appm.mimic;

import com.android.volley.ExecutorDelivery;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.matt.APPMonitor.HttpMonitorBase;
import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook.Unhook;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.bean.ResponseBean;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class VolleyMonitor extends HttpMonitorBase {
    private final List<Unhook> unhooks = new ArrayList<Unhook>(30);

    public VolleyMonitor() {
    }

    @Override
    public void start() {
        if (this.unhooks.size() == 0) {
            Method[] methods = ExecutorDelivery.class.getDeclaredMethods();

            for (int index = 0; index < methods.length; ++index) {
                Method m = methods[index];
                Class<?>[] params = m.getParameterTypes();
                // Methods are matched by exact parameter types rather than names, so every
                // declared method taking (Request, VolleyError) gets the error hook and every one
                // taking (Request, Response, Runnable) gets the response hook.
                if (params.length == 2 && params[0].equals(Request.class) && params[1].equals(VolleyError.class)) {
                    this.unhooks.add(this.hookErrorDelivery(m));
                } else if (params.length == 3 && params[0].equals(Request.class) && params[1].equals(Response.class) && params[2].equals(Runnable.class)) {
                    this.unhooks.add(this.hookResponseDelivery(m));
                }
            }
        }

    }

    private Unhook hookErrorDelivery(Method method) {
        return DexposedBridge.hookMethod(method, new VolleyErrorHook(this));
    }

    private Unhook hookResponseDelivery(Method method) {
        return DexposedBridge.hookMethod(method, new VolleyResponseHook(this));
    }

    /**
     * The error code comes from the error's type, checked in this order: timeout gives -10001,
     * parse -10005 and server -10002. Otherwise it is the HTTP status if a network response
     * exists, else -10003 with the error's message.
     */
    final void onError(Request<?> request, VolleyError error) {
        String url = request.getUrl();
        String body = this.getRequestBody(request);
        updateRequestStatistics(URI.create(url).getPath());
        // URLs containing this log query are counted but never reported.
        if (url.indexOf("log.html?type=event_info") == -1) {
            int code = -10003;
            String msg;
            if (error instanceof TimeoutError) {
                code = -10001;
                msg = "time out:" + error.getMessage();
            } else if (error instanceof ParseError) {
                code = -10005;
                msg = "Gson:" + error.getMessage();
            } else if (error instanceof ServerError) {
                code = -10002;
                msg = "ServerError:" + error.getMessage();
            } else if (error.networkResponse != null) {
                code = error.networkResponse.statusCode;
                msg = "networkResponse.statusCode";
            } else {
                msg = error.getMessage();
                // A message equal to the NullPointerException class name is replaced by the
                // error's stack trace, one frame per line.
                if (msg != null && msg.equals("java.lang.NullPointerException")) {
                    StackTraceElement[] stackTraceElements = error.getStackTrace();
                    StringBuilder builder = new StringBuilder();
                    if (stackTraceElements != null) {
                        for (int i = 0; i < stackTraceElements.length; ++i) {
                            if (stackTraceElements[i] != null) {
                                builder.append(stackTraceElements[i].toString()).append("\n");
                            }
                        }
                    }

                    msg = builder.toString();
                }
            }

            // Only parse errors use the business-error channel; all other codes go to
            // reportHttpError.
            if (code == -10005) {
                this.reportBusinessRrror(url, code, msg, body);
            } else {
                this.reportHttpError(url, code, msg, body);
            }
        }

    }

    /**
     * A null bean is reported as -10005. With a message, code 200 runs the data check, 500 is
     * ignored and any other code is reported with its messageInfo. With no message the data check
     * runs. Any throwable is discarded.
     */
    final void onResponse(String url, String body, ResponseBean bean) {
        try {
            if (bean == null) {
                this.reportBusinessRrror(url, -10005, "bean == null", body);
            } else if (bean.message != null) {
                int code = bean.message.code;
                String msg = bean.message.messageInfo;
                if (code == 200) {
                    this.checkAndReportHttpDataError(url, body, bean);
                } else if (code != 500) {
                    this.reportBusinessRrror(url, code, msg, body);
                }
            } else {
                this.checkAndReportHttpDataError(url, body, bean);
            }

        } catch (Throwable e) {
        }
    }

    // Package-private so the delivery hooks in this package can read the form body.
    String getRequestBody(Request<?> request) {
        // Decodes the body as UTF-8 only for a BaseRequest with a form-urlencoded content type and
        // a non-empty body; otherwise, or if reading fails, returns null.
        if (request instanceof BaseRequest) {
            String bct = request.getBodyContentType();
            if (bct.startsWith("application/x-www-form-urlencoded")) {
                try {
                    byte[] body = request.getBody();
                    if (body != null && body.length > 0) {
                        return new String(body, "utf-8");
                    }
                } catch (Throwable t) {
                }
            }
        }

        return null;
    }

    @Override
    public void stop() {
        // Clearing the list lets a later start install the hooks again.
        if (this.unhooks.size() > 0) {
            for (Unhook unhook : this.unhooks) {
                unhook.unhook();
            }

            this.unhooks.clear();
        }

    }
}
