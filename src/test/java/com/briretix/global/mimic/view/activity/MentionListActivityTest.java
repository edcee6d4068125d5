package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean.CommentAssociationData;
import com.briretix.global.mimic.network.http.bean.MentionBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MentionListActivityTest {

    @Test
    public void aPickedFriendIsKeptForTheUploadWithResult2006() {
        AppHost.backend();
        AppHost.logIn("fb1003");
        Activity preview = Robolectric.setupActivity(Activity.class);
        MentionListActivity.launch(preview, 2033);
        Intent intent = shadowOf(preview).getNextStartedActivityForResult().intent;
        MentionListActivity mention = Robolectric.buildActivity(MentionListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) mention.findViewById(R.id.activity_mention_list_recyclerView);
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        mention.findViewById(R.id.mimic_title_bar_right_view).performClick();

        assertTrue(mention.isFinishing());
        assertEquals(2006, shadowOf(mention).getResultCode());
        List<MentionBean> picked = selected(mention);
        assertEquals(1, picked.size());
        assertEquals("1001", picked.get(0).userid);
        assertEquals("Ana", picked.get(0).nickname);
    }

    @Test
    public void noMoreThanTenFriendsArePicked() {
        AppHost.backend();
        MentionListActivity mention = Robolectric.buildActivity(MentionListActivity.class).setup().get();
        ArrayList<CommentAssociationData> friends = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            CommentAssociationData friend = new CommentAssociationData();
            friend.uid = String.valueOf(5000 + i);
            friend.nickname = "friend" + i;
            friends.add(friend);
        }
        mention.displayFriendsList(friends);
        RecyclerView list = (RecyclerView) mention.findViewById(R.id.activity_mention_list_recyclerView);
        for (int i = 0; i < 12; i++) {
            final int row = i;
            list.scrollToPosition(row);
            assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(row) != null, 5000));
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        mention.findViewById(R.id.mimic_title_bar_right_view).performClick();
        List<MentionBean> picked = selected(mention);
        assertEquals(10, picked.size());
        for (MentionBean bean : picked) {
            assertTrue(Integer.parseInt(bean.userid) < 5010);
        }
    }

    private static List<MentionBean> selected(Activity activity) {
        return new Gson().fromJson(new UserInfo(activity).getSelectedFriends(), new TypeToken<ArrayList<MentionBean>>() {
        }.getType());
    }
}
