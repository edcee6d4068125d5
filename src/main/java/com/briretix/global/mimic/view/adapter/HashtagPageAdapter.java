/*
 * Supplies the tab fragments of a hashtag screen: one HashtagVideoFragment per tab title, each
 * given its position, the hashtag text and a numeric third argument. Each fragment is created once
 * per position and kept in a map, so later getItem calls for that position return the same
 * instance.
 */
package com.briretix.global.mimic.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briretix.global.mimic.view.fragment.HashtagVideoFragment;

import java.util.HashMap;

public class HashtagPageAdapter extends FragmentPagerAdapter {

    private String[] mTabs;
    /**
     * Fragments keyed by tab position; entries are never removed.
     */
    private HashMap<Integer, Fragment> mCacheFragment;
    private String mTagText;

    public HashtagPageAdapter(FragmentManager manager, String[] tabs, String tagText) {
        super(manager);
        mTabs = tabs;
        mCacheFragment = new HashMap<>();
        mTagText = tagText;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (mCacheFragment.containsKey(position)) {
            fragment = mCacheFragment.get(position);
        } else {
            // The first tab gets 4 as the third argument and every other tab gets 5.
            if (position == 0) {
                fragment = HashtagVideoFragment.newInstance(position, mTagText, 4);
            } else {
                fragment = HashtagVideoFragment.newInstance(position, mTagText, 5);
            }
            mCacheFragment.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The tab count equals the number of titles, or zero when none were given.
        return mTabs != null ? mTabs.length : 0;
    }

    public CharSequence getPageTitle(int position) {
        return mTabs[position];
    }
}
