/*
 * Reports how the recording page was opened: the referer goes in page, the voice id in sort and
 * the voice title in value, under modId "record_page_visit".
 */
package com.briretix.global.mimic.logger.statistics;

public class RecordingRefererStatistics {
    public static final String TAG = "RecordingRefererStatistics";
    //modId
    public static final String MODID_VALUE_RECORD_PAGE_VISIT = "record_page_visit";//页面访问量
    //page
    public static final String PAGE_VALUE_VOICE_CELL = "voice_cell";
    public static final String PAGE_VALUE_VOICE_AGGR_PAGE = "voice_aggr_page";

    public static void reportRecordingReferer(String voiceId, String voiceTitle,String referer){
        //sort 是voiceid
        //value 是 声音的title
        //page voice_cell/voice_aggr_page
        MimicStatistics.reportStatistics(referer,MODID_VALUE_RECORD_PAGE_VISIT,voiceId,voiceTitle,"reportRecordingFromVoiceCell() ");
    }
}
