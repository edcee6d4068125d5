/*
 * Bottom navigation bar for the home screen. It inflates five items into itself and keeps at most
 * one marked selected. Home, Discover and Mine switch the fragment in activity_home_container by
 * tag ("display", "discover", "mine"). Record opens the recording screen if the user is logged in,
 * or the login screen if not, and leaves the selection unchanged. Outside the layout editor,
 * creation selects Discover and shows its page, so the context must be a BaseActivity.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.RecordActivity;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.view.fragment.FragmentHelper;

public class BottomMenu extends LinearLayout implements View.OnClickListener {
    private BaseActivity mContext;

    private View mHome, mDiscover, mRecord, mVoice, mMine;

    private UserInfo mUserInfo;

    private View mMessageRedDot;

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are inflated before listeners are attached because initializeListener reads them. The
     * BaseActivity cast and the first fragment switch are guarded by isInEditMode, so the layout
     * preview only inflates the views.
     */
    public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView();
        initializeListener();
        initializeData();
        if (!isInEditMode()) {
            mContext = (BaseActivity) context;
            setDefaultMenuPage();
        }
    }

    private void initializeData() {
    }

    // 初始化视图
    private void initializeView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.home_bottom_menu, this);
        mHome = rootView.findViewById(R.id.home_bottom_menu_home);
        mDiscover = rootView.findViewById(R.id.home_bottom_menu_discover);
        mRecord = rootView.findViewById(R.id.home_bottom_menu_record);
        mVoice = rootView.findViewById(R.id.home_bottom_menu_voice);
        mMine = rootView.findViewById(R.id.home_bottom_menu_mine);
        mMessageRedDot = rootView.findViewById(R.id.red_dot);
        // Read on each Record tap, through getBduss, to decide whether the user is logged in.
        mUserInfo = new UserInfo(getContext());
    }

    // 初始化事件监听器
    private void initializeListener() {
        mHome.setOnClickListener(this);
        mDiscover.setOnClickListener(this);
        mRecord.setOnClickListener(this);
        mVoice.setOnClickListener(this);
        mMine.setOnClickListener(this);
    }

    public View getmMessageRedDot() {
        return mMessageRedDot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_bottom_menu_discover:
                setCurMenuEnabled(v);
                handleDiscoverAction();
                break;

            case R.id.home_bottom_menu_home:
                setCurMenuEnabled(v);
                handleHomeAction();
                break;

            // Record opens a separate screen and does not change the selection. Its result comes
            // back to the host activity with 2007, or with 2006 from the login screen.
            case R.id.home_bottom_menu_record:
                handleRecordAction();
                break;

            case R.id.home_bottom_menu_mine:
                setCurMenuEnabled(v);
                handleMineAction();
                break;

            default:
                break;
        }
    }

    private void handleMineAction() {
        FragmentHelper.switchPageFragment(mContext, R.id.activity_home_container, "mine", true);
    }

    private void handleRecordAction() {
        if (LoginController.isLogin(mUserInfo.getBduss())) {
            Intent intent = new Intent(mContext, RecordActivity.class);
            mContext.startActivityForResult(intent, 2007);
        } else {
            LoginController.startLoginActivityForResult(mContext, 2006);
            // The referer report is sent each time this menu sends the user to log in.
            LoginPageRefererStatistics.reportLoginPageReferer("default");
        }
    }

    private void handleDiscoverAction() {
        FragmentHelper.switchPageFragment(mContext, R.id.activity_home_container, "discover", true);
    }

    private void handleHomeAction() {
        FragmentHelper.switchPageFragment(mContext, R.id.activity_home_container, "display", true);
    }

    private void resetAllMenuStatus() {
        mHome.setSelected(false);
        mDiscover.setSelected(false);
        mRecord.setSelected(false);
        mVoice.setSelected(false);
        mMine.setSelected(false);
    }

    /**
     * Clears all five items before selecting v, so only the tapped item stays selected.
     */
    private void setCurMenuEnabled(final View v) {
        resetAllMenuStatus();
        v.setSelected(true);
    }

    /**
     * Uses the same path as a Discover tap, so the first page shown and the item highlighted
     * match.
     */
    private void setDefaultMenuPage() {
        setCurMenuEnabled(mDiscover);
        handleDiscoverAction();
    }

}
