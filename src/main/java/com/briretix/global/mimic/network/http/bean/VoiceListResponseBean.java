/*
 * Adds a result list of VoiceBean entries to ResponseBean's fields.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

public class VoiceListResponseBean extends ResponseBean {
  public ArrayList<VoiceBean> result;
}
