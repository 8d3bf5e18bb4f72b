/*
 * Carries one video unit: a data array with its valid length, the frame type, the unit and
 * sequence numbers from the header, and the pack numbers and packet count used during reassembly.
 */
package com.prinero.auvilink.harddecode;

public class FrameEntity {
	private byte[] mData = null;
	private FrameType mType;
	private int mDataLen;
	private int mNaluNum;
	private int mVSeqNum;
	private long mPStart = 0, mPEnd = 0;
	public long mPCnt = 0;

	public FrameEntity() {
		mType = FrameType.TYPE_NULL;
		mDataLen = 0;
	}

	/**
	 * Makes an owned copy sized to the source length, so it survives reuse of the source buffer.
	 * Pack numbers and the packet count are not copied.
	 */
	public void copyFrom(FrameEntity src) {
		int srcLen = src.length();
		mData = new byte[srcLen];
		mDataLen = srcLen;
		mType = src.getType();
		mVSeqNum = src.getVSeqNum();
		mNaluNum = src.getNaluNum();
		System.arraycopy(src.getData(), 0, mData, 0, srcLen);
	}

	/**
	 * Keeps a reference to the caller's array without copying it; len marks how much of that array
	 * is valid.
	 */
	public void setFragData(byte[] data, int len) {
		mData = data;
		mDataLen = len;
	}

	public void setSingleData(byte[] data, int len) {
		mData = data;
		mDataLen = len;
	}

	public void setType(FrameType type) {
		mType = type;
	}

	public byte[] getData() {
		return mData;
	}

	public int length() {
		return mDataLen;
	}

	public FrameType getType() {
		return mType;
	}

	public void setVSeqNum(int vSeqNum) {
		mVSeqNum = vSeqNum;
	}

	public int getVSeqNum() {
		return mVSeqNum;
	}

	public void setNaluNum(int naluNum) {
		mNaluNum = naluNum;
	}

	public int getNaluNum() {
		return mNaluNum;
	}

	public long getPStart() {
		return mPStart;
	}

	public void setPStart(long pStart) {
		mPStart = pStart;
	}

	public long getPEnd() {
		return mPEnd;
	}

	public void setPEnd(long pEnd) {
		mPEnd = pEnd;
	}

	public long getPCnt() {
		return mPCnt;
	}

	public void setPCnt(int pCnt) {
		mPCnt = pCnt;
	}
}
