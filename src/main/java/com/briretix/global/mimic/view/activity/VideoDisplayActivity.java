/*
 * Plays a list of videos in a full-screen fragment for the screen that opened it. Each launch
 * variant stores the list in the application object under one shared key. Only the content type,
 * start position and optional hashtag, sound id, user id or load-more tag go into the intent as
 * extras. onCreate takes the list back with getAndRemove, so it is consumed once. initialData
 * builds a VideoDisplayFragment from the content type and hashtag and swaps it into the container.
 * onActivityResult forwards each result to that fragment and turns some request codes into this
 * activity's own result.
 */
package com.briretix.global.mimic.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.briretix.global.mimic.MimicApplication;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.view.fragment.VideoDisplayFragment;
import com.briretix.global.mimic.widget.SwipeUpUserGuideView;

import java.util.ArrayList;

public class VideoDisplayActivity extends BaseActivity {

    /**
     * Intent extra keys; of these, only CONTENT_TYPE and HASHTAG_TEXT are read back in this class.
     */
    public static final String CONTENT_TYPE = "contentType";
    public static final String LOADMORE_TAG_ID = "load_more_id";
    public static final String HASHTAG_TEXT = "hashtagText";
    public static final String SOUND_ID = "soundId";
    public static final String POSITION = "position";
    public static final String USER_ID = "userId";
    /**
     * Set in initialData and null until then, which is why onActivityResult checks it.
     */
    private VideoDisplayFragment mFragment;
    private View mBack;
    private int mContentType;
    private String mHashtag;
    /**
     * Built by createArgs on first use and reused after that.
     */
    private Bundle mDiscoverBundle;
    private SwipeUpUserGuideView mUserGuideView;
    private UserInfo mCacheInfo;
    /**
     * Filled in onCreate from the application object; stays null when nothing of ArrayList type
     * was stored under the key.
     */
    public ArrayList<VideoBean> videoBeanList;

    /**
     * All launch variants share one application key, so a second launch before this activity's
     * onCreate runs overwrites the first list.
     */
    public static void launch(Activity activity, int contentType, ArrayList<VideoBean> datalist,int position) {
        Intent intent = new Intent(activity, VideoDisplayActivity.class);
        intent.putExtra(CONTENT_TYPE, contentType);
        ((MimicApplication)activity.getApplication()).put("com.briretix.global.mimic.view.fragment.DiscoverContentFragment_0",datalist);
        intent.putExtra(POSITION, position);
        activity.startActivity(intent);
    }

    /**
     * Also stores the user id and load-more tag as extras, which this class does not read itself.
     */
    public static void launch(Activity activity, int contentType, ArrayList<VideoBean> datalist,int position,String uid,String loadMoreTag){
        Intent intent = new Intent(activity, VideoDisplayActivity.class);
        intent.putExtra(CONTENT_TYPE,contentType);
        intent.putExtra(USER_ID,uid);
        intent.putExtra(LOADMORE_TAG_ID,loadMoreTag);
        ((MimicApplication)activity.getApplication()).put("com.briretix.global.mimic.view.fragment.DiscoverContentFragment_0",datalist);
        intent.putExtra(POSITION,position);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, int contentType, String tagText,ArrayList<VideoBean> datalist,
                              int position) {
        Intent intent = new Intent(activity, VideoDisplayActivity.class);
        intent.putExtra(CONTENT_TYPE, contentType);
        ((MimicApplication)activity.getApplication()).put("com.briretix.global.mimic.view.fragment.DiscoverContentFragment_0",datalist);
        intent.putExtra(POSITION, position);
        intent.putExtra(HASHTAG_TEXT, tagText);
        activity.startActivity(intent);
    }

    /**
     * Works like the hashtag launch, but the text goes under SOUND_ID, so initialData does not
     * pass it to the fragment as a hashtag.
     */
    public static void launchFromSoundAggr(Activity activity, int contentType, String tagText,ArrayList<VideoBean> datalist,
                              int position) {
        Intent intent = new Intent(activity, VideoDisplayActivity.class);
        intent.putExtra(CONTENT_TYPE, contentType);
        ((MimicApplication)activity.getApplication()).put("com.briretix.global.mimic.view.fragment.DiscoverContentFragment_0",datalist);
        intent.putExtra(POSITION, position);
        intent.putExtra(SOUND_ID, tagText);
        activity.startActivity(intent);
    }

    /**
     * Starts for a result so the caller gets the codes set in onActivityResult.
     */
    public static void launch(Activity activity, int contentType, ArrayList<VideoBean> dataList, int position,
                              int requestCode) {
        Intent intent = new Intent(activity, VideoDisplayActivity.class);
        intent.putExtra(CONTENT_TYPE, contentType);
        ((MimicApplication)activity.getApplication()).put("com.briretix.global.mimic.view.fragment.DiscoverContentFragment_0",dataList);
        intent.putExtra(POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getAndRemove clears the entry, so a recreated activity finds nothing and videoBeanList
        // stays null. This runs before super.onCreate so the list is in place before the base
        // class continues.
        Object object = ((MimicApplication)getApplication()).getAndRemove("com.briretix.global.mimic.view.fragment.DiscoverContentFragment_0");
        if(object instanceof ArrayList){
            videoBeanList = (ArrayList<VideoBean>)object;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_discover_video_play;
    }

    @Override
    public void initialView() {
        mBack = findViewById(R.id.activity_video_back);
        mUserGuideView = findViewById(R.id.activity_main_user_guide);
    }

    @Override
    public void initialData() {
        // Must exist before displayMainUserGuide reads its flag.
        mCacheInfo = new UserInfo(VideoDisplayActivity.this);
        displayMainUserGuide();
        if (getIntent() != null) {
            // A missing content type defaults to 0.
            mContentType = getIntent().getIntExtra(CONTENT_TYPE, 0);
            mHashtag = getIntent().getStringExtra(HASHTAG_TEXT);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        mFragment = new VideoDisplayFragment();
        // A null or empty hashtag is not passed to the fragment.
        if (!TextUtils.isEmpty(mHashtag)) {
            mFragment.setHashtag(mHashtag);
        }
        // Has to come after mContentType is read, because createArgs captures the value on its
        // first call.
        mFragment.setArguments(createArgs());
        ft.replace(R.id.container, mFragment);
        ft.commit();
    }

    @Override
    public void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment sees every result before the request-code checks below.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }

        // A successful 2009 request closes this screen with result 2000. A 2022 request answered
        // with 2001 passes that code and its data back without finishing. A successful 2007
        // request sets RESULT_OK without finishing.
        if(requestCode == 2009 && resultCode == RESULT_OK ){
            this.setResult(2000);
            this.finish();
        }

        if(requestCode == 2022 && resultCode == 2001){
            this.setResult(2001,data);
        }

        if(requestCode == 2007 && resultCode == RESULT_OK){
            this.setResult(RESULT_OK);
        }
    }

    private Bundle createArgs() {
        // Only the first call builds the bundle, so later changes to mContentType do not reach it.
        if (mDiscoverBundle == null) {
            mDiscoverBundle = new Bundle();
            mDiscoverBundle.putInt("intent_param_param", mContentType);
        }
        return mDiscoverBundle;
    }

    private void displayMainUserGuide() {
        // The guide appears once: the flag is saved as shown on first display, so later opens hide
        // it.
        if (!mCacheInfo.getDisplayUserGuide()) {
            mUserGuideView.setVisibility(View.VISIBLE);
            mCacheInfo.setDisplayedUserGuide(true);
        } else {
            mUserGuideView.setVisibility(View.GONE);
        }
    }
}
