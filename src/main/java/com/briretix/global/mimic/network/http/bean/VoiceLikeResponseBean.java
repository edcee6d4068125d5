/*
 * Extends ResponseBean with a single boolean, option_status, and nothing else.
 */
package com.briretix.global.mimic.network.http.bean;

public class VoiceLikeResponseBean extends ResponseBean {
    public boolean option_status;
}
