/*
 * Hosts the two video feeds as pages of a ViewPager with fixed tabs. Page 0 is the content
 * fragment for type 0 and page 1 the one for type 1, titled from a string array resource. The
 * pager adapter is built once and reused whenever initialData runs again. It uses the child
 * fragment manager, so the pages belong to this fragment.
 */
package com.briretix.global.mimic.view.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.briretix.global.mimic.R;

public class DiscoverFragment extends BaseFragment {
    public static String TAG = "DiscoverFragment";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private DiscoverFragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_discover;
    }

    @Override
    public void initialView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_indicator);
    }

    @Override
    public void setListener() {
        
    }

    @Override
    public void initialData() {
        initTabItem();
    }

    private void initTabItem() {
        if (mFragmentPagerAdapter == null) {
            String[] tabTitles = getResources().getStringArray(R.array.fragment_discover_tab);
            // Titles are looked up by page position, so the string array must hold at least two
            // entries.
            mFragmentPagerAdapter = new DiscoverFragmentPagerAdapter(getChildFragmentManager(), new Fragment[]{DiscoverContentFragment.newInstance(0), DiscoverContentFragment.newInstance(1)}, tabTitles);
        }

        mViewPager.setAdapter(mFragmentPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set first.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private class DiscoverFragmentPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] mFragments;
        private String[] mTitle;

        public DiscoverFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
            super(fm);
            mFragments = fragments;
            mTitle = titles;

            // A null array becomes an empty one, so getCount returns 0 and getItem is never asked
            // for a page.
            if (mFragments == null) {
                mFragments = new Fragment[]{};
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments != null ? mFragments.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle[position];
        }
    }
}
