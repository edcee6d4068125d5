package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: the result a share answers with.
 */
public interface Sharer {

    final class Result {
    }
}
