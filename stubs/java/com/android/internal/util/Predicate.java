package com.android.internal.util;

/**
 * Stand-in for the Android framework's hidden Predicate interface, which Fresco 0.9.0 refers to
 * and which API 35 no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
