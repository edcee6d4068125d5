/*
 * Drives one page of a video pager: it binds a VideoBean to a view holder, downloads the clip
 * through the shared VideoDownloader when no local play path exists, polls that download on a
 * background thread and plays the file in a TextureVideoView once it is ready. The field mState
 * (DONE, LOADING, PLAYING, PAUSE) decides which overlay views are visible, and resetView replays
 * it onto a freshly bound holder. The same object handles likes, comment, profile and sound
 * navigation, deletion of the user's own video, and clickable @mentions and #tags in the title. It
 * also runs a watermarked-share flow that polls the server for a share link, downloads that file
 * and then calls the share window. bind must run before any method that touches mHolder, and play
 * statistics come from a Handler timer that runs while the video is playing.
 */
package com.briretix.global.mimic.view.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.google.gson.Gson;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.LikeStatistics;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.PersonDataRefererStatistics;
import com.briretix.global.mimic.logger.statistics.VideoStatistics;
import com.briretix.global.mimic.model.Resolution;
import com.briretix.global.mimic.model.State;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.BooleanBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.ShareVideoBean;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.network.http.download.Report;
import com.briretix.global.mimic.network.http.download.VideoDownloader;
import com.briretix.global.mimic.network.http.download.VoiceDownloader;
import com.briretix.global.mimic.utils.AnimationUtil;
import com.briretix.global.mimic.utils.FastBlur;
import com.briretix.global.mimic.utils.StringUtil;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.CommentActivity;
import com.briretix.global.mimic.view.activity.HashtagPageActivity;
import com.briretix.global.mimic.view.activity.PersonalActivity;
import com.briretix.global.mimic.view.activity.SoundAggregationPageActivity;
import com.briretix.global.mimic.view.activity.VideoDisplayActivity;
import com.briretix.global.mimic.view.adapter.DisplayViewPagerAdapter;
import com.briretix.global.mimic.widget.CommonConfirmDialog;
import com.briretix.global.mimic.widget.CommonProgressDialog;
import com.briretix.global.mimic.widget.FeaturedVideoSpan;
import com.briretix.global.mimic.widget.ShareChooseWindow;
import com.briretix.global.mimic.widget.TextureVideoView;
import com.briretix.global.mimic.widget.TitleClickableSpan;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every control of the bound holder, and as the share window's
 * watermark callback once setWatermarkVideoCallback registers it.
 */
public class VideoDisplayController implements View.OnClickListener, ShareChooseWindow.WatermarkVideoInterface {

    private static final String TAG = "VideoDisplayController";
    private Context mContext;
    public VideoBean mData;
    private MimicRequestListener mRequestListener;
    private UserInfo mCacheInfo;
    private VideoDownloader mLoader;
    private DisplayViewPagerAdapter.Holder mHolder;
    /**
     * The download-polling thread that is currently valid; the poll loop exits as soon as it is no
     * longer this thread.
     */
    private Thread mLooper;
    /**
     * Starts as DONE, so the first tap on the player starts playback instead of pausing.
     */
    private State mState = State.DONE;
    /**
     * Read by the polling thread on each pass; stopLooper clears it.
     */
    private boolean running = false;
    /**
     * A token returned by mLoader.addTask, used to query the status of this video's download; -1
     * means no task is tracked and the next start adds a new one.
     */
    private int mTaskToken = -1; // init with none downloading.
    /**
     * Shared by all controllers and filled lazily in option, so the screen size is measured once
     * per process.
     */
    private static Resolution mScreen;
    private static Resolution mHalfScreen;
    private static final float PLAY_SCALING = 0.75f;
    private Gson gson = new Gson();
    private boolean mIsCurrentController = false;
    private boolean mIsPause = true;
    private final DeleteMimicRequestListener mDeleteRequestListener;
    private int mControllerPosition;
    private CommonProgressDialog mProgressDialog;
    private CommonConfirmDialog mDeleteVideoDialog;
    /**
     * Play-statistics thresholds: a play counts as valid only past 2000 ms and past half of the
     * clip's duration.
     */
    private final static float STATISTICS_PRECENT = 0.5f;
    private final static int STATISTICS_TIME = 2000;
    /**
     * Static views suffix, loaded from the first controller's context and then reused by every
     * instance.
     */
    private static String mViewsString;
    /**
     * Holds the last playback position in milliseconds, not the clip length: pause stores it, the
     * statistics tick refreshes it, and onVideoPrepared seeks to it, with 0 meaning start from the
     * top.
     */
    private int mPlayerDuration;
    /**
     * Together these give the statistics tick period Math.max(1000, 1000) = 1000 ms.
     */
    private static final int UNIT_SECOND = 1000;
    private static final int MIN_DELAY_TIME = 1000;
    private Handler mHandler;
    private Runnable mTimeRunnable;
    /**
     * Flags that keep each statistics event to one report until playback crosses the validity
     * threshold in the other direction.
     */
    private boolean mIsReportedValidPlayStatistics;
    private boolean mIsReportedPlayStatistics;
    private Handler mVoiceDownloadHandler;
    /**
     * A shared window obtained through getInstance, so every controller calls setVideoBean on it
     * before showing it.
     */
    private final ShareChooseWindow mShareChooseWindow;
    private CommonProgressDialog mWatermarkVideoProgressDialog;
    private Thread mWatermarkVideoLinkLooper;
    private Thread mDownloadWatermarkVideoLooper;
    /**
     * Loop flags for the two watermark worker threads; stop methods clear them and the threads
     * exit at their next check.
     */
    private boolean mWatermarkVideoLinkTaskRunning = false;
    private boolean mDownloadWatermarkVideoRunning = false;
    /**
     * Token of the watermarked-video download task; -1 means none has been started or the last one
     * was abandoned.
     */
    private int mWaterVideoTaskToken = -1;


    /**
     * Both request listeners hold only weak references, so a pending request does not keep the
     * controller or activity reachable. The watermark progress dialog is made non-cancelable, so
     * it stays up until one of the stop methods dismisses it.
     */
    public VideoDisplayController(Context context, VideoBean data) {
        mContext = context;
        mData = data;
        mCacheInfo = new UserInfo(context);
        mLoader = VideoDownloader.getLoader(mContext);
        mRequestListener = new PraiseMimicRequestListener(mContext);
        mDeleteRequestListener = new DeleteMimicRequestListener(this);
        // The suffix is loaded only when the static is still null, so later controllers skip the
        // resource lookup.
        if (mViewsString == null) {
            mViewsString = context.getString(R.string.video_play_views);
        }
        mShareChooseWindow = ShareChooseWindow.getInstance(context);
        mWatermarkVideoProgressDialog = new CommonProgressDialog.Builder(mContext).create();
        mWatermarkVideoProgressDialog.setCancelable(false);
        mWatermarkVideoProgressDialog.setCanceledOnTouchOutside(false);
    }

    public void onPause() {
        mIsPause = true;
    }

    public void onResume() {
        mIsPause = false;
    }

    public boolean ismIsCurrentController() {
        return mIsCurrentController;
    }

    /**
     * Losing current status restores the voice icon, detaches this page's handler from the shared
     * VoiceDownloader and marks the page paused; gaining it marks the page resumed. mHolder is
     * used without a check, so bind must come first.
     */
    public void setmIsCurrentController(boolean mIsCurrentController) {
        this.mIsCurrentController = mIsCurrentController;
        if (!mIsCurrentController) {
            mHolder.voiceRecord.setVisibility(View.VISIBLE);
            mHolder.voiceLoading.setVisibility(View.GONE);
            if (mVoiceDownloadHandler != null) {
                VoiceDownloader.getLoader().setHandler(null);
                mVoiceDownloadHandler = null;
            }
            onPause();
        } else {
            onResume();
        }
    }

    public void setControllerPosition(int position) {
        mControllerPosition = position;
    }

    public int getControllerPosition() {
        return mControllerPosition;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the bound holder's controls.
        switch (v.getId()) {
            case R.id.videoview_player1:
                // Tapping the player toggles playback: from PAUSE or DONE it starts, and from
                // PLAYING or LOADING it pauses while keeping the player, because updateState is
                // true.
                if (State.PAUSE == mState || State.DONE == mState) {
                    start();
                } else {
                    pause(true);
                }
                break;
            case R.id.item_video_display_voice_record:
                // The sound page opens only when the sound address, id and title are all
                // non-empty; otherwise the tap does nothing.
                if (mData != null && !TextUtils.isEmpty(mData.sound_addr) && !TextUtils.isEmpty(mData.sound_id) && !TextUtils.isEmpty(mData.sound_title)) {
                    SoundAggregationPageActivity.launch(mContext, mData.sound_addr, mData.sound_id, mData.sound_title, mData.user_id, mData.nick_name);
                }
                break;
            case R.id.imagebutton_share:
                // The window is shared, so it is pointed at this page's video before every show.
                mShareChooseWindow.setVideoBean(mData);
                mShareChooseWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.item_video_display_comment:
                CommentActivity.launch(mContext, mData.feed_id, mData.user_id, mData.id);
                break;
            case R.id.item_video_display_comment_count:
                CommentActivity.launch(mContext, mData.feed_id, mData.user_id, mData.id);
                break;
            case R.id.item_video_display_praise:
                sendPraise();
                break;
            case R.id.item_video_display_personal_page:
                PersonalActivity.launch((BaseActivity) mContext, mData.user_id, mData.icon, mData.nick_name, 2022);
                PersonDataRefererStatistics.reportPersonDataReferer("video_play_view", mData.user_id);
                break;
            case R.id.item_video_display_delete:
                showDeleteVideoDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the like or unlike locally before the server answers; the request listener reacts
     * only to a 500 code by sending the user to log in. Example: like_num "5" already liked sends
     * an unlike and shows "4", while "5" not liked sends a like and shows "6". A user who is not
     * logged in gets the login screen and no local change.
     */
    public void sendPraise() {
        String bduss = mCacheInfo.getBduss();
        if (LoginController.isLogin(bduss)) {
            boolean status = mData.user_like_status;
            // The scale animation plays on either branch, before the count changes.
            AnimationUtil.startScaleAnimation(mHolder.praise, 200, 1.2f, 1.1f, 1.0f);
            if (status) {
                RequestManager.addRequest(RequestHttpApi.requestPraise(mCacheInfo.getBduss(), mData.id, false, mRequestListener));
                // Math.max keeps the count from going negative: an unlike on "0" stores "0", not
                // "-1".
                mData.like_num = String.valueOf(Math.max(StringUtil.parseStringToLong(mData.like_num) - 1, 0));
                mHolder.praise.setText(mData.like_num);
                mData.user_like_status = !status;
                mHolder.praise.setSelected(mData.user_like_status);
                MimicStatistics.reportUnlike(mData.id);
                LikeStatistics.reportUnlike(mData.id);
            } else {
                RequestManager.addRequest(RequestHttpApi.requestPraise(mCacheInfo.getBduss(), mData.id, true, mRequestListener));
                mData.like_num = String.valueOf(StringUtil.parseStringToLong(mData.like_num) + 1);
                mHolder.praise.setText(mData.like_num);
                mData.user_like_status = status ? false : true;
                mHolder.praise.setSelected(mData.user_like_status);
                MimicStatistics.reportLike(mData.id);
                LikeStatistics.reportLike(mData.id);
            }
            return;
        }
        // Reached only when there is no valid login, since both like branches return above.
        LoginController.startLoginActivityForResult((BaseActivity) mContext, 2001);
        LoginPageRefererStatistics.reportLoginPageReferer("login_like");
    }

    public void bind(DisplayViewPagerAdapter.Holder holder) {
        mHolder = holder;
    }

    /**
     * The weak reference lets the activity be collected while the request is pending; if it has
     * been collected, the response is dropped. Only a 500 code in the message triggers the
     * expired-login toast and login screen, and network errors are ignored.
     */
    private static class PraiseMimicRequestListener implements MimicRequestListener {
        WeakReference<Context> mContextReference;

        public PraiseMimicRequestListener(Context context) {
            this.mContextReference = new WeakReference<>(context);
        }

        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            if (entry != null && entry.message.code == 500) {
                Context context = this.mContextReference.get();
                if (context != null) {
                    Toast.makeText(context, R.string.login_expired, Toast.LENGTH_SHORT).show();
                    LoginController.startLoginActivityForResult((BaseActivity) context, 2001);
                    LoginPageRefererStatistics.reportLoginPageReferer("default");
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest baseRequest, VolleyError error) {
        }
    }

    /**
     * Keeps the controller weakly, so a finished page does not stay in memory while the delete
     * request is pending.
     */
    private static class DeleteMimicRequestListener implements MimicRequestListener {
        WeakReference<VideoDisplayController> mControllerReference;

        public DeleteMimicRequestListener(VideoDisplayController context) {
            this.mControllerReference = new WeakReference<>(context);
        }

        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            parseResponseData(entry);
        }

        @Override
        public void onErrorResponse(BaseRequest baseRequest, VolleyError error) {
            // Dismisses the progress dialog that deleteCurrentUserVideo opened and shows the
            // failure toast.
            VideoDisplayController controller = this.mControllerReference.get();
            if (controller != null) {
                if (controller.mProgressDialog.isShowing()) {
                    controller.mProgressDialog.dismiss();
                }
                if (controller.mContext != null) {
                    Toast.makeText(controller.mContext, R.string.delete_video_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void parseResponseData(ResponseBean entry) {
            VideoDisplayController controller = this.mControllerReference.get();
            if (controller != null) {
                BaseActivity context = (BaseActivity) controller.mContext;
                // The dialog is dismissed even while the activity is finishing, so its window does
                // not outlive the activity. The toasts below are shown either way.
                controller.mProgressDialog.dismiss();
                if (entry == null) {
                    Toast.makeText(context, R.string.delete_video_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code 200 goes on to check the result body, 500 sends the user to log in, and any
                // other code counts as a failed delete.
                if (entry.message.code == 200) {
                    responseSuccess(entry, controller, context);
                } else if (entry.message.code == 500) {
                    Toast.makeText(context, R.string.login_expired, Toast.LENGTH_SHORT).show();
                    LoginController.startLoginActivityForResult(context, 2009);
                    LoginPageRefererStatistics.reportLoginPageReferer("login_expired");
                } else {
                    Toast.makeText(context, R.string.delete_video_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * A delete succeeds only when the body is a BooleanBean whose result is true. The activity
         * then returns RESULT_OK with this controller's pager position under "intent_param_index",
         * so the caller learns which index was removed, and it finishes.
         */
        private void responseSuccess(ResponseBean entry, VideoDisplayController controller, BaseActivity context) {
            if (entry instanceof BooleanBean) {
                BooleanBean response = (BooleanBean) entry;
                if (response.result) {
                    Toast.makeText(context, R.string.delete_video_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("intent_param_index", controller.mControllerPosition);
                    context.setResult(Activity.RESULT_OK, intent);
                    context.finish();
                    return;
                }
                Toast.makeText(context, R.string.delete_video_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, R.string.delete_video_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request is queued before the dialog is shown; the delete listener dismisses the dialog
     * on every outcome.
     */
    private void deleteCurrentUserVideo() {
        RequestManager.addRequest(RequestHttpApi.requestDelPersonalVideo(mCacheInfo.getBduss(), mData.id, mDeleteRequestListener));
        showProgressDialog();
    }

    /**
     * Rebinds the holder to this controller's data and listeners. The title falls back to
     * sound_title when empty, and any nonzero recommend_weights marks the title as featured. The
     * tag decides delete and avatar visibility. The closing switch replays the saved state onto
     * the views, so a page scrolled back into view shows its loading, paused or playing overlays
     * again.
     */
    public void resetView(int tag, Drawable drawable) {
        initTitleLabel(TextUtils.isEmpty(mData.title) ? mData.sound_title : mData.title,mData.recommend_weights !=0);
        mHolder.views.setText(StringUtil.formatNumberUnit(mData.play_count) + mViewsString);
        mHolder.thumbnail.setBackground(drawable);
        ImageLoader.loadImage(mHolder.thumbnail, "");
        ImageLoader.loadImage(mHolder.placeHolder, "");
        ImageLoader.loadImage(mHolder.personalPage, "");
        mHolder.share.setOnClickListener(this);
        mHolder.player1.setOnClickListener(this);
        mHolder.progress.setText("0%");
        mHolder.praise.setText(StringUtil.formatNumberUnit(String.valueOf(mData.like_num)));
        mHolder.praise.setSelected(mData.user_like_status);
        mHolder.praise.setOnClickListener(this);
        mHolder.commentCount.setText(StringUtil.formatNumberUnit(String.valueOf(mData.comment_num)));
        mHolder.comment.setOnClickListener(this);
        mHolder.commentCount.setOnClickListener(this);
        mHolder.voiceRecord.setOnClickListener(this);
        mHolder.delete.setOnClickListener(this);
        mHolder.personalPage.setOnClickListener(this);
        setDeleteViewIsVisible(tag);
        setPersonalPageViewIsVisible(tag);
        // PLAYING goes through onPrepare, which also restarts the statistics timer; PAUSE calls
        // onPause(false), which sets PAUSE again and stops the download poll.
        switch (mState) {
            case DONE:
                onDone();
                break;
            case PLAYING:
                onPrepare();
                break;
            case PAUSE:
                onPause(false);
                break;
            case LOADING:
                onLoading();
                break;
            default:
                onDone();
                break;
        }
    }

    /**
     * Builds the span text. A featured title becomes the mark, a space and the title, and the
     * featured span and text style cover only the mark, range [0, mark length). Mentions and tags
     * are then matched against that same text, so their offsets include the prefix.
     * LinkMovementMethod is needed for the clickable spans to receive taps.
     */
    private void initTitleLabel(String title, boolean featured) {
        if (TextUtils.isEmpty(title)) {
            title = "Title not set";
        }
        SpannableString spanString;
        String result;
        if (featured) {
            String featuredStr = mContext.getString(R.string.video_featured_mark);
            result = featuredStr + " " + title;
            spanString = new SpannableString(result);
            spanString.setSpan(new FeaturedVideoSpan(mContext), 0, featuredStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new TextAppearanceSpan(mContext, R.style.video_display_title_featrued_style), 0, featuredStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            result = title;
            spanString = new SpannableString(result);
        }
        if (mData.usermap != null && mData.usermap.size() > 0)
            matchUserList(spanString, result);
        if (mData.tagMap != null && mData.tagMap.size() > 0)
            matchTagList(spanString, result);
        mHolder.name.setText(spanString);
        mHolder.name.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Tags are sorted longest first and every occurrence of each is linked. A shorter tag can also
     * match inside a longer one: with tags "a" and "ab", the text "#ab" gets a span over [0,3) and
     * another over [0,2).
     */
    private void matchTagList(SpannableString spanString, String result) {
        String[] hashTagArray = mData.tagMap.toArray(new String[mData.tagMap.size()]);
        // Sorting is skipped for zero or one tag, since the sort needs a range of at least two.
        if (hashTagArray.length >= 2) {
            quickSortByStringLength(hashTagArray, 0, hashTagArray.length - 1);
        }
        for (String hashTagItem : hashTagArray) {
            // The tag text is quoted, so it is matched as a literal. Every occurrence of it is
            // linked.
            Pattern pattern = Pattern.compile("#" + Pattern.quote(hashTagItem));
            Matcher matcher = pattern.matcher(result);
            while (matcher.find()) {
                String key = matcher.group();
                spanString.setSpan(new HashTagClickableSpan(key), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The matched key includes the leading '#', which onClick strips with substring(1) before
     * opening the hashtag page.
     */
    private class HashTagClickableSpan extends TitleClickableSpan {

        private String mHashTag;

        public HashTagClickableSpan(String hashTag) {
            mHashTag = hashTag;
        }

        @Override
        public void onClick(View widget) {
            HashtagPageActivity.launch((BaseActivity) mContext, mHashTag.substring(1), 2032);
        }

    }

    /**
     * Any exception inside the loop, such as one thrown for a null nickname, is printed and stops
     * linking the remaining users; the spans already set are kept.
     */
    private void matchUserList(SpannableString spanString, String result) {
        try {
            for (VideoBean.User item : mData.usermap) {
                // A mention is linked only when a space follows the nickname, and only at its
                // first occurrence. Nicknames are quoted, so they are matched as literals.
                Pattern pattern = Pattern.compile("@" + Pattern.quote(item.nickname) + " ");
                Matcher matcher = pattern.matcher(result);
                if (matcher.find()) {
                    // The span covers the trailing space too, so "@bob " links five characters.
                    spanString.setSpan(new UserClickableSpan(item), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class UserClickableSpan extends TitleClickableSpan {

        private VideoBean.User mUser;

        public UserClickableSpan(VideoBean.User user) {
            mUser = user;
        }

        @Override
        public void onClick(View widget) {
            PersonalActivity.launch((BaseActivity) mContext, mUser.userid, "", mUser.nickname, 2022);
        }

    }

    /**
     * Sizes the display container. A video with a nonzero height field uses the screen resolution
     * scaled by 0.75 and top-aligned scaling; otherwise it uses the full screen with center crop.
     * Each size is computed once and cached in a static field, so it reflects the screen at the
     * time of first use.
     */
    private void option() {
        ViewGroup.LayoutParams preview = mHolder.display.getLayoutParams();
        if (halfScreen()) {
            if (mHalfScreen == null) {
                mHalfScreen = ViewUtil.getResolutionByScreen(PLAY_SCALING);
            }
            preview.width = mHalfScreen.width;
            preview.height = mHalfScreen.height;
            mHolder.player1.setScaleType(TextureVideoView.ScaleType.TOP);
        } else {
            if (mScreen == null) {
                mScreen = ViewUtil.getResolutionByScreen();
            }
            preview.width = mScreen.width;
            preview.height = mScreen.height;
            mHolder.player1.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        }
        mHolder.display.setLayoutParams(preview);
        configVideoView();
    }

    private void configVideoView() {
    }

    /**
     * Stops the statistics timer, pauses the player and saves its position for the next play. With
     * updateState false the player is also released. onPause sets PAUSE either way and stops the
     * download poll, so a pending download no longer triggers playback.
     */
    public void pause(boolean updateState) {
        stopPlayStatisticsTimer();
        if (mHolder.player1 != null) {
            mHolder.player1.pause();
            //getCurrentPosition--return milliseconds
            mPlayerDuration = mHolder.player1.getCurrentPosition();
            if (!updateState)
                release();
        }
        onPause(updateState);
    }

    /**
     * With no local file for the video address, the page shows the loading overlay and starts or
     * resumes the download; otherwise it plays the cached file at once. It is synchronized on the
     * controller.
     */
    public synchronized void start() {
        String path = mLoader.getPlayPath(mData.video_addr);
        if (TextUtils.isEmpty(path)) {
            // download video.
            onLoading();
            download();
        } else {
            play(path);
        }
    }

    /**
     * Sizes the player, then loads avatar and cover. Only half-screen videos get the cover,
     * blurred in place with radius 50, as a backdrop in the placeholder.
     */
    public void load() {
        option();
        ImageLoader.loadImage(mHolder.personalPage, mData.icon);
        ImageLoader.loadImage(mHolder.thumbnail, mData.cover_addr);
        if (halfScreen()) {
            ImageLoader.loadImageByProcessor(mHolder.placeHolder, mData.cover_addr, new BasePostprocessor() {
                @Override
                public void process(Bitmap src) {
                    FastBlur.doBlur2(src, 50, false);
                }
            });
        }
    }

    /**
     * Any nonzero height field selects the scaled half-screen layout in option and load.
     */
    private boolean halfScreen() {
        return mData.height != 0;
    }

    /**
     * With no share link yet, the page polls the server for one. With a link whose file is already
     * local, it shares at once. Otherwise it downloads the linked file first.
     */
    @Override
    public void loadWatermarkVideo() {
        if (TextUtils.isEmpty(mData.waterVideoAddress)) {
            startWatermarkVideoLinkLooper();
        } else {
            String path = mLoader.getPlayPath(mData.waterVideoAddress);
            if (!TextUtils.isEmpty(path)) {
                mShareChooseWindow.shareToIntagram();
            } else {
                readyDownloadWatermarkVideo(mData.waterVideoAddress);
            }
        }
    }

    @Override
    public void sendWatermarkRequest() {
        requestWatermarkVideoLink(mData.id, false);
    }

    @Override
    public String getCurentUserId() {
        return mCacheInfo.getUserId();
    }

    public void setWatermarkVideoCallback() {
        mShareChooseWindow.setWatermarkVideoInterface(this);
    }

    /**
     * On a successful response with status "4" and isSaveLocal set, the share link is stored
     * before the poller stops, which keeps stopWatermarkVideoLinkLooper from showing its failure
     * toast, and the download then begins. Status "-1" and network errors stop the poller, which
     * shows the failure toast while no address is stored. Any other status leaves polling to
     * continue.
     */
    private void requestWatermarkVideoLink(String id, final boolean isSaveLocal) {
        RequestManager.addRequest(RequestHttpApi.requestShareVideoInfo(id, new MimicRequestListener<ShareVideoBean>() {
            @Override
            public void onResponse(BaseRequest request, ShareVideoBean entry) {
                if (entry != null && entry.message != null && entry.message.isSuccess() && entry.result != null) {
                    if ("4".equals(entry.result.status)) {
                        if (isSaveLocal) {
                            mData.waterVideoAddress = entry.result.shareLink;
                            stopWatermarkVideoLinkLooper();
                            readyDownloadWatermarkVideo(entry.result.shareLink);
                        }
                    } else if ("-1".equals(entry.result.status)) {
                        stopWatermarkVideoLinkLooper();
                    }
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                stopWatermarkVideoLinkLooper();
            }
        }));
    }

    /**
     * Polls for the share link up to maxRetryCount rounds, 5 seconds apart; a round sends a
     * request only while the stored address has no local file.
     */
    private class WatermarkVideoLooperRunnable implements Runnable {

        private static final int MAX_DELAY_TIME = 5 * 1000;
        private int maxRetryCount;

        public WatermarkVideoLooperRunnable(int count) {
            this.maxRetryCount = count;
        }

        @Override
        public void run() {
            int currentCount = 0;
            // With a count of 3, requests go out at about 0, 5 and 10 seconds; after the third
            // sleep the loop ends at 15 seconds with currentCount equal to 3.
            while (mWatermarkVideoLinkTaskRunning && currentCount < maxRetryCount && !Thread.interrupted()) {
                String path = DownloadUtil.getPlayPath(mData.waterVideoAddress);
                if (TextUtils.isEmpty(path)) {
                    requestWatermarkVideoLink(mData.id, true);
                }
                currentCount++;
                try {
                    Thread.sleep(MAX_DELAY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    stopWatermarkVideoLinkLooper();
                }
            }
            // Only a run that used every retry stops here; a run ended early by the flag has
            // already been stopped.
            if (currentCount == maxRetryCount) {
                stopWatermarkVideoLinkLooper();
            }
        }
    }

    /**
     * Without a local file, a new task starts when none is tracked. An existing task is restarted
     * only in state 2 at 0 percent or in state 3; in any other state the call does nothing and the
     * running task is left alone. With a local file, the share runs at once.
     */
    private void readyDownloadWatermarkVideo(String videoPath) {
        String path = mLoader.getPlayPath(videoPath);
        if (TextUtils.isEmpty(path)) {
            if (-1 != mWaterVideoTaskToken) {
                Report report = gson.fromJson(mLoader.singleDownloadStatus(mWaterVideoTaskToken).toJsonObject().toString(), Report.class);
                // && binds tighter than ||, so this reads (state 2 and 0 percent) or state 3.
                if (2==report.state&&0==report.percent||3==report.state) {
                    startDownloadWatermarkVideoTask(videoPath);
                }
            } else {
                startDownloadWatermarkVideoTask(videoPath);
            }
        } else {
            mShareChooseWindow.shareToIntagram();
        }
    }

    /**
     * Can run on a worker thread (the status-polling loop calls it), so the failure toast is
     * posted through a view to the main thread. After an IOException the token goes back to -1, so
     * the next attempt adds a fresh task.
     */
    private void startDownloadWatermarkVideoTask(String path) {
        try {
            mWaterVideoTaskToken =mLoader.addTask(path);
            mLoader.startDownload(mWaterVideoTaskToken);
            startDownloadWatermarkVideoLooper();
        } catch (IOException e) {
            e.printStackTrace();
            mWaterVideoTaskToken = -1;
            stopDownloadWatermarkVideoLooper();
            mHolder.progress.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.displayToast(mContext, R.string.share_to_instagram_failed);
                }
            });
        }
    }

    /**
     * Every 1.5 seconds, reads the watermark task's status through a JSON round trip into Report.
     * State 0 at 0 percent abandons the share: the address and token are cleared and a failure
     * toast is shown. State 2 at 0 percent adds the task again, state 3 stops polling, and state 5
     * stops polling and shares on the main thread.
     */
    private class DownloadWaterVideoLooperRunnable implements Runnable {

        @Override
        public void run() {
            while (mDownloadWatermarkVideoRunning && !Thread.interrupted()) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    stopDownloadWatermarkVideoLooper();
                }
                Report report = gson.fromJson(mLoader.singleDownloadStatus(mWaterVideoTaskToken).toJsonObject().toString(), Report.class);
                Console.d(TAG, "Loop Watermark Video Thread: " + Thread.currentThread().getName() + " " + "Status:" + report.state + " percent:" + report.percent + " token:" + report.token);
                switch (report.state) {
                    case 0:
                        if (report.percent == 0.0D) {
                            stopDownloadWatermarkVideoLooper();
                            mData.waterVideoAddress = "";
                            mWaterVideoTaskToken = -1;
                            mHolder.progress.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.displayToast(mContext, R.string.share_to_instagram_failed);
                                }
                            });
                        }
                        break;
                    case 2:
                        if (report.percent == 0.0D) {
                            startDownloadWatermarkVideoTask(mData.waterVideoAddress);
                        }
                        break;
                    case 3:
                        stopDownloadWatermarkVideoLooper();
                        break;
                    case 5:
                        stopDownloadWatermarkVideoLooper();
                        mHolder.progress.post(new Runnable() {
                            @Override
                            public void run() {
                                mShareChooseWindow.shareToIntagram();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An existing task is restarted in state 2 at 0 percent or in state 3; in any other state,
     * polling resumes on the task already running. With no task tracked, a new download starts.
     */
    private void download() {
        if (-1 != mTaskToken) {
            // The loader's status object is turned into JSON and parsed by Gson into a Report to
            // read state and percent.
            Report report = gson.fromJson(mLoader.singleDownloadStatus(mTaskToken).toJsonObject().toString(), Report.class);
            if (2==report.state&&0==report.percent||3==report.state) {
                startDownload();
            } else {
                startLooper();
            }
        } else {
            startDownload();
        }
    }

    /**
     * A thread is created only when none is referenced, but the flag is set on every call. The
     * progress dialog is shown through a post because this can run on a worker thread.
     */
    private void startDownloadWatermarkVideoLooper() {
        Console.d(TAG, "startDownloadWatermarkVideoLooper" + mWaterVideoTaskToken);
        mDownloadWatermarkVideoRunning = true;
        if (mDownloadWatermarkVideoLooper == null) {
            mDownloadWatermarkVideoLooper = new Thread(new DownloadWaterVideoLooperRunnable());
            mDownloadWatermarkVideoLooper.start();
        }
        mHolder.progress.post(new Runnable() {
            @Override
            public void run() {
                mWatermarkVideoProgressDialog.displayProgressDialog();
            }
        });
    }

    /**
     * Clearing the reference lets the next start create a new thread; the old one exits after its
     * current sleep, when it sees the flag.
     */
    private void stopDownloadWatermarkVideoLooper() {
        Console.d(TAG, "stopDownloadWatermarkVideoLooper" + mWaterVideoTaskToken);
        mDownloadWatermarkVideoRunning = false;
        mDownloadWatermarkVideoLooper = null;
        mHolder.progress.post(new Runnable() {
            @Override
            public void run() {
                mWatermarkVideoProgressDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Allows 3 link-request rounds. The dialog is shown directly, not through a post, and a new
     * thread is made only if none is referenced.
     */
    private void startWatermarkVideoLinkLooper() {
        Console.d(TAG, "startWatermarkVideoLinkLooper" + mWaterVideoTaskToken);
        mWatermarkVideoProgressDialog.displayProgressDialog();
        mWatermarkVideoLinkTaskRunning = true;
        if (mWatermarkVideoLinkLooper == null) {
            mWatermarkVideoLinkLooper = new Thread(new WatermarkVideoLooperRunnable(3));
            mWatermarkVideoLinkLooper.start();
        }
    }

    /**
     * The failure toast is shown only while no watermark address is stored, so a caller that
     * stores the address first, as the status "4" branch does, gets no toast. The dialog is
     * dismissed in either case.
     */
    private void stopWatermarkVideoLinkLooper() {
        Console.d(TAG, "stopWatermarkVideoLinkLooper" + mWaterVideoTaskToken);
        mWatermarkVideoLinkTaskRunning = false;
        mWatermarkVideoLinkLooper = null;
        mHolder.progress.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mData.waterVideoAddress)) {
                    ToastUtil.displayToast(mContext, R.string.share_to_instagram_failed);
                }
                mWatermarkVideoProgressDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * forStatisticsAdd links the download token to the video id. If starting throws IOException,
     * that link is removed, the token goes back to -1 so the next tap adds a fresh task, and the
     * page returns to DONE with an error toast.
     */
    private void startDownload() {
        mTaskToken = mLoader.addTask(mData.video_addr);
        try {
            mLoader.forStatisticsAdd(mTaskToken, mData.id);
            mLoader.startDownload(mTaskToken);
            startLooper();
        } catch (IOException e) {
            Console.printThrowable(e);
            mLoader.forStatisticsRemove(mTaskToken);
            mTaskToken = -1;
            onDone();
            stopLooper();
            Toast.makeText(mContext, R.string.video_play_buffer_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void startLooper() {
        // Each call starts a new thread. An old thread exits at its next check, within about one
        // second, once the flag is cleared or it is no longer mLooper.
        running = true;
        // mLoadStateRunnable is one shared instance, so old and new threads run the same loop and
        // only the identity check tells them apart.
        mLooper = new Thread(mLoadStateRunnable);
        mLooper.start();
    }

    private void stopLooper() {
        running = false;
        mLooper = null;
    }

    /**
     * Runs on the poll thread, but all view work is posted to the main thread through the progress
     * view, once per second.
     */
    private Runnable mLoadStateRunnable = new Runnable() {
        private static final long LOOP_DURING = 1000;

        @Override
        public void run() {
            while (running && mLooper == Thread.currentThread() && !Thread.interrupted()) {
                try {
                    mHolder.progress.post(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadState();
                        }
                    });
                    Thread.sleep(LOOP_DURING);
                } catch (Exception e) {
                    Console.printThrowable(e);
                }
            }
        }
    };


    /**
     * Runs on the main thread through the poster above. State 3 ends polling, returns to DONE,
     * forgets the token and shows a buffer-error toast. State 2 shows the percent. State 5 plays
     * the file unless the user paused meanwhile, then forgets the token, so the next start finds
     * the local path instead of the task.
     */
    private void updateDownloadState() {
        Report report = gson.fromJson(mLoader.singleDownloadStatus(mTaskToken).toJsonObject().toString(), Report.class);
        switch (report.state) {
            //Interrupt the loop when download video error.
            case 3:
                stopLooper();
                onDone();
                mTaskToken = -1;
                Toast.makeText(mContext, R.string.video_play_buffer_error, Toast.LENGTH_LONG).show();
                break;
            case 2:
                // The percent is truncated, not rounded: 42.7 shows as "42%".
                mHolder.progress.setText(String.valueOf((int) (report.percent) + "%"));
                break;
            case 5:
                // play the video.
                if (State.PAUSE != mState) {
                    play(mLoader.getPlayPath(mData.video_addr));
                }
                mTaskToken = -1;
                stopLooper();
                break;
            default:
                break;
        }
    }

    private void release() {
        if (mHolder.player1 != null) {
            mHolder.player1.release();
        }
    }

    public void recycle() {
        if (mHolder.player1 != null) {
            mHolder.player1.recycle();
        }
    }

    /**
     * Only an idle player is set up: it is released, given the new path and set to loop. Once
     * prepared it seeks to the saved position, or to 1 ms when none is saved, and only when that
     * seek completes does the page switch to PLAYING. Example: paused at 7300 ms, the next start
     * resumes from 7300.
     */
    private void play(String path) {
        try {
            if (!mHolder.player1.isPlaying()) {
                release();
                mHolder.player1.setDataSource(path);
                mHolder.player1.setLooping(true);
                mHolder.player1.setListener(new TextureVideoView.MediaPlayerListener() {

                    @Override
                    public void onVideoPrepared() {
                        if (mPlayerDuration != 0) {
                            mHolder.player1.seekTo(mPlayerDuration);
                        } else {
                            mHolder.player1.seekTo(1);
                        }
                    }

                    @Override
                    public void onVideoEnd() {
                        // Clearing the saved position makes the next play start from the top.
                        mPlayerDuration = 0;
                        release();
                        onDone();
                    }

                    @Override
                    public void onVideoSeekComplete() {
                        onPrepare();
                    }
                });
                mHolder.player1.start();
            }
        } catch (Exception e) {
            Console.printThrowable(e);
            release();
            onDone();
            VideoStatistics.reportVideoPlaybackFailed(mData.id, mData.sound_id);
        }
    }

    /**
     * Coming from PLAYING, the cover stays hidden so the paused frame remains visible; from any
     * other state the cover is shown. The boolean does not change what this method does.
     */
    private void onPause(boolean updateState) {
        if (State.PLAYING == mState) {
            mHolder.thumbnail.setVisibility(View.INVISIBLE);
        } else {
            mHolder.thumbnail.setVisibility(View.VISIBLE);
        }
        mHolder.loader.setVisibility(View.INVISIBLE);
        mHolder.progress.setVisibility(View.INVISIBLE);
        mState = State.PAUSE;
        stopLooper();
    }

    /**
     * Reached after the first seek completes, so the cover is hidden only once a frame can be
     * shown; it also restarts the statistics timer.
     */
    private void onPrepare() {
        mState = State.PLAYING;
        mHolder.loader.setVisibility(View.INVISIBLE);
        mHolder.progress.setVisibility(View.INVISIBLE);
        mHolder.thumbnail.setVisibility(View.INVISIBLE);
        startPlayStatisticsTimer();
    }

    private void onDone() {
        mState = State.DONE;
        mHolder.loader.setVisibility(View.INVISIBLE);
        mHolder.progress.setVisibility(View.INVISIBLE);
        mHolder.thumbnail.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the spinner and percent text over the cover until updateDownloadState replaces them.
     */
    private void onLoading() {
        mState = State.LOADING;
        mHolder.loader.setVisibility(View.VISIBLE);
        mHolder.progress.setVisibility(View.VISIBLE);
        mHolder.thumbnail.setVisibility(View.VISIBLE);
    }

    /**
     * Re-reads views, likes, comments and avatar from mData without touching playback state.
     */
    public void refreshCurrentVideoView() {
        mHolder.views.setText(StringUtil.formatNumberUnit(mData.play_count) + mViewsString);
        mHolder.praise.setText(StringUtil.formatNumberUnit(String.valueOf(mData.like_num)));
        mHolder.praise.setSelected(mData.user_like_status);
        mHolder.commentCount.setText(StringUtil.formatNumberUnit(String.valueOf(mData.comment_num)));
        ImageLoader.loadImage(mHolder.personalPage, mData.icon);
    }

    /**
     * A VideoDisplayActivity whose intent lacks a "contentType" extra, or sets it to 0, reports
     * "videolisthot"; any other value reports "videolistnew". A missing intent also gives
     * "videolisthot", and any other context gives "home".
     */
    private String fromPageView() {
        String fromPageView;
        String pageHot = "videolisthot";
        String pageNew = "videolistnew";
        if (mContext instanceof VideoDisplayActivity) {
            Intent intent = ((VideoDisplayActivity) mContext).getIntent();
            if (intent == null) {
                fromPageView = pageHot;
            } else {
                int places = ((VideoDisplayActivity) mContext).getIntent().getIntExtra("contentType",
                        0);
                if (places == 0) {
                    fromPageView = pageHot;
                } else {
                    fromPageView = pageNew;
                }
            }
        } else {
            fromPageView = "home";
        }
        return fromPageView;
    }

    /**
     * The Handler is created lazily on the calling thread's Looper, and one runnable is reused.
     * Removing pending callbacks before posting keeps a single chain, with the runnable reposting
     * itself first on each 1000 ms tick. Example with a 10000 ms clip: at 1000 ms a plain play is
     * reported once; at 6000 ms (over 2000 ms and over half) a valid play is reported once. That
     * clears the plain flag, so when the looping clip returns below the threshold each cycle
     * reports both again.
     */
    public void startPlayStatisticsTimer() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mTimeRunnable == null) {
            mTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    mHandler.postDelayed(this, Math.max(UNIT_SECOND, MIN_DELAY_TIME));
                    if (mHolder != null && mHolder.player1 != null) {
                        mPlayerDuration = mHolder.player1.getCurrentPosition();
                        long duration = mHolder.player1.getDuration();
                        if (mPlayerDuration > STATISTICS_TIME && ((float) mPlayerDuration / duration) > STATISTICS_PRECENT) {
                            if (!mIsReportedValidPlayStatistics) {
                                // Seconds come from integer division: 6500 ms is reported as "6".
                                MimicStatistics.reportValidVideoPlayed(mData.id, String.valueOf(mPlayerDuration / 1000), String.valueOf(duration / 1000), fromPageView());
                                VideoStatistics.reportValidVideoPlayback(mData.id);
                                mIsReportedValidPlayStatistics = true;
                            }
                            mIsReportedPlayStatistics = false;
                        } else {
                            mIsReportedValidPlayStatistics = false;
                            if (!mIsReportedPlayStatistics) {
                                mIsReportedPlayStatistics = true;
                                MimicStatistics.reportVideoPlayed(mData.id, mData.sound_id);
                                VideoStatistics.reportVideoPlayback(mData.id, mData.sound_id);
                            }
                        }
                    }
                }
            };
        }
        stopPlayStatisticsTimer();
        mHandler.postDelayed(mTimeRunnable, Math.max(UNIT_SECOND, MIN_DELAY_TIME));
    }

    /**
     * Removes any pending tick; onPrepare starts the timer again.
     */
    public void stopPlayStatisticsTimer() {
        if (mHandler != null && mTimeRunnable != null) {
            mHandler.removeCallbacks(mTimeRunnable);
        }
    }

    /**
     * The delete button is visible only when the tag is 2 and the logged-in user owns the video.
     */
    private void setDeleteViewIsVisible(int tag) {
        mHolder.delete.setVisibility(tag == 2 && mCacheInfo.getUserId().equals(mData.user_id) ? View.VISIBLE : View.GONE);
    }

    /**
     * A tag of 2 hides the avatar link; any other tag shows it.
     */
    private void setPersonalPageViewIsVisible(int tag) {
        mHolder.personalPage.setVisibility(tag == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog is built once and reused. Confirming queues the delete, closes the dialog and
     * reports the deletion; cancelling only closes it.
     */
    private void showDeleteVideoDialog() {
        if (mDeleteVideoDialog == null) {
            CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.are_you_sure_to_delete_this_video));
            builder.setConfirmButton(R.string.common_dialog_confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteCurrentUserVideo();
                    if (mDeleteVideoDialog.isShowing()) {
                        mDeleteVideoDialog.dismiss();
                    }
                    VideoStatistics.reportDeleteVideo(mData.id, false);
                }
            });
            builder.setBackButton(R.string.common_dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDeleteVideoDialog.isShowing()) {
                        mDeleteVideoDialog.dismiss();
                    }
                }
            });
            mDeleteVideoDialog = builder.create();
        }
        mDeleteVideoDialog.show();
    }

    /**
     * Created once and not cancelable, so the back key cannot hide it while the delete request is
     * pending; the delete listener dismisses it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            CommonProgressDialog.Builder builder = new CommonProgressDialog.Builder(mContext);
            mProgressDialog = builder.create();
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * Sorts in place by descending string length. The pivot starts at i and moves between i and j
     * by swaps until they meet, with longer strings ending up on its left. Example:
     * ["a","abc","ab"] over 0..2 gives ["ab","abc","a"], then the left part 0..1 gives
     * ["abc","ab","a"]. Strings of equal length keep no set order, and a null or empty array is
     * left unchanged.
     */
    public void quickSortByStringLength(String[] hashTagList, int low, int high) {
        if (hashTagList != null && hashTagList.length != 0) {
            int i = low;
            int j = high;
            while (i < j) {
                // The >= leaves strings as long as the pivot on its right side.
                while (i < j && hashTagList[i].length() >= hashTagList[j].length()) {
                    j--;
                }
                if (i < j) {
                    String temp = hashTagList[i];
                    hashTagList[i] = hashTagList[j];
                    hashTagList[j] = temp;
                }
                while (i < j && hashTagList[i].length() > hashTagList[j].length()) {
                    i++;
                }
                if (i < j) {
                    String temp = hashTagList[i];
                    hashTagList[i] = hashTagList[j];
                    hashTagList[j] = temp;
                }
            }
            // Recursion happens only for parts of at least two elements, so one-element parts stop
            // here.
            if (i - low > 1) {
                quickSortByStringLength(hashTagList, 0, i - 1);
            }
            if (high - j > 1) {
                quickSortByStringLength(hashTagList, j + 1, high);
            }
        }
    }
}
