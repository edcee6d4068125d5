/*
 * Lays out a list of tab views in one row of equal widths and reports tab clicks and selection
 * through two listener interfaces. initTab replaces any existing children with the given views.
 * Each view gets zero width and weight 1, so the views share the row equally, and a click handler
 * that passes that view's index to the click listener. This view changes no tab's look itself: it
 * hands the whole list and the position to the selected listener. Set the selected listener before
 * initTab, because initTab calls setSelectedPosition.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class TabIndicator extends LinearLayout {
    private Context mContext;
    private int mCurrentPosition;
    private OnTabItemClickListener mOnTabItemClickListener;
    private OnTabItemSelectedListener mOnTabItemSelectedListener;
    private List<View> mTabViewList;

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.mOnTabItemClickListener = listener;
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
        this.mOnTabItemSelectedListener = listener;
    }

    public TabIndicator(Context context) {
        super(context);
        this.mContext = context;
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * A null or empty list leaves the current children and list as they are. The position goes to
     * the listener as given, with no range check.
     */
    public void initTab(List<View> tabViewlist, int position) {
        if (tabViewlist != null && tabViewlist.size() != 0) {
            removeAllViews();
            this.mTabViewList = tabViewlist;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;
            for (int i = 0; i < this.mTabViewList.size(); i++) {
                final View tab = this.mTabViewList.get(i);
                addView(tab, lp);
                final int index = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index fixes this tab's index for the click. A click on the current tab
                        // is not reported.
                        if (TabIndicator.this.mOnTabItemClickListener != null && TabIndicator.this.mCurrentPosition != index) {
                            TabIndicator.this.mOnTabItemClickListener.OnTabItemClick(v, index);
                        }
                    }
                });
                setSelectedPosition(position);
            }
        }
    }

    /**
     * With no selected listener set this does nothing, so getCurrentPosition and the click filter
     * keep the old position.
     */
    public void setSelectedPosition(int position) {
        if (this.mOnTabItemSelectedListener != null) {
            this.mOnTabItemSelectedListener.onTabItemSelected(this.mTabViewList, position);
            this.mCurrentPosition = position;
        }
    }

    public int getCurrentPosition() {
        return this.mCurrentPosition;
    }

    public interface OnTabItemSelectedListener {
        void onTabItemSelected(List<View> list, int i);
    }

    public interface OnTabItemClickListener {
        void OnTabItemClick(View view, int i);
    }
}
