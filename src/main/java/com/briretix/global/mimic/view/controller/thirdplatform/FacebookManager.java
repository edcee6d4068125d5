package com.briretix.global.mimic.view.controller.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.briretix.global.mimic.logger.Console;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton for login, profile lookup and link sharing. Every SDK result arrives through
 * mCallbackManager, so the host activity must pass onActivityResult to getCallbackManager().
 */
public class FacebookManager {

    /**
     * On login success T is a ThirdPlatformManager.VerifyBean. Share callbacks use
     * ThirdPlatformListener instead.
     */
    public interface FacebookListener<T> {
        void onSuccess(T t);
        void onFailed(ThirdPlatformException exception);
    }


    private static final String TAG = "FacebookMananger";
    private final List<String> mPermission;
    private final CallbackManager mCallbackManager;
    public static FacebookManager mInstance;
    private static final String PERMISSION_EMAIL = "email";


    private static final String PERMISSION_PROFILE = "public_profile";

    private static final String PERMISSION_FRIENDS = "user_friends";

    /**
     * Asked for only by the API share path, in its own publish login. Login itself requests only
     * read permissions.
     */
    private static final String PERMISSION_PUBLISH = "publish_actions";

    private FacebookManager(Context context) {
        // The SDK is initialized once, with the context from the first getInstance call. Later
        // calls ignore their context argument.
        FacebookSdk.sdkInitialize(context);
        mCallbackManager = CallbackManager.Factory.create();
        // Read permissions requested by login.
        mPermission = Arrays.asList(PERMISSION_FRIENDS, PERMISSION_PROFILE, PERMISSION_EMAIL);
    }

    public static FacebookManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FacebookManager(context);
        }
        return mInstance;
    }

    /**
     * A null or finishing activity throws ACTIVITY_FINISH at once. Other outcomes come through the
     * listener: THIRD_LOGIN_CANCELED for cancel, AUTHORIZE_FAILED for an SDK error,
     * USERINFO_FAILED for a failed profile request.
     */
    public void login(Activity activity, final FacebookListener listener) throws ThirdPlatformException {
        if (!checkActivity(activity))
            throw new ThirdPlatformException(ThirdPlatformException.ACTIVITY_FINISH, "The activity is null or has been finished!");
        LoginManager.getInstance().logInWithReadPermissions(activity, mPermission);
        // The callback is registered after login has started. This still works because the result
        // only comes back later through onActivityResult. Each call registers again on the shared
        // manager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserInfo(loginResult.getAccessToken(), listener);
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onFailed(new ThirdPlatformException(ThirdPlatformException.THIRD_LOGIN_CANCELED, "Login canceled!"));
            }

            @Override
            public void onError(FacebookException e) {
                if (listener != null)
                    listener.onFailed(new ThirdPlatformException(ThirdPlatformException.AUTHORIZE_FAILED, e.getMessage()));
            }
        });
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }


    /**
     * Dialog share. Cancel reports SHARE_CANCLED. SDK errors and build exceptions report
     * SHARE_FAILED.
     */
    public void shareFacebookLink(Activity activity, ThirdPlatformManager.ShareEntity entity, final ThirdPlatformManager.ThirdPlatformListener listener) {

        try {
            ShareContent shareContent = createLinkContent(entity);
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    Console.d(TAG, "Facebook success");
                }

                @Override
                public void onCancel() {

                    if (listener != null) {
                        listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_CANCLED, "Share Canceled!"));
                    }
                    Console.d(TAG, "Facebook cancel");
                }

                @Override
                public void onError(FacebookException e) {
                    if (listener != null) {
                        listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_FAILED, e.getMessage()));
                    }
                    Console.d(TAG, "Facebook error");
                }
            });

            // If the dialog cannot show link content, nothing is shown and the listener is never
            // called.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(shareContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_FAILED, e.getMessage()));
            }
        }

    }

    /**
     * With a valid token that holds publish_actions, it posts directly with no dialog. Otherwise
     * it first asks for the publish permission and shares once that succeeds. The listener must be
     * non-null here, because the cancel and error callbacks call it without a check.
     */
    public void shareFacebookLinkByApi(Activity activity, final ThirdPlatformManager.ShareEntity entity, final ThirdPlatformManager.ThirdPlatformListener listener) {

        if (isLogin() && canShare()) {
            shareLinkContent(entity, listener);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(PERMISSION_PUBLISH));
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    shareLinkContent(entity, listener);
                }

                @Override
                public void onCancel() {
                    listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_CANCLED, "Share Canceled!"));
                }

                @Override
                public void onError(FacebookException e) {
                    listener.onFailed(new ThirdPlatformException(ThirdPlatformException.AUTHORIZE_FAILED, e.getMessage()));
                }
            });
        }

    }

    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * Logged in means a current token that has not expired.
     */
    private boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    public boolean canShare() {
        return checkPermission(PERMISSION_PUBLISH);
    }

    /**
     * No current token counts as not granted.
     */
    private boolean checkPermission(String permission) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getPermissions().contains(permission) : false;
    }

    /**
     * Unlike createLinkContent, this uses mMessage as the title and sets every field
     * unconditionally. An exception while building, such as Uri.parse on a null URL, reports
     * SHARE_ENTITY_INVALIDATE.
     */
    private void shareLinkContent(ThirdPlatformManager.ShareEntity entity, final ThirdPlatformManager.ThirdPlatformListener listener) {

        try {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(entity.mMessage)
                    .setContentDescription(entity.mDescription)
                    .setContentUrl(Uri.parse(entity.mUrl))
                    .setImageUrl(Uri.parse(entity.mImageUrl))
                    .build();

            ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_CANCLED, "Share Canceled!"));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (listener != null) {
                        listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_FAILED, e.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_ENTITY_INVALIDATE, e.getMessage()));
            }
        }
    }

    /**
     * Null or empty fields are left unset, not set to empty values.
     */
    private ShareContent createLinkContent(ThirdPlatformManager.ShareEntity entity) throws Exception {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        if (!TextUtils.isEmpty(entity.mTitle)) {
            builder.setContentTitle(entity.mTitle);
        }

        if (!TextUtils.isEmpty(entity.mDescription)) {
            builder.setContentDescription(entity.mDescription);
        }

        if (!TextUtils.isEmpty(entity.mUrl)) {
            builder.setContentUrl(Uri.parse(entity.mUrl));
        }

        if (!TextUtils.isEmpty(entity.mImageUrl)) {
            builder.setImageUrl(Uri.parse(entity.mImageUrl));
        }

        return builder.build();
    }

    /**
     * Gender maps "male" to "1", any other non-empty value to "2", and a missing value to "0".
     * Missing name, birthday or email are stored as "". "icon" is left out when there is no
     * picture data.
     */
    private void getUserInfo(final AccessToken accessToken, final FacebookListener listener) {
        final HashMap<String, String> result = new HashMap<>();
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture,email,gender,birthday");
        GraphRequest request = new GraphRequest(accessToken, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if (graphResponse.getError() == null) {
                    JSONObject obj = graphResponse.getJSONObject();
                    JSONObject picture = obj.optJSONObject("picture");
                    result.put("uName", obj.optString("name"));
                    if (!TextUtils.isEmpty(obj.optString("gender"))) {
                        if ("male".equals(obj.opt("gender"))) {
                            result.put("sex", "1");
                        } else {
                            result.put("sex", "2");
                        }
                    } else result.put("sex", "0");
                    result.put("birth", obj.optString("birthday"));
                    result.put("email", obj.optString("email"));
                    if (picture != null) {
                        JSONObject data = picture.optJSONObject("data");
                        if (data != null) {
                            result.put("icon", data.optString("url"));
                        }
                    }
                    Console.d(TAG, obj.toString());
                    if (listener != null) {
                        // The bean carries the token string, the user id and the profile map built
                        // above.
                        ThirdPlatformManager.VerifyBean bean = new ThirdPlatformManager.VerifyBean(accessToken.getToken(), accessToken.getUserId(), result);
                        listener.onSuccess(bean);
                    }
                } else {
                    if (listener != null) listener.onFailed(new ThirdPlatformException(ThirdPlatformException.USERINFO_FAILED, graphResponse.getError().getErrorMessage()));
                }
            }
        });
        request.executeAsync();
    }

}
