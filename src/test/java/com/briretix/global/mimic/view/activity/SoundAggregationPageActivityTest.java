package com.briretix.global.mimic.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.briretix.global.mimic.AppHost;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.bean.SoundAggrVideoResonse;
import com.briretix.global.mimic.view.fragment.SoundAggregationVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundAggregationPageActivityTest {

    @Test
    public void soundNameOpensHotAndNewGridsTheSoundIsLikedAndRecordStartsWithIt() {
        AppHost.backend();
        AppHost.logIn("fb1001");
        VideoDisplayActivity player = HashtagPageActivityTest.openPlayer("3002");
        View sound = player.findViewById(R.id.item_video_display_voice_record);
        AppHost.runUntil(() -> sound.isShown(), 5000);
        sound.performClick();
        ShadowActivity.IntentForResult open = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(2007, open.requestCode);

        SoundAggregationPageActivity page = Robolectric.buildActivity(SoundAggregationPageActivity.class, open.intent).setup().get();
        assertEquals("Meow meow", ((TextView) page.findViewById(R.id.activity_sound_aggregation_title)).getText().toString());
        List<Fragment> tabs = HashtagPageActivityTest.tabs(page, SoundAggregationVideoFragment.class);
        assertTrue(AppHost.runUntil(() -> HashtagPageActivityTest.grid(tabs.get(0)).getItemCount() >= 1
                && HashtagPageActivityTest.grid(tabs.get(1)).getItemCount() >= 1, 10000));

        View like = page.findViewById(R.id.activity_sound_aggregation_like);
        boolean liked = like.isSelected();
        like.performClick();
        assertTrue(AppHost.runUntil(() -> like.isSelected() != liked, 10000));
        String bduss = new UserInfo(page).getBduss();
        SoundAggrVideoResonse info = (SoundAggrVideoResonse) AppHost.send(
                l -> RequestHttpApi.requestSoundAggrVideoList("2002", 0, 20, "hot", bduss, l));
        assertEquals(String.valueOf(!liked), info.result.soundInfo.get(0).user_like_status);

        page.findViewById(R.id.activity_sound_aggregation_use).performClick();
        ShadowActivity.IntentForResult[] record = new ShadowActivity.IntentForResult[1];
        assertTrue(AppHost.runUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(RecordActivity.class.getName())) {
                record[0] = next;
            }
            return record[0] != null;
        }, 10000));
        assertEquals(2007, record[0].requestCode);
        assertEquals("2002", record[0].intent.getStringExtra("soundId"));
        assertTrue(new File(record[0].intent.getStringExtra("filePath")).length() > 0);

        shadowOf(page).receiveResult(record[0].intent, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
