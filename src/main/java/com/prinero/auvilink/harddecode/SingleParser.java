/*
 * Turns a packet holding one whole video unit into a frame. The payload after a 19-byte header is
 * copied behind a fixed 0,0,0,1 prefix in a reused buffer. getSingleData returns the shared frame
 * once per successful put, and null after that.
 */
package com.prinero.auvilink.harddecode;

import android.util.Log;

import com.prinero.auvilink.utils.RtpUtils;

public class SingleParser {

	private static final String TAG = "SingleParser";
	private byte[] mVideoBuf;
	private FrameEntity mFrame;
	private static int SINGLE_HEADER_LEN = 19;
	boolean isNaluOK = false;

	long singleTimeStart, singleTimeEnd;

	public SingleParser() {
		mVideoBuf = new byte[LinearBuffer.MAX_NALU_SIZE];
		mVideoBuf[0] = mVideoBuf[1] = mVideoBuf[2] = 0;
		mVideoBuf[3] = 1;
		mFrame = new FrameEntity();
	}

	public FrameEntity getSingleData() {
		if (isNaluOK) {
			isNaluOK = false;
			return mFrame;
		} else {
			return null;
		}
	}

	public int putSingleData(byte[] data, int len) {
		// Rejects packets shorter than the header, longer than the array, or too large for the
		// buffer. Example: len 119 gives 100 payload bytes and a frame length of 104.
		if (len < SINGLE_HEADER_LEN || len > data.length
				|| len - SINGLE_HEADER_LEN > mVideoBuf.length - 4) {
			isNaluOK = false;
			return -1;
		}
		FrameType type = RtpUtils.getRefType(data);
		byte naluNum = RtpUtils.getNaluNum(data);
		int vSeqNum = RtpUtils.getVSeqNum(data);

		System.arraycopy(data, SINGLE_HEADER_LEN, mVideoBuf, 4, len
				- SINGLE_HEADER_LEN);
		mFrame.setSingleData(mVideoBuf, len - SINGLE_HEADER_LEN + 4);
		mFrame.setType(type);
		mFrame.setVSeqNum(vSeqNum);
		mFrame.setNaluNum(naluNum);
		isNaluOK = true;
		return mFrame.length();
	}

	private void log(Object msg) {
		Log.d(TAG, "" + msg);
	}

}
