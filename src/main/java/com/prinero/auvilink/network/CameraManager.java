/*
 * Keeps a process-wide list of CameraItem objects and routes per-camera calls to them by camera ID
 * over the p2ptransdk native layer. Init must run before anything else. It stores the context,
 * message handler and stream callback that AddCamera and the live and playback calls hand to each
 * item. It also opens the shared reader handle, starts device search and launches
 * CameraManagerReader to poll that handle. Nearly every per-camera method looks the ID up with
 * FindCamera, returns 1 when it is absent and returns 0 after delegating. DeInit stops the reader
 * and checker and then releases the native state in reverse order.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.prinero.auvilink.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import renvirex.sdk.p2ptransdk;

/*
 * 摄像机管理类
 */
public class CameraManager {

	/**
	 * List order is the index used by GetCamera and FindCamera; DeleteCamera shifts later entries
	 * down by one.
	 */
	public static List<CameraItem> m_lstCamera = new ArrayList<CameraItem>();
	private static Context mContext;
	/**
	 * Native reader handle created in Init, polled by CameraManagerReader and deleted last in
	 * DeInit.
	 */
	static long m_hReader;
	static CameraManagerReader m_cameraManagerReader;
	static Handler m_msgHandler;
	static IStreamNotify m_notify;
	static NetworkChecker m_networkChecker = new NetworkChecker();

	public static int Init(Handler msgHandler, IStreamNotify notify, Context context) {

		mContext = context;
		m_msgHandler = msgHandler;
		m_notify = notify;

		// The reader handle is created first because both the search client and the reader thread
		// take it.
		m_hReader = p2ptransdk.P2PCreateReader();

		p2ptransdk.InitFrameDecoderLib();
		p2ptransdk.InitP2P("");

		// Search runs on the reader handle, so its results arrive as frames that
		// CameraManagerReader turns into nearby-device messages.
		p2ptransdk.P2PStartSearchClient(m_hReader, 9000);

		m_networkChecker.Start(context);

		m_cameraManagerReader = new CameraManagerReader(msgHandler, context);
		m_cameraManagerReader.Start(m_hReader);

		return 0;
	}

	public static int DeInit() {
		// The polling thread is stopped and joined before any SDK teardown, so it is no longer
		// reading when the handle is deleted below.
		m_cameraManagerReader.Stop();
		m_networkChecker.End();

		p2ptransdk.P2PStopSearchClient();

		p2ptransdk.DeInitP2P();
		p2ptransdk.DeInitFrameDecoderLib();
		p2ptransdk.P2PDeleteObject(m_hReader);
		return 0;
	}

	public static int GetCameraCount() {
		return m_lstCamera.size();
	}

	public static CameraItem GetCamera(int n) {
		// Throws IndexOutOfBoundsException when n is outside 0 to GetCameraCount() minus one.
		return m_lstCamera.get(n);
	}

	/**
	 * Linear search by ID returning the list index, or -1 for a null or empty ID or no match; the
	 * first match wins, and AddCamera keeps IDs unique.
	 */
	static int FindCamera(String strCamID) {
		if (TextUtils.isEmpty(strCamID)) {
			return -1;
		}

		int nCount = m_lstCamera.size();
		for (int i = 0; i < nCount; i++) {
			if (strCamID.equals(m_lstCamera.get(i).GetCameraID())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first item whose ID equals did, or null; did must not be null since it is the
	 * receiver of equals.
	 */
	public static CameraItem getCamera(String did) {
		CameraItem camera = null;
		int nCount = m_lstCamera.size();
		for (int i = 0; i < nCount; i++) {
			camera = m_lstCamera.get(i);
			if (did.equals(camera.GetCameraID())) {
				return camera;
			}
		}
		return null;
	}

	/**
	 * Same lookup as getCamera: id must not be null, and items whose stored ID is null are
	 * skipped.
	 */
	public static CameraItem getCameraItem(String id) {
		CameraItem camera = null;
		int nCount = m_lstCamera.size();
		for (int i = 0; i < nCount; i++) {
			camera = m_lstCamera.get(i);
			if (camera.GetCameraID() != null && id.equals(camera.GetCameraID())) {
				return camera;
			}
		}
		return null;
	}

	public static int Reconnect(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem c = m_lstCamera.get(n);
		c.Reconnect();

		return 0;
	}

	public static int setnOffset(String strCamID, int num) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}
		CameraItem c = m_lstCamera.get(n);
		c.setnOffset(num);
		return 0;
	}

	static int SetNATAddr(String strCamID, String strLocalAddr, String strRemoteAddr) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem c = m_lstCamera.get(n);
		c.SetNATAddr(strLocalAddr, strRemoteAddr);

		return 0;
	}

	/**
	 * An unknown ID yields an empty string rather than null.
	 */
	static String GetLocalNATAddr(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return "";
		}

		CameraItem c = m_lstCamera.get(n);
		return c.GetLocalNATAddr();
	}

	static String GetRemoteNATAddr(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return "";
		}

		CameraItem c = m_lstCamera.get(n);
		return c.GetRemoteNATAddr();
	}

	public static int startCamera(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.start();

		return 0;
	}

	public static int stopCamera(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.stop();

		return 0;
	}

	/**
	 * 添加设备到集合中
	 * 
	 * @param strCamID
	 *            id
	 * @param strName
	 *            name
	 * @param strPassword
	 *            password
	 * @param deviceType
	 *            device type
	 * @param isShare
	 *            shared camera
	 * @param shareBy
	 *            shared by
	 * @return 添加结果 0-成功，1-有相同的设备
	 */
	public static int AddCamera(String strCamID, String strName, String strPassword, String deviceType, boolean isShare, String shareBy) {
		// A duplicate ID is rejected with 1 and the existing item is left untouched; a null or
		// empty ID gets past this check because FindCamera returns -1 for it.
		int n = FindCamera(strCamID);
		if (n != -1) {
			return 1;
		}

		// Uses the context and handler saved by Init, so calling AddCamera before Init passes
		// nulls to the item.
		CameraItem item = new CameraItem(mContext);
		item.Create(strCamID, strName, strPassword, m_msgHandler, deviceType, isShare, shareBy);
		// The item is started before it becomes visible in the list.
		item.start();

		m_lstCamera.add(item);

		return 0;
	}

	public static int DeleteCamera(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		// Only a running item is stopped; it is then released through Delete before its entry is
		// removed.
		if (!item.getIsStop()) {
			item.stop();
		}
		item.Delete();

		m_lstCamera.remove(n);

		return 0;
	}

	public static int StartLive(String strCamID, int nChannelIndex, int nStream, int nMode) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		// The IStreamNotify saved by Init is handed to the item for this stream.
		item.StartLive(nChannelIndex, nStream, nMode, m_notify);

		return 0;
	}

	public static int StopLive(String strCamID, int nChannelIndex, int nStream) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.StopLive(nChannelIndex, nStream);

		return 0;
	}

	public static int startRecord(String strCamID, int nStreamType, int nChannelIndex, int nMode) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.StartRecord(nStreamType, nChannelIndex, nMode);
		return 0;
	}

	public static int stopRecord(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.stopRecord();

		return 0;
	}

	public static int startSaveVideo(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}
		CameraItem item = m_lstCamera.get(n);
		item.startSaveVideo();
		return 0;
	}

	public static int stopSaveVideo(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}
		CameraItem item = m_lstCamera.get(n);
		item.closeSaveVideo();
		return 0;
	}

	public static int Play(String strCamID, int[] fileHandle, int timeHigh, int timeLow) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.Play(fileHandle, timeHigh, timeLow);

		return 0;
	}

	public static int Stop(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.Stop();

		return 0;
	}

	public static int Pause(String strCamID) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.Pause();

		return 0;
	}

	public static int StartPlayback(String strCamID, int nChannelIndex, int nStream, int offset) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.StartPlayback(nChannelIndex, nStream, offset, m_notify);

		return 0;
	}

	public static int StopPlayback(String strCamID, int nChannelIndex, int nStream) {
		int n = FindCamera(strCamID);
		if (n == -1) {
			return 1;
		}

		CameraItem item = m_lstCamera.get(n);
		item.StopPlayback(nChannelIndex, nStream);

		return 0;
	}

	public static int SendCameraCMD(String strCamID, int nCmdID, int nCmdType, byte[] data, int nDataLen) {
		AppLog.d("send--->>>", "CMD=" + nCmdID);
		int n = FindCamera(strCamID);
		if (n == -1) {
			// Size is never negative, so this test always holds and an unknown ID returns 1 before
			// the get below.
			if (m_lstCamera.size() > n) {
				return 1;
			}
		}

		CameraItem item = m_lstCamera.get(n);

		// Unlike the other wrappers, this returns the item's own status code instead of 0.
		return item.SendCMD(nCmdID, nCmdType, data, nDataLen);
	}

	static String GetLocalIP() {
		return m_networkChecker.GetLocalIP();
	}

	public static int Scan() {
		// Always returns 0; the outcome of the SDK call is not checked.
		p2ptransdk.P2PClientScan(0);
		return 0;
	}

}
