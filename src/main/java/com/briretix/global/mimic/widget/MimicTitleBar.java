/*
 * Title bar with three text slots, left, centre and right, inflated from one layout onto a
 * background in the primary colour. Callers fetch a slot with one of the MIMIC_TYPE constants and
 * set its text or listeners themselves.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.global.mimic.R;

public class MimicTitleBar extends RelativeLayout {


    public static final int MIMIC_TYPE_CENTER = 0;
    public static final int MIMIC_TYPE_LEFT = 1;
    public static final int MIMIC_TYPE_RIGHT = 2;

    private View mRootView;
    private TextView mLeftTitle;
    private TextView mCenterTitle;
    private TextView mRightTitle;

    public MimicTitleBar(Context context) {
        this(context, null);
    }

    /**
     * The shorter constructors chain to the three-argument one, so initializeView runs exactly
     * once.
     */
    public MimicTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimicTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        // Inflating with this view as root attaches the layout and returns this view, so mRootView
        // is the title bar itself and the background colour lands on it.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.mimic_title_bar, this);
        mLeftTitle = mRootView.findViewById(R.id.mimic_title_bar_left_view);
        mCenterTitle = mRootView.findViewById(R.id.mimic_title_bar_center_view);
        mRightTitle = mRootView.findViewById(R.id.mimic_title_bar_right_view);
        mRootView.setBackgroundColor(getResources().getColor(R.color.mimic_colorPrimary));
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Any value other than 0, 1 or 2 throws IllegalStateException rather than returning null.
     */
    public View getTitleView(int pos) {
        TextView targetView;
        switch (pos) {
            case MIMIC_TYPE_CENTER:
                targetView = mCenterTitle;
                break;
            case MIMIC_TYPE_LEFT:
                targetView = mLeftTitle;
                break;
            case MIMIC_TYPE_RIGHT:
                targetView = mRightTitle;
                break;
            default:
                throw new IllegalStateException("The titile type is not support!");
        }
        return targetView;
    }

}
