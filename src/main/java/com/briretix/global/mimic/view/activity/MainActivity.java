package com.briretix.global.mimic.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.UnreadMessageResponseBean;
import com.briretix.global.mimic.network.http.bean.UserBean;
import com.briretix.global.mimic.utils.StringUtil;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.view.fragment.MineFragment;
import com.briretix.global.mimic.widget.BottomMenu;

/**
 * The launcher: the bottom menu switches the discover, home ("display") and mine fragments in
 * activity_home_container. It is a VideoDisplayActivity because the home tab's fragment reads its
 * host's handed-over video list.
 */
public class MainActivity extends VideoDisplayActivity {
    public int mUnreadMessageCount;
    private BottomMenu mBottomMenu;
    private UserInfo mCacheInfo;

    @Override
    public int getMainLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initialView() {
        mBottomMenu = (BottomMenu) findViewById(R.id.activity_home_bottom_menu);
    }

    @Override
    public void initialData() {
        mCacheInfo = new UserInfo(this);
    }

    @Override
    public void setListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginController.isLogin(mCacheInfo.getBduss())) {
            RequestManager.addRequest(RequestHttpApi.getUnreadMessage(mCacheInfo.getBduss(),
                    new MimicRequestListener<UnreadMessageResponseBean>() {
                @Override
                public void onResponse(BaseRequest request, UnreadMessageResponseBean entry) {
                    if (entry != null && entry.message != null && entry.message.isSuccess()
                            && entry.result != null && entry.result.data != null) {
                        mUnreadMessageCount = (int) StringUtil.parseStringToLong(entry.result.data.total);
                        MineFragment mine = getMineFragment();
                        if (mUnreadMessageCount > 0) {
                            showMessageRedDot();
                            if (mine != null && mine.isAdded()) {
                                mine.showMessageRedDot(mUnreadMessageCount);
                            }
                        } else {
                            hideMessageRedDot();
                            if (mine != null && mine.isAdded()) {
                                mine.hideMessageRedDot();
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(BaseRequest request, VolleyError error) {
                }
            }));
        }
    }

    public void showMessageRedDot() {
        mBottomMenu.getmMessageRedDot().setVisibility(View.VISIBLE);
    }

    public void hideMessageRedDot() {
        mBottomMenu.getmMessageRedDot().setVisibility(View.GONE);
    }

    /**
     * Gives the mine page the signed-in user from the backend, the cached one when the backend
     * can't answer, or null when logged out.
     */
    public void initUserInfo() {
        final MineFragment mine = getMineFragment();
        if (mine == null) {
            return;
        }
        if (!LoginController.isLogin(mCacheInfo.getBduss())) {
            mine.refreshUserInfo(null);
            return;
        }
        RequestManager.addRequest(RequestHttpApi.getUserInfo(mCacheInfo.getBduss(), new MimicRequestListener<UserBean>() {
            @Override
            public void onResponse(BaseRequest request, UserBean entry) {
                if (entry != null && entry.message != null && entry.message.isSuccess() && entry.result != null) {
                    mine.refreshUserInfo(entry.result.uInfo);
                } else {
                    mine.loadUserInfoFromCache();
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                mine.loadUserInfoFromCache();
            }
        }));
    }

    private MineFragment getMineFragment() {
        return (MineFragment) getSupportFragmentManager().findFragmentByTag("mine");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Profile saved from settings: the mine page reloads the user from the backend.
        if (requestCode == 2003 && resultCode == 2003) {
            initUserInfo();
        }
        // Logged in from the record button: go on to recording.
        if (requestCode == 2006 && resultCode == RESULT_OK) {
            startActivityForResult(new Intent(this, RecordActivity.class), 2007);
        }
    }
}
