/*
 * Shows the voice library as a dialog fragment over the hosting activity and holds a listener that
 * receives the chosen item's id, title, url and local file path. popDialog casts the context
 * passed to the constructor to AppCompatActivity, so the controller must be built with such an
 * activity.
 */
package com.briretix.global.mimic.view.controller;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.briretix.global.mimic.view.fragment.VoiceLibraryDialogFragment;

public class VoiceLibraryDialogController {

    private static final String TAG = "VoiceLibraryDialogController";
    public static final String PROMPT_DIALOG_TAG = "PROMPT_DIALOG_TAG";
    public static final String ALERT_DIALOG_TAG = "ALERT_DIALOG_TAG";
    public static final String HELP_DIALOG_TAG = "HELP_DIALOG_TAG";

    private Context mContext;
    private VoicePlayController mVoicePlayer;
    /**
     * Starts as IDLE; the other states name list refresh and IS_LOADING_MORD.
     */
    private VoiceListState mVoiceListState = VoiceListState.IDLE;
    private OnSelectedMusicItemListener mOnSelectedMusicItemListener;
    private boolean isBackground;
    private boolean mNeedResumePlay;

    public VoiceLibraryDialogController(Context context) {
        mContext = context;
    }

    private enum VoiceListState {
        IDLE, IS_REFRESH, IS_LOADING_MORD
    }

    public void popDialog() {
        // Throws ClassCastException if the constructor got a context that is not an
        // AppCompatActivity, such as an application context.
        AppCompatActivity activity = (AppCompatActivity) mContext;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Each call builds a new fragment, so calling popDialog twice adds two dialog instances.
        VoiceLibraryDialogFragment voiceLibraryDialogFragment = new VoiceLibraryDialogFragment(mContext);
        voiceLibraryDialogFragment.show(ft, "11");
    }

    public void setOnSelectedMusicItemListener(OnSelectedMusicItemListener listener) {
        mOnSelectedMusicItemListener = listener;
    }

    public interface OnSelectedMusicItemListener {
        void onSelectedMusicItem(String Id, String title, String url, String filePath);
    }

    public void onRestart() {
    }

    public void onStop() {
    }
}
