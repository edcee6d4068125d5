/*
 * The nested Result hides ResponseBean.Result, so result here is this class's own Result, whose
 * data holds the unread count for each category as strings.
 */
package com.briretix.global.mimic.network.http.bean;

/**
 * 返回信息总未读数据
 */

public class UnreadMessageResponseBean extends ResponseBean {

    public Result result;


    public static class Result {

        public UnreadSort data;

        public String option_status;

    }

    public static class UnreadSort {

        public String follows;

        public String likes;

        public String comments;

        public String total;

        public String video_at;

        public String sys;
    }

}
