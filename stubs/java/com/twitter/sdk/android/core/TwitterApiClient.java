package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.StatusesService;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Stand-in for the Twitter SDK's TwitterApiClient (REST service, not rebuilt). A service is a
 * proxy of its Retrofit interface; each call answers its Callback later on the main thread, by
 * the call's path and named parameters, for the stand-in account of the System properties
 * stub.twitter.token, .userId, .name, .email and .picture (a url). The session's token must be
 * the account's. users/show answers the account's own user; stub.twitter.lookup=error makes it
 * fail. statuses/update posts the status unless stub.twitter.share=error.
 */
public class TwitterApiClient {
    private final Session mSession;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public TwitterApiClient(Session session) {
        mSession = session;
    }

    public StatusesService getStatusesService() {
        return getService(StatusesService.class);
    }

    protected <S> S getService(Class<S> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                final Map<String, Object> params = new HashMap<>();
                Callback<?> callback = null;
                Annotation[][] annotations = method.getParameterAnnotations();
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Callback) {
                        callback = (Callback<?>) args[i];
                    }
                    for (Annotation annotation : annotations[i]) {
                        if (annotation instanceof Query) {
                            params.put(((Query) annotation).value(), args[i]);
                        } else if (annotation instanceof Field) {
                            params.put(((Field) annotation).value(), args[i]);
                        }
                    }
                }
                GET get = method.getAnnotation(GET.class);
                POST post = method.getAnnotation(POST.class);
                final String path = get != null ? get.value() : post != null ? post.value() : method.getName();
                final Callback<?> cb = callback;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(path, params, cb);
                    }
                });
                return null;
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private void answer(String path, Map<String, Object> params, Callback callback) {
        if (callback == null) {
            return;
        }
        String token = System.getProperty("stub.twitter.token");
        if (mSession == null || token == null || !token.equals(mSession.getAuthToken().token)) {
            callback.failure(new TwitterException("Invalid or expired token"));
        } else if ("/1.1/users/show.json".equals(path)) {
            if ("error".equals(System.getProperty("stub.twitter.lookup"))) {
                callback.failure(new TwitterException("The user could not be read"));
            } else if (!String.valueOf(mSession.getId()).equals(String.valueOf(params.get("user_id")))) {
                callback.failure(new TwitterException("User not found"));
            } else {
                callback.success(new Result<>(new User(System.getProperty("stub.twitter.name"),
                        System.getProperty("stub.twitter.picture"), System.getProperty("stub.twitter.email"))));
            }
        } else if ("/1.1/statuses/update.json".equals(path)) {
            String status = (String) params.get("status");
            if ("error".equals(System.getProperty("stub.twitter.share")) || TextUtils.isEmpty(status)) {
                callback.failure(new TwitterException("The status could not be posted"));
            } else {
                callback.success(new Result<>(new Tweet(status)));
            }
        } else {
            callback.failure(new TwitterException("Unknown endpoint " + path));
        }
    }
}
