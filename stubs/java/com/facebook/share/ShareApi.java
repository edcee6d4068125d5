package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareApi (sharing service, not rebuilt). Posting needs a current
 * token holding publish_actions; then the share answers later on the main thread with success,
 * unless the System property stub.facebook.share is cancel or error.
 */
public final class ShareApi {

    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null || !token.getPermissions().contains("publish_actions")) {
                    callback.onError(new FacebookException("Sharing needs the publish_actions permission"));
                } else {
                    answer(callback);
                }
            }
        });
    }

    /**
     * Answers a share the way the System property stub.facebook.share says.
     */
    public static void answer(FacebookCallback<Sharer.Result> callback) {
        String outcome = System.getProperty("stub.facebook.share");
        if ("cancel".equals(outcome)) {
            callback.onCancel();
        } else if ("error".equals(outcome)) {
            callback.onError(new FacebookException("The share failed"));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
