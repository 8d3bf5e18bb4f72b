/*
 * Rebuilds a video unit that arrives split over several packets into one buffer that begins with a
 * fixed 0,0,0,1 prefix. Call putFragData for each packet. A start packet resets the buffer, writes
 * the unit-type byte and records the first pack number. Later packets append their payload, and an
 * end packet records the last pack number. getFragData, called after the end packet, returns the
 * shared FrameEntity only if the packet count matches the pack-number span and no payload was
 * dropped.
 */
package com.prinero.auvilink.harddecode;

import android.util.Log;

import com.prinero.auvilink.utils.RtpUtils;

public class FragParser {

	private static final String TAG = "FragParser";
	private byte[] mVideoBuf = new byte[LinearBuffer.MAX_NALU_SIZE];
	/**
	 * Write position in mVideoBuf; it starts at 4 to skip the prefix the constructor writes.
	 */
	private int videoIdx = 4;
	private long pStart = 0, pEnd = 0, pCnt = 0;
	private int fragHeaderLen = 21;
	private int fragDataLen = 0;
	private boolean mFragDropped = false;
	private FrameEntity mFrame;

	long fragTimeStart, fragTimeEnd;

	public FragParser() {
		mVideoBuf[0] = mVideoBuf[1] = mVideoBuf[2] = 0;
		mVideoBuf[3] = 1;
		mFrame = new FrameEntity();
	}

	public int putFragData(byte[] data, int len) {
		FrameType type = RtpUtils.getRefType(data);
		byte naluNum = RtpUtils.getNaluNum(data);
		int vSeqNum = RtpUtils.getVSeqNum(data);
		pCnt++;

		if (RtpUtils.isNaluStart(data)) {
			type = FrameType.TYPE_IDR;
			videoIdx = 4;
			mFragDropped = false;
			pCnt = 1;
			pStart = RtpUtils.getPackNum(data);

			byte naluType = RtpUtils.getFragNaluType(data);
			mVideoBuf[videoIdx++] = naluType;
			appendFrag(data, len);

			mFrame.setPStart(pStart);
			mFrame.setPCnt(1);
		} else {
			if (RtpUtils.isNaluEnd(data)) {
				pEnd = RtpUtils.getPackNum(data);
				mFrame.setPEnd(pEnd);
			}
			appendFrag(data, len);
			mFrame.setType(type);
			mFrame.setVSeqNum(vSeqNum);
			mFrame.setNaluNum(naluNum);
			mFrame.mPCnt++;
		}
		return videoIdx;
	}

	private void appendFrag(byte[] data, int len) {
		fragDataLen = len - fragHeaderLen;
		// A short packet, a length larger than the array, or an overflow of the buffer drops the
		// payload and marks the whole unit bad. Example: with len 1421, 1400 payload bytes are
		// copied to videoIdx.
		if (fragDataLen < 0 || len > data.length
				|| fragDataLen > mVideoBuf.length - videoIdx) {
			mFragDropped = true;
			return;
		}
		System.arraycopy(data, fragHeaderLen, mVideoBuf, videoIdx,
				fragDataLen);
		videoIdx += fragDataLen;
	}

	public FrameEntity getFragData() {
		if (isComplete() && !mFragDropped) {
			// The frame refers to the parser's own buffer and is not copied, so its data holds
			// only until the next start packet overwrites it.
			mFrame.setFragData(mVideoBuf, videoIdx);
			if (mFrame.getType() == FrameType.TYPE_IDR) {
				fragTimeEnd = System.currentTimeMillis();
				log("----->get idr, spend=" + (fragTimeEnd - fragTimeStart) + "ms," +
						"len=" + mFrame.length() + ",pStart=" + mFrame.getPStart() +
						",pEnd=" + mFrame.getPEnd() + ",pCnt=" + mFrame.getPCnt());
				// Marking this IDR as the new start makes the next log show the time between IDR
				// frames.
				fragTimeStart = fragTimeEnd;
			}
			return mFrame;
		}

		return null;
	}

	private boolean isComplete() {
		// Example: pStart 10 and pEnd 14 need pCnt 5, so one lost packet leaves pCnt 4 and rejects
		// the frame. pCnt is reset in both cases.
		if (pEnd - pStart + 1 == pCnt) {
			pCnt = 0;
			return true;
		} else {
			log("====>lost frag pack, s=" + pStart + ", e=" + pEnd
					+ ", cnt=" + pCnt);
			pCnt = 0;
			return false;
		}
	}

	private void log(Object msg) {
		Log.d(TAG, "" + msg);
	}

}
