/*
 * A process-wide OkHttpClient subclass created lazily by getClient. The method is synchronized, so
 * concurrent first calls share one instance, but the public constructor can still create others.
 */
package com.briretix.global.mimic.network.http;

import com.squareup.okhttp.OkHttpClient;

public class RequestClient extends OkHttpClient {

    private static RequestClient mClient;

    public synchronized static RequestClient getClient() {
        if (mClient == null) {
            mClient = new RequestClient();
        }

        return mClient;
    }

    public RequestClient() {
        setting();
    }

    private void setting() {
    }
}
