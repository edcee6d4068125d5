package com.briretix.global.mimic;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briretix.global.mimic.view.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static long sLaunches;

    /** The backend stand-in is up before Robolectric creates MimicApplication, which reports the launch. */
    @BeforeClass
    public static void backendFirst() {
        AppHost.backend();
        sLaunches = AppHost.logged("\"event_type\":\"launch\"");
    }

    @Test
    public void launchIsReportedAndTheLauncherShowsTheBottomMenuAndTheFirstFeedFromTheBackend() {
        AppHost.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.home_bottom_menu_discover).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("discover").isAdded());
        final RecyclerView[] grid = new RecyclerView[1];
        assertTrue(AppHost.runUntil(() -> {
            grid[0] = findGrid(main.getWindow().getDecorView());
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 1;
        }, 15000));
        assertTrue(AppHost.runUntil(() -> AppHost.logged("\"event_type\":\"launch\"") > sLaunches, 10000));
    }

    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
