/*
 * Horizontally scrolling strip of avatar images for mentioned users, with the scroll bar hidden.
 * All children go into one horizontal LinearLayout that is created during construction.
 * initMentionedList clears that container and adds one inflated image per bean, or a single text
 * label when the list is null or empty. Click listeners are set on the inner container rather than
 * on the scroll view.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.MentionBean;

import java.util.ArrayList;

public class MentionedHorizontalScrollview extends HorizontalScrollView {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mWrapContainer;

    public MentionedHorizontalScrollview(Context context) {
        super(context);
        initView(context);
    }

    public MentionedHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MentionedHorizontalScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // mContext must be set before generateWrapContainer, which builds the LinearLayout from
        // it.
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        generateWrapContainer();
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Redirected to the inner container, which fills the scroll view and receives its taps;
        // the scroll view itself keeps no listener.
        mWrapContainer.setOnClickListener(onClickListener);
    }

    public void initMentionedList(ArrayList<MentionBean> list) {
        // Clearing first makes each call replace the strip rather than add to it.
        mWrapContainer.removeAllViews();
        if (list != null && list.size() > 0) {
            for (MentionBean bean : list) {
                // Inflating against the container without attaching gives the view that
                // container's layout params from the XML, and addView then attaches it once.
                SimpleDraweeView mDraweeView = (SimpleDraweeView) mLayoutInflater.inflate(R.layout.widget_mentioned_header, mWrapContainer, false);
                ImageLoader.loadImage(mDraweeView, bean.userheader);
                mWrapContainer.addView(mDraweeView);
            }
        } else {
            TextView label = (TextView) mLayoutInflater.inflate(R.layout.widget_mentioned_label, mWrapContainer, false);
            mWrapContainer.addView(label);
        }
    }

    /**
     * HorizontalScrollView hosts only one direct child, so this may run only once per view, and
     * initView already calls it.
     */
    public void generateWrapContainer() {
        mWrapContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWrapContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mWrapContainer, lp);
    }
}
