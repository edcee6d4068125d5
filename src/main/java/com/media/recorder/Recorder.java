/*
 * Wraps one IRecorder chosen at construction and forwards every recording, preview and decoding
 * call to it. The static block loads the native libraries before any instance exists. The
 * constructor picks HwRecorder when the SDK level is 16 or higher and its checkMediaCodecs returns
 * 0, and SwRecorder otherwise. Each forwarding method checks the delegate for null and returns a
 * fixed fallback (-1, false, 0 or null) instead. recorderInit first hands the delegate a
 * description built from the app identity given to the constructor and the device build fields.
 */
package com.media.recorder;

import android.os.Build;
import android.os.Handler;

import java.util.Formatter;

public class Recorder implements IRecorder {

	/**
	 * Version string written into the recorder[...] part of the MP4 description.
	 */
	private final String mediaCodecSDKVersion = "1.0.2";

	/**
	 * Delegate that receives every forwarded call; assigned only in the constructor.
	 */
	private IRecorder recorder;

	private String mBuildConfigAppID = "";

	private String mBuildConfigVersionName = "";

	private int mBuildConfigVersionCode = 0;

	static {
		// Runs once when the class is loaded, so the libraries are in place before any delegate's
		// native method is called; "recorder" is loaded last, after the other six.
		System.loadLibrary("avutil");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("swresample");
		System.loadLibrary("swscale");
		System.loadLibrary("avfilter");
		System.loadLibrary("recorder");
	}

	public Recorder(String AppID, String VersionName, int VersionCode) {
		mBuildConfigAppID = AppID;
		mBuildConfigVersionName = VersionName;
		mBuildConfigVersionCode = VersionCode;
		// Example: on SDK 21, if checkMediaCodecs returns -1, the HwRecorder is discarded and a
		// SwRecorder takes its place; on SDK 15, SwRecorder is used without probing.
		if (Build.VERSION.SDK_INT >= 16) {
			recorder = new HwRecorder();
			// The cast is needed because checkMediaCodecs is called on the HwRecorder type, not
			// through IRecorder; any nonzero result counts as failure.
			if (((HwRecorder) recorder).checkMediaCodecs() != 0) {
				recorder = new SwRecorder();
			}
		} else {
			recorder = new SwRecorder();
		}
	}

	/**
	 * Sets the description before calling the delegate's init, so it is in place when init runs;
	 * returns false only without a delegate, otherwise the delegate's own result.
	 */
	@Override
	public boolean recorderInit() {
		if (recorder != null) {
			recorder.setMP4Description(getMp4Description());
			return recorder.recorderInit();
		}

		return false;
	}

	@Override
	public void recorderRelease() {
		if (recorder != null)
			recorder.recorderRelease();
	}

	@Override
	public void setHandler(Handler handler) {
		if (recorder != null)
			recorder.setHandler(handler);
	}

	@Override
	public int pushAudioData(byte[] pcmdata, long timestamp) {
		if (recorder != null)
			return recorder.pushAudioData(pcmdata, timestamp);
		return -1;
	}

	@Override
	public int pushVideoData(byte[] yuvdata, long timestamp, int camtype, int orientation) {
		if (recorder != null)
			return recorder.pushVideoData(yuvdata, timestamp, camtype, orientation);
		return -1;
	}

	@Override
	public int setAudioParam(int samplerate, int samplebits, int channel) {
		if (recorder != null)
			return recorder.setAudioParam(samplerate, samplebits, channel);
		return -1;
	}

	@Override
	public int setVideoParam(int width, int height, int fps) {
		if (recorder != null) {
			return recorder.setVideoParam(width, height, fps);
		}
		return -1;
	}

	@Override
	public void setVideoSize(int width, int height) {
		if (recorder != null) {
			recorder.setVideoSize(width, height);
		}

	}

	@Override
	public void setCameraInfo(int camtype, int orientation) {
		if (recorder != null) {
			recorder.setCameraInfo(camtype, orientation);
		}
	}

	@Override
	public void setMP4Description(String desc) {
		if (recorder != null) {
			recorder.setMP4Description(desc);
		}
	}

	@Override
	public void setWatermark(byte[] rgbData, int rateX, int rateY, int ofsx, int ofsy) {
		if (recorder != null) {
			recorder.setWatermark(rgbData, rateX, rateY, ofsx, ofsy);
		}

	}

	@Override
	public int recorderStart(String videofile, String image) {
		if (recorder != null) {
			return recorder.recorderStart(videofile, image);
		}
		return -1;
	}

	@Override
	public void recorderProcess() {
		if (recorder != null) {
			recorder.recorderProcess();
		}
	}

	@Override
	public void recorderStop() {
		if (recorder != null) {
			recorder.recorderStop();
		}
	}

	@Override
	public void recorderPause(boolean pause) {
		if (recorder != null) {
			recorder.recorderPause(pause);
		}
	}

	@Override
	public void recorderUndo() {
		if (recorder != null) {
			recorder.recorderUndo();
		}
	}

	/**
	 * Neither timer method forwards to the delegate, so setTimer and killTimer have no effect
	 * through this class, even when the delegate is a SwRecorder.
	 */
	@Override
	public void setTimer() {

	}

	@Override
	public void killTimer() {

	}

	@Override
	public int recorderPreview(String file) {
		if (recorder != null) {
			return recorder.recorderPreview(file);
		}
		return -1;
	}

	@Override
	public boolean decoderInit(String videofile, String image) {
		if (recorder != null) {
			return recorder.decoderInit(videofile, image);
		}
		return false;
	}

	@Override
	public void decoderRelease() {
		if (recorder != null) {
			recorder.decoderRelease();
		}
	}

	/**
	 * The decoder queries fall back to 0, so a 0 sample rate, channel count, duration, bitrate,
	 * seek result or frame count can also mean there is no delegate.
	 */
	@Override
	public int decoderSampleRate() {
		if (recorder != null) {
			return recorder.decoderSampleRate();
		}
		return 0;
	}

	@Override
	public int decoderChannels() {
		if (recorder != null) {
			return recorder.decoderChannels();
		}
		return 0;
	}

	@Override
	public int decoderDuration() {
		if (recorder != null) {
			return recorder.decoderDuration();
		}
		return 0;
	}

	@Override
	public int decoderBitrate() {
		if (recorder != null) {
			return recorder.decoderBitrate();
		}
		return 0;
	}

	/**
	 * Falls back to null rather than an empty array, so callers must check for null.
	 */
	@Override
	public byte[] decoderGetPCM(int dot, int count) {
		if (recorder != null) {
			return recorder.decoderGetPCM(dot, count);
		}
		return null;
	}

	@Override
	public int decoderSeek(int dot) {
		if (recorder != null) {
			return recorder.decoderSeek(dot);
		}
		return 0;
	}

	@Override
	public long decoderFrameCounts() {
		if (recorder != null) {
			return recorder.decoderFrameCounts();
		}
		return 0;
	}

	/**
	 * Each call builds a fresh string; the two %d fields take the int version code and SDK_INT,
	 * all others are strings. Example: app id "a.b", name "2.0", code 5 begin the text with
	 * "APK[a.b 2.0 5]".
	 */
	public String getMp4Description() {
		Formatter f = new Formatter();
		f.format("APK[%s %s %d],OS[Android phone,%s],SDK[%d],CPU[%s],Vender[%s,%s],recoder[%s]", mBuildConfigAppID, mBuildConfigVersionName, mBuildConfigVersionCode, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT, android.os.Build.CPU_ABI, android.os.Build.BRAND, android.os.Build.BOARD, mediaCodecSDKVersion);
		return f.toString();
	}

}
