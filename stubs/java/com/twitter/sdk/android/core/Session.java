package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter SDK's Session: an auth token and the id it belongs to.
 */
public class Session {
    private final TwitterAuthToken mAuthToken;
    private final long mId;

    public Session(TwitterAuthToken authToken, long id) {
        mAuthToken = authToken;
        mId = id;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }

    public long getId() {
        return mId;
    }
}
