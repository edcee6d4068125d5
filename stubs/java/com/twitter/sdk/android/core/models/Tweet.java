package com.twitter.sdk.android.core.models;

/**
 * Stand-in for the Twitter SDK's Tweet model: the posted text.
 */
public class Tweet {
    public final String text;

    public Tweet(String text) {
        this.text = text;
    }
}
