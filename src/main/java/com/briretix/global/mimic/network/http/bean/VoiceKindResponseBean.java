/*
 * Adds a result list of VoiceKindBean entries to ResponseBean's fields.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

public class VoiceKindResponseBean extends ResponseBean {
    public ArrayList<VoiceKindBean> result;
}
