package com.briretix.global.mimic.network.http.bean;

public class ShareVideoBean extends ResponseBean{

    public VideoResult result;

    /**
     * status is a String checked against the STATUS_ constants below, so compare with equals. "-1"
     * means failed and "4" means complete.
     */
    public static class VideoResult {


        /**
         * 1 准备（队列）
         * 2 进行中
         * 4 已完成
         * -1 失败
         */

        /**
         * 状态码 1 准备 2 进行中 4 已完成 -1 失败
         */
        public String status;



        public String shareLink;

    }

    /**
     * 状态值 --准备
     */
    public static final String STATUS_READAY = "1";

    /**
     * 状态值 --进行中
     */
    public static final String STATUS_RUNNING = "2";

    /**
     * 状态值 --已完成
     */
    public static final String STATUS_COMPLETE = "4";


    /**
     * 状态值 --失败
     */
    public static final String STATUS_FAILED = "-1";



}
