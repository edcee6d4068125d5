/*
 * Adds a result list of VoiceByKindBean entries to ResponseBean's fields.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

public class VoiceByKindResponseBean extends ResponseBean {
    public ArrayList<VoiceByKindBean> result;
}
