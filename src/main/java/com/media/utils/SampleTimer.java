package com.media.utils;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs SampleTask.sampleData repeatedly on the background thread of java.util.Timer.
 */
public class SampleTimer  {

	private static final String TAG = "SampleTimer";

	/**
	 * 通知开始采集的消息
	 */
	public static final int MSG_TIME_TO_SAMPLING = 0;

	/**
	 * 通知Sample停止的消息
	 */
	public static final int MSG_STOP = 1;

	/**
	 * 采样间隔时间，作为定时器周期使用
	 */
	private long mTimeIntervalMs;
	/**
	 * 当定时到来时，会进行回调处理
	 */
	private SampleTask mSampleTask;

	/**
	 *  定时器
	 */
	private Timer mTimer;
	/**
	 *  启用的定时任务
	 */
	private TimerTask mTimerTask;

	private Handler mHandler;

	/**
	 * 采样启动后设置为true，采样停止后设置为false
	 */
	private boolean mRun = false;
	public SampleTimer(SampleTask sampleTask, long sampleTimeIntervalMs) {
		mSampleTask = sampleTask;
		mTimeIntervalMs = sampleTimeIntervalMs;

	}

	public boolean start() {
		if (mTimer == null) {
			mTimer = new Timer();
			mRun = true;
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					mSampleTask.sampleData();

				}
			};

		}

		if (mTimer != null && mTimerTask != null) {
			// The Timer period is in milliseconds, as is mTimeIntervalMs. It
			// must be positive. Calling start again before stop reschedules the same TimerTask,
			// and Timer throws IllegalStateException.
			mTimer.scheduleAtFixedRate(mTimerTask, 0, mTimeIntervalMs);
		}
		return true;

	}

	public void stop() {
		Log.d(TAG, " stop was called");

		if (mTimer != null) {
			// A cancelled Timer or TimerTask cannot be scheduled again. Nulling them lets start
			// create fresh ones.
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		mRun = false;

	}
}
