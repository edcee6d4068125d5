package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.RecordInfo;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.view.adapter.LocalVideoAdapter;
import com.briretix.global.mimic.view.adapter.UploadVideoAdapter;
import com.briretix.global.mimic.view.controller.record.Util;
import com.briretix.global.mimic.view.fragment.LocalVideoFragment;
import com.briretix.global.mimic.view.fragment.UploadVideoFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Preview, upload and drafts, on a video as the record screen leaves it (made here by ffmpeg). */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.logIn("fb1001");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
    }

    @Test
    public void uploadSendsTitleHashtagAndMentionWithProgressThenTheVideoIsInMyUploadsAndTheFeed() throws Exception {
        main.findViewById(R.id.home_bottom_menu_mine).performClick();
        UploadVideoAdapter uploads = getField(tab(UploadVideoFragment.class), "mUploadVideoAdapter");
        // Recorded over Ben's sound, taken from his video's sound page.
        String[] recording = recording("2002");
        PreviewActivity.launch(main, recording[0], recording[1], "2002", "Meow meow", "s2.mp3", null, "1002", "Ben", "2002", 2007);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity preview = controller.get();
        assertTrue(new File(recording[1]).length() > 0);
        EditText title = preview.findViewById(R.id.upload_video_description);
        assertTrue(title.getText().toString().contains("Ben"));
        title.append(" #cats");
        String sent = title.getText().toString();
        // Below a small screen's edge, the mention row and Upload are scrolled to.
        View upload = preview.findViewById(R.id.button_upload);
        assertTrue(AppHost.runUntil(() -> upload.getHeight() > 0, 5000));
        upload.requestRectangleOnScreen(new Rect(0, 0, upload.getWidth(), upload.getHeight()));
        AppHost.runUntil(() -> false, 100);
        assertTrue(upload.getGlobalVisibleRect(new Rect()));
        assertTrue(preview.findViewById(R.id.activity_preview_upload_mentioned_layout).getGlobalVisibleRect(new Rect()));
        upload.performClick();
        assertTrue(AppHost.runUntil(preview::isFinishing, 15000));
        assertEquals("Uploading 100%", ((TextView) preview.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertFalse(new File(recording[0]).exists());

        JsonObject video = feed(sent);
        assertEquals("1001", video.get("user_id").getAsString());
        assertEquals("2002", video.get("sound_id").getAsString());
        assertEquals("cats", video.getAsJsonArray("tagMap").get(0).getAsString());
        assertEquals("1002", video.getAsJsonArray("usermap").get(0).getAsJsonObject().get("userid").getAsString());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(AppHost.runUntil(() -> {
            for (VideoBean mine : uploads.getData()) {
                if (mine.id.equals(video.get("id").getAsString())) {
                    return true;
                }
            }
            return false;
        }, 10000));
        controller.pause().stop().destroy();
    }

    @Test
    public void aSavedDraftIsInMyLocalTabFromWhereItPreviewsUploadsOrIsDeleted() throws Exception {
        String[] kept = recording("2001");
        String[] dropped = recording("2001");
        for (String[] recording : new String[][] {dropped, kept}) {
            PreviewActivity.launch(main, recording[0], recording[1], "2001", "Ha ha ha", "s1.mp3", null, null, null, null, 2007);
            ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            ((EditText) controller.get().findViewById(R.id.upload_video_description)).setText("draft #robot");
            controller.get().findViewById(R.id.save).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            controller.get().finish();
            controller.pause().stop().destroy();
        }

        main.findViewById(R.id.home_bottom_menu_mine).performClick();
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.fragment_mine_viewPager) != null, 10000));
        ((ViewPager) main.findViewById(R.id.fragment_mine_viewPager)).setCurrentItem(1);
        LocalVideoFragment local = tab(LocalVideoFragment.class);
        RecyclerView grid = local.getView().findViewById(R.id.fragment_personal_upload_video_recycler_view);
        List<String> drafts = ((LocalVideoAdapter) grid.getAdapter()).getData();
        // Newest first, after any drafts saved before.
        assertTrue(AppHost.runUntil(() -> drafts.indexOf(kept[1]) == 0 && drafts.indexOf(dropped[1]) == 1
                && grid.findViewHolderForAdapterPosition(1) != null, 10000));

        ActivityController<PreviewActivity> controller = openDraft(grid, 1);
        assertEquals(dropped[0], getField(controller.get(), "mVideoPath"));
        controller.get().findViewById(R.id.delete_video).performClick();
        ((Dialog) getField(controller.get(), "mDeleteVideoDialog")).findViewById(R.id.dialog_confirm).performClick();
        assertTrue(controller.get().isFinishing());
        assertFalse(new File(dropped[0]).exists() || new File(dropped[1]).exists());
        controller.pause().stop().destroy();
        home.pause().resume();
        assertTrue(AppHost.runUntil(() -> !drafts.contains(dropped[1]), 10000));

        controller = openDraft(grid, 0);
        PreviewActivity preview = controller.get();
        assertEquals("draft #robot", ((TextView) preview.findViewById(R.id.upload_video_description)).getText().toString());
        preview.findViewById(R.id.button_upload).performClick();
        assertTrue(AppHost.runUntil(preview::isFinishing, 15000));
        assertFalse(new File(kept[0]).exists());
        shadowOf(main).receiveResult(preview.getIntent(), Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertFalse(drafts.contains(kept[1]));
        assertEquals("1001", feed("draft #robot").get("user_id").getAsString());
        controller.pause().stop().destroy();
    }

    private ActivityController<PreviewActivity> openDraft(RecyclerView grid, int position) {
        assertTrue(AppHost.runUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 5000));
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fragment_mine_video_list_item_coverImg).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.delete_video).getVisibility());
        return controller;
    }

    /** The page of my page's video tabs that is a type, once shown. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(Class<T> type) {
        Fragment[] page = new Fragment[1];
        assertTrue(AppHost.runUntil(() -> {
            Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mine");
            for (Fragment f : mine == null ? new ArrayList<Fragment>() : mine.getChildFragmentManager().getFragments()) {
                page[0] = type.isInstance(f) && f.getView() != null ? f : page[0];
            }
            return page[0] != null;
        }, 10000));
        return (T) page[0];
    }

    /** A video and its cover where the record screen leaves them, with the sound it noted. */
    private String[] recording(String soundId) throws Exception {
        String video = Util.createRcordingFilePath();
        String cover = Util.createImagePath(main);
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=20:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-shortest", video).start().waitFor());
        new RecordInfo(main).setSoundId(video, soundId);
        RecordActivityTest.playCoverFrame(video);
        return new String[] {video, cover};
    }

    /** The newest video of the backend's feed with that title. */
    private static JsonObject feed(String title) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL("http://api.videoapp.example/video/videoInfo/getNewVideoList").openStream())) {
            for (JsonElement video : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("result")) {
                if (video.getAsJsonObject().get("title").getAsString().equals(title)) {
                    return video.getAsJsonObject();
                }
            }
        }
        throw new AssertionError(title);
    }
}
