/*
 * Supplies the pages of a tabbed video pager. Page 0 is an UploadVideoFragment and every later
 * page is a LocalVideoFragment, each given its own position. The page count and titles come from
 * the tab array passed at construction. Fragments are kept in mCacheFragment by position, so a
 * repeat getItem call for a position returns the same instance.
 */
package com.briretix.global.mimic.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briretix.global.mimic.view.fragment.LocalVideoFragment;
import com.briretix.global.mimic.view.fragment.UploadVideoFragment;

import java.util.HashMap;

public class MineVideoTabAdapter extends FragmentPagerAdapter {
    private String[] mTabs;
    private HashMap<Integer,Fragment> mCacheFragment;
    public MineVideoTabAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        mTabs=tabs;
        mCacheFragment=new HashMap<Integer,Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragmentResult;
        // A cached fragment is returned as is, with no new instance built.
        if(mCacheFragment.containsKey(position))
        {
            fragmentResult=mCacheFragment.get(position);
        }
        else
        {
            if(position==0)
            {
                fragmentResult=UploadVideoFragment.newInstance(position);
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
