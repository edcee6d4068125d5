package com.briretix.global.mimic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable of the given thickness below every row of a vertical list.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDrawable;
    private int mSize;

    private HorizontalDividerItemDecoration(Builder builder) {
        mDrawable = ContextCompat.getDrawable(builder.mContext, builder.mDrawableRes);
        mSize = builder.mSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            mDrawable.setBounds(left, top, right, top + mSize);
            mDrawable.draw(c);
        }
    }

    public static class Builder {
        private Context mContext;
        private int mDrawableRes;
        private int mSize;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder drawable(int drawableRes) {
            mDrawableRes = drawableRes;
            return this;
        }

        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
