package com.briretix.global.mimic;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.view.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import backend.BackendServer;

/**
 * Runs the app as its user does: against the backend stand-in on this machine, reached through the
 * JVM proxy setting, with the main looper turning while the app's network threads answer.
 */
public final class AppHost {
    private static BackendServer sBackend;
    private static Path sSdCard;

    private AppHost() {
    }

    /**
     * The backend stand-in, started once per test JVM; the proxy setting points the app at it. The
     * phone's SD card is mounted, the same one for every test in the JVM. Called before the test
     * idles the main looper.
     */
    public static synchronized BackendServer backend() {
        try {
            if (sBackend == null) {
                sBackend = new BackendServer(0, new File("stubs/server/seed"));
                sSdCard = Files.createTempDirectory("sdcard");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(sSdCard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Frames come one per frame delay of the looper clock, as a phone's display sends them; at
        // once, the monitoring's frame watch, which asks for every next frame, would never let the
        // looper idle.
        ShadowChoreographer.setPaused(true);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sBackend.port()));
        return sBackend;
    }

    /** How many events the log host has received that hold every one of parts. */
    public static long logged(String... parts) {
        synchronized (sBackend.logEvents) {
            return sBackend.logEvents.stream().filter(e -> Arrays.stream(parts).allMatch(e::contains)).count();
        }
    }

    /** Sends the request made with a listener through the app's queue and returns the backend's answer. */
    public static ResponseBean send(Function<MimicRequestListener, BaseRequest> request) {
        final ResponseBean[] answer = new ResponseBean[1];
        RequestManager.addRequest(request.apply(new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest r, ResponseBean entry) {
                answer[0] = entry;
            }

            @Override
            public void onErrorResponse(BaseRequest r, VolleyError error) {
                fail(error.toString());
            }
        }));
        assertTrue(runUntil(() -> answer[0] != null, 10000));
        return answer[0];
    }

    /** Lets the main looper and the app's clock run until done holds; false when timeoutMs pass first. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Logs in with the Facebook stand-in's account fbUserId (a seeded one such as "fb1001" is Ana)
     * by tapping Facebook on the login screen; the session lands in UserInfo as the app saves it.
     */
    public static void logIn(String fbUserId) {
        backend();
        System.setProperty("stub.facebook.token", "token-" + fbUserId);
        System.setProperty("stub.facebook.userId", fbUserId);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.activity_login_facebook).performClick();
        if (!runUntil(() -> login.get().isFinishing(), 10000)) {
            throw new AssertionError("login did not finish");
        }
        login.destroy();
    }
}
