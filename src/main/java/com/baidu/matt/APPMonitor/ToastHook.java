/*
 * Hook on Toast.show that extracts the toast's text and passes it to Reporter.matchesFilter before
 * the toast appears.
 */
package com.baidu.matt.APPMonitor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.matt.dexposed.XC_MethodHook;

class ToastHook extends XC_MethodHook {
    final ToastMonitor monitor;

    ToastHook(ToastMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        Toast toast = (Toast)(param.thisObject);
        TextView textView = null;
        View contentView = toast.getView();
        // Only direct children are searched, and the first TextView found is used. A toast view
        // that is null, or neither a ViewGroup nor a TextView, yields no text, and nothing is
        // sent.
        if(contentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)contentView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View childView = group.getChildAt(i);
                if(childView instanceof  TextView) {
                    textView = (TextView)childView;
                    break;
                }
            }
        } else if(contentView instanceof TextView) {
            textView = (TextView)contentView;
        }
        if(textView != null) {
            String toastText = textView.getText().toString();
            Reporter.matchesFilter(toastText);
        }
    }
}
