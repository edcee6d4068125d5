package com.twitter.sdk.android.core.models;

/**
 * Stand-in for the Twitter SDK's User model (the fields the app reads).
 */
public class User {
    public final String name;
    public final String profileImageUrl;
    public final String email;

    public User(String name, String profileImageUrl, String email) {
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.email = email;
    }
}
