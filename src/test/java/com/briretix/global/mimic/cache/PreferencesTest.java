package com.briretix.global.mimic.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionOutlivesTheInstanceThatSavedIt() {
        assertTrue(new UserInfo(context).getFirstLaunch());
        UserInfo saved = new UserInfo(context);
        saved.setBduss("b-1");
        saved.setSex(2);
        UserInfo read = new UserInfo(context);
        assertEquals("b-1", read.getBduss());
        assertEquals(2, read.getSex());
        read.setBduss("");
        assertEquals("", new UserInfo(context).getBduss());
    }

    @Test
    public void removingAVideoPathDropsOnlyItsTitle() {
        VideoTitleInfo info = new VideoTitleInfo(context);
        info.setVideoTitle("/v.mp4", "hello #tag");
        info.setAtFriendsList("/v.mp4", "[1]");
        info.remove("/v.mp4");
        assertEquals("", info.getVideoTitle("/v.mp4"));
        assertEquals("[1]", info.getAtFriendsList("/v.mp4"));
    }
}
