package com.briretix.global.mimic.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.Response;
import com.briretix.global.mimic.network.http.bean.VoiceLikeResponseBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.network.http.download.VoiceDownloader;
import com.briretix.global.mimic.view.adapter.SoundAggregationPageAdapter;
import com.briretix.global.mimic.view.controller.LoginController;

/**
 * The videos made with one sound, in hot and new tabs, with the sound's like and "use this sound".
 * Its fragments report the sound's like state and whether it was deleted.
 */
public class SoundAggregationPageActivity extends BaseActivity implements View.OnClickListener {
    private static final String SOUND_ADDR = "soundAddr";
    private static final String SOUND_ID = "soundId";
    private static final String SOUND_TITLE = "soundTitle";
    private static final String USER_ID = "userId";
    private static final String NICK_NAME = "nickName";

    private TextView mTitle;
    private TextView mLike;
    private TextView mUse;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private UserInfo mCacheInfo;
    private String mSoundAddr, mSoundId, mSoundTitle, mUserId, mNickName;
    private boolean mDownloadPending;
    private final Handler mDownloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VoiceDownloader.MESSAGE_DOWNLOAD_COMPLEMENT && mSoundAddr.equals(msg.obj)) {
                startRecord();
            }
        }
    };

    /**
     * From an activity the page is opened for result 2007, which the recording started here
     * returns.
     */
    public static void launch(Context ctx, String soundAddr, String soundId, String soundTitle, String userId, String nickName) {
        Intent intent = new Intent(ctx, SoundAggregationPageActivity.class);
        intent.putExtra(SOUND_ADDR, soundAddr);
        intent.putExtra(SOUND_ID, soundId);
        intent.putExtra(SOUND_TITLE, soundTitle);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(NICK_NAME, nickName);
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, 2007);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_sound_aggregation_page;
    }

    @Override
    public void initialView() {
        mTitle = (TextView) findViewById(R.id.activity_sound_aggregation_title);
        mLike = (TextView) findViewById(R.id.activity_sound_aggregation_like);
        mUse = (TextView) findViewById(R.id.activity_sound_aggregation_use);
        mTabLayout = (TabLayout) findViewById(R.id.activity_sound_aggregation_tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.activity_sound_aggregation_viewPager);
    }

    @Override
    public void initialData() {
        mCacheInfo = new UserInfo(this);
        Intent intent = getIntent();
        mSoundAddr = intent.getStringExtra(SOUND_ADDR);
        mSoundId = intent.getStringExtra(SOUND_ID);
        mSoundTitle = intent.getStringExtra(SOUND_TITLE);
        mUserId = intent.getStringExtra(USER_ID);
        mNickName = intent.getStringExtra(NICK_NAME);
        mTitle.setText(mSoundTitle);
        mViewPager.setAdapter(new SoundAggregationPageAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.fragment_discover_tab), mSoundId));
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void setListener() {
        findViewById(R.id.activity_sound_aggregation_back).setOnClickListener(this);
        mLike.setOnClickListener(this);
        mUse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLike) {
            likeSound();
        } else if (v == mUse) {
            useSound();
        } else {
            finish();
        }
    }

    public void setLikeStatusView(boolean liked) {
        mLike.setSelected(liked);
    }

    /**
     * A deleted sound ("1") can no longer be recorded with.
     */
    public void setmSoundDeleted(String isDelete) {
        mUse.setVisibility("1".equals(isDelete) ? View.GONE : View.VISIBLE);
    }

    private void likeSound() {
        if (!LoginController.isLogin(mCacheInfo.getBduss())) {
            LoginController.startLoginActivityForResult(this, 2034);
            return;
        }
        final boolean like = !mLike.isSelected();
        RequestManager.addRequest(RequestHttpApi.requestLikeVoice(mCacheInfo.getBduss(), mSoundId, like,
                new MimicRequestListener<VoiceLikeResponseBean>() {
            @Override
            public void onResponse(BaseRequest request, VoiceLikeResponseBean entry) {
                if (entry != null && entry.message != null) {
                    if (entry.message.isSuccess()) {
                        setLikeStatusView(like);
                    } else if (entry.message.code == Response.COMMON_NEED_LOGIN) {
                        LoginController.startLoginActivityForResult(SoundAggregationPageActivity.this, 2034);
                    }
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
            }
        }));
    }

    private void useSound() {
        if (!LoginController.isLogin(mCacheInfo.getBduss())) {
            LoginController.startLoginActivityForResult(this, 2030);
            return;
        }
        VoiceDownloader.getLoader().setHandler(mDownloadHandler);
        mDownloadPending = true;
        if (VoiceDownloader.getLoader().download(mSoundAddr) == VoiceDownloader.URL_IS_DOWNLOADED) {
            startRecord();
        }
    }

    private void startRecord() {
        VoiceDownloader.getLoader().resetHandler();
        mDownloadPending = false;
        RecordActivity.launchFromSoundAggrPage(this, DownloadUtil.getVoiceDirPath() + "/" + DownloadUtil.getFileName(mSoundAddr),
                mSoundAddr, mSoundId, mSoundTitle, mUserId, mNickName);
    }

    @Override
    protected void onDestroy() {
        if (mDownloadPending) {
            VoiceDownloader.getLoader().resetHandler();
            mDownloadPending = false;
        }
        mDownloadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 2007) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 2030) {
            useSound();
        } else if (requestCode == 2034) {
            likeSound();
        }
    }
}
