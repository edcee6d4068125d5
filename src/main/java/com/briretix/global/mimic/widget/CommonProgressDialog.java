package com.briretix.global.mimic.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.briretix.global.mimic.R;

/**
 * mContext must be an AppCompatActivity, or the cast in displayProgressDialog throws
 * ClassCastException.
 */
public class CommonProgressDialog extends Dialog {

    private Context mContext;

    public CommonProgressDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CommonProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected CommonProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Shows only while the owning activity is not finishing, since a dialog cannot be shown on a
     * finishing activity's window. Repeated calls are no-ops.
     */
    public void displayProgressDialog() {
        if (!((AppCompatActivity) mContext).isFinishing()) {
            if (!this.isShowing()) {
                this.show();
            }
        }
    }

    /**
     * Dismisses even while the owning activity is finishing, and does nothing if the dialog is not showing.
     */
    public void dismissProgressDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public static class Builder {

        private Context mContext;
        private int mThemeRes;

        public Builder(Context context) {
            mContext = context;
        }

        public View mContentView;

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setThemeId(int resId) {
            mThemeRes = resId;
            return this;
        }

        /**
         * A null view falls back to a default layout inflated anew on each create(), and a theme of 0
         * falls back to R.style.CommonConfirmDialog. A view passed to setContentView stays in the
         * builder, so a second create() reuses that same view.
         */
        public CommonProgressDialog create() {
            //初始化View
            View contentView = mContentView;
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate(R.layout.common_progress_dialog, null);
            }
            if (mThemeRes == 0) {
                mThemeRes = R.style.CommonConfirmDialog;
            }
            final CommonProgressDialog dialog = new CommonProgressDialog(mContext, mThemeRes);
            dialog.setContentView(contentView);
            return dialog;
        }
    }
}
