package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.view.controller.VideoDisplayController;
import com.briretix.global.mimic.widget.ShareChooseWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sharing the video on screen in the player, opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private VideoDisplayActivity player;
    private VideoDisplayController page;

    @Before
    public void openTheNewestVideo() {
        FeedTest.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FeedTest.tap(FeedTest.discover(main, 1), 0);
        player = FeedTest.follow(main, VideoDisplayActivity.class);
        page = FeedTest.page(player, 0);
        AppHost.runUntil(() -> false, 300);
    }

    /** Taps share on the page, then the chooser's button for a platform. */
    private void share(int platform) {
        FeedTest.holder(page).share.performClick();
        ShareChooseWindow chooser = ShareChooseWindow.getInstance(player);
        assertTrue(chooser.isShowing());
        chooser.getContentView().findViewById(platform).performClick();
        assertFalse(chooser.isShowing());
    }

    private boolean toasted(int text) {
        return player.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private void installInstagram() {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(player.getPackageManager()).installPackage(instagram);
    }

    @Test
    public void facebookSharesThroughItsStandInAndShowsTheOutcome() {
        share(R.id.widget_share_choose_window_facebook);
        assertTrue(AppHost.runUntil(() -> toasted(R.string.third_facebook_share_success), 5000));
        System.setProperty("stub.facebook.share", "error");
        try {
            share(R.id.widget_share_choose_window_facebook);
            assertTrue(AppHost.runUntil(() -> toasted(R.string.third_facebook_share_failed), 5000));
        } finally {
            System.clearProperty("stub.facebook.share");
        }
    }

    @Test
    public void twitterGetsTheVideosLink() {
        share(R.id.widget_share_choose_window_twitter);
        Intent tweet = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith("/video/" + page.mData.id + "?tn=9910002"));
    }

    @Test
    public void instagramGetsTheWatermarkedCopyOnceTheBackendHasMadeIt() {
        AppHost.backend().answerNext("/video/videoShare/share", "{\"message\":{\"code\":200},\"result\":{\"status\":\"2\"}}");
        share(R.id.widget_share_choose_window_instagram);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.runUntil(() -> toasted(R.string.please_install_instagram), 30000));

        installInstagram();
        share(R.id.widget_share_choose_window_instagram);
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("video/*", sent.getType());
        File copy = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("w" + page.mData.id + ".mp4", copy.getName());
        assertTrue(copy.length() > 0);
    }

    @Test
    public void instagramShareStopsWhenTheBackendCannotMakeTheCopy() {
        installInstagram();
        AppHost.backend().answerNext("/video/videoShare/share", "{\"message\":{\"code\":200},\"result\":{\"status\":\"-1\"}}");
        share(R.id.widget_share_choose_window_instagram);
        assertTrue(AppHost.runUntil(() -> toasted(R.string.share_to_instagram_failed), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
