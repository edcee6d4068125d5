/*
 * Shows a recorded video before upload, looping it in a scaled VideoView with a play-progress bar.
 * From here the user can pick a cover frame, write a description with tagged users, save, delete
 * or upload the video, and share it to Facebook or Twitter after upload. The launch overloads put
 * paths and sound data into the intent and set the static request code; initialData reads the
 * extras back, and onStart calls prepare, which starts playback and grabs a default cover frame. A
 * request code of 2005 changes the save button, delete visibility, back handling and whether
 * choosing a cover renames files. Upload goes through RequestManager, whose listener feeds
 * progress to UpdateProgressRun on the UI thread and, on success, sets the result, shares and
 * finishes. finish then deletes the uploaded files and cancels the progress timer.
 */
package com.briretix.global.mimic.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.RecordInfo;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.cache.VideoTitleInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.RecordingStatistics;
import com.briretix.global.mimic.logger.statistics.ShareStatistics;
import com.briretix.global.mimic.logger.statistics.VideoStatistics;
import com.briretix.global.mimic.model.Resolution;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.CommentBean.Actor;
import com.briretix.global.mimic.network.http.bean.MentionBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.UploadVideoBean;
import com.briretix.global.mimic.network.http.upload.UploadStateListener;
import com.briretix.global.mimic.utils.KeyboardUtil;
import com.briretix.global.mimic.utils.MD5Util;
import com.briretix.global.mimic.utils.MimicToast;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.view.controller.record.Util;
import com.briretix.global.mimic.view.controller.thirdplatform.FacebookManager;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformException;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager.ShareEntity;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager.ShareEntity.ShareMode;
import com.briretix.global.mimic.view.controller.thirdplatform.TwitterManager;
import com.briretix.global.mimic.widget.ActorEditText;
import com.briretix.global.mimic.widget.ActorEditText.OnDeleteActorListener;
import com.briretix.global.mimic.widget.CommonConfirmDialog;
import com.briretix.global.mimic.widget.MentionedHorizontalScrollview;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.PreviewVideoChooseWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "PreviewActivity";
	
	/**
	 * Scale factor passed to ViewUtil.getResolutionByScreen when resetPlayer sizes the player
	 * view.
	 */
	private static final float PLAY_SCALING = 0.75f;
	/**
	 * Static, so it outlives this instance and is read by every later preview. The launch
	 * overloads that take a request code set it; the first overload resets it to its default.
	 */
	private static int mRequestCode;
		
	/**
	 * One parser shared by parseMentionedFriendsList and parseAtFriendsList.
	 */
	private Gson mGson = new Gson();
	
	/**
	 * Read from the intent, but replaced by saveBitmapFile when a new cover renames a local video,
	 * so later cache keys, upload and deletion follow the new path.
	 */
	private String mVideoPath;
	private VideoView mPlayer;
	private FrameLayout mPlayLayout;
	/**
	 * Both share flags mirror the selected state of their buttons and are written to UserInfo on
	 * every toggle, so the next preview starts from the same choice.
	 */
	private boolean mShareToFacebook;
	private boolean mShareToTwitter;
	private ActorEditText mActorDes;
	private Button mUpload;
	private TextView mCapture;
	private TextView mSave;
	private TextView mDelete;
	private ImageView mImageViewPlayer;
	private ImageView mShareFacebookBtn;
	private ImageView mShareTwitterBtn;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private ProgressBar mPlayProgressBar;
	private View mPlayProcessDividingLine;
	/**
	 * Duration in milliseconds, known only after onPrepared; until then it is 0, which makes the
	 * divider division in set_cover throw.
	 */
	private int mMaxProgressValue;
	private String mSoundId;
	private String mSoundTitle;
	private String mHashtag;
	private String mOriginalNickName;
	private String mOriginalSoundId;
	private String mOriginalUId;
	/**
	 * Cover image file; saveBitmapFile overwrites it and, for a local video's new cover, switches
	 * to a freshly created path; the upload success result carries its final value back.
	 */
	private String mImagePath;
	/**
	 * Created in initialView and used for cover frames; prepare sets it to null on failure, which
	 * set_cover then treats as an error; released in onDestroy.
	 */
	private MediaMetadataRetriever mmr;
	/**
	 * Once true, set_cover refuses to capture and finish deletes the video and image files.
	 */
	private boolean mIsUploadSuccess;
	/**
	 * Raised only by set_cover just before saveBitmapFile, so the rename branch there runs for a
	 * user-chosen cover and not for the default one; saveBitmapFile clears it.
	 */
	private boolean mSetCoverFlag;
	private String mSoundAddress;
	/**
	 * Server reply of the last successful upload; both share methods read its result id, title and
	 * cover address, and an upload error clears it.
	 */
	private UploadVideoBean mUploadVideoBean;
	private ThirdPlatformManager mThirdManager;
	private PreviewVideoChooseWindow mPreviewVideoChooseWindow;
	private MimicTitleBar titleBar;
	private TextView mBack;
	private MentionedHorizontalScrollview mMentionedView;
	private View mMentionedLayout;
	
	private CommonConfirmDialog mDeleteVideoDialog;
	
	private UserInfo mUserInfo;
	private RecordInfo mRecordInfo;
	private VideoTitleInfo mVideoTitleInfo;
	
	/**
	 * Created once per activity in upload and reused: onLoad stores the newest value before
	 * posting, so a queued post may display a later progress than the one it was posted for.
	 */
	private UpdateProgressRun mUpdateProgressRun;
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	/**
	 * Extras only the longest launch overload fills; for the other overloads they read back as
	 * null.
	 */
	private static final String ORIGINAL_NICKNAME = "originalNickName";
	private static final String ORIGINAL_SOUNDID = "originalSoundId";
	private static final String ORIGINAL_UID = "originalUId";
	
	/**
	 * Starts without a result; setting mRequestCode to 0 keeps a code left by an earlier launch
	 * from making this preview act as a local one.
	 */
	public static void launch(Context context, String videoPath, String imagePath, String soundId, String soundTitle){
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("intent_param_index", videoPath);
		intent.putExtra("intent_param_data", imagePath);
		intent.putExtra("intent_param_param", soundId);
		intent.putExtra("intent_param_additional", soundTitle);
		mRequestCode = 0;
		context.startActivity(intent);
	}
	
	/**
	 * Adds the sound address and a request code but no hashtag or original-author extras, so those
	 * stay null in initialData.
	 */
	public static void launch(BaseActivity context, String videoPath, String imagePath, 
			String soundId, String soundTitle, String soundAddress, int requestCode){
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("intent_param_index", videoPath);
		intent.putExtra("intent_param_data", imagePath);
		intent.putExtra("intent_param_param", soundId);
		intent.putExtra("intent_param_additional", soundTitle);
		intent.putExtra("intent_param_plus_one", soundAddress);
		mRequestCode = requestCode;
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The only overload that passes a hashtag and the original author's uid, nickname and sound
	 * id, which initVideoTitleLabel uses to prefill the description.
	 */
	public static void launch(BaseActivity context, String videoPath, String imagePath, 
			String soundId, String soundTitle, String soundAddress, String hashtag ,String ouid,
						String oNickName, String oSoundId, int requestCode){
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("intent_param_index", videoPath);
		intent.putExtra("intent_param_data", imagePath);
		intent.putExtra("intent_param_param", soundId);
		intent.putExtra("intent_param_additional", soundTitle);
		intent.putExtra("intent_param_plus", hashtag);
		intent.putExtra("intent_param_plus_one", soundAddress);
		intent.putExtra(ORIGINAL_NICKNAME, oNickName);
		intent.putExtra(ORIGINAL_SOUNDID, oSoundId);
		intent.putExtra(ORIGINAL_UID, ouid);
		mRequestCode = requestCode;
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_preview;
	}

	@Override
	public void initialView() {
		mPlayer = (VideoView) findViewById(R.id.surface_player);
		mPlayLayout = (FrameLayout) findViewById(R.id.layout_play);
		mUpload = (Button) findViewById(R.id.button_upload);
		mCapture = (TextView) findViewById(R.id.set_cover);
		titleBar = (MimicTitleBar) findViewById(R.id.layout_title);
		mSave = (TextView) findViewById(R.id.save);
		// Works here because mRequestCode is static and set by launch before the activity is
		// created.
		if(isFromLocalVideo()) {
			mSave.setBackgroundResource(R.drawable.selector_item_video_display_voice_record);
		}
		mDelete = (TextView) findViewById(R.id.delete_video);
		mImageViewPlayer = (ImageView) findViewById(R.id.imageview_player);
		mBack = (TextView)titleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
		mShareFacebookBtn = (ImageView) findViewById(R.id.share_facebook_btn);
		mShareTwitterBtn = (ImageView) findViewById(R.id.share_twitter_btn);
		mActorDes = (ActorEditText) findViewById(R.id.upload_video_description);
		mMentionedView = (MentionedHorizontalScrollview) findViewById(R.id.activity_preview_upload_mentioned_list);
		mMentionedLayout = findViewById(R.id.activity_preview_upload_mentioned_layout);
		
		// The back view keeps no compound drawables; its look comes from the background selector,
		// with the left margin taken from a dimension resource.
		mBack.setCompoundDrawables(null, null, null, null);
		mBack.setBackgroundResource(R.drawable.selector_activity_video_back);
		RelativeLayout.LayoutParams lp = (LayoutParams) mBack.getLayoutParams();
		int titleViewMargin = (int)getResources().getDimension(R.dimen.mimic_title_bar_left_view_margin_left);
		lp.setMargins(titleViewMargin, 0, 0, 0);
		mBack.setLayoutParams(lp);
		
		titleBar.getRootView().setBackgroundColor(Color.TRANSPARENT);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressText = (TextView) findViewById(R.id.progress_text);
		mPlayProgressBar = (ProgressBar) findViewById(R.id.bar_play_progress);
		mPlayProcessDividingLine = findViewById(R.id.play_progress_dividing_line);
		// Must exist before onStart, since prepare sets its data source.
		mmr = new MediaMetadataRetriever();
		
		setDeleteVideoButton();
		resetPlayer();
		// The mention strip starts empty and is refilled when MentionListActivity returns result
		// 2006.
		mMentionedView.initMentionedList(null);
	}
	
	/**
	 * Sets the VideoView's width and height from the screen-based resolution so the preview keeps
	 * its scaled size.
	 */
	private void resetPlayer() {
		Resolution r = ViewUtil.getResolutionByScreen(PLAY_SCALING);
		ViewGroup.LayoutParams lp = mPlayer.getLayoutParams();
		lp.width = r.width;
		lp.height = r.height;
		mPlayer.setLayoutParams(lp);
		mPlayer.requestLayout();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only pauses; onStart calls prepare again, which resets the video path and restarts
		// playback.
		if(mPlayer != null && mPlayer.isPlaying()){
			mPlayer.pause();
		}
	}

	@Override
	public void initialData() {
		if(getIntent() == null) {
			finish();
			return;
		}
		Intent intent = getIntent();
		mVideoPath = intent.getStringExtra("intent_param_index");
		mImagePath = intent.getStringExtra("intent_param_data");
		mSoundId = intent.getStringExtra("intent_param_param");
		mSoundTitle = intent.getStringExtra("intent_param_additional");
		// Null for the two shorter launch overloads, so initVideoTitleLabel then skips the hashtag
		// branch.
		mHashtag = intent.getStringExtra("intent_param_plus");
		mOriginalNickName = intent.getStringExtra(ORIGINAL_NICKNAME);
		mOriginalSoundId = intent.getStringExtra(ORIGINAL_SOUNDID);
		mOriginalUId = intent.getStringExtra(ORIGINAL_UID);
		mSoundAddress = intent.getStringExtra("intent_param_plus_one");
		mUserInfo = new UserInfo(this);
		mRecordInfo = new RecordInfo(this);
		mVideoTitleInfo = new VideoTitleInfo(this);
		mThirdManager = ThirdPlatformManager.getInstance(this);
		mPreviewVideoChooseWindow = PreviewVideoChooseWindow.getInstance(this, this);
		// The timer thread cannot touch views, so each tick hands the player position to the UI
		// thread.
		mTimer = new Timer();
		mTimerTask  = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mPlayProgressBar.setProgress(mPlayer.getCurrentPosition());
					}
				});
			}
		};
		// Runs every 2 ms, and each run posts one progress update to the UI thread. The bar's
		// maximum is set only in onPrepared, so earlier updates are measured against the default
		// maximum. finish() or onDestroy cancels this timer.
		mTimer.schedule(mTimerTask, 0, 2);
		initShareViewStatus();
		initVideoTitleLabel();
	}
	
	/**
	 * Picks one prefill in order: a non-empty hashtag becomes "#tag"; otherwise a local video gets
	 * its stored title and tagged users; otherwise, if the current user is not the original
	 * uploader and this recording used the original sound, the text is the inspired string with
	 * the original author tagged and stored as the inspired user for this path.
	 */
	private void initVideoTitleLabel(){
		if(!TextUtils.isEmpty(mHashtag)) {
			mActorDes.setText("#"+mHashtag);
		} else if(isFromLocalVideo()) {
			String videoTitle = mVideoTitleInfo.getVideoTitle(mVideoPath);
			if(!TextUtils.isEmpty(videoTitle)) {
				mActorDes.setText(videoTitle);
			}
			String atFriendsList = mVideoTitleInfo.getAtFriendsList(mVideoPath);
			// parseAtFriendsList yields null when the stored JSON can't be parsed into a list.
			mActorDes.initActorsList(parseAtFriendsList(atFriendsList));
		} else if(!mUserInfo.getUserId().equals(mOriginalUId)
				&& mRecordInfo.getSoundId(mVideoPath).equals(mOriginalSoundId)) {
			mActorDes.setText(R.string.activity_preview_video_des_inspired);
			mActorDes.setSelection(mActorDes.getText().length());
			mActorDes.setActor(mOriginalNickName, mOriginalUId);
			mVideoTitleInfo.setInspiredUserId(mVideoPath, mOriginalUId);
		}
	}
	
	/**
	 * On the user's first preview, sharing defaults to the platform the user logged in with.
	 * On later previews the share status last stored in the cache is used.
	 */
	private void initShareViewStatus(){
		String userPlatform = mUserInfo.getPlatform();
		if(mUserInfo.getFirstEnterPreview()) {
			// Constant-first equals keeps a null platform from throwing; any platform other than
			// these two leaves both shares off.
			mShareToFacebook = "facebook".equals(userPlatform);
			mShareToTwitter = "twitter".equals(userPlatform);
			mUserInfo.setShareToTwitter(mShareToTwitter);
			mUserInfo.setShareToFacebook(mShareToFacebook);
			// Cleared so the login-platform default is applied only once per user cache.
			mUserInfo.setFirstEnterPreview(Boolean.FALSE);
		} else {
			mShareToFacebook = mUserInfo.getShareToFacebook();
			mShareToTwitter = mUserInfo.getShareToTwitter();
		}

		mShareFacebookBtn.setSelected(mShareToFacebook);
		mShareTwitterBtn.setSelected(mShareToTwitter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Runs each time the activity becomes visible, including after onStop paused it.
        if(mPlayer != null) {
        	prepare();
        }
	}

	private void prepare() {
		// A missing video file ends the preview at once; nothing below runs.
		try {
			File videoFile = new File(mVideoPath);
			if(!videoFile.exists()) {
				finish();
				return;
			}
			VideoStatistics.reportVideoPreview(false);
			mPlayer.setVideoPath(mVideoPath);
			mmr.setDataSource(mVideoPath);
			if(!isFromLocalVideo()) {
				// The time is in microseconds, so the default cover is the frame at 0.1 s; local
				// videos keep their existing cover.
				Bitmap coverbitmap = mmr.getFrameAtTime(100000);
				if(coverbitmap != null) {
					saveBitmapFile(coverbitmap);
				}
			}
		}catch(Exception e) {
			// Any failure here disables later cover capture through the null check in set_cover;
			// playback setup below still runs.
			mmr = null;
			Toast.makeText(this, R.string.preview_video_file_error, Toast.LENGTH_SHORT).show();
			VideoStatistics.reportVideoPreviewFailed(false);
		}

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Progress bar maximum becomes the duration, so the timer's position updates fill
                // it proportionally; looping keeps the preview replaying.
                mMaxProgressValue = mp.getDuration();
                mPlayProgressBar.setMax(mMaxProgressValue);
                mp.setLooping(true);
            }
        });
        mPlayer.start();
	}

	@Override
	public void setListener() {
		mPlayLayout.setOnClickListener(this);
		mUpload.setOnClickListener(this);
		mCapture.setOnClickListener(this);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A view holds one click listener, so this replaces the two set just above and back clicks
		// are handled by onClick.
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mShareFacebookBtn.setOnClickListener(this);
		mShareTwitterBtn.setOnClickListener(this);
		mPlayLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtil.hideKeyboard(PreviewActivity.this, mPlayLayout);
				// Returning false lets the same touch still produce the click that toggles
				// playback.
				return false;
			}
		});
		mMentionedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2033 is matched in onActivityResult, with result 2006, to reload
				// the mention strip from UserInfo.
				MentionListActivity.launch(PreviewActivity.this, 2033);
			}
		});
		mMentionedView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MentionListActivity.launch(PreviewActivity.this, 2033);
			}
		});
		mActorDes.setOnDeleteActorListener(new OnDeleteActorListener() {
			@Override
			public void onDeleteActor(String uId, String nickName) {
				// Removing the tagged inspired user clears the stored inspired id, so upload stops
				// sending it.
				if(mVideoTitleInfo.getInspiredUserId(mVideoPath).equals(uId)) {
					mVideoTitleInfo.setInspiredUserId(mVideoPath, "");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_play:
			if(mPlayer.isPlaying()){
				pause();
			} else {
				mImageViewPlayer.setVisibility(View.GONE);
				mPlayer.start();
			}
			break;
		case R.id.set_cover:
			// Disabled during the capture and enabled again at the end of this case.
			mCapture.setEnabled(false);
			pause();
			mImageViewPlayer.setVisibility(View.VISIBLE);

			if(mmr == null || mIsUploadSuccess){
				Toast.makeText(this, R.string.preview_video_file_error, Toast.LENGTH_SHORT).show();
			}else{
				mSetCoverFlag = true;
				// Position in milliseconds; the divider is placed at the same share of the screen
				// width, e.g. width 1080, position 3000 and duration 12000 give 1080*3000/12000 =
				// 270 px.
				int currentPosition = mPlayer.getCurrentPosition();	
				// falls back to 1 while the duration is not known yet
				int marginLeft=1;
				try {
					marginLeft = ViewUtil.getScreenWidth()*currentPosition/mMaxProgressValue;
				} catch (Exception e) {
				}
				LayoutParams lp = (LayoutParams)mPlayProcessDividingLine.getLayoutParams();
				lp.setMargins(marginLeft, 0, 0, 0);
				mPlayProcessDividingLine.setVisibility(View.VISIBLE);
				// getFrameAtTime expects microseconds, hence the factor 1000.
				Bitmap coverbitmap = mmr.getFrameAtTime(currentPosition*1000);
				// For a local video this call may also rename the video file and change
				// mVideoPath, mImagePath and the sound fields.
				if(coverbitmap != null && saveBitmapFile(coverbitmap)) {
					Toast.makeText(this, R.string.cover_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.cover_failed, Toast.LENGTH_SHORT).show();
				}
			}
			RecordingStatistics.reportSetCover();
			mCapture.setEnabled(true);
			break;
		case R.id.save:
			if(isFromLocalVideo()) {
				// A local video is already saved, so this button opens the sound's aggregation
				// page instead.
				SoundAggregationPageActivity.launch(this,
													mSoundAddress,
													mSoundId,
													mSoundTitle,
													mUserInfo.getUserId(),
													mUserInfo.getName());
			} else {
				save();
			}
			break;
		case R.id.delete_video:
			showDeleteVideoDialog();
			break;
		case R.id.button_upload:
			upload();
			break;
		case R.id.share_facebook_btn:
			// The button takes the negated old value first, then the flag flips to match it and is
			// persisted.
			mShareFacebookBtn.setSelected(!mShareToFacebook);
			mShareToFacebook = !mShareToFacebook;
			mUserInfo.setShareToFacebook(mShareToFacebook);
			break;
		case R.id.share_twitter_btn:
			mShareTwitterBtn.setSelected(!mShareToTwitter);
			mShareToTwitter = !mShareToTwitter;
			mUserInfo.setShareToTwitter(mShareToTwitter);
			break;
		case R.id.mimic_title_bar_left_view:
			if(isFromLocalVideo()) {
				// For a local video the current description and tagged users are stored under the
				// video path before closing.
				mVideoTitleInfo.setVideoTitle(mVideoPath, mActorDes.getText().toString());
				mVideoTitleInfo.setAtFriendsList(mVideoPath, mActorDes.generateActorsJson());
				finish();
			} else {
				// Non-local videos show the choice window instead of closing.
				mPreviewVideoChooseWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets the progress text to 0, locks the controls and queues one upload request with the
	 * description, both file paths, the video's MD5, selected friends, tagged users, inspired id
	 * and the player view size.
	 */
	private void upload() {
		if(mUpdateProgressRun == null) {
			mUpdateProgressRun = new UpdateProgressRun();
		}
		
		setProgressUI(0);
		showUploadUI();
		// The MD5 of the whole video file is computed here, on the calling thread, before the
		// request is queued.
		RequestManager.addRequest(RequestHttpApi.requestUploadVideo("", "", mSoundId, getUploadVideoTitle(), mVideoPath,
				mImagePath, mUserInfo.getBduss(), MD5Util.md5(new File(mVideoPath)), mUserInfo.getSelectedFriends(),
				mActorDes.generateActorsJson(), mVideoTitleInfo.getInspiredUserId(mVideoPath), String.valueOf(mPlayer.getWidth()),
				String.valueOf(mPlayer.getHeight()), new UploadStateListener() {

			@Override
			public void onLoad(int progress) {
				Console.d(TAG, "progress = " + progress);
				// Called per progress step; the UI update is posted, not run inline.
				mUpdateProgressRun.setProgress(progress);
				runOnUiThread(mUpdateProgressRun);
			}

			@Override
			public void onResponse(BaseRequest request, ResponseBean entry) {
				Console.e(TAG, "success = " + entry.message.isSuccess());
				if (entry.message.isSuccess()) {
					mIsUploadSuccess = true;
					// Only a reply of type UploadVideoBean leads on to result, sharing and finish;
					// any other successful reply leaves the upload UI shown.
					if(entry instanceof UploadVideoBean){
						mUploadVideoBean = (UploadVideoBean)entry;
						hindUploadUI();
						Intent intent = getIntent();
						if(intent != null) {
							// The launch intent goes back as the result, carrying the cover path,
							// which may have changed since launch.
							intent.putExtra("intent_param_data", mImagePath);
							setResult(Activity.RESULT_OK, intent );
							MimicStatistics.reportUploadVideo();
							VideoStatistics.reportVideoUpload(true);
							// Runs before finish because the share calls read mUploadVideoBean and
							// use this activity.
							shareToThirdPlatform();
							displayToast(R.string.upload_success);
							if(mVideoTitleInfo.getVideoTitle(mVideoPath) != null){
								mVideoTitleInfo.remove(mVideoPath);
							}
							// mIsUploadSuccess is already true, so finish deletes the local video
							// and image.
							finish();
						}
					}
				} else {
					// Code 500 is handled as an expired login: the progress UI stays, the login
					// screen opens with request code 2009, and onActivityResult hides the UI when
					// it returns OK.
					if(entry.message.code == 500){
						displayToast(R.string.login_expired);
						LoginController.startLoginActivityForResult(PreviewActivity.this, 2009);
						LoginPageRefererStatistics.reportLoginPageReferer("login_expired");
						mSave.setClickable(true);
					} else {
						hindUploadUI();
						displayToast(R.string.upload_failed);
					}
				}
			}

			@Override
			public void onErrorResponse(BaseRequest request, VolleyError error) {
				Console.e(TAG, "error = " + error.toString());
				mUploadVideoBean = null;
				// After finish the views and toasts are skipped, but the failure statistic is
				// still reported.
				if(!isFinishing()){
					hindUploadUI();
					displayToast(R.string.upload_failed);
				}
				VideoStatistics.reportVideoUploadFailed(false);
			}
		}));
	}

	/**
	 * An empty description falls back to the sound title, so the uploaded title is that title or
	 * null.
	 */
	private String getUploadVideoTitle() {
		String value = mActorDes.getText().toString();
		if(TextUtils.isEmpty(value)) {
			value = mSoundTitle;
		}
		return value;
	}

	/**
	 * Each flag is checked on its own, so both platforms can be shared to after one upload.
	 */
	private void shareToThirdPlatform() {
		if(mShareToFacebook) {
			shareToFacebook();
		}

		if(mShareToTwitter) {
			shareToTwitter();
		}
	}

	private void shareToTwitter() {
		// Only reached after a successful upload, when mUploadVideoBean is set.
		ShareStatistics.reportShare("myprofile", mUploadVideoBean.result.id, "share_twitter");
		mThirdManager.thirdPlatformShare(this,
				createShareEntity("twitter", mUploadVideoBean.result.id, mUploadVideoBean.result.title, mUploadVideoBean.result.cover_addr, mUserInfo.getName()),
				new ThirdPlatformManager.ThirdPlatformListener() {
			@Override
			public void onSuccess(Object entity) {
				displayToast(R.string.third_twitter_share_success);
			}

			@Override
			public void onFailed(ThirdPlatformException e) {
				displayToast(R.string.third_twitter_share_failed);
				Console.e(TAG, e.getMessage());
			}
		});
	}

	private void shareToFacebook() {
		ShareStatistics.reportShare("myprofile", mUploadVideoBean.result.id, "share_facebook");
		mThirdManager.thirdPlatformShare(this,
				createShareEntity("facebook", mUploadVideoBean.result.id, mUploadVideoBean.result.title, mUploadVideoBean.result.cover_addr, mUserInfo.getName()),
				new ThirdPlatformManager.ThirdPlatformListener() {

					@Override
					public void onSuccess(Object entity) {
						displayToast(R.string.third_facebook_share_success);
					}

					@Override
					public void onFailed(ThirdPlatformException e) {
						displayToast(R.string.third_facebook_share_failed);
					}
				});
	}

	/**
	 * A local video (code 2005) only gets the already-saved toast and no statistics; in both cases
	 * the description and tagged users are stored under the video path and the result is set.
	 */
	private void save() {
		if(2005 == mRequestCode) {
			Toast.makeText(this, R.string.already_save_success, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
			MimicStatistics.reportSaveVideo();
			VideoStatistics.reportSaveVideo(false);
		}
		mVideoTitleInfo.setVideoTitle(mVideoPath, mActorDes.getText().toString());
		mVideoTitleInfo.setAtFriendsList(mVideoPath, mActorDes.generateActorsJson());
		setResult(RESULT_OK);
		Intent i = new Intent(this,MainActivity.class);
		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it, this
		// one included, are closed.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);

	}
	
	private void pause(){
		mPlayer.pause();
	}

	/**
	 * Locks upload, cover and save while uploading and pauses playback; hindUploadUI undoes each
	 * of these.
	 */
	public void showUploadUI() {
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressText.setVisibility(View.VISIBLE);
		mUpload.setEnabled(false);
		mCapture.setEnabled(false);
		mImageViewPlayer.setVisibility(View.GONE);
		mSave.setClickable(false);
		pause();
	}
	
	public void hindUploadUI() {
		mProgressBar.setVisibility(View.GONE);
		mProgressText.setVisibility(View.GONE);
		mImageViewPlayer.setVisibility(View.VISIBLE);
		mUpload.setEnabled(true);
		mCapture.setEnabled(true);
		mSave.setClickable(true);
	}
	
	public void setProgressUI(int progress) {
		// Fills the format string with the progress value for the upload text.
		mProgressText.setText(this.getString(R.string.activity_preview_progress_text_precess, progress));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2009 && resultCode == Activity.RESULT_OK){
			hindUploadUI();
			setResult(2000);
		}
		if(requestCode == 2027 && resultCode == RESULT_OK && data != null){
			String nickName = data.getStringExtra("nick_name");
			String uId = data.getStringExtra("uid");
			mActorDes.setActor(nickName, uId);
		}
		
		if(requestCode == 2033 && resultCode == 2006) {
			mMentionedView.initMentionedList(parseMentionedFriendsList(mUserInfo.getSelectedFriends()));
		}
		
		// Every result is forwarded to the Facebook and Twitter SDK clients so flows they started
		// can complete.
		FacebookManager.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
		TwitterManager.getInstance(this).getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Only a successful upload removes the files; every finish also stops the progress timer.
		if(mIsUploadSuccess){
			Util.deleteUserVideo(mVideoPath, mImagePath);
		}
		mTimer.cancel();
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Unlike the title-bar back, a local video closes here without storing its description.
		if(isFromLocalVideo()) {
			finish();
		} else {
			mPreviewVideoChooseWindow.showAtLocation(mBack, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	private void setDeleteVideoButton() {
		// Deletion is offered only for local videos.
		mDelete.setVisibility(isFromLocalVideo()?View.VISIBLE:View.GONE);
	}
	
	// request code 2005 marks a preview of a local video
	private boolean isFromLocalVideo() {
		return 2005 == mRequestCode;
	}
	
	private void showDeleteVideoDialog() {
		// Built once and reused on later clicks.
		if(mDeleteVideoDialog == null) {
			CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(this);
			builder.setMessage(getString(R.string.are_you_sure_to_delete_this_video));
			builder.setConfirmButton(R.string.common_dialog_confirm_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// mIsUploadSuccess is false on this path, so finish does not delete the files
					// a second time.
					Util.deleteUserVideo(mVideoPath, mImagePath);
					if(mDeleteVideoDialog.isShowing()) {
						mDeleteVideoDialog.dismiss();
					}
					Toast.makeText(PreviewActivity.this, R.string.delete_video_success, Toast.LENGTH_SHORT).show();
					finish();
					VideoStatistics.reportDeleteVideo(null, true);
				}
			});
			builder.setBackButton(R.string.common_dialog_confirm_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mDeleteVideoDialog.isShowing()) {
						mDeleteVideoDialog.dismiss();
					}
				}
			});
			mDeleteVideoDialog = builder.create();
		}
		mDeleteVideoDialog.show();
	}
	
	private boolean saveBitmapFile( Bitmap bitmap ){
		// Without an image path nothing is written and the caller reports a failed cover.
		if(TextUtils.isEmpty(mImagePath)) return false;
		boolean flag = false;
		File file=new File(mImagePath);
		/**
		 * When a new cover is set for a local video, the video file is renamed,
		 * its sound info is stored under the new path and a new image path is created.
		 */
		if(file.exists()){             
	        // The old cover is removed first, so a failed write leaves no cover at the old path.
	        file.delete();  	
		}
		if(2005 == mRequestCode && mSetCoverFlag) {
			mSetCoverFlag = false;
			File videoFile = new File(mVideoPath);
			if(videoFile.exists()) {
				// The sound id and address are read under the old path before mVideoPath changes,
				// then stored under the new path together with the title.
				String videoFilePath = Util.createRcordingFilePath();
				videoFile.renameTo(new File(videoFilePath));
				mSoundId = mRecordInfo.getSoundId(mVideoPath);
				mSoundAddress = mRecordInfo.getSoundAddress(mVideoPath);
				mVideoPath = videoFilePath;
				mRecordInfo.setSoundId(mVideoPath, mSoundId);
				mRecordInfo.setSoundTitle(mVideoPath, mSoundTitle);
				mRecordInfo.setSoundAddress(mVideoPath, mSoundAddress);
			}			
			// A new image path is created even when the video file is missing, and becomes the
			// write target below.
			mImagePath =  Util.createImagePath(this);
			file = new File(mImagePath);
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// JPEG at quality 100; flag becomes true only when no IOException occurs.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Facebook gets a title and description built from the nickname and video title; any other
	 * platform gets the plain title and a Twitter description. The share link is formatted from
	 * the video id and the platform's pid.
	 */
	private ShareEntity createShareEntity(String platform, String videoId, String title, String cover, String nickName) {
		ShareEntity entity = new ShareEntity();
		String pid = "";
		if("facebook".equals(platform)) {
			entity.mTitle = getString(R.string.third_facebook_title, nickName, title);
			entity.mDescription = getString(R.string.third_facebook_description, nickName, title);
			pid = "9910001";
		} else {
			entity.mDescription = getString(R.string.third_twitter_description, nickName, title);
			entity.mTitle = title;
			pid = "9910002";
		}
		entity.mUrl = String.format("http://www.videoshare.example/video/%s?tn=%s", videoId, pid);
		entity.mImageUrl = cover;
		entity.mPlatform = platform;
		entity.mShareMode = ShareMode.DIALOG;
		return entity;
	}
	
	private void displayToast(int resId) {
		// Upload and share callbacks can arrive after finish, so the toast is skipped then.
		if(!isFinishing()) {
			MimicToast.showShortToast(this, getString(resId));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the selected friends so the next preview does not inherit them.
		mUserInfo.setSelectedFriends("");
		// finish may already have cancelled the timer; cancelling again has no effect.
		if(mTimer != null) {
			mTimer.cancel();
		}
		if(mmr != null) {
			try {
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the latest upload progress so the same runnable can be posted to the UI thread again
	 * and again.
	 */
	private class UpdateProgressRun implements Runnable {

		private int mProgress;

		@Override
		public void run() {
			setProgressUI(mProgress);
		}

		public void setProgress(int progress) {
			mProgress = progress;
		}
	}
	
	/**
	 * Returns the list sorted by MentionBean's natural order; input Gson can't turn into a list
	 * leads to null, because the exception from parsing or sorting is caught.
	 */
	private ArrayList<MentionBean> parseMentionedFriendsList(String jsonString) {
		ArrayList<MentionBean> mentionFriendsList = null;
		try {
			Type type = new TypeToken<ArrayList<MentionBean>>() {}.getType();
			mentionFriendsList = mGson.fromJson(jsonString, type);
			Collections.sort(mentionFriendsList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mentionFriendsList;
	}
	
	/**
	 * Same parsing without sorting; a parse failure returns null.
	 */
	private ArrayList<Actor> parseAtFriendsList(String jsonString) {
		ArrayList<Actor> atFriendsList = null;
		try {
			Type type = new TypeToken<ArrayList<Actor>>() {}.getType();
			atFriendsList = mGson.fromJson(jsonString, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return atFriendsList;
	}

}
