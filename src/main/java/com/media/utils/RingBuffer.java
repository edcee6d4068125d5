/*
 * Implements a growable circular byte queue: putData appends at mEnd, getData removes from
 * mOffset, and both indices wrap modulo mCapacity. One slot stays unused, so equal indices mean
 * empty. When a write would fill that slot, the array is first reallocated larger and its contents
 * unwrapped to start at index 0.
 */
package com.media.utils;

public class RingBuffer {
	private final static int MIN_BUFFER_SIZE = 4097;// 最小为4K

	private byte[] mData;

	private int mOffset;

	private int mCapacity;

	private int mEnd;

	public RingBuffer(int capacity) {
		// Smaller requests are raised to the minimum; RingBuffer(100) gets 4097 bytes.
		if (capacity < MIN_BUFFER_SIZE) {
			mCapacity = MIN_BUFFER_SIZE;
		} else {
			mCapacity = capacity;
		}
		mOffset = 0;
		mEnd = 0;
		mData = new byte[mCapacity];
	}

	public int getCapacity() {
		return mCapacity;
	}

	public int getSize() {
		// Example: capacity 4097, mOffset 4000, mEnd 100 gives -3900 + 4097 = 197 bytes held.
		int t = mEnd - mOffset;
		if (t < 0) {
			t = t + mCapacity;
		}
		return t;
	}

	public int getRemainSize() {
		return mCapacity - getSize();
	}

	public boolean isEmpyt() {
		return mEnd == mOffset;
	}

	public boolean isFull() {
		return (mEnd + 1) % mCapacity == mOffset;
	}

	public int putData(byte[] d, int dSize) {
		// 保留一个空位，避免写满后与空缓冲区无法区分
		if (dSize >= getRemainSize()) {
			// Grows by dSize, which leaves room for the data plus the spare slot. Example: 4000
			// bytes held in 4097 leaves 97, so putting 97 grows the array to 4194 first.
			reallocBuffer(mCapacity + dSize);
		}
		if (mEnd + dSize <= mCapacity) {
			System.arraycopy(d, 0, mData, mEnd, dSize);
		} else {
			// The data wraps: the first part fills to the end of the array, and the rest starts at
			// index 0.
			System.arraycopy(d, 0, mData, mEnd, mCapacity - mEnd);
			System.arraycopy(d, mCapacity - mEnd, mData, 0, dSize - (mCapacity - mEnd));
		}
		mEnd = (mEnd + dSize) % mCapacity;
		return dSize;
	}

	public byte[] getData(int dLen) {
		int retSize = 0;
		byte data[];
		// Returns at most the bytes held; an empty buffer gives a zero-length array and leaves the
		// indices unchanged.
		if (getSize() > dLen) {
			retSize = dLen;
		} else {
			retSize = getSize();
		}
		data = new byte[retSize];

		if (retSize != 0) {
			// One copy suffices when the held bytes are contiguous or the requested amount ends
			// before the array does.
			if (mEnd > mOffset || mCapacity - mOffset >= retSize) {

				System.arraycopy(mData, mOffset, data, 0, retSize);
			} else {
				System.arraycopy(mData, mOffset, data, 0, mCapacity - mOffset);
				System.arraycopy(mData, 0, data, mCapacity - mOffset, retSize - (mCapacity - mOffset));
			}
			mOffset = (mOffset + retSize) % mCapacity;
		}
		return data;
	}

	private void reallocBuffer(int dNewSize) {
		byte tmpData[] = new byte[dNewSize];
		// mEnd >= mOffset means the bytes are contiguous; otherwise the tail from mOffset is
		// copied before the head from index 0.
		if (mEnd >= mOffset) {
			System.arraycopy(mData, mOffset, tmpData, 0, mEnd - mOffset);
			mEnd = mEnd - mOffset;
		} else {
			System.arraycopy(mData, mOffset, tmpData, 0, mCapacity - mOffset);
			System.arraycopy(mData, 0, tmpData, mCapacity - mOffset, mEnd);
			mEnd = mCapacity - mOffset + mEnd;
		}
		mOffset = 0;
		mData = tmpData;
		mCapacity =dNewSize;
	}
}
