/*
 * Shared constants for the app: control frame bytes, device defaults, handler message codes,
 * broadcast action strings, command codes and a common image loader setup. The MSG_ codes from
 * 1001 up are what AppConst's handler routes into its response branch, and the ACTION_ strings
 * name the broadcasts it and other components send.
 */
package com.prinero.auvilink.mainapp;

import android.graphics.Bitmap;

import com.amcap.jsx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class Constants {

	/**
	 * Frame start and end markers; the cast is needed because 0x99 is 153, above the byte maximum
	 * of 127, so it is stored as 153 - 256 = -103.
	 */
	public static final byte CONTROL_HEADER = (byte) 0x66;
	public static final byte CONTROL_TAILOR = (byte) 0x99;

	public static final String SAVE_IMG = "lastimg";
	public static final String CAMERA_IP = "172.16.10.1";
	public static final String CAMERA_ID = "700C0703B02720207";
	public static final String EVENT = "event";
	public static final String EVENT_NUM = "eventNum";
	/**
	 * Device type codes are kept as the strings "0" and "1" rather than numbers.
	 */
	public static final String TYPE_CAMERA = "0", TYPE_BELL = "1";
	public static final boolean isSoftDecode = true;

	public static final boolean ISSUPPORTSEARCH = false;

	// 新浪微博
	public static final String SINAWEIBO_USER_APPKEY = "YOUR_WEIBO_APP_KEY";
	public static final String SINAWEIBO_USER_REDIRECTURL = "http://www.sina.com";
	public static final String SINAWEIBO_USER_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	public static final String QQ_APPID = "YOUR_QQ_APP_ID";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	// 更多详细日志打印
	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	public static final String PUSH_ADDRESS = "ps.vendor.example";
	public static final String SERVER_URL = "http://ms.vendor.example/ipc";
	

	/**
	 * Every code here is 1000 or more, so AppConst's handler treats it as a response rather than a
	 * client state.
	 */
	public static final int MSG_TIMEZONE_RESPONSE = 1001;// 获取设备时区响应
	public static final int MSG_TIME_RESPONSE = 1002; // 获取设备当前时间响应
	public static final int MSG_REPSW_RESPONSE = 1003; // 修改admin密码响应
	public static final int MSG_FORMAT_SDCARD_RESPONSE = 1004; // 格式化sd卡
	public static final int MSG_SET_VIDEO_DPI = 1005; // 设置视频分辨率
	public static final int MSG_SET_RECODE_MODE = 1006; // 设置录像模式
	public static final int MSG_SET_BODY_SENSITY = 1007;// 设置体感灵敏度
	public static final int MSG_SET_MOVE_INFO = 1008;// 设置移动追踪
	/**
	 * The only code AppConst's handler does not deduplicate, because each found device arrives as
	 * its own message.
	 */
	public static final int MSG_GET_NEARBY_DEVICE = 1009;// 获取到搜索到的设备
	/**
	 * The handler expects obj to be an Integer, which it sends as the flowRate extra.
	 */
	public static final int MSG_GET_FLOW_RATE = 1010;// 获取实时流流量

	/**
	 * Same string as ACTION_GET_REPLAY_SUCCESS, so a receiver registered for either action gets
	 * both.
	 */
	public static final String MSG_GET_REPLAY_DATA = "com.auvilink.getreplay.success";// 获取设备回放数据响应
	public static final String MSG_GET_WIFI_SUCCESS = "com.getwifi.success";// 获取WIFI成功

	// 广播接收
	public static final String ACTION_ADD_DEVICE_FAILED = "com.auvilink.add.failed";
	public static final String ACTION_ADD_DEVICE_FINISH = "com.auvilink.add.finish";
	public static final String ACTION_FINISH_ALL_ACTIVITY = "com.auvilink.finishallactivity";
	public static final String ACTION_GET_EVENT = "com.auvilink.get.event";
	public static final String ACTION_IMG_SHORT_SUCCESS = "com.auvilink.short.success";
	public static final String ACTION_USER_LOGIN_SUCCESS = "com.auvilink.login.success";
	public static final String ACTION_USER_LOGINOUT = "com.auvilink.loginout";
	public static final String ACTION_SAVE_IMG_SUCCESS = "com.auvilink.save.success";
	public static final String ACTION_NONE_REPLAY_DATA = "com.auvilink.none_replay"; // 表示该设备在该时间无录像
	/**
	 * Sent with the extras msgType, nearbyUid and nearbyIp.
	 */
	public static final String ACTION_SEARCH_NEARBY_DEVICE = "com.auvilink.nearby.device";//搜索周围设备
	public static final String ACTION_SET_WIFI_SUCCESS = "com.auvilink.setwifi.success"; // 设置WiFi成功，准备切换网络
	/**
	 * Sent with the extras clientState, clientType and clientStrId.
	 */
	public static final String ACTION_UPDATE_STATE = "com.auvilink.updateState";
	public static final String ACTION_GET_REPLAY_SUCCESS = "com.auvilink.getreplay.success";
	public static final String ACTION_NONE_SD_CARD = "com.auvilink.none_sdcard"; // SD卡不存在
	public static final String ACTION_SEND_ONLINE_NUMS = "com.auvilink.online.nums";
	/**
	 * Sent with the extras msgType (the response code) and msgResponse (the parsed integer value).
	 */
	public static final String ACTION_GET_RESPONSEMSG = "com.auvilink.responsemsg";
	public static final String ACTION_SEND_REPLAY_SEEK = "com.auvilink.replay.seek";
	/**
	 * Sent with the int extra flowRate.
	 */
	public static final String ACTION_SEND_FLOW_RATE = "com.auvilink.flow.rate";// 实时流发送流量
	public static final String ACTION_PLAYING = "com.auvilink.playing";

	/**
	 * Each response code is its request code plus one, for example 20016 gives 20017 and 20080
	 * gives 20081.
	 */
	public static final int SETUCMDPLN_FLIPCAMERA_REQ = 20016;// 设置设备摄像头翻转模式
	public static final int SETUCMDPLN_FLIPCAMERA_RSP = 20017;
	public static final int GETUCMDPLN_FLIPCAMERA_REQ = 20018;// 获取设备摄像头翻转模式
	public static final int GETUCMDPLN_FLIPCAMERA_RSP = 20019;
	public static final int GETUCMDPLN_FLYCTRLMENU_REQ = 20020;// 获取设备遥控模式
	public static final int GETUCMDPLN_FLYCTRLMENU_RSP = 20021;
	public static final int SETUCMDPLN_FLYCTRLMENU_REQ = 20022;// 设置设备遥控模式
	public static final int SETUCMDPLN_FLYCTRLMENU_RSP = 20023;
	public static final int UCMDPLN_FLYCTRLPARAM_REQ = 20080;// 云台控制包参数设置
	public static final int UCMDPLN_FLYCTRLPARAM_RSP = 20081;// 云台控制包参数返回

	// 回放控制
	public static final int P2PCMDREQ_STARTPLAYBACK = 2036;// 请求设备回放录像
	public static final int P2PCMDRSP_STARTPLAYBACK = 2037;
	public static final int P2PCMDREQ_PAUSEPLAYBACK = 2038;// 暂停回放录像
	public static final int P2PCMDRSP_PAUSEPLAYBACK = 2039;
	public static final int P2PCMDREQ_STOPPLAYBACK = 2040;// 停止回放录像
	public static final int P2PCMDRSP_STOPPLAYBACK = 2041;

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows video_list_bg while loading, for an empty URI and on failure, rounds corners with a
	 * radius of 10 pixels and caches in memory and on disk. RGB_565 uses 2 bytes per pixel instead
	 * of the 4 of ARGB_8888, so a 100x100 image takes 20,000 bytes rather than 40,000.
	 */
	public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.video_list_bg)// 正在加载时显示图片
			.showImageForEmptyUri(R.drawable.video_list_bg)// Uri为空时显示图片
			.showImageOnFail(R.drawable.video_list_bg)// 加载失败时显示图片
			.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
			.cacheInMemory(true)// 加载图片时会在内存中加载缓存
			.cacheOnDisk(true)// 加载图片时会在磁盘中加载缓存
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

}
