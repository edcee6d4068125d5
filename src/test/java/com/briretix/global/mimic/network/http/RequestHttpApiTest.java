package com.briretix.global.mimic.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.network.http.bean.BdussBean;
import com.briretix.global.mimic.network.http.bean.CommentBean;
import com.briretix.global.mimic.network.http.bean.FollowListBean;
import com.briretix.global.mimic.network.http.bean.FollowResultBean;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.MessageBoxResponseBean;
import com.briretix.global.mimic.network.http.bean.PostComment;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.UploadVideoBean;
import com.briretix.global.mimic.network.http.bean.UserBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.network.http.download.Report;
import com.briretix.global.mimic.network.http.download.VideoDownloader;
import com.briretix.global.mimic.network.http.download.VoiceDownloader;
import com.briretix.global.mimic.network.http.upload.UploadStateListener;
import com.briretix.global.mimic.utils.MD5Util;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.briretix.global.mimic.AppHost;

/**
 * The request layer against the backend stand-in, reached through the JVM proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestHttpApiTest {
    private static final File SEED = new File("stubs/server/seed");
    private static BackendServer sServer;

    @Before
    public void startBackend() {
        sServer = AppHost.backend();
    }

    @Test
    public void hotFeedPageRanksFeaturedVideoFirstWithTagCardAtItsPosition() {
        Listener l = new Listener();
        HotVideoBean page = (HotVideoBean) call(RequestHttpApi.requestHotVideoList("", 0, 18, l), l);
        assertTrue(page.message.isSuccess());
        assertEquals("3002", page.result.get(0).id);
        assertEquals("tag", page.result.get(1).type);
        assertEquals("3001", page.result.get(2).id);
        assertEquals("http://api.videoapp.example/files/v2.mp4", page.result.get(0).video_addr);
        assertEquals("Ben", page.result.get(0).nick_name);
    }

    @Test
    public void loginMakesASessionForTheNewUser() {
        BdussBean login = login("fb-login", "{\"uName\":\"Dana\",\"sex\":\"2\"}");
        assertTrue(login.message.isSuccess());
        assertEquals("Dana", login.result.uInfo.nick_name);
        Listener l = new Listener();
        UserBean me = (UserBean) call(RequestHttpApi.getUserInfo(login.result.bduss, l), l);
        assertEquals(login.result.uInfo.user_id, me.result.uInfo.user_id);
        assertEquals(2, me.result.uInfo.sex);
    }

    @Test
    public void followShowsOnProfileFansListAndInTheirMessages() {
        BdussBean me = login("fb-follow", "{\"uName\":\"Eve\"}");
        Listener l = new Listener();
        FollowResultBean follow = (FollowResultBean) call(RequestHttpApi.requestFollow(me.result.bduss, "1001", true, l), l);
        assertTrue(follow.result.option_status);
        l = new Listener();
        UserBean ana = (UserBean) call(RequestHttpApi.requestPersonalPage("1001", me.result.bduss, l), l);
        assertEquals("1", ana.result.uInfo.isfollow);
        l = new Listener();
        FollowListBean fans = (FollowListBean) call(RequestHttpApi.requestFollowList(me.result.bduss, "fans", "1001", "0", 21, l), l);
        assertEquals(me.result.uInfo.user_id, fans.result.get(0).uid);
        l = new Listener();
        MessageBoxResponseBean box = (MessageBoxResponseBean) call(
                RequestHttpApi.getMessageList(login("fb1001", "{}").result.bduss, null, 20, false, l), l);
        assertEquals("follows", box.result.get(0).type);
        assertEquals(me.result.uInfo.user_id, box.result.get(0).from_user_id);
    }

    @Test
    public void postedCommentHeadsTheCommentList() {
        BdussBean me = login("fb-comment", "{\"uName\":\"Finn\"}");
        Listener l = new Listener();
        PostComment posted = (PostComment) call(RequestHttpApi.requestAddComment(me.result.bduss, "3002", "so good @Ana",
                "[{\"nickname\":\"Ana\",\"userid\":1001}]", l), l);
        assertTrue(posted.result.option_status);
        l = new Listener();
        CommentBean list = (CommentBean) call(RequestHttpApi.requestCommentList("3002", "0", 20, l), l);
        CommentBean.CommentData top = list.result.data.get(0);
        assertEquals(posted.result.lastInsertId, top.commentId);
        assertEquals("so good @Ana", top.content);
        assertEquals("Finn", top.nickname);
        assertEquals("1001", top.usermap.get(0).userid);
    }

    @Test
    public void uploadedVideoLeadsTheUploadersList() throws Exception {
        BdussBean me = login("fb-upload", "{\"uName\":\"Gus\"}");
        File video = new File(SEED, "v1.mp4"), cover = new File(SEED, "c1.jpg");
        Listener l = new Listener();
        UploadVideoBean up = (UploadVideoBean) call(RequestHttpApi.requestUploadVideo("", "", "2001", "my take #robot",
                video.getPath(), cover.getPath(), me.result.bduss, MD5Util.md5(video), "", "", "", "144", "256", l), l);
        assertTrue(up.message.isSuccess());
        assertEquals(100, l.progress);
        l = new Listener();
        HotVideoBean mine = (HotVideoBean) call(RequestHttpApi.requestPersonalVideoList(me.result.uInfo.user_id, 0, 20, l), l);
        assertEquals(up.result.id, mine.result.get(0).id);
        assertEquals("robot", mine.result.get(0).tagMap.get(0));
        assertEquals(up.result.video_addr, mine.result.get(0).video_addr);
    }

    @Test
    public void feedVideoDownloadsToItsPlayPath() throws Exception {
        String url = "http://api.videoapp.example/files/v1.mp4";
        VideoDownloader loader = VideoDownloader.getLoader(RuntimeEnvironment.getApplication());
        int token = loader.addTask(url);
        loader.startDownload(token);
        Report report = new Report();
        for (long end = System.currentTimeMillis() + 20000; report.state != 5 && report.state != 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            report = new Gson().fromJson(loader.singleDownloadStatus(token).toJsonObject().toString(), Report.class);
        }
        assertEquals(5, report.state);
        assertArrayEquals(Files.readAllBytes(new File(SEED, "v1.mp4").toPath()), Files.readAllBytes(new File(loader.getPlayPath(url)).toPath()));
    }

    @Test
    public void voiceDownloadsIntoTheVoiceCacheAndTellsTheHandler() throws Exception {
        String url = "http://api.videoapp.example/files/s2.mp3";
        new File(DownloadUtil.getVoiceDirPath(), DownloadUtil.getFileName(url)).delete();
        final Message[] done = new Message[1];
        VoiceDownloader.getLoader().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = Message.obtain(msg);
            }
        });
        assertEquals(VoiceDownloader.URL_WILL_DOWNLOAD, VoiceDownloader.getLoader().download(url));
        idleUntil(() -> done[0] != null);
        assertEquals(VoiceDownloader.MESSAGE_DOWNLOAD_COMPLEMENT, done[0].what);
        assertEquals(url, done[0].obj);
        assertArrayEquals(Files.readAllBytes(new File(SEED, "s2.mp3").toPath()),
                Files.readAllBytes(new File(DownloadUtil.getVoiceDirPath(), "s2.mp3").toPath()));
    }

    @Test
    public void likeEventReachesTheLogHost() {
        MimicStatistics.reportLike("3001");
        idleUntil(() -> AppHost.logged("\"video_id\":\"3001\"") > 0);
        assertTrue(AppHost.logged("\"video_id\":\"3001\"") > 0);
    }

    @Test
    public void unknownSessionIsCode500() {
        Listener l = new Listener();
        PostComment r = (PostComment) call(RequestHttpApi.requestAddComment("expired", "3001", "hi", "", l), l);
        assertEquals(500, r.message.code);
    }

    @Test
    public void bodyThatIsNotTheBeansJsonIsParseError() {
        sServer.answerNext("/video/videoInfo/getNewVideoList", "<html>busy</html>");
        Listener l = new Listener();
        assertTrue(call(RequestHttpApi.requestNewVideoList("", 0, 18, l), l) instanceof ParseError);
    }

    private static BdussBean login(String osid, String uInfo) {
        Listener l = new Listener();
        return (BdussBean) call(RequestHttpApi.requestLoginBaidu("token", osid, "facebook", uInfo, l), l);
    }

    /** Queues the request and idles the main looper until the listener hears back. */
    private static Object call(BaseRequest<?> request, Listener l) {
        RequestManager.addRequest(request);
        idleUntil(() -> l.result != null);
        return l.result;
    }

    private static void idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static class Listener implements UploadStateListener {
        volatile Object result;
        volatile int progress;

        @Override
        public void onLoad(int percent) {
            progress = percent;
        }

        @Override
        public void onResponse(BaseRequest request, ResponseBean response) {
            result = response;
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            result = error;
        }
    }
}
