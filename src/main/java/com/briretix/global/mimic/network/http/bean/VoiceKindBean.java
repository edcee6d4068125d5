/*
 * Pairs an id with a cate_name. VoiceKindResponseBean lists these.
 */
package com.briretix.global.mimic.network.http.bean;

public class VoiceKindBean {
    public String cate_name;
    public String id;
}
