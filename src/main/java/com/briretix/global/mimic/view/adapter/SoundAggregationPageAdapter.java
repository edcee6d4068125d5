/*
 * Supplies one SoundAggregationVideoFragment per tab title, all built for the same sound id. Each
 * fragment is stored by position, so later requests and getFragment return that same instance.
 * Position 0 passes 6 as the third argument, and every other position passes 7.
 */
package com.briretix.global.mimic.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briretix.global.mimic.view.fragment.SoundAggregationVideoFragment;

import java.util.HashMap;

public class SoundAggregationPageAdapter extends FragmentPagerAdapter {
    private String[] mTabs;
    /**
     * Maps position to fragment and is filled lazily by getItem; getFragment returns null for a
     * position not yet requested.
     */
    private HashMap<Integer, Fragment> mCacheFragment;
    private Fragment mCurrentFragment;
    private String mSoundId;


    public SoundAggregationPageAdapter(FragmentManager fm, String[] tabs , String mSoundId) {
        super(fm);
        mTabs = tabs;
        mCacheFragment = new HashMap<>();
        this.mSoundId=mSoundId;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (mCacheFragment.containsKey(position)) {
            fragment = mCacheFragment.get(position);
        } else {

          if(position == 0){
              fragment = SoundAggregationVideoFragment.newInstance(position,mSoundId,6);

          }else{
              fragment = SoundAggregationVideoFragment.newInstance(position,mSoundId,7);
          }
            mCacheFragment.put(position, fragment);
        }
        // FragmentPagerAdapter calls getItem only when its FragmentManager lacks the page, so this
        // holds the page requested most recently, not necessarily the one on screen.
        mCurrentFragment = fragment;
        return fragment;
    }
    @Override
    public int getCount() {
        return mTabs != null ? mTabs.length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes mTabs directly, so it needs a non-null tab array and a position below getCount.
        return mTabs[position];
    }

    public Fragment getFragment(int pos){
        return mCacheFragment.get(pos);
    }

}
