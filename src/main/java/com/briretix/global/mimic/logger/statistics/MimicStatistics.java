/*
 * Builds analytics events and hands them to the network layer. Each report method checks
 * isAllowedReport, creates a fresh StaticticsBean, sets event_type and only the event_detail
 * fields that event needs, and serializes the bean with the shared Gson. The JSON is passed to
 * RequestManager.addRequest through RequestHttpApi.statistics, and the same JSON is logged with
 * Console.d. Device and app fields come from static constants computed once, while user fields are
 * read from UserInfo each time a bean is built. onlineStarting and onlineEnd share onLineStartTime
 * and must be called in that order. The other statistics classes all send through
 * reportStatistics.
 */
package com.briretix.global.mimic.logger.statistics;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.briretix.global.mimic.MimicApplication;
import com.briretix.global.mimic.MimicConfiguration;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.utils.DeviceUtil;
import com.briretix.global.mimic.utils.ViewUtil;

public class MimicStatistics {
    public static final String TAG = "MimicStatistics";
    public static final String FIRST_LAUNCH_YES = "yes";
    public static final String FIRST_LAUNCH_NO = "no";

    /**
     * These constants are evaluated once, when the class is first initialized, so
     * MimicConfiguration and the device utilities must be usable by then. A later change of
     * language or configuration is not reflected in events sent afterwards.
     */
    public static final String EVENT_COUNTRY = MimicConfiguration.getConfig().getAppCountry();
    public static final String EVENT_LANGUAGE = DeviceUtil.getLanguage();
    public static final String EVENT_APP_NAME = "mimic";
    public static final String EVENT_CLIENT_TYPE = "android_phone";
    public static final String EVENT_APP_VERSION = DeviceUtil.getClientVersionName();
    public static final String EVENT_DEVICE_ID = DeviceUtil.generateDeviceId();
    public static final String EVENT_DEVICE_BRAND = DeviceUtil.getBrandName();
    public static final String EVENT_DEVICE_MODEL = DeviceUtil.getDeviceName();
    public static final String EVENT_DEVICE_OS = MimicConfiguration.getConfig().getAppOs();
    /**
     * Joins two values with an underscore: if getAppOs returned X and the system version were Y,
     * the field would be "X_Y".
     */
    public static final String EVENT_DEVICE_OS_VERSION = MimicConfiguration.getConfig().getAppOs() + "_" + DeviceUtil.getSystemVersion();
    /**
     * String concatenation with a literal asterisk, not multiplication: a 1080 by 1920 screen
     * gives "1080*1920".
     */
    public static final String EVENT_DEVICE_RESOLUTION = ViewUtil.getScreenWidth() + "*" + ViewUtil.getScreenHeight();

    /**
     * Public and non-final, so reassigning it changes how every later event is serialized. With a
     * default Gson, null fields are left out of the JSON, so unset event_detail fields are not
     * sent.
     */
    public static Gson gson = new Gson();

    /**
     * Uses the common pattern: event type "other", the voice name as click_value and VOICE_ICON as
     * click_position. The bean is serialized once for the request and again for the log, giving
     * identical strings because nothing changes in between.
     */
    public static void reportVoicePlay(String voiceName){
        if(isAllowedReport()){
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.click_value = voiceName;
            staticticsBean.event_detail.click_position = StaticticsBean.CLICK_POSITION_VALUE.VOICE_ICON;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG,"reportVoicePlay() "+gson.toJson(staticticsBean));
        }
    }

    /**
     * Same as reportVoicePlay except click_position is VOICE_NAME_LIST.
     */
    public static void reportRecordFormList(String voiceName){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.click_value = voiceName;
            staticticsBean.event_detail.click_position = StaticticsBean.CLICK_POSITION_VALUE.VOICE_NAME_LIST;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportRecordFormList() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * Same as reportVoicePlay except click_position is VOICE_NAME_RECOMMEND.
     */
    public static void reportRecordFormRecommend(String voiceName){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.click_value = voiceName;
            staticticsBean.event_detail.click_position = StaticticsBean.CLICK_POSITION_VALUE.VOICE_NAME_RECOMMEND;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportRecordFormRecommend() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * Carries no click data, only detail_type "recordop", so the payload's event_detail holds that
     * single key.
     */
    public static void reportRecord(){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.RECORDOP;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportRecord() " + gson.toJson(staticticsBean));
        }
    }


    /**
     * Same shape as reportRecord with detail_type "recordfinish".
     */
    public static void reportRecordSuccess(){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.RECORD_FINISH;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportRecordSuccess() " + gson.toJson(staticticsBean));
        }
    }

    public static void reportUploadVideo(){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.UPLOAD_VIDEO;
            // Fixed to UNUSED_FILTER ("0"); no method here ever sets USED_FILTER.
            staticticsBean.event_detail.filter = StaticticsBean.FILTER_VALUE.UNUSED_FILTER;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportUploadVideo() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * Marks the save button through click_position SAVE_LOCAL rather than a detail_type, with
     * filter fixed to "0".
     */
    public static void reportSaveVideo(){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.click_position = StaticticsBean.CLICK_POSITION_VALUE.SAVE_LOCAL;
            staticticsBean.event_detail.filter = StaticticsBean.FILTER_VALUE.UNUSED_FILTER;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportSaveVideo() " + gson.toJson(staticticsBean));
        }
    }



    /**
     * pageView is sent unchanged; the PAGE_VIEW_VALUE constants are the expected values, but any
     * string, or null, is accepted.
     */
    public static void reportPageView(String pageView){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.page_view = pageView;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportPageView() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * Sends event type "launch". isFirstLaunch clears the stored flag as it reads it, so across
     * all launches only the first call reports "yes".
     */
    public static void reportAppLaunched(){ if(isAllowedReport()) {
        StaticticsBean staticticsBean = new StaticticsBean();
        staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.LAUNCH;
        staticticsBean.event_detail = new StaticticsBean.EventDetail();
        if(isFirstLaunch()){
            staticticsBean.event_detail.is_first_launch = MimicStatistics.FIRST_LAUNCH_YES;
        }else{
            staticticsBean.event_detail.is_first_launch = MimicStatistics.FIRST_LAUNCH_NO;
        }
        RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
        Console.d(TAG, "reportAppLaunched() " + gson.toJson(staticticsBean));
    }}

    //上线时间统计
    public static long onLineStartTime = 0l;

    /**
     * Stores the current time in milliseconds. A second call before onlineEnd overwrites the
     * earlier start, so only the latest interval is measured.
     */
    public static void onlineStarting() {
        if(isAllowedReport()) {
            onLineStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Integer division gives whole seconds: 125,900 ms elapsed gives 125. An interval under 1000
     * ms gives 0 and is not reported, but the start is still reset. A start of 0 means never
     * started or already ended, so nothing happens. The reset stops a repeated onlineEnd from
     * reporting the same interval twice.
     */
    public static void onlineEnd() {
        if(isAllowedReport()) {
            if (onLineStartTime > 0l) {
                long onlineDuration = (System.currentTimeMillis() - onLineStartTime)/1000;
                if(onlineDuration > 0l){
                    reportOnlineTime(onlineDuration);
                }
                onLineStartTime = 0l;
            }
        }
    }

    /**
     * Sends event type "run_duration" with the seconds as a decimal string, e.g. 125 becomes
     * "125". The method is public, so callers can also report a duration directly without the
     * start/end pair.
     */
    public static void reportOnlineTime(long duration){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.RUN_DURATION;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.duration = String.valueOf(duration);
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportOnlineTime() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * The platform goes into click_position, and the SHARE_PLATFORM constants are the expected
     * values. No detail_type is set.
     */
    public static void reportSharingBehavior(String sharePlatform , String videoId) {
        if (isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.click_position = sharePlatform;
            staticticsBean.event_detail.video_id = videoId;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportSharingBehavior() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * Sets detail_type "like" plus the video id. reportUnlike and reportComment differ only in
     * detail_type.
     */
    public static void reportLike(String videoId){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.LIKE;
            staticticsBean.event_detail.video_id = videoId;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportLike() " + gson.toJson(staticticsBean));
        }
    }

    public static void reportUnlike(String videoId){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.UNLIKE;
            staticticsBean.event_detail.video_id = videoId;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportUnlike() " + gson.toJson(staticticsBean));
        }
    }

    public static void reportComment(String videoId){
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.COMMENT;
            staticticsBean.event_detail.video_id = videoId;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportComment() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * All four values are passed through as strings without parsing or validation, under
     * detail_type "playinfo".
     */
    public static void reportValidVideoPlayed(String videoId ,String playTime, String videoTime,String videoType) {
        if (isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.PLAY_INFO;
            staticticsBean.event_detail.video_id = videoId;
            staticticsBean.event_detail.play_time = playTime;
            staticticsBean.event_detail.video_time = videoTime;
            staticticsBean.event_detail.video_type = videoType;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportValidVideoPlayed() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * Sends detail_type "play" with both the video id and the voice id.
     */
    public static void reportVideoPlayed(String videoId, String vioceId) {
        if (isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.detail_type = StaticticsBean.DETAIL_TYPE_VALUE.PLAY;
            staticticsBean.event_detail.video_id = videoId;
            staticticsBean.event_detail.voice_id = vioceId;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, "reportVideoPlayed() " + gson.toJson(staticticsBean));
        }
    }

    /**
     * Builds a new UserInfo on every call. An empty id becomes null so Gson omits event_userid
     * instead of sending an empty string. It runs from StaticticsBean's field initializer, so each
     * event carries the user at the moment it is built.
     */
    private static String getUserId() {
        UserInfo userInfo = new UserInfo(MimicApplication.getContext());
        String userId = userInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = null;
        }
        return userId;
    }

    /**
     * Same empty-to-null rule as getUserId, for the account vendor field.
     */
    private static String getPlatform() {
        UserInfo userInfo = new UserInfo(MimicApplication.getContext());
        String platform = userInfo.getPlatform();
        if (TextUtils.isEmpty(platform)) {
            platform = null;
        }
        return platform;
    }

    /**
     * Read-then-clear: returns the stored flag and immediately writes false. The first call ever
     * returns whatever was stored, and every later call returns false. reportAppLaunched is its
     * only caller here.
     */
    private static boolean isFirstLaunch(){
        UserInfo userInfo = new UserInfo(MimicApplication.getContext());
        boolean first = userInfo.getFirstLaunch();
        userInfo.setFirstLaunch(false);
        return first;
    }

    /**
     * Returns a constant true, so every report method proceeds. It is the single gate all
     * reporting checks, and the one place to turn reporting off.
     */
    public static boolean isAllowedReport(){
        return true;
    }

    //实际需要查做的logger客户端统计
    public static void reportStatistics(String page,String modId ,String sort,String value, String gLogText){
        // Generic entry used by the companion statistics classes: page, modId, sort and value go
        // into event_detail under event type "other". Null arguments are omitted from the JSON.
        // gLogText only prefixes the debug log line and is never sent.
        if(isAllowedReport()) {
            StaticticsBean staticticsBean = new StaticticsBean();
            staticticsBean.event_type = StaticticsBean.EVENT_TYPE_VALUE.OTHOR;
            staticticsBean.event_detail = new StaticticsBean.EventDetail();
            staticticsBean.event_detail.page = page;
            staticticsBean.event_detail.modId = modId;
            staticticsBean.event_detail.sort = sort;
            staticticsBean.event_detail.value = value;
            RequestManager.addRequest(RequestHttpApi.statistics(gson.toJson(staticticsBean)));
            Console.d(TAG, gLogText + gson.toJson(staticticsBean));
        }
    }

    /**
     * Gson serializes by field name, so these public field names are the JSON keys the server
     * receives; renaming a field changes the payload.
     */
    public static class StaticticsBean {
        /**
         * Of these, only LAUNCH, RUN_DURATION and OTHOR are set by methods in this class.
         */
        public interface EVENT_TYPE_VALUE {
            String SIGN_IN = "sign_in";
            String SIGN_UP = "sign_up";
            String INSTALL = "install";
            String UNINSTALL = "uninstall";
            String LAUNCH = "launch";
            String PAY = "pay";
            String RUN_DURATION = "run_duration"; //上线情况
            String OTHOR = "other";
        }

        /**
         * The device and app fields copy the static constants, so they hold the same values for
         * every bean.
         */
        public String event_country = EVENT_COUNTRY;
        public String event_language = EVENT_LANGUAGE;
        public String event_app_name = EVENT_APP_NAME;
        public String event_client_type = EVENT_CLIENT_TYPE;
        public String event_app_version = EVENT_APP_VERSION;
        public String event_device_id = EVENT_DEVICE_ID;
        public String event_device_brand = EVENT_DEVICE_BRAND;
        public String event_device_model = EVENT_DEVICE_MODEL;
        public String event_device_os = EVENT_DEVICE_OS;
        public String event_device_os_version = EVENT_DEVICE_OS_VERSION;
        public String event_device_resolution = EVENT_DEVICE_RESOLUTION;
        /**
         * Unlike the constants above, this is read from MimicConfiguration each time a bean is
         * created.
         */
        public String event_tn = MimicConfiguration.getConfig().getChannelCode();
        /**
         * These two initializers run for every new bean, each building its own UserInfo.
         */
        public String event_userid = MimicStatistics.getUserId();
        public String event_user_account_vendor = MimicStatistics.getPlatform();//平台
        public String event_type;//事件类型
        public EventDetail event_detail;

        public interface DETAIL_TYPE_VALUE{
            String RECORDOP = "recordop"; //录制
            String RECORD_FINISH = "recordfinish"; //录制完成
            String UPLOAD_VIDEO = "uploadvideo"; //上传
            String LIKE = "like";//喜欢
            String UNLIKE = "unlike";//取消喜欢
            String COMMENT = "comment";//评论
            String PLAY = "play";//视频播放数
            String PLAY_INFO = "playinfo";
        }

        /**
         * Sent as the strings "1" and "0", not as JSON booleans.
         */
        public interface FILTER_VALUE{
            String USED_FILTER = "1";
            String  UNUSED_FILTER = "0";
        }

        /**
         * Expected values for reportPageView's page_view.
         */
        public interface PAGE_VIEW_VALUE{
            String HOME = "home";
            String VOICE_LIST = "voicelist";//默认tab
            String VIDEO_LIST_HOT = "videolisthot";//hot tab
            String VIDEO_LIST_NEW = "videolistnew";//new tab
            String USER_CENTER = "usercenter";//用户中心
            String LOGIN_UPLOAD = "login_upload";//上传时登录tip
            String LOGIN_USER_CENTER = "login_usercenter";//用户中心时登录tip
        }

        /**
         * Fixed values for the click_position field. reportSharingBehavior also writes into that
         * field, using SHARE_PLATFORM values.
         */
        public interface CLICK_POSITION_VALUE{
            String VOICE_ICON = "voice_icon";//列表语音icon点击
            String VOICE_NAME_LIST = "voice_name_list";//语音列表cell点击
            String VOICE_NAME_RECOMMEND = "voice_name_recommend";//录制页推荐点击
            String SAVE_LOCAL = "savelocal";//保存按钮点击
        }

        public interface SHARE_PLATFORM{
            String SHARE_FACEBOOK = "share_facebook";//分享到fb
            String SHARE_WHATSAPP = "share_whatsapp";//分享到whatsapp
            String SHARE_TWITTER = "share_twitter";//分享到twitter
            String SHARE_INSTAGRAM = "share_instagram";//分享到instagram
            String SHARE_MESSAGE = "share_message";//分享到short message
            String SHARE_EMAIL = "share_email";//邮件分享
            String SHARE_OTHERS = "share_others";//其他方式分享
        }

        /**
         * Every field is a String, and each report method fills only a subset, leaving the rest
         * null and therefore absent from the JSON.
         */
        public static class EventDetail {
            public String page_view;// 页面浏览
            public String click_position;//点击位置
            public String click_value;//点击值
            public String detail_type;//视频相关
            public String filter;//是否使用滤镜
            public String video_id;//视频id
            public String voice_id;//语音id
            public String play_time;//播放时长
            public String video_time;//视频时长
            public String video_type;//视频播放类型
            public String duration;//app上线时长
            public String is_first_launch;//是否第一次打开app，是yes否no
            //用于实际需要的Logger控件
            public String page;
            /**
             * page, modId, sort and value are filled only by reportStatistics.
             */
            public String modId;
            public String sort;
            public String value;
        }

    }


}
