package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: how login and share calls answer.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
