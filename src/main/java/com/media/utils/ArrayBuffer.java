/*
 * Keeps a fixed pool of equally sized byte buffers and uses it as a FIFO queue of byte chunks.
 * putData moves a buffer from the free list to the data list after copying into it; getData copies
 * the oldest chunk out and returns its buffer to the free list. No buffers are allocated after
 * construction, and each list is guarded by its own lock.
 */
package com.media.utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ArrayBuffer {
	private static final String TAG = "ArrayBuffer";

	/**
	 * 缓冲区列表，管理空的数据缓冲区，取出数据后缓冲区会放回此列表等待重用
	 */
	ArrayList<ByteBuffer> mBuffersList = null;
	/**
	 * 数据缓冲区，管理已写入数据、等待读取的缓冲区
	 */
	ArrayList<ByteBuffer> mDataList = null;

	/**
	 * All buffers are created up front; with buffersCount 0, every putData returns false.
	 */
	public ArrayBuffer(int buffersCount, int buffersSize) {
		mBuffersList = new ArrayList<ByteBuffer>();
		mDataList = new ArrayList<ByteBuffer>();
		for (int i = 0; i < buffersCount; i++) {
			byte[] temp = new byte[buffersSize];

			ByteBuffer tempByteBuffer = ByteBuffer.wrap(temp);
			mBuffersList.add(tempByteBuffer);
		}
	}

	/**
	 * Returns false when every buffer holds data, so the chunk is dropped. data.length must not
	 * exceed buffersSize, or arraycopy throws IndexOutOfBoundsException after the buffer has left
	 * the free list.
	 */
	public boolean putData(byte[] data) {
		ByteBuffer tempByteBuffer = null;
		synchronized (mBuffersList) {
			if (mBuffersList.size() == 0) {
				return false;
			}
			tempByteBuffer = mBuffersList.get(0);
			mBuffersList.remove(0);
		}
		if (tempByteBuffer != null) {
			System.arraycopy(data, 0, tempByteBuffer.array(), 0, data.length);
			// The limit records the chunk length, so getData copies exactly that many bytes, not
			// the whole buffer.
			tempByteBuffer.limit(data.length);
			synchronized (mDataList) {
				mDataList.add(tempByteBuffer);
			}
		} else {
			return false;
		}
		return true;
	}

	public byte[] getData() {
		byte[] re = null;
		if (mDataList.size() == 0) {
			// An empty queue yields a new zero-length array, not null.
			re = new byte[0];
		} else {
			ByteBuffer tempByteBuffer = null;

			synchronized (mDataList) {
				tempByteBuffer = mDataList.get(0);
				mDataList.remove(0);
			}
			re = new byte[tempByteBuffer.limit()];
			System.arraycopy(tempByteBuffer.array(), 0, re, 0, re.length);
			synchronized (mBuffersList) {
				mBuffersList.add(tempByteBuffer);
			}

		}
		return re;
	}

	/**
	 * Returns every queued buffer to the free list, discarding its contents; the data-list lock is
	 * taken before the free-list lock.
	 */
	public void clear() {
		synchronized (mDataList) {
			if (mDataList.size() != 0) {
				synchronized (mBuffersList) {
					mBuffersList.addAll(mDataList);
				}
				mDataList.clear();
			}
		}

	}

	public boolean isEmpty() {
		return mDataList.size() == 0;
	}

}
