/*
 * A queue of FrameEntity copies with synchronized put and get. It also defines the maximum unit
 * size that both parsers use for their buffers. putNalu stores a deep copy, and getNalu moves the
 * oldest entry into the caller's entity.
 */
package com.prinero.auvilink.harddecode;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LinearBuffer {

	private static final String TAG = "LinearBuffer";
	/**
	 * 500 * 1024 = 512000 bytes, the size of each parser's working buffer.
	 */
	public static int MAX_NALU_SIZE = 500 * 1024;

	private int lastVseqNum;
	private boolean isPSetOK;
	private boolean isIDROK;

	private FrameEntity mPset;
	private List<FrameEntity> mNaluList = new ArrayList<FrameEntity>();

	public LinearBuffer() {
		isPSetOK = false;
		isIDROK = false;
		mPset = new FrameEntity();
		mNaluList.clear();
	}

	private void putToList(FrameEntity an) {
		FrameEntity temp = new FrameEntity();
		temp.copyFrom(an);
		mNaluList.add(temp);
	}

	public synchronized void putNalu(FrameEntity an) {
		putToList(an);
		lastVseqNum = an.getVSeqNum();
	}

	public synchronized int getNalu(FrameEntity frame) {
		if (mNaluList.isEmpty()) {
			// -1 means the queue is empty; otherwise the copied length is returned and the head
			// entry is removed.
			return -1;
		} else {
			frame.copyFrom(mNaluList.get(0));
			int len = frame.length();
			mNaluList.remove(0);
			return len;
		}
	}
	
	public int getNaluSize() {
		return mNaluList.size();
	}

	public void release() {
		mNaluList.clear();
		isPSetOK = false;
		isIDROK = false;
	}

	private boolean isPSet(byte[] data) {
		return (data[4] == 0x67);
	}

	private boolean isIDR(byte[] data) {
		return (data[4] == 0x65);
	}

	private void log(Object msg) {
		Log.d(TAG, msg + "");
	}
}
