package com.briretix.global.mimic.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.CommentAssociation.CommentAssociationManager;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean;
import com.briretix.global.mimic.network.http.bean.CommentBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.view.activity.CommentActivity;
import com.briretix.global.mimic.view.activity.CommentAssociationActivity;
import com.briretix.global.mimic.view.adapter.CommentAssociationListAdapter;
import com.briretix.global.mimic.view.adapter.CommentListAdapter;
import com.briretix.global.mimic.widget.CommonConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    @Before
    public void startBackend() {
        AppHost.backend();
    }

    @Test
    public void theListPagesOnScrollToTheEnd() {
        AppHost.logIn("fb1003");
        String bduss = new UserInfo(RuntimeEnvironment.getApplication()).getBduss();
        final int[] posted = {0};
        for (int i = 0; i < 25; i++) {
            RequestManager.addRequest(RequestHttpApi.requestAddComment(bduss, "3002", "page " + i, "[]", count(posted)));
        }
        assertTrue(AppHost.runUntil(() -> posted[0] == 25, 10000));

        CommentActivity activity = open("3002", "1002");
        RecyclerView list = list(activity);
        assertTrue(AppHost.runUntil(() -> comments(activity).size() == 20, 10000));
        assertEquals(21, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(20);
        assertTrue(AppHost.runUntil(() -> comments(activity).size() > 20, 10000));
        List<CommentBean.CommentData> all = comments(activity);
        HashSet<String> ids = new HashSet<>();
        for (CommentBean.CommentData c : all) {
            assertTrue(ids.add(c.commentId));
        }
        assertEquals(backendComments("3002").size(), all.size());
    }

    @Test
    public void aPostedCommentShowsOnTopAndLongPressDeletesIt() {
        AppHost.logIn("fb1003");
        CommentActivity activity = open("3001", "1001");
        assertTrue(AppHost.runUntil(() -> comments(activity).size() > 0, 10000));
        send(activity, "Lovely");
        assertTrue(AppHost.runUntil(() -> "Lovely".equals(comments(activity).get(0).content), 10000));
        CommentBean.CommentData mine = comments(activity).get(0);
        assertEquals("Lovely", backendComments("3001").get(0).content);
        assertEquals(mine.commentId, backendComments("3001").get(0).commentId);
        assertEquals("", edit(activity).getText().toString());

        RecyclerView list = list(activity);
        int bens = comments(activity).size() - 1;
        assertEquals("1002", comments(activity).get(bens).user_id);
        list.scrollToPosition(bens);
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(bens) != null, 5000));
        list.findViewHolderForAdapterPosition(bens).itemView.performLongClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonConfirmDialog);
        list.scrollToPosition(0);
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(AppHost.runUntil(() -> !comments(activity).contains(mine), 10000));
        for (CommentBean.CommentData c : backendComments("3001")) {
            assertFalse(mine.commentId.equals(c.commentId));
        }
    }

    @Test
    public void typingAtPicksAFriendAndTheMentionGoesWithTheComment() {
        AppHost.logIn("fb1003");
        CommentActivity activity = open("3002", "1002");
        EditText edit = edit(activity);
        edit.getText().append("@");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2027, picker.requestCode);
        assertEquals(CommentAssociationActivity.class.getName(), picker.intent.getComponent().getClassName());

        CommentAssociationActivity pick = Robolectric.buildActivity(CommentAssociationActivity.class, picker.intent).setup().get();
        RecyclerView friends = (RecyclerView) pick.findViewById(R.id.fragment_comment_association_recyclerView);
        assertTrue(AppHost.runUntil(() -> friends.findViewHolderForAdapterPosition(0) != null, 10000));
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(pick.isFinishing());
        assertEquals("1001", shadowOf(pick).getResultIntent().getStringExtra("uid"));
        shadowOf(activity).receiveResult(picker.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("@Ana ", edit.getText().toString());

        edit.getText().append("look");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(AppHost.runUntil(() -> comments(activity).size() > 0 && "@Ana look".equals(comments(activity).get(0).content), 10000));
        CommentBean.CommentData sent = backendComments("3002").get(0);
        assertEquals("@Ana look", sent.content);
        assertEquals("1001", sent.usermap.get(0).userid);

        // Loaded again from the backend, the mention links to Ana's page.
        CommentActivity again = open("3002", "1002");
        RecyclerView rows = list(again);
        assertTrue(AppHost.runUntil(() -> comments(again).size() > 0 && rows.findViewHolderForAdapterPosition(0) != null, 10000));
        assertEquals(1, firstRowLinks(rows));
        // Bound again, as a recycled row is, it keeps the link.
        rows.getAdapter().bindViewHolder(rows.findViewHolderForAdapterPosition(0), 0);
        assertEquals(1, firstRowLinks(rows));
    }

    private static int firstRowLinks(RecyclerView rows) {
        Spanned shown = (Spanned) ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.activity_video_detail_item_content)).getText();
        return shown.getSpans(0, shown.length(), ClickableSpan.class).length;
    }

    @Test
    public void theMentionDatabaseKeepsOneRowPerUserNewestFirstAndThePickerListsItFirst() {
        AppHost.logIn("fb1003");
        CommentAssociationManager db = new CommentAssociationManager(RuntimeEnvironment.getApplication());
        db.add("1002", "Ben", null, "", null);
        db.add("1004", "Dora", null, "", null);
        db.add("1002", "Benny", null, "", null);
        Cursor rows = db.query();
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Dora", rows.getString(rows.getColumnIndex("nickname")));
        rows.moveToNext();
        assertEquals("Ben", rows.getString(rows.getColumnIndex("nickname")));
        rows.close();
        db.closeDB();

        CommentAssociationActivity pick = Robolectric.buildActivity(CommentAssociationActivity.class).setup().get();
        RecyclerView friends = (RecyclerView) pick.findViewById(R.id.fragment_comment_association_recyclerView);
        assertTrue(AppHost.runUntil(() -> friends.getAdapter().getItemCount() > 2, 10000));
        List<CommentAssociationBean.CommentAssociationData> shown = ((CommentAssociationListAdapter) friends.getAdapter()).getCommentList();
        assertEquals("1004", shown.get(0).uid);
        assertEquals("1002", shown.get(1).uid);
        assertEquals("1001", shown.get(2).uid);

        // Deleting older mentions does not put the next one below the rest.
        CommentAssociationManager again = new CommentAssociationManager(RuntimeEnvironment.getApplication());
        again.add("1005", "Eve", null, "", null);
        again.delete("1002");
        again.delete("1004");
        again.add("1006", "Fay", null, "", null);
        Cursor after = again.query();
        after.moveToFirst();
        assertEquals("Fay", after.getString(after.getColumnIndex("nickname")));
        after.close();
        again.closeDB();
    }

    @Test
    public void aCommentOverTheLimitIsNotSent() {
        AppHost.logIn("fb1003");
        CommentActivity activity = open("3001", "1001");
        assertTrue(AppHost.runUntil(() -> comments(activity).size() > 0, 10000));
        String text = new String(new char[141]).replace('\0', 'x');
        send(activity, text);
        AppHost.runUntil(() -> false, 300);
        assertEquals(text, edit(activity).getText().toString());
        send(activity, text.substring(1));
        assertTrue(AppHost.runUntil(() -> edit(activity).length() == 0, 10000));
        assertEquals(text.substring(1), backendComments("3001").get(0).content);
    }

    @Test
    public void aVideoGoneFromTheBackendClosesTheScreen() {
        CommentActivity activity = open("3999", "1001");
        assertTrue(AppHost.runUntil(activity::isFinishing, 10000));
    }

    private static CommentActivity open(String feedId, String ownerId) {
        Activity player = Robolectric.setupActivity(Activity.class);
        CommentActivity.launch(player, feedId, ownerId, feedId);
        Intent intent = shadowOf(player).getNextStartedActivity();
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private static void send(Activity activity, String text) {
        EditText edit = edit(activity);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static EditText edit(Activity activity) {
        return (EditText) activity.findViewById(R.id.fragment_comment_edit);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.fragment_video_detail_recyclerView);
    }

    private static List<CommentBean.CommentData> comments(CommentActivity activity) {
        RecyclerView list = list(activity);
        if (list == null || list.getAdapter() == null) {
            return new ArrayList<>();
        }
        return ((CommentListAdapter) list.getAdapter()).getCommentList();
    }

    /** The first page of the video's comments as the backend now holds them, newest first. */
    private static List<CommentBean.CommentData> backendComments(String feedId) {
        return ((CommentBean) AppHost.send(l -> RequestHttpApi.requestCommentList(feedId, "0", 100, l))).result.data;
    }

    private static MimicRequestListener count(final int[] done) {
        return new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean entry) {
                done[0]++;
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
            }
        };
    }
}
