/*
 * A response holding a list of users, each with a nickname, a sort weight, a uid, a username and
 * two icon strings.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

/**
 * 关联评论返回结果
 */

public class CommentAssociationBean extends ResponseBean{

    public ArrayList<CommentAssociationData> result;

    public static class CommentAssociationData {
        public String nickname;
        public int sort;
        public String uid;
        public String icon;
        public String mid_icon;

        public String username;

    }
}
