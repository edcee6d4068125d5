package com.baidu.matt.APPMonitor;

/**
 * Forwards each stack trace delivered by the source straight to Reporter.logStackTrace.
 */
class StackTraceCallback implements StackTraceSource.StackTraceListener {

    final StackTraceSource monitor;

    StackTraceCallback(StackTraceSource monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onStackTrace(StackTraceElement[] stack) {
        Reporter.logStackTrace(stack);
    }
}
