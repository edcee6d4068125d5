package com.briretix.global.mimic.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.global.mimic.R;

/**
 * List footer: a spinner while more pages may follow, an end text when the list is done, nothing
 * when Empty.
 */
public class LoadingFooter extends RelativeLayout {

    public enum State {
        /** More pages may follow. */
        Loading,
        /** The last page is shown. */
        TheEnd,
        /** Blank footer; no more pages are loaded either. */
        Empty
    }

    private State mState;
    private View mLoadingView;
    private TextView mEndView;

    public LoadingFooter(Context context) {
        super(context);
        inflate(context, R.layout.widget_loading_footer, this);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadingView = findViewById(R.id.widget_loading_footer_loading);
        mEndView = (TextView) findViewById(R.id.widget_loading_footer_end);
        setState(State.Loading);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        mLoadingView.setVisibility(state == State.Loading ? VISIBLE : GONE);
        mEndView.setVisibility(state == State.TheEnd ? VISIBLE : GONE);
    }

    public void setEndText(int resId) {
        mEndView.setText(resId);
    }
}
