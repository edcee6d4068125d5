/*
 * A response whose result is a list of message-box entries, each a flat set of string fields plus
 * a list of mentioned users. Code reading an entry can compare its type field against the
 * TYPE_VALUE constants with equals to tell which kind of entry it is.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

public class MessageBoxResponseBean extends ResponseBean {

    public ArrayList<MessageBean> result;
    public static class MessageBean {

        public static final String TYPE_VALUE_COMMENTS = "comments";
        public static final String TYPE_VALUE_FOLLOWS = "follows";
        public static final String TYPE_VALUE_LIKES = "likes";
        public static final String TYPE_VALUE_VIDEO_FEATURE = "video_feature";
        public static final String TYPE_VALUE_VIDEO_AT = "video_at";
        public static final String TYPE_VALUE_VIDEO_INSPIRE = "video_inspire";
        public static final String TYPE_VALUE_TAG = "tag";

        public String type;

        public String add_time;

        public String isDelete;

        public String auto_increment_id;

        public String video_cover_addr;

        public String messageId;

        public String content;

        public String icon_original;

        public String to_comment_id;

        public String mid_icon;

        public String to_feed_id;

        public String title;

        public String icon;

        public String from_nickname;

        public String to_user_id;

        public String from_user_id;

        public String video_id;

        public ArrayList<UserBean> usermap;

    }

    /**
     * Inside this class the simple name UserBean resolves to this nested class, not to the
     * top-level UserBean response in the same package, so usermap holds these lightweight entries.
     */
    public static class UserBean {

        public String userid;

        public String username;

        public String newnickname;

    }

    public static class UserIconList {
        public String middle;

        public String original;

        public String small;
    }

}
