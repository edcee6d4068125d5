/*
 * Runs raw audio through an Android MediaCodec on a worker thread and passes the output bytes to a
 * MediaSink. The calls go in order: init finds a codec by MIME type, configures it and starts it;
 * setSink comes before start, since output that arrives with no sink is dropped; start starts the
 * MediaSource and spawns the thread that runs mainloop; stop ends the loop; release frees the
 * codec. Each pass of the loop holds the lock on mCodec, feeds at most one source chunk into an
 * input buffer and takes at most one output buffer. An empty read from the source queues end of
 * stream. The loop ends when the codec returns that end-of-stream buffer, on stop, or when
 * dequeueing output throws.
 */
package com.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioCodec implements Runnable {
    private MediaCodec mCodec;
    /**
     * Wait in microseconds, 10 ms, for both input and output dequeues.
     */
    private final int TIMEOUT_USEC = 10000;
    private int mSampleRate = 44100;
    private int mChannelCount = 2;
    /**
     * Set only by a successful init; start refuses to run without it.
     */
    private volatile boolean mIsInitialized = false;
    private MediaFormat mFormat;
    private boolean mIsEncoder = false;
    /**
     * Written by the caller's thread in start and stop and read by the worker thread, hence
     * volatile.
     */
    private volatile boolean mIsRunning = false;

    private long mFrameCount = 0;
    /**
     * True until start; the loop runs only while it is false, and it becomes true again when the
     * end-of-stream buffer arrives or the loop ends.
     */
    private boolean mEndOfStream = true;

    private MediaSource mPcmSource = null;
    private MediaSink mSink = null;

    /**
     * Bytes of the last output buffer flagged as codec config.
     */
    private byte[] mCodecConfigData;
    /**
     * Set at each mainloop start and cleared once the config bytes are sent, so each run sends
     * them once, ahead of its first frame.
     */
    private volatile boolean mNeedConfigData;

    private int mBitRate = 100000;

    //缓存当前需要处理的数据
    private byte[] mSourceBuffer;

    private MediaCodec.BufferInfo mBufferInfo;

    private boolean mHasMoreData = false;
    private String mCodecType;
    private MediaCodecInfo mCodecInfo;

    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -2;
    public static final int ERROR_INVALID_VALUE = -3;
    public static final int ERROR_NOT_FOUND = -4;
    public static final int ERROR_NOT_INIT = -1;

    /**
     * Never changed here; the timestamp formula counts each queued chunk as this many samples.
     */
    private int mFrameSize = 1024;
    public static final String TAG = "AudioCodec";

    public AudioCodec() {
    }

    @Override
    public void run() {
        mainloop();
    }

    /**
     * Returns OK or the error code from createCodec (ERROR_NOT_FOUND, ERROR_INVALID_VALUE or
     * ERROR_UNKNOWN); only success lets start run.
     */
    public int init(int sampleRate, int channelCount, String mimeType,int bitRate, MediaSource source,boolean isEncoder) {

        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mCodecType = mimeType;
        mIsEncoder = isEncoder;
        mBitRate = bitRate;
        mPcmSource = source;

        int err = 0;

        mBufferInfo = new MediaCodec.BufferInfo();

        err = createCodec(mimeType);

        if (err != OK) {
            Log.e(TAG, "VideoCodec init  failed");
        } else {
            mCodec.start();
            mIsInitialized = true;
            Log.i(TAG, "Audio init  success");
            err = 0;
        }

        return err;
    }

    /**
     * Returns -2 if already running and -1 if init has not succeeded. mEndOfStream is cleared
     * because the loop runs only while it is false.
     */
    public int start() {
        int ret = 0;
        if (mIsRunning) {
            Log.e(TAG, "video codec is already started");
            ret = -2;
        } else if (!mIsInitialized) {
            Log.e(TAG, "video codec not initialized");
            ret = -1;
        } else {
            mPcmSource.start();
            mIsRunning = true;
            mEndOfStream = false;
            Thread t = new Thread(this);
            t.start();
            Log.d(TAG, "AudioCodec start success");
        }
        return ret;
    }

    /**
     * The worker thread exits at its next check, and the codec stays started until release. Always
     * returns OK.
     */
    public int stop() {
        if(!mIsRunning){
            Log.d(TAG, "not running");
        } else {
            mPcmSource.stop();
            mIsRunning = false;
            Log.d(TAG, "AudioCodec stop success");
        }
        return OK;
    }

    /**
     * Failures in flush or stop are printed and skipped so that release is still tried. Returns -2
     * only if release itself throws, and ERROR_NOT_INIT if no codec was ever created.
     */
    public int release() {
        // Locking mCodec keeps release from running in the middle of an encodeFrame pass.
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
                Log.i(TAG, "lib release OK");
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
        }
    }

    private int setUpMediaFormat() {
        mFormat = MediaFormat.createAudioFormat(mCodecType, mSampleRate, mChannelCount );

        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        return OK;
    }

    private void mainloop() {
        // Resets per-run state: the leftover source data is emptied and the config bytes are due
        // again.
        mHasMoreData = true;
        mNeedConfigData = true;
        mSourceBuffer = new byte[0];
        while (mIsRunning && (mEndOfStream == false)) {
            int ret = 0;
            // mIsRunning is checked again inside the lock because stop may have run while this
            // thread was waiting for the lock.
            synchronized (mCodec){
                if (!mIsRunning) {
                    break;
                }
                ret = encodeFrame();
            }
            // A nonzero result comes only from an exception in dequeueOutputBuffer.
            if (ret != 0)
                break;
        }
        // However the loop ended, both flags are reset, so reachedEOF reports true and start can
        // be called again.
        mEndOfStream = true;
        mIsRunning = false;
        Log.d(TAG, "AudioCodec mainloop end success");
    }

    //往MediaCodec对象的输入队列塞数据
    private int drainInputBuffer(){

        ByteBuffer[] inputBuffers =  mCodec.getInputBuffers();
        long timestampUs = 0;
        int flag = 0;
        // If no input buffer frees up within the timeout, this pass only logs; the data already
        // held is kept for the next pass.
        int inputBufferId = mCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if ( inputBufferId >=0 ) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferId];
            inputBuffer.clear();
            int putSize = 0;
            // The source is read only when nothing is left over from the previous read.
            if(mSourceBuffer == null || mSourceBuffer.length <= 0) {
                mSourceBuffer = mPcmSource.read();     //从音频源获取一帧原始音频数据
            }

            if (mSourceBuffer != null && mSourceBuffer.length > 0) {
                // The timestamp is taken before the count goes up: at 44100 Hz with 1024, chunk 0
                // gets 0 µs and chunk 1 gets 1*1000000*1024/44100 = 23219 µs after long
                // truncation.
                timestampUs = (mFrameCount * 1000000 * mFrameSize )  / (mSampleRate); //计算该帧对应时间戳

                // A read larger than the input buffer is split: 4096 bytes into a 2048-byte buffer
                // queues 2048 bytes now and keeps 2048 for the next pass, and each piece counts as
                // one frame.
                if(mSourceBuffer.length > inputBuffer.capacity()) {         //选较小的值作为数据传输值
                    putSize = inputBuffer.capacity();
                    ++mFrameCount;
                    inputBuffer.put(mSourceBuffer, 0, putSize);             //将原始音频数据推入MediaCodec对象的输入缓冲区
                    mSourceBuffer = Arrays.copyOfRange(mSourceBuffer, putSize, mSourceBuffer.length);
                } else {
                    putSize = mSourceBuffer.length;
                    ++mFrameCount;
                    inputBuffer.put(mSourceBuffer);
                    mSourceBuffer = null;
                }
            } else {
                // An empty or null read queues a zero-length buffer flagged end of stream, and
                // input feeding stops for this run.
                mHasMoreData = false;
                flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            mCodec.queueInputBuffer(inputBufferId, 0, putSize, timestampUs, flag); //将缓冲区加入其输入队列
        } else {
            Log.e(TAG, " dequeueInputBuffer failed err = " + inputBufferId);
        }
        return OK;

    }

    /**
     * Returns OK except when dequeueOutputBuffer throws, which returns ERROR_UNKNOWN and ends the
     * loop.
     */
    private int drainOutputBuffer() {
        int ret = ERROR_UNKNOWN;
        if(mEndOfStream) {
            return OK;
        }
        ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();

        int outputBufferId = 0;

        try{
            outputBufferId = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        }catch(Exception e){
            e.printStackTrace();
            return ret;
        }
        if (outputBufferId >= 0) {
            // The end-of-stream buffer is not written; setting mEndOfStream ends mainloop.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mCodec.releaseOutputBuffer(outputBufferId, false);
                mEndOfStream = true;
                ret = OK;
                return ret;
            }

            ByteBuffer outputBuffer = outputBuffers[outputBufferId];
            // Empty buffers, and non-config buffers with a timestamp of 0 or less, are released
            // without being written.
            if (mBufferInfo.size <= 0 || (mBufferInfo.presentationTimeUs <= 0 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)) {
                Log.e(TAG, "mInputBuffers got encoded frame with size = " + mBufferInfo.size + " timestampe = " + mBufferInfo.presentationTimeUs);
                mCodec.releaseOutputBuffer(outputBufferId, false);
                return 0;
            }

            outputBuffer.position(mBufferInfo.offset);
            outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);

            byte[] tb = new byte[mBufferInfo.size];
            outputBuffer.get(tb);

            // Config output is kept rather than written, and goes to the sink just before the
            // run's first regular frame, with the config flag added to that frame's flags.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0){
                mCodecConfigData = tb.clone();

            } else {
                if (mSink != null) {
                    if (mNeedConfigData) {
                        mSink.write(mCodecConfigData, MediaSink.MEDIA_TYPE_AUDIO, mBufferInfo.flags | MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        mNeedConfigData = false;
                    }

                    mSink.write(tb, MediaSink.MEDIA_TYPE_AUDIO, mBufferInfo.flags);
                }
            }
            mCodec.releaseOutputBuffer(outputBufferId, false);
         } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.d(TAG, "AudioCodec INFO_OUTPUT_FORMAT_CHANGED");
        } else if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Log.d(TAG, "AudioCodec INFO_TRY_AGAIN_LATERs");
            // After the input has ended, polling goes on until the end-of-stream buffer arrives.
        }
        return OK;
    }

    //从音频源获取原始数据,送MediaCodec编码，编码好的数据写入mSink
    private int encodeFrame(){
        if (mHasMoreData) {
            drainInputBuffer();
        }
        return drainOutputBuffer();
    }

    private int createCodecv2(String mime) {
        try {
            // Takes the platform's default encoder for the type, where createCodec scans the codec
            // list.
            mCodec = MediaCodec.createEncoderByType(mime);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_UNKNOWN;
        }

        Log.e(TAG, "found codec, name is: " + mCodecInfo.getName());

        int err = OK;
        err = setUpMediaFormat();

        if (mFormat == null) {
            err = ERROR_INVALID_VALUE;
            Log.d(TAG, "setUpMediaFormat failed");
        }
        else {
            mCodec.configure(mFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        return err;
    }

    /**
     * Picks the first codec in list order that supports mime, compared ignoring case. When
     * mIsEncoder is set, decoders are skipped; otherwise an encoder can also match.
     */
    private int createCodec(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        boolean found = false;

        for (int i = 0; i < numCodecs && !found; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (mIsEncoder && !info.isEncoder()){
                continue;
            }

            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; ++j) {
                if (types[j].equalsIgnoreCase(mime)) {
                    found = true;
                    mCodecInfo = info;
                    Log.d(TAG, "found suppported codec name = " + info.getName());
                    break;
                }
            }
        }
        if (!found) {
            return ERROR_NOT_FOUND;
        }
        Log.e(TAG, "found codec, name is: " + mCodecInfo.getName());

        int err = OK;
        MediaCodec codec = null;
        try {
            mCodec = codec = MediaCodec.createByCodecName(mCodecInfo.getName());
            err = setUpMediaFormat();
            if (mFormat == null) {
                err = ERROR_INVALID_VALUE;
                Log.d(TAG, "setUpMediaFormat failed");
            } else {
                // Configured as an encoder or a decoder according to what the chosen codec is, not
                // according to mIsEncoder.
                mCodec.configure(mFormat, null, null, mCodecInfo.isEncoder() ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0);
            }
        } catch (Exception e) {
            // Any exception while creating or configuring releases the new codec and yields
            // ERROR_UNKNOWN.
            e.printStackTrace();
            err = ERROR_UNKNOWN;
            if (codec != null) {
                codec.release();
            }
        }
        return err;
    }

    public void setSink(MediaSink sink) {
        mSink = sink;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public int getFrameSize() {
        return mFrameSize;
    }

    /**
     * True before start and after the loop has ended for any reason, not only at a real end of
     * stream.
     */
    public boolean reachedEOF() {
        return mEndOfStream;
    }
}
