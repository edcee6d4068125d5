/*
 * Routes login, logout, share and activity-result calls to per-service managers for Facebook,
 * Twitter and Instagram through one process-wide instance. Login runs in two stages: the service
 * SDK authorizes the user and yields a VerifyBean, then loginBaidu sends its token, id and user
 * info, flattened to JSON by formatUserInfo, as a network request whose BdussBean reaches the
 * caller's listener. The platform of the latest login or share is kept in mPlatform, and
 * onActivityResult and logout dispatch on it. The host Activity must therefore forward its results
 * after starting a login or share. Failures reach ThirdPlatformListener.onFailed as
 * ThirdPlatformException codes instead of being thrown.
 */
package com.briretix.global.mimic.view.controller.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.BdussBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformManager {

    private static final String TAG = "ThirdPlatformManager";
    //ThirdParty Platform
    public static final String PLATFORM_INSTAGRAM = "instagram";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_TWITTER = "twitter";

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static ThirdPlatformManager mPlatformInstance = null;

    private final FacebookManager mFacebookManager;
    private final TwitterManager mTwitterManager;
    private final InstagramManager mInstagramManager;
    /**
     * Last platform accepted by login, share or logout. It starts empty, so onActivityResult and
     * logout with an unknown name do nothing until one of them has set it.
     */
    private String mPlatform = "";

    private static final String EXCEPTION_SHAREENTITY_NULL = "The shareEntity can not be null!";
    public static final int THIRD_PLATFORM_SHARE_REQUEST_CODE = 1000;

    /**
     * Overwritten by every login call, including with null from the three-argument overload. It is
     * read again when the server response arrives, so a second login started before then changes
     * which listener hears endLoading.
     */
    private ThirdLoadingListener mLoadingListener;


    /**
     * Only the context of the first getInstance call reaches the service managers; TwitterManager
     * sets up its SDK with it.
     */
    private ThirdPlatformManager(Context context) {
        mTwitterManager = TwitterManager.getInstance(context);
        mFacebookManager = FacebookManager.getInstance(context);
        mInstagramManager = InstagramManager.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized ThirdPlatformManager getInstance(Context context) {
        if (null == mPlatformInstance) {
            mPlatformInstance = new ThirdPlatformManager(context);
        }
        return mPlatformInstance;
    }

    /**
     * Login with third platform
     */
    public void thirdPlatformLogin(Activity activity, String platform, ThirdPlatformListener socialListener) {
        // Passes a null loading listener, which also clears any listener left by an earlier login.
        thirdPlatformLogin(activity, platform, null, socialListener);
    }

    /**
     * Login with third platform
     */
    public void thirdPlatformLogin(Activity activity, String platform, ThirdLoadingListener loadingListener, ThirdPlatformListener socialListener) {
        if (!validatePlatform(platform)) {
            if (socialListener != null) {
                socialListener.onFailed(new ThirdPlatformException(ThirdPlatformException.PLATFORM_NOT_SUPPORT, "The platform " + platform + " is not support!"));
            }
            return;
        }

        mPlatform = platform;
        mLoadingListener = loadingListener;
        // Instagram passes validatePlatform but has no login branch. It lands in default and is
        // reported as PLATFORM_NOT_SUPPORT after mPlatform has already been set to it.
        switch (mPlatform) {
            case PLATFORM_FACEBOOK:
                loginFacebook(activity, mPlatform, socialListener);
                break;
            case PLATFORM_TWITTER:
                loginTwitter(activity, mPlatform, socialListener);
                break;
            default:
                if (socialListener != null) {
                    socialListener.onFailed(new ThirdPlatformException(ThirdPlatformException.PLATFORM_NOT_SUPPORT, "The platform " + platform + " is not support!"));
                }
                break;
        }
    }

    /**
     * A ThirdPlatformException thrown synchronously by FacebookManager.login and a failure
     * delivered later through its callback both end at socialListener.onFailed. Success chains
     * into the server login.
     */
    private void loginFacebook(Activity activity, final String platform, ThirdPlatformListener socialListener) {
        try {
            mFacebookManager.login(activity, new FacebookManager.FacebookListener<VerifyBean>() {
                @Override
                public void onSuccess(VerifyBean userInfo) {
                    // platform is passed as thirdPlatformId, so the server receives the service
                    // name, e.g. "facebook", along with the token and osid.
                    loginBaidu(userInfo.mAccessToken, userInfo.mOsid, platform, formatUserInfo(userInfo.mUserInfo), socialListener);
                }

                @Override
                public void onFailed(ThirdPlatformException exception) {
                    if (socialListener != null) {
                        socialListener.onFailed(exception);
                    }
                }
            });

        } catch (ThirdPlatformException e) {
            if (socialListener != null) {
                socialListener.onFailed(e);
            }
        }

    }

    /**
     * Same flow as loginFacebook; TwitterManager.login throws ACTIVITY_FINISH when the activity is
     * null or finishing.
     */
    private void loginTwitter(Activity activity, final String platform, ThirdPlatformListener socialListener) {
        try {
            mTwitterManager.login(activity, new TwitterManager.TwitterListener<VerifyBean>() {
                @Override
                public void onSuccess(VerifyBean userInfo) {
                    loginBaidu(userInfo.mAccessToken, userInfo.mOsid, platform, formatUserInfo(userInfo.mUserInfo), socialListener);
                }

                @Override
                public void onFailed(ThirdPlatformException exception) {
                    if (socialListener != null) {
                        socialListener.onFailed(exception);
                    }
                }
            });
        } catch (ThirdPlatformException e) {
            e.printStackTrace();

            if (socialListener != null) {
                socialListener.onFailed(e);
            }
        }

    }

    /**
     * Second login stage. It starts loading, builds a request from the token, the service user id,
     * the platform name and the JSON user info, and queues it; the callbacks below run when the
     * response arrives. mLoadingListener is read from the field at that time, not captured here.
     */
    private void loginBaidu(String thirdPlatformToken, String thirdPlatformOsid, String thirdPlatformId, String userInfo, final ThirdPlatformListener socialListener) {
        if (mLoadingListener != null) {
            mLoadingListener.startLoading();
        }
        BaseRequest<BdussBean> baseRequest = RequestHttpApi.requestLoginBaidu(thirdPlatformToken, thirdPlatformOsid, thirdPlatformId, userInfo, new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean entry) {
                if (entry instanceof BdussBean) {
                    BdussBean bduss = (BdussBean) entry;
                    if (mLoadingListener != null) {
                        mLoadingListener.endLoading();
                    }

                    if (socialListener != null) {
                        socialListener.onSuccess(bduss);
                    }
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                if (mLoadingListener != null) {
                    mLoadingListener.endLoading();
                }

                if (socialListener != null) {
                    // Any network error maps to NETWORK_FAILED and carries the error's message.
                    socialListener.onFailed(new ThirdPlatformException(ThirdPlatformException.NETWORK_FAILED, error.getMessage()));
                }
            }
        });
        // Without queueing, the request is built but never sent, and neither callback fires.
        RequestManager.addRequest(baseRequest);
    }


    /**
     * Copies each map entry into a JSONObject. A null map gives "{}", and {uName=x, icon=y} gives
     * {"uName":"x","icon":"y"} in map order. A null value, such as a missing email, leaves its key
     * out. If put throws, the partly built object is discarded and an empty string is returned.
     */
    private String formatUserInfo(HashMap<String, String> userInfo) {
        String extra = "";
        try {
            JSONObject jsonObject = new JSONObject();
            if (userInfo != null) {
                Iterator<Map.Entry<String, String>> iterator = userInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            extra = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * Must be called from the host Activity's onActivityResult. The SDK handler chosen by
     * mPlatform completes the pending authorization or share; Instagram and an empty mPlatform do
     * nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (mPlatform) {
            case PLATFORM_INSTAGRAM:
                break;
            case PLATFORM_FACEBOOK:
                mFacebookManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);
                break;
            case PLATFORM_TWITTER:
                mTwitterManager.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A valid name replaces mPlatform. An invalid or null one falls back to the last used
     * platform, so logout("x") after a Twitter login still logs out of Twitter.
     */
    public void thirdPlatformLogout(String platform) {
        if (validatePlatform(platform)) {
            mPlatform = platform;
        }
        switch (mPlatform) {
            case PLATFORM_INSTAGRAM:
                break;
            case PLATFORM_FACEBOOK:
                mFacebookManager.logout();
                break;
            case PLATFORM_TWITTER:
                mTwitterManager.loginout();
                break;
        }
    }

    /**
     * A null entity and an unknown platform are reported through the listener and return early. A
     * ThirdPlatformException thrown by a service manager is also routed to the listener.
     */
    public void thirdPlatformShare(Activity activity, ShareEntity shareEntity, ThirdPlatformListener listener) {
        try {
            if (null == shareEntity) {
                if (listener != null) {
                    listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_ENTITY_INVALIDATE, EXCEPTION_SHAREENTITY_NULL));
                }
                return;
            }

            if (!validatePlatform(shareEntity.mPlatform)) {
                if (listener != null) {
                    listener.onFailed(new ThirdPlatformException(ThirdPlatformException.PLATFORM_NOT_SUPPORT, "The platform " + shareEntity.mPlatform + " is not support!"));
                }
                return;
            }
            // Set before dispatch so that onActivityResult can route the share's activity result
            // to the right SDK.
            mPlatform = shareEntity.mPlatform;
            chooseShareMode(activity, shareEntity, listener);
        } catch (ThirdPlatformException e) {
            if (listener != null) {
                listener.onFailed(e);
            }
        }

    }


    /**
     * Chooses the share call by mShareMode: DIALOG uses the service's own UI, and anything else,
     * including null, uses the direct API. The Twitter composer call takes no listener, so that
     * path gives the caller no callback. The default branch is not reached from
     * thirdPlatformShare, which validates the platform first.
     */
    private void chooseShareMode(Activity activity, ShareEntity shareEntity, ThirdPlatformListener listener) throws ThirdPlatformException {
        switch (shareEntity.mPlatform) {
            case PLATFORM_INSTAGRAM:
                mInstagramManager.shareInstagram(activity, shareEntity, listener);
                break;
            case PLATFORM_FACEBOOK:
                if (shareEntity.mShareMode == ShareEntity.ShareMode.DIALOG) {
                    mFacebookManager.shareFacebookLink(activity, shareEntity, listener);
                } else {
                    mFacebookManager.shareFacebookLinkByApi(activity, shareEntity, listener);
                }
                break;
            case PLATFORM_TWITTER:
                if (shareEntity.mShareMode == ShareEntity.ShareMode.DIALOG) {
                    mTwitterManager.shareTweetComposer(activity, shareEntity);
                } else {
                    mTwitterManager.shareTweetByApi(activity, shareEntity, listener);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Exact, case-sensitive match. null returns false because equals is called on the constants.
     */
    private boolean validatePlatform(String platform) {
        return PLATFORM_FACEBOOK.equals(platform)
                || PLATFORM_TWITTER.equals(platform)
                || PLATFORM_INSTAGRAM.equals(platform);
    }

    /**
     * Used as a raw type. Login success passes a BdussBean, and TwitterManager's API share passes
     * a Result<Tweet>.
     */
    public interface ThirdPlatformListener<T> {
        void onSuccess(T data);

        void onFailed(ThirdPlatformException exception);
    }

    /**
     * ThirdPlatform Loading Monitor
     */
    public interface ThirdLoadingListener {
        /**
         * Wrapped around the server login request only, not around the SDK authorization.
         */
        void startLoading();

        void endLoading();
    }

    /**
     * Mutable set of share parameters. Which fields are read depends on platform and mode; for
     * example, the Twitter composer uses mDescription as text while the API post uses mMessage.
     */
    public static class ShareEntity {
        public String mTitle;
        public String mPlatform;
        //Common Sharing parameter
        public String mUrl;
        public String mImageUrl;
        public String mMessage;
        public String mDescription;
        public ShareMode mShareMode;
        //LBS parameter
        public double mLng;
        public double mLat;
        public String mPlaceId;
        public String mVideoPath;

        /**
         * DIALOG is the default, so entities built through this constructor take the UI share path
         * unless changed.
         */
        public ShareEntity() {
            mShareMode = ShareMode.DIALOG;
        }

        public ShareEntity(String message, String imageUrl, String url, String platform) {
            this();
            this.mMessage = message;
            this.mImageUrl = imageUrl;
            this.mUrl = url;
            this.mPlatform = platform;
        }

        public ShareEntity(String message, String imageUrl, String url, String platform, ShareMode shareMode) {
            this(message, imageUrl, url, platform);
            this.mShareMode = shareMode;
        }

        public ShareEntity(String message, String imageUrl, String url, String platform, String description) {
            this(message, imageUrl, url, platform);
            this.mDescription = description;
        }

        /**
         * placeId comes before platform here, unlike the parameter order of the other
         * constructors.
         */
        public ShareEntity(String message, String imageUrl, String url, String placeId, String platform, double lng, double lat) {
            this(message, imageUrl, url, platform);
            this.mLng = lng;
            this.mLat = lat;
            this.mPlaceId = placeId;
        }

        /**
         * Does not chain to this(), so mShareMode stays null and mPlatform unset. Such an entity
         * fails validation in thirdPlatformShare unless mPlatform is assigned afterwards, and then
         * takes the non-DIALOG branch.
         */
        public ShareEntity(String title, String videoPath) {
            mTitle = title;
            mVideoPath = videoPath;
        }


        public enum ShareMode {
            API,
            DIALOG
        }
    }


    /**
     * Output of the SDK authorization stage. mAccessToken and mOsid go straight into the server
     * login, and mUserInfo is flattened by formatUserInfo.
     */
    public static class VerifyBean {
        public String mAccessToken;
        public String mOsid;
        public HashMap<String, String> mUserInfo;

        public VerifyBean() {
        }

        public VerifyBean(String mAccessToken, String mOsid, HashMap<String, String> mUserInfo) {
            this.mAccessToken = mAccessToken;
            this.mOsid = mOsid;
            this.mUserInfo = mUserInfo;
        }
    }

}
