/*
 * Callbacks for loading a tag's video list: loading start and end, network or server failure,
 * empty or successful initial load and refresh, more items loaded, and end of list.
 */
package com.briretix.global.mimic.view.listener;

import com.briretix.global.mimic.network.http.bean.TagVideoResultBean;

import java.util.ArrayList;

public interface VideoTagListener {
    void beginLoading();

    void endLoading();

    void networkError();

    void serverError();

    void initListEmpty();

    void refreshListEmpty();

    void initListSuccess(ArrayList<TagVideoResultBean.TagVideo> result);

    void refreshListSuccess(ArrayList<TagVideoResultBean.TagVideo> result);

    void loadMoreSuccess(ArrayList<TagVideoResultBean.TagVideo> result);

    void noMoreList();
}
