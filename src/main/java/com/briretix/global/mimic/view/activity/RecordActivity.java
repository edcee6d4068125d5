/*
 * Runs the recording screen. It fills a RecordHolder with its views, hands it to RecordController
 * and passes lifecycle events on to that controller and to the voice recommendation list. A
 * bright-screen wake lock is taken in initialData, released in onPause and taken again in onResume
 * when missing. When the page is opened through launchFromSoundAggrPage with all four sound extras
 * set, recording is prepared only after the controller reports that the camera is ready. Results
 * for request 2007 decide whether this page returns OK, gives up the video or records again.
 */
package com.briretix.global.mimic.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.logger.statistics.RecordingStatistics;
import com.briretix.global.mimic.view.controller.VoiceLibraryDialogController;
import com.briretix.global.mimic.view.controller.VoiceRecommendationListController;
import com.briretix.global.mimic.view.controller.record.RecordController;
import com.briretix.global.mimic.view.controller.record.Util;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.recyclerviewpager.RecyclerViewPager;

public class RecordActivity extends BaseActivity {

    private static final String TAG = "RecordActivity";

    /**
     * Extra keys that launchFromSoundAggrPage writes and initialData reads; both sides must use
     * the same strings.
     */
    private static final String FILE_PATH = "filePath";
    private static final String SOUND_ADDR = "soundAddr";
    private static final String SOUND_ID = "soundId";
    private static final String TITLE = "title";
    private static final String ORIGINAL_UID = "orignalUid";
    private static final String ORIGINAL_NICKNAME = "orignalNickName";

    private RecordController mRecorder;
    /**
     * Null whenever released; onResume uses that null to decide whether to take a new lock.
     */
    private PowerManager.WakeLock mWakeLock;

    public VoiceRecommendationListController mVoiceRecommendation;
    public VoiceLibraryDialogController mVoiceLibraryDialog;

    private String mHashtag;

    public View mSaveLoading;

    public static void launch(Context context) {
        Intent intent = new Intent(context, RecordActivity.class);
        context.startActivity(intent);
    }

    public static void launch(Context context, String hashtagText) {
        Intent intent = new Intent(context, RecordActivity.class);
        // initialData reads this key as the hashtag and passes it to the controller.
        intent.putExtra("intent_param_param", hashtagText);
        context.startActivity(intent);
    }

    public static void launchFromSoundAggrPage(Activity activity, String filePath,
                                               String soundAddr, String soundId, String title, String originalUId, String originalNickName) {
        Intent intent = new Intent(activity, RecordActivity.class);
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(SOUND_ADDR, soundAddr);
        intent.putExtra(SOUND_ID, soundId);
        intent.putExtra(TITLE, title);
        intent.putExtra(ORIGINAL_UID, originalUId);
        intent.putExtra(ORIGINAL_NICKNAME, originalNickName);
        // Request code 2007 is matched in onActivityResult, where the next page's result code
        // picks what happens here.
        activity.startActivityForResult(intent, 2007);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_record;
    }

    @Override
    public void initialView() {
        mRecorder = new RecordController(this, this);

        // The holder must be filled and measured before setHolder, and normal() runs only after
        // the controller has it.
        final RecordController.RecordHolder holder = new RecordController.RecordHolder();

        holder.save = (ImageButton) findViewById(R.id.save);
        holder.delete = (ImageButton) findViewById(R.id.button_delete);
        holder.music = (ImageButton) findViewById(R.id.button_music);
        holder.record = (Button) findViewById(R.id.button_record);

        holder.process = (ProgressBar) findViewById(R.id.bar_record_progress);
        holder.processDividingLine = findViewById(R.id.progress_dividing_line);
        holder.layout = (FrameLayout) findViewById(R.id.layout_record);

        MimicTitleBar titleBar = (MimicTitleBar) findViewById(R.id.layout_title);
        holder.mBack = (TextView) titleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
        // Removes the back view's compound drawables, uses a background selector in their place
        // and sets its left margin from a dimension resource.
        holder.mBack.setCompoundDrawables(null, null, null, null);
        holder.mBack.setBackgroundResource(R.drawable.selector_activity_video_back);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mBack.getLayoutParams();
        lp.setMargins((int) getResources().getDimension(R.dimen.mimic_title_bar_left_view_margin_left), 0, 0, 0);
        holder.mBack.setLayoutParams(lp);
        holder.mTitle = (TextView) titleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        titleBar.getRootView().setBackgroundColor(Color.TRANSPARENT);
        holder.camera = (TextView) titleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT);
        holder.camera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_record_camera_switch, 0, 0, 0);
        holder.mCountDownTimer = (TextView) findViewById(R.id.recode_count_down_timer);
        holder.mCountDownTimerText = (TextView) findViewById(R.id.count_down_timer_text);
        mSaveLoading = findViewById(R.id.save_loading);

        holder.measure();
        mRecorder.setHolder(holder);
        mRecorder.normal();

        // Each controller is created only when null, so an existing one is reused; init still runs
        // on every call.
        if (mVoiceRecommendation == null) {
            mVoiceRecommendation = new VoiceRecommendationListController(this);
        }
        mVoiceRecommendation.init((RecyclerViewPager) findViewById(R.id.voice_recommendation));
        if (mVoiceLibraryDialog == null) {
            mVoiceLibraryDialog = new VoiceLibraryDialogController(this);
        }
    }

    /**
     * Prepares recording right away for the given sound, without waiting for the camera-ready
     * listener.
     */
    public void instance(String filePath, String soundAddr, String soundId, String title) {
        mRecorder.prepareRecording(filePath, soundAddr, soundId, title);
    }

    @Override
    public void setListener() {
        mRecorder.setListener();
    }

    @Override
    public void initialData() {
        if (getIntent() != null) {
            // Null when the page was started without a hashtag, and that null is passed on to
            // setHashtagText.
            mHashtag = getIntent().getStringExtra("intent_param_param");
            mRecorder.setHashtagText(mHashtag);
        }

        // The lock has no timeout and keeps the screen bright until onPause releases it.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        mWakeLock.acquire();
        mRecorder.initHandler();

        Intent intent = getIntent();
        if (intent != null) {
            final String filePath = intent.getStringExtra(FILE_PATH);
            final String soundAddr = intent.getStringExtra(SOUND_ADDR);
            final String soundId = intent.getStringExtra(SOUND_ID);
            final String title = intent.getStringExtra(TITLE);
            String orignalUId = intent.getStringExtra(ORIGINAL_UID);
            String orignalNickName = intent.getStringExtra(ORIGINAL_NICKNAME);
            // Original-video info is passed even when the extras are missing and therefore null.
            mRecorder.setOriginalVideoInfo(orignalUId, orignalNickName, soundId);

            // All four values must be present; otherwise nothing is prepared when the camera
            // becomes ready.
            if (filePath != null && soundAddr != null && soundId != null && title != null) {
                mRecorder.setInitCameraEndListener(new RecordController.InitCameraEndListener() {
                    @Override
                    public void onInitCameraEnd() {
                        // onDestroy sets mRecorder to null, and the camera callback may arrive
                        // after that, so the check is needed.
                        if (mRecorder != null) {
                            mRecorder.prepareRecording(filePath, soundAddr, soundId, title);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRecorder.initCameraLayout();
        // After onPause released the lock it is null, so a new one is taken. The first resume
        // after initialData finds the lock already held and takes none.
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRecorder.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    protected void onStop() {
        // Both controllers are stopped before super.onStop, in this order.
        if (mVoiceRecommendation != null) {
            mVoiceRecommendation.onStop();
        }
        if (mRecorder != null) {
            mRecorder.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mVoiceRecommendation != null) {
            mVoiceRecommendation.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        mRecorder.onDestroy();
        mRecorder = null;
        if (mVoiceRecommendation != null) {
            mVoiceRecommendation.uninit();
        }
        super.onDestroy();
    }

    private void showCancellDialog() {
        // Only msg.what 1, the confirm answer, ends the video without keeping it, finishes the
        // page and reports the give-up. Any other message is ignored.
        Util.showDialog(this, getString(R.string.give_up_save_confirm), getString(R.string.are_you_sure_to_give_up_save), 2, new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    mRecorder.videoTheEnd(false);
                    finish();
                    RecordingStatistics.reportGiveUpRecording("record_page");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only while recording or after a finished recording; otherwise the
        // page closes at once.
        if (mRecorder.mRecording || mRecorder.mRecordFinish) {
            showCancellDialog();
        } else {
            finish();
        }
    }

    public void stopRecommendListPlay() {
        if (mVoiceRecommendation != null) {
            mVoiceRecommendation.stopCurrentPlay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK passes success on to this page's caller. 2004 gives up the video as the cancel
        // dialog does, and 2005 starts recording again. Any other code is ignored.
        if (requestCode == 2007) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == 2004) {
                mRecorder.videoTheEnd(false);
                finish();
                RecordingStatistics.reportGiveUpRecording("record_page");
            } else if (resultCode == 2005) {
                mRecorder.reRecord();
            }
        }
    }

    /**
     * Both loading methods do nothing when the view was not found.
     */
    public void showSaveLoading() {
        if (mSaveLoading != null) {
            mSaveLoading.setVisibility(View.VISIBLE);
        }
    }

    public void closeSaveLoading() {
        if (mSaveLoading != null) {
            mSaveLoading.setVisibility(View.GONE);
        }
    }
}
