/*
 * A response for one page of tag videos. result holds a hasNext string, a max_position string and
 * TagVideo entries, each with a cover, an id and a like count. Every value is a String, so any
 * numeric use needs parsing.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

public class TagVideoResultBean extends ResponseBean {

    public TagVideoListResult result;

    public static class TagVideoListResult {

        /**
         * 该标签下是否还有其他的视频列表数据
         */
        public String hasNext;

        public String max_position;

        public ArrayList<TagVideo> list;

    }

    public static class TagVideo {

        public String video_cover;

        public String id;

        public String likes_num;

    }

    public static class TagInfo {

        public String id;

        public String description;

    }
}
