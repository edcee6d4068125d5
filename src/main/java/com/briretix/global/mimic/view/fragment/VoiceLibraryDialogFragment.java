/*
 * Full-screen dialog with a soundboard tab and a mysound tab, each of which swaps its child
 * fragment into R.id.fragment_voice_main. onActivityCreated runs in a fixed order: views are
 * found, click listeners are bound, and then initData builds both child fragments and clicks the
 * soundboard tab so it shows first. The public mCacheFragment map goes to the soundboard fragment
 * as the same instance. Dismissing the dialog calls setISSHOW(false) on the mysound fragment.
 */
package com.briretix.global.mimic.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.global.mimic.R;

import java.util.HashMap;

public class VoiceLibraryDialogFragment extends DialogFragment {
    private View mRootView;
    private ImageView closeDialogButtom;

    private TextView mMySoundBtn;
    private TextView mSoundBoardBtn;


    private VoiceLibraryMySoundFragment mFragmentMySound;
    private VoiceLibrarySoundBroadFragment mFragmentSoundBoard;
    private Context mContext;

    /**
     * Handed to VoiceLibrarySoundBroadFragment in initData as this same map instance.
     */
    public HashMap<Integer, VoiceLibrarySoundBroadSubFragment> mCacheFragment = new HashMap<>();

    public VoiceLibraryDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The stored context is only passed on to VoiceLibraryMySoundFragment; with the empty
     * constructor it stays null.
     */
    public VoiceLibraryDialogFragment(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle comes before super.onCreate so that the fullscreen, title-less theme applies
        // when the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_voice_library, container);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intView();
        bindListener();
        initData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Relies on initData having run, because mFragmentMySound is created there.
        mFragmentMySound.setISSHOW(false);
        super.onDismiss(dialog);
    }

    public void intView() {

        // Reference View in layout
        closeDialogButtom = (ImageView) mRootView.findViewById(R.id.close_btn);

        mMySoundBtn = (TextView) mRootView.findViewById(R.id.mysound);
        mSoundBoardBtn = (TextView) mRootView.findViewById(R.id.soundboard);
    }

    public void bindListener() {

        // Listeners for the close and tab buttons
        closeDialogButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceLibraryDialogFragment.this.dismiss();
            }
        });


        mSoundBoardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected states mark the active tab, and the transaction then replaces
                // whatever fragment is in the container.
                mSoundBoardBtn.setSelected(true);
                mMySoundBtn.setSelected(false);

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction frt = fm.beginTransaction();
                frt.replace(R.id.fragment_voice_main, mFragmentSoundBoard);
                frt.commit();
            }
        });

        mMySoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSoundBoardBtn.setSelected(false);
                mMySoundBtn.setSelected(true);

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction frt = fm.beginTransaction();
                frt.replace(R.id.fragment_voice_main, mFragmentMySound);
                frt.commit();
            }
        });
    }

    public void initData() {

        // Create the tab fragments and show the sound board first
        mFragmentSoundBoard = new VoiceLibrarySoundBroadFragment(mCacheFragment);
        // Must come after mFragmentSoundBoard is created, because the click handler replaces the
        // container with that field; mFragmentMySound is only needed on a later tab click.
        mSoundBoardBtn.callOnClick();

        mFragmentMySound = new VoiceLibraryMySoundFragment(mContext);
        // Gives the mysound fragment a reference to the soundboard fragment through setFirst.
        mFragmentMySound.setFirst(mFragmentSoundBoard);
    }
}
