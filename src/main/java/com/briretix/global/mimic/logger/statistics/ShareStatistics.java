/*
 * Reports shares under modId "share", passing the page, sort and share target straight to
 * MimicStatistics.reportStatistics. The PAGE_VALUE constants name the profile being shared from,
 * and the VALUE_VALUE constants name the destination.
 */
package com.briretix.global.mimic.logger.statistics;

public class ShareStatistics {
    public static final String TAG = "ShareStatistics";
    //modid
    public static final String MODID_VALUE_SHARE = "share";//分享详情
    //page
    public static final String PAGE_VALUE_MYPROFILE = "myprofile";//myprofile我的profile
    public static final String PAGE_VALUE_OTHERPROFILE = "otherprofile";//otherprofile 他人profile
    //value
    public static final String VALUE_VALUE_SHARE_FACEBOOK = "share_facebook";//分享到fb
    public static final String VALUE_VALUE_SHARE_INSTAGRAM = "share_instagram";//分享到instagram
    public static final String VALUE_VALUE_SHARE_TWITTER = "share_twitter";//分享到twitter
    public static final String VALUE_VALUE_SHARE_MESSAGE = "share_message";//分享到short message
    public static final String VALUE_VALUE_SHARE_FACEBOOKMESSENGER = "share_facebookmessenger";//facebookmessenger
    public static final String VALUE_VALUE_SHARE_LINE = "share_line";//line
    public static final String VALUE_VALUE_SHARE_EMAIL = "share_email";//邮件分享
    public static final String VALUE_VALUE_SHARE_OTHERS = "share_others";//其他方式分享
    /**
     * value is expected to be one of the VALUE_VALUE constants. sort has no constants here and is
     * sent as given, null included.
     */
    public static void reportShare(String page,String sort,String value){
        MimicStatistics.reportStatistics(page,MODID_VALUE_SHARE,sort,value,"reportShare() ");

    }

}
