/*
 * Supplies the pages of a tabbed pager for one user's videos. Page 0 is a
 * PersonalUploadVideoFragment built with that user's id, and every later page is a
 * LocalVideoFragment, each given its own position. The page count and titles come from the tab
 * array. Fragments are cached by position in mCacheFragment, so a repeat getItem call for a
 * position returns the same instance.
 */
package com.briretix.global.mimic.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briretix.global.mimic.view.fragment.LocalVideoFragment;
import com.briretix.global.mimic.view.fragment.PersonalUploadVideoFragment;

import java.util.HashMap;

public class PersonalVideoTabAdapter extends FragmentPagerAdapter {
    private String[] mTabs;
    private String mUserId;
    private HashMap<Integer,Fragment> mCacheFragment;
    public PersonalVideoTabAdapter(FragmentManager fm, String[] tabs, String userId) {
        super(fm);
        mTabs=tabs;
        mCacheFragment=new HashMap<Integer,Fragment>();
        this.mUserId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragmentResult;
        if(mCacheFragment.containsKey(position))
        {
            fragmentResult=mCacheFragment.get(position);
        }
        else
        {
            if(position==0)
            {
                // Only the upload page receives the user id. Later pages are built without it.
                fragmentResult=PersonalUploadVideoFragment.newInstance(position, mUserId);
            }
            else
            {
                fragmentResult=LocalVideoFragment.newInstance(position);
            }
            mCacheFragment.put(position,fragmentResult);
        }
        return fragmentResult;
    }

    @Override
    public int getCount() {
        // A null tab array gives zero pages.
        return mTabs!=null?mTabs.length:0;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are taken by index, so positions must stay below the array length.
        return mTabs[position];
    }
}
