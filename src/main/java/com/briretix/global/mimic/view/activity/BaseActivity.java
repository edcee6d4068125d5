/*
 * Base for every screen. onCreate runs the UI hooks in a fixed order, the crash manager is told
 * about each pause and resume, and a static counter of started activities finds the moments when
 * the whole app enters or leaves the foreground, which it reports to MimicStatistics.
 */
package com.briretix.global.mimic.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.briretix.global.mimic.MimicContants;
import com.briretix.global.mimic.logger.crash.CrabManager;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.view.UI;

public abstract class BaseActivity extends AppCompatActivity implements UI, MimicContants.IntentParam {

    public static final String TAG = "BaseActivity";
    /**
     * Shared by all BaseActivity instances. It counts activities that are between onStart and
     * onStop, so 0 means none is visible.
     */
    private static int mBgOrFgRunFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. beforeCreateView runs before the layout is set. initialView must run
        // before setListener, because subclasses attach listeners to the views found there.
        // initialData runs last.
        beforeCreateView();
        setContentView(getMainLayout());
        initialView();
        setListener();
        initialData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CrabManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The counter is decremented on every stop. Reaching 0 means the last started activity
        // stopped.
        if (isFromFgIntoBg()) {
            MimicStatistics.onlineEnd();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrabManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When A opens B, B.onStart runs before A.onStop, so the counter goes 1 to 2 to 1 and no
        // event fires. Only the first start from 0 reports coming online.
        if(isFromBgIntoFg()) {
            MimicStatistics.onlineStarting();

        }
    }

    /**
     * Empty by default, so subclasses override it only when needed.
     */
    @Override
    public void beforeCreateView() {
    };

    private static boolean isFromFgIntoBg() {
        mBgOrFgRunFlag--;
        if (mBgOrFgRunFlag == 0) {
            //App DidFgIntoBg
            return true;
        }
        return false;
    }

    private static boolean isFromBgIntoFg() {
        mBgOrFgRunFlag++;
        if (mBgOrFgRunFlag == 1) {
            // App DidBgIntoFg
            return true;
        }
        return false;
    }
}
