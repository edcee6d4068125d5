package com.briretix.global.mimic.view.controller;

import android.text.TextUtils;

import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.LoginActivity;

/**
 * Login gate: a session is a non-empty bduss; without one, screens open LoginActivity for a result.
 */
public class LoginController {

    public static boolean isLogin(String bduss) {
        return !TextUtils.isEmpty(bduss);
    }

    public static void startLoginActivityForResult(BaseActivity activity, int requestCode) {
        LoginActivity.launch(activity, requestCode);
    }
}
