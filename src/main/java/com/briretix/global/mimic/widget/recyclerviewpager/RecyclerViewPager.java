package com.briretix.global.mimic.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that moves one item per fling and settles with an item centred. The centred item is
 * the current page; listeners hear of each new one after a scroll settles or a layout (the first
 * one with items included).
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private List<OnPageChangedListener> mOnPageChangedListeners = new ArrayList<>();
    private int mCurrentPosition = NO_POSITION;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListeners.add(listener);
    }

    /**
     * The adapter position of the item nearest the centre, or the last known page when no item is
     * laid out.
     */
    public int getCurrentPosition() {
        View centerChild = null;
        int center = getWidth() / 2;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < minDistance) {
                minDistance = distance;
                centerChild = child;
            }
        }
        if (centerChild != null) {
            int position = getChildAdapterPosition(centerChild);
            if (position != NO_POSITION) {
                return position;
            }
        }
        return mCurrentPosition;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchPageChanged();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted, so listeners may change the adapter outside the layout pass.
        removeCallbacks(mLayoutCheck);
        post(mLayoutCheck);
    }

    private Runnable mLayoutCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollState() == SCROLL_STATE_IDLE) {
                dispatchPageChanged();
            }
        }
    };

    private void dispatchPageChanged() {
        int newPosition = getCurrentPosition();
        if (newPosition == NO_POSITION || newPosition == mCurrentPosition) {
            return;
        }
        int oldPosition = mCurrentPosition;
        mCurrentPosition = newPosition;
        for (OnPageChangedListener listener : new ArrayList<>(mOnPageChangedListeners)) {
            listener.onPageChanged(oldPosition, newPosition);
        }
    }
}
