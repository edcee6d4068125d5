package com.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Video twin of AudioCodec: pulls YUV frames from a MediaSource, encodes them with MediaCodec on
 * its own thread and writes the output to a MediaSink as MEDIA_TYPE_VIDEO. Call init, then start,
 * then stop, then release.
 */
public class VideoCodec implements Runnable {
    private MediaCodec mCodec;
    private final int TIMEOUT_USEC = 10000;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mBitRate;
    private int mIFrameInterval;
    private int mColorFormat;
    private volatile boolean mIsInitialized = false;
    private MediaFormat mFormat;
    private boolean mIsEncoder = false;
    private volatile boolean mIsRunning = false;

    private long mFrameCount = 0;
    private volatile boolean mEndOfStream = true;

    private MediaSource mSource = null;
    private MediaSink mSink = null;

    private byte[] mCodecConfigData;
    private volatile boolean mNeedConfigData;

    private MediaCodec.BufferInfo mBufferInfo;

    private boolean mHasMoreData = false;
    private String mCodecType;
    private MediaCodecInfo mCodecInfo;

    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -2;
    public static final int ERROR_INVALID_VALUE = -3;
    public static final int ERROR_NOT_FOUND = -4;
    public static final int ERROR_NOT_INIT = -1;

    public static final String TAG = "VideoCodec";

    public VideoCodec() {
    }

    @Override
    public void run() {
        mainloop();
    }

    public int init(int width, int height, String mimeType, int bitRate, int frameRate, int iFrameInterval, MediaSource source, boolean isEncoder) {
        mWidth = width;
        mHeight = height;
        mCodecType = mimeType;
        mBitRate = bitRate;
        mFrameRate = frameRate;
        mIFrameInterval = iFrameInterval;
        mSource = source;
        mIsEncoder = isEncoder;
        mBufferInfo = new MediaCodec.BufferInfo();

        int err = createCodec(mimeType);
        if (err != OK) {
            Log.e(TAG, "VideoCodec init  failed");
        } else {
            mCodec.start();
            mIsInitialized = true;
            Log.i(TAG, "Video init  success");
        }
        return err;
    }

    public int start() {
        int ret = 0;
        if (mIsRunning) {
            Log.e(TAG, "video codec is already started");
            ret = -2;
        } else if (!mIsInitialized) {
            Log.e(TAG, "video codec not initialized");
            ret = -1;
        } else {
            mSource.start();
            mIsRunning = true;
            mEndOfStream = false;
            new Thread(this).start();
            Log.d(TAG, "VideoCodec start success");
        }
        return ret;
    }

    public int stop() {
        if (mIsRunning) {
            mSource.stop();
            mIsRunning = false;
        }
        return OK;
    }

    public int release() {
        if (mCodec == null) {
            return ERROR_NOT_INIT;
        }
        synchronized (mCodec) {
            try {
                mCodec.flush();
                mCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mCodec.release();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return ERROR_UNKNOWN;
            }
        }
    }

    /**
     * Probe: queues blank frames until the encoder hands back output or a format change.
     */
    public int check() {
        byte[] blank = new byte[mWidth * mHeight * 3 / 2];
        try {
            for (int i = 0; i < 50; i++) {
                int in = mCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (in >= 0) {
                    ByteBuffer buffer = mCodec.getInputBuffers()[in];
                    buffer.clear();
                    int size = Math.min(buffer.capacity(), blank.length);
                    buffer.put(blank, 0, size);
                    mCodec.queueInputBuffer(in, 0, size, i * 1000000L / mFrameRate, 0);
                }
                int out = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                if (out >= 0) {
                    mCodec.releaseOutputBuffer(out, false);
                    return OK;
                }
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    return OK;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR_UNKNOWN;
    }

    private void mainloop() {
        mHasMoreData = true;
        mNeedConfigData = true;
        mFrameCount = 0;
        while (mIsRunning && !mEndOfStream) {
            int ret;
            synchronized (mCodec) {
                if (!mIsRunning) {
                    break;
                }
                if (mHasMoreData) {
                    drainInputBuffer();
                }
                ret = drainOutputBuffer();
            }
            if (ret != 0)
                break;
        }
        mEndOfStream = true;
        mIsRunning = false;
    }

    private void drainInputBuffer() {
        int inputBufferId = mCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufferId < 0) {
            return;
        }
        ByteBuffer inputBuffer = mCodec.getInputBuffers()[inputBufferId];
        inputBuffer.clear();
        byte[] frame = mSource.read();
        int size = 0;
        int flag = 0;
        long timestampUs = mFrameCount * 1000000 / mFrameRate;
        if (frame != null && frame.length > 0) {
            size = Math.min(frame.length, inputBuffer.capacity());
            inputBuffer.put(frame, 0, size);
            ++mFrameCount;
        } else {
            // A null or empty read ends input, as in AudioCodec.
            mHasMoreData = false;
            flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        }
        mCodec.queueInputBuffer(inputBufferId, 0, size, timestampUs, flag);
    }

    private int drainOutputBuffer() {
        int outputBufferId;
        try {
            outputBufferId = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_UNKNOWN;
        }
        if (outputBufferId >= 0) {
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mCodec.releaseOutputBuffer(outputBufferId, false);
                mEndOfStream = true;
                return OK;
            }
            if (mBufferInfo.size > 0) {
                ByteBuffer outputBuffer = mCodec.getOutputBuffers()[outputBufferId];
                outputBuffer.position(mBufferInfo.offset);
                outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                byte[] tb = new byte[mBufferInfo.size];
                outputBuffer.get(tb);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mCodecConfigData = tb;
                } else if (mSink != null) {
                    if (mNeedConfigData && mCodecConfigData != null) {
                        mSink.write(mCodecConfigData, MediaSink.MEDIA_TYPE_VIDEO, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        mNeedConfigData = false;
                    }
                    mSink.write(tb, MediaSink.MEDIA_TYPE_VIDEO, mBufferInfo.flags);
                }
            }
            mCodec.releaseOutputBuffer(outputBufferId, false);
        }
        return OK;
    }

    private int createCodec(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs && mCodecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (mIsEncoder && !info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    mCodecInfo = info;
                    break;
                }
            }
        }
        if (mCodecInfo == null) {
            return ERROR_NOT_FOUND;
        }
        Log.i(TAG, "found codec, name is: " + mCodecInfo.getName());

        try {
            // Semi-planar (NV12) is preferred; planar I420 is the fallback YuvSource also handles.
            mColorFormat = 0;
            for (int format : mCodecInfo.getCapabilitiesForType(mime).colorFormats) {
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    mColorFormat = format;
                    break;
                }
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    mColorFormat = format;
                }
            }
            if (mColorFormat == 0) {
                return ERROR_NOT_FOUND;
            }
            mFormat = MediaFormat.createVideoFormat(mime, mWidth, mHeight);
            mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            mFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
            mCodec = MediaCodec.createByCodecName(mCodecInfo.getName());
            mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            if (mCodec != null) {
                mCodec.release();
            }
            return ERROR_UNKNOWN;
        }
        return OK;
    }

    public void setSink(MediaSink sink) {
        mSink = sink;
    }

    public int getColorFormat() {
        return mColorFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * True before start() and again once the loop has ended.
     */
    public boolean reachedEOF() {
        return mEndOfStream;
    }
}
