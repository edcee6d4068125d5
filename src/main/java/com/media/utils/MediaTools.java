/*
 * Provides static helpers that transform NV21 and NV12 frames held in byte arrays: a width by
 * height Y plane followed by a half-height plane of interleaved chroma pairs. Some work in place
 * and some write into a caller's array. miror and nv21toi420 stage their output in static
 * ByteBuffers that are reused across calls and replaced when a bigger frame arrives, so all
 * callers share that scratch space.
 */
package com.media.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaTools {

	private static ByteBuffer mByteBuffer = null;

	private static ByteBuffer mByteBufferNv21 = null;

	/**
	 * 按给定角度（90、180、270）旋转NV21图像，结果写入dst
	 * 
	 * @param src
	 * @param dst
	 * @param rawWidth
	 * @param rawHeight
	 * @param rotationInt
	 */
	public static void rotateNV21(byte[] src, byte[] dst, int rawWidth, int rawHeight, int rotationInt) {

		   // For each destination pixel the loop finds its source pixel: 90 and 270 swap axes by
		   // scaling, 90 and 180 mirror rows, and 270 and 180 mirror columns. Example: for 180 on
		   // a 4x2 frame, destination (0,0) reads source (3,1).
		   boolean swapDimensions = rotationInt == 90 || rotationInt == 270;
		    boolean flipY = rotationInt == 90 || rotationInt == 180;
		    boolean flipX = rotationInt == 270 || rotationInt == 180;
			int srcY = 0;
			int srcX = 0;
			for (int x = 0; x < rawWidth; x++) {
				for (int y = 0; y < rawHeight; y++) {
					// Do Y.
					srcX = x;
					srcY = y;
					if (swapDimensions) {
						srcX = rawWidth * y / rawHeight;
						srcY = rawHeight * x / rawWidth;
					}

					if (flipY) {
						srcY = rawHeight - srcY - 1;
					}

					if (flipX) {
						srcX = rawWidth - srcX - 1;
					}

					dst[rawWidth * y + x] = src[rawWidth * srcY + srcX];

					// Do uv.
					int ySize = rawWidth * rawHeight;
					int uvRawWidth = rawWidth >> 1;
					// Example: width 4, height 2, source (3,1): ySize 8, uvRawWidth 2, offset 8 +
					// (2*0 + 1)*2 = 10.
					int uvSrcOffset = ySize + (uvRawWidth * (srcY >> 1) + (srcX >> 1)) * 2;
					int uvDestOffset = ySize + (uvRawWidth * (y >> 1) + (x >> 1)) * 2;

					dst[uvDestOffset] = src[uvSrcOffset];
					dst[uvDestOffset + 1] = src[uvSrcOffset + 1];

				}
			}
	}

	/**
	 * 交换相邻的U与V字节，在NV12与NV21之间转换。
	 * 
	 * @param data
	 * @param width
	 * @param height
	 */
	public static void nv12tonv21(byte[] data, int width, int height) {

		// No length check is made; data needs width*height*3/2 bytes, and each inner step swaps
		// one adjacent byte pair.
		int uvOffset = width * height;

		for (int i = 0; i < height / 2; i++) {
			for (int j = 0; j < width; j = j + 2) {

				byte temp = data[i * width + uvOffset + j];
				data[i * width + uvOffset + j] = data[i * width + uvOffset + j + 1];
				data[i * width + uvOffset + j + 1] = temp;

			}
		}
	}

	/**
	 * Reverses the row order within each plane, so the frame is turned upside down, and copies the
	 * result into dst, which is returned. dst.length must not exceed the scratch buffer's
	 * capacity, or get throws BufferUnderflowException.
	 */
	public static byte[] miror(byte[] src, byte[] dst, int width, int height) {

		if (mByteBuffer == null || mByteBuffer.capacity() < src.length) {
			mByteBuffer = ByteBuffer.allocate(src.length);
			if (mByteBuffer == null) {
				return null;
			}
		}
		mByteBuffer.clear();
		// 将Y平面按行上下翻转
		for (int i = 0; i < height; i++) {
			mByteBuffer.position(i * width);
			mByteBuffer.put(src, (height - 1 - i) * width, width);
		}
		// 将UV平面按行上下翻转，UV平面高度为Y平面的一半
		for (int i = 0; i < height / 2; i++) {
			mByteBuffer.position((i + height) * width);
			// Example: height 4 puts the UV plane at rows 4 and 5; i=0 writes row 4 from source
			// row 5, and i=1 writes row 5 from row 4.
			mByteBuffer.put(src, ((height / 2)+ height - 1 - i) * width, width);
		}
		mByteBuffer.position(0);
		mByteBuffer.limit(mByteBuffer.capacity());
		mByteBuffer.get(dst);

		return dst;

	}

	/**
	 * nv21旋转180度
	 * 
	 * @param data
	 * @param width
	 * @param height
	 */
	public static void nv21Rotate180(byte[] data, int width, int height) {
		// Returns without changes on null, empty or too-short input.
		if (data == null || data.length == 0) {
			return;
		}
		if (data.length < width * height * 3 / 2) {
			return;
		}

		int ySize = width * height;
		int i = 0;
		// Y颜色空间进行数据互换
		for (i = 0; i < ySize / 2; i++) {
			// Three XORs swap data[i] with its mirror without a temporary; the loop stops before
			// any index meets its own mirror, which would zero it.
			data[i] = (byte) (data[i] ^ data[ySize - 1 - i]);
			data[ySize - 1 - i] = (byte) (data[i] ^ data[ySize - 1 - i]);
			data[i] = (byte) (data[i] ^ data[ySize - 1 - i]);
		}
		// UV颜色空间交错进行数据互换
		for (i = 0; i < ySize / 4; i += 2) {
			data[ySize + i] = (byte) (data[ySize + i] ^ data[ySize + ySize / 2 - 2 - i]);
			data[ySize + ySize / 2 - 2 - i] = (byte) (data[ySize + i] ^ data[ySize + ySize / 2 - 2 - i]);
			data[ySize + i] = (byte) (data[ySize + i] ^ data[ySize + ySize / 2 - 2 - i]);
		}
		for (i = 1; i < ySize / 4; i += 2) {
			data[ySize + i] = (byte) (data[ySize + i] ^ data[ySize + ySize / 2 - 2 - i + 2]);
			data[ySize + ySize / 2 - 2 - i + 2] = (byte) (data[ySize + i] ^ data[ySize + ySize / 2 - 2 - i + 2]);
			data[ySize + i] = (byte) (data[ySize + i] ^ data[ySize + ySize / 2 - 2 - i + 2]);
		}

	}

	/**
	 * nv21转换成i420
	 * 
	 * @param data
	 * @param width
	 * @param height
	 */
	public static void nv21toi420(byte[] data, int width, int height) {
		if (data == null || data.length == 0) {
			return;
		}
		if (data.length < width * height * 3 / 2) {
			return;
		}
		// The scratch buffer only grows; smaller frames reuse a larger one.
		if (mByteBufferNv21 == null || mByteBufferNv21.capacity() < data.length) {
			mByteBufferNv21 = ByteBuffer.allocate(data.length);
			if (mByteBufferNv21 == null) {
				return;
			}
		}
		mByteBufferNv21.clear();
		int ySize = width * height;
		mByteBufferNv21.put(data, 0, ySize);
		int uvSize = ySize / 2;
		// NV21 chroma bytes alternate V,U, so the odd offsets are U; this loop writes the U plane
		// and the next one the V plane, giving I420's Y, U, V order. Example: V0 U0 V1 U1 becomes
		// U0 U1 V0 V1.
		for (int i = 0; i < uvSize / 2; i++) {
			mByteBufferNv21.put(data[ySize + i * 2 + 1]);
		}

		for (int i = 0; i < uvSize / 2; i++) {
			mByteBufferNv21.put(data[ySize + i * 2]);
		}
		mByteBufferNv21.position(0);
		mByteBufferNv21.limit(mByteBufferNv21.capacity());
		// Copies data.length bytes back over the input; the capacity is at least data.length, so
		// they fit.
		mByteBufferNv21.get(data);

	}

}
