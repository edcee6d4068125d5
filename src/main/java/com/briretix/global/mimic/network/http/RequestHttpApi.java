/*
 * Builds the request objects for the app's server API. Each public static method picks an endpoint
 * path and fills a string map with its arguments. It then merges in the shared device and version
 * fields through formatPublicParameters, flattens the map into a query string with
 * urlAppendParameters, and wraps the URL in a MimicRequest or UploadRequest typed by the response
 * bean to parse. Host, server version and device fields are read once into static fields when the
 * class loads, while the channel code is fetched from the configuration on every call. Methods
 * that carry a body keep two maps: one becomes the query string and the other is passed whole to
 * the request.
 */
package com.briretix.global.mimic.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.briretix.global.mimic.MimicConfiguration;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.network.http.bean.BdussBean;
import com.briretix.global.mimic.network.http.bean.BooleanBean;
import com.briretix.global.mimic.network.http.bean.CombinationVideoBean;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean;
import com.briretix.global.mimic.network.http.bean.CommentBean;
import com.briretix.global.mimic.network.http.bean.FeedBackBean;
import com.briretix.global.mimic.network.http.bean.FeedbackResult;
import com.briretix.global.mimic.network.http.bean.FollowListBean;
import com.briretix.global.mimic.network.http.bean.FollowResultBean;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.LikesItemBean;
import com.briretix.global.mimic.network.http.bean.MessageBoxResponseBean;
import com.briretix.global.mimic.network.http.bean.PostComment;
import com.briretix.global.mimic.network.http.bean.PraiseBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.ShareVideoBean;
import com.briretix.global.mimic.network.http.bean.SoundAggrVideoResonse;
import com.briretix.global.mimic.network.http.bean.TagVideoResultBean;
import com.briretix.global.mimic.network.http.bean.UnreadMessageResponseBean;
import com.briretix.global.mimic.network.http.bean.UploadImageBean;
import com.briretix.global.mimic.network.http.bean.UploadVideoBean;
import com.briretix.global.mimic.network.http.bean.UserBean;
import com.briretix.global.mimic.network.http.bean.VoiceByKindResponseBean;
import com.briretix.global.mimic.network.http.bean.VoiceKindResponseBean;
import com.briretix.global.mimic.network.http.bean.VoiceLikeResponseBean;
import com.briretix.global.mimic.network.http.bean.VoiceListResponseBean;
import com.briretix.global.mimic.network.http.upload.UploadRequest;
import com.briretix.global.mimic.network.http.upload.UploadStateListener;
import com.briretix.global.mimic.utils.MD5Util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static builders and nested constant groups. The static fields are assigned once at
 * class initialisation and are not reassigned by any shown method, so calls share no changing
 * state.
 */
public class RequestHttpApi {
    private static final String TEST_HOST_URL = "http://qatest.videoapp.example:8088";
    private static final String ONLINE_HOST_URL = "http://api.videoapp.example";
    /**
     * Resolved once when the class initialises, from the configuration's test-server flag. The
     * field is final, so flipping the flag later does not move any URL built here.
     */
    private static final String HOST_URL = MimicConfiguration.getConfig().isTestServer() ? TEST_HOST_URL : ONLINE_HOST_URL;
    /**
     * Copied from MimicStatistics at class load. formatPublicParameters sends this copy, so a
     * later change to the source value is not seen.
     */
    private static String mAppVersion = MimicStatistics.EVENT_APP_VERSION;
    /**
     * Read once at load. Besides being sent as "version", it is parsed with Float.parseFloat by
     * the personal video list and likes list builders, so it must be empty or numeric there.
     */
    private static String mServerVersion = MimicConfiguration.getConfig().getServerVersion();
    /**
     * Copied once at class load together with the two OS fields below. All three are sent
     * unchanged on every call that adds public parameters.
     */
    private static String mDeviceId = MimicStatistics.EVENT_DEVICE_ID;
    private static String mOS = MimicStatistics.EVENT_DEVICE_OS;
    private static String mOSVersion = MimicStatistics.EVENT_DEVICE_OS_VERSION;

    /**
     * Key names written by formatPublicParameters. SERVER_VERSION_KEY is the plain key "version",
     * the same key several builders put again afterwards to replace the configured value.
     */
    private interface PUBLIC_PARAMETERS {
        String TN_KEY = "tn";
        String APP_VERSION_KEY = "appversion";
        String SERVER_VERSION_KEY = "version";
        String DEVICEID_KEY = "device_id";
        String OS_KEY = "os";
        String OSVERSION_KEY = "os_version";
    }

    /**
     * Public constants for callers outside this class. LINK_URL holds two %s placeholders that a
     * caller fills in order.
     */
    public interface THIRD_PLATFORM_PARAMETERS {
        String TN_FACEBOOK = "9910001";
        String TN_TWITTER = "9910002";
        String LINK_URL = "http://www.videoapp.example/video/%s?tn=%s";
    }

    /**
     * Built from HOST_URL, so these page addresses switch between the test and online hosts
     * together with the API calls.
     */
    public interface MINE_SETTING_URL_PARAMETERS {
        String SETTING_TERMS_URL = HOST_URL + "/resource/SettingTermsOfServices.html";
        String SETTING_PRIVACY_URL = HOST_URL + "/resource/SettingPrivacyPolicy.html";
    }

    /**
     * API_URL is an absolute address and not a path under HOST_URL. requestFeedback joins it with
     * FEEDBACK_ACTION.
     */
    private interface FEEDBACK_PARAMETERS {
        String API_URL = "http://feedback.support.example/listen/api/";
        String FEEDBACK_ACTION = "addfeedback";
        String PRODUCT_LINE_KEY = "product_line";
        String MOBILE_APP_NAME_KEY = "mobile_app_name";
        String MOBILE_CUID_KEY = "mobile_cuid";

        String MOBILE_SCREEN_SIZE_KEY = "mobile_screen_size";
        String DESCRIPTION_KEY = "description";
        String FEED_BACK_TYPE_KEY = "feedback_type";
        String MOBILE_BRAND_KEY = "mobile_brand";
        String MOBILE_MODEL_KEY = "mobile_model";
        String MOBILE_OS_NAME_KEY = "mobile_os_name";
        String MOBILE_OS_VERSION_KEY = "mobile_os_version";
        String MOBILE_APP_VERSION_KEY = "mobile_app_version";
        String MOBILE_NET_TYPE_KEY = "mobile_net_type";
        String EXTEND_CONTACT_TYPE = "extend_contact_type";
        String EXTEND_CONTACT = "extend_contact";
        String BDUSS_KEY = "bduss";
    }

    /**
     * Absolute logging address used by statistics. TYPE_VALUE is fixed and the JSON text goes
     * under JSON_KEY in the query.
     */
    private interface STATISTICS_PARAMETERS {
        String BASE_STATISTICS_URL_2_0 = "http://applog.statlog.example/log.html";

        String TYPE_KEY = "type";
        String TYPE_VALUE = "event_info";
        String JSON_KEY = "json";
    }

    private interface NEW_VIDEO_LIST_PARAMETES {
        String API_URL = "/video/videoInfo/getNewVideoList";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String BDUSS_KEY = "bduss";
    }

    /**
     * The list, person list and delete paths all share the API_URL prefix. START_KEY "start"
     * carries a number in one personal-list overload and a caller-given action string in the
     * other.
     */
    private interface HOT_VIDEO_LIST_PARAMETES {
        String API_URL = "/video/videoInfo";
        String HOT_VIDEO_LIST_URL = API_URL + "/getHotVideoList";
        String STARTID_KEY = "start_id";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String BDUSS_KEY = "bduss";
        String PERSON_VIDEO_LIST_URL = API_URL + "/getPersonVideoList";
        String UID_KEY = "uid";
        String VID_KEY = "id";
        String PERSON_VIDEO_DEL_URL = API_URL + "/delMyVideo";
    }

    /**
     * SHARE_VIDEO_INFO is a full path of its own and is not appended to API_URL.
     */
    private interface VIDEO_INFO_PARAMETES {
        String API_URL = "/video/videoInfo/getVideoInfo";
        String ID_KEY = "id";
        String BDUSS_KEY = "bduss";
        String SHARE_VIDEO_INFO = "/video/videoShare/share";
    }

    /**
     * VIDEO_KEY and FILE_KEY name the two multipart file fields. The other keys are sent as query
     * parameters by requestUploadVideo.
     */
    private interface UPLOAD_VIDEO_PARAMETES {
        String API_URL = "/video/videoInfo/uploadVideo";
        String CATEID_KEY = "cate_id";
        String DESCRIBE_KEY = "describe";
        String SOUNDID_KEY = "sound_id";
        String TITLE_KEY = "title";
        String VIDEO_KEY = "video_file";
        String FILE_KEY = "file";
        String BDUSS_KEY = "bduss";
        String MD5_KEY = "video_md5";
        String WIDTH = "width";
        String HEIGHT = "height";
        String USER_MAP_KEY = "usermap";
        String TITLE_MAP_KEY = "titlemap";
        String INSPIRE_UID_KEY = "inspireUid";
    }

    /**
     * Keys for the login and logout calls. ENCRIPTY_VALUE is appended last to the string that
     * requestLoginBaidu hashes into the identify field.
     */
    private interface BAIDU_LOGIN_PARAMETERS {
        String API_URL = "/user/pass";
        String LOGIN_ACTION = "/login";
        String LOGOUT_ACTION = "/logout";

        String TOKEN_KEY = "accesstoken";
        String OSID_KEY = "osid";
        String TYPE_KEY = "type";
        String UINFO_KEY = "uInfo";
        String IDENTITFY_KEY = "identify";
        /**
         * Changing this constant changes every identify value sent at login, because it is part of
         * the hashed string.
         */
        String ENCRIPTY_VALUE = "YOUR_LOGIN_SALT";
        String BDUSS_KEY = "bduss";
    }

    /**
     * The action paths are appended to API_URL. FILE_KEY names the multipart field used for the
     * avatar upload.
     */
    private interface BAIDU_BASEINFO_PARAMETERS {
        String API_URL = "/user/baseInfo";
        String GETINFO_ACTION = "/getUserInfo";
        String UPDATE_ACTION = "/setUserInfo";
        String UPLOAD_ACTION = "/uploadUserIcon";
        String GET_OTHRE_INFO_ACTION = "/getUserInfoById";

        String SEX_KEY = "sex";
        String BIRTH_KEY = "birth";
        String ICON_KEY = "icon";
        String NICK_NAME_KEY = "nick_name";
        String BDUSS_KEY = "bduss";
        String FILE_KEY = "file";
        String UID_KEY = "uid";
    }

    private interface FOLLOW_LIST_PARAMETERS {
        String API_URL = "/sns/follow/getFollowList";
        String BDUSS_KEY = "bduss";
        String UID_KEY = "uid";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String TYPE_KEY = "type";
    }

    /**
     * Used by requestAddFollow and requestDelFollow. requestFollow also reads these keys, which
     * hold the same strings as the matching SNS_PARAMETERA keys.
     */
    private interface FOLLOW_PARAMETERS {
        String FOLLOW_API_URL = "/sns/follow/addFollow";
        String UNFOLLOW_API_URL = "/sns/follow/delFollow";
        String BDUSS_KEY = "bduss";
        String TOUID_KEY = "toUid";
    }

    /**
     * COMMENT_ASSOCIATION_LIST is appended to the follow prefix API_URL.
     */
    public interface COMMENT_ASSOCIATION_PARAMETERS {
        String API_URL = "/sns/follow";
        String BDUSS_KEY = "bduss";
        String UID_KEY = "uid";
        String COMMENT_ASSOCIATION_LIST = "/getPreSendMessageUserList";
    }

    /**
     * Shared by the praise builders and requestFollow. TYPE_PRAISE_VALUE is the fixed type of the
     * three-argument requestPraise; TYPE_PRAISE_VALUE_SOUND is available for the overload that
     * takes a type.
     */
    public interface SNS_PARAMETERA {
        String API_URL = "/sns/likes";
        String BDUSS_KEY = "bduss";
        String TYPE_KEY = "type";
        String LIKES_ID_KEY = "likes_id";
        String TYPE_PRAISE_VALUE = "video";
        String TYPE_PRAISE_VALUE_SOUND = "sound";
        String PRAISE = "/like";
        String CANCEL_PRAISE = "/delLike";
        String FOLLOW_API_URL = "/sns/follow";
        String ADD_FOLLOW_ACTION = "/addFollow";
        String DEL_FOLLOW_ACTION = "/delFollow";
        String TOUID_KEY = "toUid";
    }

    /**
     * ORDER_ASC and ORDER_DESC are ints, while requestCommentList takes its order as a String and
     * sends it under SCORE_KEY.
     */
    public interface COMMENT_PARAMETERS {
        String API_URL = "/comment/index";
        String COMMENT_LIST = "/getCommentList";
        String FEEDID_KEY = "feedId";
        String SCORE_KEY = "score";
        String ORDER_KEY = "order";
        int ORDER_ASC = 0;
        int ORDER_DESC = 1;
        String COMMENT_ADD = "/postComment";
        String USER_KEY = "usermap";
        String CONTENT_KEY = "content";
        String BDUSS_KEY = "bduss";
        String FEEDID_DEL = "/removeCommentByFeedId";
        String COMMENTID_DEL = "/removeCommentByCommentId";
        String COMMENTID_KEY = "CommentId";
        String COUNT_KEY = "count";
    }

    private interface VOICE_LIST_PARAMETES {
        String API_URL = "/sound/soundInfo/getSoundList";
        String START_KEY = "start";
        String COUNT_KEY = "count";
    }

    /**
     * Personal sound list keys. The builder that uses them also replaces "version" with "2.0".
     */
    private interface VOICE_LIST_MYSOUND_PARAMETES {
        String API_URL = "/sound/soundInfo/getPersonSoundList";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String BDUSS_KEY = "bduss";
    }

    private interface VOICE_LIST_BYKIND_PARAMETES {
        String API_URL = "/sound/soundInfo/cateSoundList";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String CATE_ID = "cate_id";
        String BDUSS = "bduss";
        String START_ID = "start_id";

    }

    /**
     * VERSION_VALUE is put after the public fields, so it replaces the configured server version
     * for the category list.
     */
    private interface HASHTAG_VOCIE_KIND_PARAMETES {
        String API_URL = "/sound/cateInfo/getCateList";
        String VERSION_KEY = "version";
        String VERSION_VALUE = "2.0";
    }

    private interface HASHTAG_VOCIE_POPULAR {
        String API_URL = "/sound/soundInfo/popSoundList";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String BDUSS_KEY = "bduss";
    }

    private interface VOICE_LIST_LIKE_PARAMETES {
        String API_URL = "/sns/likes";
        String BDUSS_KEY = "bduss";
        String TYPE_KEY = "type";
        String LIKES_ID_KEY = "likes_id";
        String TYPE_VALUE = "sound";
        String PRAISE = "/like";
        String CANCEL_PRAISE = "/delLike";
    }

    /**
     * TAG_TYPE and TAGNAME_KEY are filled from caller strings through String.valueOf in
     * requestHashtagVideoList.
     */
    private interface HASHTAG_VIDEO_LIST_PARAMETES {
        String API_URL = "/video/videoInfo";
        String REQUEST_VIDEO_LIST_URL = API_URL + "/getVideoListByTag";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String BDUSS_KEY = "bduss";
        String TAGNAME_KEY = "tagName";
        String TAG_TYPE = "type";
    }

    private interface SOUND_AGGREGATION_VIDEO_LIST_PARAMETES {
        String API_URL = "/video/videoInfo/getNewHotVideoBySoundId";
        String SOUND_ID_KEY = "soundId";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String BDUSS_KEY = "bduss";
        String TYPE_KEY = "type";
    }

    /**
     * START_KEY here is "start_id", unlike the groups where START_KEY is "start". The list builder
     * sends the caller's type and not REQUEST_TYPE_VALUE.
     */
    private interface LIKES_ITEM_LIST_PARAMETES {
        String API_URL = "/sns/likes";
        String REQUEST_VIDEO_LIST_URL = API_URL + "/getLikeList";
        String START_KEY = "start_id";
        String COUNT_KEY = "count";
        String BDUSS_KEY = "bduss";
        String REQUEST_TYPE_KEY = "type";
        String REQUEST_TYPE_VALUE = "video";
        String OWNER_KEY = "owner_id";
    }

    private interface UNREAD_MESSAGE_PARAMETES {
        String API_URL = "/sns/message/getNotReadNum";
        String BDUSS_KEY = "bduss";
    }

    /**
     * DIRECTION_VALUE_NEW and DIRECTION_VALUE_OLD are chosen by the boolean flag in
     * getMessageList.
     */
    private interface MESSAGE_LIST_PARAMETES {
        String API_URL = "/sns/message/getMessageList";
        String BDUSS_KEY = "bduss";
        String START_KEY = "start";
        String COUNT_KEY = "count";
        String DIRECTION_KEY = "direction";
        String TYPE_KEY = "type";
        String DIRECTION_VALUE_NEW = "1";
        String DIRECTION_VALUE_OLD = "0";
    }

    private interface MESSAGE_DELETE_PARAMETES {
        String API_URL = "/sns/message/delMessage";
        String MESSAGE_ID_KEY = "messageId";
        String BDUSS_KEY = "bduss";
    }

    /**
     * Its own HOST_URL field hides the outer HOST_URL inside this interface. The tag list
     * therefore uses a fixed host that ignores the test-server flag.
     */
    private interface TAG_LIST_PARAMTER {
        String HOST_URL = "http://api.tagvideo.example";
        String API_URL = "/video/tag/vlist";
        String KEY_START = "start";
        String KEY_COUNT = "count";
        String KEY_BDUSS = "BDUSS";
        String KEY_TAG_ID = "tag_id";
        String KEY_MAX_POSITION = "max_position";
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private RequestHttpApi() {

    }

    /**
     * Forwards the application context to RequestManager.init. No shown builder calls it itself.
     */
    public static void init(Context applicationContext) {
        RequestManager.init(applicationContext);
    }

    /**
     * Sends start, count and bduss in the query with the public fields, and pins "version" to a
     * fixed value. The response is parsed as HotVideoBean.
     */
    public static BaseRequest<HotVideoBean> requestHotVideoList(String bduss, int start, int count,
                                                                MimicRequestListener listener) {

        String url = HOST_URL + HOT_VIDEO_LIST_PARAMETES.HOT_VIDEO_LIST_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(HOT_VIDEO_LIST_PARAMETES.START_KEY, String.valueOf(start));
        params.put(HOT_VIDEO_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));
        params.put(HOT_VIDEO_LIST_PARAMETES.BDUSS_KEY, bduss);

        formatPublicParameters(params);

        // Must stay after formatPublicParameters. Both write the same "version" key, so placed
        // earlier this value would be overwritten by the configured server version.
        params.put("version", String.valueOf("1.4.2"));
        url = urlAppendParameters(url, params);

        return new MimicRequest<>(0, url, HotVideoBean.class, null, listener).getRequest();
    }

    /**
     * Same shape as the hot list and parsed into the same HotVideoBean. "version" is not
     * overridden, so the configured server version is sent.
     */
    public static BaseRequest<HotVideoBean> requestNewVideoList(String bduss, int start, int count,
                                                                MimicRequestListener listener) {

        String url = HOST_URL + NEW_VIDEO_LIST_PARAMETES.API_URL;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(NEW_VIDEO_LIST_PARAMETES.START_KEY, String.valueOf(start));
        params.put(NEW_VIDEO_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));
        params.put(NEW_VIDEO_LIST_PARAMETES.BDUSS_KEY, bduss);

        formatPublicParameters(params);

        url = urlAppendParameters(url, params);

        return new MimicRequest<>(0, url, HotVideoBean.class, null, listener)
                .getRequest();
    }

    /**
     * Requests a page of the voice list.
     */

    public static BaseRequest<VoiceListResponseBean> requestVoiceList(int start
            , int count
            , MimicRequestListener listener) {
        // No bduss is sent for this list, only the paging values and the public fields.
        String url = HOST_URL + VOICE_LIST_PARAMETES.API_URL;
        //Set voice list request parameters
        HashMap<String, String> params = new HashMap<>();
        params.put(VOICE_LIST_PARAMETES.START_KEY, String.valueOf(start));
        params.put(VOICE_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));
        //Add public request parameters
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<VoiceListResponseBean>(0, url, VoiceListResponseBean.class, null, listener).getRequest();

    }


    /**
     * Request my voice
     */
    public static BaseRequest<VoiceListResponseBean> requestMySoundList(String bduss
            , int start, int count, MimicRequestListener listener) {


        String url = HOST_URL + VOICE_LIST_MYSOUND_PARAMETES.API_URL;
        //Set voice list request parameters
        HashMap<String, String> params = new HashMap<>();
        params.put(VOICE_LIST_MYSOUND_PARAMETES.START_KEY, String.valueOf(start));
        params.put(VOICE_LIST_MYSOUND_PARAMETES.COUNT_KEY, String.valueOf(count));
        // String.valueOf on a null String gives the text "null", so a missing bduss is sent as
        // "bduss=null". A null placed directly into the map would be written as an empty "bduss="
        // instead.
        params.put(VOICE_LIST_MYSOUND_PARAMETES.BDUSS_KEY, String.valueOf(bduss));
        //Add public request parameters
        formatPublicParameters(params);
        // Put after the public fields, replacing the configured "version" with "2.0" for this
        // endpoint.
        params.put("version", String.valueOf("2.0"));
        url = urlAppendParameters(url, params);

        return new MimicRequest<VoiceListResponseBean>(0, url, VoiceListResponseBean.class, null, listener).getRequest();

    }

    /**
     * Sends only the public fields, with "version" replaced by the constant VERSION_VALUE.
     */
    public static BaseRequest<VoiceKindResponseBean> requestVoiceKindName(MimicRequestListener listener) {
        String url = HOST_URL + HASHTAG_VOCIE_KIND_PARAMETES.API_URL;

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);
        params.put(HASHTAG_VOCIE_KIND_PARAMETES.VERSION_KEY, String.valueOf(HASHTAG_VOCIE_KIND_PARAMETES.VERSION_VALUE));
        url = urlAppendParameters(url, params);

        return new MimicRequest<VoiceKindResponseBean>(0, url, VoiceKindResponseBean.class, null, listener).getRequest();
    }


    public static BaseRequest<VoiceByKindResponseBean> requestVoiceByKind(int start
            , int count, String cate_id, String bduss, MimicRequestListener listener) {
        // Each argument goes through String.valueOf, so a null cate_id or bduss reaches the query
        // as the text "null".
        String url = HOST_URL + VOICE_LIST_BYKIND_PARAMETES.API_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put(VOICE_LIST_BYKIND_PARAMETES.START_KEY, String.valueOf(start));
        params.put(VOICE_LIST_BYKIND_PARAMETES.COUNT_KEY, String.valueOf(count));
        params.put(VOICE_LIST_BYKIND_PARAMETES.CATE_ID, String.valueOf(cate_id));
        params.put(VOICE_LIST_BYKIND_PARAMETES.BDUSS, String.valueOf(bduss));
        //Add public request parameters
        formatPublicParameters(params);
        // Same override as the other sound lists: "2.0" replaces the configured server version.
        params.put("version", String.valueOf("2.0"));
        url = urlAppendParameters(url, params);
        return new MimicRequest<VoiceByKindResponseBean>(0, url, VoiceByKindResponseBean.class, null, listener).getRequest();


    }


    public static BaseRequest<VoiceByKindResponseBean> requestVoicePopular(int start
            , int count, String bduss, MimicRequestListener listener) {
        // Same shape as requestVoiceByKind without a category. The result is parsed as
        // VoiceByKindResponseBean as well.
        String url = HOST_URL + HASHTAG_VOCIE_POPULAR.API_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put(HASHTAG_VOCIE_POPULAR.START_KEY, String.valueOf(start));
        params.put(HASHTAG_VOCIE_POPULAR.COUNT_KEY, String.valueOf(count));
        params.put(HASHTAG_VOCIE_POPULAR.BDUSS_KEY, String.valueOf(bduss));
        //Add public request parameters
        formatPublicParameters(params);
        params.put("version", String.valueOf("2.0"));
        url = urlAppendParameters(url, params);
        return new MimicRequest<VoiceByKindResponseBean>(0, url, VoiceByKindResponseBean.class, null, listener).getRequest();
    }

    /**
     * Turns a base URL and a map into "base?k1=v1&k2=v2". Keys are written as given and values are
     * URL-encoded. For example, "/p" with {x: "a b"} gives "/p?x=a+b&" and then "/p?x=a+b" once
     * the last character is dropped.
     */
    public static String urlAppendParameters(String base_url, Map<String, String> parameters) {
        String used_url;
        // A null or empty base returns "" without reading the map, so a null map is tolerated only
        // in this branch.
        if (TextUtils.isEmpty(base_url)) {
            used_url = "";
        } else {
            StringBuffer buf = new StringBuffer(base_url + "?");
            // A null map with a non-empty base fails here with a NullPointerException.
            Set<Map.Entry<String, String>> sets = parameters.entrySet();
            // Pairs come out in the map's iteration order. Builders pass HashMaps, so the
            // parameter order in the URL is not the order in which values were put.
            for (Iterator<Map.Entry<String, String>> it = sets.iterator(); it.hasNext(); ) {

                Map.Entry<String, String> entry = it.next();
                buf.append(entry.getKey());
                buf.append("=");
                // A null value is written as "key=" with nothing after it. The key is still
                // present.
                if (entry.getValue() == null) {
                    buf.append("");
                } else {
                    // The one-argument URLEncoder.encode uses the platform default charset. It
                    // turns spaces into "+" and "&" into "%26", so values cannot break the pair
                    // separators.
                    buf.append(URLEncoder.encode(entry.getValue()));
                }
                buf.append("&");
            }

            // drop the trailing "&" (or the "?" when there are no parameters)
            int length = buf.length();
            // The "?" added above makes buf always longer than base_url, so one trailing character
            // is always removed. With pairs that is the final "&"; with an empty map it is the "?"
            // itself, giving back "/p" unchanged.
            if (length > base_url.length()) {
                buf.delete(length - 1, length);
            }
            used_url = buf.toString();
        }
        return used_url;
    }

    /**
     * Writes the six shared fields into the caller's map, replacing any value already under those
     * keys. A builder that wants its own "version" must put it after this call.
     */
    private static void formatPublicParameters(HashMap<String, String> params) {
        // The channel code is fetched from the configuration on each call. The other five values
        // come from the static copies taken at class load.
        params.put(PUBLIC_PARAMETERS.TN_KEY, MimicConfiguration.getConfig().getChannelCode());
        params.put(PUBLIC_PARAMETERS.APP_VERSION_KEY, mAppVersion);
        params.put(PUBLIC_PARAMETERS.SERVER_VERSION_KEY, mServerVersion);
        params.put(PUBLIC_PARAMETERS.DEVICEID_KEY, mDeviceId);
        params.put(PUBLIC_PARAMETERS.OS_KEY, mOS);
        params.put(PUBLIC_PARAMETERS.OSVERSION_KEY, mOSVersion);
    }

    /**
     * Login: the public fields go into the query, while the token, osid, type, user info and a
     * derived identify hash go into a separate body map.
     */
    public static BaseRequest<BdussBean> requestLoginBaidu(String accessToken
            , String osid
            , String type
            , String uInfo
            , MimicRequestListener listener) {

        String url = HOST_URL + BAIDU_LOGIN_PARAMETERS.API_URL + BAIDU_LOGIN_PARAMETERS.LOGIN_ACTION;

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);

        url = urlAppendParameters(url, params);

        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(BAIDU_LOGIN_PARAMETERS.TOKEN_KEY, accessToken);
        postEntity.put(BAIDU_LOGIN_PARAMETERS.OSID_KEY, osid);
        postEntity.put(BAIDU_LOGIN_PARAMETERS.TYPE_KEY, type);
        postEntity.put(BAIDU_LOGIN_PARAMETERS.UINFO_KEY, uInfo);

        // Concatenation order is osid, type, accessToken, then the constant. For osid "7", type
        // "2" and token "t" the hashed text is "72t" followed by the constant. A null argument
        // appears as "null" in the string.
        String temp = osid + type + accessToken + BAIDU_LOGIN_PARAMETERS.ENCRIPTY_VALUE;
        String encryption = MD5Util.md5(temp);
        postEntity.put(BAIDU_LOGIN_PARAMETERS.IDENTITFY_KEY, encryption);

        // Unlike the query-only builders, this passes method code 1 and the body map as an extra
        // argument to MimicRequest.
        return new MimicRequest<>(1, url, BdussBean.class, null, postEntity, listener).getRequest();
    }

    /**
     * Returns a raw BaseRequest. The bduss and public fields are in the query, and the response
     * class given is BooleanBean.
     */
    public static BaseRequest requestLogoutBaidu(String bduss, MimicRequestListener listener) {
        String url = HOST_URL + BAIDU_LOGIN_PARAMETERS.API_URL + BAIDU_LOGIN_PARAMETERS.LOGOUT_ACTION;

        HashMap<String, String> params = new HashMap<>();
        params.put(BAIDU_LOGIN_PARAMETERS.BDUSS_KEY, bduss);
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, BooleanBean.class, null, listener).getRequest();
    }


    /**
     * Current user's info, identified only by the bduss in the query.
     */
    public static BaseRequest<UserBean> getUserInfo(String bduss, MimicRequestListener listener) {
        String url = HOST_URL + BAIDU_BASEINFO_PARAMETERS.API_URL + BAIDU_BASEINFO_PARAMETERS.GETINFO_ACTION;

        HashMap<String, String> params = new HashMap<>();
        params.put(BAIDU_BASEINFO_PARAMETERS.BDUSS_KEY, bduss);
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, UserBean.class, null, listener).getRequest();
    }

    public static BaseRequest<FeedbackResult> requestFeedback(FeedBackBean feedBackBean, MimicRequestListener listener) {

        // Uses the absolute feedback address, so the test-server flag does not apply to this call.
        String url = FEEDBACK_PARAMETERS.API_URL + FEEDBACK_PARAMETERS.FEEDBACK_ACTION;

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);

        // The query is built from the public fields first. params is then replaced by a fresh map,
        // and from then on that map serves only as the body; the first map survives only inside
        // url.
        url = urlAppendParameters(url, params);
        params = new HashMap<>();

        params.put(FEEDBACK_PARAMETERS.PRODUCT_LINE_KEY, feedBackBean.productLine);
        params.put(FEEDBACK_PARAMETERS.MOBILE_APP_NAME_KEY, feedBackBean.mobile_app_name);
        params.put(FEEDBACK_PARAMETERS.MOBILE_CUID_KEY, feedBackBean.mobile_cuid);
        params.put(FEEDBACK_PARAMETERS.MOBILE_SCREEN_SIZE_KEY, feedBackBean.mobile_screen_size);
        params.put(FEEDBACK_PARAMETERS.DESCRIPTION_KEY, feedBackBean.description);
        // Feedback type is always sent as "0", whatever the bean holds.
        params.put(FEEDBACK_PARAMETERS.FEED_BACK_TYPE_KEY, "0");

        params.put(FEEDBACK_PARAMETERS.MOBILE_BRAND_KEY, feedBackBean.mobile_brand);
        params.put(FEEDBACK_PARAMETERS.MOBILE_MODEL_KEY, feedBackBean.mobile_model);
        params.put(FEEDBACK_PARAMETERS.MOBILE_OS_NAME_KEY, feedBackBean.mobile_os_name);
        params.put(FEEDBACK_PARAMETERS.MOBILE_OS_VERSION_KEY, feedBackBean.mobile_os_version);
        params.put(FEEDBACK_PARAMETERS.MOBILE_APP_VERSION_KEY, feedBackBean.mobile_app_version);
        params.put(FEEDBACK_PARAMETERS.MOBILE_NET_TYPE_KEY, feedBackBean.mobile_net_type);
        params.put(FEEDBACK_PARAMETERS.EXTEND_CONTACT_TYPE, feedBackBean.extend_contact_type);
        params.put(FEEDBACK_PARAMETERS.EXTEND_CONTACT, feedBackBean.extend_contact);

        return new MimicRequest<>(1, url, FeedbackResult.class, null, params, listener).getRequest();
    }



    /**
     * Logging call: only type and the JSON text are sent, with no public fields. The JSON is
     * URL-encoded into the query, so its size directly lengthens the URL.
     */
    public static BaseRequest statistics(String json) {
        String url = STATISTICS_PARAMETERS.BASE_STATISTICS_URL_2_0;

        HashMap<String, String> params = new HashMap<>();
        params.put(STATISTICS_PARAMETERS.TYPE_KEY, STATISTICS_PARAMETERS.TYPE_VALUE);
        params.put(STATISTICS_PARAMETERS.JSON_KEY, json);

        url = urlAppendParameters(url, params);

        // Passes null for both the response class and the listener.
        return new MimicRequest<>(0, url, null, null, null).getRequest();
    }

    public static BaseRequest<HotVideoBean> requestVideoInfo(String bduss, String vid, MimicRequestListener listener) {
        String url = HOST_URL + VIDEO_INFO_PARAMETES.API_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put(VIDEO_INFO_PARAMETES.ID_KEY, vid);
        // Uses the hot-list group's bduss key. It is the same "bduss" string as
        // VIDEO_INFO_PARAMETES.BDUSS_KEY.
        params.put(HOT_VIDEO_LIST_PARAMETES.BDUSS_KEY, bduss);
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, HotVideoBean.class, null, listener)
                .getRequest();
    }

    /**
     * Multipart upload: all text fields, including bduss and the MD5, go into the query with the
     * public fields. The video and cover files are attached by UploadRequest.
     */
    public static BaseRequest<UploadVideoBean> requestUploadVideo(String cateId, String description,
                                                                  String soundId, String title, String videoPath,
                                                                  String cover, String bduss, String md5,
                                                                  String usermap, String titlemap, String inspireUid,
                                                                  String width, String height, UploadStateListener listener) {
        String url = HOST_URL + UPLOAD_VIDEO_PARAMETES.API_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(UPLOAD_VIDEO_PARAMETES.CATEID_KEY, cateId);
        params.put(UPLOAD_VIDEO_PARAMETES.DESCRIBE_KEY, description);
        params.put(UPLOAD_VIDEO_PARAMETES.SOUNDID_KEY, soundId);
        params.put(UPLOAD_VIDEO_PARAMETES.TITLE_KEY, title);
        params.put(UPLOAD_VIDEO_PARAMETES.BDUSS_KEY, bduss);
        params.put(UPLOAD_VIDEO_PARAMETES.MD5_KEY, md5);
        params.put(UPLOAD_VIDEO_PARAMETES.WIDTH, width);
        params.put(UPLOAD_VIDEO_PARAMETES.HEIGHT, height);
        params.put(UPLOAD_VIDEO_PARAMETES.USER_MAP_KEY, usermap);
        params.put(UPLOAD_VIDEO_PARAMETES.TITLE_MAP_KEY, titlemap);
        params.put(UPLOAD_VIDEO_PARAMETES.INSPIRE_UID_KEY, inspireUid);

        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        // Field names and file paths are paired by index: video_file with videoPath, file with
        // cover. This builder returns the UploadRequest itself rather than calling getRequest, and
        // takes an UploadStateListener rather than a MimicRequestListener.
        return new UploadRequest<>(url, new String[]{UPLOAD_VIDEO_PARAMETES.VIDEO_KEY, UPLOAD_VIDEO_PARAMETES.FILE_KEY}, new String[]{videoPath, cover}, UploadVideoBean.class, listener);
    }

    public static BaseRequest<CommentBean> requestCommentList(String videoId, String order, int count, MimicRequestListener listener) {
        String url = HOST_URL + COMMENT_PARAMETERS.API_URL + COMMENT_PARAMETERS.COMMENT_LIST;

        HashMap<String, String> params = new HashMap<>();
        params.put(COMMENT_PARAMETERS.FEEDID_KEY, videoId);
        // The order argument is sent under the "score" key. COMMENT_PARAMETERS.ORDER_KEY is not
        // used here.
        params.put(COMMENT_PARAMETERS.SCORE_KEY, order);
        params.put(COMMENT_PARAMETERS.COUNT_KEY, String.valueOf(count));

        formatPublicParameters(params);

        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, CommentBean.class, null, listener).getRequest();
    }

    /**
     * Sends the bduss and public fields to the pre-send user list path under the follow prefix.
     */
    public static BaseRequest<CommentAssociationBean> requestCommentAssociationList(String bduss, MimicRequestListener listener) {
        String url = HOST_URL + COMMENT_ASSOCIATION_PARAMETERS.API_URL + COMMENT_ASSOCIATION_PARAMETERS.COMMENT_ASSOCIATION_LIST;

        HashMap<String, String> params = new HashMap<>();
        params.put(COMMENT_ASSOCIATION_PARAMETERS.BDUSS_KEY, bduss);

        formatPublicParameters(params);

        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, CommentAssociationBean.class, null, listener).getRequest();
    }

    /**
     * Adding a comment puts bduss, content, feedId and usermap in the body. The query carries only
     * the public fields.
     */
    public static BaseRequest<PostComment> requestAddComment(String bduss, String vid
            , String content, String usermap
            , MimicRequestListener listener) {
        String url = HOST_URL + COMMENT_PARAMETERS.API_URL + COMMENT_PARAMETERS.COMMENT_ADD;

        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(COMMENT_PARAMETERS.BDUSS_KEY, bduss);
        postEntity.put(COMMENT_PARAMETERS.CONTENT_KEY, content);
        postEntity.put(COMMENT_PARAMETERS.FEEDID_KEY, vid);
        postEntity.put(COMMENT_PARAMETERS.USER_KEY, usermap);

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);

        url = urlAppendParameters(url, params);
        return new MimicRequest<>(1, url, PostComment.class, null, postEntity, listener).getRequest();
    }

    /**
     * Deletes by comment id: bduss and CommentId go in the body under method code 1.
     */
    public static BaseRequest<ResponseBean> requestDelComment(String bduss, String id
            , MimicRequestListener listener) {
        String url = HOST_URL + COMMENT_PARAMETERS.API_URL + COMMENT_PARAMETERS.COMMENTID_DEL;

        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(COMMENT_PARAMETERS.BDUSS_KEY, bduss);
        postEntity.put(COMMENT_PARAMETERS.COMMENTID_KEY, id);

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);

        url = urlAppendParameters(url, params);
        return new MimicRequest<>(1, url, ResponseBean.class, null, postEntity, listener).getRequest();
    }

    /**
     * isPraise picks the like or delete-like path. The type is fixed to the video value, and
     * everything travels in the query with method code 0.
     */
    public static BaseRequest<PraiseBean> requestPraise(String bduss, String likesId
            , boolean isPraise, MimicRequestListener listener) {
        String action = isPraise ? SNS_PARAMETERA.PRAISE : SNS_PARAMETERA.CANCEL_PRAISE;
        String url = HOST_URL + SNS_PARAMETERA.API_URL + action;

        HashMap<String, String> params = new HashMap<>();
        params.put(SNS_PARAMETERA.BDUSS_KEY, bduss);
        params.put(SNS_PARAMETERA.TYPE_KEY, SNS_PARAMETERA.TYPE_PRAISE_VALUE);
        params.put(SNS_PARAMETERA.LIKES_ID_KEY, likesId);

        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, PraiseBean.class, null, listener).getRequest();
    }

    public static BaseRequest<VoiceLikeResponseBean> requestLikeVoice(String bduss, String voiceId,
                                                                      Boolean isLikeVoice, MimicRequestListener listener) {
        // isLikeVoice is a boxed Boolean, so passing null throws a NullPointerException when it is
        // unboxed here.
        String act = isLikeVoice ? VOICE_LIST_LIKE_PARAMETES.PRAISE : VOICE_LIST_LIKE_PARAMETES.CANCEL_PRAISE;
        String url = HOST_URL + VOICE_LIST_LIKE_PARAMETES.API_URL + act;
        HashMap<String, String> params = new HashMap<>();
        // A null bduss or voiceId is sent as the text "null" because of String.valueOf.
        params.put(VOICE_LIST_LIKE_PARAMETES.BDUSS_KEY, String.valueOf(bduss));
        params.put(VOICE_LIST_LIKE_PARAMETES.LIKES_ID_KEY, String.valueOf(voiceId));
        params.put(VOICE_LIST_LIKE_PARAMETES.TYPE_KEY, String.valueOf(VOICE_LIST_LIKE_PARAMETES.TYPE_VALUE));

        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, VoiceLikeResponseBean.class, null, listener).getRequest();

    }

    /**
     * Same as the three-argument requestPraise, but the caller chooses the type, for example
     * SNS_PARAMETERA.TYPE_PRAISE_VALUE_SOUND.
     */
    public static BaseRequest<PraiseBean> requestPraise(String bduss, String likesId
            , boolean isPraise, String type, MimicRequestListener listener) {
        String action = isPraise ? SNS_PARAMETERA.PRAISE : SNS_PARAMETERA.CANCEL_PRAISE;
        String url = HOST_URL + SNS_PARAMETERA.API_URL + action;

        HashMap<String, String> params = new HashMap<>();
        params.put(SNS_PARAMETERA.BDUSS_KEY, bduss);
        params.put(SNS_PARAMETERA.TYPE_KEY, type);
        params.put(SNS_PARAMETERA.LIKES_ID_KEY, likesId);

        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, PraiseBean.class, null, listener).getRequest();
    }

    /**
     * Cursor variant: startid goes under "start_id" and the action string under "start", next to
     * uid and count. No bduss is sent.
     */
    public static BaseRequest<HotVideoBean> requestPersonalVideoList(String uId, String action,
                                                                     String startid, int count,
                                                                     MimicRequestListener listener) {

        String url = HOST_URL + HOT_VIDEO_LIST_PARAMETES.PERSON_VIDEO_LIST_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(HOT_VIDEO_LIST_PARAMETES.STARTID_KEY, startid);
        params.put(HOT_VIDEO_LIST_PARAMETES.UID_KEY, uId);
        params.put(HOT_VIDEO_LIST_PARAMETES.START_KEY, action);
        params.put(HOT_VIDEO_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));

        formatPublicParameters(params);
        // Raises "version" only when the configured value parses below 2.0. For example, "1.5"
        // sends "2.0" while "2.1" keeps "2.1". An empty value skips the parse through
        // short-circuit evaluation, and a non-numeric value throws a NumberFormatException.
        if (!TextUtils.isEmpty(mServerVersion) && Float.parseFloat(mServerVersion) < 2.0f) {
            // String.valueOf(2.0) yields "2.0", the same text the sound lists use.
            params.put("version", String.valueOf(2.0));

        }

        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, HotVideoBean.class, null, listener)
                .getRequest();
    }

    /**
     * Offset variant: sends a numeric start with uid and count, with no start_id and no version
     * override.
     */
    public static BaseRequest<HotVideoBean> requestPersonalVideoList(String uId, int start
            , int count, MimicRequestListener listener) {

        String url = HOST_URL + HOT_VIDEO_LIST_PARAMETES.PERSON_VIDEO_LIST_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(HOT_VIDEO_LIST_PARAMETES.START_KEY, String.valueOf(start));
        params.put(HOT_VIDEO_LIST_PARAMETES.UID_KEY, uId);
        params.put(HOT_VIDEO_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));

        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, HotVideoBean.class, null, listener)
                .getRequest();
    }

    /**
     * Deleting a video puts bduss and the video id in the body. The query carries only the public
     * fields.
     */
    public static BaseRequest<BooleanBean> requestDelPersonalVideo(String bduss, String vid
            , MimicRequestListener listener) {

        String url = HOST_URL + HOT_VIDEO_LIST_PARAMETES.PERSON_VIDEO_DEL_URL;

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);

        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(HOT_VIDEO_LIST_PARAMETES.BDUSS_KEY, bduss);
        postEntity.put(HOT_VIDEO_LIST_PARAMETES.VID_KEY, vid);

        return new MimicRequest<>(1, url, BooleanBean.class
                , null, postEntity, listener).getRequest();
    }

    public static BaseRequest<FollowListBean> requestFollowList(String bduss, String type
            , String uid, String startId, int count, MimicRequestListener listener) {
        String url = HOST_URL + FOLLOW_LIST_PARAMETERS.API_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(FOLLOW_LIST_PARAMETERS.BDUSS_KEY, bduss);
        params.put(FOLLOW_LIST_PARAMETERS.TYPE_KEY, type);
        // The startId string is sent under the "start" key.
        params.put(FOLLOW_LIST_PARAMETERS.START_KEY, startId);
        params.put(FOLLOW_LIST_PARAMETERS.UID_KEY, uid);
        params.put(FOLLOW_LIST_PARAMETERS.COUNT_KEY, String.valueOf(count));

        formatPublicParameters(params);
        url = urlAppendParameters(url, params);

        return new MimicRequest<>(0, url, FollowListBean.class
                , null, listener).getRequest();
    }

    /**
     * bduss and toUid travel in the body. This reaches the same path string that requestFollow
     * uses when isFollow is true.
     */
    public static BaseRequest<ResponseBean> requestAddFollow(String bduss
            , String toUid, MimicRequestListener listener) {

        String url = HOST_URL + FOLLOW_PARAMETERS.FOLLOW_API_URL;

        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(FOLLOW_PARAMETERS.BDUSS_KEY, bduss);
        postEntity.put(FOLLOW_PARAMETERS.TOUID_KEY, toUid);

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);

        return new MimicRequest<>(1, url, ResponseBean.class, null
                , postEntity, listener).getRequest();
    }

    public static BaseRequest<ResponseBean> requestDelFollow(String bduss
            , String toUid, MimicRequestListener listener) {

        // Counterpart of requestAddFollow with the unfollow path. The body keys and result type
        // are the same.
        String url = HOST_URL + FOLLOW_PARAMETERS.UNFOLLOW_API_URL;

        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(FOLLOW_PARAMETERS.BDUSS_KEY, bduss);
        postEntity.put(FOLLOW_PARAMETERS.TOUID_KEY, toUid);

        HashMap<String, String> params = new HashMap<>();
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);

        return new MimicRequest<>(1, url, ResponseBean.class, null
                , postEntity, listener).getRequest();
    }

    /**
     * Another user's profile: uid and bduss go in the query, and the response is parsed into the
     * same UserBean as getUserInfo.
     */
    public static BaseRequest<UserBean> requestPersonalPage(String userID, String bduss
            , MimicRequestListener listener) {
        String url = HOST_URL + BAIDU_BASEINFO_PARAMETERS.API_URL + BAIDU_BASEINFO_PARAMETERS.GET_OTHRE_INFO_ACTION;

        HashMap<String, String> params = new HashMap<>();
        params.put(BAIDU_BASEINFO_PARAMETERS.UID_KEY, userID);
        params.put(BAIDU_BASEINFO_PARAMETERS.BDUSS_KEY, bduss);
        formatPublicParameters(params);

        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, UserBean.class, null, listener)
                .getRequest();
    }

    public static BaseRequest<FollowResultBean> requestFollow(String bduss, String userId
            , boolean isFollow, MimicRequestListener listener) {

        // The follow prefix plus the add or delete action gives the same paths as
        // FOLLOW_PARAMETERS.FOLLOW_API_URL and UNFOLLOW_API_URL.
        String url = HOST_URL + SNS_PARAMETERA.FOLLOW_API_URL
                + (isFollow ? SNS_PARAMETERA.ADD_FOLLOW_ACTION : SNS_PARAMETERA.DEL_FOLLOW_ACTION);

        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(FOLLOW_PARAMETERS.TOUID_KEY, userId);
        postEntity.put(FOLLOW_PARAMETERS.BDUSS_KEY, bduss);
        formatPublicParameters(params);

        url = urlAppendParameters(url, params);

        return new MimicRequest<>(1, url, FollowResultBean.class, null, postEntity, listener)
                .getRequest();
    }

    /**
     * sex, birth and the icon are sent only when non-null and non-empty, so an unchanged field can
     * be left out. nick_name is always put, even when null.
     */
    public static BaseRequest<BooleanBean> requestUpdateUserInfo(String bduss, String nick_name
            , String sex, String birth, String cacheIcon, MimicRequestListener listener) {
        String url = HOST_URL + BAIDU_BASEINFO_PARAMETERS.API_URL + BAIDU_BASEINFO_PARAMETERS.UPDATE_ACTION;

        // params never receives any entries and no public fields are added for this call.
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> postEntity = new HashMap<>();
        postEntity.put(BAIDU_BASEINFO_PARAMETERS.BDUSS_KEY, bduss);
        if (!TextUtils.isEmpty(sex)) {
            postEntity.put(BAIDU_BASEINFO_PARAMETERS.SEX_KEY, sex);
        }

        if (!TextUtils.isEmpty(birth)) {
            postEntity.put(BAIDU_BASEINFO_PARAMETERS.BIRTH_KEY, birth);
        }

        if (!TextUtils.isEmpty(cacheIcon)) {
            postEntity.put(BAIDU_BASEINFO_PARAMETERS.ICON_KEY, cacheIcon);
        }

        postEntity.put(BAIDU_BASEINFO_PARAMETERS.NICK_NAME_KEY, nick_name);

        // With an empty map the helper returns the path unchanged, because the lone "?" is the
        // character it drops.
        url = urlAppendParameters(url, params);

        return new MimicRequest<>(1, url, BooleanBean.class, null, postEntity, listener)
                .getRequest();
    }

    /**
     * Only bduss is placed in the query, with no public fields. The icon file is sent under the
     * single "file" field.
     */
    public static BaseRequest<UploadImageBean> requestUploadHeaderImage(String bduss
            , String iconPath, MimicRequestListener listener) {
        String url = HOST_URL + BAIDU_BASEINFO_PARAMETERS.API_URL + BAIDU_BASEINFO_PARAMETERS.UPLOAD_ACTION;

        HashMap<String, String> params = new HashMap<>();

        params.put(BAIDU_BASEINFO_PARAMETERS.BDUSS_KEY, bduss);

        url = urlAppendParameters(url, params);
        return new UploadRequest<>(url, new String[]{BAIDU_BASEINFO_PARAMETERS.FILE_KEY}
                , new String[]{iconPath}, UploadImageBean.class, listener);
    }

    /**
     * Every argument goes through String.valueOf, so a null name, type or bduss is sent as the
     * text "null".
     */
    public static BaseRequest<CombinationVideoBean> requestHashtagVideoList(String name, int start, int count, String type, String bduss, MimicRequestListener listner) {

        String url = HOST_URL + HASHTAG_VIDEO_LIST_PARAMETES.REQUEST_VIDEO_LIST_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HASHTAG_VIDEO_LIST_PARAMETES.TAGNAME_KEY, String.valueOf(name));
        params.put(HASHTAG_VIDEO_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));
        params.put(HASHTAG_VIDEO_LIST_PARAMETES.START_KEY, String.valueOf(start));
        params.put(HASHTAG_VIDEO_LIST_PARAMETES.TAG_TYPE, String.valueOf(type));
        params.put(HASHTAG_VIDEO_LIST_PARAMETES.BDUSS_KEY, String.valueOf(bduss));
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);

        return new MimicRequest<>(0, url, CombinationVideoBean.class, null, listner).getRequest();
    }

    public static BaseRequest<SoundAggrVideoResonse> requestSoundAggrVideoList(String soundId, int start, int count
            , String type
            , String bduss
            , MimicRequestListener listener) {

        String url = HOST_URL + SOUND_AGGREGATION_VIDEO_LIST_PARAMETES.API_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        // soundId is put directly, so a null soundId is written as an empty value. The other
        // strings pass through String.valueOf and become "null".
        params.put(SOUND_AGGREGATION_VIDEO_LIST_PARAMETES.SOUND_ID_KEY, soundId);
        params.put(SOUND_AGGREGATION_VIDEO_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));
        params.put(SOUND_AGGREGATION_VIDEO_LIST_PARAMETES.START_KEY, String.valueOf(start));
        params.put(SOUND_AGGREGATION_VIDEO_LIST_PARAMETES.TYPE_KEY, String.valueOf(type));
        params.put(SOUND_AGGREGATION_VIDEO_LIST_PARAMETES.BDUSS_KEY, String.valueOf(bduss));
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, SoundAggrVideoResonse.class, null, listener).getRequest();

    }

    /**
     * Share info needs only the video id and the public fields, with no bduss.
     */
    public static BaseRequest<ShareVideoBean> requestShareVideoInfo(String vid, MimicRequestListener listener) {
        String url = HOST_URL + VIDEO_INFO_PARAMETES.SHARE_VIDEO_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put(VIDEO_INFO_PARAMETES.ID_KEY, vid);
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        return new MimicRequest<>(0, url, ShareVideoBean.class, null, listener)
                .getRequest();
    }

    public static BaseRequest<MessageBoxResponseBean> getMessageList(String bduss, String firstMessageId
            , int count, boolean likeyTop, MimicRequestListener listener) {
        String url = HOST_URL + MESSAGE_LIST_PARAMETES.API_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(MESSAGE_LIST_PARAMETES.BDUSS_KEY, bduss);
        // firstMessageId is sent under "start". likeyTop picks direction "1" when true and "0"
        // when false.
        params.put(MESSAGE_LIST_PARAMETES.START_KEY, firstMessageId);
        params.put(MESSAGE_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));
        if (likeyTop) {
            params.put(MESSAGE_LIST_PARAMETES.DIRECTION_KEY, MESSAGE_LIST_PARAMETES.DIRECTION_VALUE_NEW);
        } else {
            params.put(MESSAGE_LIST_PARAMETES.DIRECTION_KEY, MESSAGE_LIST_PARAMETES.DIRECTION_VALUE_OLD);
        }
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        // Logs only the host and path; the query with bduss is not included.
        Log.d("RequestHttpApi", "getMessageList " + HOST_URL + MESSAGE_LIST_PARAMETES.API_URL);
        return new MimicRequest<>(0, url, MessageBoxResponseBean.class, null, listener)
                .getRequest();
    }

    /**
     * Deleting a message sends bduss and the message id in the query with method code 0, not in a
     * body.
     */
    public static BaseRequest<ResponseBean> deleteMessage(String bduss, String messageId
            , MimicRequestListener listener) {
        String url = HOST_URL + MESSAGE_DELETE_PARAMETES.API_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(MESSAGE_DELETE_PARAMETES.BDUSS_KEY, bduss);
        params.put(MESSAGE_DELETE_PARAMETES.MESSAGE_ID_KEY, messageId);
        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        Log.d("RequestHttpApi", "deleteMessage " + HOST_URL + MESSAGE_DELETE_PARAMETES.API_URL);
        return new MimicRequest<>(0, url, ResponseBean.class, null, listener)
                .getRequest();
    }

    public static BaseRequest<UnreadMessageResponseBean> getUnreadMessage(String bduss
            , MimicRequestListener listener) {
        // Only bduss and the public fields are sent. The result is parsed as
        // UnreadMessageResponseBean.
        String url = HOST_URL + UNREAD_MESSAGE_PARAMETES.API_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put(UNREAD_MESSAGE_PARAMETES.BDUSS_KEY, bduss);

        formatPublicParameters(params);
        url = urlAppendParameters(url, params);
        Log.d("RequestHttpApi", "getUnreadMessage " + HOST_URL + UNREAD_MESSAGE_PARAMETES.API_URL);
        return new MimicRequest<>(0, url, UnreadMessageResponseBean.class, null, listener)
                .getRequest();
    }

    public static BaseRequest<LikesItemBean> requestLikesItemList(String ownerId, String startId
            , int count, String bduss, String type, MimicRequestListener listener) {

        String url = HOST_URL + LIKES_ITEM_LIST_PARAMETES.REQUEST_VIDEO_LIST_URL;

        HashMap<String, String> params = new HashMap<>();
        // Every value passes through String.valueOf, so null arguments are sent as the text
        // "null". The startId value goes under "start_id".
        params.put(LIKES_ITEM_LIST_PARAMETES.BDUSS_KEY, String.valueOf(bduss));
        params.put(LIKES_ITEM_LIST_PARAMETES.REQUEST_TYPE_KEY, String.valueOf(type));
        params.put(LIKES_ITEM_LIST_PARAMETES.COUNT_KEY, String.valueOf(count));
        params.put(LIKES_ITEM_LIST_PARAMETES.START_KEY, String.valueOf(startId));
        params.put(LIKES_ITEM_LIST_PARAMETES.OWNER_KEY, String.valueOf(ownerId));

        formatPublicParameters(params);
        // Same rule as the cursor personal list: a configured version below 2.0 is replaced by
        // "2.0", and a non-numeric value throws here.
        if (!TextUtils.isEmpty(mServerVersion) && Float.parseFloat(mServerVersion) < 2.0f) {
            params.put("version", String.valueOf(2.0));
        }
        url = urlAppendParameters(url, params);

        return new MimicRequest<>(0, url, LikesItemBean.class, null, listener).getRequest();
    }

    public static BaseRequest<TagVideoResultBean> requestTagVideoList(String tagId
            , int start, int count, String maxPosition
            , MimicRequestListener<TagVideoResultBean> listener) {

        // Uses the tag group's own host, so this URL does not follow the test-server flag.
        String url = TAG_LIST_PARAMTER.HOST_URL + TAG_LIST_PARAMTER.API_URL;
        // Despite its name, this map becomes the query string; no body is passed. A null
        // maxPosition is sent as the text "null" through String.valueOf.
        HashMap<String, String> bodys = new HashMap<>();
        bodys.put(TAG_LIST_PARAMTER.KEY_TAG_ID, tagId);
        bodys.put(TAG_LIST_PARAMTER.KEY_START, String.valueOf(start));
        bodys.put(TAG_LIST_PARAMTER.KEY_COUNT, String.valueOf(count));
        bodys.put(TAG_LIST_PARAMTER.KEY_MAX_POSITION, String.valueOf(maxPosition));
        // The public fields go into the same map, so they share the query with the tag id and
        // paging values.
        formatPublicParameters(bodys);
        url = urlAppendParameters(url, bodys);
        return new MimicRequest<>(0, url, TagVideoResultBean.class, null, listener).getRequest();
    }
}
