/*
 * A selectable mention candidate that sorts in ascending order of sort: compareTo subtracts the
 * weights, e.g. 3 against 5 gives -2, which places weight 3 first.
 */
package com.briretix.global.mimic.network.http.bean;

public class MentionBean implements Comparable<MentionBean> {

    public boolean isChecked;

    public String nickname;

    /**
     * 为确定是哪个用户请求
     */
    public String userid;
    public String userheader;

    /**
     * 权重值
     */
    public int sort;

    @Override
    public int compareTo(MentionBean another) {
        return this.sort - another.sort;
    }
}
