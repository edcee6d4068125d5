/*
 * Records how a profile was reached. reportPersonDataReferer sends the referring location as page,
 * modId "profile", and the viewed user's id as sort, with value null.
 */
package com.briretix.global.mimic.logger.statistics;

public class PersonDataRefererStatistics {
    public static final String TAG = "PersonDataRefererStatistics";
    //modId
    public static final String MODID_VALUE_PROFILE = "profile";
    //page
    public static final String PAGE_VALUE_FOLLOW_LIST = "follow_list";//follow页面列表
    public static final String PAGE_VALUE_FANS_LIST = "fans_list";//fans页面列表
    public static final String PAGE_VALUE_FOLLOW_CELL = "follow_cell";//个人主页点击follow
    public static final String PAGE_VALUE_LIKE_CELL = "like_cell";//个人主页点击like数
    public static final String PAGE_VALUE_COMMENT_CELL = "comment_cell";//个人主页点击comment数
    public static final String PAGE_VALUE_VIDEO_PLAY_VIEW = "video_play_view";//从视频播放页进入
    public static final String PAGE_VALUE_FOLLOW_DEFAULT = "default";//默认

    /**
     * The argument named value becomes the page field, not the value field. The PAGE_VALUE
     * constants are the expected inputs.
     */
    public static void reportPersonDataReferer(String value, String userId){
        MimicStatistics.reportStatistics(value,MODID_VALUE_PROFILE,userId,null,"reportPersonDataReferer() ");
    }

}
