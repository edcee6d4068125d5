/*
 * Builds a share dialog with close, facebook and twitter buttons and sends shares through
 * ThirdPlatformManager. The constructor sets the dialog to 90% of screen width and wires the
 * buttons: close dismisses the dialog, while the two share buttons only forward to listeners the
 * caller sets, which can then call shareToFacebook or shareToTwitter. Each share method reports a
 * statistics event, builds a ShareEntity with createShareEntity and, on success, shows a toast,
 * closes the dialog and finishes the PreviewActivity hosting it. showDialog and closeDialog cast
 * the context to BaseActivity, so it must be one.
 */
package com.briretix.global.mimic.view.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.PreviewActivity;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformException;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;

public class ShareDialogController {

    private Context mContext;
    private Dialog mDialog;
    private ImageView mColoseBtn;
    private TextView mFacebookBtn;
    private TextView mTwitterBtn;

    // 开放Dialog dismiss 监听接口
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Replaces any earlier dismiss listener; it then fires for the close button and for the
        // dismiss after a successful share.
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        }
    }

    public interface Listener {
        void onBtnClick(View v);
    }

    /**
     * With no listener set, the share buttons do nothing, since they do not share on their own.
     */
    private Listener mOnFacebookBtnClickListener;
    private Listener mOnTwitterBtnClickListener;

    public void setOnFacebookBtnClickListener(Listener listener) {
        mOnFacebookBtnClickListener = listener;
    }

    public void setOnTwitterBtnClickListener(Listener listener) {
        mOnTwitterBtnClickListener = listener;
    }

    public ShareDialogController(Context context){
        mContext = context;
        mDialog = new Dialog(mContext, R.style.ShareDialog);
        mDialog.setContentView(R.layout.dialog_share);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a 1080 px wide screen gives a 972 px dialog, with the cast dropping any
        // fraction.
        params.width = (int)(ViewUtil.getScreenWidth() * 0.9);
        window.setAttributes(params);

        mColoseBtn = (ImageView) mDialog.findViewById(R.id.close_btn);
        mFacebookBtn = (TextView) mDialog.findViewById(R.id.facebook_btn);
        mTwitterBtn = (TextView) mDialog.findViewById(R.id.twitter_btn);
        // Routed through closeDialog, so a click while the activity is finishing does not dismiss.
        mColoseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        mFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnFacebookBtnClickListener != null) {
                    mOnFacebookBtnClickListener.onBtnClick(v);
                }
            }
        });
        mTwitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTwitterBtnClickListener != null) {
                    mOnTwitterBtnClickListener.onBtnClick(v);
                }
            }
        });
    }

    public void showDialog(){
        // Showing or dismissing a dialog on a finishing activity's window can throw a bad-token
        // error, so both actions check the activity first.
        if (checkActivity((BaseActivity) mContext)) {
            mDialog.show();
        }
    }

    public void closeDialog() {
        if (checkActivity((BaseActivity) mContext)) {
            mDialog.dismiss();
        }
    }

    public void shareToFacebook(final String videoId, String content, String imageUrl, String nickName) {
        // 发送分享埋点
        MimicStatistics.reportSharingBehavior("share_facebook", videoId);
        // The statistics report is sent first; if the context is not a BaseActivity, the share is
        // then skipped with no message.
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            ThirdPlatformManager.getInstance(activity).thirdPlatformShare(activity,
                    createShareEntity("facebook", videoId, content, imageUrl, nickName), new ThirdPlatformManager.ThirdPlatformListener() {
                @Override
                public void onSuccess(Object object) {
                    // Success closes the dialog and the page; failure only shows a toast, so the
                    // dialog stays open for another try.
                    Toast.makeText(mContext, R.string.third_facebook_share_success, Toast.LENGTH_SHORT).show();
                    closeDialog();
                    ((PreviewActivity)mContext).finish();
                }

                @Override
                public void onFailed(ThirdPlatformException exception) {
                    Toast.makeText(mContext, R.string.third_facebook_share_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same flow as shareToFacebook, with the "share_twitter" statistics key and the "twitter"
     * platform string.
     */
    public void shareToTwitter(final String videoId, String content, String imageUrl, String nickName) {
        // 发送分享埋点
        MimicStatistics.reportSharingBehavior("share_twitter", videoId);
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            ThirdPlatformManager.getInstance(activity).thirdPlatformShare(activity,
                    createShareEntity("twitter", videoId, content, imageUrl, nickName),
                    new ThirdPlatformManager.ThirdPlatformListener() {
                        @Override
                        public void onSuccess(Object object) {
                            Toast.makeText(mContext, R.string.third_facebook_share_success, Toast.LENGTH_SHORT).show();
                            closeDialog();
                            ((PreviewActivity)mContext).finish();
                        }

                        @Override
                        public void onFailed(ThirdPlatformException exception) {
                            Toast.makeText(mContext, R.string.third_facebook_share_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private ThirdPlatformManager.ShareEntity createShareEntity(String platform,
        String videoId, String content, String imageUrl, String nickName) {
        ThirdPlatformManager.ShareEntity shareEntity = new ThirdPlatformManager.ShareEntity();
        // Any platform other than "facebook" takes the twitter branch, where the title is the raw
        // content and only the description uses a string resource.
        if ("facebook".equals(platform)) {
            shareEntity.mTitle = mContext.getString(R.string.third_facebook_title, nickName, content);
            shareEntity.mDescription = mContext.getString(R.string.third_facebook_description, nickName, content);
            // videoId is put into the URL by %s as given, and each branch adds its own tn value.
            shareEntity.mUrl = String.format("http://www.videoshare.example/video/%s?tn=%s", videoId,
                    "9910001");
        } else {
            shareEntity.mDescription = mContext.getString(R.string.third_twitter_description, nickName, content);
            shareEntity.mTitle = content;
            shareEntity.mUrl = String.format("http://www.videoshare.example/video/%s?tn=%s", videoId,
                    "9910002");
        }
        // Image URL and platform are set the same way for both branches.
        shareEntity.mImageUrl = imageUrl;
        shareEntity.mPlatform = platform;
        return shareEntity;
    }

    private boolean checkActivity(BaseActivity activity){
        // A null or finishing activity gives false, turning show and dismiss into no-ops.
        return activity != null && !activity.isFinishing();
    }
}
