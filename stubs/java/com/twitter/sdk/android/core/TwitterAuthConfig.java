package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter SDK's TwitterAuthConfig: the app's consumer key and secret.
 */
public class TwitterAuthConfig {
    private final String mConsumerKey;
    private final String mConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}
