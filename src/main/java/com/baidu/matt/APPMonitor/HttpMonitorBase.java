package com.baidu.matt.APPMonitor;

/**
 * Base of the host's HTTP monitor, registered through APPMonitor.registerHttpMonitor. start
 * installs its hooks and stop removes them; the helpers hand what it sees to Reporter.
 */
public abstract class HttpMonitorBase {

    /** Whether type 1 and 9 records carry the recent user actions. */
    public static boolean uploadBehavior = true;

    public abstract void start();

    public abstract void stop();

    /**
     * Counts one request for the path on the worker thread, which also reads and clears the
     * counts when it uploads.
     */
    public static void updateRequestStatistics(final String path) {
        Reporter.post(new Runnable() {
            @Override
            public void run() {
                if (Reporter.requestCounts.isEmpty()) {
                    Reporter.requestBegin = System.currentTimeMillis() / 1000;
                }
                Long n = Reporter.requestCounts.get(path);
                Reporter.requestCounts.put(path, n == null ? 1L : n + 1);
            }
        });
    }

    public static void asyncExec(Runnable r) {
        Reporter.post(r);
    }

    protected void reportHttpError(String url, int code, String msg, String body) {
        Reporter.logNetworkEvent(url, code, msg, body);
    }

    protected void reportBusinessRrror(String url, int code, String msg, String body) {
        Reporter.logPageEvent(url, code, msg, body);
    }

    protected void checkAndReportHttpDataError(String url, String body, Object response) {
        Reporter.logCustomEvent(url, body, response);
    }
}
