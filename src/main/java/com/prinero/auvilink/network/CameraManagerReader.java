/*
 * Polls the shared P2P reader handle on a background thread and turns each nearby-device frame
 * into a NearbyDeviceBean message for the handler. Every frame it takes is freed. Start launches
 * the loop; Stop ends it and waits for the thread to finish.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.prinero.auvilink.bean.NearbyDeviceBean;
import com.prinero.auvilink.mainapp.Constants;
import com.prinero.auvilink.utils.AppLog;

import renvirex.sdk.p2ptransdk;

public class CameraManagerReader implements Runnable {

	BufferIn m_bufferIn = new BufferIn(100000);

	private long m_hReader = 0;
	private boolean m_isRunning = false;
	private volatile boolean m_isEnd = true;
	private Thread m_thread = null;
	static Handler m_msgHandler;
	private Context mContext;

	CameraManagerReader(Handler msgHandler, Context context) {
		mContext = context;
		m_msgHandler = msgHandler;
	}

	int Start(long hReader) {
		m_hReader = hReader;

		m_isRunning = true;
		m_isEnd = false;

		m_thread = new Thread(this);
		m_thread.start();

		return 0;
	}

	/**
	 * Joins the thread, then also waits for run to clear m_isRunning, so the loop has fully exited
	 * before the caller frees the handle.
	 */
	int Stop() {
		m_isEnd = true;
		try {
			m_thread.join();

			while (m_isRunning) {
				Thread.sleep(10);

			}
		} catch (InterruptedException e) {

		}
		return 0;
	}

	public int HandleCameraList() {
		long hFrame = p2ptransdk.P2PReaderGetFrame(m_hReader);
		if (hFrame == 0) {
			return 0;
		}

		// 3: nearby device found by the search client
		if (p2ptransdk.P2PFrameGetMsg(hFrame) == 3) {
			int nLen = p2ptransdk.P2PFrameGetLength(hFrame);
			p2ptransdk.P2PFrameGetData(hFrame, m_bufferIn.m_pBuffer, nLen);

			m_bufferIn.Reset();

			// The UID is read as a 64-byte field and the IP as the 32-byte field that follows it.
			String strUID = m_bufferIn.GetStringFromByteBuffer(64);
			String strIP = m_bufferIn.GetStringFromByteBuffer(32);
			AppLog.d("xm",strUID);
			AppLog.d("xm",strIP);
			Message msg = new Message();
			msg.what = Constants.MSG_GET_NEARBY_DEVICE;
			NearbyDeviceBean bean = new NearbyDeviceBean();
			bean.setDeviceIp(strIP);
			bean.setDeviceUid(strUID);
			msg.obj = bean;
			m_msgHandler.sendMessage(msg);
		}

		// Frames with any other message are freed without being read.
		p2ptransdk.P2PReaderFreeFrame(hFrame);

		return 1;
	}

	@Override
	public void run() {

		while (!m_isEnd) {
			try {
				// A zero result means no frame was waiting, so the loop sleeps 10 ms; after a
				// frame it polls again at once.
				if (HandleCameraList() <= 0) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {

			}
		}

		m_isRunning = false;
	}

}
