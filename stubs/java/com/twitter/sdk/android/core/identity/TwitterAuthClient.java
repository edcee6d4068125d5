package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for the Twitter SDK's TwitterAuthClient (sign-in service, not rebuilt). authorize
 * answers later on the main thread: with the stand-in account of the System properties
 * stub.twitter.token (and .secret) and stub.twitter.userId it makes that session the active one;
 * with no account set, or stub.twitter.login set (cancel, error), it fails.
 */
public class TwitterAuthClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String token = System.getProperty("stub.twitter.token");
                String userId = System.getProperty("stub.twitter.userId");
                if (System.getProperty("stub.twitter.login") != null || token == null || userId == null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    TwitterSession session = new TwitterSession(
                            new TwitterAuthToken(token, System.getProperty("stub.twitter.secret", "")), Long.parseLong(userId));
                    Twitter.getSessionManager().setActiveSession(session);
                    callback.success(new Result<>(session));
                }
            }
        });
    }

    /**
     * authorize answers by itself, so no activity result is the stand-in's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
