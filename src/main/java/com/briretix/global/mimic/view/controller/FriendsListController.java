/*
 * Loads the list of friends a comment can mention and reports the outcome to a FriendsListView.
 * fetchMentionList shows progress and queues a request through RequestManager. The single
 * LoadFriendsListListener made in the constructor receives the reply, hides progress and picks one
 * view callback: the list, the empty view, the login page, a data error or a network error.
 * cacheMentionList only stores a JSON string of the chosen friends on the given UserInfo.
 */
package com.briretix.global.mimic.view.controller;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean;

import java.util.ArrayList;

/**
 * 评论@好友列表
 * 业务逻辑处理类
 */

public class FriendsListController {

    // 数据显示View
    private FriendsListView mFriendsListView;

    // 数据加载Listener
    private LoadFriendsListListener mLoadFriendsListListener;

    public FriendsListController(FriendsListView friendsListView) {

        mFriendsListView = friendsListView;
        // One listener serves every fetch, so overlapping fetches each hide progress and report to
        // the same view.
        mLoadFriendsListListener = new LoadFriendsListListener();
    }

    /**
     * 加载数据
     */
    public void fetchMentionList(UserInfo userInfo) {

        mFriendsListView.showLoadingProgress();

        // userInfo must be non-null, since its bduss is read and sent with the request.
        RequestManager.addRequest(RequestHttpApi.requestCommentAssociationList(userInfo.getBduss(), mLoadFriendsListListener));
    }

    /**
     * 缓存@列表数据
     */
    public void cacheMentionList(UserInfo userInfo, String friendsListJsonString) {

        userInfo.setSelectedFriends(friendsListJsonString);
    }

    private class LoadFriendsListListener implements MimicRequestListener<CommentAssociationBean> {

        @Override
        public void onResponse(BaseRequest request, CommentAssociationBean entry) {

            mFriendsListView.hideLoadingProgress();

            // Order of checks: null entry gives a data error; success with a non-empty result
            // shows the list; success with a null or empty result shows the empty view; failure
            // with code 500 opens login; any other failure gives a data error. For example, a
            // success message with zero results calls showEmptyView.
            if (null != entry) {
                if (null != entry.message && entry.message.isSuccess()) {

                    if (null != entry.result && entry.result.size() > 0) {

                        mFriendsListView.displayFriendsList(entry.result);
                    } else {

                        mFriendsListView.showEmptyView();
                    }
                } else {
                    if (null != entry.message && entry.message.code == 500) {

                        mFriendsListView.requestLaunchLoginPage();
                    } else {

                        mFriendsListView.fetchDataError();
                    }
                }
            } else {

                mFriendsListView.fetchDataError();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {

            mFriendsListView.hideLoadingProgress();

            // A ParseError means a reply came back but could not be read, so it is reported like a
            // bad reply; every other Volley error counts as a network error.
            if (error instanceof ParseError) {

                mFriendsListView.fetchDataError();
            } else {

                mFriendsListView.networkError();
            }
        }
    }

    /**
     * Implemented by the screen; all callbacks come from the request listener, and
     * hideLoadingProgress runs before any outcome callback.
     */
    public interface FriendsListView {

        void showEmptyView();

        void showLoadingProgress();

        void hideLoadingProgress();

        void fetchDataError();

        void networkError();

        void displayFriendsList(ArrayList<CommentAssociationBean.CommentAssociationData> friendsDataList);

        void requestLaunchLoginPage();
    }
}
