package com.briretix.global.mimic.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretix.global.mimic.R;

import java.lang.ref.WeakReference;

/* This dialog is responsible for showing video preview selection after video production is completed */

public class PreviewVideoChooseWindow extends PopupWindow {

    private Context         mContext;
    private Activity        mActivity;
    private LayoutInflater  mInflater;
    private View            mRootView;

    private TextView        mCancel;
    private TextView        mDiscard;
    private TextView        mReshoot;
    private TextView        mDraft;

    /**
     * Held weakly: the activity that shows the window keeps it, and no finished one is kept here.
     */
    private static WeakReference<PreviewVideoChooseWindow> mInstance = new WeakReference<>(null);

    private PreviewVideoChooseWindow() {
        // Not allow outside call
    }

    /**
     * One window per activity, as ShareChooseWindow keeps it: a call from another context than the
     * last one's builds the views anew, so no window keeps a destroyed activity's views. Call this
     * with the current activity before showing, because Discard, Reshoot and Draft finish
     * mActivity.
     */
    public static PreviewVideoChooseWindow getInstance(Context context, Activity activity) {
        PreviewVideoChooseWindow instance = mInstance.get();
        if (instance == null || instance.mContext != context) {
            synchronized (PreviewVideoChooseWindow.class) {
                // Checked again inside the lock so that two threads past the outer check create
                // only one window.
                instance = mInstance.get();
                if (instance == null || instance.mContext != context) {
                    instance = new PreviewVideoChooseWindow(context);
                    mInstance = new WeakReference<>(instance);
                }
            }
        }

        instance.mContext = context;
        instance.mActivity = activity;

        return instance;
    }

    private PreviewVideoChooseWindow(Context context) {
        this(context, null);
    }

    private PreviewVideoChooseWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PreviewVideoChooseWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private PreviewVideoChooseWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
        initializeView();
        initializeListener();
        initializeData();
    }

    private void initializeData() {
        // Not do anything
    }

    private void initializeListener() {
        // Click to cancel the button to close the operation
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissPopWindow();
            }
        });

        // Click the give up button to close the video production page
        mDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissPopWindow();
                // The result code tells the caller which choice was made: 2004 here and 2005 for
                // Reshoot. Draft sets none.
                mActivity.setResult(2004);
                mActivity.finish();
            }
        });

        // Click the reshoot button to return to the video capture page
        mReshoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissPopWindow();
                mActivity.setResult(2005);
                mActivity.finish();
            }
        });

        // Click the stash button to close the video production page
        mDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissPopWindow();
                // No result is set, so the caller gets whatever was set earlier, RESULT_CANCELED
                // by default.
                mActivity.finish();
            }
        });

        // Any touch on the root view dismisses the window
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Clickable buttons take their own touches. Any other event that reaches the root,
                // even ACTION_DOWN, dismisses the window and is consumed.
                dimissPopWindow();

                return true;
            }
        });
    }

    /* Initialize overall view */
    private void initializeView() {
        mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent. The window size comes from setWidth and setHeight below.
        mRootView = mInflater.inflate(R.layout.widget_preview_video_choose_window, null);

        mCancel   = (TextView) mRootView.findViewById(R.id.widget_preview_video_choose_window_cancel);
        mDiscard  = (TextView) mRootView.findViewById(R.id.widget_preview_video_choose_window_discard);
        mReshoot  = (TextView) mRootView.findViewById(R.id.widget_preview_video_choose_window_reshoot);
        mDraft    = (TextView) mRootView.findViewById(R.id.widget_preview_video_choose_window_draft);

        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the window receives key events and Back closes it.
        setFocusable(true);
        setAnimationStyle(R.style.PopAnimationBottom);
        ColorDrawable drawable = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(drawable);
    }

    /* Close the current popup window */
    private void dimissPopWindow() {
        // The guard lets every handler call this even when the window is already gone.
        if (isShowing()) {
            dismiss();
        }
    }
}
