package com.briretix.global.mimic.view.controller.record;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the remaining whole seconds in a TextView and posts TIMER_OVER when finished. Call
 * setShowView before start, because every callback casts mView to TextView.
 */
public class RecordCountDownTimer extends CountDownTimer {

    public final static  int TIMER_OVER = 99;
    private View mView;

    private Handler mHandler;

    RecordCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setShowView(View v) {
        mView = v;
        ((TextView)mView).setVisibility(View.VISIBLE);
    }

    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onFinish() {
        ((TextView)mView).setVisibility(View.GONE);
        if(mHandler != null) {
            mHandler.sendEmptyMessage(TIMER_OVER);
        }
    }

    /**
     * Integer division truncates, so 2999 ms shows "2".
     */
    @Override
    public void onTick(long millisUntilFinished) {
        ((TextView)mView).setText( String.valueOf(millisUntilFinished /1000));
    }
}
