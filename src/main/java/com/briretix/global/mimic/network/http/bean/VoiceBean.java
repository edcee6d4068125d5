/*
 * Plain public-field record for one voice entry with no behaviour. VoiceListResponseBean carries a
 * list of these.
 */
package com.briretix.global.mimic.network.http.bean;

public class VoiceBean {
    public String user_id;
    public String user_name;
    public String nick_name;
    public String icon;
    public String icon_original;
    public String cate_id;
    public String title;
    public String cover_addr;
    public String sound_addr;
    public String upload_date;
    public String id;
    public boolean user_like_status;
    public boolean owner;
    public String mid_icon;
    public String subtit_addr;
}
