/*
 * A confirmation dialog with an optional title, a message or a custom content view, and up to two
 * buttons, built by Builder. The setters only store values. create() inflates
 * common_confirm_dialog in the CommonConfirmDialog style, applies the values, and hides the title
 * or any button whose text was never set. Button taps go to the given DialogInterface listeners
 * with BUTTON_NEGATIVE or BUTTON_POSITIVE; nothing here closes the dialog, so a listener has to do
 * that.
 */
package com.briretix.global.mimic.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.global.mimic.R;

public class CommonConfirmDialog extends Dialog {

    public CommonConfirmDialog(Context context) {
        super(context);
    }

    public CommonConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CommonConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Every setter returns the builder for chaining. The int overloads look up a string resource
     * as soon as they are called, not in create().
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private View mContentView;
        private String mConfirmText;
        private DialogInterface.OnClickListener mConfirmListener;
        private String mCancelText;
        private DialogInterface.OnClickListener mCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String str) {
            mMessage = str;
            return this;
        }

        /**
         * The resource is read here, so the Context passed to the builder must be usable when the
         * setter is called.
         */
        public Builder setMessage(int type){
            mMessage = (String) mContext.getText(type);
            return this;
        }

        public Builder setTitle(int type){
            mTitle = (String) mContext.getText(type);
            return this;
        }

        public Builder setTitle(String str){
            mTitle = str;
            return this;
        }

        public Builder setContentView(View v) {
            mContentView = v;
            return this;
        }

        public Builder setBackButton(int type, DialogInterface.OnClickListener listener) {
            mCancelText = (String) mContext.getText(type);
            mCancelListener = listener;
            return this;
        }

        public Builder setBackButton(String str, DialogInterface.OnClickListener listener){
            mCancelText = str;
            mCancelListener = listener;
            return this;
        }

        public Builder setConfirmButton(int type, DialogInterface.OnClickListener listener){
            mConfirmText = (String) mContext.getText(type);
            mConfirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String str, DialogInterface.OnClickListener listener){
            mConfirmText = str;
            mConfirmListener = listener;
            return this;
        }

        public CommonConfirmDialog create(){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonConfirmDialog dialog = new CommonConfirmDialog(mContext, R.style.CommonConfirmDialog);
            View layout = inflater.inflate(R.layout.common_confirm_dialog, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView title = (TextView) layout.findViewById(R.id.dialog_title);
            // A null title hides the title view; an empty string still shows it.
            if(mTitle == null){
                title.setVisibility(View.GONE);
            }else{
                title.setVisibility(View.VISIBLE);
                title.setText(mTitle);
            }

            // The message wins: if both a message and a content view are set, the content view is
            // ignored. A content view replaces every default child of dialog_content.
            if(mMessage != null){
                TextView dlgMsg = (TextView) layout.findViewById(R.id.dialog_message);
                dlgMsg.setText(mMessage);
            }else if(mContentView != null){
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).addView(mContentView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // Text set without a listener still shows the button, but tapping it does nothing.
            // With no text the button is hidden, even if a listener was given.
            if(mCancelText != null){
                TextView bckButton = (TextView) layout.findViewById(R.id.dialog_back);
                bckButton.setText(mCancelText);
                if(mCancelListener != null){
                    bckButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is captured as a final local variable so the click
                            // handler can pass it back to the caller's listener.
                            mCancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        }
                    });
                }
            }else{
                layout.findViewById(R.id.dialog_back).setVisibility(View.GONE);
            }

            if(mConfirmText != null){
                TextView cfmButton = (TextView) layout.findViewById(R.id.dialog_confirm);
                cfmButton.setText(mConfirmText);
                if(mConfirmListener != null){
                    cfmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mConfirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        }
                    });
                }
            }else{
                layout.findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
            }
            // The same inflated layout added above is set as the content again, so the buttons and
            // text set on it are what the dialog shows.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
