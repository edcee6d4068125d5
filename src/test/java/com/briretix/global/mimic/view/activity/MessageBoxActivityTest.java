package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.view.adapter.MessageBoxAdapter;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

    @Test
    public void othersActionsListPagedNewerAndOlderDeletedAndTheDotCleared() {
        AppHost.backend();
        AppHost.logIn("fb1003");
        String cleo = new UserInfo(RuntimeEnvironment.getApplication()).getBduss();
        AppHost.send(l -> RequestHttpApi.requestFollow(cleo, "1001", false, l));
        AppHost.send(l -> RequestHttpApi.requestFollow(cleo, "1001", true, l));
        AppHost.send(l -> RequestHttpApi.requestPraise(cleo, "3001", false, l));
        AppHost.send(l -> RequestHttpApi.requestPraise(cleo, "3001", true, l));
        for (int i = 0; i < 18; i++) {
            String text = "nice " + i;
            AppHost.send(l -> RequestHttpApi.requestAddComment(cleo, "3001", text, "[]", l));
        }
        AppHost.send(l -> RequestHttpApi.requestAddComment(cleo, "3002", "@Ana look", "[{\"nickname\":\"Ana\",\"userid\":\"1001\"}]", l));

        AppHost.logIn("fb1001");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        View dot = main.findViewById(R.id.red_dot);
        assertTrue(AppHost.runUntil(() -> dot.getVisibility() == View.VISIBLE, 10000));
        main.findViewById(R.id.home_bottom_menu_mine).performClick();
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.message_box_red_dot) != null, 5000));
        TextView mineDot = main.findViewById(R.id.message_box_red_dot);
        assertEquals(View.VISIBLE, mineDot.getVisibility());
        main.findViewById(R.id.fragment_personal_message_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageBoxActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(View.GONE, mineDot.getVisibility());
        assertEquals(View.GONE, dot.getVisibility());

        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, open).setup().get();
        RecyclerView list = box.findViewById(R.id.recycler_view);
        HeaderAndFooterRecyclerViewAdapter footer = (HeaderAndFooterRecyclerViewAdapter) list.getAdapter();
        MessageBoxAdapter rows = (MessageBoxAdapter) footer.getInnerAdapter();
        assertTrue(AppHost.runUntil(() -> rows.getItemCount() == 20, 10000));
        assertEquals("Cleo mentioned you in a comment: @Ana look", text(list, rows, 0));
        assertTrue(((TextView) row(list, rows, 0).findViewById(R.id.time)).getText().toString().matches("\\d+s"));

        // Older: scrolling to the end loads the next page, until there are none.
        int[] seen = new int[1];
        do {
            seen[0] = rows.getItemCount();
            list.smoothScrollToPosition(footer.getItemCount() - 1);
            AppHost.runUntil(() -> rows.getItemCount() > seen[0], 3000);
        } while (rows.getItemCount() > seen[0]);
        assertTrue(rows.getItemCount() > 20);
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            texts.add(text(list, rows, i));
        }
        assertTrue(texts.containsAll(Arrays.asList("Cleo started following you", "Cleo liked your video",
                "Cleo commented: nice 0", "Cleo commented: nice 17")));

        // Newer: another comment, then the pull to refresh puts it on top.
        AppHost.send(l -> RequestHttpApi.requestAddComment(cleo, "3001", "newest", "[]", l));
        int before = rows.getItemCount();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(box.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        assertTrue(AppHost.runUntil(() -> rows.getItemCount() == before + 1, 10000));
        assertEquals("Cleo commented: newest", text(list, rows, 0));

        // Delete: long press, confirm; the row goes once the backend has removed it.
        row(list, rows, 0).findViewById(R.id.content_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(AppHost.runUntil(() -> rows.getItemCount() == before, 10000));
        assertEquals("Cleo mentioned you in a comment: @Ana look", text(list, rows, 0));

        // Back on my page: a new message shows both dots, and once it is read both go off.
        AppHost.send(l -> RequestHttpApi.requestPraise(cleo, "3001", false, l));
        AppHost.send(l -> RequestHttpApi.requestPraise(cleo, "3001", true, l));
        home.pause().resume();
        assertTrue(AppHost.runUntil(() -> dot.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", mineDot.getText().toString());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(box.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        assertTrue(AppHost.runUntil(() -> rows.getItemCount() == before + 1, 10000));
        home.pause().resume();
        assertTrue(AppHost.runUntil(() -> dot.getVisibility() == View.GONE, 10000));
        assertEquals(View.GONE, mineDot.getVisibility());
    }

    @Test
    public void eachMessageTypeOpensItsTarget() {
        AppHost.backend();
        AppHost.logIn("fb1001");
        String video = "\"from_user_id\":\"1002\",\"from_nickname\":\"Ben\",\"to_user_id\":\"1001\",\"video_id\":\"3001\",\"to_feed_id\":\"3001\",\"title\":\"robot\"";
        StringBuilder json = new StringBuilder("{\"message\":{\"code\":200},\"result\":[");
        String[] types = {"follows", "comments", "likes", "video_at", "video_inspire", "video_feature", "tag"};
        for (int i = 0; i < types.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"type\":\"").append(types[i]).append("\",\"auto_increment_id\":\"")
                    .append(100 - i).append("\",").append(video).append("}");
        }
        AppHost.backend().answerNext("/sns/message/getMessageList", json + "]}");
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        RecyclerView list = box.findViewById(R.id.recycler_view);
        RecyclerView.Adapter rows = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        assertTrue(AppHost.runUntil(() -> rows.getItemCount() == types.length, 10000));

        Class<?>[] targets = {PersonalActivity.class, CommentActivity.class, VideoDisplayActivity.class, VideoDisplayActivity.class,
                VideoDisplayActivity.class, VideoDisplayActivity.class, HashtagPageActivity.class};
        Intent[] started = new Intent[1];
        for (int i = 0; i < types.length; i++) {
            row(list, rows, i).findViewById(R.id.content_layout).performClick();
            assertTrue(types[i], AppHost.runUntil(() -> (started[0] = shadowOf(box).getNextStartedActivity()) != null, 10000));
            assertEquals(types[i], targets[i].getName(), started[0].getComponent().getClassName());
        }
        assertEquals("robot", started[0].getStringExtra("intent_param_param"));
        // Official messages have no sender page behind their picture.
        row(list, rows, 6).findViewById(R.id.head_image).performClick();
        assertNull(shadowOf(box).getNextStartedActivity());
        row(list, rows, 0).findViewById(R.id.head_image).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, RecyclerView.Adapter rows, int position) {
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, 0);
        rows.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(RecyclerView list, RecyclerView.Adapter rows, int position) {
        return ((TextView) row(list, rows, position).findViewById(R.id.content)).getText().toString();
    }
}
