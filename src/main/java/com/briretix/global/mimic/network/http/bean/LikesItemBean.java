/*
 * A response listing liked items, each with a type, an id, an auto-increment id and a VideoBean;
 * LikesItem is a non-static inner class.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

/**
 * 我的喜欢 数据返回Bean
 */

public class LikesItemBean extends ResponseBean{

    /**
     *内容：list
     */
    public ArrayList<LikesItem> result;

    public class LikesItem {

        public String type;

        public VideoBean item_info;

        /**
         *自增唯一的id
         */
        public String auto_increment_id;

        public String id;
    }
}
