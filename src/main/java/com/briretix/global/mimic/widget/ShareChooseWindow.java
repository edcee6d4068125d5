/*
 * A bottom popup that offers share targets for one video. getInstance keeps at most one window,
 * weakly, and rebuilds it for a new context. Callers set the video and a WatermarkVideoInterface
 * before any share. The twitter and facebook paths request a watermark, report statistics, build a
 * ShareEntity, pass it to ThirdPlatformManager and toast the result. The instagram button only
 * asks the interface to load the watermarked video, and the public shareToIntagram shares the
 * local file. thirdPlatformShare routes by platform string.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.ShareStatistics;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformException;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;

import java.lang.ref.WeakReference;

/* This dialog is responsible for choosing to share to twitter, facebook or instagram */

public class ShareChooseWindow extends PopupWindow {

    private LayoutInflater  mInflater;
    private View            mRootView;
    private View            mShareLayout;

    private TextView        mClose;
    private TextView        mTwitter;
    private TextView        mFacebook;
    private TextView        mInstagram;

    /**
     * Weak, so the window does not keep its activity alive; each use checks get() for null first.
     */
    private WeakReference<Context> mReferenceContext;

    private VideoBean       mVideoBean;
    /**
     * Set only by thirdPlatformShare; the button paths leave it unchanged.
     */
    public String           mSharePlatform;

    /**
     * Created once and overwritten by each twitter or facebook share.
     */
    private ThirdPlatformManager.ShareEntity mShareEntity;

    private ShareChooseWindow.WatermarkVideoInterface mWaterVideoInterface;

    /**
     * Held weakly too: the screens that share keep the window, and no finished activity is kept
     * here.
     */
    private static WeakReference<ShareChooseWindow> mInstance = new WeakReference<>(null);

    private ShareChooseWindow() {
        // Not allow outside call
    }

    /**
     * One window per activity: a call from another activity than the last one's makes it anew, so
     * shares never start from a finished activity.
     */
    public static ShareChooseWindow getInstance(Context context) {
        // Lock-free check first, then a recheck under the lock. Contexts are compared by identity,
        // and a collected context reads as null, which never matches, so a new window is built.
        ShareChooseWindow instance = mInstance.get();
        if (instance == null || instance.mReferenceContext.get() != context) {
            synchronized (ShareChooseWindow.class) {
                instance = mInstance.get();
                if (instance == null || instance.mReferenceContext.get() != context) {
                    instance = new ShareChooseWindow(context);
                    mInstance = new WeakReference<>(instance);
                }
            }
        }

        return instance;
    }

    private ShareChooseWindow(Context context) {
        this(context, null);
    }

    private ShareChooseWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ShareChooseWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * mReferenceContext must be set before initializeView, which inflates from it.
     */
    private ShareChooseWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mReferenceContext = new WeakReference<>(context);
        initializeView();
        initializeListener();
        initializeData();
    }

    private void initializeData() {
        // Not do anything
    }

    /* Initialize videoBean */
    public void setVideoBean (VideoBean videoBean) {
        mVideoBean = videoBean;
    }

    private void initializeListener() {
        // Click Close Button to close ShareChooseWindow
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissPopWindow();
            }
        });

        // Click the Twitter button
        mTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the share starts, so it is not left showing behind
                // the share flow.
                dimissPopWindow();

                shareToTwitter();
            }
        });

        // Click the Facebook button
        mFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissPopWindow();

                shareToFacebook();
            }
        });

        // Click the Instagram button
        mInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimissPopWindow();

                // Does not share here. The interface loads the watermarked video, and
                // shareToIntagram does the actual share.
                mWaterVideoInterface.loadWatermarkVideo();
            }
        });

        // Distinguish between mShareLayout and outside click events
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The panel's top and the event's y are both measured within the root view. For
                // example, with top 600, releasing at y 400 dismisses and releasing at 700 keeps
                // it open. Every touch returns true, so all are consumed.
                int mPopBackgroundTop = mShareLayout.getTop();

                int y = (int) motionEvent.getY();

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < mPopBackgroundTop) {
                        dimissPopWindow();
                    }
                }

                return true;
            }
        });
    }

    /* Initialize overall view */
    private void initializeView() {
        // If the context is already collected, no views are inflated and no window content is set.
        if (mReferenceContext.get() != null) {
            mInflater  = LayoutInflater.from(mReferenceContext.get());
            mRootView  = mInflater.inflate(R.layout.widget_share_choose_window, null);

            mClose      = (TextView) mRootView.findViewById(R.id.widget_share_choose_window_close);
            mTwitter    = (TextView) mRootView.findViewById(R.id.widget_share_choose_window_twitter);
            mFacebook   = (TextView) mRootView.findViewById(R.id.widget_share_choose_window_facebook);
            mInstagram  = (TextView) mRootView.findViewById(R.id.widget_share_choose_window_instagram);

            mShareLayout = mRootView.findViewById(R.id.widget_share_choose_window_layout);

            setContentView(mRootView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setAnimationStyle(R.style.PopAnimationBottom);
            ColorDrawable drawable = new ColorDrawable(0xB0000000);
            setBackgroundDrawable(drawable);
        }
    }

    /* Close the current popup window */
    private void dimissPopWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    /* Builds the share entity for facebook or twitter from the current video */
    private ThirdPlatformManager.ShareEntity createShareEntity(String platform) {
        if (mShareEntity == null) {
            mShareEntity = new ThirdPlatformManager.ShareEntity();
        }

        if (mReferenceContext.get() != null) {
            Context context = mReferenceContext.get();

            // Any platform other than "facebook" gets the twitter texts and tag. Texts are
            // formatted from nick_name and title, and the url is built from the video id and a
            // fixed per-platform tag. If the context is gone, the entity is returned without these
            // updates.
            if ("facebook".equals(platform)) {
                mShareEntity.mTitle = context.getString(R.string.third_facebook_title, mVideoBean.nick_name, mVideoBean.title);
                mShareEntity.mDescription = context.getString(R.string.third_facebook_description, mVideoBean.nick_name, mVideoBean.title);
                mShareEntity.mUrl = String.format("http://www.share-site.example/video/%s?tn=%s", mVideoBean.id, "9910001");
            } else {
                mShareEntity.mDescription = context.getString(R.string.third_twitter_description, mVideoBean.nick_name, mVideoBean.title);
                mShareEntity.mTitle = mVideoBean.title;
                mShareEntity.mUrl = String.format("http://www.share-site.example/video/%s?tn=%s", mVideoBean.id, "9910002");
            }
            mShareEntity.mImageUrl = mVideoBean.cover_addr;
            mShareEntity.mPlatform = platform;
            mShareEntity.mShareMode = ThirdPlatformManager.ShareEntity.ShareMode.DIALOG;
        }

        return mShareEntity;
    }

    /* Builds the instagram share entity for a local video */
    private ThirdPlatformManager.ShareEntity createShareEntity(String title, String videoPath) {
        // A fresh entity each time; the cached mShareEntity is not touched.
        ThirdPlatformManager.ShareEntity shareEntity = new ThirdPlatformManager.ShareEntity(title, videoPath);
        shareEntity.mPlatform = "instagram";

        return shareEntity;
    }

    /* share twitter */
    private void shareToTwitter() {
        // Order: watermark request, both statistics reports, then the share itself.
        mWaterVideoInterface.sendWatermarkRequest();
        MimicStatistics.reportSharingBehavior("share_twitter", mVideoBean.id);
        reportShare("share_twitter");

        if (mReferenceContext.get() != null) {
            Context context = mReferenceContext.get();

            // Only a BaseActivity context starts the share; any other context stops after
            // reporting.
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                ThirdPlatformManager.getInstance(activity).thirdPlatformShare(activity, createShareEntity("twitter"), new ThirdPlatformManager.ThirdPlatformListener() {
                    @Override
                    public void onSuccess(Object result) {
                        Toast.makeText(context, R.string.third_facebook_share_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(ThirdPlatformException exception) {
                        Toast.makeText(context, R.string.third_facebook_share_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /* share instagram */
    public void shareToIntagram() {
        reportShare("share_instagram");

        // The local file to share is resolved from the watermarked video address.
        String path = DownloadUtil.getPlayPath(mVideoBean.waterVideoAddress);
        if (mReferenceContext.get() != null) {
            Context context = mReferenceContext.get();
            BaseActivity activity = (BaseActivity) context;
            ThirdPlatformManager.getInstance(activity).thirdPlatformShare(activity, createShareEntity(mVideoBean.title, path), new ThirdPlatformManager.ThirdPlatformListener() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailed(ThirdPlatformException exception) {
                    // A missing app gets its own message; every other failure shows the generic
                    // one.
                    if(exception.getStatusCode() == ThirdPlatformException.NOT_INSTALL_APP) {
                        ToastUtil.displayToast(context,R.string.please_install_instagram);
                    } else {
                        ToastUtil.displayToast(context,R.string.share_to_instagram_failed);
                    }

                }
            });
        }
    }

    /* share facebook */
    private void shareToFacebook() {
        mWaterVideoInterface.sendWatermarkRequest();
        MimicStatistics.reportSharingBehavior("share_facebook", mVideoBean.id);
        reportShare("share_facebook");

        if (mReferenceContext.get() != null) {
            Context context = mReferenceContext.get();

            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                ThirdPlatformManager.getInstance(activity).thirdPlatformShare(activity, createShareEntity("facebook"), new ThirdPlatformManager.ThirdPlatformListener() {
                    @Override
                    public void onSuccess(Object result) {
                        Toast.makeText(context, R.string.third_facebook_share_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(ThirdPlatformException exception) {
                        Toast.makeText(context, R.string.third_facebook_share_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Nothing is reported when the video has no user_id. A match with the current user id tags
     * "myprofile"; any mismatch, including a null current id, tags "otherprofile".
     */
    private void reportShare(String sharePlatform) {
        // Statistics are distinguished for a Tag with myprofile or otherprofile
        if (mVideoBean.user_id != null) {
            if (mVideoBean.user_id.equals(mWaterVideoInterface.getCurentUserId())) {
                ShareStatistics.reportShare("myprofile", mVideoBean.id, sharePlatform);
            } else {
                ShareStatistics.reportShare("otherprofile", mVideoBean.id, sharePlatform);
            }
        }
    }

    public void thirdPlatformShare(String platform) {
        mSharePlatform = platform;
        // Strings outside the three cases show a failure toast, but only if the context is still
        // alive.
        switch (platform) {
            case "twitter": {
                shareToTwitter();
                break;
            }
            case "facebook": {
                shareToFacebook();
                break;
            }
            case "instagram": {
                shareToIntagram();
                break;
            }
            default: {
                if (mReferenceContext.get() != null) {
                    Toast.makeText(mReferenceContext.get(), R.string.third_share_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /* obtain WatermarkVideoInterface */
    public void setWatermarkVideoInterface(ShareChooseWindow.WatermarkVideoInterface watermarkVideoInterface) {
        this.mWaterVideoInterface = watermarkVideoInterface;
    }

    /* Provides the watermark video requests and the current user id */
    public interface WatermarkVideoInterface {
        // Requests the watermarked video
        void sendWatermarkRequest();

        // Loads the watermarked video for sharing
        void loadWatermarkVideo();

        /**
         * Compared with the video's user_id in reportShare.
         */
        String getCurentUserId();
    }
}
