/*
 * Decodes the first audio track of a file into PCM chunks with MediaExtractor and MediaCodec. open
 * must run first: it selects the track and starts the codec. A caller of getPcmData feeds
 * compressed samples into the codec and pulls decoded bytes into a ring buffer until one frame is
 * ready, then also queues that frame in mInputBuffers. A caller of read takes queued frames,
 * waiting while the queue is empty. The volatile mEndOfStream flag is shared by both sides, and
 * pause, close and setNoMoreData also set it, which wakes a waiting reader.
 */
package com.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.media.utils.ArrayBuffer;
import com.media.utils.RingBuffer;

import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Mp3Decoder implements MediaSource {

	/**
	 * Lets the owner learn when the codec has signalled end of stream; onEndOfStream invokes it on
	 * the thread that is decoding.
	 */
	public interface CallbackFunction{
		void DecoderFinished();
	}
	
	public static final int OK = 0;

	/**
	 * Error codes are negative, so any result other than OK (0) is a failure; ERROR_TRY_AGAIN is
	 * used internally to keep the decode loop polling.
	 */
	public static final int ERROR_NOT_INIT = -1;
	public static final int ERROR_UNKNOWN = -2;
	public static final int ERROR_INVALID_VALUE = -3;
	public static final int ERROR_NOT_FOUND = -4;
	public static final int ERROR_END_OF_STREAM = -5;
	public static final int ERROR_TRY_AGAIN = -6;
	
	private static final String TAG = "Mp3Decoder";
	
	/**
	 * mInputBuffers holds up to 20 chunks of 4096 bytes, and the PCM ring buffer holds three times
	 * that, 12288 bytes.
	 */
	private static final int MAX_INPUT_BUFFERS_COUNT = 20;
	private static final int MAX_BUFFER_SIZE = 4 * 1024;  //4K 
	private static final int INPUT_BUFFERS_SIZE = MAX_BUFFER_SIZE;
	
	private String mFileUri;
	private String mMime;
	private MediaFormat mFormat;
	private MediaExtractor mExtractor;
	private MediaCodecInfo mDecoderInfo;
	private ByteBuffer mMp3SampleBuffer;
	private int mCurrMp3TrackIndex;
	private long mCurrMp3SampleTimeStampUs;
	/**
	 * Set once the extractor has no more samples; mEndOfStream is set when decoded output ends or
	 * decoding is paused or closed.
	 */
	private volatile boolean mMp3EndOfStream;
	private volatile  boolean mMp3DecoderPause;	
	private byte[] mPcmBytes;
	private boolean mMp3SamplePending;
	
	private MediaCodec mDecodec;
	private MediaCodec.BufferInfo mDecoderBufferInfo;
	/**
	 * Dequeue timeout in microseconds (10 ms), used for both input and output buffers.
	 */
	private final int TIMEOUT_USEC = 10000;
	
	private volatile boolean mEndOfStream;
	private int mDecodeCount = 0;
	private int mBufferReadCount = 0;
	
	private int mFrameSize = 0; // frame size for PCM byte array
	/**
	 * Zero-length array used as a monitor guarding mPcmBytes and the ring buffer.
	 */
	private byte[] mPcmBytesLock = new byte[0];
	
	private ArrayBuffer mInputBuffers;
	private RingBuffer mPcmRingBuffer;
	CallbackFunction mcbFinished = null;
		
	private FileInputStream mIFS;
	private long mFrameCount;
	
	public Mp3Decoder() {

		mExtractor = new MediaExtractor();
		// Starts as ended, so read returns at once until initDecoder clears the flag.
		mEndOfStream = true;
		mInputBuffers = new ArrayBuffer( MAX_INPUT_BUFFERS_COUNT, INPUT_BUFFERS_SIZE );
		mPcmRingBuffer = new RingBuffer(INPUT_BUFFERS_SIZE*3);
	}
	public void SetCallbackFunction( CallbackFunction cbfunc )
	{
		mcbFinished = cbfunc;
	}
		
	public int open( String fileUri ) {
		mFileUri = fileUri;
		
		// Short-circuit evaluation means the decoder is only created after a track was selected,
		// since it needs mMime and mFormat. Both failures are reported as ERROR_UNKNOWN.
		if (initExtractor() != OK || initDecoder() != OK) {
			return ERROR_UNKNOWN;
		}
		
        return OK;
	}

	private int initDecoder() {

		int errCode = OK;

		try {
			mDecodec = MediaCodec.createDecoderByType( mMime );
			mDecodec.configure(mFormat, null, null, 0);
			mDecodec.start();
		} catch( Exception e ) {
			e.printStackTrace();
			// Releases the codec if creation succeeded but configure or start threw.
			if (mDecodec != null) {
				mDecodec.release();
			}
			return ERROR_UNKNOWN;
		}
		
		mDecoderBufferInfo = new MediaCodec.BufferInfo();
		
		mMp3DecoderPause = false;
		mEndOfStream = false;
				
		Log.i( TAG, "media decoder init success" );
		
		return errCode;
	}

	private int initExtractor() {

		int errCode = OK;

		try {
			mExtractor.setDataSource(mFileUri);
		} catch( Exception e ) {
			e.printStackTrace();
			return ERROR_UNKNOWN;
		}  
		
		boolean hasAudio = false;
		int numTracks = mExtractor.getTrackCount();
		int n;
		for ( n = 0; n < numTracks && !hasAudio; n++) {
			MediaFormat format = mExtractor.getTrackFormat(n);
			String mime = format.getString(MediaFormat.KEY_MIME);
			Log.d( TAG, "found track mime = " + mime );
			// Only the first audio track is selected, and mMime and mFormat describe it.
			if (mime.startsWith("audio/")) {	
				mExtractor.selectTrack(n);
				mMime = mime;
				mFormat = format;
				hasAudio = true;
			}  
		}
		
		if( !hasAudio ) {
			Log.e( TAG, "there is no track in file " + mFileUri );
			return ERROR_NOT_FOUND;
		}
		
		// Bytes for 1024 samples per channel at 2 bytes each; for stereo, 2 * 1024 * 2 = 4096
		// bytes. getPcmData requests chunks of this size.
		mFrameSize = this.getChannelCount() * 1024 * 2;   // PCM frame size
				
		mMp3EndOfStream = false;
		mMp3SampleBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
		Log.i( TAG, "media extractor init success" );
		
		return errCode;
	}

	@Override
	public byte[] read() {

		byte[] inputBuffer = null;
		synchronized (mInputBuffers) {
			// Once ended or paused, hands back whatever is queued without waiting, which may be
			// null.
			if(mEndOfStream)
			{
				inputBuffer = mInputBuffers.getData();
				Log.d(TAG, " mInputBuffers get data c2 " + mBufferReadCount++ + " size = " + (inputBuffer == null ? 0 : inputBuffer.length) );
				return inputBuffer;
			}
			else {
				while (!mEndOfStream) {
					if (mInputBuffers.isEmpty()) {
						try {
							// wait releases the monitor so getPcmData can queue a frame and
							// notify; the 100 ms timeout rechecks mEndOfStream even without a
							// notify.
							mInputBuffers.wait(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return null;
						}
					}
					
					inputBuffer = mInputBuffers.getData();
					
					if (inputBuffer != null && inputBuffer.length > 0) {
						break;
					}
				}
			}
		}
		// If the loop left because the stream ended, one more queued frame that arrived meanwhile
		// is taken.
		if(inputBuffer == null || inputBuffer.length == 0) {
			synchronized (mInputBuffers) {
				inputBuffer = mInputBuffers.getData();
			}
		}
		return inputBuffer;
	}

	public byte[] getPcmData()
	{
		if (mMp3DecoderPause || mEndOfStream) {
			return null;
		}
		
		byte[] data = null;
				
		// Decodes until the ring buffer holds one full frame or the codec signals the end, then
		// takes mFrameSize bytes.
		while (!(mEndOfStream || mPcmRingBuffer.getSize() >= mFrameSize)) {
			int err = decodeSample();
			
			if (err != OK) {
				mMp3EndOfStream = true;
				Log.d(TAG, "mMp3EndOfStream = true " + new Exception().getStackTrace()[0] );
				mEndOfStream = true;
				synchronized (mInputBuffers) {
					mInputBuffers.notify();
					return null;
				}
			}
		}
		
		// Taken under the same lock drainOutputBuffer uses when writing, so reads and writes of
		// the ring buffer don't interleave.
		synchronized (mPcmBytesLock) {
			data = mPcmRingBuffer.getData(mFrameSize);
		}
		
		// The frame is also queued for read, and notify wakes a reader blocked in wait.
		synchronized(mInputBuffers){
			if(data != null && data.length != 0)
				mInputBuffers.putData(data);
			mInputBuffers.notify();
		}
		return data;
	}
	
	private int decodeSample() {

		int ret = ERROR_TRY_AGAIN;
				
		// Each pass offers at most one compressed sample and polls once for output. It repeats
		// while the codec reports no output yet or a format change.
		while (!mEndOfStream && ret == ERROR_TRY_AGAIN ) {
			drainInputBuffer();
			ret = drainOutputBuffer();
		}
		
		if (mEndOfStream) {
		}
		return OK;
	}

	private int readMp3Sample() {

		int errCode = OK;
		
		if (mMp3EndOfStream) {
			errCode = ERROR_END_OF_STREAM;
		} else {

			((Buffer) mMp3SampleBuffer).clear();
			// After clear the position is 0, so the sample is written from the start. The limit is
			// then set to its size, so the later put copies only the sample bytes.
			int sampleSize = mExtractor.readSampleData( mMp3SampleBuffer, mMp3SampleBuffer.position() );
			
			if (sampleSize <= 0) {
				// An empty read still returns ERROR_END_OF_STREAM with limit 0, which
				// drainInputBuffer queues as a zero-length end-of-stream buffer.
				mMp3EndOfStream = true;
				Log.d(TAG, "mMp3EndOfStream = true " + new Exception().getStackTrace()[0] );
				((Buffer) mMp3SampleBuffer).limit(0);
				errCode = ERROR_END_OF_STREAM;
			} else {
				((Buffer) mMp3SampleBuffer).limit(sampleSize);
				mCurrMp3TrackIndex = mExtractor.getSampleTrackIndex();
				mCurrMp3SampleTimeStampUs = mExtractor.getSampleTime();
				// advance returning false marks this sample as the last, so it is queued with the
				// end-of-stream flag.
				mMp3EndOfStream = !mExtractor.advance();
			}
		}
		
		return errCode;
	}

	private int drainInputBuffer() {
		int errCode = OK;

		// The end flag was already queued and no sample is waiting, so no more input is sent.
		if (mMp3EndOfStream && !mMp3SamplePending) {
			Log.d( TAG, "drainInputBuffer mMp3EndOfStream" );
		} else {
			// A sample that found no free input buffer is kept and queued on the next pass.
			int ret = mMp3SamplePending ? OK : readMp3Sample();
			if (ret == OK || ret == ERROR_END_OF_STREAM) {
				
				
				ByteBuffer[] inputBuffers  = mDecodec.getInputBuffers();		
				int inputBufferId = -1;
				
				try {
					inputBufferId = mDecodec.dequeueInputBuffer(TIMEOUT_USEC);
				} catch (Exception e) {
					e.printStackTrace();
					mMp3EndOfStream = true;
					return ERROR_END_OF_STREAM;
				}
				
				if (inputBufferId >= 0) {
					mMp3SamplePending = false;
					ByteBuffer inputBuffer = inputBuffers[inputBufferId];
					((Buffer) inputBuffer).clear();
					inputBuffer.put(mMp3SampleBuffer);
					int sampleFlag = 0;
					
					// mMp3EndOfStream is true here either because this was the last sample or
					// because the read came back empty.
					if (mMp3EndOfStream) {
						Log.d( TAG, "drainInputBuffer BUFFER_FLAG_END_OF_STREAM" );
						sampleFlag |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
					}
					
					// The size comes from the sample buffer's limit, and the timestamp from the
					// last sample read.
					mDecodec.queueInputBuffer(inputBufferId, 0, mMp3SampleBuffer.limit(),  mCurrMp3SampleTimeStampUs, sampleFlag );
				} 
				else
				{
					Log.e(TAG, " dequeueInputBuffer failed err = " + inputBufferId);
					mMp3SamplePending = true;
				}
			} else {
				errCode = ret;
			}
		}

		return errCode;
	}
	
	private int drainOutputBuffer() {
		
		int errCode = OK;

		if (mEndOfStream) {
			return ERROR_END_OF_STREAM;
		}
		
		ByteBuffer[] outputBuffers = mDecodec.getOutputBuffers();
				
		int outputBufferId = -1;
		
		try {
			outputBufferId = mDecodec.dequeueOutputBuffer(mDecoderBufferInfo, TIMEOUT_USEC );
		} catch (Exception e) {

			e.printStackTrace();
			onEndOfStream();
			return ERROR_END_OF_STREAM;
		}
		
        if ( outputBufferId >= 0 ) {
        	
        	// The end of stream is noted before copying, but any bytes in this same buffer are
        	// still copied below.
        	if ( (mDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ) {
        		Log.d( TAG, " drainOutputBuffer BUFFER_FLAG_END_OF_STREAM " );
        		onEndOfStream();
        	}

        	ByteBuffer outputBuffer = outputBuffers[outputBufferId];
        	
        	// Empty output, such as a bare end-of-stream buffer, is released and reported as
        	// try-again. decodeSample then stops looping if mEndOfStream was just set.
        	if ( mDecoderBufferInfo.size <= 0)
        	{
        		Log.e( TAG, "got decoded frame with size = " + mDecoderBufferInfo.size );
        		mDecodec.releaseOutputBuffer( outputBufferId, false);
        		return ERROR_TRY_AGAIN;  	  
        	}

    		((Buffer) outputBuffer).position( mDecoderBufferInfo.offset );  
    		((Buffer) outputBuffer).limit( mDecoderBufferInfo.offset + mDecoderBufferInfo.size );
    		
    		// The position and limit set above restrict get to offset through offset+size.
    		// mPcmBytes only grows, so one scratch array is reused across calls, and only the
    		// first size bytes go into the ring buffer.
    		synchronized ( mPcmBytesLock  ) {
    			if (mPcmBytes == null || mPcmBytes.length < mDecoderBufferInfo.size ) {
    				mPcmBytes = new byte[mDecoderBufferInfo.size];
        		}
    			
    			outputBuffer.get(mPcmBytes, 0, mDecoderBufferInfo.size);

				mPcmRingBuffer.putData( mPcmBytes, mDecoderBufferInfo.size );
    		}
    		
    		mDecodec.releaseOutputBuffer( outputBufferId, false );        	
        }
        else
        {
        	 // Other negative codes leave errCode as OK, which ends decodeSample's loop.
        	 if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ) {
             	// Subsequent data will conform to new format.
				Log.d( TAG, "Mp3Decoder INFO_OUTPUT_FORMAT_CHANGED" );
     	        errCode = ERROR_TRY_AGAIN;
             } else if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            	 Log.d( TAG, "Mp3Decoder INFO_TRY_AGAIN_LATER" );
            	 errCode = ERROR_TRY_AGAIN;
             }
        }
       
		return errCode;
	}

	@Override
	public boolean reachedEOF() {
		return mEndOfStream;
	}

	@Override
	public int start() {
		resume();
		return OK;
	}

	@Override
	public int stop() {
		pause();
		return OK;
	}

	/**
	 * Both end flags are set first so getPcmData and read stop. Each codec step has its own try,
	 * so release is attempted even if flush or stop throws.
	 */
	public void close() {
		mMp3EndOfStream = true;
		Log.d(TAG, "mMp3EndOfStream = true " + new Exception().getStackTrace()[0] );
		new Exception().printStackTrace();
		
		mEndOfStream = true;

		mDecoderBufferInfo = null;

		try {
			mDecodec.flush();
			mDecodec.stop();
		} catch (Exception e) {
		}
		try {
			mDecodec.release();
		} catch (Exception e) {
		}
		
		mDecodec = null;
		
		mExtractor.release();
		mExtractor = null;
	}
	
	/**
	 * Scans the platform codec list for the first decoder whose supported types match mime
	 * ignoring case, and records it in mDecoderInfo. It then creates and configures that decoder
	 * by name without starting it. Returns ERROR_NOT_FOUND if none matches and ERROR_INVALID_VALUE
	 * if no format was selected.
	 */
	private int createDecoder( String mime ) {

		int errCode = OK;

		boolean found = false;
		int numCodecs = MediaCodecList.getCodecCount();

		for (int i = 0; i < numCodecs && !found; i++) {
			MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
			
            if (mediaCodecInfo.isEncoder()) {
                continue;
            }

			String[] types = mediaCodecInfo.getSupportedTypes();

            for ( int j = 0; j < types.length; ++j ) {  
				if ( types[j].equalsIgnoreCase(mime) ) {
					found = true;
					mDecoderInfo = mediaCodecInfo;
					Log.d( TAG, "found suppported codec name = " + mediaCodecInfo.getName() );
					break;
				}
			}
		}

		if (!found) {
			return ERROR_NOT_FOUND;
		}

		Log.e( TAG, "found codec, name is: " + mDecoderInfo.getName());

		try {
			mDecodec = MediaCodec.createByCodecName( mDecoderInfo.getName() );

			if ( mFormat != null ) {
				mDecodec.configure(mFormat, null, null, 0);
			} else {
				Log.d( TAG, "setUpMediaFormat failed" );
				return ERROR_INVALID_VALUE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_UNKNOWN;
		}

		return errCode;
	}

	private MediaFormat getFormat() {
		return mFormat;
	}
	
	public int getSampleRate() {
        return mFormat.getInteger( MediaFormat.KEY_SAMPLE_RATE );
    }  
     
    public int getChannelCount() {  
        return mFormat.getInteger( MediaFormat.KEY_CHANNEL_COUNT );
    }

	public long getDuration() {  
        return mFormat.getLong( MediaFormat.KEY_DURATION );
    }

	/**
	 * Returns a fixed 160000 rather than a value read from the track.
	 */
	public int getBitrate() {
		return 160000;
    }

	/**
	 * Marks both ends and notifies each monitor, so a reader waiting in read wakes and returns.
	 */
	public void setNoMoreData() {
		synchronized(mPcmBytesLock ) {
			
			mMp3EndOfStream = true;
			Log.d(TAG, "mMp3EndOfStream = true " + new Exception().getStackTrace()[0]);
			mPcmBytesLock.notify();
		}
		
		synchronized (mInputBuffers) {
			mEndOfStream = true;
			mInputBuffers.notify();
		}
	}

	/**
	 * Pausing reuses mEndOfStream, so read stops waiting and getPcmData returns null; resume
	 * clears it only while a pause is in effect.
	 */
	public void pause() {
		mMp3DecoderPause = true;
		synchronized (mInputBuffers) {
			mEndOfStream = true;
			mInputBuffers.notify();
		}
	}
	public void resume()
	{
		Log.e( TAG, "Mp3Decoder resume" );
		if(mMp3DecoderPause) {
			mMp3DecoderPause = false;
			synchronized (mInputBuffers) {
				mEndOfStream = false;
				mInputBuffers.notify();
			}
		}
	}
	
	/**
	 * The callback runs on whichever thread is inside drainOutputBuffer, without holding any lock.
	 */
	private void onEndOfStream() {
		mEndOfStream = true;
		if( mcbFinished != null ) {
			mcbFinished.DecoderFinished();
		}
		return;
	}

	public long getFrameCount()
	{

		long duration =  mFormat.getLong( MediaFormat.KEY_DURATION );
		int channelCount = mFormat.getInteger( MediaFormat.KEY_CHANNEL_COUNT );
		// Microseconds are converted to milliseconds, then to samples at the track's sample rate,
		// then to 1024-sample frames. For example, at 44100 Hz, 10,000,000 µs gives 10000 ms,
		// 441000 samples, and 430 frames after integer division.
		mFrameCount =  duration/1000 * getSampleRate() / 1000 / 1024;
		return mFrameCount;
	}
	 
}
