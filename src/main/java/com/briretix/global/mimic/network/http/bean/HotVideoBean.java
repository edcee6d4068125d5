/*
 * A response whose result is a plain list of VideoBean.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

/**
 * 返回数据
 */

public class HotVideoBean extends ResponseBean{

    public ArrayList<VideoBean> result;

}
