package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.MimicConfiguration;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.MimicAppsFlyer;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.BooleanBean;
import com.briretix.global.mimic.network.http.bean.FeedBackBean;
import com.briretix.global.mimic.network.http.bean.UserBean;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformException;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer backend;

    @Before
    @After
    public void clearStandInAccounts() {
        backend = AppHost.backend();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("stub.")) {
                System.clearProperty(key);
            }
        }
    }

    @Test
    public void facebookLoginFromAGatedScreenSavesTheBackendSession() {
        setFacebookAccount();
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(LoginController.isLogin(new UserInfo(host).getBduss()));
        LoginController.startLoginActivityForResult(host, 2002);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2002, started.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        login.findViewById(R.id.activity_login_facebook).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo saved = new UserInfo(login);
        assertTrue(LoginController.isLogin(saved.getBduss()));
        assertEquals("1001", userInfo(saved.getBduss()).result.uInfo.user_id);
        assertEquals("1001", saved.getUserId());
        assertEquals("Ana", saved.getName());
        assertEquals("http://api.videoapp.example/files/u1.jpg", saved.getImage());
        assertEquals(2, saved.getSex());
        assertEquals("facebook", saved.getPlatform());
    }

    @Test
    public void twitterLoginMakesANewBackendUser() {
        System.setProperty("stub.twitter.token", "tw-token");
        System.setProperty("stub.twitter.userId", "42");
        System.setProperty("stub.twitter.name", "Bo");
        System.setProperty("stub.twitter.picture", "http://img.example/bo.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_twitter).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo saved = new UserInfo(login);
        assertEquals(saved.getUserId(), userInfo(saved.getBduss()).result.uInfo.user_id);
        assertEquals("Bo", saved.getName());
        assertEquals("http://img.example/bo.png", saved.getImage());
        assertEquals("twitter", saved.getPlatform());
    }

    @Test
    public void eachFailingStageReportsItsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ThirdPlatformException.AUTHORIZE_FAILED, failureCode(login, "facebook"));
        assertEquals(ThirdPlatformException.AUTHORIZE_FAILED, failureCode(login, "twitter"));
        assertEquals(ThirdPlatformException.PLATFORM_NOT_SUPPORT, failureCode(login, "weibo"));
        assertEquals(ThirdPlatformException.PLATFORM_NOT_SUPPORT, failureCode(login, "instagram"));

        setFacebookAccount();
        System.setProperty("stub.facebook.login", "cancel");
        assertEquals(ThirdPlatformException.THIRD_LOGIN_CANCELED, failureCode(login, "facebook"));
        System.clearProperty("stub.facebook.login");
        System.setProperty("stub.facebook.graph", "error");
        assertEquals(ThirdPlatformException.USERINFO_FAILED, failureCode(login, "facebook"));
        System.clearProperty("stub.facebook.graph");

        System.setProperty("stub.twitter.token", "tw-token");
        System.setProperty("stub.twitter.userId", "42");
        System.setProperty("stub.twitter.lookup", "error");
        assertEquals(ThirdPlatformException.USERINFO_FAILED, failureCode(login, "twitter"));

        backend.answerNext("/user/pass/login", "<html>502 Bad Gateway</html>");
        assertEquals(ThirdPlatformException.NETWORK_FAILED, failureCode(login, "facebook"));
        backend.answerNext("/user/pass/login", "<html>502 Bad Gateway</html>");
        login.findViewById(R.id.activity_login_facebook).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.activity_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.finish();
        assertEquals(ThirdPlatformException.ACTIVITY_FINISH, failureCode(login, "facebook"));
    }

    @Test
    public void logoutDropsTheBackendAndPlatformSessions() {
        setFacebookAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_facebook).performClick();
        waitFor(login::isFinishing);
        // A later Twitter share must not keep the Facebook session alive past logout.
        ThirdPlatformManager.getInstance(login).thirdPlatformShare(login,
                new ThirdPlatformManager.ShareEntity("hi", null, null, "twitter"), null);
        assertNotNull(AccessToken.getCurrentAccessToken());

        // As SettingFragment.logout does it.
        UserInfo userInfo = new UserInfo(login);
        String bduss = userInfo.getBduss();
        ThirdPlatformManager.getInstance(login).thirdPlatformLogout(userInfo.getPlatform());
        BooleanBean loggedOut = (BooleanBean) AppHost.send(listener -> RequestHttpApi.requestLogoutBaidu(bduss, listener));

        assertTrue(loggedOut.message.isSuccess() && loggedOut.result);
        assertEquals(500, userInfo(bduss).message.code);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void attributionMediaSourceReplacesTheChannel() {
        String channel = MimicConfiguration.getConfig().getChannelCode();
        System.setProperty("stub.appsflyer.media_source", "fb_ads");
        try {
            MimicAppsFlyer.init(RuntimeEnvironment.getApplication());
            waitFor(() -> "fb_ads".equals(MimicConfiguration.getConfig().getChannelCode()));
            int before = backend.feedback.size();
            FeedBackBean feedback = new FeedBackBean();
            feedback.description = "tn";
            RequestManager.addRequest(RequestHttpApi.requestFeedback(feedback, null));
            waitFor(() -> backend.feedback.size() > before);
            JsonObject received = backend.feedback.get(before);
            assertEquals("fb_ads", received.get("tn").getAsString());
        } finally {
            MimicConfiguration.getConfig().setChannelCode(channel);
        }
    }

    private static void setFacebookAccount() {
        System.setProperty("stub.facebook.token", "token-fb1001");
        System.setProperty("stub.facebook.userId", "fb1001");
    }

    private static UserBean userInfo(String bduss) {
        return (UserBean) AppHost.send(listener -> RequestHttpApi.getUserInfo(bduss, listener));
    }

    private static int failureCode(Activity activity, String platform) {
        final int[] code = {0};
        ThirdPlatformManager.getInstance(activity).thirdPlatformLogin(activity, platform, new ThirdPlatformManager.ThirdPlatformListener() {
            @Override
            public void onSuccess(Object data) {
                code[0] = -1;
            }

            @Override
            public void onFailed(ThirdPlatformException exception) {
                code[0] = exception.getStatusCode();
            }
        });
        waitFor(() -> code[0] != 0);
        return code[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", AppHost.runUntil(condition, 10000));
    }
}
