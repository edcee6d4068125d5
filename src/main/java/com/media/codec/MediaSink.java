package com.media.codec;

public interface MediaSink {
    public static final int MEDIA_TYPE_AUDIO = 0; // The track is audio media track.
    public static final int MEDIA_TYPE_VIDEO = 1; // The track is video media track.
    /**
     * AudioCodec passes MediaCodec buffer flags here, and 0 as sampleSize.
     */
    public int write(byte[] buffer, int sampleSize, int flags);
    public int stop();
}
