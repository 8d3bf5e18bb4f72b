/*
 * Pulls frames from a p2ptransdk reader on its own thread, feeds video to a frame decoder and,
 * while recording, to an MP4 file. Create makes the reader; Start builds the decoder and session,
 * then starts the polling thread and a YUVItem thread that takes decoded pictures from the same
 * decoder. Stop ends both threads before freeing the session and decoder. startSaveVideo and
 * closeSaveVideo share isOpenVideo and waitMp4IFrame with the polling thread.
 */
package com.prinero.auvilink.network;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.prinero.auvilink.harddecode.MyVideoHandler;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.utils.DateUtil;

import java.io.File;

import renvirex.sdk.p2ptransdk;

public class StreamItem implements Runnable {
	/**
	 * Static, so every instance shares it; a new value only takes effect at the next Start, where
	 * it is passed to the session.
	 */
	public static int mLiveBuffSize = 120;
	private static final int MSG_SEND_DATA = 0;
	public static final int PACK_RGB_SIZE = 1920 * 1080;
	public static final int PACK_SIZE = PACK_RGB_SIZE * 3 / 2;
	BufferIn m_bufferIn = new BufferIn(1024 * 1024);
	/**
	 * While true, video frames are skipped until one carries the I-frame flag, so the decoder
	 * never starts from a partial picture.
	 */
	private boolean m_bWaitForIFrame = true;
	private byte[] m_buffer = null;

	private boolean m_isRunning = false;// 是否正在运行
	private volatile boolean m_isEnd = true;// 是否结束
	private Thread m_thread = null;
	private long m_frameDecoder = 0;
	private long m_client = 0;
	private long m_session = 0;
	private long m_reader = 0;
	private IStreamNotify m_notify = null;
	private int m_nUserID = 0;
	private long m_hmp4file = 0;
	private boolean isOpenVideo = false;//是否打开文件的标志位
	private boolean isFirstFrame = true;//第一帧

	private MyVideoHandler myVideoHandler;
	private int m_mp4time = 0;
	private boolean waitMp4IFrame = true;

	private YUVItem m_YUVItem = new YUVItem();

	private int nOffset = 0;

	public void setnOffset(int nOffset) {
		this.nOffset = nOffset;
	}

	public StreamItem() {
		m_bWaitForIFrame = true;
		m_session = 0;
		m_client = 0;
		m_reader = 0;
	}

	private int HandleStream() {
		// Returns 0 when no frame is queued, which makes run sleep 10 ms before polling again; 1
		// means a frame was taken and freed.
		long frame = p2ptransdk.P2PReaderGetFrame(m_reader);
		if (frame == 0)
			return 0;
		int nCache = p2ptransdk.P2PReaderGetSize(m_reader);
		int nFrameSize = p2ptransdk.P2PFrameGetLength(frame);
		// A frame that does not fit m_bufferIn is freed unread, and decoding waits for the next
		// I-frame.
		if (nFrameSize < 0 || nFrameSize > m_bufferIn.m_pBuffer.length) {
			m_bWaitForIFrame = true;
			p2ptransdk.P2PReaderFreeFrame(frame);
			return 1;
		}
		FlowRateCount.getInstance().framecount++;
		FlowRateCount.getInstance().totalSize += nFrameSize;
		m_bufferIn.Reset();
		p2ptransdk.P2PFrameGetData(frame, m_bufferIn.m_pBuffer, nFrameSize);
		m_bufferIn.GetShortFromByteBuffer();
		short nType = m_bufferIn.GetShortFromByteBuffer();//1:视频,2:音频
		m_bufferIn.GetIntFromByteBuffer();
		m_bufferIn.GetIntFromByteBuffer();
		if (nType == 1) {
			// With 30 or more frames queued in the reader the frame is skipped and the I-frame
			// wait restarts, so a backlog is drained rather than decoded late.
			if (nCache >= 30) {
				m_bWaitForIFrame = true;
			} else {
				short nIFrame = m_bufferIn.GetShortFromByteBuffer();
				m_bufferIn.GetShortFromByteBuffer();
				m_bufferIn.GetIntFromByteBuffer();
				m_bufferIn.GetIntFromByteBuffer();
				m_bufferIn.GetIntFromByteBuffer();
				if (nIFrame == 1) {
					m_bWaitForIFrame = false;
				}
				if (!m_bWaitForIFrame) {
					// A new recording starts at an I-frame, so the MP4 opens with a whole picture.
					if (isOpenVideo && (nIFrame == 1 || !waitMp4IFrame)) {
						waitMp4IFrame = false;
						saveVideo(frame, nFrameSize);
					}
					// 0是播放器输出序号，基本不变，后面视频数据指针，数据大小
					p2ptransdk.P2PFrameDecode(m_frameDecoder, m_bufferIn.m_pBuffer, 0, nFrameSize);
				}
			}
		}
		p2ptransdk.P2PReaderFreeFrame(frame);
		return 1;
	}

	@Override
	public void run() {
		int nRes = 0;
		while (!m_isEnd) {
			nRes = HandleStream();
			if (nRes <= 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
		m_isRunning = false;
	}

	public int Create() {
		m_reader = p2ptransdk.P2PCreateReader();
		m_YUVItem.Create();
		return 0;
	}

	public int Delete() {
		if (m_session != 0)
			Stop();
		m_YUVItem.Delete();
		if (m_reader != 0) {
			p2ptransdk.P2PDeleteObject(m_reader);
			m_reader = 0;
		}
		return 0;
	}

	public int Start(long client, int nChannelIndex, int nStreamType, int nUserID, IStreamNotify notify) {
		m_nUserID = nUserID;
		m_notify = notify;
		m_buffer = new byte[PACK_SIZE];
		m_client = client;
		myVideoHandler = MyVideoHandler.getInstance();
		BufferOut buffer = new BufferOut(12);
		buffer.SetIntToByteBuffer(2);
		buffer.SetIntToByteBuffer(0);
		buffer.SetIntToByteBuffer(0);

		// The decoder is made before m_YUVItem.Start, which needs its handle, and m_isEnd is
		// cleared before the thread starts so run does not exit at once.
		m_frameDecoder = p2ptransdk.P2PCreateFrameDecoder(1, 100, 500 * 1024);
		m_session = p2ptransdk.P2PCreateSession(m_client, 1, m_reader, buffer.m_pBuffer, 12, 1,
				mLiveBuffSize);
		m_YUVItem.Start(m_frameDecoder, m_notify);
		m_isRunning = true;
		m_isEnd = false;
		m_thread = new Thread(this);
		m_thread.start();
		return 0;
	}

	public int Stop() {
		if (m_session == 0) {
			return 0;
		}
		m_isEnd = true;
		try {
			m_thread.join();
			while (m_isRunning) {
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
		}
		// The YUVItem thread reads from m_frameDecoder, so it is stopped before the decoder is
		// deleted.
		m_YUVItem.Stop();
		if (m_session != 0) {
			p2ptransdk.P2PDeleteObject(m_session);
			m_session = 0;
		}
		if (m_frameDecoder != 0) {
			p2ptransdk.P2PDeleteFrameDecoder(m_frameDecoder);
			m_frameDecoder = 0;
		}
		m_bWaitForIFrame = true;
		return 0;
	}

	public void closeSaveVideo() {
		if (m_hmp4file != 0) {
			// The flag is cleared first, and the 500 ms pause gives a saveVideo call already
			// running on the stream thread time to finish before the handle closes.
			isOpenVideo = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			p2ptransdk.MP4Close(m_hmp4file);
			m_hmp4file = 0;
			waitMp4IFrame = true;
		}
	}

	public void startSaveVideo() {
		m_mp4time = 0;
		String filePath = "/drone/video/";
		try {
			String packageName =  AppConst.getInstance().getPackageManager().getPackageInfo(AppConst.getInstance().getPackageName(), 0).packageName;
			// Keeps the text between the first and last dot of the package name: a package a.b.c
			// gives /b/video/; if the lookup fails, /drone/video/ is kept.
			filePath = "/"+packageName.substring(packageName.indexOf(".") + 1, packageName.lastIndexOf(".")) + "/video/";
			Log.d("packageNames++",filePath);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + filePath;
		File file = new File(sPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		m_hmp4file = p2ptransdk
				.MP4Open(
						sPath + DateUtil.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()) + ".mp4", 400 * 1024,
						3);
		p2ptransdk.MP4SetFrameRate(m_hmp4file, 25);
		isOpenVideo = true;
		waitMp4IFrame = true;
	}

	public void saveVideo(long frame, int nFrameSize) {
		if (isOpenVideo) {
			// Writes m_bufferIn, which still holds the frame HandleStream just read, and flushes
			// after each frame.
			p2ptransdk.MP4AddFrame(m_hmp4file, m_bufferIn.m_pBuffer, nFrameSize);
			p2ptransdk.MP4Flush(m_hmp4file);
		}
	}

	public void setLiveBuffSize(int liveBuffSize) {
		mLiveBuffSize = liveBuffSize;
	}

	private void msleep(int amount) {
		try {
			Thread.sleep(amount);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
