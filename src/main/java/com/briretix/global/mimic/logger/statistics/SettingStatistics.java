/*
 * Reports settings-page clicks under modId "setting", with the clicked item as sort, normally one
 * of the SORT_VALUE constants.
 */
package com.briretix.global.mimic.logger.statistics;

public class SettingStatistics {
    public static final String TAG = "SettingStatistics";
    //modid
    public static final String MODID_VALUE_SETTING = "setting";//设置页面统计
    //sort
    public static final String SORT_VALUE_CACHE = "cache"; //清空缓存
    public static final String SORT_VALUE_FB_FOLLOW = "fb_follow";//facebook关注点击
    public static final String SORT_VALUE_FB_INVITE = "fb_invite";//facebook邀请点击
    public static final String SORT_VALUE_TW_FOLLOW = "tw_follow";//twitter关注点击
    public static final String SORT_VALUE_TW_INVITE = "tw_invite";//twitter邀请点击
    public static final String SORT_VALUE_WHATSAPP_INVITE = "whatsapp_invite";//whatsapp邀请点击
    /**
     * page and value are null, so each event carries only modId and sort in event_detail.
     */
    public static void reportSetting(String sort){
        MimicStatistics.reportStatistics(null,MODID_VALUE_SETTING,sort,null,"reportLoginPageReferer() ");
    }
}
