package com.media.codec;

import android.media.MediaCodecInfo;

import com.media.utils.ArrayBuffer;
import com.media.utils.MediaTools;
import com.media.utils.SampleTask;
import com.media.utils.SampleTimer;

/**
 * MediaSource of camera frames. putNV12Data keeps the latest NV21 preview frame; a SampleTimer
 * takes it fps times a second, turns it 180 degrees and mirrors it when asked, converts it to the
 * encoder's color format and queues it for read(). setNoMoreData ends the stream until the next
 * start().
 */
public class YuvSource implements MediaSource, SampleTask {
    private static final int BUFFERS_COUNT = 3;

    private final int mWidth;
    private final int mHeight;
    private final int mFrameSize;
    private int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    private volatile boolean mMirror = false;
    private volatile boolean mRotate180 = false;
    private volatile boolean mEndOfStream = true;

    private final byte[] mLatest;
    private boolean mHasFrame = false;
    private final ArrayBuffer mFrames;
    private final SampleTimer mTimer;

    public YuvSource(int width, int height, int fps) {
        mWidth = width;
        mHeight = height;
        mFrameSize = width * height * 3 / 2;
        mLatest = new byte[mFrameSize];
        mFrames = new ArrayBuffer(BUFFERS_COUNT, mFrameSize);
        mTimer = new SampleTimer(this, 1000 / fps);
    }

    public void setColorFormat(int colorFormat) {
        mColorFormat = colorFormat;
    }

    public void SetMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void SetRotate180(boolean rotate) {
        mRotate180 = rotate;
    }

    public void putNV12Data(byte[] yuv) {
        synchronized (mLatest) {
            System.arraycopy(yuv, 0, mLatest, 0, Math.min(yuv.length, mFrameSize));
            mHasFrame = true;
        }
    }

    @Override
    public void sampleData() {
        byte[] frame = new byte[mFrameSize];
        synchronized (mLatest) {
            if (!mHasFrame || mEndOfStream) {
                return;
            }
            System.arraycopy(mLatest, 0, frame, 0, mFrameSize);
        }
        if (mRotate180) {
            MediaTools.nv21Rotate180(frame, mWidth, mHeight);
        }
        if (mMirror) {
            frame = MediaTools.miror(frame, new byte[mFrameSize], mWidth, mHeight);
        }
        if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            MediaTools.nv21toi420(frame, mWidth, mHeight);
        } else {
            MediaTools.nv12tonv21(frame, mWidth, mHeight);
        }
        synchronized (mFrames) {
            mFrames.putData(frame);
            mFrames.notify();
        }
    }

    @Override
    public int start() {
        synchronized (mFrames) {
            while (!mFrames.isEmpty()) {
                mFrames.getData();
            }
            mEndOfStream = false;
        }
        mTimer.start();
        return 0;
    }

    /**
     * Waits for the next frame; after setNoMoreData it returns what is left, then an empty array.
     */
    @Override
    public byte[] read() {
        synchronized (mFrames) {
            while (!mEndOfStream && mFrames.isEmpty()) {
                try {
                    mFrames.wait(100);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return mFrames.getData();
        }
    }

    @Override
    public boolean reachedEOF() {
        return mEndOfStream;
    }

    @Override
    public int stop() {
        mTimer.stop();
        setNoMoreData();
        return 0;
    }

    public void setNoMoreData() {
        synchronized (mFrames) {
            mEndOfStream = true;
            mFrames.notify();
        }
    }
}
