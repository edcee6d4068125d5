package com.briretix.global.mimic.model;

import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;

public class TagModel {

    /**
     * request tag video list
     * @param tagId tag id
     * @param start start position
     * @param count current count
     * @param max max position
     * @param listener callback
     */
    public void getTagVideoList(String tagId, int start, int count, String max, MimicRequestListener listener) {
        // The request is queued through RequestManager and the result arrives via listener, not a
        // return value. max passes through unchanged as a String.
        BaseRequest request = RequestHttpApi.requestTagVideoList(tagId, start, count, max, listener);
        RequestManager.addRequest(request);
    }

}
