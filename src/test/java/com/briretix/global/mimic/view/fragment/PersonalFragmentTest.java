package com.briretix.global.mimic.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.network.http.bean.FollowBean;
import com.briretix.global.mimic.view.activity.FollowListActivity;
import com.briretix.global.mimic.view.activity.LikesListActivity;
import com.briretix.global.mimic.view.activity.LoginActivity;
import com.briretix.global.mimic.view.activity.MainActivity;
import com.briretix.global.mimic.view.activity.PersonalActivity;
import com.briretix.global.mimic.view.adapter.FollowListAdapter;
import com.briretix.global.mimic.view.adapter.LikesVideoAdapter;
import com.briretix.global.mimic.view.adapter.UploadVideoAdapter;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    /** A user's page as the player's avatar opens it. */
    private static PersonalActivity open(String uid, String nick) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalActivity.launch(main, uid, "", nick, 2022);
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(AppHost.runUntil(() -> page.findViewById(R.id.fragment_personal_upload_video_recycler_view) != null, 5000));
        return page;
    }

    private static RecyclerView.Adapter inner(RecyclerView list) {
        return ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
    }

    @Test
    public void userPageShowsHeaderCountsUploadsAndFollowsThenUnfollows() {
        AppHost.logIn("fb1001");
        PersonalActivity page = open("1002", "Ben");
        TextView fans = page.findViewById(R.id.fragment_personal_fans);
        TextView follow = page.findViewById(R.id.fragment_personal_follow_btn);
        RecyclerView grid = page.findViewById(R.id.fragment_personal_upload_video_recycler_view);
        assertTrue(AppHost.runUntil(() -> fans.getText().toString().endsWith("Followers")
                && grid.getAdapter() != null && inner(grid).getItemCount() > 0, 10000));
        assertEquals("3002", ((UploadVideoAdapter) inner(grid)).getData().get(0).id);
        assertEquals("Ben", ((TextView) page.findViewById(R.id.fragment_personal_user_name)).getText().toString());
        assertEquals(page.getString(R.string.fragment_personal_follows_num, "1"),
                ((TextView) page.findViewById(R.id.fragment_personal_follows)).getText().toString());
        assertEquals(page.getString(R.string.fragment_personal_add_follow), follow.getText().toString());
        String before = fans.getText().toString();

        page.findViewById(R.id.fragment_personal_follow_view).performClick();
        assertTrue(AppHost.runUntil(() -> follow.getText().toString().equals(page.getString(R.string.fragment_personal_del_follow)), 10000));
        int fansBefore = Integer.parseInt(before.split(" ")[0]);
        assertEquals(page.getString(R.string.fragment_personal_fans_num, String.valueOf(fansBefore + 1)), fans.getText().toString());
        // Reopened, the page reads the follow back from the backend; tapping again unfollows.
        PersonalActivity again = open("1002", "Ben");
        TextView followAgain = again.findViewById(R.id.fragment_personal_follow_btn);
        assertTrue(AppHost.runUntil(() -> followAgain.getText().toString().equals(page.getString(R.string.fragment_personal_del_follow)), 10000));
        again.findViewById(R.id.fragment_personal_follow_view).performClick();
        assertTrue(AppHost.runUntil(() -> followAgain.getText().toString().equals(page.getString(R.string.fragment_personal_add_follow)), 10000));
        assertEquals(before, ((TextView) again.findViewById(R.id.fragment_personal_fans)).getText().toString());
    }

    @Test
    public void loggedOutFollowLogsInFirstThenFollows() {
        AppHost.backend();
        PersonalActivity page = open("1003", "Cleo");
        TextView follow = page.findViewById(R.id.fragment_personal_follow_btn);
        assertTrue(AppHost.runUntil(() -> follow.getText().length() > 0, 10000));
        page.findViewById(R.id.fragment_personal_follow_view).performClick();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2010, login.requestCode);

        AppHost.logIn("fb5101");
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(AppHost.runUntil(() -> follow.getText().toString().equals(page.getString(R.string.fragment_personal_del_follow)), 10000));
        assertEquals(2000, shadowOf(page).getResultCode());
    }

    @Test
    public void countsOpenTheFollowListsAndTheLikesList() {
        AppHost.backend();
        PersonalActivity ana = open("1001", "Ana");
        ana.findViewById(R.id.fragment_personal_fans).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ana).getNextStartedActivityForResult();
        assertEquals(2011, started.requestCode);
        RecyclerView fans = Robolectric.buildActivity(FollowListActivity.class, started.intent).setup().get()
                .findViewById(R.id.activity_follow_list_recycler_view);
        assertTrue(AppHost.runUntil(() -> inner(fans).getItemCount() >= 2, 10000));
        StringBuilder names = new StringBuilder();
        for (FollowBean row : ((FollowListAdapter) inner(fans)).getData()) {
            names.append(row.nickname).append(' ');
        }
        assertTrue(names.toString(), names.toString().contains("Ben") && names.toString().contains("Cleo"));

        PersonalActivity ben = open("1002", "Ben");
        ben.findViewById(R.id.fragment_personal_follows).performClick();
        RecyclerView follows = Robolectric.buildActivity(FollowListActivity.class,
                shadowOf(ben).getNextStartedActivityForResult().intent).setup().get()
                .findViewById(R.id.activity_follow_list_recycler_view);
        assertTrue(AppHost.runUntil(() -> inner(follows).getItemCount() == 1, 10000));
        assertEquals("Ana", ((FollowListAdapter) inner(follows)).getData().get(0).nickname);

        ben.findViewById(R.id.fragment_personal_likes).performClick();
        RecyclerView likes = Robolectric.buildActivity(LikesListActivity.class,
                shadowOf(ben).getNextStartedActivity()).setup().get()
                .findViewById(R.id.activity_likes_list_recycler_view);
        assertTrue(AppHost.runUntil(() -> inner(likes).getItemCount() > 0, 10000));
        assertEquals("3001", ((LikesVideoAdapter) inner(likes)).getList().get(0).id);
    }
}
