package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.UploadVideoBean;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.network.http.download.VideoDownloader;
import com.briretix.global.mimic.network.http.upload.UploadStateListener;
import com.briretix.global.mimic.view.adapter.DisplayViewPagerAdapter;
import com.briretix.global.mimic.view.adapter.VideoTagAdapter;
import com.briretix.global.mimic.view.controller.VideoDisplayController;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The discover feed, tag collections, the player, likes and deleting my video, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        start();
    }

    /** The backend, a mounted card and media the player can prepare; the downloader is made anew for this run's card. */
    static void start() {
        AppHost.backend();
        ReflectionHelpers.setStaticField(VideoDownloader.class, "mLoader", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list on screen once it holds at least min items. */
    static RecyclerView list(Activity activity, int min) {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(AppHost.runUntil(() -> (list[0] = shownList(activity.getWindow().getDecorView())) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= min, 15000));
        return list[0];
    }

    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The discover tab's hot (0) or recent (1) grid of the launcher. */
    static RecyclerView discover(MainActivity main, int tab) {
        list(main, 1);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tab);
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(AppHost.runUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("discover").getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("contentType") == tab && f.getView() != null) {
                    grid[0] = (RecyclerView) f.getView().findViewById(R.id.video_list_view);
                }
            }
            return grid[0] != null && grid[0].getAdapter().getItemCount() > 1;
        }, 15000));
        return grid[0];
    }

    /** Starts the activity the given one started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static VideoDisplayController page(Activity player, int position) {
        ViewPager pager = (ViewPager) player.findViewById(R.id.viewpager_vertical_video);
        VideoDisplayController[] page = new VideoDisplayController[1];
        assertTrue(AppHost.runUntil(() -> (page[0] = ((DisplayViewPagerAdapter) pager.getAdapter()).getController(position)) != null, 5000));
        return page[0];
    }

    static DisplayViewPagerAdapter.Holder holder(VideoDisplayController page) {
        return ReflectionHelpers.getField(page, "mHolder");
    }

    static MediaPlayer player(VideoDisplayController page) {
        return ReflectionHelpers.getField(holder(page).player1, "mMediaPlayer");
    }

    /** True once the page's video was downloaded and its player got the local file. */
    static boolean playing(VideoDisplayController page) {
        MediaPlayer player = player(page);
        return player != null && holder(page).thumbnail.getVisibility() == View.INVISIBLE
                && !DownloadUtil.getPlayPath(page.mData.video_addr).isEmpty()
                && shadowOf(player).getDataSource().equals(DataSource.toDataSource(DownloadUtil.getPlayPath(page.mData.video_addr)));
    }

    /** A list page as the backend would send it, of videos with these ids, each the first seed video's file. */
    static String page(String... ids) {
        StringBuilder list = new StringBuilder();
        for (String id : ids) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(id)
                    .append("\",\"play_count\":\"1\",\"like_num\":\"0\",\"comment_num\":\"0\",\"video_addr\":\"http://api.videoapp.example/files/v1.mp4\"}");
        }
        return "{\"message\":{\"code\":200},\"result\":[" + list + "]}";
    }

    @Test
    public void discoverShowsHotAndRecentGridsRefreshesAndPagesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int videos = discover(main, 1).getAdapter().getItemCount();
        RecyclerView hot = discover(main, 0);
        assertEquals(videos + 1, hot.getAdapter().getItemCount());

        String[] ids = new String[18];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = "9" + i;
        }
        AppHost.backend().answerNext("/video/videoInfo/getHotVideoList", page(ids));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) hot.getParent()).findViewById(R.id.fragment_discover_item_swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(AppHost.runUntil(() -> hot.getAdapter().getItemCount() == 19, 10000));
        assertEquals(LoadingFooter.State.Loading, RecyclerViewStateUtils.getFooterViewState(hot));

        AppHost.backend().answerNext("/video/videoInfo/getHotVideoList", page("960"));
        hot.smoothScrollBy(0, 100000);
        assertTrue(AppHost.runUntil(() -> RecyclerViewStateUtils.getFooterViewState(hot) == LoadingFooter.State.TheEnd, 10000));
        assertEquals(20, hot.getAdapter().getItemCount());
    }

    @Test
    public void tagCardOpensItsCollectionWhoseItemsOpenTheirPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = list(main, 3);
        tap(hot, 1);
        VideoTagActivity tag = follow(main, VideoTagActivity.class);
        RecyclerView videos = list(tag, 2);
        tap(videos, 0);
        BrowserActivity browser = follow(tag, BrowserActivity.class);
        String url = shadowOf((WebView) browser.findViewById(R.id.activity_browser_webView)).getLastLoadedUrl();
        assertEquals("http://www.videoapp.example/h5/#/video/" + ((VideoTagAdapter) videos.getAdapter()).getData().get(0).id, url);
    }

    @Test
    public void gridItemOpensThePlayerThatDownloadsPlaysPagesAndLoadsMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(discover(main, 1), 0);
        VideoDisplayActivity player = follow(main, VideoDisplayActivity.class);
        VideoDisplayController first = page(player, 0);
        assertTrue(AppHost.runUntil(() -> playing(first), 10000));
        holder(first).player1.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 800);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(first)).getState());
        // the log host hears of the play, and past 2 s and half the video, of a valid play
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(AppHost.runUntil(() -> AppHost.logged("\"video_id\":\"" + first.mData.id + "\"", "\"detail_type\":\"play\"") > 0
                && AppHost.logged("\"video_id\":\"" + first.mData.id + "\"", "\"detail_type\":\"playinfo\"") > 0, 10000));

        AppHost.backend().answerNext("/video/videoInfo/getNewVideoList", page("3901"));
        ViewPager pager = (ViewPager) player.findViewById(R.id.viewpager_vertical_video);
        int count = pager.getAdapter().getCount();
        pager.setCurrentItem(count - 1);
        VideoDisplayController last = page(player, count - 1);
        assertTrue(AppHost.runUntil(() -> playing(last), 10000));
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player(first)).getState());
        assertTrue(AppHost.runUntil(() -> pager.getAdapter().getCount() == count + 1, 10000));
    }

    @Test
    public void homeTabShowsTheHotFeedInThePlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_bottom_menu_home).performClick();
        AppHost.runUntil(() -> main.findViewById(R.id.viewpager_vertical_video) != null, 2000);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_vertical_video);
        assertTrue(AppHost.runUntil(() -> pager.getAdapter().getCount() >= 3, 10000));
        assertTrue(AppHost.runUntil(() -> playing(page(main, 0)), 10000));
    }

    /** The video as the backend now has it for this session. */
    static VideoBean fromBackend(String bduss, String id) {
        return ((HotVideoBean) AppHost.send(l -> RequestHttpApi.requestVideoInfo(bduss, id, l))).result.get(0);
    }

    @Test
    public void heartAsksToLogInThenLikesAndUnlikes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(discover(main, 1), 0);
        VideoDisplayActivity player = follow(main, VideoDisplayActivity.class);
        VideoDisplayController page = page(player, 0);
        TextView heart = holder(page).praise;
        long likes = Long.parseLong(page.mData.like_num);
        heart.performClick();
        ShadowActivity.IntentForResult login = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        AppHost.logIn("fb1003");
        shadowOf(player).receiveResult(login.intent, Activity.RESULT_OK, null);
        String bduss = new UserInfo(player).getBduss();
        assertTrue(heart.isSelected());
        assertEquals(String.valueOf(likes + 1), heart.getText().toString());
        assertTrue(AppHost.runUntil(() -> fromBackend(bduss, page.mData.id).user_like_status, 10000));

        heart.performClick();
        assertFalse(heart.isSelected());
        assertEquals(String.valueOf(likes), heart.getText().toString());
        assertTrue(AppHost.runUntil(() -> !fromBackend(bduss, page.mData.id).user_like_status, 10000));
    }

    @Test
    public void videoOpenedFromMyUploadsCanBeDeleted() {
        AppHost.logIn("fb1001");
        String bduss = new UserInfo(RuntimeEnvironment.getApplication()).getBduss();
        String[] uploaded = new String[1];
        RequestManager.addRequest(RequestHttpApi.requestUploadVideo("", "", "", "to delete", "stubs/server/seed/v1.mp4",
                "stubs/server/seed/c1.jpg", bduss, "", "", "", "", "0", "0", new UploadStateListener() {
                    @Override
                    public void onLoad(int percent) {
                    }

                    @Override
                    public void onResponse(BaseRequest request, ResponseBean entry) {
                        uploaded[0] = ((UploadVideoBean) entry).result.id;
                    }

                    @Override
                    public void onErrorResponse(BaseRequest request, VolleyError error) {
                    }
                }));
        assertTrue(AppHost.runUntil(() -> uploaded[0] != null, 10000));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_bottom_menu_mine).performClick();
        RecyclerView[] uploads = new RecyclerView[1];
        assertTrue(AppHost.runUntil(() -> (uploads[0] = main.findViewById(R.id.fragment_personal_upload_video_recycler_view)) != null
                && uploads[0].getAdapter() != null && uploads[0].getAdapter().getItemCount() > 1, 10000));
        RecyclerView mine = uploads[0];
        int count = mine.getAdapter().getItemCount();
        tap(mine, 0);
        VideoDisplayActivity player = follow(main, VideoDisplayActivity.class);
        VideoDisplayController page = page(player, 0);
        assertEquals(uploaded[0], page.mData.id);
        holder(page).delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(AppHost.runUntil(player::isFinishing, 10000));
        assertEquals("1", fromBackend(bduss, uploaded[0]).is_delete);

        shadowOf(main).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(count - 1, mine.getAdapter().getItemCount());
    }

    @Test
    public void aVideoThatCannotBeDownloadedShowsItsCoverAndTheBufferError() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoBean lost = new Gson().fromJson(page("3998").replace("v1.mp4", "lost.mp4"), HotVideoBean.class).result.get(0);
        VideoDisplayActivity.launch(main, 1, new ArrayList<>(Collections.singletonList(lost)), 0, 2023);
        VideoDisplayActivity player = follow(main, VideoDisplayActivity.class);
        VideoDisplayController page = page(player, 0);
        String error = player.getString(R.string.video_play_buffer_error);
        assertTrue(AppHost.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.VISIBLE, holder(page).thumbnail.getVisibility());
        assertEquals(View.INVISIBLE, holder(page).loader.getVisibility());
        assertNull(player(page));
    }
}
