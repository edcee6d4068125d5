package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.utils.FileUtil;
import com.briretix.global.mimic.view.controller.VoicePlayController;
import com.briretix.global.mimic.view.controller.record.RecordController;
import com.briretix.global.mimic.view.controller.record.RecorderState;
import com.briretix.global.mimic.view.fragment.VoiceLibraryMySoundFragment;
import com.briretix.global.mimic.view.fragment.VoiceLibrarySoundBroadFragment;
import com.briretix.global.mimic.view.fragment.VoiceLibrarySoundBroadSubFragment;
import com.media.recorder.RecorderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Recording as a user does it, on a phone played by Robolectric's shadows: two cameras whose
 * preview frames the test hands in, sounds that play at their own pace. The recorder is the media
 * library on its native stand-in, so it stays in the default Robolectric config (see RecorderTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private final byte[] frame = new byte[640 * 480 * 3 / 2];
    private ActivityController<RecordActivity> recordController;
    private RecordActivity record;

    @Before
    public void setUp() {
        AppHost.backend();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // A phone's AudioTrack.write blocks at playback speed; the shadow's does not.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            try {
                Thread.sleep(data.length * 1000L / (format.getSampleRate() * format.getChannelCount() * 2));
            } catch (InterruptedException ignored) {
            }
        });
        AppHost.logIn("fb1001");
    }

    @After
    public void tearDown() throws Exception {
        if (recordController != null) {
            recordController.pause().stop().destroy();
        }
        // The SD card as other tests expect it: no sounds, recordings or drafts left.
        try (Stream<Path> files = Files.walk(Paths.get(FileUtil.getSDPath(), "mimic"))) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    @Test
    public void twoHeldSegmentsOverASoundPickedInTheLibraryOpenPreviewOnTheJoinedVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_bottom_menu_record).performClick();
        openRecordScreen(shadowOf(main).getNextStartedActivity());
        RecyclerView recommended = record.findViewById(R.id.voice_recommendation);
        assertTrue(AppHost.runUntil(() -> recommended.getAdapter().getItemCount() == 2
                && record.mVoiceRecommendation.getCurrentVoiceBean() != null, 10000));

        DialogFragment library = openLibrary();
        VoiceLibrarySoundBroadFragment board = getField(library, "mFragmentSoundBoard");
        assertEquals(3, board.mViewPager.getAdapter().getCount());
        assertEquals("POPULAR", board.mViewPager.getAdapter().getPageTitle(0));
        assertEquals("Animals", board.mViewPager.getAdapter().getPageTitle(2));
        list(board, 0, 2);
        board.mViewPager.setCurrentItem(2);
        View meow = list(board, 2, 1).getAdapter().getView(0, null, null);
        assertEquals("Meow meow", ((TextView) meow.findViewById(R.id.voice_name)).getText().toString());

        meow.findViewById(R.id.voice_state).performClick();
        assertTrue(AppHost.runUntil(() -> ((VoicePlayController) getField(board.mCacheFragment.get(2), "mVoicePlayer")).isPlaying(), 10000));
        View like = meow.findViewById(R.id.voice_collection);
        boolean liked = !like.isSelected();
        like.performClick();
        assertEquals(liked, like.isSelected());

        library.getView().findViewById(R.id.mysound).performClick();
        VoiceLibraryMySoundFragment mine = getField(library, "mFragmentMySound");
        // My sounds: the one I uploaded, and the one I liked if the like reached the backend.
        assertTrue(AppHost.runUntil(() -> mine.mVoiceListView != null && titles(mine.mVoiceListView).contains("Ha ha ha")
                && titles(mine.mVoiceListView).contains("Meow meow") == liked, 10000));
        File haha = new File(DownloadUtil.getVoiceDirPath(), "s1.mp3");
        haha.delete();
        row(mine.mVoiceListView, "Ha ha ha").findViewById(R.id.voice_info_layout).performClick();
        RecordController controller = getField(record, "mRecorder");
        assertTrue(AppHost.runUntil(() -> (int) getField(controller, "mTotalFrameCount") > 0, 10000));
        assertTrue(haha.exists());
        assertFalse(library.isAdded());
        assertEquals(View.GONE, recommended.getVisibility());

        View button = record.findViewById(R.id.button_record);
        hold(button, 450);
        assertEquals(RecorderState.PAUSE, getField(controller, "mCurrentRecorderState"));
        int played = getField(controller, "mAudioFrameCount");
        assertTrue(played > 0 && played < (int) getField(controller, "mTotalFrameCount"));
        touch(button, MotionEvent.ACTION_DOWN);
        Intent preview = started();
        assertTrue(controller.mRecordFinish);
        String video = preview.getStringExtra("intent_param_index");
        Map<String, String> probe = RecorderTest.ffprobe(video);
        assertEquals("h264", probe.get("video"));
        assertEquals("aac", probe.get("audio"));
        double length = Double.parseDouble(RecorderTest.ffprobe(haha.getPath()).get("format"));
        for (String stream : new String[] {"video.duration", "audio.duration"}) {
            assertEquals(stream, length, Double.parseDouble(probe.get(stream)), 0.6);
        }
        assertEquals(0, new File(new File(video).getParent(), "tmp").list().length);

        String cover = preview.getStringExtra("intent_param_data");
        playCoverFrame(video);
        ActivityController<PreviewActivity> previewController = Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        assertFalse(previewController.get().isFinishing());
        assertTrue(new File(cover).length() > 0);
        previewController.get().finish();
        previewController.pause().stop().destroy();
    }

    @Test
    public void aSoundPickedInTheLibraryEndsThePreviewThereAndOneInMySoundsGoesOnAfterTheBackground() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_bottom_menu_record).performClick();
        openRecordScreen(shadowOf(main).getNextStartedActivity());
        RecordController controller = getField(record, "mRecorder");

        // One sound previewed, another one already downloaded picked: the preview ends with the library.
        DialogFragment library = openLibrary();
        VoiceLibrarySoundBroadFragment board = getField(library, "mFragmentSoundBoard");
        ListView popular = list(board, 0, 2);
        VoicePlayController preview = getField(board.mCacheFragment.get(0), "mVoicePlayer");
        row(popular, "Meow meow").findViewById(R.id.voice_state).performClick();
        assertTrue(AppHost.runUntil(preview::isPlaying, 10000));
        File haha = new File(DownloadUtil.getVoiceDirPath(), "s1.mp3");
        row(popular, "Ha ha ha").findViewById(R.id.voice_state).performClick();
        assertTrue(AppHost.runUntil(() -> haha.exists() && preview.isPlaying(), 10000));
        MediaPlayer player = getField(preview, "mMediaPlayer");
        row(popular, "Meow meow").findViewById(R.id.voice_info_layout).performClick();
        assertTrue(AppHost.runUntil(() -> !library.isAdded(), 10000));
        assertEquals("2002", getField(controller, "mSoundId"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A preview in my sounds goes on when the app comes back from the background.
        DialogFragment mySounds = openLibrary();
        mySounds.getView().findViewById(R.id.mysound).performClick();
        VoiceLibraryMySoundFragment mine = getField(mySounds, "mFragmentMySound");
        assertTrue(AppHost.runUntil(() -> mine.mVoiceListView != null && titles(mine.mVoiceListView).contains("Ha ha ha"), 10000));
        row(mine.mVoiceListView, "Ha ha ha").findViewById(R.id.voice_state).performClick();
        assertTrue(AppHost.runUntil(() -> ((VoicePlayController) getField(mine, "mVoicePlayer")).isPlaying(), 10000));
        recordController.pause().stop();
        assertFalse(((VoicePlayController) getField(mine, "mVoicePlayer")).isPlaying());
        recordController.start().resume();
        assertTrue(((VoicePlayController) getField(mine, "mVoicePlayer")).isPlaying());
    }

    @Test
    public void tooShortToSaveThenReshootThenSaveAfterThreeSecondsThenTheSoundEnds() throws Exception {
        File tone = new File(DownloadUtil.getVoiceDirPath(), "tone.mp3");
        tone.getParentFile().mkdirs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordActivity.launchFromSoundAggrPage(main, tone.getPath(), "tone.mp3", "2002", "Tone", "1002", "Ben");
        openRecordScreen(shadowOf(main).getNextStartedActivity());
        // The sound is not there yet, so its player fails to start; trying again once it is works.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=6", "-ar", "22050", tone.getPath()).start().waitFor());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        RecordController controller = getField(record, "mRecorder");
        assertTrue(AppHost.runUntil(() -> (int) getField(controller, "mTotalFrameCount") > 0, 10000));
        View button = record.findViewById(R.id.button_record);
        View save = record.findViewById(R.id.save);
        ProgressBar progress = record.findViewById(R.id.bar_record_progress);

        hold(button, 1000);
        assertEquals(RecorderState.PAUSE, getField(controller, "mCurrentRecorderState"));
        assertTrue(progress.getProgress() > 0);
        assertFalse(save.isEnabled());
        save.performClick();
        run(500, null);
        assertNull(shadowOf(record).getNextStartedActivity());

        record.findViewById(R.id.button_delete).performClick();
        record.findViewById(R.id.button_delete).performClick();
        run(300, null);
        assertEquals(0, progress.getProgress());
        assertFalse(controller.mRecording);

        // A take that cannot be written says so and starts over.
        hold(button, 3500);
        assertTrue(new File((String) getField(controller, "strVideoPath")).mkdirs());
        save.performClick();
        assertTrue(run(10000, () -> record.getString(R.string.record_fail).equals(ShadowToast.getTextOfLatestToast())));
        run(300, null);
        assertEquals(0, progress.getProgress());

        hold(button, 4500);
        assertTrue(save.isEnabled());
        save.performClick();
        Intent saved = started();
        String first = saved.getStringExtra("intent_param_index");
        assertTrue(Double.parseDouble(RecorderTest.ffprobe(first).get("audio.duration")) > 3);
        assertFalse(controller.mRecordFinish);
        assertEquals(Activity.RESULT_CANCELED, choose(saved, R.id.widget_preview_video_choose_window_draft));
        assertEquals(2005, choose(saved, R.id.widget_preview_video_choose_window_reshoot));
        assertFalse(new File(first).exists());
        assertEquals(0, progress.getProgress());

        touch(button, MotionEvent.ACTION_DOWN);
        Intent ended = started();
        assertTrue(controller.mRecordFinish);
        String second = ended.getStringExtra("intent_param_index");
        assertEquals(6, Double.parseDouble(RecorderTest.ffprobe(second).get("audio.duration")), 0.6);
        assertEquals(2004, choose(ended, R.id.widget_preview_video_choose_window_discard));
        assertTrue(record.isFinishing());
        assertFalse(new File(second).exists());
    }

    /** Opens the sound library as its button does, once its board has pages. */
    private DialogFragment openLibrary() {
        record.findViewById(R.id.button_music).performClick();
        assertTrue(AppHost.runUntil(() -> record.getSupportFragmentManager().findFragmentByTag("11") != null, 5000));
        DialogFragment library = (DialogFragment) record.getSupportFragmentManager().findFragmentByTag("11");
        VoiceLibrarySoundBroadFragment board = getField(library, "mFragmentSoundBoard");
        assertTrue(AppHost.runUntil(() -> board.mViewPager.getAdapter() != null, 10000));
        return library;
    }

    /** Opens the preview the record screen started, leaves it by back and the choice given; its result. */
    private int choose(Intent preview, int choice) {
        ActivityController<PreviewActivity> previewController = Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        previewController.get().onBackPressed();
        PopupWindow window = getField(previewController.get(), "mPreviewVideoChooseWindow");
        assertTrue(window.isShowing());
        window.getContentView().findViewById(choice).performClick();
        assertTrue(previewController.get().isFinishing());
        int result = shadowOf(previewController.get()).getResultCode();
        previewController.pause().stop().destroy();
        shadowOf(record).receiveResult(preview, result, null);
        run(300, null);
        return result;
    }

    private void hold(View button, long ms) {
        touch(button, MotionEvent.ACTION_DOWN);
        run(ms, null);
        touch(button, MotionEvent.ACTION_UP);
        run(700, null);
    }

    private Intent started() {
        assertTrue(run(15000, () -> shadowOf(record).peekNextStartedActivity() != null));
        Intent preview = shadowOf(record).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    /** The record screen as intent opens it; the camera shows its preview. */
    private void openRecordScreen(Intent intent) {
        recordController = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        record = recordController.get();
        FrameLayout layout = record.findViewById(R.id.layout_record);
        assertTrue(AppHost.runUntil(() -> layout.getChildCount() > 0, 10000));
        SurfaceView surface = (SurfaceView) layout.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
    }

    /** Lets the app run for ms while the camera delivers a frame every 40 ms; true once done holds. */
    private boolean run(long ms, BooleanSupplier done) {
        RecordController controller = getField(record, "mRecorder");
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (System.currentTimeMillis() < end) {
            if (done != null && done.getAsBoolean()) {
                return true;
            }
            Camera camera = getField(controller, "mCameraDevice");
            if (camera != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            SystemClock.sleep(40);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return done == null;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The phone's retriever gives the frame at 0.1 s, as ffmpeg decodes it from the file. */
    static void playCoverFrame(String video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", "0.1", "-i", video,
                "-frames:v", "1", png.getPath()).start().waitFor());
        ShadowMediaMetadataRetriever.addFrame(video, 100000, BitmapFactory.decodeFile(png.getPath()));
        png.delete();
    }

    private static ListView list(VoiceLibrarySoundBroadFragment board, int page, int count) {
        assertTrue(AppHost.runUntil(() -> {
            VoiceLibrarySoundBroadSubFragment sub = board.mCacheFragment.get(page);
            return sub != null && sub.mVoiceListView != null && sub.mVoiceListView.getAdapter().getCount() == count;
        }, 10000));
        return board.mCacheFragment.get(page).mVoiceListView;
    }

    private static View row(ListView list, String title) {
        return list.getAdapter().getView(titles(list).indexOf(title), null, null);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, null).findViewById(R.id.voice_name)).getText().toString());
        }
        return titles;
    }
}
