/*
 * Shows a tabbed pager of voice categories. On first setup it asks the server for the category
 * list, puts a local "POPULAR" category in front and builds one page per category. The pages are
 * VoiceLibrarySoundBroadSubFragment objects, created lazily by the inner adapter and kept in
 * mCacheFragment by position. That map can be handed in through the constructor, so another
 * instance can reuse the same pages. renderKindFragment ties the tabs to the pager and keeps
 * currentFragment on the cached page under the pager. itemChange passes a changed voice item to
 * every cached page.
 */
package com.briretix.global.mimic.view.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.VoiceBean;
import com.briretix.global.mimic.network.http.bean.VoiceKindBean;
import com.briretix.global.mimic.network.http.bean.VoiceKindResponseBean;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceLibrarySoundBroadFragment extends BaseFragment {

    private TabLayout mTabLayout;
    public ViewPager mViewPager;
    private ScrollTapRefreshLayout mCommonTabRefreshLayout;
    private FragmentAdapter mAdapter;
    /**
     * Set from the page listeners by reading the cache, so it is null for a position whose page
     * has not been built yet.
     */
    private VoiceLibrarySoundBroadSubFragment currentFragment;
    /**
     * Null means the categories were never requested; after a successful load it holds POPULAR
     * followed by the server categories.
     */
    private ArrayList<VoiceKindBean> mTitle;
    public HashMap<Integer,VoiceLibrarySoundBroadSubFragment> mCacheFragment;

    public VoiceLibrarySoundBroadFragment() {
        this(new HashMap<Integer, VoiceLibrarySoundBroadSubFragment>());
    }

    /**
     * The given map becomes the page cache that the adapter reads and writes; the no-argument
     * constructor passes a new empty map.
     */
    public VoiceLibrarySoundBroadFragment(HashMap<Integer, VoiceLibrarySoundBroadSubFragment> CacheFragment) {
        super();
        this.mCacheFragment = CacheFragment;

    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_voice_library_sound_broad;
    }

    @Override
    public void initialView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mCommonTabRefreshLayout = (ScrollTapRefreshLayout) findViewById(R.id.dialog_voice_tab_layout);

    }

    @Override
    public void setListener() {

        // The empty list is set before the request goes out, so a second call while the request is
        // pending renders zero pages instead of sending another request.
        if (mTitle == null){
            mTitle = new ArrayList<>();
            requsetVoiceKind();
        }else {
            renderKindFragment(mTitle);
        }
    }

    @Override
    public void initialData() {
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * Reads keys 0 to size-1, the positions the adapter stores, and skips any key that maps to
     * null.
     */
    public void itemChange(VoiceBean data){
        if(mCacheFragment != null){
            int size = mCacheFragment.size();
            for(int i = 0;i<size;i++){
                VoiceLibrarySoundBroadSubFragment soundBroadSubFragment =  mCacheFragment.get(i);
                if(soundBroadSubFragment == null){
                    continue;
                }
                soundBroadSubFragment.change(data);
            }
        }
    }

    private void requsetVoiceKind() {
        RequestManager.addRequest(RequestHttpApi.requestVoiceKindName(new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest baseRequest, ResponseBean responseBean) {

                // Only a non-null body whose message reports success reaches the success handler;
                // a null body, a null message or a failed status all go to the failure handler
                // with no error.
                if (responseBean != null && responseBean.message != null) {
                    if (responseBean.message.isSuccess()) {
                        handleRequsetVoiceListSuccess((VoiceKindResponseBean) responseBean);
                    } else {
                        handleRequestVoiceListFailed(null);
                    }
                } else {
                    handleRequestVoiceListFailed(null);
                }
            }

            @Override
            public void onErrorResponse(BaseRequest baseRequest, VolleyError volleyError) {
                handleRequestVoiceListFailed(volleyError);
            }
        }));
    }

    /**
     * The server list becomes mTitle, and POPULAR is inserted at index 0, which shifts the server
     * categories up by one. For example, a reply of [A, B] gives the tabs POPULAR, A, B. A null
     * reply or a null result shows the network error view instead.
     */
    private void handleRequsetVoiceListSuccess(VoiceKindResponseBean responseBean) {
        if (null != responseBean && null != responseBean.result) {
            mTitle = responseBean.result;
            VoiceKindBean popularKind = new VoiceKindBean();
            popularKind.cate_name="POPULAR";
            popularKind.id = "POPULAR";
            mTitle.add(0,popularKind);
            renderKindFragment(mTitle);
        } else {
            mCommonTabRefreshLayout.displayNetworkErrorView();
        }

    }

    private void handleRequestVoiceListFailed(VolleyError volleyError) {
    }

    /**
     * Builds a new adapter on the child fragment manager for the given list. setupWithViewPager
     * creates the tabs from getPageTitle, and the tab listener set after it moves the pager to the
     * tapped tab.
     */
    public void renderKindFragment(ArrayList<VoiceKindBean> Title){
        mAdapter = new FragmentAdapter(getChildFragmentManager(), Title);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame, so during a drag currentFragment follows the page at
                // the left edge of the view.
                currentFragment = (VoiceLibrarySoundBroadSubFragment) mAdapter.getFragment(position);
            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = (VoiceLibrarySoundBroadSubFragment) mAdapter.getFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * The page titles come from the list given to the constructor, but getItem reads ids from the
     * outer mTitle; every call here passes mTitle itself.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<VoiceKindBean> voiceTiltes;
        /**
         * This field hides the outer currentFragment and only holds the last page returned by
         * getItem.
         */
        private Fragment currentFragment;

        public FragmentAdapter(FragmentManager fm, ArrayList<VoiceKindBean> titles) {
            super(fm);
            voiceTiltes = titles;
        }

        @Override
        public int getCount() {
            return voiceTiltes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return voiceTiltes.get(position).cate_name;
        }

        @Override
        public Fragment getItem(int position) {

            VoiceLibrarySoundBroadSubFragment tmpFragment;
            // The pager calls getItem only when its fragment manager has no page for that
            // position. Taking a cached page first keeps one object per position across adapter
            // rebuilds.
            if(mCacheFragment.containsKey(position)){
                tmpFragment = mCacheFragment.get(position);
            }else{

                // Only position 0, the local POPULAR category, is built with the extra true flag.
                if(position ==0){
                    tmpFragment =  VoiceLibrarySoundBroadSubFragment.newInstance(position, mTitle.get(position).id,true);
                }else{
                    tmpFragment =  VoiceLibrarySoundBroadSubFragment.newInstance(position, mTitle.get(position).id);
                }

                mCacheFragment.put(position,tmpFragment);
            }
            currentFragment = tmpFragment;
            return currentFragment;
        }

        /**
         * Returns null for a position the pager has not created yet.
         */
        public Fragment getFragment(int pos){
            return mCacheFragment.get(pos);
        }
    }
}
