/*
 * Reports recording-flow actions through MimicStatistics.reportStatistics, with one modId per
 * action and sort and value left null. Actions with no meaningful page send PAGE_VALUE_DEFAULT.
 * Reshoot and discard take the page from the caller, expected to be RECORD_PAGE or UPLOAD_PAGE.
 */
package com.briretix.global.mimic.logger.statistics;

public class RecordingStatistics {
    public static final String TAG = "VoiceStatistics";
    //modId
    public static final String MODID_VALUE_RECORD_TIMES = "record_times";//录制次数
    public static final String MODID_VALUE_RECORDFINISH = "recordfinish";//录制完成
    public static final String MODID_VALUE_DRAFT_EDIT = "draft_edit";//草稿列表里进入编辑
    public static final String MODID_VALUE_RESHOOT = "reshoot";//reshoot
    public static final String MODID_VALUE_VIDEO_DISCARD = "video_discard";//草稿放弃
    public static final String MODID_VALUE_SET_COVER = "set_cover";//设置封面
    //page
    public static final String PAGE_VALUE_DEFAULT = "default";  //(page&&sort都没有的 用default去填写)
    //音视频页可能存在的页面
    public static final String PAGE_VALUE_RECORD_PAGE = "record_page";//record_page【录制的所有页面】
    public static final String PAGE_VALUE_UPLOAD_PAGE = "upload_page";//upload_page【所有上传页面】

    /**
     * Uses "default" as page because the backend expects that value when neither page nor sort
     * applies.
     */
    public static void reportOnceRecording(){
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT,MODID_VALUE_RECORD_TIMES,null,null,"reportOnceRecording() ");
    }

    public static void reportRecordingFinish(){
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT,MODID_VALUE_RECORDFINISH,null,null,"reportRecordingFinish() ");
    }

    public static void reportRecordingEdit(){
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT,MODID_VALUE_DRAFT_EDIT,null,null,"reportRecordingEdit() ");
    }

    /**
     * atPage is passed through unchecked, so a null page is simply omitted from the event.
     */
    public static void reportRerecording(String atPage){
        MimicStatistics.reportStatistics(atPage,MODID_VALUE_RESHOOT,null,null,"reportRerecording() ");
    }

    public static void reportGiveUpRecording(String atPage){
        MimicStatistics.reportStatistics(atPage,MODID_VALUE_VIDEO_DISCARD,null,null,"reportGiveUpRecording() ");
    }
    /**
     * Same fixed "default" page as the other parameterless reports, with modId "set_cover".
     */
    public static void reportSetCover(){ MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT,MODID_VALUE_SET_COVER,null,null,"reportSetCover() "); }
}
