/*
 * Runs a record screen where the user holds a button to film camera video over a chosen
 * soundtrack, then saves and previews the take. Preview frames are cloned in onPreviewFrame and
 * queued to a push thread, which feeds them to the Recorder. A record thread handles releases,
 * previews, re-inits, the countdown timeout and whatever the Recorder posts to the handler it is
 * given. The main-thread handler turns delayed touch-down and touch-up messages into resume and
 * pause calls. mCurrentRecorderState goes IDLE, then PREPARE once a sound is chosen, START while
 * the button is held and PAUSE after release. Progress is counted in audio frames,
 * mAudioFrameCount against mTotalFrameCount, and static locks guard the recorder, camera and pause
 * switch across threads.
 */
package com.briretix.global.mimic.view.controller.record;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.RecordInfo;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.logger.statistics.RecordingRefererStatistics;
import com.briretix.global.mimic.logger.statistics.RecordingStatistics;
import com.briretix.global.mimic.network.http.bean.VoiceByKindBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.utils.MimicToast;
import com.briretix.global.mimic.view.activity.PreviewActivity;
import com.briretix.global.mimic.view.activity.RecordActivity;
import com.briretix.global.mimic.widget.CommonConfirmDialog;
import com.media.recorder.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Serves as click and touch listener for the holder's buttons, and holds the camera, the Recorder
 * and the AudioController for one record screen.
 */
public class RecordController implements View.OnClickListener, View.OnTouchListener {
    private final String LOG_TAG = "RecordController";

    public static final String TAG = "RecordController";

    /**
     * Static, so one lock object is shared by every instance; it is held around pushing a frame
     * into the recorder and around tearing the recorder down, so the two never overlap.
     */
    private static Object mLocked = new Object();
    /**
     * Guards mCamera, mCameraDevice and isPreviewOn across the AsyncTask that opens the camera,
     * the surface callbacks and onPreviewFrame.
     */
    private static Object mCameraLocked = new Object();
    /**
     * MSG_RECORD and MSG_REMOVE_RECORD_MESSAGE go to the push thread; MSG_DOWN, MSG_UP,
     * MSG_DELETE, MSG_UPDATE_PROGRESS, MSG_RECORDFINISHED and the two save codes go to mHandler;
     * codes 5, 6 and 9 to 12 go to the record thread.
     */
    private static final int MSG_RECORD = 1;       //推送视频帧
    private static final int MSG_DELETE = 2;       //删除重置
    private static final int MSG_DOWN = 3;         //按下
    private static final int MSG_UP = 4;           //放开
    private static final int MSG_RECORDFINISH = 5;  //录制完成
    private static final int MSG_DECODEFINISHED = 6;//解码结束
    private static final int MSG_UPDATE_PROGRESS = 7;//更新进度条
    private static final int MSG_REMOVE_RECORD_MESSAGE = 8;//清除待推送的视频帧
    private static final int MSG_RECORDINIT = 9;//初始化录音器
    private static final int MSG_RECORDRELESE = 10;//释放录音器
    private static final int MSG_AUDIORELESE = 11;//释放Audio
    private static final int MSG_PREVIEW = 12;//预览
    private static final int MSG_RECORDFINISHED = 13;//录制结束
    private static final int MSG_SAVA_FILE_START = 14;//保存视频

    private static final int MSG_SAVA_FILE_STOP = 15;//保存视频
    /**
     * Each flag lets its statistics report fire once per controller; no method in this class sets
     * them back to false.
     */
    public boolean isUploadedRecordStatistics = false;//是否上传过录制量
    public boolean isUploadedRecordSuccessStatistics = false;//是否上传过录制成功量
    /**
     * 录制的最短时间 3s
     */
    private static final int MIN_RECORD_TIME = 3;

    /**
     * True from a handled MSG_DOWN to the handled MSG_UP, that is while one segment is being
     * captured; it gates progress updates and whether pauseRecord posts MSG_UP.
     */
    private boolean mRec = false;
    /**
     * True from the first segment's start until finisRecord, reRecord or onDestroy; a resume with
     * it already set adds to mPausedTime instead of restarting the clock.
     */
    public boolean mRecording = false;
    public FrameLayout mTopLayout;
    private CommonConfirmDialog mReinitAudioDialog;//音频初始化失败弹窗
    private String mOriginalUId;
    private String mOriginalNickName;
    private String mOriginalSoundId;

    public void setOriginalVideoInfo(String originalUId, String originalNickName, String originalSoundId) {
        mOriginalUId = originalUId;
        mOriginalNickName = originalNickName;
        mOriginalSoundId = originalSoundId;
    }

    /**
     * Parameters read from the camera given to CameraView; handleSurfaceChanged writes the preview
     * size into them and applies them.
     */
    Camera.Parameters mCameraParameters = null;
    /**
     * -1 表示自动选择预览分辨率
     */
    int mDefaultScreenResolution = -1;
    private InitCameraEndListener mInitCameraEndListener;
    /**
     * Facing picked by setListener and toggled by the camera button; setCamera opens whichever
     * value is here.
     */
    int mCameraSelection = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Sensor orientation handed to the recorder; replaced from CameraInfo when the front camera
     * opens or the camera is switched.
     */
    int mOrientation = 270;
    /**
     * Default preview size; setCamera overwrites it, and it sizes both the callback buffer and the
     * recorder's video parameters.
     */
    private int mPreviewWidth = 640;
    private int mPreviewHeight = 480;
    private int mWatermarkW = 0;
    private int mWatermarkH = 0;
    /**
     * Frame size getFirstCapture uses when compressing a frame to JPEG.
     */
    private int mRecordw = 480;
    private int mRecordh = 640;
    /**
     * RGBA pixels of the watermark bitmap, filled by setHolder.
     */
    private ByteBuffer mWaterMarkBuffer = null;
    private int mSampleRate = 44100;
    private RecordHolder mHolder;
    private ProgressBar mProgressView;
    private Bitmap mBitmapwater;
    private byte[] mBufferByte;
    private Camera mCameraDevice;
    private CameraView mCameraView;


    /**
     * Wall-clock ms: mFirstTime at the first start, mStartPauseTime at each release,
     * mStopPauseTime at each resume, and mPausedTime the running sum of pause lengths.
     */
    long mFirstTime = 0;
    long mStartPauseTime = 0;
    long mTotalPauseTime = 0;
    long mPausedTime = 0;
    long mStopPauseTime = 0;
    /**
     * Audio frames played so far; the progress bar's value and the numerator in getRecordedTime.
     */
    int mAudioFrameCount = 0;
    private int mFrameRate = 20;
    /**
     * Sound length in ms; stays 3000 until AudioController reports the real length.
     */
    int mRecordingTime = 3000;   //ms
    /**
     * Audio frames in the whole sound, used as the progress maximum; onTouch stops starting
     * segments once mAudioFrameCount reaches it.
     */
    private int mTotalFrameCount = 0;

    //recoder
    private long mDelayTime = 300;
    /**
     * Set by finisRecord; afterwards a touch or the save button opens the preview instead of
     * recording more.
     */
    public boolean mRecordFinish = false;
    private boolean isRecordingSaved = false;
    boolean isRecordingStarted;
    private boolean isPreviewOn = false;
    private Activity mActivity;
    private String mImagePath = null;
    private String strVideoPath;
    private Context mContext;
    /**
     * Changed only by normal(), prepare(), start() and pause(); prepareRecording takes a new sound
     * only in IDLE or PREPARE.
     */
    private RecorderState mCurrentRecorderState = RecorderState.IDLE;

    private byte[] mFirstData = null;
    private boolean isfrontCamerafirstFrameData = false;

    private boolean isFirstFrame = true;
    /**
     * Together with mPauseflag and mFirstclick this decides when recordFrame starts the recorder
     * timer: only on the first frame after the first press of a take.
     */
    private boolean mStartTimer = false;
    private boolean mPauseflag = true;
    private boolean mFirstclick = true;
    /**
     * The camera as held by CameraView; it is the same object setCamera opened into mCameraDevice,
     * and stopPreview nulls both.
     */
    private Camera mCamera;
    private boolean mInitSuccess = false;
    /**
     * True only inside reRecord, so initAudioPlayer builds a fresh Recorder instead of reusing the
     * one being released.
     */
    private boolean mClickDeleteFlag = false;
    /**
     * Keeps onPause from pausing the segment while the save button's preview opens;
     * initCameraLayout clears it.
     */
    private boolean mClickPreviewFlag = false;//是否点击预览视频
    private String mFilePath;
    private String mSoundId;
    private String mSoundTitle;
    private String mSoundAddress;
    private String mHashTagText;
    private Recorder mRecorderUtils = null;
    private AudioController mAudioController = null;
    /**
     * Whether the current sound's player initialised; while false, touches and the countdown only
     * show a toast.
     */
    private boolean mInitAudioSuccessFlag = false;
    /**
     * While false, the camera AsyncTask opens nothing and onPostExecute does nothing.
     */
    private boolean mSwitchCamera = true;
    private int mWatermarkx = 100;
    private int mWatermarky = 100;
    /**
     * Arms the two-step delete: the first click sets it, the second runs the reset, and a new
     * press clears it.
     */
    private boolean mDeleteFirstClick;
    /**
     * Counts resets; it becomes part of the temporary file name given to recorderStart.
     */
    private int mDeletecount = 0;

    /**
     * Frames are pushed into the recorder on this thread, not on the camera callback thread.
     */
    private HandlerThread mPushHandlerThread = new HandlerThread("pushthread");
    private Handler mPushHandrler;
    /**
     * Runs recorder and audio releases, preview, re-init, the countdown timeout and messages the
     * Recorder posts after initVideoRecorder gives it this thread's handler.
     */
    private HandlerThread mRecordHandlerThread = new HandlerThread("RecordHandlerThread");
    private Handler mRecordHandler;
    /**
     * Built with no looper argument, so it runs on the thread that calls initHandler; it drives
     * the touch, delete and save UI.
     */
    private Handler mHandler;
    private RecordInfo mRecordInfo;
    //倒计时开始
    private final long mMillisInFuture = 6000;
    /**
     * The countdown lasts 6000 ms and ticks every 1000 ms before its timeout reaches
     * mRecordHandler.
     */
    private final long mCountDownInterval = 1000;
    private RecordCountDownTimer mRecordCountDownTimer;
    /**
     * Set when the countdown's timeout starts a segment; while set, the next touch-down ends that
     * segment instead of starting one, and a release clears it.
     */
    private boolean mRecordCountDownTimerEnable;
    //倒计时结束

    public RecordController(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        // RecordInfo stores sound id, title and address per video path in returnToCaller.
        mRecordInfo = new RecordInfo(mContext);
    }

    /**
     * 设置录制相机信息获取结束的监听者
     *
     * @param initCameraEndListener 输入的参数
     */
    public void setInitCameraEndListener(final InitCameraEndListener initCameraEndListener) {
        mInitCameraEndListener = initCameraEndListener;
    }

    public void setHashtagText(String text) {
        mHashTagText = text;
    }

    public void setHolder(RecordHolder holder) {

        // The old holder drops its view references so it no longer points at views this controller
        // used.
        if (mHolder != null) {
            mHolder.camera = null;
            mHolder.record = null;
            mHolder.delete = null;
            mHolder.layout = null;
            mHolder.process = null;
            mHolder.music = null;
            mHolder.save = null;
        }
        mHolder = holder;

        mProgressView = mHolder.process;

        // inScaled false keeps the bitmap at the resource's own pixel size instead of scaling it
        // for screen density.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        mBitmapwater = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.watermark, opt);

        mWatermarkW = mBitmapwater.getWidth();
        mWatermarkH = mBitmapwater.getHeight();

        // Four bytes per pixel for RGBA, e.g. a 100x40 watermark needs 16000 bytes;
        // copyPixelsToBuffer fills it from the start.
        mWaterMarkBuffer = ByteBuffer.allocate(mWatermarkW * mWatermarkH * 4);
        mBitmapwater.copyPixelsToBuffer(mWaterMarkBuffer);
    }

    /**
     * 普通状态
     */
    public void normal() {
        // IDLE means no sound yet: the record button takes clicks, which pick the recommended
        // sound in onClick, rather than touches.
        mCurrentRecorderState = RecorderState.IDLE;

        ViewUtil.hiddenAndUnable(mHolder.process);//初始录制进度条隐藏
        ViewUtil.hiddenAndUnable(mHolder.save);//转发
        ViewUtil.hiddenAndUnable(mHolder.delete);//重录
        ViewUtil.showAndEnable(mHolder.music);//音乐
        ViewUtil.showAndEnable(mHolder.camera);//切换摄像头按钮

        // Touch handling is removed so a press here is a click, not the start of a segment.
        mHolder.record.setOnTouchListener(null);
        mHolder.record.setBackgroundResource(R.drawable.selector_activity_record_button_prepare);
        mHolder.record.setOnClickListener(null);
        mHolder.record.setOnClickListener(this);//开始录制

        mHolder.mCountDownTimer.setOnClickListener(this);//倒计时
    }

    private void prepare() {
        // The recommendation panel is released once a sound is chosen.
        RecordActivity recordActivity = (RecordActivity) mActivity;
        if(recordActivity.mVoiceRecommendation != null) {
            recordActivity.mVoiceRecommendation.uninit();
            recordActivity.mVoiceRecommendation = null;
        }

        mCurrentRecorderState = RecorderState.PREPARE;

        ViewUtil.showAndEnable(mHolder.process);
        ViewUtil.hiddenAndUnable(mHolder.save);//转发
        ViewUtil.hiddenAndUnable(mHolder.delete);//重录
        ViewUtil.showAndEnable(mHolder.music);//音乐

        // The switch button shows only when the device has more than one camera.
        if (checkCameraSwitchable()) {
            ViewUtil.showAndEnable(mHolder.camera);//切换摄像头按钮
        }
        ViewUtil.showAndEnable(mHolder.mCountDownTimer);//倒计时器

        // From here the record button is driven by onTouch, so holding it records and lifting
        // pauses.
        mHolder.record.setOnClickListener(null);
        mHolder.record.setBackgroundResource(R.drawable.record_button_record);
        mHolder.record.setOnTouchListener(null);
        mHolder.record.setOnTouchListener(this);//长按录制
    }

    private void start() {
        // START hides every control but the progress bar and record button for the length of one
        // held segment.
        mCurrentRecorderState = RecorderState.START;

        ViewUtil.showAndEnable(mHolder.process);
        ViewUtil.hiddenAndUnable(mHolder.save);//转发
        ViewUtil.hiddenAndUnable(mHolder.delete);
        ViewUtil.hiddenAndUnable(mHolder.music);
        ViewUtil.hiddenAndUnable(mHolder.camera);
        ViewUtil.hiddenAndUnable(mHolder.mBack);
        ViewUtil.hiddenAndUnable(mHolder.mCountDownTimer);

        ViewUtil.showAndEnable(mHolder.record);
        mHolder.record.setBackgroundResource(R.drawable.record_button_recording);

        // Restores the normal progress look, which the first delete click swaps for the delete
        // drawable.
        Drawable draw = mContext.getResources().getDrawable(R.drawable.activity_record_progress_drawable);
        mProgressView.setProgressDrawable(draw);
    }

    private void pause() {
        // PAUSE shows save, delete, switch, back and countdown again so the user can add a segment
        // or finish.
        mCurrentRecorderState = RecorderState.PAUSE;

        ViewUtil.showAndEnable(mHolder.process);
        ViewUtil.showAndEnable(mHolder.save);//转发
        ViewUtil.showAndEnable(mHolder.delete);
        ViewUtil.hiddenAndUnable(mHolder.music);
        ViewUtil.showAndEnable(mHolder.camera);
        ViewUtil.showAndEnable(mHolder.mBack);
        ViewUtil.showAndEnable(mHolder.mCountDownTimer);

        mHolder.record.setBackgroundResource(R.drawable.record_button_record);

        // Needs three whole seconds; e.g. 2.9 s truncates to 2 in getRecordedTime and keeps save
        // disabled.
        if (getRecordedTime() < MIN_RECORD_TIME) {
            disenableSaveBtn();
        } else {
            enableSaveBtn();
        }
    }

    /**
     * Clears enabled and clickable together so the save view neither looks active nor takes
     * clicks; does nothing without a save view.
     */
    public void disenableSaveBtn() {
        if (mHolder.save != null) {
            mHolder.save.setEnabled(false);
            mHolder.save.setClickable(false);
        }
    }

    public void enableSaveBtn() {
        if (mHolder.save != null) {
            mHolder.save.setEnabled(true);
            mHolder.save.setClickable(true);
        }
    }

    /**
     * calculateWaterFlagPosition overwrites both values on each initVideoRecorder.
     */
    public void setWaterMarkxy(int x, int y) {
        mWatermarkx = x;
        mWatermarky = y;
    }

    /**
     * Must run before any camera or record call: it starts both threads and creates all three
     * handlers, which onPreviewFrame, handleRecord, pauseRecord and reRecord use without null
     * checks.
     */
    public void initHandler() {
        mPushHandlerThread.start();
        mRecordHandlerThread.start();
        mPushHandrler = new Handler(mPushHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RECORD:
                        // Runs on the push thread, so frames reach the recorder one at a time in
                        // the order the camera sent them.
                        mCameraView.recordFrame((byte[]) msg.obj);
                        break;
                    case MSG_REMOVE_RECORD_MESSAGE:
                        // This drops frames still queued for the recorder, so nothing captured
                        // before a pause or finish is pushed afterwards.
                        while (mPushHandrler.hasMessages(MSG_RECORD)) {
                            mPushHandrler.removeMessages(MSG_RECORD);
                        }
                        break;
                }
            }
        };
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DOWN:
                        // Held with mRecordLocked so a resume and releaseResources cannot
                        // interleave.
                        synchronized (mRecordLocked) {
                            mPauseflag = false;
                            // The first segment's timer is started by recordFrame on its first
                            // frame; each later resume restarts it here.
                            if (!mFirstclick && mRecorderUtils != null) {
                                mRecorderUtils.setTimer();
                            }
                            start();
                            // Only the first recording of this controller is reported.
                            if (!isUploadedRecordStatistics) {
                                isUploadedRecordStatistics = true;
                                MimicStatistics.reportRecord();
                                RecordingStatistics.reportOnceRecording();
                            }

                            if (mRecorderUtils != null) {
                                Log.i(LOG_TAG, "record start");
                                // recorderPause(false) resumes the recorder, then the soundtrack
                                // resumes playing.
                                mRecorderUtils.recorderPause(false);
                            }
                            mAudioController.startAudioPlay();
                        }

                        // The first press sets the start time; later presses add the time since
                        // the last release to mPausedTime.
                        if (!mRecording) {
                            initiateRecording(true);
                        } else {
                            mStopPauseTime = System.currentTimeMillis();
                            mTotalPauseTime = mStopPauseTime - mStartPauseTime - (long) (1.0 / mFrameRate) * 1000;
                            mPausedTime += mTotalPauseTime;
                        }
                        mRec = true;
                        break;
                    case MSG_UP:
                        Log.i(LOG_TAG, "record pause mRec=" + mRec);
                        // Acts only if a DOWN was handled; a tap shorter than mDelayTime has its
                        // DOWN removed before it fires, leaving mRec false so this does nothing.
                        if (mRec) {
                            synchronized (mRecordLocked) {
                                if (mRecorderUtils != null) {
                                    mRecorderUtils.killTimer();
                                    mStartTimer = false;
                                    Log.i(LOG_TAG, "record pause");
                                    mRecorderUtils.recorderPause(true);
                                    mPauseflag = true;
                                    mAudioController.pauseAudioPlay();
                                    pause();
                                }
                            }
                            // Snaps the bar to the last audio frame count read in onPreviewFrame.
                            mProgressView.setProgress(mAudioFrameCount);
                            mRec = false;
                            // Start of this pause, read by the next resume.
                            mStartPauseTime = System.currentTimeMillis();
                            // A segment started by the countdown ends at its first release.
                            if (mRecordCountDownTimerEnable) {
                                mRecordCountDownTimerEnable = false;
                            }
                        }
                        break;
                    case MSG_DELETE:
                        reRecord();
                        break;
                    case MSG_UPDATE_PROGRESS:
                        // Updates that arrive after a release are dropped so the snapped value
                        // stays.
                        if (mRec) {
                            mProgressView.setProgress(msg.arg1);
                        }
                        break;
                    case MSG_RECORDFINISHED:
                        pause();

                        break;
                    case MSG_SAVA_FILE_START:
                        // Shows the save spinner while the recorder builds the file.
                        if (mActivity != null) {
                            ((RecordActivity) mActivity).showSaveLoading();
                        }
                        break;
                    case MSG_SAVA_FILE_STOP:
                        ((RecordActivity) mActivity).closeSaveLoading();
                        // Every preview launch in this class passes 2007 as its last argument and
                        // the same sound and original-video fields.
                        PreviewActivity.launch((RecordActivity) mActivity, strVideoPath, mImagePath,
                                mSoundId, mSoundTitle, mSoundAddress, mHashTagText, mOriginalUId, mOriginalNickName, mOriginalSoundId, 2007);
                        if (!isUploadedRecordSuccessStatistics) {//上传录制成功统计量
                            isUploadedRecordSuccessStatistics = true;
                            MimicStatistics.reportRecordSuccess();
                            RecordingStatistics.reportRecordingFinish();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mRecordHandler = new Handler(mRecordHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Reached once the sound has been fully recorded: stops the timer, resets the
                    // start flags for a new take, fills the bar, shows the spinner and paused
                    // layout on the main thread, then runs the recorder's processing on this
                    // thread.
                    case MSG_DECODEFINISHED:
                        mRecorderUtils.killTimer();
                        mFirstclick = true;
                        mStartTimer = false;
                        mPauseflag = true;

                        mAudioFrameCount = mTotalFrameCount;
                        sendHandlerMsg(mHandler, MSG_UPDATE_PROGRESS, mTotalFrameCount);

                        sendHandlerMsg(mHandler, MSG_SAVA_FILE_START, 0);
                        sendHandlerMsg(mHandler, MSG_RECORDFINISHED, 0);
                        mRecorderUtils.recorderProcess();//解码，添加水印，编码，合成
                        break;
                    case MSG_RECORDFINISH:
                        // arg1 2 also marks the take finished; 1 stores metadata and opens the
                        // preview without marking it; -1 is a failure that resets the screen.
                        if (msg.arg1 == 2) {
                            finisRecord();
                            returnToCaller(true, strVideoPath);
                            sendHandlerMsg(mHandler, MSG_SAVA_FILE_STOP, 0);
                        }
                        if (msg.arg1 == 1) {
                            returnToCaller(true, strVideoPath);
                            sendHandlerMsg(mHandler, MSG_SAVA_FILE_STOP, 0);
                        }
                        if (msg.arg1 == -1) {
                            // The failure arrives on this thread; the reset touches views.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((RecordActivity) mActivity).closeSaveLoading();
                                    finisRecord();
                                    returnToCaller(true, strVideoPath);
                                    MimicToast.showShortToast(mActivity, mActivity.getString(R.string.record_fail));
                                    reRecord();
                                }
                            });
                        }
                        break;
                    case MSG_RECORDINIT:
                        // Rebuilds audio, video and fresh output paths for mFilePath, in that
                        // order, on this thread.
                        initAudioPlayer(mFilePath);
                        initVideoRecorder();
                        startRecording();
                        break;
                    case MSG_RECORDRELESE:
                        // The recorder travels in msg.obj, so this releases the instance that was
                        // current when reRecord posted it, even after mRecorderUtils has been
                        // replaced.
                        Recorder temperorder = (Recorder) msg.obj;
                        isRecordingSaved = true;
                        synchronized (mLocked) {
                            temperorder.decoderRelease();
                            temperorder.recorderStop();
                            temperorder.recorderRelease();
                        }
                        break;
                    case MSG_AUDIORELESE:
                        // Releases the controller posted by reRecord, not whatever
                        // mAudioController holds now.
                        AudioController tempaudioc = (AudioController) msg.obj;
                        tempaudioc.releaseAudioPlayer();
                        break;
                    case MSG_PREVIEW:
                        // The save click has already shown the spinner; this asks the recorder for
                        // the preview of strVideoPath.
                        mRecorderUtils.recorderPreview(strVideoPath);
                        break;
                    case RecordCountDownTimer.TIMER_OVER:
                        // Countdown timeout: opens the preview for a finished take, otherwise
                        // starts a segment as a press would and marks it as countdown-started.
                        if (mRecordFinish) {
                            PreviewActivity.launch((RecordActivity) mActivity, strVideoPath, mImagePath,
                                    mSoundId, mSoundTitle, mSoundAddress, mHashTagText, mOriginalUId, mOriginalNickName, mOriginalSoundId, 2007);
                        } else {
                            if (mInitAudioSuccessFlag) {
                                mRecordCountDownTimerEnable = true;
                                handleRecord();
                            } else {
                                MimicToast.showShortToast(mActivity, mActivity.getString(R.string.audio_init));
                            }
                        }
                        break;
                }
            }
        };
    }

    public void prepareRecording(String path, String address, String soundId, String sountTitle) {
        // Ignores an empty path and any call once a segment has started or paused.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mCurrentRecorderState != RecorderState.IDLE && mCurrentRecorderState != RecorderState.PREPARE) {
            return;
        }

        // 切换音频时释放之前的播放器和录制器
        if (mCurrentRecorderState == RecorderState.PREPARE) {
            releaseResources();
        }

        mSoundId = soundId;
        mSoundTitle = sountTitle;
        mFilePath = path;
        mSoundAddress = address;
        prepare();

        initAudioPlayer(path);
        // prepare() has just set PREPARE, so this branch runs on each call that gets this far.
        if (mCurrentRecorderState == RecorderState.PREPARE) {
            initVideoRecorder();
        }
        startRecording();
        setProgressDividingLine();
    }

    public void setProgressDividingLine() {
        // Places a marker at the three-second point of a full-width bar, e.g. 1080 px wide and a
        // 15000 ms sound give 1080*3*1000/15000 = 216 px; a zero length hides it.
        if (mRecordingTime > 0) {
            int width = ViewUtil.getScreenWidth() * MIN_RECORD_TIME * 1000 / mRecordingTime;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHolder.processDividingLine.getLayoutParams();
            layoutParams.setMargins(width, 0, 0, 0);
            mHolder.processDividingLine.setLayoutParams(layoutParams);
            mHolder.processDividingLine.setVisibility(View.VISIBLE);
        } else {
            mHolder.processDividingLine.setVisibility(View.GONE);
        }
    }

    private void sendHandlerMsg(Handler threadHandler, int mesgWhat, int mesgArg1) {
        // With a null handler, as before initHandler, nothing is sent.
        if (threadHandler != null) {
            Message msg = threadHandler.obtainMessage();
            msg.what = mesgWhat;
            msg.arg1 = mesgArg1;
            threadHandler.sendMessage(msg);
        }
    }

    public void initCameraLayout() {
        // Clears the save-click flag so onPause can pause segments again.
        mClickPreviewFlag = false;
        if (mTopLayout != null && mTopLayout.getChildCount() > 0) {
            mTopLayout.removeAllViews();
        }

        // The camera opens in doInBackground off the main thread; views are built in onPostExecute
        // on the main thread.
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                boolean cameraNull = true;
                if (mSwitchCamera) {
                    cameraNull = setCamera();
                }
                return cameraNull;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (mSwitchCamera) {
                    if (aBoolean && mCameraDevice != null) {
                        mCameraView = new RecordController.CameraView(mActivity, mCameraDevice);

                        // The recorder is set up once until onDestroy clears mInitSuccess; later
                        // calls, such as a camera switch, reuse it.
                        if (!mInitSuccess) {
                            initVideoRecorder();
                            mInitSuccess = true;
                        }

                        if (mTopLayout == null) {
                            mTopLayout = mHolder.layout;
                        }
                        if (mTopLayout != null) {
                            if (mTopLayout.getChildCount() > 0) {
                                mTopLayout.removeAllViews();
                            }
                        }

                        // Once attached, the SurfaceView gets its surface and surfaceCreated and
                        // surfaceChanged start the preview.
                        mTopLayout.addView(mCameraView);

                        if (mInitCameraEndListener != null) {
                            mInitCameraEndListener.onInitCameraEnd();
                        }
                    } else {
                        // A failed open ends the activity.
                        Toast.makeText(mContext, R.string.camera_open_failed, Toast.LENGTH_LONG).show();
                        mActivity.finish();
                    }
                }
            }
        }.execute("start");
    }


    public void setListener() {
        mHolder.delete.setOnClickListener(null);
        mHolder.delete.setOnClickListener(this);
        mHolder.record.setOnClickListener(null);
        mHolder.record.setOnClickListener(this);
        mHolder.camera.setOnClickListener(null);
        mHolder.camera.setOnClickListener(this);
        mHolder.music.setOnClickListener(null);
        mHolder.music.setOnClickListener(this);
        mHolder.mBack.setOnClickListener(null);
        mHolder.save.setOnClickListener(null);
        mHolder.save.setOnClickListener(this);

        mHolder.mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });


        // The front camera is the default when present; without one the back camera is used and
        // switching is disabled.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            mCameraSelection = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            mCameraSelection = Camera.CameraInfo.CAMERA_FACING_BACK;
            mHolder.camera.setEnabled(false);
        }
    }

    /**
     * Returns false if opening or querying the camera throws, true otherwise, including when no
     * sizes are listed and the 640x480 default stays.
     */
    public boolean setCamera() {
        try {
            synchronized (mCameraLocked) {
                if (mCameraSelection >= 0) {
                    mCameraDevice = Camera.open(mCameraSelection);
                } else {
                    mCameraDevice = Camera.open();
                }

                if (mCameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(mCameraSelection, info);
                    mOrientation = info.orientation;
                }
                List<Camera.Size> sizes = Util.getResolutionList(mCameraDevice);
                if (sizes != null && sizes.size() > 0) {
                    Collections.sort(sizes, new Util.ResolutionComparator());
                    Camera.Size size = null;


                    // Auto mode keeps 640x480 if listed, otherwise takes the middle of the list
                    // sorted by Util.ResolutionComparator, e.g. index 3 of 7.
                    if (mDefaultScreenResolution == -1) {
                        boolean is640_480 = false;
                        for (int i = 0; i < sizes.size(); i++) {
                            size = sizes.get(i);
                            if (size != null && size.width == 640 && size.height == 480) {
                                is640_480 = true;
                                break;
                            }
                        }

                        if (!is640_480) {
                            int index = (sizes.size()) / 2;
                            if (index >= sizes.size()) {
                                index = sizes.size() - 1;
                            }

                            size = sizes.get(index);
                        }
                    } else {
                        // A fixed index past the end is clamped to the last size, e.g. 9 with 5
                        // sizes becomes 4.
                        if (mDefaultScreenResolution >= sizes.size()) {
                            mDefaultScreenResolution = sizes.size() - 1;
                        }
                        size = sizes.get(mDefaultScreenResolution);
                    }

                    if (size != null) {
                        mPreviewWidth = size.width;
                        mPreviewHeight = size.height;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void showAudioReinitDialog(final String musicPath) {
        // Built once and reused; each failed retry shows it again, until init succeeds or the
        // second button is pressed.
        if (mReinitAudioDialog == null) {
            CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.audio_init_fail));
            builder.setConfirmButton(R.string.common_dialog_confirm_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mReinitAudioDialog.isShowing()) {
                                mReinitAudioDialog.dismiss();
                                try {
                                    // The confirm handler blocks the calling thread 500 ms after
                                    // dismissing, before retrying.
                                    Thread.sleep(500);
                                } catch(InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Retries on the existing AudioController instead of creating a new
                            // one.
                            mInitAudioSuccessFlag = mAudioController.initAudioPlayer(musicPath);
                            if (!mInitAudioSuccessFlag) {//音频初始化开启CommonConfirmDialog弹出对话框
                                showAudioReinitDialog(musicPath);
                            }

                            if (mInitAudioSuccessFlag) {
                                mRecordingTime = mAudioController.getAudioRecordingTime();
                                mTotalFrameCount = mAudioController.getTotalFrameCount();
                                mProgressView.setMax(mTotalFrameCount);
                                mAudioController.audioThreadCreate();
                                // The same success steps as initAudioPlayer, so the retry leaves
                                // the controller in the same state as a first-time success.
                                mRecorderUtils.setAudioParam(mAudioController.getAudioSamplerate(), mAudioController.getAudioBitRate(), mAudioController.getAudioChannels());
                            }
                        }
                    });
            builder.setBackButton(R.string.common_dialog_confirm_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mReinitAudioDialog.isShowing()) {
                                mReinitAudioDialog.dismiss();
                                mInitAudioSuccessFlag = false;
                            }
                        }
                    });
            mReinitAudioDialog = builder.create();
        }
        mReinitAudioDialog.show();
    }

    public void initAudioPlayer(String musicPath) {
        // A Recorder is created when none exists or during reRecord; the AudioController is new on
        // every call.
        if (mRecorderUtils == null || mClickDeleteFlag) {
            mRecorderUtils = new Recorder("com.briretix.global.mimic", "1.5.0", 14);
        }
        mAudioController = new AudioController(mRecorderUtils);
        mInitAudioSuccessFlag = mAudioController.initAudioPlayer(musicPath);
        if (!mInitAudioSuccessFlag) {//音频初始化开启CommonConfirmDialog弹出对话框
            showAudioReinitDialog(musicPath);
        }

        // On success the sound defines the take: its length in ms, its frame count as progress
        // maximum, and its sample rate, bit rate and channels as the recorder's audio settings.
        if (mInitAudioSuccessFlag) {
            mRecordingTime = mAudioController.getAudioRecordingTime();
            mTotalFrameCount = mAudioController.getTotalFrameCount();
            mProgressView.setMax(mTotalFrameCount);
            mAudioController.audioThreadCreate();
            mRecorderUtils.setAudioParam(mAudioController.getAudioSamplerate(), mAudioController.getAudioBitRate(), mAudioController.getAudioChannels());
        }
    }

    public void releaseAudioPlayer() {
        if (mAudioController != null) {
            mAudioController.releaseAudioPlayer();
        }
    }

    public void initVideoRecorder() {
        // Frame rate is fixed at 20. Order: video parameters, recorderInit, size and camera info,
        // watermark position, then the handler the recorder posts to.
        mFrameRate = 20;
        if (mRecorderUtils == null) {
            mRecorderUtils = new Recorder("com.briretix.global.mimic", "1.5.0", 14);
        }
        mRecorderUtils.setVideoParam(mPreviewWidth, mPreviewHeight, mFrameRate);

        mRecorderUtils.recorderInit();
        mRecorderUtils.setVideoSize(mPreviewWidth, mPreviewHeight);
        mRecorderUtils.setCameraInfo(mCameraSelection, mOrientation);
        calculateWaterFlagPosition();
        mRecorderUtils.setHandler(mRecordHandler);
    }

    public void startRecording() {
        // Each call picks new video and image paths; the temporary file is the video path plus
        // mDeletecount plus _temp, e.g. a count of 2 gives path2_temp.
        strVideoPath = Util.createRcordingFilePath();
        mImagePath = Util.createImagePath(mActivity);

        mRecorderUtils.recorderStart(strVideoPath, strVideoPath + mDeletecount + "_temp");
    }

    private static Object mRecordLocked = new Object();

    private void handleRecord() {
        // A press disarms a pending delete and restores its icon.
        if (mDeleteFirstClick) {
            mHolder.delete.setBackgroundResource(R.drawable.selector_record_delete);
            mDeleteFirstClick = false;
        }
        // Pending DOWN and UP are cleared, then DOWN fires after 300 ms, so a release within that
        // time cancels the press before anything records.
        if (mHandler.hasMessages(MSG_DOWN)) {
            mHandler.removeMessages(MSG_DOWN);
        }
        if (mHandler.hasMessages(MSG_UP)) {
            mHandler.removeMessages(MSG_UP);
        }
        mHandler.sendEmptyMessageDelayed(MSG_DOWN, mDelayTime);
    }

    private void pauseRecord() {
        // Frames still queued are dropped first so none from after the release reach the recorder.
        sendHandlerMsg(mPushHandrler, MSG_REMOVE_RECORD_MESSAGE, 0);
        if (mHandler.hasMessages(MSG_DOWN)) {
            mHandler.removeMessages(MSG_DOWN);
        }
        if (mHandler.hasMessages(MSG_UP)) {
            mHandler.removeMessages(MSG_UP);
        }

        // UP is posted 500 ms later only if a segment is actually running.
        if (mRec) {
            mHandler.sendEmptyMessageDelayed(MSG_UP, 500);
        }
    }

    private void getFirstCapture(byte[] data) {

        // Encodes one NV21 frame to a JPEG of quality 100 at mImagePath; isFirstFrame becomes
        // false on success and stays true on failure.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, mRecordw, mRecordh, null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            File flpath = new File(mImagePath);
            if (!flpath.exists()) {

                flpath.createNewFile();
            }
            yuvImage.compressToJpeg(new Rect(0, 0, mRecordw, mRecordh), 100, bos);
            FileOutputStream outStream = new FileOutputStream(mImagePath);

            outStream.write(bos.toByteArray());
            outStream.close();
            bos.close();

            isFirstFrame = false;
        } catch (FileNotFoundException e) {
            isFirstFrame = true;
            e.printStackTrace();
        } catch (IOException e) {
            isFirstFrame = true;
            e.printStackTrace();
        }
    }

    private void finisRecord() {
        // Marks the take finished, so later touches and save open the preview instead of
        // recording.
        mRec = false;
        mRecordFinish = true;
        if (mRecording) {
            mRecording = false;
        }
    }


    /**
     * View references filled in by the activity; setHolder, normal(), prepare(), setListener and
     * the state methods read them without null checks, except the save button.
     */
    public static class RecordHolder {
        private static final float PLAY_SCALING = 0.75F;
        public FrameLayout layout;
        public ProgressBar process;
        public TextView camera;
        public ImageButton music;
        public Button record;
        public ImageButton delete;
        public ImageButton save;
        public TextView mBack;
        public View processDividingLine;
        public TextView mTitle;
        public TextView mCountDownTimer;//倒计时button
        public TextView mCountDownTimerText;//倒计时text

        /**
         * Sizes the preview layout from ViewUtil.getResolutionByScreen at 0.75 scaling, and the
         * countdown text to the same size so it covers the preview.
         */
        public void measure() {
            Resolution resolution = ViewUtil.getResolutionByScreen(PLAY_SCALING);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = resolution.width;
            layoutParams.height = resolution.height;
            layout.setLayoutParams(layoutParams);
            layout.requestLayout();

            //倒计时text也需要修改对应的宽高
            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) mCountDownTimerText.getLayoutParams();
            textViewParams.width = resolution.width;
            textViewParams.height = resolution.height;
            mCountDownTimerText.setLayoutParams(textViewParams);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before the take is finished, presses work only while audio frames remain; after it, a
        // press opens the preview.
        if (!mRecordFinish) {
            if (mAudioFrameCount < mTotalFrameCount) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        start();
                        // With a countdown-started segment running, this press ends it instead of
                        // starting another.
                        if (mRecordCountDownTimerEnable) {
                            if (mInitAudioSuccessFlag) {
                                pauseRecord();
                            }
                        } else {
                            if (mInitAudioSuccessFlag) {
                                handleRecord();
                            } else {
                                MimicToast.showShortToast(mActivity, mActivity.getString(R.string.audio_init));
                            }
                        }
                        break;
                    // The layout switches to paused at once; the recorder pauses when the delayed
                    // UP runs.
                    case MotionEvent.ACTION_UP:
                        pause();
                        if (mInitAudioSuccessFlag) {
                            pauseRecord();
                        }
                        break;
                }
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PreviewActivity.launch((RecordActivity) mActivity, strVideoPath, mImagePath,
                        mSoundId, mSoundTitle, mSoundAddress, mHashTagText, mOriginalUId, mOriginalNickName, mOriginalSoundId, 2007);
            }
        }
        // Returning true consumes the DOWN so the matching UP reaches this listener.
        return true;
    }

    public void onStop() {
        // Only a running segment is paused when the screen stops.
        if (mCurrentRecorderState == RecorderState.START) {
            pauseRecord();
            pause();
        }
    }

    public void onPause() {
        // A countdown still in progress is cancelled; one that already started a segment is left
        // alone.
        if (!mRecordCountDownTimerEnable && mRecordCountDownTimer != null) {
            mRecordCountDownTimer.cancel();
            mRecordCountDownTimer = null;
            mHolder.mCountDownTimerText.setVisibility(View.GONE);
        }

        // Skipped while the save button's preview is opening.
        if (!mClickPreviewFlag) {
            if (mRecording) {
                pauseRecord();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == mHolder.camera.getId()) {
            // Both buttons stay disabled until surfaceCreated re-enables them for the new camera.
            boolean enabled = checkCameraSwitchable();
            if (enabled) {
                mHolder.camera.setEnabled(false);
                mHolder.record.setEnabled(false);
                // Toggles between back and front facing, then reopens the camera in the
                // background.
                mCameraSelection = mCameraSelection == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                mSwitchCamera = true;
                initCameraLayout();
                // Orientation is read for the new facing right away and passed to the recorder,
                // while the camera itself opens asynchronously.
                Camera.CameraInfo info = new Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(mCameraSelection, info);
                mOrientation = info.orientation;
                mRecorderUtils.setCameraInfo(mCameraSelection, mOrientation);
            } else {
                mHolder.camera.setEnabled(false);
            }
        } else if (v.getId() == R.id.button_delete) {
            // Second click resets the take; mDeletecount rises before MSG_DELETE is handled.
            if (mDeleteFirstClick) {
                mDeleteFirstClick = false;
                mHolder.delete.setEnabled(false);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_DELETE;
                mHandler.sendMessage(msg);
                mDeletecount++;

                mHolder.delete.setBackgroundResource(R.drawable.selector_record_delete);
                RecordingStatistics.reportRerecording("record_page");
            } else {
                // First click only arms the delete and turns the progress bar into its delete
                // look.
                mDeleteFirstClick = true;

                Drawable draw = mContext.getResources().getDrawable(R.drawable.activity_record_delete_drawable);
                mProgressView.setProgressDrawable(draw);
                mHolder.delete.setBackgroundResource(R.drawable.selector_record_first_delete);
            }
        } else if (v.getId() == R.id.button_music) {
            ((RecordActivity) mActivity).mVoiceLibraryDialog.popDialog();
        } else if (v.getId() == R.id.button_record) {
            // Records with the sound currently offered by the recommendation panel; with none, the
            // click does nothing.
            VoiceByKindBean voiceByKindBean = ((RecordActivity) mActivity).mVoiceRecommendation.getCurrentVoiceBean();

            if (voiceByKindBean != null) {
                prepareRecording(DownloadUtil.getVoiceDirPath() + File.separator + DownloadUtil.getFileName(voiceByKindBean.sound_addr),
                        voiceByKindBean.sound_addr, voiceByKindBean.id, voiceByKindBean.title);
                MimicStatistics.reportRecordFormRecommend(voiceByKindBean.title);
                RecordingRefererStatistics.reportRecordingReferer(voiceByKindBean.id, voiceByKindBean.title, "voice_cell");

                if(((RecordActivity) mActivity).mVoiceRecommendation != null) {
                    ((RecordActivity) mActivity).mVoiceRecommendation.uninit();
                }
            }
        } else if (v.getId() == R.id.save) {
            // Set before the time check so onPause leaves the segment alone while the preview
            // opens.
            mClickPreviewFlag = true;
            if (getRecordedTime() >= MIN_RECORD_TIME) {
                // An unfinished take is finished by the recorder on the record thread; a finished
                // one opens at once.
                if (!mRecordFinish) {
                    ((RecordActivity) mActivity).showSaveLoading();
                    sendHandlerMsg(mRecordHandler, MSG_PREVIEW, 0);
                } else {
                    PreviewActivity.launch((RecordActivity) mActivity, strVideoPath, mImagePath,
                            mSoundId, mSoundTitle, mSoundAddress, mHashTagText, mOriginalUId, mOriginalNickName, mOriginalSoundId, 2007);
                }
            }
        } else if (v.getId() == R.id.recode_count_down_timer) {
            // A new timer each click; its timeout reaches mRecordHandler as TIMER_OVER, and every
            // other control is hidden until then.
            mRecordCountDownTimer = new RecordCountDownTimer(mMillisInFuture, mCountDownInterval);
            mRecordCountDownTimer.setShowView(mHolder.mCountDownTimerText);
            mRecordCountDownTimer.setHandle(mRecordHandler);
            mRecordCountDownTimer.start();
            ViewUtil.hiddenAndUnable(mHolder.save);
            ViewUtil.hiddenAndUnable(mHolder.delete);
            ViewUtil.hiddenAndUnable(mHolder.music);
            ViewUtil.hiddenAndUnable(mHolder.camera);
            ViewUtil.hiddenAndUnable(mHolder.mBack);
            ViewUtil.hiddenAndUnable(mHolder.mCountDownTimer);
            mHolder.record.setEnabled(false);
        }
    }

    public void reRecord() {
        // Deletes the take's video and image, then the temporary file named with the current
        // mDeletecount.
        Util.deleteUserVideo(strVideoPath, mImagePath);
        mRecordCountDownTimerEnable = false;
        mHolder.record.setBackgroundResource(R.drawable.record_button_record);
        File file = new File(strVideoPath + mDeletecount + "_temp");
        if (file.exists()) {
            file.delete();
        }

        // Resets progress, save and timing state so the next press starts a new take.
        mProgressView.setProgress(0);
        disenableSaveBtn();

        mRecording = false;
        mStopPauseTime = 0;
        mStartPauseTime = 0;

        isFirstFrame = true;
        mFirstData = null;
        mAudioFrameCount = 0;

        mRecordFinish = false;


        // Release of the old recorder and audio player is posted to the record thread with the
        // instances themselves, so building new ones below cannot redirect it.
        Message msgrecord = mRecordHandler.obtainMessage();
        msgrecord.what = MSG_RECORDRELESE;
        msgrecord.obj = mRecorderUtils;
        mRecordHandler.sendMessage(msgrecord);
        isRecordingSaved = false;

        Message msgaudio = mRecordHandler.obtainMessage();
        msgaudio.what = MSG_AUDIORELESE;
        msgaudio.obj = mAudioController;
        mRecordHandler.sendMessage(msgaudio);
        isRecordingSaved = false;
        // Detaches the outgoing recorder from mRecordHandler.
        mRecorderUtils.setHandler(null);
        mFirstclick = true;
        try {
            // Blocks the caller 150 ms while the release messages above may run on the record
            // thread.
            Thread.sleep(150);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Forces initAudioPlayer to build a new Recorder, then video init and new output paths
        // follow in that order.
        mClickDeleteFlag = true;
        initAudioPlayer(mFilePath);
        initVideoRecorder();
        startRecording();
        mClickDeleteFlag = false;
        mHolder.delete.setEnabled(true);
    }


    private void addWaterMarkCpu(byte[] yuv, int yuvW, int yuvH, byte[] watermarkdata, int watermarkW, int watermarkH, int watermarkoffsetx, int watermarkoffsety) {
        // Offsets that would put the watermark outside the frame fall back to 0, e.g. x 600 with a
        // 640 wide frame and a 100 wide mark exceeds 540 and becomes 0.
        if (watermarkoffsetx < 0 || watermarkoffsetx > (yuvW - watermarkW)) {
            watermarkoffsetx = 0;
        }
        if (watermarkoffsety < 0 || watermarkoffsety > (yuvH - watermarkH)) {
            watermarkoffsety = 0;
        }
        // YUV 4:2:0 needs 1.5 bytes per pixel and RGBA 4, so a 100x40 mark uses 6000 and 16000
        // bytes.
        byte[] watermarkyuv = new byte[watermarkW * watermarkH * 3 / 2];
        byte[] watermarkrgb = new byte[watermarkW * watermarkH * 4];
        int i;
        // Copies the Y rows under the mark; row i comes from frame row i plus offset y at column
        // offset x, e.g. offset y 100 in a 640 wide frame starts at 64000.
        for (i = 0; i < watermarkH; i++) {
            System.arraycopy(yuv, (i + watermarkoffsety) * yuvW + watermarkoffsetx, watermarkyuv, i * watermarkW, watermarkW);
        }

        // The interleaved chroma plane starts at yuvH*yuvW and has half the rows, so row offset
        // y/2 plus i is copied, e.g. 307200 + 50*640 = 339200 for the first row.
        for (i = 0; i < (watermarkH / 2); i++) {
            System.arraycopy(yuv, yuvH * yuvW + watermarkoffsetx + (watermarkoffsety / 2 + i) * yuvW,
                    watermarkyuv, watermarkW * watermarkH + i * watermarkW, watermarkW);
        }
        // Blend happens in RGBA: convert the patch, add the watermark pixels, convert back.
        WaterMarkOpenglES.YUVtoRGBA(watermarkyuv, watermarkW, watermarkH, watermarkrgb, watermarkW, watermarkH);
        WaterMarkOpenglES.AddWaterMark(watermarkrgb, watermarkdata, watermarkW, watermarkH);
        WaterMarkOpenglES.RGBAtoYUV(watermarkrgb, watermarkW, watermarkH, watermarkyuv, 0, watermarkW, watermarkH);

        // Writes the blended patch back to the same Y and chroma positions it came from.
        for (i = 0; i < watermarkH; i++) {
            System.arraycopy(watermarkyuv, i * watermarkW, yuv, (i + watermarkoffsety) * yuvW + watermarkoffsetx, watermarkW);
        }

        for (i = 0; i < (watermarkH / 2); i++) {
            System.arraycopy(watermarkyuv, watermarkW * watermarkH + i * watermarkW, yuv, (yuvH) * yuvW + watermarkoffsetx + (watermarkoffsety / 2 + i) * yuvW, watermarkW);
        }
    }

    public void stopPreview() {
        // Stops and releases the camera only if preview is running; both camera fields are nulled.
        synchronized (mCameraLocked) {
            if (isPreviewOn && mCamera != null) {
                isPreviewOn = false;
                mCamera.stopPreview();
                mCamera.release();
                mCameraDevice = null;
                mCamera = null;
            }
        }
    }

    /**
     * SurfaceView that shows the camera preview and receives each frame through the buffered
     * preview callback.
     */
    public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

        private SurfaceHolder mSurfaceHolder;
        private int wateroffsetx = 0;
        private int wateroffsery = 0;
        private int recordW;
        private int recordH;
        private int framenum = 0;

        public CameraView(Context context, Camera mcamera) {
            super(context);
            // Stores the camera in the outer mCamera so the controller's other methods see it.
            mCamera = mcamera;
            mCameraParameters = mCamera.getParameters();
            mSurfaceHolder = this.getHolder();
            mSurfaceHolder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.i(LOG_TAG, "surfaceCreated");
            synchronized (mCameraLocked) {
                // The recording size is taken from whatever setCamera chose.
                recordW = mPreviewWidth;
                recordH = mPreviewHeight;
                if (mCamera != null) {
                    try {
                        // Buffered callbacks only deliver frames into buffers given with
                        // addCallbackBuffer, supplied in handleSurfaceChanged.
                        mCamera.setPreviewCallbackWithBuffer(this);
                        mCamera.setPreviewDisplay(mSurfaceHolder);
                    } catch (IOException e) {
                        // Without a display the camera is released and later callbacks see null.
                        mCamera.release();
                        mCamera = null;
                    }
                }
                if (checkCameraSwitchable()) {
                    mHolder.camera.setEnabled(true);
                    mHolder.record.setEnabled(true);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Log.i(LOG_TAG, "surfaceChanged");
            synchronized (mCameraLocked) {
                if (mCamera != null) {
                    // A running preview must stop before its size and orientation can change.
                    if (isPreviewOn) {
                        mCamera.stopPreview();
                    }
                    handleSurfaceChanged();
                    startPreview();
                    mCamera.autoFocus(null);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i(LOG_TAG, "surfaceDestroyed");
            if (mCamera != null) {
                // The next surface gets a fresh first frame, and switching and recording stay off
                // until surfaceCreated.
                isFirstFrame = true;
                mHolder.camera.setEnabled(false);
                mHolder.record.setEnabled(false);
                synchronized (mCameraLocked) {
                    try {
                        // The callback is removed before release so no frame arrives for a
                        // released camera.
                        mCamera.setPreviewCallbackWithBuffer(null);
                        stopPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void startPreview() {
            synchronized (mCameraLocked) {
                // isPreviewOn keeps startPreview from running twice.
                if (!isPreviewOn && mCamera != null) {
                    isPreviewOn = true;
                    mCamera.startPreview();
                }
            }
        }

        public void stopPreview() {
            synchronized (mCameraLocked) {
                // Stopping here also releases the camera, so a new preview needs setCamera and a
                // new CameraView.
                if (isPreviewOn && mCamera != null) {
                    isPreviewOn = false;
                    mCamera.stopPreview();
                    mCamera.release();
                    mCameraDevice = null;
                    mCamera = null;
                }
            }
        }


        public void recordFrame(byte[] data) {
            synchronized (mLocked) {
                // A sound switch or teardown leaves no recorder until a new one is made.
                if (mRecorderUtils == null) {
                    return;
                }
                mRecorderUtils.pushVideoData(data, 0, mCameraSelection, mOrientation);
                // The timer starts on the first frame after the first press of a take, and only
                // once until MSG_DECODEFINISHED or reRecord sets mFirstclick again.
                if (!mStartTimer && !mPauseflag && mFirstclick) {
                    mRecorderUtils.setTimer();
                    mFirstclick = false;
                    mStartTimer = true;
                }
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Every frame is queued to the push thread, even while paused; pauseRecord and
            // returnToCaller drop queued ones.
            Message msg = mPushHandrler.obtainMessage();
            msg.what = MSG_RECORD;
            // A copy, because the buffer goes back to the camera below while the frame waits.
            msg.obj = data.clone();
            mPushHandrler.sendMessage(msg);
            // Progress is read from the audio controller's frame count while a segment is running
            // and the controller's status is false.
            if (mAudioFrameCount < mTotalFrameCount) {
                if (mRecording && mRec && (!mAudioController.getAudioStatus())) {
                    mAudioFrameCount = mAudioController.getFrameCount();
                    sendHandlerMsg(mHandler, MSG_UPDATE_PROGRESS, mAudioFrameCount);
                }

            } else {
                /**
                 * 这里判断是否已经停止了计时器
                 */
                if (mStartTimer) {
                    // Once all audio frames are used, the recorder timer stops once.
                    mRecorderUtils.killTimer();
                    mStartTimer = false;
                }
            }
            synchronized (mCameraLocked) {
                if (mCamera != null) {
                    // The single buffer is handed back so the next frame has somewhere to land,
                    // unless the camera has been released.
                    mCamera.addCallbackBuffer(mBufferByte);
                }
            }
        }

    }

    /**
     * Called on the main thread after a new camera view has been added to the layout.
     */
    public interface InitCameraEndListener {
        /**
         * 对接收到相机信息设置的监听者
         */
        void onInitCameraEnd();
    }

    private void handleSurfaceChanged() {
        synchronized (mCameraLocked) {
            if (mCamera != null) {
                if (mCameraParameters != null) {
                    // The preview size chosen by setCamera is applied here.
                    mCameraParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
                }
                // NV21 needs width*height*3/2 bytes, e.g. 640x480 gives 460800.
                mBufferByte = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
                mCamera.addCallbackBuffer(mBufferByte);
                // Above SDK 8 the orientation comes from Util.determineDisplayOrientation for the
                // chosen camera; otherwise 90 degrees.
                if (Build.VERSION.SDK_INT > 8) {
                    mCamera.setDisplayOrientation(Util.determineDisplayOrientation(mActivity, mCameraSelection));
                } else {
                    mCamera.setDisplayOrientation(90);
                }

                mCamera.setParameters(mCameraParameters);

            }
        }
    }

    public void videoTheEnd(boolean isSuccess) {
        // isSuccess is not read; the take's video and image are deleted either way.
        Util.deleteUserVideo(strVideoPath, mImagePath);
    }


    private void returnToCaller(boolean valid, String strVideoPath) {
        // Queued frames are dropped in every case; metadata is saved only when valid.
        sendHandlerMsg(mPushHandrler, MSG_REMOVE_RECORD_MESSAGE, 0);
        if (valid) {
            try {
                MimicToast.cancelToast();
                // Sound id, title and address are stored keyed by the video path; any exception is
                // printed and ignored.
                mRecordInfo.setSoundId(strVideoPath, mSoundId);
                mRecordInfo.setSoundTitle(strVideoPath, mSoundTitle);
                mRecordInfo.setSoundAddress(strVideoPath, mSoundAddress);
                // This temporary name has no mDeletecount in it, unlike the one startRecording
                // passes.
                File file = new File(strVideoPath + "_temp");
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void showGiveUpDialog(final String filePath, final String soundAddr, final String soundId, final String title) {
        Util.showDialog(mActivity, mContext.getString(R.string.give_up_save_confirm), mContext.getString(R.string.are_you_sure_to_give_up_save),
                2, new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        switch (msg.what) {
                            // Message 1 with a path switches to the given sound, resets the take
                            // and goes back to PREPARE; an empty path or message 2 leaves
                            // everything as is.
                            case 1:
                                if (!TextUtils.isEmpty(filePath)) {
                                    mSoundId = soundId;
                                    mSoundTitle = title;
                                    mFilePath = filePath;
                                    mSoundAddress = soundAddr;
                                    reRecord();
                                    prepare();
                                    mHolder.mTitle.setText(title);
                                }
                                break;
                            case 2:
                                break;
                        }
                    }
                });
    }

    private void releaseResources() {
        // Setting mRecorderUtils to null makes the next initAudioPlayer build a new Recorder.
        releaseAudioPlayer();
        // Teardown order is decoderRelease, recorderStop, then recorderRelease, the same as
        // MSG_RECORDRELESE, and under its mLocked too.
        synchronized (mRecordLocked) {
            synchronized (mLocked) {
                if (mRecorderUtils != null) {
                    mRecorderUtils.decoderRelease();
                    mRecorderUtils.recorderStop();
                    mRecorderUtils.recorderRelease();
                    mRecorderUtils = null;
                }
            }
        }
    }

    /**
     * isButtonPressed is not read; this starts the clock and zeroes pause totals for a new take.
     */
    private void initiateRecording(boolean isButtonPressed) {
        isRecordingStarted = true;
        mFirstTime = System.currentTimeMillis();
        mRecording = true;
        mTotalPauseTime = 0;
        mPausedTime = 0;
    }

    public void onDestroy() {
        // Stops progress updates in onPreviewFrame, then the timer, then drops queued frames
        // before the threads quit.
        mRecording = false;
        if (mRecorderUtils != null) {
            mRecorderUtils.killTimer();
        }

        while (mPushHandrler.hasMessages(MSG_RECORD)) {
            mPushHandrler.removeMessages(MSG_RECORD);
        }

        if (mRecorderUtils != null) {
            // Detached before quitting mRecordHandlerThread.
            mRecorderUtils.setHandler(null);
        }

        mPushHandlerThread.quit();
        mRecordHandlerThread.quit();

        synchronized (mCameraLocked) {
            if (mCameraView != null) {
                // CameraView.stopPreview releases the camera only if preview was on; otherwise
                // mCameraDevice is still set and is released here.
                mCameraView.stopPreview();
                if (mCameraDevice != null) {
                    mCameraDevice.setPreviewCallback(null);
                    mCameraDevice.release();
                }

                mCameraDevice = null;
            }
            mCamera = null;
            mCameraView = null;
        }
        // Audio and recorder go last, after the threads that use them have quit.
        releaseResources();
        mFirstData = null;
        isRecordingSaved = false;

        mInitSuccess = false;
        mFirstTime = 0;
        mStartPauseTime = 0;
        mTotalPauseTime = 0;
        mPausedTime = 0;
        mStopPauseTime = 0;
        mAudioFrameCount = 0;
    }


    private long getRecordedTime() {
        // mTotalFrameCount must be nonzero or the integer division throws ArithmeticException;
        // e.g. 150 of 300 frames of a 15000 ms sound gives 150*15000/300/1000 = 7 seconds.
        return mAudioFrameCount * mRecordingTime / mTotalFrameCount / 1000;
    }


    /**
     * 检测是否拥有多个摄像头，在录制中如果只有一个摄像头，则将摄像机切换按钮置为不可用状态
     *
     * @return 结果
     */
    private boolean checkCameraSwitchable() {
        // More than one camera means the switch button can be offered.
        return Camera.getNumberOfCameras() > 1;
    }


    public void calculateWaterFlagPosition() {
        // toproheight holds the layout's width.
        int toproheight = mHolder.layout.getWidth();
        // Converts on-screen margins into a 480x640 frame: e.g. a 1440 px high layout with 70 dp
        // as 210 px gives 640 - 93 - watermark height for y.
        mWatermarky = 640 - (int) ((640.0f / mHolder.layout.getHeight()) * com.briretix.global.mimic.utils.ViewUtil.dipToPx(70)) - mWatermarkH;
        // x scales 15 dp by 480 over the layout width, e.g. 45 px on a 1080 px layout gives 20.
        mWatermarkx = (int) ((480.0f / toproheight) * com.briretix.global.mimic.utils.ViewUtil.dipToPx(15));
    }
}
