package com.briretix.global.mimic.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.view.activity.LoginActivity;
import com.briretix.global.mimic.view.activity.MainActivity;
import com.briretix.global.mimic.view.adapter.UploadVideoAdapter;
import com.briretix.global.mimic.view.controller.record.Constants;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private static MineFragment openMine(MainActivity main) {
        main.findViewById(R.id.home_bottom_menu_mine).performClick();
        AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mine") != null
                && main.getSupportFragmentManager().findFragmentByTag("mine").isResumed(), 5000);
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine");
    }

    private static RecyclerView grid(MineFragment mine, Class<? extends Fragment> tab) {
        for (Fragment child : mine.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(child)) {
                return child.getView().findViewById(R.id.fragment_personal_upload_video_recycler_view);
            }
        }
        return null;
    }

    @Test
    public void loggedOutMinePageOffersLogin() {
        AppHost.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMine(main);
        TextView name = main.findViewById(R.id.fragment_mine_user_name);
        assertEquals(main.getString(R.string.fragment_mine_login), name.getText().toString());
        name.performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2002, login.requestCode);
    }

    @Test
    public void minePageShowsMyUploadsAndDrafts() throws Exception {
        AppHost.logIn("fb1001");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File draft = new File(Constants.RECORD_FOLDER_PATH + "/1001/draft.jpg");
        draft.getParentFile().mkdirs();
        assertTrue(draft.createNewFile() || draft.isFile());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MineFragment mine = openMine(main);
            TextView name = main.findViewById(R.id.fragment_mine_user_name);
            assertTrue(AppHost.runUntil(() -> "Ana".equals(name.getText().toString()), 10000));
            RecyclerView uploads = grid(mine, UploadVideoFragment.class);
            assertTrue(AppHost.runUntil(() -> uploads.getAdapter().getItemCount() > 0, 10000));
            UploadVideoAdapter mineVideos = (UploadVideoAdapter) ((HeaderAndFooterRecyclerViewAdapter) uploads.getAdapter()).getInnerAdapter();
            assertEquals("1001", mineVideos.getData().get(0).user_id);

            ((ViewPager) main.findViewById(R.id.fragment_mine_viewPager)).setCurrentItem(1);
            AppHost.runUntil(() -> grid(mine, LocalVideoFragment.class) != null, 5000);
            RecyclerView drafts = grid(mine, LocalVideoFragment.class);
            assertTrue(AppHost.runUntil(() -> drafts.getAdapter().getItemCount() == 1, 10000));
        } finally {
            // The draft and the folders made for it (mimic/cache/record/1001).
            File made = draft;
            for (int i = 0; i < 5 && made.delete(); i++) {
                made = made.getParentFile();
            }
        }
    }
}
