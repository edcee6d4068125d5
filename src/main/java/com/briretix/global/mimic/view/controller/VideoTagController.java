/*
 * Loads a tag's video list through TagModel and reports results to a VideoTagListener.
 * initVideoTagList and refreshVideoList send the same request, tag name with 0, 30 and an empty
 * string, and record in mStatus which kind of load is running. The shared response listener reads
 * that status to call the matching success or empty callback. mIsTaskRunning drops new calls while
 * a request is in flight and is cleared by either callback.
 */
package com.briretix.global.mimic.view.controller;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.briretix.global.mimic.model.TagModel;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.bean.TagVideoResultBean;
import com.briretix.global.mimic.view.listener.VideoTagListener;

import java.util.ArrayList;

public class VideoTagController {

    private enum Status {
        INIT,
        REFRESH,
        LOADMORE
    }

    private TagModel mTagModel;
    /**
     * Set just before each request and read when its reply arrives; since only one request runs at
     * a time, the reply always matches the status.
     */
    private Status mStatus;

    private VideoTagListener mTagListener;
    private boolean mIsTaskRunning;

    private MimicRequestListener mVideoTagListener = new MimicRequestListener<TagVideoResultBean>(){

        @Override
        public void onResponse(BaseRequest request, TagVideoResultBean entry) {

            // endLoading runs on every reply, including a refresh, which never called
            // beginLoading.
            mTagListener.endLoading();
            mIsTaskRunning = false;

            // A null entry or result is reported as a server error before the list is read.
            if (entry == null || entry.result == null) {

                mTagListener.serverError();
                return;
            }

            parseTagList(entry.result.list);
        }

        private void parseTagList(ArrayList<TagVideoResultBean.TagVideo> list) {

            // Example: REFRESH with zero items calls refreshListEmpty, and LOADMORE with zero
            // items calls noMoreList.
            switch (mStatus) {

                case INIT:
                    if (list.size() > 0) {
                        mTagListener.initListSuccess(list);
                    } else {
                        mTagListener.initListEmpty();
                    }
                    break;
                case REFRESH:
                    if (list.size() > 0) {
                        mTagListener.refreshListSuccess(list);
                    } else {
                        mTagListener.refreshListEmpty();
                    }
                    break;
                case LOADMORE:
                    if (list.size() > 0) {
                        mTagListener.loadMoreSuccess(list);
                    } else {
                        mTagListener.noMoreList();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {

            mIsTaskRunning = false;
            mTagListener.endLoading();

            // Only NetworkError and its subclasses count as network errors; timeouts, parse errors
            // and server errors all go to serverError.
            if (error instanceof NetworkError) {

                mTagListener.networkError();
            } else {

                mTagListener.serverError();
            }
        }
    };


    public VideoTagController(VideoTagListener tagListener) {

        mTagListener = tagListener;
        mTagModel = new TagModel();
    }

    public void initVideoTagList(String tagName) {

        // A call while a request is in flight is ignored, not queued.
        if (!mIsTaskRunning) {

            mIsTaskRunning = true;
            mStatus = Status.INIT;
            mTagListener.beginLoading();
            mTagModel.getTagVideoList(tagName, 0, 30, "", mVideoTagListener);
        }
    }

    public void refreshVideoList(String tagName) {

        // Unlike initVideoTagList, no beginLoading call is made here, though endLoading still
        // fires when the reply arrives.
        if (!mIsTaskRunning) {

            mIsTaskRunning = true;
            mStatus = Status.REFRESH;
            mTagModel.getTagVideoList(tagName, 0, 30, "", mVideoTagListener);
        }
    }


}
