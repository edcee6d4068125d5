/*
 * Holds app-wide constants in a class that cannot be instantiated: a hashtag marker, a companion
 * app's package, launch activity and store addresses, and Intent extra keys. Nested interfaces
 * group integer codes for video list types and for activity request and result codes.
 */
package com.briretix.global.mimic;

public class MimicContants {
	/**
	 * Private, so the class is only a holder for constants.
	 */
	private MimicContants() {}
	
	//钩子标识
	public static final String HASHTAG_STARTER = "#";

	public static final String TARGET_PAGE = "com.baidu.global.talebox.view.activity.SplashActivity";
	public static final String TARGET_PKG_GP = "com.android.vending";
	public static final String TARGET_PKG_TALEBOX = "com.baidu.global.talebox";
	public static final String TARGET_APP_URL = "https://play.google.com/store/apps/details?id=com.baidu.global.talebox";
	/**
	 * A market: address opens in an installed store app, whose package is TARGET_PKG_GP;
	 * TARGET_APP_URL is the same listing as a web address.
	 */
	public static final String TARGET_APP_ADDR = "market://details?id=com.baidu.global.talebox";
	public static final String TARGET_URL_ONELINK = "https://go.onelink.me/2208459070?pid=mimic";

	public interface IntentParam {

		/**
		 * Intent extra keys. The sending and the receiving screen must use the same constant for
		 * the value to arrive.
		 */
		String PARAM_INDEX = "intent_param_index";
		String PARAM_PLUS = "intent_param_plus";
		String PARAM_PLUS_ONE = "intent_param_plus_one";
		String PARAM_ADDITION = "intent_param_additional";
		String PARAM_DATA = "intent_param_data";
		String PARAM_PARAM = "intent_param_param";
	}

	//Video list type
	public interface VideoListType {
		//0 hot; 1 recent; 2 upload; 3: message box
		int HOT = 0;
		int RECENT = 1;
		int UPLOAD = 2;
		int MESSAGE_BOX = 3;
		/**
		 * Values 4 to 8 continue the 0 to 3 list described in the comment above.
		 */
		int HASHTAG_HOT = 4;
		int HASHTAG_RECENT = 5;
		int SOUND_AGGR_HOT = 6;
		int SOUND_AGGR_RECENT = 7;
		int USER_LIKES = 8;
	}

	//Request code
	public interface RequestCode {
		int LOGIN_CODE_FROM_COMMENT = 2000;// 视频评论
		int LOGIN_CODE_FROM_VIDEO = 2001;

		int LOGIN_CODE_FROM_MINE = 2002;
		int REQUEST_LAUNCH_SETTING_PAGE = 2003;
		int UPLOAD_VIDEO_FROM_LOCAL = 2005;
		int LOGIN_CODE_FROM_RECORD = 2006;
		//用户点击follow按钮
		int REQUEST_LAUNCH_FOLLOW_PAGE = 2011;
		int LOGIN_CODE_FROM_FELLOWLIST = 2012;
		/**
		 * Codes are not declared in numeric order, so check the whole list for a value before
		 * adding a new one.
		 */
		int REQUEST_LAUNCH_LOGIN_PAGE = 2010;
		int UPLOAD_VIDEO_FROM_RECORD = 2007;
		int LOGIN_VERIFY_EXPIRED = 2009;
		int SCAN_VIDEO_FROM_UPLOAD = 2008;

		int REQUEST_LAUNCH_PERSONAL_PAGE = 2022;
		int REQUEST_LAUNCH_VIDEO_DISPLAY_PAGE = 2023;

		int REQUEST_LAUNCH_CAMERA_PAGE = 2024;
		int REQUEST_LAUNCH_ALBUM_PAGE = 2025;
		int REQUEST_LAUNCH_CROP_IMAGE_PAGE = 2026;
		int REQUEST_LAUNCH_COMMENT_ASSOCIATION = 2027;
		int REQUEST_LAUNCH_PROFILE_PAGE = 2028;
		int LOGIN_LAUNCH_COMMENT_ASSOCIATION = 2029;
		int LOGIN_CODE_FROM_USE_VOICE = 2030;
		int LOGIN_CODE_CLICK_MESSAGE_BOX = 2031;
		int REQUEST_HASHTAG_PAGE = 2032;
		/**
		 * Has the same value, 2025, as REQUEST_LAUNCH_ALBUM_PAGE. Java rejects duplicate case
		 * labels, so a switch on the request code can name only one of the two.
		 */
		int LOGIN_CODE_FROM_HASHTAG_PAGE = 2025;
		int REQUEST_LAUNCH_FRIEND_LIST_PAGE = 2033;

		int LOGIN_CODE_FROM_USE_VOICE_LIKE = 2034;//用户点击同款同步赞功能
	}

    //Result code
    public interface ResultCode {
    	//From video list fragment to activity
        int RESULT_LOGIN = 2000;
        /**
         * These reuse 2000 to 2006 from RequestCode without clashing, because onActivityResult
         * receives requestCode and resultCode as separate arguments.
         */
        int RESULT_DELETE_VIDEO = 2001;

        //From setting fragment to activity
        int RESULT_LOGOUT = 2002;

        //From video record fragment to activity
        int RESULT_UPDATE_USERINFO = 2003;
        int RESULT_DISCARD = 2004;
        int RESULT_RESHOOT = 2005;

        //From SelectFriendsActivity to video record fragment
        int RESULT_SELECT_FRIENDS = 2006;
    }
}
