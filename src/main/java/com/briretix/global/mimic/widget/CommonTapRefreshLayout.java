/*
 * Overlay layout that shows one of several placeholder states in front of content: a progress bar
 * while loading, a tappable message on network error, a non-tappable message for empty data, or
 * nothing. Each display method records its state in mStatus, makes the layout visible if it was
 * gone and sets which child shows. tapLayoutHasCompleted hides the whole layout. A tap on the
 * message shows the progress bar before it notifies the optional tap listener, so the caller can
 * start a reload while feedback is already on screen.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.global.mimic.R;

public class CommonTapRefreshLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * DONE is set only by tapLayoutHasCompleted; the switch in updateViewByStatus sends it to its
     * default branch, like LOADING.
     */
    public enum LayoutStatus {
        LOADING, NETWORK_ERROR, EMPTY_DATA, NOTHING, DONE
    }

    public interface TapListener {
        void onTapListener(View v);
    }

    //字体和图片
    private Context mContext;
    private TextView mCommonItemView;
    private ProgressBar mCommonProgressBar;

    private LayoutStatus mStatus;
    private TapListener mListener;

    public CommonTapRefreshLayout(Context context) {
        super(context);
        initializeView(context);
    }

    public CommonTapRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public CommonTapRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    private void initializeView(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this layout puts the inflated children directly inside it. Both children
        // start hidden, so a new layout shows nothing until a display method runs.
        View rootView = layoutInflater.inflate(R.layout.common_tap_refresh_layout, this, true);
        mCommonProgressBar = rootView.findViewById(R.id.common_tap_refresh_layout_item_progressBar);
        mCommonItemView = rootView.findViewById(R.id.common_tap_refresh_layout_item);

        mCommonItemView.setOnClickListener(this);
        mCommonItemView.setVisibility(GONE);
        mCommonProgressBar.setVisibility(GONE);
    }

    public CommonTapRefreshLayout setConfirmText(int resId) {
        // The text and icon setters return this so calls can be chained, for example
        // setConfirmText(id).setImageResources(icon).
        mCommonItemView.setText(resId);
        return this;
    }


    public CommonTapRefreshLayout setConfirmText(int resId, int colorId) {
        mCommonItemView.setText(resId);
        // setTextColor takes a colour value, not a resource id, so a colour from resources must be
        // resolved before it is passed here.
        mCommonItemView.setTextColor(colorId);
        return this;
    }


    public CommonTapRefreshLayout setImageResources(int resId) {
        // The drawable goes in the top slot and is drawn above the text.
        mCommonItemView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        return this;
    }

    public void setOnTapListener(TapListener listener) {
        mListener = listener;

    }

    @Override
    public void onClick(View v) {
        // The progress bar appears but the message stays visible and clickable;
        // displayLoadingView, by contrast, also hides the message.
        mCommonProgressBar.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onTapListener(v);
        }
    }

    private void updateViewByStatus() {
        switch (mStatus) {
            case LOADING:
                updateLoadingView();
                break;
            case NETWORK_ERROR:
                updateNetworkErrorView();
                break;
            case EMPTY_DATA:
                updateEmptyView();
                break;
            case NOTHING:
                updateNothingView();
                break;
            default:
                updateLoadingView();
        }
    }

    private void updateNetworkErrorView() {
        this.setVisibility(VISIBLE);
        mCommonItemView.setVisibility(VISIBLE);
    }

    private void updateNothingView() {
        this.setVisibility(VISIBLE);
    }

    private void updateEmptyView() {
        this.setVisibility(VISIBLE);
    }

    private void updateLoadingView() {
        this.setVisibility(VISIBLE);
    }

    /**
     * Only records the status. No child changes visibility until a display method runs.
     */
    public CommonTapRefreshLayout setLayoutStatus(LayoutStatus status) {
        mStatus = status;
        return this;
    }

    public void displayNetworkErrorView() {
        mStatus = LayoutStatus.NETWORK_ERROR;
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        }
        // Only the network-error state leaves the message clickable, so only in that state can a
        // tap reach the listener.
        mCommonItemView.setClickable(true);
        mCommonItemView.setVisibility(VISIBLE);
        mCommonProgressBar.setVisibility(GONE);
    }

    public void displayEmptyView() {
        mStatus = LayoutStatus.EMPTY_DATA;
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        }
        mCommonItemView.setClickable(false);
        mCommonItemView.setVisibility(VISIBLE);
        mCommonProgressBar.setVisibility(GONE);
    }

    public void displayLoadingView() {
        mStatus = LayoutStatus.LOADING;
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        }
        mCommonItemView.setClickable(false);
        mCommonItemView.setVisibility(GONE);
        mCommonProgressBar.setVisibility(VISIBLE);
    }

    public void displayNothingView() {
        mStatus = LayoutStatus.NOTHING;
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        }
        mCommonItemView.setClickable(false);
        mCommonItemView.setVisibility(GONE);
        mCommonProgressBar.setVisibility(GONE);
    }

    /**
     * Hides only the layout itself, and the children keep their last visibility. Each display
     * method resets them when the layout is shown again.
     */
    public void tapLayoutHasCompleted() {
        mStatus = LayoutStatus.DONE;
        if (this.getVisibility() == VISIBLE)
            this.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
