/*
 * Profile and counter fields for a user. sex is an int that matches SEX_MALE (1) or SEX_FEMALE
 * (2), and any other value matches neither. The counts are strings. isfollow compares against
 * FOLLOWED or UNFOLLOWED and starts as UNFOLLOWED whenever the no-arg constructor runs.
 */
package com.briretix.global.mimic.network.http.bean;

public class UserInformation {

    /**
     * 用户关注状态 已关注
     */
    public static final String FOLLOWED = "1";

    /**
     * 用户关注状态 未关注
     */
    public static final String UNFOLLOWED = "0";

    public static final int SEX_MALE = 1;

    public static final int SEX_FEMALE = 2;

    public String user_id;

    public String user_name;

    public String nick_name;

    public int sex;

    public String birth;

    public String email;

    public long reg_date;

    public String icon_original;

    /**
     * 关注用户 数量
     */
    public String follows_num;

    /**
     * 音频喜欢数量
     */
    public String sound_like_num;

    /**
     * 视频喜欢数量
     */
    public String video_like_num;

    /**
     * 粉丝数量
     */
    public String fans_num;

    /**
     * 该用户:是否被自己关注  0:没有关注，1：已关注
     */
    public String isfollow = UNFOLLOWED;

    public String source_platform;

}
