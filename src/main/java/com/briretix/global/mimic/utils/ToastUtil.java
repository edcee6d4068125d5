/*
 * Shows messages through one shared Toast, updating its text instead of stacking new toasts, and
 * suppresses a repeat of the same message that comes too soon.
 */
package com.briretix.global.mimic.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast;
    private static String mMessage;
    private static long mFirstTime = 0; // 每次点击的第一次时间
    private static long mSecondTime = 0; // 每次点击的第二次时间

    /**
     * A repeat is shown again only if more than duration milliseconds have passed since the
     * previous call, whether or not that call was shown, so calls every 1500 ms with duration 2000
     * keep it hidden. The toast itself always uses LENGTH_SHORT.
     */
    private static void displayToast(Context context , String res,int duration){
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), res, Toast.LENGTH_SHORT);
            mToast.show();
            mMessage = res;
            mFirstTime = System.currentTimeMillis();
            mSecondTime = mFirstTime;
        } else {
            mSecondTime = System.currentTimeMillis();
            if (res.equals(mMessage)) {
                if (mSecondTime - mFirstTime > duration) {
                    mToast.show();
                }
            } else {
                mMessage = res;
                mToast.setText(mMessage);
                mToast.show();
            }
        }
        mFirstTime = mSecondTime;
    }
    public static void displayToast(Context context ,int res,int duration){
        String resString = context.getString(res);
        displayToast(context,resString,duration);
    }
    /**
     * Duration 0 shows a repeat again unless it arrives in the same millisecond.
     */
    public static void displayToast(Context context ,int res){
        String resString = context.getString(res);
        displayToast(context,resString,0);
    }
    public static void displayToast(Context context ,String res){
        displayToast(context,res,0);
    }

}
