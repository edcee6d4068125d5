package com.briretix.global.mimic.network.http.bean;

/**
 * 关注列表数据Bean
 */

public class FollowBean {

    /**
     *关注用户昵称
     */
    public String nickname;

    /**
     *关注用户用户id
     */
    public String uid;

    /**
     *关注用户用头像
     */
    public String icon;

    /**
     *1:关注两人彼此关注 0:关注未彼此关注
     */
    public String mutual;

    /**
     *喜欢分值
     */
    public String score;


}
