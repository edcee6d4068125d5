/*
 * A response whose result pairs a video list with a list of SoundInfo entries; every SoundInfo
 * field is a string, including the flags. user_like_status can be compared with SoundInfo.TRUE or
 * FALSE. Both nested classes are non-static inner classes. The nested Result hides
 * ResponseBean.Result, so the result field holds this class's own Result.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

/**
 * 视频返回信息数据
 */

public class SoundAggrVideoResonse extends ResponseBean {
    public class SoundInfo
    {
        /**
         * 音频唯一主id
         */
        public String id;


        /**
         * 音频md5
         */
        public String sound_md5;


        /**
         * 音频名字
         */
        public String title;


        /**
         * 音频创造者id
         */
        public String user_id;


        /**
         * 音频地址
         */
        public String sound_addr;

        /**
         * 用户是否已经对所在视频添加过音频   true 已添加  false 未添加
         */
        public String user_like_status;


        public String cate_id;

        public String category;

        /**
         * 0 正常 1：已经被删除
         */
        public String is_delete;

        public static final String TRUE = "true";

        public static final String FALSE = "false";
    }

    public class Result
    {
        public ArrayList<VideoBean> list;
        public ArrayList<SoundInfo> soundInfo;
    }

    /**
     * 返回结果
     */
    public Result result;
}
