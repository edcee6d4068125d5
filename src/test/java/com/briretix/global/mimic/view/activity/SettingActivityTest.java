package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.bean.UserBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.widget.MimicTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The mine page's gear, as a user opens settings. */
    static ActivityController<SettingActivity> openSettings(MainActivity main) {
        main.findViewById(R.id.home_bottom_menu_mine).performClick();
        AppHost.runUntil(() -> main.findViewById(R.id.fragment_mine_setting) != null, 5000);
        main.findViewById(R.id.fragment_mine_setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2003, started.requestCode);
        return Robolectric.buildActivity(SettingActivity.class, started.intent).setup();
    }

    /** Closes child and hands its result to parent as the framework does. */
    static void returnTo(ActivityController<? extends Activity> parent, Activity child) {
        child.finish();
        parent.pause();
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
    }

    @Test
    public void settingsSendFeedbackOpenPagesAndCleanTheCache() throws Exception {
        AppHost.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(DownloadUtil.getFilePath(), "v.mp4");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[300 * 1024]);
        SettingActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get()).get();
        TextView size = settings.findViewById(R.id.fragment_mine_clean_cache);
        assertTrue(AppHost.runUntil(() -> "0.3Mb".equals(size.getText().toString()), 5000));

        settings.findViewById(R.id.fragment_mine_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.activity_feedback_edit_content)).setText("Great app");
        ((EditText) feedback.findViewById(R.id.activity_feedback_edit_email)).setText("me@mail.example");
        int sent = AppHost.backend().feedback.size();
        ((MimicTitleBar) feedback.findViewById(R.id.activity_feedback_titlebar)).getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.backend().feedback.size() > sent, 10000));
        assertEquals("Great app", AppHost.backend().feedback.get(sent).get("description").getAsString());
        assertEquals("me@mail.example", AppHost.backend().feedback.get(sent).get("extend_contact").getAsString());

        settings.findViewById(R.id.fragment_mine_terms).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        WebView page = Robolectric.buildActivity(BrowserActivity.class, terms).setup().get().findViewById(R.id.activity_browser_webView);
        assertEquals(RequestHttpApi.MINE_SETTING_URL_PARAMETERS.SETTING_TERMS_URL, shadowOf(page).getLastLoadedUrl());
        settings.findViewById(R.id.fragment_mine_privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(RequestHttpApi.MINE_SETTING_URL_PARAMETERS.SETTING_PRIVACY_URL, privacy.getStringExtra("intent_param_param"));

        settings.findViewById(R.id.fragment_mine_about).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("V1.5.0", ((TextView) about.findViewById(R.id.activity_about_us_version)).getText().toString());

        settings.findViewById(R.id.fragment_mine_clean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(AppHost.runUntil(() -> "0Mb".equals(size.getText().toString()), 5000));
        assertFalse(cached.exists());
    }

    @Test
    public void logoutClearsTheSessionHereAndOnTheBackend() {
        AppHost.logIn("fb1001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        String bduss = new UserInfo(main.get()).getBduss();
        SettingActivity settings = openSettings(main.get()).get();
        settings.findViewById(R.id.fragment_mine_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(AppHost.runUntil(() -> new UserInfo(settings).getBduss().isEmpty(), 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("", new UserInfo(settings).getUserId());
        returnTo(main, settings);
        TextView name = main.get().findViewById(R.id.fragment_mine_user_name);
        assertTrue(AppHost.runUntil(() -> main.get().getString(R.string.fragment_mine_login).equals(name.getText().toString()), 5000));

        assertEquals(500, ((UserBean) AppHost.send(l -> RequestHttpApi.getUserInfo(bduss, l))).message.code);
    }
}
