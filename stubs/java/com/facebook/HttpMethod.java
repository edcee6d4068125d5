package com.facebook;

/**
 * Stand-in for the Facebook SDK's HttpMethod (the one value the app uses).
 */
public enum HttpMethod {
    GET
}
