package com.briretix.global.mimic.view.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.PageVisitStatistics;
import com.briretix.global.mimic.network.http.bean.UserInformation;
import com.briretix.global.mimic.utils.StringUtil;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.FollowListActivity;
import com.briretix.global.mimic.view.activity.LikesListActivity;
import com.briretix.global.mimic.view.activity.LoginActivity;
import com.briretix.global.mimic.view.activity.MainActivity;
import com.briretix.global.mimic.view.activity.MessageBoxActivity;
import com.briretix.global.mimic.view.activity.SettingActivity;
import com.briretix.global.mimic.view.adapter.MineVideoTabAdapter;
import com.briretix.global.mimic.view.controller.LoginController;

import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private TextView mNickName;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SimpleDraweeView mHeader;
    private View mEdit;
    private MineVideoTabAdapter mTabAdapter;
    private UserInformation mUserInfo;
    private TextView mFollowsLabel;
    private TextView mFansLabel;
    private TextView mLikesLabel;
    private UserInfo mCacheInfo;
    private View mFollowView;
    private int mLoginLabelWidth;
    private int mNickNameWidth;
    private RelativeLayout.LayoutParams mNickNameLayoutParams;
    private View mMessageBtn;
    private TextView mMessageRedDot;
    private MainActivity mMainActivity;

    private static final String TAG = "MineFragment";
    private static final int MAX_MESSAGE_NUM = 99;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initialView() {
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
        }
        mNickName = (TextView) findViewById(R.id.fragment_mine_user_name);
        mHeader = (SimpleDraweeView) findViewById(R.id.fragment_mine_user_header);
        mEdit = findViewById(R.id.fragment_mine_setting);
        mTabLayout = (TabLayout) findViewById(R.id.fragment_mine_tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.fragment_mine_viewPager);

        mFollowView = findViewById(R.id.fragment_personal_follows_view);
        mFollowsLabel = (TextView) findViewById(R.id.fragment_personal_follows);
        mFansLabel = (TextView) findViewById(R.id.fragment_personal_fans);
        mLikesLabel = (TextView) findViewById(R.id.fragment_personal_likes);
        // Built only when the field is still unset. refreshUserInfo and loadUserInfoFromCache
        // later replace it with the view's own params. The rule value -1 is RelativeLayout.TRUE.
        if (null == mNickNameLayoutParams) {
            mNickNameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mNickNameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            mNickNameLayoutParams.addRule(RelativeLayout.BELOW, R.id.fragment_mine_user_header);
        }

        mMessageBtn = mMainView.findViewById(R.id.fragment_personal_message_btn);
        mMessageRedDot = (TextView) mMainView.findViewById(R.id.message_box_red_dot);
        if (null != mMainActivity) {
            // The unread count is shown again only for a logged-in user. When logged out, the
            // activity's count is reset to 0.
            boolean isLogin = LoginController.isLogin(new UserInfo(getActivity()).getBduss());
            if (isLogin) {
                if (0 != mMainActivity.mUnreadMessageCount) {
                    mMainActivity.showMessageRedDot();
                    showMessageRedDot(mMainActivity.mUnreadMessageCount);
                }
            } else {
                mMainActivity.mUnreadMessageCount = 0;
            }
        }
    }

    @Override
    public void initialData() {
        mCacheInfo = new UserInfo(mMainActivity);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged. These are the
        // dimension resources in pixels, truncated to int.
        mLoginLabelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fragment_mine_login_width), getResources().getDisplayMetrics());
        mNickNameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fragment_mine_username_max_width), getResources().getDisplayMetrics());
        initTabItem();
    }

    public void showMessageRedDot(int number) {
        // Counts above 99 show "99+": 100 shows "99+" and 99 shows "99". Zero is not filtered here
        // and would display "0", so callers check for a nonzero count.
        if (number > MAX_MESSAGE_NUM) {
            mMessageRedDot.setText("99+");
        } else {
            mMessageRedDot.setText(String.valueOf(number));
        }
        mMessageRedDot.setVisibility(View.VISIBLE);
    }

    public void hideMessageRedDot() {
        mMessageRedDot.setVisibility(View.GONE);
    }

    private void initTabItem() {
        String[] tabStr = getResources().getStringArray(R.array.fragment_mine_video_tab);
        // The adapter is created once and rebound to each new ViewPager. Its pages live in the
        // child fragment manager, which logoutClearVideoData and onActivityResult walk.
        if (null == mTabAdapter) {
            mTabAdapter = new MineVideoTabAdapter(getChildFragmentManager(), tabStr);
        }
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void setListener() {
        mNickName.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mFollowsLabel.setOnClickListener(this);
        mFansLabel.setOnClickListener(this);
        mLikesLabel.setOnClickListener(this);
        mMessageBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without held user info or a cached bduss, the activity is asked to load user info.
        // Otherwise the held info is repainted, including info stored while detached.
        if (null == mUserInfo || TextUtils.isEmpty(mCacheInfo.getBduss())) {
            mMainActivity.initUserInfo();
        } else {
            refreshUserInfo(mUserInfo);
        }
        MimicStatistics.reportPageView("usercenter");
        PageVisitStatistics.reportPageVisit("myprofile");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_personal_follows:
                //关注
                FollowListActivity.launch((BaseActivity) getActivity(), 2011, "Followings", mCacheInfo.getUserId());
                break;
            case R.id.fragment_personal_fans:
                //粉丝
                FollowListActivity.launch((BaseActivity) getActivity(), 2011, "Followers", mCacheInfo.getUserId());
                break;
            case R.id.fragment_personal_likes:
                //喜欢
                LikesListActivity.launch((BaseActivity) getActivity(), mCacheInfo.getUserId());
                break;
            // The name label is clickable only while logged out, so a tap here always leads to
            // login.
            case R.id.fragment_mine_user_name:
                //未登录
                MimicStatistics.reportPageView("login_usercenter");
                LoginActivity.launch(mMainActivity, 2002);
                LoginPageRefererStatistics.reportLoginPageReferer("default");
                break;
            case R.id.fragment_mine_setting:
                //设置
                SettingActivity.launch(mMainActivity, 2003);
                break;
            case R.id.fragment_personal_message_btn:
                // When logged in, opening the box clears the dot in both the activity and this
                // fragment and zeroes the count. When logged out, login starts with 2031 so
                // onActivityResult can open the box afterwards.
                if (null != mMainActivity) {
                    if (LoginController.isLogin(mCacheInfo.getBduss())) {
                        MessageBoxActivity.launch(getActivity());
                        mMainActivity.hideMessageRedDot();
                        hideMessageRedDot();
                        mMainActivity.mUnreadMessageCount = 0;
                    } else {
                        LoginController.startLoginActivityForResult(mMainActivity, 2031);
                        LoginPageRefererStatistics.reportLoginPageReferer("default");
                    }
                }
                break;
            default:
                break;
        }
    }

    public void refreshUserInfo(UserInformation userInformation) {
        // While detached, the info is only stored, null included. onResume later repaints from it,
        // or asks the activity to reload when it is null.
        if (isAdded()) {
            if (null != userInformation) {
                mUserInfo = userInformation;
                //登录
                mNickName.setBackgroundResource(0);
                if (null != userInformation.nick_name) {
                    mNickName.setText(userInformation.nick_name);
                    mNickNameLayoutParams = (RelativeLayout.LayoutParams) mNickName.getLayoutParams();
                    // Names over 17 counted units get the fixed maximum width from mNickNameWidth.
                    // Shorter names wrap their content. loadUserInfoFromCache applies the same
                    // rule.
                    if (getNickNameCount(userInformation.nick_name) > 17) {
                        mNickNameLayoutParams.width = mNickNameWidth;
                    } else {
                        mNickNameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
                // This runs even when nick_name is null. In that case the params last held by the
                // field are reapplied unchanged: the initial ones, or those from an earlier
                // refresh.
                mNickName.setLayoutParams(mNickNameLayoutParams);

                // Sex 2 shows the female icon and 1 the male icon; any other value shows none.
                if (userInformation.sex == 2) {
                    mNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.activity_profile_sex_female, 0);
                } else if (userInformation.sex == 1) {
                    mNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.activity_profile_sex_male, 0);
                } else {
                    mNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                mFollowsLabel.setText(getString(R.string.fragment_personal_follows_num, StringUtil.formatNumberUnit(mUserInfo.follows_num)));
                mFansLabel.setText(getString(R.string.fragment_personal_fans_num, StringUtil.formatNumberUnit(mUserInfo.fans_num)));
                mLikesLabel.setText(getString(R.string.fragment_personal_likes_num, StringUtil.formatNumberUnit(mUserInfo.video_like_num)));
                mCacheInfo.setName(userInformation.nick_name);
                mCacheInfo.setImage(userInformation.icon_original);
                mCacheInfo.setUserId(userInformation.user_id);
                mCacheInfo.setSex(userInformation.sex);
                mNickName.setClickable(false);
                ImageLoader.loadImage(mHeader, userInformation.icon_original);
                mFollowView.setVisibility(View.VISIBLE);
            } else {
                //登出
                logoutRefreshUserInfo();
                logoutClearVideoData();
            }
        } else {
            //如果fragment未展示则保存userinfo
            mUserInfo = userInformation;
        }
    }

    private void logoutClearVideoData() {
        // 清空上传视频数据
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Only attached upload and local video pages are emptied; other child fragments are left
        // as they are.
        if (null != fragments && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof UploadVideoFragment && fragment.isAdded()) {
                    UploadVideoFragment uploadVideoFragment = (UploadVideoFragment) fragment;
                    uploadVideoFragment.displayEmptyView();
                }
                //清空本地视频数据
                if (fragment instanceof LocalVideoFragment && fragment.isAdded()) {
                    LocalVideoFragment localVideoFragment = (LocalVideoFragment) fragment;
                    localVideoFragment.displayEmptyView();
                }
            }
        }
    }

    private void logoutRefreshUserInfo() {
        // The logged-out label takes the login label width instead of the name width.
        mNickNameLayoutParams.width = mLoginLabelWidth;
        mNickName.setLayoutParams(mNickNameLayoutParams);

        mUserInfo = null;
        // Cached fields are cleared to empty strings and sex 0. getBduss is then empty, so
        // onResume and loadUserInfoFromCache treat the user as logged out.
        mCacheInfo.setBduss("");
        mCacheInfo.setUserId("");
        mCacheInfo.setName("");
        mCacheInfo.setImage("");
        mCacheInfo.setPlatform("");
        mCacheInfo.setSex(0);
        mNickName.setText(R.string.fragment_mine_login);
        mFollowsLabel.setText("0");
        mFansLabel.setText("0");
        mLikesLabel.setText("0");
        mNickName.setClickable(true);
        mNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mNickName.setBackgroundResource(R.drawable.selector_login_mine_background);
        ImageLoader.loadImage(mHeader, R.drawable.fragment_mine_header_default);
        mFollowView.setVisibility(View.GONE);
    }

    // 非单字节字符按两个字符计算
    public int getNickNameCount(String s) {
        // Every character outside 0x00-0xff is replaced by two asterisks, so it counts as two. For
        // example, "ab中" becomes "ab**" and gives 4. Counting is per UTF-16 unit, so a
        // surrogate-pair character counts 4. The argument must not be null; both callers check it
        // first.
        String replaced = s.replaceAll("[^\\x00-\\xff]", "**");
        return replaced.length();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the child fragments only for these request codes. The result must be
        // RESULT_OK (-1) or one of the custom results 2000 and 2001; anything else is dropped
        // here.
        if ((requestCode == 2002
                || requestCode == 2003
                || requestCode == 2005
                || requestCode == 2006
                || requestCode == 2007
                || requestCode == 2008
                || requestCode == 2023
                || requestCode == 2031)
                && (resultCode == -1
                || resultCode == 2000
                || resultCode == 2001
        )) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (null != fragments && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment.isAdded()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

            // 2031 is the request code the message button uses when logged out. A successful login
            // therefore opens the message box the user tapped for and clears both red dots.
            if (requestCode == 2031) {
                MessageBoxActivity.launch(getActivity());
                mMainActivity.hideMessageRedDot();
                hideMessageRedDot();
                mMainActivity.mUnreadMessageCount = 0;
            }
        }
    }

    public void loadUserInfoFromCache() {
        // Runs only when attached and a bduss is cached. An empty cached name keeps the current
        // label text, but the layout params are still reapplied.
        if (isAdded() && !TextUtils.isEmpty(mCacheInfo.getBduss())) {
            mNickName.setBackgroundResource(0);
            ImageLoader.loadImage(mHeader, mCacheInfo.getImage());

            String name = mCacheInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                mNickName.setText(name);
                mNickNameLayoutParams = (RelativeLayout.LayoutParams) mNickName.getLayoutParams();
                if (getNickNameCount(name) > 17) {
                    mNickNameLayoutParams.width = mNickNameWidth;
                } else {
                    mNickNameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            mNickName.setLayoutParams(mNickNameLayoutParams);
        }
    }
}
