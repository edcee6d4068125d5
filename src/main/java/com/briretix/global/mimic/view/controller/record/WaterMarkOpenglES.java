package com.briretix.global.mimic.view.controller.record;

/**
 * Static JNI wrappers. The methods return nothing, so every result goes into an output array the
 * caller passes in, sized for the given dimensions. RGBA takes 4 bytes per pixel, so 720x1280
 * needs 3,686,400 bytes. BGR24 takes 3 bytes per pixel. YUV420 and NV12 take 1.5 bytes per pixel,
 * so 720x1280 needs 1,382,400 bytes.
 */
public class WaterMarkOpenglES {
    
    static {
        // The library loads the first time this class is initialized. If loading fails, an
        // UnsatisfiedLinkError is thrown there and no method here can be used.
        System.loadLibrary("yuvchange");
    }

    /**
     * 加水印
     *      
     * @param yuv          YUV pixel data bytearray
     * @param waterYuv     水印 YUV pixel data bytearray 
     * @param width        yuv pixel width 
     * @param height       yuv pixel height 
     */
    public static native void AddWaterMark(byte[] yuv, byte[] waterYuv, int width, int height);

    /**
     * BGR24toRGBA
     * 
     * @param bgra       BGR pixel data bytearray
     * @param bw         BGR pixel width 
     * @param bh         BGR pixel height 
     * @param rgba       RGBA pixel data bytearray
     * @param rw         RGBA pixel width 
     * @param rh         RGBA pixel height 
     * @param row_bytes  image width byte
     */
    public static native void BGR24toRGBA(byte[] bgra, int bw, int bh, byte[] rgba, int rw, int rh, int row_bytes);

    /**
     * RGBAtoBGR24
     *
     * @param rgba       RGBA pixel data bytearray
     * @param rw         RGBA pixel width
     * @param rh         RGBA pixel height
     * @param bgra       BGR pixel data bytearray
     * @param bw         BGR pixel width
     * @param bh         BGR pixel height
     * @param row_bytes  image width byte
     */
    public static native void RGBAtoBGR24(byte[] rgba, int rw, int rh, byte[] bgra, int bw, int bh, int row_bytes);

    /**
     * RGBAtoYUV
     *
     * @param rgba       RGBA pixel data bytearray
     * @param rw         RGBA pixel width
     * @param rh         RGBA pixel height
     * @param yuv        yuv pixel data bytearray
     * @param yw         yuv pixel width
     * @param yh         yuv pixel height
     * @param row_bytes  image width byte
     */
    public static native void RGBAtoYUV(byte[] rgba, int rw, int rh, byte[] yuv, int yw, int yh, int row_bytes);

    /**
     * YUVtoARBG
     *
     * @param yuv       yuv pixel data bytearray
     * @param yw        yuv pixel width
     * @param yh        yuv pixel height
     * @param argb      argb pixel data bytearray
     */
    public static native void YUVtoARBG(byte[] yuv, int yw, int yh, byte[] argb);

    /**
     * YUVtoRGBA
     * 
     * @param yuv       yuv pixel data bytearray
     * @param yw        yuv pixel width 
     * @param yh        yuv pixel height 
     * @param rgba      rgba pixel data bytearray
     * @param rw        rgba pixel width 
     * @param rh        rgba pixel height 
     */
    public static native void YUVtoRGBA(byte[] yuv, int yw, int yh, byte[] rgba, int rw, int rh);

    /**
     * NV12转YUV420
     *
     * @param nv12       nv12 pixel data bytearray
     * @param nw         nv12 pixel width
     * @param nh         nv12 pixel height
     * @param yuv        yuv pixel data bytearray
     * @param yw         yuv pixel width
     * @param yh         yuv pixel height
     */
    public static native void NV12toYUV420(byte[] nv12, int nw, int nh, byte[] yuv, int yw, int yh);

    /**
     * YUV420转NV12
     *
     * @param yuv        yuv pixel data bytearray
     * @param yw         yuv pixel width
     * @param yh         yuv pixel height
     * @param nv12       nv12 pixel data bytearray
     * @param nw         nv12 pixel width
     * @param nh         nv12 pixel height
     */
    public static native void YUV420toNV12(byte[] yuv, int yw, int yh, byte[] nv12, int nw, int nh);
}
