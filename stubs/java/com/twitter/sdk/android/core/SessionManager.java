package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter SDK's SessionManager: holds the active session.
 */
public class SessionManager<T extends Session> {
    private volatile T mActiveSession;

    public T getActiveSession() {
        return mActiveSession;
    }

    public void setActiveSession(T session) {
        mActiveSession = session;
    }

    public void clearActiveSession() {
        mActiveSession = null;
    }
}
