/*
 * A response whose result is a list of FollowBean entries.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

/**
 * 关注列表返回参数
 */

public class FollowListBean extends ResponseBean{

    public ArrayList<FollowBean> result;

}
