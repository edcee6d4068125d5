/*
 * Wraps the Twitter SDK for sign-in and posting. The constructor registers the SDK through Fabric
 * with the consumer credentials, and later calls to SDK statics such as Twitter.getSessionManager
 * rely on that setup, so the instance from getInstance must exist first. login authorizes, then
 * fetches the profile through a custom Retrofit service and hands ThirdPlatformManager a
 * VerifyBean. Sharing either opens the tweet composer or posts a status through the API,
 * authorizing first when no session is active. Authorization completes only after the host
 * forwards onActivityResult to the client from getTwitterAuthClient.
 */
package com.briretix.global.mimic.view.controller.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.briretix.global.mimic.logger.Console;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.net.URL;
import java.util.HashMap;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Twitter login and share module.
 */
public class TwitterManager {

    private static final String TAG = "TwitterMananger";

    //TwitterShare
    private static final String CONSUMER_KEY_TEST = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET_TEST = "YOUR_TWITTER_CONSUMER_SECRET";
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    private static TwitterManager mTwitterManager;
    /**
     * One auth client serves every authorization; ThirdPlatformManager forwards activity results
     * to it.
     */
    private TwitterAuthClient mAuthClient;


    private TwitterManager(Context context) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getTwitterConsumerKey(), getTwitterConsumerSecret());
        Fabric.with(context, new Twitter(authConfig));
        mAuthClient = new TwitterAuthClient();
    }

    /**
     * Creates the instance on the first call, so Fabric is set up with the first context passed
     * and later contexts are ignored.
     */
    public static TwitterManager getInstance(Context context) {
        if (mTwitterManager == null) {
            mTwitterManager = new TwitterManager(context);
        }
        return mTwitterManager;
    }

    private String getTwitterConsumerKey() {
        return CONSUMER_KEY;
    }

    private String getTwitterConsumerSecret() {
        return CONSUMER_SECRET;
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return mAuthClient;
    }

    /**
     * Throws ACTIVITY_FINISH at once for a null or finishing activity; every later outcome goes to
     * socialListener.
     */
    public void login(final Activity activity, final TwitterListener socialListener) throws ThirdPlatformException {
        if (!checkActivity(activity)) {
            throw new ThirdPlatformException(ThirdPlatformException.ACTIVITY_FINISH, "activity is null or has been finished!");
        }
        mAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                //Get user info
                final TwitterSession session = Twitter.getSessionManager().getActiveSession();
                // The session comes from the session manager's active session, not from result.
                // Its token and numeric user id are captured for the profile callback below.
                final TwitterAuthToken authToken = session.getAuthToken();
                final String userId = String.valueOf(session.getUserId());
                final CustTwitterApiClient customTwitterApiClient = new CustTwitterApiClient(session);
                // Profile lookup by user id. Its failure is reported as USERINFO_FAILED, while a
                // failed authorization above is reported as AUTHORIZE_FAILED.
                customTwitterApiClient.getUserService().show(session.getUserId(), null, true, new Callback<User>() {
                    @Override
                    public void success(Result<User> user) {
                        // These keys are what formatUserInfo serializes for the server; a session
                        // user id of 12345 yields mOsid "12345".
                        HashMap<String, String> uInfo = new HashMap<String, String>();
                        uInfo.put("uName", user.data.name);
                        uInfo.put("icon", user.data.profileImageUrl);
                        uInfo.put("email", user.data.email);
                        ThirdPlatformManager.VerifyBean info = new ThirdPlatformManager.VerifyBean(authToken.token, userId, uInfo);
                        if (socialListener != null) {
                            socialListener.onSuccess(info);
                        }
                        Console.d(TAG, info.mOsid + "  userId:" + session.getUserId() + " uInfo" + user.data.name);
                    }

                    @Override

                    public void failure(TwitterException exception) {
                        if (socialListener != null) {
                            socialListener.onFailed(new ThirdPlatformException(ThirdPlatformException.USERINFO_FAILED, exception.getMessage()));
                        }
                    }
                });

            }

            @Override
            public void failure(TwitterException exception) {
                if (socialListener != null) {
                    socialListener.onFailed(new ThirdPlatformException(ThirdPlatformException.AUTHORIZE_FAILED, exception.getMessage()));
                }
            }
        });
    }

    public void shareTweetByApi(final Activity activity, final ThirdPlatformManager.ShareEntity entity, final ThirdPlatformManager.ThirdPlatformListener listener) throws ThirdPlatformException {
        if (!checkActivity(activity)) {
            throw new ThirdPlatformException(ThirdPlatformException.ACTIVITY_FINISH, "activity is null or has been finished!");
        }
        // With an active session the status is posted at once; otherwise authorization runs first
        // and posts only on success.
        if (checkLoginStatus()) {
            shareTweet(entity, listener);
        } else {
            mAuthClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    shareTweet(entity, listener);
                }

                @Override
                public void failure(TwitterException exception) {
                    if (listener != null) {
                        listener.onFailed(new ThirdPlatformException(ThirdPlatformException.AUTHORIZE_FAILED, exception.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Shares through the Tweet composer dialog.
     */
    public void shareTweetComposer(Activity activity, ThirdPlatformManager.ShareEntity entity) throws ThirdPlatformException {
        // Text comes from mDescription, not mMessage, and empty fields are left out. Any
        // exception, such as MalformedURLException from an mUrl with no protocol, is rethrown as
        // SHARE_ENTITY_INVALIDATE.
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity);
            if (!TextUtils.isEmpty(entity.mDescription)) {
                builder.text(entity.mDescription);
            }

            if (!TextUtils.isEmpty(entity.mImageUrl)) {
                builder.image(Uri.parse(entity.mImageUrl));

            }

            if (!TextUtils.isEmpty(entity.mUrl)) {
                builder.url(new URL(entity.mUrl));
            }

            builder.show();
        } catch (Exception e) {
            throw new ThirdPlatformException(ThirdPlatformException.SHARE_ENTITY_INVALIDATE, e.getMessage());
        }
    }

    private void shareTweet(final ThirdPlatformManager.ShareEntity entity, final ThirdPlatformManager.ThirdPlatformListener listener) {
        // The SDK's default API client acts for the active session, which shareTweetByApi ensures
        // before calling here.
        TwitterApiClient tac = Twitter.getApiClient();
        StatusesService ss = tac.getStatusesService();
        String status = entity.mMessage;
        Double lng = null;
        Double lat = null;
        // Coordinates are sent only when both are strictly positive. Zero, the unset default, or
        // any negative value sends null for both; for example, lng -0.1 with lat 51.5 posts no
        // location.
        if (entity.mLng > 0 && entity.mLat > 0) {
            lng = entity.mLng;
            lat = entity.mLat;
        }
        // Only the status, the coordinates and mPlaceId are passed; the other update parameters
        // are null.
        ss.update(status, null, null, lng, lat, entity.mPlaceId, null, null, null, new Callback<Tweet>() {

            @Override
            public void failure(TwitterException e) {
                Console.d(TAG, "Share to Twitter failed:" + e.toString());
                if (listener != null) {
                    // Failure is reported with SHARE_ENTITY_INVALIDATE, not SHARE_FAILED.
                    listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_ENTITY_INVALIDATE, e.getMessage()));
                }
            }

            @Override
            public void success(Result<Tweet> tweetResult) {
                Console.d(TAG, "Share to Twitter success");
                if (listener != null) {
                    // Success passes the whole Result<Tweet> to the raw-typed listener.
                    listener.onSuccess(tweetResult);
                }
            }
        });

    }

    /**
     * After logout checkLoginStatus is false, so the next API share runs authorization again.
     */
    public void loginout() {
        Twitter.logOut();
    }

    //Twitter common method
    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    private boolean checkLoginStatus() {
        return Twitter.getSessionManager().getActiveSession() != null;
    }


    /**
     * Subclassed so that getService can build the UserService below for a given session.
     */
    class CustTwitterApiClient extends TwitterApiClient {

        public CustTwitterApiClient(Session session) {
            super(session);
        }

        public UserService getUserService() {
            return getService(UserService.class);
        }
    }

    /**
     * Callback-style endpoint. Callers pass screen_name as null, so Retrofit drops it and the
     * lookup is by user id only.
     */
    interface UserService {
        @GET("/1.1/users/show.json")
        void show(@Query("user_id") Long id, @Query("screen_name") String screenName,
                  @Query("include_entities") Boolean includeEntities, Callback<User> cb);
    }


    /**
     * Same shape as ThirdPlatformListener; login passes a VerifyBean to onSuccess.
     */
    public interface TwitterListener<T> {
        void onSuccess(T data);

        void onFailed(ThirdPlatformException exception);
    }


}
