package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt). A login answers
 * later on the main thread, through the callback registered last, with the stand-in account of
 * the System properties stub.facebook.token and stub.facebook.userId. stub.facebook.login=cancel
 * cancels; with no account set the login fails through onError.
 */
public class LoginManager {
    private static LoginManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Collection<String> permissions) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback = mCallback;
                if (callback == null) {
                    return;
                }
                String token = System.getProperty("stub.facebook.token");
                String userId = System.getProperty("stub.facebook.userId");
                if ("cancel".equals(System.getProperty("stub.facebook.login"))) {
                    callback.onCancel();
                } else if (token == null || userId == null) {
                    callback.onError(new FacebookException("No Facebook account is set up"));
                } else {
                    // Permissions granted by earlier logins of the same account are kept.
                    Set<String> granted = new HashSet<>(permissions);
                    AccessToken current = AccessToken.getCurrentAccessToken();
                    if (current != null && token.equals(current.getToken())) {
                        granted.addAll(current.getPermissions());
                    }
                    AccessToken accessToken = new AccessToken(token, userId, granted);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }
}
