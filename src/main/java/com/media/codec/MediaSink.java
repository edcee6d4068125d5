package com.media.codec;

public interface MediaSink {
    public static final int MEDIA_TYPE_AUDIO = 0; // The track is audio media track.
    public static final int MEDIA_TYPE_VIDEO = 1; // The track is video media track.
    /**
     * The codecs pass their MEDIA_TYPE_* as type and MediaCodec buffer flags here.
     */
    public int write(byte[] buffer, int type, int flags);
    public int stop();
}
