package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.MimicConfiguration;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.MimicAppsFlyer;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.BooleanBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformException;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;
    private final List<Map<String, String>> logins = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private volatile boolean backendDown;

    /** Backend stand-in for /user/pass/login and /logout, reached through the JVM proxy settings. */
    @Before
    public void startBackend() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Map<String, String> query = parse(uri.getRawQuery());
            Map<String, String> form = parse(read(exchange.getRequestBody()));
            queries.add(query);
            String json = "{}";
            int status = 200;
            try {
                if (uri.getPath().equals("/user/pass/login")) {
                    logins.add(form);
                    JSONObject info = new JSONObject(form.get("uInfo"));
                    String bduss = "bduss-" + form.get("type") + "-" + form.get("osid");
                    sessions.add(bduss);
                    json = new JSONObject().put("message", new JSONObject().put("code", 200))
                            .put("result", new JSONObject().put("bduss", bduss).put("uInfo", new JSONObject()
                                    .put("user_id", "u" + form.get("osid")).put("nick_name", info.optString("uName"))
                                    .put("icon_original", info.optString("icon")).put("sex", info.optInt("sex")))).toString();
                    status = backendDown ? 503 : 200;
                } else if (uri.getPath().equals("/user/pass/logout")) {
                    json = "{\"message\":{\"code\":200},\"result\":" + sessions.remove(query.get("bduss")) + "}";
                }
            } catch (Exception e) {
                status = 500;
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopBackend() {
        server.stop(0);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("stub.")) {
                System.clearProperty(key);
            }
        }
    }

    @Test
    public void facebookLoginFromAGatedScreenSavesTheBackendSession() throws Exception {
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
        Map<String, String> sent = logins.get(0);
        assertEquals("facebook", sent.get("type"));
        assertEquals("fb-token", sent.get("accesstoken"));
        assertEquals("1001", sent.get("osid"));
        UserInfo saved = new UserInfo(login);
        assertEquals("bduss-facebook-1001", saved.getBduss());
        assertTrue(LoginController.isLogin(saved.getBduss()));
        assertEquals("u1001", saved.getUserId());
        assertEquals("Ann", saved.getName());
        assertEquals("http://img.example/ann.png", saved.getImage());
        assertEquals(2, saved.getSex());
        assertEquals("facebook", saved.getPlatform());
    }

    @Test
    public void twitterLoginSavesTheBackendSession() throws Exception {
        System.setProperty("stub.twitter.token", "tw-token");
        System.setProperty("stub.twitter.userId", "42");
        System.setProperty("stub.twitter.name", "Bo");
        System.setProperty("stub.twitter.picture", "http://img.example/bo.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_twitter).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("tw-token", logins.get(0).get("accesstoken"));
        UserInfo saved = new UserInfo(login);
        assertEquals("bduss-twitter-42", saved.getBduss());
        assertEquals("Bo", saved.getName());
        assertEquals("http://img.example/bo.png", saved.getImage());
        assertEquals("twitter", saved.getPlatform());
    }

    @Test
    public void eachFailingStageReportsItsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ThirdPlatformException.AUTHORIZE_FAILED, failureCode(login, "facebook"));
        assertEquals(ThirdPlatformException.AUTHORIZE_FAILED, failureCode(login, "twitter"));
        assertEquals(ThirdPlatformException.PLATFORM_NOT_SUPPORT, failureCode(login, "weibo"));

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

        backendDown = true;
        assertEquals(ThirdPlatformException.NETWORK_FAILED, failureCode(login, "facebook"));
        login.findViewById(R.id.activity_login_facebook).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.activity_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.finish();
        assertEquals(ThirdPlatformException.ACTIVITY_FINISH, failureCode(login, "facebook"));
    }

    @Test
    public void logoutDropsTheBackendAndPlatformSessions() throws Exception {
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
        ThirdPlatformManager.getInstance(login).thirdPlatformLogout(userInfo.getPlatform());
        final ResponseBean[] answer = new ResponseBean[1];
        RequestManager.addRequest(RequestHttpApi.requestLogoutBaidu(userInfo.getBduss(), new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean response) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                fail(error.toString());
            }
        }));
        waitFor(() -> answer[0] != null);

        assertTrue(((BooleanBean) answer[0]).message.isSuccess() && ((BooleanBean) answer[0]).result);
        assertTrue(sessions.isEmpty());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void attributionMediaSourceReplacesTheChannel() throws Exception {
        String channel = MimicConfiguration.getConfig().getChannelCode();
        System.setProperty("stub.appsflyer.media_source", "fb_ads");
        try {
            MimicAppsFlyer.init(org.robolectric.RuntimeEnvironment.getApplication());
            waitFor(() -> "fb_ads".equals(MimicConfiguration.getConfig().getChannelCode()));
            RequestManager.addRequest(RequestHttpApi.requestLogoutBaidu("b", null));
            waitFor(() -> queries.stream().anyMatch(q -> "b".equals(q.get("bduss"))));
            assertEquals("fb_ads", queries.stream().filter(q -> "b".equals(q.get("bduss"))).findFirst().get().get("tn"));
        } finally {
            MimicConfiguration.getConfig().setChannelCode(channel);
        }
    }

    private static void setFacebookAccount() {
        System.setProperty("stub.facebook.token", "fb-token");
        System.setProperty("stub.facebook.userId", "1001");
        System.setProperty("stub.facebook.name", "Ann");
        System.setProperty("stub.facebook.gender", "female");
        System.setProperty("stub.facebook.picture", "http://img.example/ann.png");
    }

    private static int failureCode(Activity activity, String platform) throws Exception {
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String encoded) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
