/*
 * Stores a frame size, channel count and sample rate given at construction and implements
 * MediaSource with fixed results: read returns null, reachedEOF returns false, and start and stop
 * return 0.
 */
package com.media.codec;

public class PcmSource implements MediaSource {

	int mFrameSize;
	int mChannelCount;
	int mSampleRate;
	int mFrameCount;
	
	private static final String TAG = "PcmSource";
	public PcmSource( int framesize, int channel, int sampleRate )
	{
		mFrameSize = framesize;
		mChannelCount = channel;
		mSampleRate = sampleRate;
		mFrameCount = 0;
	}
	@Override
	public byte[] read() {
		return null;
	}

	@Override
	public boolean reachedEOF() {
		return false;
	}

	@Override
	public int start() {
		return 0;
	}

	@Override
	public int stop() {
		return 0;
	}

	private byte max( byte a,byte b)
	{
		if( a > b)
			return a;
		else
			return b;
	}
	
	private byte min( byte a,byte b)
	{
		if( a < b )
			return a;
		else 
			return b;
	}
}
