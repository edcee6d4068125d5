/*
 * Shows a user's profile page: avatar, nickname, follow/fan/like counts, a follow button and a
 * pager of that user's video tabs. The user id, icon and nickname come from the arguments and fill
 * the header at once. A personal-page request then refreshes the header through
 * FollowNumberListener. Clicking follow sends a follow or unfollow request whose reply
 * FollowRequestListener applies, flipping mAlreadyFollowed and adjusting the cached fan count.
 * Results from the login, settings and follow-list screens come back through onActivityResult,
 * keyed by request codes 2010, 2003 and 2011, and rebuild the tabs or counts or retry the follow.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.CommentAssociation.CommentAssociationManager;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.logger.statistics.FollowStatistics;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.logger.statistics.PageVisitStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.FollowResultBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.UserBean;
import com.briretix.global.mimic.network.http.bean.UserInformation;
import com.briretix.global.mimic.utils.StringUtil;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.FollowListActivity;
import com.briretix.global.mimic.view.activity.LikesListActivity;
import com.briretix.global.mimic.view.activity.LoginActivity;
import com.briretix.global.mimic.view.activity.SettingActivity;
import com.briretix.global.mimic.view.adapter.PersonalVideoTabAdapter;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.view.controller.record.ViewUtil;
import com.briretix.global.mimic.widget.MimicTitleBar;

import java.lang.ref.WeakReference;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys for the profile's user id, avatar URL and nickname, written by newInstance and
     * read back in beforeCreateView.
     */
    private static final String KEY_PARAM_PARAM = "intent_param_param";
    private static final String KEY_PARAM_DATA = "intent_param_data";
    private static final String KEY_PARAM_ADDITIONAL = "intent_param_additional";

    private SimpleDraweeView mHeaderView;
    private TextView mNickNameLabel;
    private TextView mFollowsLabel;
    private TextView mFansLabel;
    private TextView mLikesLabel;
    private View mFollowViewLayout;
    private View mFollowsView;
    private View mPersonalFollowView;
    private TextView mFollowBtn;
    private MimicTitleBar mTitleBar;
    private TextView mSettings;

    private TabLayout   mTabLayout;
    private ViewPager   mViewPager;
    private PersonalVideoTabAdapter mTabAdapter;
    /**
     * The nickname label's own LayoutParams object, mutated in place by formatNickNameWidth rather
     * than replaced.
     */
    private RelativeLayout.LayoutParams mNickNameParams;
    /**
     * Pixel width used to cap long nicknames; set once in initialView.
     */
    private int mNickNameWidth;

    private UserInfo mUserInfo;
    private String   mUserId;
    private String   mUserIcon;
    private String mNickName;

    /**
     * Raw fan count from the last personal-page reply, kept as a string so a follow or unfollow
     * can adjust it locally without a new request.
     */
    private String   mUserFansNum;
    /**
     * Whether the signed-in user follows this profile; it decides whether the next follow request
     * follows or unfollows, and it flips only after the server confirms.
     */
    private boolean  mAlreadyFollowed;

    private FollowRequestListener mFollowRequestListener;
    private FollowNumberListener mFollowNumberListener;

    /**
     * Packs the three values into the arguments Bundle so they survive fragment re-creation; any
     * of them may be null, and then the matching header field is left until the server reply fills
     * it.
     */
    public static PersonalFragment newInstance(String userId,String userIcon,String nickName) {
        final PersonalFragment fragment = new PersonalFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_PARAM_PARAM, userId);
        args.putString(KEY_PARAM_DATA, userIcon);
        args.putString(KEY_PARAM_ADDITIONAL, nickName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_personal;
    }

    @Override
    public void beforeCreateView() {
        // Without arguments all three fields stay null, so the avatar and nickname are skipped in
        // initialView and isCurrentUser compares against null.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            this.mUserId = bundle.getString(KEY_PARAM_PARAM);
            this.mUserIcon = bundle.getString(KEY_PARAM_DATA);
            this.mNickName = bundle.getString(KEY_PARAM_ADDITIONAL);
        }
    }

    @Override
    public void initialView() {
        mHeaderView = (SimpleDraweeView) mMainView.findViewById(R.id.fragment_personal_user_header);
        mNickNameLabel = (TextView) mMainView.findViewById(R.id.fragment_personal_user_name);
        mFollowsLabel = (TextView) mMainView.findViewById(R.id.fragment_personal_follows);
        mFansLabel = (TextView) mMainView.findViewById(R.id.fragment_personal_fans);
        mLikesLabel = (TextView) mMainView.findViewById(R.id.fragment_personal_likes);
        mFollowViewLayout = mMainView.findViewById(R.id.fragment_personal_follow_layout);
        mFollowsView = mMainView.findViewById(R.id.fragment_personal_follow_view);
        mPersonalFollowView = mMainView.findViewById(R.id.fragment_personal_follows_view);
        mFollowBtn = (TextView) mMainView.findViewById(R.id.fragment_personal_follow_btn);
        mTitleBar = (MimicTitleBar) mMainView.findViewById(R.id.fragment_personal_title_bar);
        mTabLayout = (TabLayout) findViewById(R.id.fragment_personal_tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.fragment_personal_viewPager);

        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        // The title bar's right view serves as the settings button; it gets a gear-style drawable
        // and is shown only on the signed-in user's own profile.
        mSettings = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT);
        mSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_fragment_mine_setting, 0);
        if (!TextUtils.isEmpty(mUserIcon)) {
            ImageLoader.loadImage(mHeaderView, mUserIcon);
        }
        // With COMPLEX_UNIT_PX applyDimension returns its input unchanged, so this is the
        // dimension's pixel value from getDimension, truncated to int.
        mNickNameParams = (RelativeLayout.LayoutParams) mNickNameLabel.getLayoutParams();
        mNickNameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.fragment_mine_username_max_width),
                getResources().getDisplayMetrics());
        if (!TextUtils.isEmpty(mNickName)) {
            mNickNameLabel.setLayoutParams(formatNickNameWidth(mNickName));
            mNickNameLabel.setText(mNickName);
        }
        // The follow area is shown before the user is known; the personal-page reply hides it
        // again when this is the signed-in user's own profile.
        mFollowsView.setVisibility(View.VISIBLE);
    }

    /**
     * Nicknames longer than 17 units, as measured by StringUtil.calculateStringLength, are capped
     * to the configured width; shorter ones wrap their content. Because the same params object is
     * returned each time, a later call overwrites the width set by an earlier one.
     */
    private RelativeLayout.LayoutParams formatNickNameWidth(String nickName) {
        if (StringUtil.calculateStringLength(nickName) > 17) {
            mNickNameParams.width = mNickNameWidth;
        } else {
            mNickNameParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return mNickNameParams;
    }

    @Override
    public void initialData() {
        // The UserInfo object supplies the session token and signed-in user id that isCurrentUser,
        // the tab setup and both requests depend on.
        mUserInfo = new UserInfo(getActivity());
        initFollowNumbers();
        initTabItem();
        // Settings is only reachable from the signed-in user's own profile.
        mSettings.setVisibility(isCurrentUser() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListener() {
        // Both listeners hold the fragment through a WeakReference and check isAdded before
        // touching views, so a reply that arrives after the fragment is gone is ignored.
        mFollowRequestListener = new FollowRequestListener(this);
        mFollowNumberListener = new FollowNumberListener(this);

        mFollowsView.setOnClickListener(this);
        mFollowsLabel.setOnClickListener(this);
        mFansLabel.setOnClickListener(this);
        mLikesLabel.setOnClickListener(this);
        mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT).setOnClickListener(this);
        mSettings.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every visit is reported as "otherprofile", even when the profile is the signed-in user's
        // own.
        PageVisitStatistics.reportPageVisit("otherprofile");
    }

    /**
     * Builds a new adapter with the child fragment manager each time, so calling it again after a
     * login or logout replaces the pages with ones that match the new viewer.
     */
    private void initTabItem() {
        final String[] titles = initTabData();
        mTabAdapter = new PersonalVideoTabAdapter(getChildFragmentManager(), titles, mUserId);
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        setTabLayoutVisibility();
    }

    /**
     * The owner sees every tab listed in the string array; anyone else sees only a single
     * uploaded-videos tab.
     */
    private String[] initTabData() {
        return isCurrentUser() ? getResources().getStringArray(R.array.fragment_mine_video_tab)
                : new String[]{getString(R.string.fragment_mine_video_uploaded)};
    }

    /**
     * With only one tab for other viewers, the tab strip is hidden and only the pager shows.
     */
    private void setTabLayoutVisibility() {
        mTabLayout.setVisibility(isCurrentUser() ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests the opposite of the current state: when already followed it sends false, which
     * unfollows. The follow view stays unclickable until either listener callback re-enables it,
     * so repeated taps cannot stack requests.
     */
    private void doFollowAction() {
        RequestManager.addRequest(RequestHttpApi.requestFollow(mUserInfo.getBduss(),
                mUserId, !mAlreadyFollowed, mFollowRequestListener));
         mFollowsView.setClickable(false);

        // Reported from the state before the reply arrives, so the event records what was
        // attempted, whether or not it succeeds.
        if (mAlreadyFollowed) {
            FollowStatistics.reportUnfollow(mUserId);
        } else {
            FollowStatistics.reportFollow(mUserId);
        }

    }

    /**
     * Public so the refresh, logout and follow-page callbacks can reload the header; the reply is
     * handled by FollowNumberListener.
     */
    public void initFollowNumbers() {
        RequestManager.addRequest(RequestHttpApi.requestPersonalPage(mUserId,
                mUserInfo.getBduss(), mFollowNumberListener));

    }

    /**
     * Compares the signed-in user's id with this profile's id; the two are equal only when viewing
     * one's own page.
     */
    private boolean isCurrentUser() {
        return mUserInfo.getUserId().equals(mUserId);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Follow lists start with request code 2011 so their result can rebuild this page in
            // onActivityResult.
            case R.id.fragment_personal_follows:
                FollowListActivity.launch((BaseActivity) getActivity(),2011,
                        "Followings",mUserId);
                break;
            case R.id.fragment_personal_fans:
                FollowListActivity.launch((BaseActivity) getActivity(),2011,
                        "Followers",mUserId);
                break;
            case R.id.fragment_personal_likes:
                LikesListActivity.launch((BaseActivity) getActivity(), mUserId);
                break;
            // Following needs a session token; without one, the login screen starts with code
            // 2010, and a successful login resumes the follow in invokeSendFollowCallback.
            case R.id.fragment_personal_follow_view:
                if (LoginController.isLogin(mUserInfo.getBduss())) {
                    doFollowAction();
                } else {
                    LoginActivity.launch((BaseActivity) getActivity(), 2010);
                    LoginPageRefererStatistics.reportLoginPageReferer("default");
                }
                break;
            case R.id.mimic_title_bar_left_view:
                getActivity().finish();
                break;
            case R.id.mimic_title_bar_right_view:
                // Settings starts with code 2003; it may return 2002 or RESULT_OK, which triggers
                // the logout handling, or 2003, which triggers a refresh.
                SettingActivity.launch(((BaseActivity) getActivity()), 2003);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result pairs tested by the first four checks do not overlap, so at most
        // one of these four callbacks runs for any result.
        if (requestCode == 2010 && resultCode == Activity.RESULT_OK) {
            invokeSendFollowCallback();
        }

        if ((requestCode == 2003 || requestCode == 2011)
                && (resultCode == 2002 || resultCode == Activity.RESULT_OK)) {
            invokeLogoutCallback();
        }

        if (requestCode == 2011 && (resultCode == 2000)) {
            invokeOpenFollowPageCallback();
        }

        if (requestCode == 2003 && resultCode == 2003) {
            invokeRefreshUserInfoCallback();
        }

        // Codes 2008 and 2005 belong to the video tab pages, so they are passed to every child
        // fragment that is still attached, and those pages act on them.
        if (requestCode == 2008 || requestCode == 2005) {
            final List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment.isAdded()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }

    }

    /**
     * A return from settings with result 2003 only reloads the header counts and nickname.
     */
    private void invokeRefreshUserInfoCallback() {
        initFollowNumbers();
    }

    /**
     * After a logout the viewer is no longer the owner, so the tabs are rebuilt, the counts
     * reloaded, settings hidden and the follow button shown.
     */
    private void invokeLogoutCallback() {
        mTabAdapter = null;
        initTabItem();
        initFollowNumbers();
        ViewUtil.hideView(mSettings);
        ViewUtil.showView(mFollowsView);
    }

    /**
     * A return from a follow list with result 2000 rebuilds the tabs. For the owner's page it also
     * swaps the follow button for settings; for another profile it reloads the counts, since
     * follows may have changed.
     */
    private void invokeOpenFollowPageCallback() {
        if (isCurrentUser()) {
            mTabAdapter = null;
            initTabItem();
            ViewUtil.hideView(mFollowsView);
            ViewUtil.showView(mSettings);
        } else {
            mTabAdapter = null;
            initTabItem();
            initFollowNumbers();
        }

    }

    /**
     * Runs after a successful login started from the follow button or an expired session. If the
     * new user owns this profile there is nothing to follow, so the page switches to owner mode;
     * otherwise the interrupted follow is sent again.
     */
    private void invokeSendFollowCallback() {
        if (isCurrentUser()) {
            mTabAdapter = null;
            initTabItem();
            ViewUtil.hideView(mFollowsView);
            ViewUtil.showView(mSettings);
        } else {
            ViewUtil.showView(mFollowsView);
            doFollowAction();
        }
    }

    /**
     * Applies the reply to a follow or unfollow request and re-enables the follow view on both
     * success and error, undoing the lock set in doFollowAction.
     */
    private class FollowRequestListener implements MimicRequestListener {

        private WeakReference<PersonalFragment> mReferenceFragment;

        public FollowRequestListener(PersonalFragment fragment) {
            super();
            mReferenceFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            PersonalFragment personalFragment = mReferenceFragment.get();
            if (personalFragment != null && personalFragment.isAdded()) {
                personalFragment.mFollowsView.setClickable(true);
                // The local state changes only when the message is a success, the entry is a
                // FollowResultBean and option_status is true; every other success leaves the
                // button as it was.
                if (entry != null && entry.message != null) {
                    if (entry.message.isSuccess()) {
                        if (entry instanceof FollowResultBean) {
                            FollowResultBean bean = (FollowResultBean) entry;
                            if (bean.result.option_status) {
                                updateFollowStatus(personalFragment, 0);
                            }
                        }
                    } else if (entry.message.code == 500) {
                        /**
                         * Launch login-page if bduss has expired
                         */
                        displayToast(personalFragment, R.string.login_expired);
                        LoginActivity.launch((BaseActivity) personalFragment.getActivity(), 2010);
                        LoginPageRefererStatistics.reportLoginPageReferer("default");
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            PersonalFragment personalFragment = mReferenceFragment.get();
            if (personalFragment != null && personalFragment.isAdded()) {
                displayToast(personalFragment, R.string.mimic_network_unavailable);
                personalFragment.mFollowsView.setClickable(true);
            }
        }

        private void displayToast(PersonalFragment fragment, int res) {
            if (fragment != null) {
                ToastUtil.displayToast(fragment.getActivity(), res);
            }
        }

        /**
         * Flips mAlreadyFollowed and updates the button text, icon, background and fan label to
         * match. imgResId is the icon used for the unfollowed state; the only caller passes 0,
         * which means no icon. The association cache update reads the context and mUserId,
         * mNickName and mUserIcon from the enclosing fragment, not from personalFragment.
         */
        private void updateFollowStatus(PersonalFragment personalFragment, int imgResId) {
            if (personalFragment != null && personalFragment.isAdded()) {
                personalFragment.mAlreadyFollowed = !personalFragment.mAlreadyFollowed;
                personalFragment.mFollowBtn.setText(personalFragment.mAlreadyFollowed
                        ? R.string.fragment_personal_del_follow : R.string.fragment_personal_add_follow);
                //save to associations database
                CommentAssociationManager mCommentAssociationManager = new CommentAssociationManager(getContext());
                if (personalFragment.mAlreadyFollowed){
                    mCommentAssociationManager.add(mUserId, mNickName, null, mUserIcon, null);
                } else {
                    mCommentAssociationManager.delete(mUserId);
                }

                personalFragment.mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(
                        personalFragment.mAlreadyFollowed ? R.drawable.selector_fragment_personal_followed_success : imgResId, 0, 0, 0);
                // calculateFansNum also stores the new count, so the next toggle starts from the
                // value shown here.
                personalFragment.mFansLabel.setText(personalFragment.getString(R.string.fragment_personal_fans_num, calculateFansNum(personalFragment)));
                personalFragment.mFollowsView.setBackgroundResource(personalFragment.mAlreadyFollowed
                        ? R.drawable.selector_fragment_personal_followed : R.drawable.selector_fragment_personal_follow);
            }
        }

        /**
         * Adjusts the stored fan count by one in the direction of the new follow state. A null or
         * non-numeric count is read as 0, and the result is never below 0. For example, "12"
         * becomes 13 after a follow; "0" after an unfollow gives -1, which is raised to 0.
         */
        private String calculateFansNum(PersonalFragment fragment) {
            int fansNum = 0;
            try {
                fansNum = Integer.parseInt(fragment.mUserFansNum);
            } catch (NumberFormatException ignore) {
            }
            if (fragment.mAlreadyFollowed) {
                fansNum++;
            } else {
                fansNum--;
            }
            if (fansNum < 0) {
                fansNum = 0;
            }
            fragment.mUserFansNum = String.valueOf(fansNum);
            return StringUtil.formatNumberUnit(fragment.mUserFansNum);
        }
    }

    /**
     * Applies the personal-page reply to the header. A reply that is not a success, or that is not
     * a UserBean, shows a load-failed toast; a UserBean with no result or no uInfo changes
     * nothing.
     */
    public static class FollowNumberListener implements MimicRequestListener {

        private WeakReference<PersonalFragment> mReferenceFragment;

        public FollowNumberListener(PersonalFragment fragment) {
            super();
            mReferenceFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            PersonalFragment personalFragment = mReferenceFragment.get();
            if (personalFragment != null && personalFragment.isAdded()) {
                if (entry != null && entry.message != null && entry.message.isSuccess()) {
                    if (entry instanceof UserBean) {
                        UserBean userBean = (UserBean) entry;
                        if (userBean.result != null && userBean.result.uInfo != null) {
                            updateFollowViewStatus(personalFragment, userBean.result.uInfo);
                            // Stored after the header is drawn, so a later follow toggle adjusts
                            // the server's raw count rather than the formatted label.
                            personalFragment.mUserFansNum = userBean.result.uInfo.fans_num;
                        }
                    } else {
                        displayToast(personalFragment, R.string.fragment_personal_load_data_failed);
                    }
                } else {
                    displayToast(personalFragment, R.string.fragment_personal_load_data_failed);
                }
            }

        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            PersonalFragment personalFragment = mReferenceFragment.get();
            // A null fragment is passed through; displayToast checks for null and for isAdded
            // before showing anything.
            displayToast(personalFragment, R.string.fragment_personal_load_data_failed);
        }

        private void displayToast(PersonalFragment personalFragment, int res) {
            if (personalFragment != null && personalFragment.isAdded()) {
                ToastUtil.displayToast(personalFragment.getActivity(), res);
            }
        }

        /**
         * Redraws the whole header from the server's data, replacing the nickname and icon taken
         * from the arguments in initialView.
         */
        private void updateFollowViewStatus(PersonalFragment personalFragment, UserInformation uInfo) {
            RelativeLayout.LayoutParams params;
            if (personalFragment != null && personalFragment.isAdded()) {
                params = personalFragment.formatNickNameWidth(uInfo.nick_name);
                personalFragment.mNickNameLabel.setLayoutParams(params);
                personalFragment.mNickNameLabel.setText(uInfo.nick_name);

                // A sex value of 2 shows the female icon and 1 the male icon; any other value
                // passes 0, which removes the end drawable.
                int sex = 0;
                if (uInfo.sex == 2) {
                    sex = R.drawable.activity_profile_sex_female;
                } else if (uInfo.sex == 1) {
                    sex = R.drawable.activity_profile_sex_male;
                }
                personalFragment.mNickNameLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, sex, 0);
                personalFragment.mFollowsLabel.setText(personalFragment.getString(R.string.fragment_personal_follows_num,
                        StringUtil.formatNumberUnit(uInfo.follows_num)));
                personalFragment.mFansLabel.setText(personalFragment.getString(R.string.fragment_personal_fans_num,
                        StringUtil.formatNumberUnit(uInfo.fans_num)));
                personalFragment.mLikesLabel.setText(personalFragment.getString(R.string.fragment_personal_likes_num,
                        StringUtil.formatNumberUnit(uInfo.video_like_num)));
                ImageLoader.loadImage(personalFragment.mHeaderView, uInfo.icon_original);
                // The server's isfollow value sets the follow state used by the next
                // doFollowAction; any value other than "1", including null, counts as not
                // followed.
                personalFragment.mFollowsView.setVisibility(personalFragment.isCurrentUser() ? View.GONE : View.VISIBLE);
                // "1" means followed
                personalFragment.mAlreadyFollowed = "1".equals(uInfo.isfollow);
                personalFragment.mFollowsView.setBackgroundResource(personalFragment.mAlreadyFollowed
                        ? R.drawable.selector_fragment_personal_followed : R.drawable.selector_fragment_personal_follow);
                personalFragment.mFollowBtn.setText(personalFragment.mAlreadyFollowed
                        ? R.string.fragment_personal_del_follow : R.string.fragment_personal_add_follow);
                personalFragment.mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(
                        personalFragment.mAlreadyFollowed ? R.drawable.selector_fragment_personal_followed_success : 0, 0, 0, 0);
                // The follow and count layouts become visible only once the first successful reply
                // has filled them.
                personalFragment.mFollowViewLayout.setVisibility(View.VISIBLE);
                personalFragment.mPersonalFollowView.setVisibility(View.VISIBLE);

            }
        }
    }

}
