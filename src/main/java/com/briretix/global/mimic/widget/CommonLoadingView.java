/*
 * Places a loading indicator inside a given container and switches it between visible and gone.
 * The constructor adds the indicator once and leaves it hidden until showLoadingView is called. It
 * is centred when the container is a FrameLayout or RelativeLayout. A null loading view falls back
 * to a new ProgressBar.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class CommonLoadingView {

    private static final String TAG = "CommonLoadingView";
    private Context mContext;
    private View mLoadingView;
    private ViewGroup mViewGroup;


    /*===================================================
     * Create Object
     * ==================================================*/
    public CommonLoadingView(Context context, ViewGroup container, View loadingView) {
        // With a null context or container, the constructor returns at once, leaving every field
        // unset and adding nothing to any container.
        if (context == null || container == null) {
            return;
        }

        mContext = context;
        mViewGroup = container;
        if (loadingView == null) {
            mLoadingView = new ProgressBar(mContext);
        } else {
            mLoadingView = loadingView;
        }
        intiView();
    }

    public void showLoadingView() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadingView() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the hidden indicator takes no space in the container.
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void intiView() {
        // A supplied view that already has a parent is removed from it first, because addView
        // throws IllegalStateException for a view that still has a parent.
        if (mLoadingView.getParent() != null) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            mViewGroup.addView(mLoadingView, layoutParams);
        } else {
            mViewGroup.addView(mLoadingView);
        }
        // The indicator is added hidden, so callers must call showLoadingView to display it.
        dismissLoadingView();
    }

    /**
     * Returns null for any other container type, and intiView then adds the view with that
     * container's default layout params.
     */
    private ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = null;
        if (mViewGroup instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        } else if (mViewGroup instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        return params;
    }
}
