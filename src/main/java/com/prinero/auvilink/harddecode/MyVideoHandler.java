/*
 * A single shared entry point that takes raw video packets, rebuilds frames and feeds them to the
 * hardware decoder. init supplies the surface and creates the decoder, both parsers and the buffer
 * once. Each process call first tries to start decoding, then sends the packet to SingleParser or
 * FragParser according to its header. No frame reaches the decoder until an IDR frame has been
 * seen. release tears everything down and blocks restarts until init runs again.
 */
package com.prinero.auvilink.harddecode;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.prinero.auvilink.network.IStreamNotify;
import com.prinero.auvilink.utils.RtpUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;

public class MyVideoHandler {

	private static final String TAG = "MyVideoHandler";
	private static final long TIMER_INTERVAL = 20;
	private static MyVideoHandler sInstance = null;
	private MyHardwareDecoder mDecoder = null;
	private LinearBuffer mLinearBuffer;
	private Timer mTimer = null;
	private Surface surface;
	private RandomAccessFile raf = null;
	private String deviceId;
	private boolean isIDR_OK = false;
	private Context context;
	private FragParser mFragParser;
	private SingleParser mSingleParser;
	private boolean isStop;

	/** Get Singleton Instance **/
	public static MyVideoHandler getInstance() {
		// Locking on the class means concurrent first calls still create only one instance.
		synchronized (MyVideoHandler.class) {
			if (sInstance == null) {
				sInstance = new MyVideoHandler();
			}
			return sInstance;
		}
	}

	public void init(Surface surface, Context context, String deviceId) {
		// Clears the stop flag set by release. Helper objects that already exist are kept, not
		// recreated.
		isStop = false;
		this.surface = surface;
		this.context = context;
		this.deviceId = deviceId;
		if (mDecoder == null)
			mDecoder = new MyHardwareDecoder();
		if (mFragParser == null)
			mFragParser = new FragParser();
		if (mSingleParser == null)
			mSingleParser = new SingleParser();
		if (mLinearBuffer == null)
			mLinearBuffer = new LinearBuffer();
	}

	public void startDecode(int width, int height) {
		// Starting also needs a surface and a positive width and height. Once running, the decoder
		// returns early, so calling this for every packet does not reconfigure it.
		if (isStop) 
			return;
		if (mDecoder != null) {
			if (surface != null) {
				if (width > 0 && height > 0) {
					mDecoder.initDecode(surface, context, deviceId, width,
							height);
					mDecoder.startDecode();
				}
			}
		}
	}

	public void saveLastBmp(String fileName) {
		mDecoder.setSaveBmp(true, fileName);
	}

	/** capture screenshot **/
	public void imageShot(String fileName) {
		mDecoder.setSaveBmp(true, fileName);
	}

	public void setFileName(String fileName) {
		mDecoder.setFileName(fileName);
	}

	public void release() {
		// Setting isStop first stops process from restarting the decoder. mLinearBuffer is
		// recreated by the next init, while the decoder and parsers are reused.
		isStop = true;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mDecoder != null)
			mDecoder.closeDecoder();
		if (mLinearBuffer != null) {
			mLinearBuffer.release();
			mLinearBuffer = null;
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		try {
			if (raf != null) {
				raf.close();
				raf = null;
			}
		} catch (IOException e) {
			log(e);
			e.printStackTrace();
		}
	}

	private long processStart, processEnd;

	public void process(byte[] data, int count, int width, int height) {
		startDecode(width, height);
		if (data != null) {
			// A single-unit packet is complete by itself. Any other packet is a fragment and
			// yields a frame only on its end packet.
			if (RtpUtils.isSingleNalu(data)) {
				mSingleParser.putSingleData(data, count);
				FrameEntity frame = mSingleParser.getSingleData();
				if (frame != null) {
					// isIDR_OK latches on the first IDR and is never cleared in this class.
					if (frame.getType() == FrameType.TYPE_IDR) {
						isIDR_OK = true;
					}
					if (isIDR_OK && mDecoder != null)
						mDecoder.feed(frame);
				}
			} else {
				processStart = System.currentTimeMillis();
				mFragParser.putFragData(data, count);
				if (RtpUtils.isNaluEnd(data)) {
					// Returns null if packets were lost or a fragment was dropped, so that frame
					// is skipped.
					FrameEntity frame = mFragParser.getFragData();
					if (frame != null) {
						if (frame.getType() == FrameType.TYPE_IDR) {
							isIDR_OK = true;
						}
						if (isIDR_OK)
							mDecoder.feed(frame);
						checkFrame(frame);
					}
				}
				processEnd = System.currentTimeMillis();
			}
		}
	}

	private boolean checkFrame(FrameEntity frame) {
		log("---->type = " + frame.getType() + ", len = " + frame.length()
				+ ", naluNum = " + frame.getNaluNum() + ", vseqNum = "
				+ frame.getVSeqNum());
		return frame.getType() == FrameType.TYPE_IDR;
	}
	
	/**
	 * Passes the packet unparsed to the decoder's raw feed, with no IDR gating.
	 */
	public void process(byte[] data, int count, int width, int height, IStreamNotify l){
		startDecode(width, height);
		 mDecoder.feed(data, count, l);
	}

	private void saveH264(byte[] data, int cnt) {
		try {
			// The first write deletes any earlier file and opens a new one; later writes append
			// through the same handle until release closes it.
			if (raf == null) {
				File file = new File("/sdcard/out2.h264");
				file.delete();
				log("delete " + file.getName());
				raf = new RandomAccessFile("/sdcard/out2.h264", "rw");
			}
			if (raf != null) {
				raf.write(data, 0, cnt);
			}
		} catch (IOException e) {
			log(e);
			e.printStackTrace();
		}
	}

	private void log(Object msg) {
		Log.d(TAG, "" + msg);
	}

}
