/*
 * Shows one hashtag's page: a collapsing app bar with the tag title and an official text line,
 * above tabs of HashtagVideoFragment pages, plus a shoot action that starts recording for the tag.
 * The tag text arrives as an intent extra, which initialView reads and which the title, the tab
 * adapter and RecordActivity then use. An AppBarLayout offset listener keeps the official text,
 * the floating post button and a toolbar menu item in step with how far the bar has collapsed, and
 * it passes an on-top flag to the current fragment. The pager listener sends that flag again
 * whenever the selected tab changes. Shooting needs a login: without one, the login screen opens
 * for result with code 2025, and onActivityResult opens the recorder once that screen returns OK.
 */
package com.briretix.global.mimic.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.view.adapter.HashtagPageAdapter;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.view.fragment.HashtagVideoFragment;

public class HashtagPageActivity extends BaseActivity {

    private static final String TAG = "HashtagPageActivity";

    private TextView mTitle, mOfficialText;
    private AppBarLayout mAppBar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Button mPostViewBtn;
    private Toolbar mToolbar;
    private MenuItem postMenuItem;

    /**
     * True while the app bar's vertical offset is 0 or more; it is kept so a newly selected tab
     * can get the current value.
     */
    private Boolean isBarOnTop = true;
    private HashtagPageAdapter mTabAdapter;
    /**
     * Set by onPageSelected, or filled lazily with tab 0 on the first offset change if no page has
     * been selected yet.
     */
    private HashtagVideoFragment currentFragment;
    private UserInfo mCacheInfo;
    private String   mTagText;

    /**
     * Both overloads put the tag under the same extra key that initialView reads; this one lets
     * the caller receive a result.
     */
    public static void launch(final BaseActivity context,final String tagText, final int requestCode) {
        Intent intent = new Intent(context, HashtagPageActivity.class);
        intent.putExtra("intent_param_param", tagText);
        context.startActivityForResult(intent, requestCode);
    }

    public static void launch(final BaseActivity context, final String tagText) {
        Intent intent = new Intent(context, HashtagPageActivity.class);
        intent.putExtra("intent_param_param", tagText);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // when succeed login jump to shoot
        if (requestCode == 2025
                && resultCode == Activity.RESULT_OK) {
            RecordActivity.launch(this, mTagText);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_hashtag_page;
    }

    @Override
    public void initialView() {
        // Read before the views are set up because initialData and goShootView both rely on
        // mTagText; a missing extra leaves it null and the title shows "#null".
        mTagText = getIntent().getStringExtra("intent_param_param");

        mTitle = findViewById(R.id.activity_hashtag_page_title);
        mOfficialText = findViewById(R.id.fragment_hashtag_offical_text);
        mTabLayout = findViewById(R.id.fragment_hashtag_tabLayout);
        mViewPager = findViewById(R.id.fragment_hashtag_viewPager);
        mPostViewBtn = findViewById(R.id.fragment_hashtag_post_btn);
        mAppBar = findViewById(R.id.fragment_hashtag_appbar);
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.activity_mimic_title_bar_back_normal);
        setSupportActionBar(mToolbar);
        // The home arrow's click arrives in onOptionsItemSelected as android.R.id.home and
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setListener() {
        // set up shoot view
        mPostViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             goShootView();
            }
        });
        // set up offset listener
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // offset >= 0 means that the AppBar is on top
                if (verticalOffset >= 0) {
                    isBarOnTop = true;
                    if (mOfficialText.getVisibility() != View.VISIBLE)
                        mOfficialText.setVisibility(View.VISIBLE);
                } else {
                    isBarOnTop = false;
                    if (mOfficialText.getVisibility() != View.INVISIBLE)
                        mOfficialText.setVisibility(View.INVISIBLE);
                }

                // while the toolbar is in sight show the posting btn, otherwise show the menu item
                if (verticalOffset > -mToolbar.getHeight()) {
                    onMenuItemChanged(false);
                    if (mPostViewBtn.getVisibility() != View.VISIBLE)
                        mPostViewBtn.setVisibility(View.VISIBLE);
                } else {
                    onMenuItemChanged(true);
                    if (mPostViewBtn.getVisibility() != View.INVISIBLE)
                        mPostViewBtn.setVisibility(View.INVISIBLE);
                }
                // get current fragment
                if (currentFragment == null)
                    currentFragment = (HashtagVideoFragment)mTabAdapter.getItem(0);
                // pass the bar position on to the fragment
                if ((currentFragment != null) && (currentFragment.isBarOntop != isBarOnTop)) {
                    currentFragment.setBarPosoiton(isBarOnTop);
                }
            }
        });
        //set up pager listener
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab's item must be a HashtagVideoFragment, or this cast throws.
                currentFragment = (HashtagVideoFragment)mTabAdapter.getItem(position);
                //set on Bar position
                if (currentFragment != null) {
                    // Sent without comparing, so a tab that was offscreen while the bar moved
                    // picks up the current position at once.
                    currentFragment.setBarPosoiton(isBarOnTop);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initialData() {
        if (mCacheInfo == null)
            mCacheInfo = new UserInfo(HashtagPageActivity.this);
        // set title and tabs
        mTitle.setText("#" + mTagText);
        // The tab titles come from the discover tab array; its length sets how many tabs the
        // adapter offers.
        String[] tabTitle = getResources().getStringArray(R.array.fragment_discover_tab);
        mTabAdapter = new HashtagPageAdapter(getSupportFragmentManager(), tabTitle, mTagText);
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    public void setOfficialText(String text) {
        // Null or empty text leaves the current official text in place instead of clearing it.
        if (!TextUtils.isEmpty(text)) {
            mOfficialText.setText(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 2 is the "post" item added in onCreateOptionsMenu.
            case 2:
                goShootView();
                break;
            case android.R.id.home:
                finish();
                break;
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item starts visible; the offset listener then hides it until the toolbar scrolls out
        // of sight.
        postMenuItem = menu.add(0, 2, Menu.NONE, "post")
                .setIcon(R.drawable.activity_hashtag_page_shoot_icon);
        postMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    public void onMenuItemChanged(boolean isShow) {
        // Null until onCreateOptionsMenu has run, so offset changes before the menu exists are
        // ignored.
        if (postMenuItem != null) {
            if (postMenuItem.isVisible() != isShow) {
                postMenuItem.setVisible(isShow);
            }
        }
    }

    public void goShootView() {
        // mCacheInfo is created in initialData; the stored bduss value decides whether the user
        // counts as logged in.
        if (LoginController.isLogin(mCacheInfo.getBduss())) {
            RecordActivity.launch(this, mTagText);
        } else {
            // Same request code that onActivityResult checks, so a successful login continues
            // straight to recording.
            LoginController.startLoginActivityForResult(this,
                    2025);
            LoginPageRefererStatistics.reportLoginPageReferer("default");
        }
    }
}
