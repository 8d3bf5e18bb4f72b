/*
 * Runs one camera's peer-to-peer session. start creates a native reader, client and search
 * session, logs in, and starts a thread whose run loop keeps pulling frames from the reader
 * through HandleCamera. Frames whose user data is zero report connection and login state, which is
 * stored in m_nStatus and m_nClientType and sent as Messages to the Handler given to Create. Other
 * frames answer requests sent through SendCMD, Play, Pause and Stop; their results go into shared
 * singletons and are announced as EventBus events. Create has to come before start, and stop ends
 * the loop and joins the thread before it frees the native objects.
 */
package com.prinero.auvilink.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prinero.auvilink.bean.MyDeviceInfo;
import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.mainapp.Constants;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.SharedPrefHelper;

import de.greenrobot.event.EventBus;

import renvirex.sdk.p2ptransdk;

public class CameraItem implements Runnable {
    private Context mContext;
    private SharedPrefHelper spfs;
    /**
     * new Handler() binds to the looper of the thread that builds this object, so events posted
     * through it reach listeners on that thread rather than on the frame-reading thread.
     */
    private Handler handler = new Handler();
    /**
     * These three hold native handles, and zero means not created. stop, Reconnect, StartLive and
     * SendCMD check m_client against zero before they use it.
     */
    private long m_reader;
    private long m_client;
    private long m_hSearchSession;
    private StreamItem m_streamItem;
    private PlayBackItem m_playBackItem;
    private RecordItem mRecordItem;
    private String m_strCameraName;
    private String m_strCameraID;
    private String m_strPassword;
    private String m_strLocalNATAddr;
    private String m_strRemoteNATAddr;
    private String mDeviceType;//设备类型
    private String mShareBy;
    private boolean mIsShare;
    /**
     * Only the device-info reply (2001) posts through this handler. Its handleMessage adds nothing
     * to the base behaviour, so it acts like handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Create sets this. Connection-status, login and time replies are sent to it as Messages.
     */
    private Handler m_msgHandler = null;
    /**
     * Set to 0 while a connection is in progress (status 1 or 3), to 1 once it is up (status 2 or
     * 4), and to 2 when the login reply reports result 2.
     */
    private int m_nStatus;
    /**
     * Set to 1 for status frames 1 and 2 and to 3 for status frames 3 and 4. It is not changed by
     * a failed login.
     */
    private int m_nClientType;
    private boolean m_isRunning;
    /**
     * The volatile stop flag read by run on the reader thread. m_isRunning is cleared by that
     * thread only after the loop has exited, and stop waits on both.
     */
    private volatile boolean m_isEnd;
    private Thread m_thread;

    /**
     * Starts with m_isEnd true. A run called before start therefore exits at once and leaves
     * m_isRunning false.
     */
    public CameraItem(Context context) {
        m_strLocalNATAddr = null;
        m_strRemoteNATAddr = null;
        mIsShare = false;
        m_thread = null;
        mContext = context;
        spfs = SharedPrefHelper.getInstance(mContext);
        m_nStatus = 0;
        m_isRunning = false;
        m_isEnd = true;
        m_reader = 0;
        m_client = 0;
        m_hSearchSession = 0;
        m_nClientType = 1;
        m_streamItem = new StreamItem();
        m_playBackItem = new PlayBackItem();
        mRecordItem = new RecordItem();
    }

    public void Delete() {

    }

    public int GetCameraClientType() {
        return m_nClientType;
    }

    public int GetCameraStatus() {
        return m_nStatus;
    }

    public String GetCameraID() {
        return m_strCameraID;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public boolean getIsShare() {
        return this.mIsShare;
    }

    public String getShareBy() {
        return this.mShareBy;
    }

    public int SetCameraName(String strCameraName) {
        this.m_strCameraName = strCameraName;
        return 0;
    }

    public int SetCameraPassword(String strPassword) {
        this.m_strPassword = strPassword;
        return 0;
    }

    public String GetCameraName() {
        return this.m_strCameraName;
    }

    public String GetCameraPassword() {
        return this.m_strPassword;
    }

    /**
     * Both the live item and the playback item get the same offset.
     */
    public void setnOffset(int offset) {
        m_streamItem.setnOffset(offset);
        m_playBackItem.setnOffset(offset);
    }

    public void setLiveBuffSize(int buffSize) {
        m_streamItem.setLiveBuffSize(buffSize);
    }

    /**
     * Set only by stop and read through getIsStop.
     */
    private boolean isStop = false;

    /**
     * Handles at most one frame per call. It returns 0 when the reader has no frame, -1 for an
     * empty search result, and 1 otherwise, including for frames it discards. run sleeps 10 ms
     * after any result of 0 or below.
     */
    private int HandleCamera() {
        long frame = p2ptransdk.P2PReaderGetFrame(m_reader);
        if (frame == 0) {
            return 0;
        }
        int bIsCmdFrame = p2ptransdk.P2PFrameGetUserData(frame);
        if (bIsCmdFrame == 0) {
            int nDataLen = p2ptransdk.P2PFrameGetLength(frame);
            // Status frames are copied into the shared 100000-byte m_bufferIn, so a longer frame
            // is freed and dropped to keep P2PFrameGetData inside it. For example, a frame of
            // length 100001 is skipped.
            if (nDataLen < 0 || nDataLen > m_bufferIn.m_pBuffer.length) {
                p2ptransdk.P2PReaderFreeFrame(frame);
                return 1;
            }
            int requestID = p2ptransdk.P2PFrameGetMsg(frame);
            Log.d("requestID == 0", requestID + "");
            switch (requestID) {
                // connect
                case 1: {
                    // A connect request is answered by pointing the client at Constants.CAMERA_IP
                    // on port 6800.
                    p2ptransdk.P2PClientSetAddr(m_client, 0, Constants.CAMERA_IP, 6800);
                    break;
                }
                // client connection status
                case 4: {
                    p2ptransdk.P2PFrameGetData(frame, m_bufferIn.m_pBuffer, nDataLen);
                    // Reset rewinds the shared buffer so the status int is read from the start of
                    // this frame and not from where the last frame stopped.
                    m_bufferIn.Reset();
                    int bConnStatus = m_bufferIn.GetIntFromByteBuffer();
                    // For example, status 4 sets m_nStatus to 1 and m_nClientType to 3, then sends
                    // what 1. The Message always carries client type 1 here, whatever
                    // m_nClientType became.
                    switch (bConnStatus) {
                        case 1:
                            m_nStatus = 0;
                            m_nClientType = 1;
                            SendClientType(0, m_strCameraID, 1);
                            AppLog.d("CameraItem", "正在穿透=" + m_nStatus);
                            break;
                        case 2:
                            m_nStatus = 1;
                            m_nClientType = 1;
                            SendClientType(1, m_strCameraID, 1);
                            AppLog.d("CameraItem", "穿透成功=" + m_nStatus);
                            break;
                        case 3:
                            m_nStatus = 0;
                            m_nClientType = 3;
                            SendClientType(0, m_strCameraID, 1);
                            AppLog.d("CameraItem", "正在转发=" + m_nStatus);
                            AppLog.d("CameraItem", "CLIENT_SYS_CONNECT=" + Integer.toString(m_nStatus));
                            break;
                        case 4:
                            m_nStatus = 1;
                            m_nClientType = 3;
                            SendClientType(1, m_strCameraID, 1);
                            AppLog.d("CameraItem", "转发成功=" + m_nStatus);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // login result
                case 5: {
                    p2ptransdk.P2PFrameGetData(frame, m_bufferIn.m_pBuffer, nDataLen);
                    m_bufferIn.Reset();
                    int bConnStatus = m_bufferIn.GetIntFromByteBuffer();
                    // Result 2 sends what 2 with client type 0. Any other result is followed by
                    // width, height, live buffer size and protocol as shorts, then a skipped short
                    // and a skipped byte, then the SD card status byte, which is stored in
                    // AppConst.
                    if (bConnStatus == 2) {
                        m_nStatus = 2;
                        SendClientType(2, m_strCameraID, 0);
                        Log.d("CameraItem", "密码错误  " + m_nClientType + " === " + m_nStatus);
                    } else {
                        Log.d("CameraItem", "密码正确  " + m_nClientType + " === " + m_nStatus);

                        short wid = m_bufferIn.GetShortFromByteBuffer();
                        short hei = m_bufferIn.GetShortFromByteBuffer();
                        short bufsize = m_bufferIn.GetShortFromByteBuffer();
                        short protocol = m_bufferIn.GetShortFromByteBuffer();
                        AppLog.v("CameraItem", "Capability:" + wid + "," + hei);
                        m_bufferIn.GetShortFromByteBuffer();
                        m_bufferIn.GetbyteFromByteBuffer();
                        byte sdcard_status = m_bufferIn.GetbyteFromByteBuffer();
                        AppConst.getInstance().sdCardStatus = sdcard_status;

                        AppLog.v("CameraItem", "Capability:" + wid + "," + hei + "++ " + AppConst.getInstance().sdCardStatus);
                        // Only sizes from 1 to 1000 are applied. For example, a reported 1200
                        // leaves the live buffer size as it was.
                        if (bufsize > 0 && bufsize <= 1000)
                            setLiveBuffSize(bufsize);
                    }
                    break;
                }
                // online user count
                case 6:
                    p2ptransdk.P2PFrameGetData(frame, m_bufferIn.m_pBuffer, nDataLen);
                    m_bufferIn.Reset();
                    short updata = m_bufferIn.GetShortFromByteBuffer();
                    short maxdata = m_bufferIn.GetShortFromByteBuffer();
                    break;
                default:
                    break;
            }
            // Each status frame is freed exactly once, either here or in the length check above.
            p2ptransdk.P2PReaderFreeFrame(frame);
            return 1;
        }
        int nDataLen = p2ptransdk.P2PFrameGetLength(frame);
        // Data frames are only checked for a negative length, because each one gets its own
        // BufferIn sized to nDataLen.
        if (nDataLen < 0) {
            p2ptransdk.P2PReaderFreeFrame(frame);
            return 1;
        }
        int requestID = p2ptransdk.P2PFrameGetMsg(frame);
        BufferIn bufferIn = new BufferIn(nDataLen);
        switch (requestID) {
            // search file result
            case 2003:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // The layout is: short result, short count, a 24-byte tag, then count records of
                // nine ints each. Each record holds a four-int file handle, the begin time as a
                // high and low pair, the end time as a high and low pair, and the size. For
                // example, count 3 means 108 bytes of records follow the header.
                short result = bufferIn.GetShortFromByteBuffer();
                short count = bufferIn.GetShortFromByteBuffer();
                // A count above 1000 leaves the switch without posting any event. The frame is
                // still freed at the shared free after the switch.
                if (count > 1000) break;
                String tag = bufferIn.GetStringFromByteBuffer(24);
                FileList.FileItem[] fileItems = new FileList.FileItem[count];
                // With no files, result -1 posts the no-SD-card event and any other result posts
                // the no-recordings event. The frame is freed here because the early return skips
                // the shared free.
                if (count == 0) {
                    if (result == -1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyEvent noSdcard = new MyEvent("com.auvilink.none_sdcard");
                                EventBus.getDefault().post(noSdcard);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyEvent noReplay = new MyEvent("com.auvilink.none_replay");
                                EventBus.getDefault().post(noReplay);
                            }
                        });
                    }
                    p2ptransdk.P2PReaderFreeFrame(frame);
                    return -1;
                }
                AppLog.d("count---result-camera", count + "+");
                for (int i = 0; i < count; i++) {
                    fileItems[i] = new FileList.FileItem();
                    fileItems[i].fileHandler = new int[4];
                    fileItems[i].fileHandler[0] = bufferIn.GetIntFromByteBuffer();
                    fileItems[i].fileHandler[1] = bufferIn.GetIntFromByteBuffer();
                    fileItems[i].fileHandler[2] = bufferIn.GetIntFromByteBuffer();
                    fileItems[i].fileHandler[3] = bufferIn.GetIntFromByteBuffer();
                    int beginTimeHigh = bufferIn.GetIntFromByteBuffer();
                    int beginTimeLow = bufferIn.GetIntFromByteBuffer();
                    int endTimeHigh = bufferIn.GetIntFromByteBuffer();
                    int endTimeLow = bufferIn.GetIntFromByteBuffer();
                    int nFileSize = bufferIn.GetIntFromByteBuffer();

                    int[] times = new int[7];

                    // HL2Time fills the seven-int array from a high and low pair. The begin
                    // FileTime is built before the same array is refilled with the end time.
                    p2ptransdk.HL2Time(beginTimeHigh, beginTimeLow, times);

                    fileItems[i].fileBeginTime = new FileList.FileTime(times);

                    p2ptransdk.HL2Time(endTimeHigh, endTimeLow, times);

                    fileItems[i].fileEndTime = new FileList.FileTime(times);

                    fileItems[i].nFileSize = nFileSize;
                    // The date parts are not padded but the time is. For example, hour 9, minute 5
                    // and second 7 give "09:05:07" after the unpadded year-month-day.
                    fileItems[i].strFileName = fileItems[i].fileBeginTime.year + "-" + fileItems[i].fileBeginTime.month + "-" + fileItems[i].fileBeginTime.day + " " + String.format("%02d:%02d:%02d", fileItems[i].fileBeginTime.hour, fileItems[i].fileBeginTime.minute, fileItems[i].fileBeginTime.second);
                }

                // The list is stored in the FileList singleton before the success event is posted,
                // so listeners can read it when the event arrives.
                FileList.Instant().SetSearchResult(tag, result, count, fileItems);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent success = new MyEvent("com.auvilink.getreplay.success");
                        EventBus.getDefault().post(success);
                    }
                });
                break;
            case 2019:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // A time-zone reply with any result other than -1 goes to m_msgHandler as
                // MSG_TIMEZONE_RESPONSE with the result as obj, and also posts event "2019".
                int result1 = bufferIn.GetIntFromByteBuffer();

                if (result1 != -1) {
                    sendResponseMsg(Constants.MSG_TIMEZONE_RESPONSE, result1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyEvent start = new MyEvent("2019");
                            EventBus.getDefault().post(start);
                        }
                    });
                }

                break;
            case 2021:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // Same pattern as 2019, but it sends MSG_TIME_RESPONSE and posts event "2021".
                int result2 = bufferIn.GetIntFromByteBuffer();

                if (result2 != -1) {
                    sendResponseMsg(Constants.MSG_TIME_RESPONSE, result2);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyEvent rec_stop = new MyEvent("2021");
                            EventBus.getDefault().post(rec_stop);
                        }
                    });
                }

                break;
            case 2023:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // The result is posted whatever its value, under the bundle key spelled exactly
                // "resule", which listeners must use.
                final int isChange = bufferIn.GetIntFromByteBuffer();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent picture = new MyEvent("2023");
                        Bundle bundle = new Bundle();
                        bundle.putInt("resule", isChange);
                        picture.set_bundle(bundle);
                        EventBus.getDefault().post(picture);
                    }
                });

                break;
            // 同步类型
            case 2025:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // Only the push mode byte is forwarded; the device count and low-power byte are
                // read past. The reply reuses MSG_TIMEZONE_RESPONSE with -1 and the event name
                // "2019", adding a "mode" bundle. Listeners can tell it from a 2019 reply because
                // that one has no bundle.
                short device_count = bufferIn.GetShortFromByteBuffer();
                final byte push_mode = bufferIn.GetbyteFromByteBuffer();
                byte low_power = bufferIn.GetbyteFromByteBuffer();

                sendResponseMsg(Constants.MSG_TIMEZONE_RESPONSE, -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent event = new MyEvent("2019");
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", push_mode);
                        event.set_bundle(bundle);
                        EventBus.getDefault().post(event);
                    }
                });

                break;
            case 2027:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // A format reply with any result other than -1 posts event "1006". A result of -1
                // posts nothing.
                int result3 = bufferIn.GetIntFromByteBuffer();

                if (result3 != -1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyEvent format = new MyEvent("1006");
                            EventBus.getDefault().post(format);
                        }
                    });
                }
                break;

            case 2047:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // Like 2023, the value is posted whatever it is, under the key "resule".
                final int backResult = bufferIn.GetIntFromByteBuffer();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent event = new MyEvent("2047");
                        Bundle bundle = new Bundle();
                        bundle.putInt("resule", backResult);
                        event.set_bundle(bundle);
                        EventBus.getDefault().post(event);
                    }
                });

                break;
            // Format progress in percent, answering the 2056 that SettingActivity polls.
            case 2057:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                postIntEvent("2057", "resule", bufferIn.GetIntFromByteBuffer());
                break;
            // The drone remote's key (0 none, 1 photo, 2 video), answering PlayActivity's 20120.
            case 20121:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                postIntEvent("20121", "result", bufferIn.GetIntFromByteBuffer());
                break;
            // The flip-set reply's payload is not read; only event "20017" is posted.
            case Constants.SETUCMDPLN_FLIPCAMERA_RSP:

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent delete = new MyEvent("20017");
                        EventBus.getDefault().post(delete);
                    }
                });
                break;
            case Constants.GETUCMDPLN_FLIPCAMERA_RSP:
                // Unlike the other replies, this event is posted directly on the frame-reading
                // thread. Its bundle holds only the first payload byte under "state".
                MyEvent stateEvent = new MyEvent("20019");
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                Bundle sdCardStateBundle = new Bundle();
                sdCardStateBundle.putByte("state", bufferIn.m_pBuffer[0]);
                stateEvent.set_bundle(sdCardStateBundle);
                EventBus.getDefault().post(stateEvent);
                break;
            // The payload is not read; only event "20023" is posted.
            case Constants.SETUCMDPLN_FLYCTRLMENU_RSP:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent deleteState = new MyEvent("20023");
                        EventBus.getDefault().post(deleteState);
                    }
                });
                break;
            // device info
            case 2001:
                p2ptransdk.P2PFrameGetData(frame, bufferIn.m_pBuffer, nDataLen);
                // The layout is three 64-byte strings (ID, model, firmware), then total and
                // remaining capacity in MB, then an optional used percentage. The percentage is
                // read only when the payload is at least 204 bytes. For example, a 200-byte
                // payload reports "0%".
                String deviceId = bufferIn.GetStringFromByteBuffer(64);
                String deviceModel = bufferIn.GetStringFromByteBuffer(64);
                String firmVersion = bufferIn.GetStringFromByteBuffer(64);
                int totalCapacity = bufferIn.GetIntFromByteBuffer();
                int remainCapacity = bufferIn.GetIntFromByteBuffer();
                int usedPercent = 0;
                if (nDataLen >= 64 * 3 + 4 * 3) usedPercent = bufferIn.GetIntFromByteBuffer();
                // The values are stored with their units already added as text, such as "512 MB"
                // and "40%".
                MyDeviceInfo.Instant().setResult("" + deviceId, "" + deviceModel, "" + firmVersion, totalCapacity + " MB", remainCapacity + " MB", usedPercent + "%");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent deviceInfo = new MyEvent("2000");
                        EventBus.getDefault().post(deviceInfo);
                    }
                });

                break;
            default:
                break;
        }
        // This is the shared free for data frames. Only the empty-search path returns before it.
        p2ptransdk.P2PReaderFreeFrame(frame);

        return 1;
    }

    /**
     * Wraps value in a bundle under key and posts the named event through handler, so it is
     * delivered on the thread that built this object.
     */
    private void postIntEvent(final String name, final String key, final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyEvent event = new MyEvent(name);
                Bundle bundle = new Bundle();
                bundle.putInt(key, value);
                event.set_bundle(bundle);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Reused for every status frame. Only the frame-reading thread uses it, so its contents change
     * with each frame.
     */
    BufferIn m_bufferIn = new BufferIn(100000);

    /**
     * obj carries the int boxed as an Integer. what names the reply type.
     */
    private void sendResponseMsg(int what, int respond) {
        Message m = new Message();
        m.what = what;
        m.obj = respond;
        m_msgHandler.sendMessage(m);
    }

    /**
     * what is the status code (0 connecting, 1 connected, 2 wrong password). obj is a
     * MsgClientType holding the camera ID and a client type.
     */
    public void SendClientType(int what, String strID, int nClientType) {
        MsgClientType msgClientType = new MsgClientType();
        msgClientType.strID = strID;
        msgClientType.nClientType = nClientType;
        Message m = new Message();
        m.what = what;
        m.obj = msgClientType;
        m_msgHandler.sendMessage(m);
    }

    public void SendPunch(int what, String strID, String strLocalNATAddr, String strRemoteNATAddr) {
    }

    @Override
    public void run() {
        // The loop runs until stop sets m_isEnd. An interrupt is printed and the loop carries on.
        while (m_isEnd == false) {
            try {


                int nState = HandleCamera();
                if (nState <= 0) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared only after the loop ends. stop spins on this flag after the join.
        m_isRunning = false;
    }

    /**
     * Always returns 0. An empty ID leaves every field untouched, including the message handler.
     */
    public int Create(String strID, String strName, String strPassword, Handler
            msgHandler, String deviceType, boolean isShare, String shareBy) {
        if (TextUtils.isEmpty(strID))
            return 0;
        m_msgHandler = msgHandler;
        this.m_strCameraID = strID;
        this.m_strCameraName = strName;
        this.m_strPassword = strPassword;

        this.mDeviceType = deviceType;
        this.mIsShare = isShare;
        this.mShareBy = shareBy;
        return 0;
    }

    public void start() {

        // The reader is created first because the client and the search session are both bound to
        // it, and their frames come out of P2PReaderGetFrame.
        m_reader = p2ptransdk.P2PCreateReader();

        m_client = p2ptransdk.P2PCreateClient(m_reader, 100, 100, 3600000, 0);

        m_hSearchSession = p2ptransdk.P2PCreateSearchSession(m_reader, m_strCameraID);

        // The login result is not checked; connection progress arrives later as frames of type 4
        // and 5. The password is the one Create was given.
        int nErrorCode = p2ptransdk.P2PClientLogin(m_client, 0, "203.0.113.10", 6000, 0, m_strCameraID, m_strPassword, "admin", 0);

        m_streamItem.Create();
        m_playBackItem.Create();

        // Both flags are set before the thread starts, so the loop condition already holds when
        // run begins.
        m_isRunning = true;
        m_isEnd = false;
        m_thread = new Thread(this);
        m_thread.start();
    }

    //发送观看人数广播
    private void sendUserCount(int onlineNums, int maxNums, String deviceId) {
        // Unlike most events, this one is posted on the calling thread. It bundles the counts and
        // device ID under onlineNums, maxNums and deviceId.
        MyEvent msg = new MyEvent("com.auvilink.online.nums");
        Bundle mBundle = new Bundle();
        mBundle.putInt("onlineNums", onlineNums);
        mBundle.putInt("maxNums", maxNums);
        mBundle.putString("deviceId", deviceId);
        msg.set_bundle(mBundle);
        EventBus.getDefault().post(msg);
    }

    public int stop() {
        // Returns at once if start never created a client.
        if (m_client == 0)
            return 0;
        // The thread is stopped before any native object is deleted, so HandleCamera never reads
        // from a reader after it has been freed. An interrupt during the wait is ignored.
        m_isEnd = true;
        try {
            m_thread.join();
            while (m_isRunning) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
        }

        // Teardown order: the stream items first, then logout, the search session, the client, and
        // the reader last.
        m_streamItem.Delete();
        m_playBackItem.Delete();
        p2ptransdk.P2PClientLogout(m_client);
        p2ptransdk.P2PDeleteObject(m_hSearchSession);
        p2ptransdk.P2PDeleteObject(m_client);
        p2ptransdk.P2PDeleteObject(m_reader);
        isStop = true;
        return 0;
    }

    int SetNATAddr(String strLocalNATAddr, String strRemoteNATAddr) {
        m_strLocalNATAddr = strLocalNATAddr;
        m_strRemoteNATAddr = strRemoteNATAddr;
        return 0;
    }

    String GetLocalNATAddr() {
        return m_strLocalNATAddr;
    }

    String GetRemoteNATAddr() {
        return m_strRemoteNATAddr;
    }

    public int Reconnect() {
        // Does nothing without a client. Otherwise it asks the native client to reconnect and
        // returns 0 whatever the outcome.
        if (m_client == 0)
            return 0;

        p2ptransdk.P2PClientReconnect(m_client, 10000, 10000);

        return 0;
    }


    /**
     * 请求流服务
     */
    public int StartLive(int nChannelIndex, int nStreamType, int nMode, IStreamNotify streamNotify) {
        if (m_client == 0)
            return 0;

        // Per-second flow-rate reporting on handler starts before the stream. StopLive stops it.
        FlowRateCount.getInstance().handleFlowRatePerSecond(handler);
        return m_streamItem.Start(m_client, nChannelIndex, nStreamType, nMode, streamNotify);
    }

    public int StopLive(int nChannelIndex, int nStreamType) {
        FlowRateCount.getInstance().stopShowFlowRate(handler);
        return m_streamItem.Stop();
    }

    public int StartRecord(int nStreamType, int nChannelIndex, int nMode) {
        // Passes the shared client handle straight to the record item.
        return mRecordItem.Start(m_client, nStreamType, nChannelIndex, nMode);
    }

    public int stopRecord() {
        return mRecordItem.Stop();
    }

    public int StartPlayback(int nChannelIndex, int nStreamType, int nMode, IStreamNotify streamNotify) {
        // The item's result is discarded, and this method always returns 0.
        m_playBackItem.Start(m_client, nChannelIndex, nStreamType, nMode, streamNotify);
        return 0;
    }

    public int StopPlayback(int nChannelIndex, int nStreamType) {
        m_playBackItem.Stop();
        return 0;
    }

    public void startSaveVideo() {
        m_streamItem.startSaveVideo();
    }

    public void closeSaveVideo() {
        m_streamItem.closeSaveVideo();
    }

    public int SendCMD(int nCmdID, int nCmdType, byte[] pCmdData, int nCmdDataLen) {
        // Returns 1 only when there is no client. Once a client exists it returns 0 whatever
        // P2PSClientSend does.
        if (m_client == 0)
            return 1;

        p2ptransdk.P2PSClientSend(m_client, nCmdID, nCmdType, pCmdData, nCmdDataLen);

        return 0;
    }

    /**
     * Asks the camera to start playing back a file. The four-int handle matches
     * FileItem.fileHandler from a search reply, and the time is given as a high and low pair like
     * those in the search records.
     */
    int Play(int[] fileHandle, int timeHigh, int timeLow) {

        // Six ints (24 bytes) fit in the 64-byte buffer, and only m_nPos bytes are sent. With a
        // null handle, four zero ints take its place.
        BufferOut bufferOut = new BufferOut(64);
        if (fileHandle == null) {
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
            bufferOut.SetIntToByteBuffer(0);
        } else {
            bufferOut.SetIntToByteBuffer(fileHandle[0]);
            bufferOut.SetIntToByteBuffer(fileHandle[1]);
            bufferOut.SetIntToByteBuffer(fileHandle[2]);
            bufferOut.SetIntToByteBuffer(fileHandle[3]);
        }

        bufferOut.SetIntToByteBuffer(timeHigh);
        bufferOut.SetIntToByteBuffer(timeLow);

        SendCMD(Constants.P2PCMDREQ_STARTPLAYBACK, 100, bufferOut.m_pBuffer, bufferOut.m_nPos);

        return 0;
    }

    int Pause() {
        // Pause and Stop send only the command ID and type 100, with no payload.
        SendCMD(Constants.P2PCMDREQ_PAUSEPLAYBACK, 100, null, 0);

        return 0;
    }

    int Stop() {
        SendCMD(Constants.P2PCMDREQ_STOPPLAYBACK, 100, null, 0);

        return 0;
    }

    public int getStatus() {
        return m_nStatus;
    }

    public boolean getIsStop() {
        return isStop;
    }

    /**
     * Every field starts as an empty string rather than null.
     */
    public class MsgPunchResult {
        public String strID;
        public String strLocalNATAddr;
        public String strRemoteNATAddr;

        public MsgPunchResult() {
            strID = new String();
            strLocalNATAddr = new String();
            strRemoteNATAddr = new String();
        }
    };

    /**
     * Carried as the obj of the Messages that SendClientType sends.
     */
    public class MsgClientType {
        public String strID;
        public int nClientType;
    };
}
