/*
 * Four states, PLAYING, PAUSE, DONE and LOADING, in that ordinal order.
 */
package com.briretix.global.mimic.model;

public enum State {
    PLAYING,
    PAUSE,
    DONE,
    LOADING
}
