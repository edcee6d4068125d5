/*
 * A response whose result holds a list of CommentData, each with ids, text, author, a date string,
 * an icon and optional Actor mentions. Equality and hashing use only the comment id, content, user
 * id and nickname, so date, icon and mentions do not affect matching in hash-based collections.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;
import java.util.Arrays;

public class CommentBean extends ResponseBean{

    public CommentResult result;

    public static class CommentResult {

        public ArrayList<CommentData> data;

    }

    public static class CommentData {


        /**
         * 自增唯一的id
         */
        public String auto_increment_id;

        /**
         * 评论的id
         */
        public String commentId;

        /**
         * 评论的内容
         */
        public String content;

        /**
         * 评论的用户昵称
         */
        public String nickname;

        /**
         * 评论的用户id
         */
        public String user_id;

        public String formatDate;

        public ArrayList<Actor> usermap;

        public String icon;

        public CommentData(String commentId, String content, String nickname,
                           String userid, String userIcon, String formatDate,
                           String auto_increment_id, ArrayList<Actor> actors
        ) {
            this.commentId = commentId;
            this.content = content;
            this.nickname = nickname;
            this.user_id = userid;
            this.icon = userIcon;
            this.formatDate = formatDate;
            this.auto_increment_id = auto_increment_id;
            // A copy is made only for a non-empty list; with null or empty actors, usermap stays
            // null, so readers must null-check it.
            if(actors != null && actors.size() != 0) {
                usermap = new ArrayList<Actor>();
                usermap.addAll(actors);
            }
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof  CommentData) {
                CommentData temp = (CommentData) o;
                // The single & evaluates all four equals calls, so each of this comment's four
                // fields must be non-null; equal ids with different nicknames still give false.
                return (this.commentId.equals(temp.commentId)
                        & this.content.equals(temp.content)
                        & this.user_id.equals(temp.user_id)
                        & this.nickname.equals(temp.nickname));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Arrays.hashCode accepts null elements and hashes the same fields that equals
            // compares, so equal comments always share a hash.
            return Arrays.hashCode(new Object[]{commentId, content, user_id, nickname});
        }
    }


    public static class Actor {
        public String nickname;

        public String userid;
        public boolean match;
    }

}
