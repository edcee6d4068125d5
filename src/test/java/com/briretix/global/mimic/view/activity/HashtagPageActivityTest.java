package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.view.fragment.HashtagVideoFragment;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HashtagPageActivityTest {

    /** Opens the player on one backend video, as the app's lists do, and returns it. */
    static VideoDisplayActivity openPlayer(String videoId) {
        ArrayList<VideoBean> list = ((HotVideoBean) AppHost.send(
                l -> RequestHttpApi.requestVideoInfo("", videoId, l))).result;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoDisplayActivity.launch(main, 3, list, 0);
        VideoDisplayActivity player = Robolectric.buildActivity(VideoDisplayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the pager lays out its first page in a coming frame
        assertTrue(AppHost.runUntil(() -> player.findViewById(R.id.textview_name) != null, 5000));
        return player;
    }

    /** The page's two tabs of the given kind, once its pager has made them. */
    static List<Fragment> tabs(FragmentActivity page, Class<?> kind) {
        List<Fragment> tabs = new ArrayList<>();
        assertTrue(AppHost.runUntil(() -> {
            tabs.clear();
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (kind.isInstance(f)) tabs.add(f);
            }
            return tabs.size() == 2;
        }, 5000));
        return tabs;
    }

    static HeaderAndFooterRecyclerViewAdapter grid(Fragment page) {
        return (HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) page.getView()
                .findViewById(R.id.fragment_personal_upload_video_recycler_view)).getAdapter();
    }

    @Test
    public void hashtagInATitleOpensHotAndRecentGridsAndPostRecordsWithTheTag() {
        AppHost.backend();
        VideoDisplayActivity player = openPlayer("3002");
        TextView title = player.findViewById(R.id.textview_name);
        assertTrue(AppHost.runUntil(() -> title.getText().toString().contains("#robot"), 10000));
        Spanned text = (Spanned) title.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals("#robot")) {
                span.onClick(title);
            }
        }
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(HashtagPageActivity.class.getName(), open.getComponent().getClassName());

        HashtagPageActivity page = Robolectric.buildActivity(HashtagPageActivity.class, open).setup().get();
        assertEquals("#robot", ((TextView) page.findViewById(R.id.activity_hashtag_page_title)).getText().toString());
        List<Fragment> tabs = tabs(page, HashtagVideoFragment.class);
        assertTrue(AppHost.runUntil(() -> grid(tabs.get(0)).getItemCount() >= 2 && grid(tabs.get(1)).getItemCount() >= 2, 10000));
        assertEquals("Robot voices", ((TextView) page.findViewById(R.id.fragment_hashtag_offical_text)).getText().toString());

        // Logged out, Post asks for login first and then records with the tag.
        page.findViewById(R.id.fragment_hashtag_post_btn).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppHost.logIn("fb1001");
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("robot", record.getStringExtra("intent_param_param"));
    }
}
