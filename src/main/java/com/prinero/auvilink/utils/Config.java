/*
 * Holds string keys, flags and defaults shared across the app, all as public static final fields,
 * plus appendUrl, which turns a relative path into a full address on the local host. The class has
 * no state, so its members are used without an instance.
 */
package com.prinero.auvilink.utils;

public class Config {

	//后台返回状态tag类型
	public static final String WELCOME_PIC_NAME = "welcomePicture";	//startup-service的结点名称
	public static final String WELCOME_PIC_URL = "pictureUrl";		// startup-service的PicUrl地址
	public static final String TAG_STATUS = "result";

	public static final String BUSI_LIST_KEY = "busi_listbean_key";

	public static final String BUSI_CMCC_FLAG = "2";
	public static final String BUSI_SCN_FLAG = "1";

	public static final String TERMINAL_TYPE = "1";             // 终端类型 Android

	public static final String SERVER_SORT_ID_KEY = "ServerSortId";
	public static final String BUSI_COMID_FLAG_KEY = "comid";

	public static final String SCN_URL = "http://www.10086.cn/sc";

	public static final String CHANNEL_TYPE_KEY = "channelType";
	public static final String USER_ID_PARAMS = "userIdParam";

	public static final String IS_SUPPORT = "2";		// 是否是支持远程报障功能的例子标志
	public static final String SMS_BODY_KEY = "sms_body";
	public static final int TYPE_UNION = 2;			// 远程报障

	// login
	public static final String USER_UNQUE_DID = "userUnqueDid";

	//home
	public static final String HOME_BUSI_BEAN_KEY = "scnBusiBeanKey";
	public static final String HOME_UNION_BEAN_KEY = "home_union_bean";
	public static final String HOME_RECOMM_BEAN_KEY = "home_recomm_bean";
	public static final String HOME_URL = "http://m.portal.example/home.html";//首页URL

	public static final int HOME_ALERT_TIME = 300000;

	//pager Api收藏keys
	public static final String CURRENT_PAGE = "p";
	public static final String ALL_COUNT = "totalRecordNum";

	//list
	public final static int recordsPerPageValue = 10;		//一页显示多少条
	public final static int currentPageValue = 1;

	public static final String LIVE_TYPE_KEY = "liveType";				//videoecamera_details_activty
	public static final String HALL_KEY = "hallKey";					//videoecamera_details_activty

	public static final int MSG_QALIST_GET_FINISHED = 16;

	public static final String WATCHINGRECORD = "watchrecord";			//sp 上次记录 watchrecord
	public static final String COLLECTION = "collect";					//sp 收藏列表 collect

	//点击关注的广播
	public static final String SUBMITCHANNELFAV_RECEIVER = "SUBMITCHANNELFAV_RECEIVER";
	public static final String ATTENTION = "attention";	//1已经关注，2未关注

	public static final String TAG_ARRAY_DATA = "data";
	public static final String TAG_ARRAY_DATA_TWO = "data2";			//接口接过来 最外层的字段值
	public static final String TAG_INFO = "Detail";
	public static final String TAG_RESULT_SUCCESS = "0";				// 0成功
	public static final String TAG_RESULT_FAIL = "1";					// 1失败

	public static final int BASE_HOME_NOTICE = 200;

	public static final String GUMI_MUSIC_URL = "http://m.10086.cn";

	/**
	 * 相对地址拼接本地地址 http://127.0.0.1:3306，已是 http:// 开头的原样返回。
	 *
	 * @param urlString
	 * @return
	 */
	public static String appendUrl(String urlString) {
		// Null, empty and all-space input give null; trim is used only for this check, so other
		// input keeps its spaces.
		if (urlString == null || "".equals(urlString.trim())) {
			return null;
		} else {
			if (urlString.startsWith("http://")) {
				return urlString;
			} else {
				// The local address is joined without a separator, so the path must bring its own
				// leading slash: /img.png gives the address followed by /img.png.
				return "http://127.0.0.1:3306" + urlString;
			}
		}
	}

	public static final String CAPTURE_RESULT_KEY = "captureResultKey";

}
