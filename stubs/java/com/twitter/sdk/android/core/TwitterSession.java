package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter SDK's TwitterSession: a signed-in user's session.
 */
public class TwitterSession extends Session {

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        super(authToken, userId);
    }

    public long getUserId() {
        return getId();
    }
}
