/*
 * Wraps an Android MediaCodec decoder for video/avc that renders onto a Surface. initDecode
 * creates and configures the codec once, using the built-in csd-0 and csd-1 arrays. startDecode
 * then starts a thread that drains output buffers while isStartPlayer is true. Frames enter
 * through either feed overload, each of which copies the data into a free input buffer without
 * waiting. closeDecoder ends the loop and releases both the codec and the surface.
 */
package com.prinero.auvilink.harddecode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.prinero.auvilink.network.IStreamNotify;
import com.prinero.auvilink.utils.VersionUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;

@SuppressLint("NewApi")
public class MyHardwareDecoder {

	private static final String TAG = "MyHardwareDecoder";

	public static final int timeOut = 10000;
	private MediaCodec mCodec;
	private MediaCodec.BufferInfo mBufferInfo;
	private Surface mSurface;
	private Context mContext;
	private String deviceId;
	private ByteBuffer[] inputBuffers, outputBuffers;
	private boolean isSaveBmp = false;
	private boolean isScreenShot = false; // set if need capture
	private String fileName;
	private Timer mTimer = null;
	private int width;
	private int height;
	private boolean isStartPlayer = false;
	/**
	 * Wrapped as csd-0 in initDecode; ByteBuffer.wrap shares this array and does not copy it.
	 */
	private byte[] header_sps = {
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x01,
			(byte) 0x67,
			(byte) 0x4d,
			(byte) 0x00,
			(byte) 0x20,
			(byte) 0x8d,
			(byte) 0x8d,
			(byte) 0x40,
			(byte) 0x28,
			(byte) 0x02,
			(byte) 0xdd,
			(byte) 0x08,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x38,
			(byte) 0x40,
			(byte) 0x00,
			(byte) 0x0a,
			(byte) 0xfc,
			(byte) 0x80,
			(byte) 0x20,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00};
	/**
	 * Wrapped as csd-1 alongside header_sps.
	 */
	private byte[] header_pps = {
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x01,
			(byte) 0x68,
			(byte) 0xee,
			(byte) 0x38,
			(byte) 0x80,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00};

	private long mFrameCounter = 0;
	int count = 0;
	private int apiVersion = VersionUtil.getAndroidSDKVersion();
	public void initDecode(Surface surface, Context context, String deviceId,
			int width, int height) {
		mSurface = surface;
		mContext = context;
		this.deviceId = deviceId;
		this.width = width;
		this.height = height;

		// Returns early while the thread runs or a codec already exists, so the per-packet calls
		// from MyVideoHandler configure the codec only once. The new surface and size are still
		// stored.
		if (isStartPlayer) {
			return;
		}
		if (mCodec != null) {
			return;
		}

		try {
			mCodec = MediaCodec.createDecoderByType("video/avc");
		} catch (IOException e) {
			e.printStackTrace();
		}
		MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
				width, height);
		mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
		mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

		mCodec.configure(mediaFormat, mSurface, null, 0);
		mCodec.start();
		mBufferInfo = new MediaCodec.BufferInfo();
		// The pre-API-21 branches of both feed methods index into these arrays.
		inputBuffers = mCodec.getInputBuffers();
		outputBuffers = mCodec.getOutputBuffers();
		
	}

	public boolean isSaveBmp() {
		return isSaveBmp;
	}

	public void setSaveBmp(boolean isSaveBmp, String fileName) {
		this.isSaveBmp = isSaveBmp;
		this.fileName = fileName;
	}

	public boolean isScreenShot() {
		return isScreenShot;
	}

	public void setScreenShot(boolean isScreenShot) {
		this.isScreenShot = isScreenShot;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads the buffer into a reused array, and reallocates only when the buffer's limit differs
	 * from the array's size.
	 */
	public void saveBmp(ByteBuffer buffer) {
		if (buffer != null) {
			if (bytes == null || bytes.length != buffer.limit()) {
				bytes = new byte[buffer.limit()];
			}
			buffer.get(bytes);
		}
	}

	private byte[] bytes;

	public void startDecode() {
		if (isStartPlayer) {
			return;
		}
		// The thread starts only if initDecode created a codec. The flag is set first so the loop
		// does not exit at once.
		if (mCodec != null) {
			isStartPlayer = true;
			new DecodeThread().start();
		}
	}

	public void closeDecoder() {
		// Clearing the flag ends the drain loop on its next check. Setting mCodec to null lets a
		// later initDecode build a new codec.
		isStartPlayer = false;
		mFrameCounter = 0;
		if (mCodec != null) {
			mCodec.stop();
			mCodec.release();
			mCodec = null;
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}

	}

	public void feed(FrameEntity frame) {
		if (isStartPlayer) {
			// A timeout of 0 means no waiting: if no input buffer is free, this frame is dropped
			// and logged.
			int inputBufIdx = mCodec.dequeueInputBuffer(0);
			if (inputBufIdx >= 0) {
				// Wall-clock milliseconds times 1000 give microseconds.
				long ptsUsec = System.currentTimeMillis() * 1000;
				// Below API 21 the input buffer comes from the array fetched at start; from API 21
				// on, getInputBuffer is used.
				if(Build.VERSION.SDK_INT<21){
				    ByteBuffer input = inputBuffers[inputBufIdx];
					input.clear();
					input.put(frame.getData(),0,frame.length());
					mCodec.queueInputBuffer(inputBufIdx,0,frame.length(),ptsUsec,0);
				}else{
					ByteBuffer input = mCodec.getInputBuffer(inputBufIdx);
					input.clear();
					input.put(frame.getData(), 0, frame.length());
					mCodec.queueInputBuffer(inputBufIdx, 0, frame.length(),
							ptsUsec, 0);
				}
			} else {
				log("dequeueInputBuffer error " + mFrameCounter);
			}
		}
	}

	/**
	 * 
	 * @param data
	 * @param length
	 * @param l
	 *            IStreamNotify
	 */
	public void feed(byte[] data, int length, IStreamNotify l) {

		long ptsUsec = 0;
		
		// Needs mCodec to have been created by initDecode before the first call.
		int frameindex = mCodec.dequeueInputBuffer(0);
		if (frameindex >= 0) {
			// presentation time in microseconds at 15 frames per second
			ptsUsec = count * 1000000L / 15;
			if(Build.VERSION.SDK_INT<21){
				ByteBuffer input = inputBuffers[frameindex];
				input.clear();
				input.put(data,0,length);
			}else{
				ByteBuffer input = mCodec.getInputBuffer(frameindex);
				input.clear();
				input.put(data, 0, length);
			}
			// count and mFrameCounter rise only for frames actually queued, so timestamps stay
			// evenly spaced. Example: count 30 gives 30 * 1000000 / 15 = 2000000 us.
			mFrameCounter++;
			mCodec.queueInputBuffer(frameindex, 0, length, ptsUsec, 0);
			
			count++;
		} else {
			log("dequeueInputBuffer error " + mFrameCounter);
		}
	}

	private class DecodeThread extends Thread {
		public DecodeThread() {
		}

		@Override
		public void run() {
			// Polls without waiting and releases each ready buffer with render true, which draws
			// it to the configured surface. Exceptions are printed and the loop continues.
			while (isStartPlayer) {
				try {
					if (mCodec != null) {
						MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
						int index = mCodec.dequeueOutputBuffer(bufferInfo, 0);
						while (index >= 0) {

							mCodec.releaseOutputBuffer(index, true);
							index = mCodec.dequeueOutputBuffer(bufferInfo, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void log(Object msg) {
		Log.d(TAG, msg+"");
	}

}
