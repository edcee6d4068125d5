package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Twitter SDK's Twitter kit (sign-in service, not rebuilt): the session manager
 * and API client of the kit Fabric was started with.
 */
public class Twitter extends Kit {
    private final TwitterAuthConfig mAuthConfig;
    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<>();

    public Twitter(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }

    private static Twitter getInstance() {
        Twitter twitter = Fabric.getKit(Twitter.class);
        if (twitter == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return twitter;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return getInstance().mSessionManager;
    }

    public static TwitterApiClient getApiClient() {
        return new TwitterApiClient(getSessionManager().getActiveSession());
    }

    public static void logOut() {
        getSessionManager().clearActiveSession();
    }
}
