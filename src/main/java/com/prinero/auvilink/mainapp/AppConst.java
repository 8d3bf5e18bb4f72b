/*
 * Application subclass that starts the app's shared services and relays camera messages as
 * broadcasts. onCreate stores itself as the static instance, hands m_msgHandler to CameraManager,
 * enables Wi-Fi and records the current SSID, then installs the crash handler. The handler turns
 * each message into a broadcast intent: codes below 1000 carry client state, and codes from 1000
 * up carry flow rate, a nearby device or a plain response value.
 */
package com.prinero.auvilink.mainapp;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prinero.auvilink.bean.NearbyDeviceBean;
import com.prinero.auvilink.network.CameraItem;
import com.prinero.auvilink.network.CameraManager;
import com.prinero.auvilink.network.ImageDrawerManager;

public class AppConst extends Application {
	private static AppConst mainApp;

	public String wifiSSID = "";
	public int sdCardStatus = 0;

	/**
	 * Returns null until onCreate has run.
	 */
	public static AppConst getInstance() {
		return mainApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainApp = this;
		// m_msgHandler is a field initializer, so it already exists when it is passed here.
		CameraManager.Init(m_msgHandler, ImageDrawerManager.Instant(), this);
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		wifiSSID = wifiInfo.getSSID();
		CrashHandler.start(this);
	}

	public Handler m_msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes below 1000 must carry a CameraItem.MsgClientType in obj, and the code itself
			// becomes the clientState extra.
			if (msg.what < 1000) { // 客户端状态消息
				CameraItem.MsgClientType msgbody = (CameraItem.MsgClientType) msg.obj;
				Intent intent = new Intent(Constants.ACTION_UPDATE_STATE);
				intent.putExtra("clientState", msg.what);
				intent.putExtra("clientType", msgbody.nClientType);
				intent.putExtra("clientStrId", msgbody.strID);
				sendBroadcast(intent);
			} else {
				if (msg.what == Constants.MSG_GET_FLOW_RATE) { // 实时流流量
					// obj must be a boxed Integer here, otherwise the cast throws
					// ClassCastException.
					int flowRate = (int) msg.obj;
					Intent intent = new Intent(Constants.ACTION_SEND_FLOW_RATE);
					intent.putExtra("flowRate", flowRate);
					sendBroadcast(intent);
				} else if(msg.what == Constants.MSG_GET_NEARBY_DEVICE) {
					NearbyDeviceBean device = (NearbyDeviceBean)msg.obj;
					// A device with an empty or null UID is dropped without a broadcast.
					if(!TextUtils.isEmpty(device.getDeviceUid())){
						Intent intent = new Intent(Constants.ACTION_SEARCH_NEARBY_DEVICE);
						intent.putExtra("msgType", msg.what);
						intent.putExtra("nearbyUid", device.getDeviceUid());
						intent.putExtra("nearbyIp", device.getDeviceIp());
						sendBroadcast(intent);
					}
				} else {
					Intent intent = new Intent(Constants.ACTION_GET_RESPONSEMSG);
					intent.putExtra("msgType", msg.what);
					// Converting through the string form accepts an Integer or a numeric String,
					// so "3" becomes 3, while any non-numeric value throws NumberFormatException.
					intent.putExtra("msgResponse", Integer.parseInt(String.valueOf(msg.obj)));
					sendBroadcast(intent);
				}

				// Drops still-queued messages with the same response code, so a burst of one code
				// yields a single broadcast. Each nearby device is its own message and is kept.
				if (msg.what != Constants.MSG_GET_NEARBY_DEVICE)
					removeMessages(msg.what);
			}
		}
	};
}
