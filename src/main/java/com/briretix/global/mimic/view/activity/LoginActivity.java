package com.briretix.global.mimic.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.MimicAppsFlyer;
import com.briretix.global.mimic.network.http.bean.BdussBean;
import com.briretix.global.mimic.network.http.bean.UserInformation;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformException;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;

/**
 * Logs in through Facebook or Twitter and the server, keeps the session in UserInfo and returns
 * RESULT_OK to the screen that asked for it.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private View mFacebookLogin;
    private View mTwitterLogin;
    private View mLoading;

    private UserInfo mCacheInfo;
    private ThirdPlatformManager mThirdPlatformManager;

    public static void launch(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initialView() {
        mFacebookLogin = findViewById(R.id.activity_login_facebook);
        mTwitterLogin = findViewById(R.id.activity_login_twitter);
        mLoading = findViewById(R.id.activity_login_loading);
    }

    @Override
    public void initialData() {
        mCacheInfo = new UserInfo(this);
        mThirdPlatformManager = ThirdPlatformManager.getInstance(this);
    }

    @Override
    public void setListener() {
        mFacebookLogin.setOnClickListener(this);
        mTwitterLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_facebook:
                login(ThirdPlatformManager.PLATFORM_FACEBOOK);
                break;
            case R.id.activity_login_twitter:
                login(ThirdPlatformManager.PLATFORM_TWITTER);
                break;
            default:
                break;
        }
    }

    private void login(final String platform) {
        mThirdPlatformManager.thirdPlatformLogin(this, platform, new ThirdPlatformManager.ThirdLoadingListener() {
            @Override
            public void startLoading() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void endLoading() {
                mLoading.setVisibility(View.GONE);
            }
        }, new ThirdPlatformManager.ThirdPlatformListener<BdussBean>() {
            @Override
            public void onSuccess(BdussBean bean) {
                // The server answers every login with a BdussBean; only code 200 carries a session.
                if (bean.message != null && bean.message.isSuccess() && bean.result != null && bean.result.uInfo != null) {
                    saveSession(bean.result.bduss, bean.result.uInfo, platform);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.activity_login_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(ThirdPlatformException exception) {
                Console.e(TAG, "login failed " + exception.getStatusCode() + ": " + exception.getMessage());
                if (exception.getStatusCode() != ThirdPlatformException.THIRD_LOGIN_CANCELED) {
                    Toast.makeText(LoginActivity.this, R.string.activity_login_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveSession(String bduss, UserInformation uInfo, String platform) {
        mCacheInfo.setBduss(bduss);
        mCacheInfo.setUserId(uInfo.user_id);
        mCacheInfo.setName(uInfo.nick_name);
        mCacheInfo.setImage(uInfo.icon_original);
        mCacheInfo.setSex(uInfo.sex);
        mCacheInfo.setPlatform(platform);
        MimicAppsFlyer.setUserId();
    }

    /**
     * The platform SDKs finish their login from here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mThirdPlatformManager.onActivityResult(requestCode, resultCode, data);
    }
}
