/*
 * Maps the IRecorder interface onto native methods and turns completion callbacks into Handler
 * messages. Callers register a Handler with setHandler; recorderFinishedCallback and
 * decoderFinishedCallback then post MSG_RECORDFINISH and MSG_DECODEFINISHED to it, and only log
 * when none is set. No Java code in this class calls the callback methods, and the two int handle
 * fields are not read or written by its Java code.
 */
package com.media.recorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SwRecorder extends MediaRecorder implements IRecorder {
	private static final String TAG = "SoftwareRecorder";
	/**
	 * Target for finish messages; null until setHandler is called, and the only state the
	 * callbacks read.
	 */
	private Handler mHandler;
	/* NativeRecorder Instance */
	private int mNativeRecorder;
	/* NativeDecorder Instance */
	private int mNativeDecorder;

	@Override
	public void setHandler(Handler handler) {
		// Replaces any earlier handler; passing null stops later messages from being posted.
		mHandler = handler;
	}

	/**
	 * The callback object is ignored, so results reach callers only through the Handler.
	 */
	public void setCallbackFunc(ICallbackFunction cbfunc) {

	}

	/**
	 * Only logs the type under the "mimic" tag; no message is posted, so the Handler receives
	 * nothing for exceptions.
	 */
	public void recorderExceptionCallback(int type) {
		
		Log.e("mimic", "flag-------------" + type);
	}

	/**
	 * Posts MSG_RECORDFINISH with arg1=flag and obj=filename. If setHandler was never called, the result is
	 * dropped.
	 */
	public void recorderFinishedCallback(int flag, String filename) {
		Log.e("mimic", "RecordFinishedCallback preview file = " + filename);
		// The null check must come first because the message is obtained from the handler itself.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_RECORDFINISH;
			msg.arg1 = flag;
			msg.obj = filename;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts MSG_DECODEFINISHED with no arguments; flag is not passed on. If there is no handler, only the log
	 * line runs.
	 */
	public void decoderFinishedCallback(int flag) {
		if (mHandler != null) {
			Log.e("mimic", "DecodeFinishedCallback mHandler 0000");
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DECODEFINISHED;
			mHandler.sendMessage(msg);
		}
		// Runs whether or not a handler is set, logging null when none is.
		Log.e("mimic", "DecodeFinishedCallback mHandler=" + mHandler);
	}

	/**
	 * MediaRecorder Methods
	 */
	@Override
	public native boolean recorderInit();

	@Override
	public native void recorderRelease();

	@Override
	public native int pushAudioData(byte[] pcmdata, long timestamp);

	/**
	 * camposition receives the value Recorder forwards as orientation; parameters are matched by
	 * position, not name.
	 */
	@Override
	public native int pushVideoData(byte[] yuvdata, long timestamp, int camtype, int camposition);

	@Override
	public native int setAudioParam(int samplerate, int samplebits, int channel);

	@Override
	public native int setVideoParam(int width, int height, int fps);

	@Override
	public native void setVideoSize(int width, int height);

	@Override
	public native void setCameraInfo(int camtype, int camposition);

	@Override
	public native void setMP4Description(String description);

	/**
	 * The last two parameters receive what Recorder passes as ofsx and ofsy, again by position.
	 */
	@Override
	public native void setWatermark(byte[] datas, int rateX, int rateY, int ratioWidth, int ratioHeight);

	@Override
	public native int recorderStart(String videofile, String image);

	@Override
	public native void recorderProcess();

	@Override
	public native void recorderStop();

	@Override
	public native void recorderPause(boolean pause);

	@Override
	public native void recorderUndo();

	@Override
	public native void setTimer();

	@Override
	public native void killTimer();

	/**
	 * MediaParser Methods.
	 */
	@Override
	public native int recorderPreview(String src);

	@Override
	public native boolean decoderInit(String videofile, String image);

	@Override
	public native void decoderRelease();

	@Override
	public native int decoderSampleRate();

	@Override
	public native int decoderChannels();

	@Override
	public native int decoderDuration();

	@Override
	public native int decoderBitrate();

	@Override
	public native byte[] decoderGetPCM(int dot, int count);

	@Override
	public native int decoderSeek(int dot);

	@Override
	public native long decoderFrameCounts();

}
