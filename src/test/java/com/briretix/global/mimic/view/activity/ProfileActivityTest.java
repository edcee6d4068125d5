package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.PictureChooseWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static ProfileActivity openProfile(SettingActivity settings) {
        settings.findViewById(R.id.fragment_mine_edit_profile_parent).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2028, started.requestCode);
        return Robolectric.buildActivity(ProfileActivity.class, started.intent).setup().get();
    }

    private static void save(ProfileActivity profile) {
        ((MimicTitleBar) profile.findViewById(R.id.activity_profile_title_bar)).getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT).performClick();
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void profileUploadsAnAvatarAndSavesNicknameAndSex() throws Exception {
        AppHost.logIn("fb5001");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingActivity> settings = SettingActivityTest.openSettings(main.get());
        ProfileActivity profile = openProfile(settings.get());

        profile.findViewById(R.id.activity_profile_header).performClick();
        PictureChooseWindow.getInstance(profile).getContentView().findViewById(R.id.widget_picture_choose_window_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The gallery answers with the picture, and a crop app is on this device.
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "com.example.crop";
        cropApp.activityInfo.name = "Crop";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP")
                .setDataAndType(Uri.fromFile(picked), "image/*"), cropApp);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(2026, crop.requestCode);
        writeJpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        ((EditText) profile.findViewById(R.id.activity_profile_nickname)).setText("Newname");
        profile.findViewById(R.id.activity_profile_male).performClick();
        save(profile);
        assertTrue(AppHost.runUntil(profile::isFinishing, 10000));
        assertEquals(2003, shadowOf(profile).getResultCode());
        SettingActivityTest.returnTo(settings, profile);
        assertEquals(2003, shadowOf(settings.get()).getResultCode());
        SettingActivityTest.returnTo(main, settings.get());

        // The mine page reads the user back from the backend.
        TextView name = main.get().findViewById(R.id.fragment_mine_user_name);
        UserInfo saved = new UserInfo(profile);
        assertTrue(AppHost.runUntil(() -> "Newname".equals(name.getText().toString())
                && saved.getImage().startsWith("http://api.videoapp.example/files/i"), 10000));
        assertEquals(1, saved.getSex());
    }

    @Test
    public void nicknameMustBeOneToSeventeenCharactersAndAPictureNoAppCropsIsLeftOut() throws Exception {
        AppHost.logIn("fb5002");
        ProfileActivity profile = openProfile(SettingActivityTest.openSettings(
                Robolectric.buildActivity(MainActivity.class).setup().get()).get());
        profile.findViewById(R.id.activity_profile_header).performClick();
        PictureChooseWindow.getInstance(profile).getContentView().findViewById(R.id.widget_picture_choose_window_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNull(shadowOf(profile).getNextStartedActivityForResult());

        EditText nick = profile.findViewById(R.id.activity_profile_nickname);
        nick.setText("");
        save(profile);
        assertEquals(profile.getString(R.string.activity_profile_user_name_empty), ShadowToast.getTextOfLatestToast());
        nick.setText("abcdefghijklmnopqr");
        save(profile);
        assertEquals(profile.getString(R.string.activity_profile_user_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        nick.setText("abcdefghijklmnopq");
        save(profile);
        assertTrue(AppHost.runUntil(profile::isFinishing, 10000));
        assertEquals(2003, shadowOf(profile).getResultCode());
    }
}
