package com.media.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.briretix.global.mimic.view.controller.record.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Recording through Recorder as RecordController drives it. Every test that loads the native
 * library lives in this class, so it loads in one Robolectric class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderTest {
    private static final int W = 640;
    private static final int H = 480;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private HandlerThread recordThread;
    private Handler recordHandler;

    @Before
    public void setUp() {
        recordThread = new HandlerThread("RecordHandlerThread");
        recordThread.start();
        recordHandler = new Handler(recordThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // A device's AudioTrack.write blocks at playback speed; the shadow's does not.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            try {
                Thread.sleep(data.length * 1000L / (format.getSampleRate() * format.getChannelCount() * 2));
            } catch (InterruptedException ignored) {
            }
        });
    }

    @After
    public void tearDown() {
        recordThread.quit();
    }

    @Test
    public void twoHeldSegmentsOverTheSoundAreJoinedIntoOneMp4() throws Exception {
        File sound = tmp.newFile("sound.mp3");
        try (InputStream in = getClass().getResourceAsStream("/com/media/sound.mp3")) {
            Files.copy(in, sound.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        String video = new File(tmp.newFolder("record"), "1.mp4").getPath();

        Recorder recorder = new Recorder("com.briretix.global.mimic", "1.5.0", 14);
        // No MediaCodec encoder is listed under Robolectric, so the software backend records.
        assertTrue(backend(recorder) instanceof SwRecorder);
        AudioController audio = new AudioController(recorder);
        assertTrue(audio.initAudioPlayer(sound.getPath()));
        assertTrue(audio.getTotalFrameCount() > 0);
        audio.audioThreadCreate();
        recorder.setAudioParam(audio.getAudioSamplerate(), audio.getAudioBitRate(), audio.getAudioChannels());
        recorder.setVideoParam(W, H, 20);
        recorder.recorderInit();
        recorder.setVideoSize(W, H);
        recorder.setCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        recorder.setHandler(recordHandler);
        assertEquals(0, recorder.recorderStart(video, video + "0_temp"));

        Thread camera = new Thread(() -> {
            byte[] nv21 = new byte[W * H * 3 / 2];
            for (int i = 0; !Thread.currentThread().isInterrupted(); i++) {
                Arrays.fill(nv21, 0, W * H, (byte) (i * 8));
                recorder.pushVideoData(nv21, 0, 1, 270);
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        camera.start();

        recorder.recorderPause(false);
        audio.startAudioPlay();
        Thread.sleep(800);
        recorder.recorderPause(true);
        audio.pauseAudioPlay();
        Thread.sleep(300);
        recorder.recorderPause(false);
        audio.startAudioPlay();

        next(MediaRecorder.MSG_DECODEFINISHED);
        assertEquals(2, new File(tmp.getRoot(), "record/tmp").list().length);
        recorder.recorderProcess();
        Message done = next(MediaRecorder.MSG_RECORDFINISH);
        camera.interrupt();
        camera.join();
        audio.releaseAudioPlayer();
        recorder.decoderRelease();
        recorder.recorderStop();
        recorder.recorderRelease();

        assertEquals(2, done.arg1);
        assertEquals(video, done.obj);
        assertEquals(0, new File(tmp.getRoot(), "record/tmp").list().length);
        Map<String, String> probe = ffprobe(video);
        assertEquals("h264", probe.get("video"));
        assertEquals("aac", probe.get("audio"));
        assertTrue(probe.get("TAG:description").startsWith("APK[com.briretix.global.mimic 1.5.0 14]"));
        double length = Double.parseDouble(ffprobe(sound.getPath()).get("format"));
        for (String stream : new String[] {"format", "video.duration", "audio.duration"}) {
            assertEquals(stream, length, Double.parseDouble(probe.get(stream)), 0.6);
        }
    }

    @Test
    public void hardwareBackendWhenAnAvcEncoderIsListed() {
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", W, H);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc)
                        .setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        assertTrue(backend(new Recorder("com.briretix.global.mimic", "1.5.0", 14)) instanceof HwRecorder);
    }

    @Test
    public void aMissingSoundFailsInitAndAJoinWithoutSegmentsReportsFailure() throws Exception {
        Recorder recorder = new Recorder("com.briretix.global.mimic", "1.5.0", 14);
        assertFalse(new AudioController(recorder).initAudioPlayer(tmp.getRoot() + "/missing.mp3"));
        recorder.setVideoParam(W, H, 20);
        recorder.recorderInit();
        recorder.setHandler(recordHandler);
        assertEquals(-1, recorder.recorderStart(tmp.getRoot() + "/none/1.mp4", ""));
        String video = tmp.getRoot() + "/1.mp4";
        assertEquals(0, recorder.recorderStart(video, ""));
        recorder.recorderProcess();
        Message done = next(MediaRecorder.MSG_RECORDFINISH);
        assertEquals(-1, done.arg1);
        assertFalse(new File(video).exists());
        recorder.recorderRelease();
    }

    private static IRecorder backend(Recorder recorder) {
        return ReflectionHelpers.getField(recorder, "recorder");
    }

    private Message next(int what) throws InterruptedException {
        while (true) {
            Message msg = messages.poll(20, TimeUnit.SECONDS);
            assertNotNull("no message " + what, msg);
            if (msg.what == what) {
                return msg;
            }
        }
    }

    /** Codec names by stream type, "<type>.duration", "format" (duration) and format tags. */
    public static Map<String, String> ffprobe(String file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,duration:format=duration:format_tags=description",
                "-of", "default=nw=1", file).redirectErrorStream(true).start();
        Map<String, String> result = new HashMap<>();
        String name = null;
        String type = "format";
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] kv = line.split("=", 2);
                if (kv[0].equals("codec_name")) {
                    name = kv[1];
                } else if (kv[0].equals("codec_type")) {
                    type = kv[1];
                    result.put(type, name);
                } else if (kv[0].equals("duration")) {
                    result.put(type.equals("format") ? "format" : type + ".duration", kv[1]);
                    type = "format";
                } else {
                    result.put(kv[0], kv[1]);
                }
            }
        }
        assertEquals(0, p.waitFor());
        return result;
    }
}
