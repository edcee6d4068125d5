/*
 * AudioCodec starts it, pulls byte chunks through read, and stops it.
 */
package com.media.codec;

public interface MediaSource {
    public int start();
    public byte[] read();
    public boolean reachedEOF();
    public int stop();
}
