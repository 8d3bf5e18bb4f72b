/*
 * Reads playback frames from a native P2P reader on a worker thread and decodes video frames with
 * a native frame decoder. It passes the decoded bytes to an IStreamNotify, reports the playback
 * time over EventBus and sends the byte rate to the app handler. Create must come first, because
 * Start passes the reader to the new session and HandleStream reads from it. Start also builds the
 * decoder and the thread. Stop ends the thread and frees the session and decoder, and Delete frees
 * the reader afterwards.
 */
package com.prinero.auvilink.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.mainapp.Constants;
import com.prinero.auvilink.utils.AppLog;

import de.greenrobot.event.EventBus;

import renvirex.sdk.p2ptransdk;

public class PlayBackItem implements Runnable {

    /**
     * Static, so every instance posts the same event object, each time with its own bundle
     * attached.
     */
    private static MyEvent mEvent;
    private int nOffset = 0;

    /**
     * The offset is pushed to the decoder with P2PSetYOffset before each decode, so a change
     * applies from the next decoded video frame.
     */
    public void setnOffset(int nOffset) {
        this.nOffset = nOffset;
    }
    private int mCount = 0;
    private Bundle mBundle = null;
    long lastSeekPostTime = SystemClock.uptimeMillis();
    private Handler handler = new Handler();

    public class CPicture {
        public int mWidth;
        public int mHeight;
        /**
         * Each CPicture allocates 921,600 ints, about 3.5 MiB.
         */
        public int[] m_buffer = new int[1280 * 720];
    }

    int totalSize = 0;
    long startTime = SystemClock.uptimeMillis();

    private int HandleStream() {
        if (mEvent == null) {
            mEvent = new MyEvent("com.auvilink.replay.seek");
        }
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        long h;
        h = p2ptransdk.P2PReaderGetFrame(m_reader);
        // Returns 0 when no frame is waiting, which makes run sleep 10 ms. Every other path
        // returns 1, and run reads again at once.
        if (h == 0)
            return 0;

        // Bytes are counted before the length check, so frames rejected below still add to the
        // reported rate.
        handleFlowRate(p2ptransdk.P2PFrameGetLength(h));

        int nFrameCount = p2ptransdk.P2PReaderGetSize(m_reader);
        AppLog.d("HandleStream", "nFrameCount:"+nFrameCount);
        AppLog.d("playBack---", ">>>>>");
        int n, type;

        n = p2ptransdk.P2PFrameGetLength(h);
        // Frames larger than the 1 MiB input buffer are freed and skipped.
        if (n < 0 || n > m_bufferIn.m_pBuffer.length) {
            p2ptransdk.P2PReaderFreeFrame(h);
            return 1;
        }
        m_bufferIn.Reset();

        p2ptransdk.P2PFrameGetData(h, m_bufferIn.m_pBuffer, n);

        // The frame header is a skipped short, the frame type, then two ints carrying the playback
        // time. That time is posted at most once per second, and only when highTime is non-zero.
        m_bufferIn.GetShortFromByteBuffer();
        type = m_bufferIn.GetShortFromByteBuffer();
        int highTime = m_bufferIn.GetIntFromByteBuffer();
        int lowTime = m_bufferIn.GetIntFromByteBuffer();
        long nowTime = SystemClock.uptimeMillis();

        if (nowTime - lastSeekPostTime > 1000 && highTime != 0) {
            lastSeekPostTime = nowTime;
            mBundle.putInt("highTime", highTime);
            mBundle.putInt("lowTime", lowTime);
            mEvent.set_bundle(mBundle);
            EventBus.getDefault().post(mEvent);
        }


        switch (type) {
            case 1: {
                // With 30 or more frames queued, the video frame is dropped and decoding waits for
                // the next I-frame, so the backlog is skipped.
                if (nFrameCount >= 30) {
                    m_bWaitForIFrame = true;
                    break;
                }
                int bIFrame = m_bufferIn.GetShortFromByteBuffer();
                m_bufferIn.GetShortFromByteBuffer();
                int nWidth = m_bufferIn.GetIntFromByteBuffer();
                int nHeight = m_bufferIn.GetIntFromByteBuffer();
                int size = m_bufferIn.GetIntFromByteBuffer();
                if (bIFrame == 1) {
                    m_bWaitForIFrame = false;
                }
                // After a drop or a Stop, frames are skipped until one flagged 1 arrives.
                if (m_bWaitForIFrame) {
                    break;
                }
                if (size < 0 || size > m_bufferIn.m_pBuffer.length) {
                    break;
                }
                p2ptransdk.P2PSetYOffset(m_frameDecoder, nOffset);
                AppLog.d("setnOffset", "nOffset:"+nOffset);
                if (p2ptransdk.P2PFrameDecode(m_frameDecoder, m_bufferIn.m_pBuffer, 0, size) > 0) {
                    int nLen = p2ptransdk.P2PGetResultHeaderLength(m_frameDecoder);
                    if (nLen < 0 || nLen > m_bufferIn.m_pBuffer.length) {
                        p2ptransdk.P2PReleaseResultData(m_frameDecoder);
                        break;
                    }
                    m_bufferIn.Reset();
                    p2ptransdk.P2PGetResultHeader(m_frameDecoder, m_bufferIn.m_pBuffer, nLen);
                    // The decoder's result header holds two shorts and five ints, all skipped
                    // here, followed by the byte size of the decoded data.
                    m_bufferIn.GetShortFromByteBuffer();
                    m_bufferIn.GetShortFromByteBuffer();
                    m_bufferIn.GetIntFromByteBuffer();
                    m_bufferIn.GetIntFromByteBuffer();
                    m_bufferIn.GetIntFromByteBuffer();
                    m_bufferIn.GetIntFromByteBuffer();
                    m_bufferIn.GetIntFromByteBuffer();
                    int nYuvSize = m_bufferIn.GetIntFromByteBuffer();
                    if (nYuvSize < 0 || nYuvSize > m_buffer.length) {
                        p2ptransdk.P2PReleaseResultData(m_frameDecoder);
                        break;
                    }

                    p2ptransdk.P2PGetResultByteData(m_frameDecoder, m_buffer, nYuvSize);

                    // The length passed is the capacity of m_buffer, 1,572,864 bytes, while this
                    // frame filled only the first nYuvSize bytes.
                    m_notify.OnImageData(m_buffer, nWidth, nHeight, m_nUserID, m_buffer.length);
                    p2ptransdk.P2PReleaseResultData(m_frameDecoder);
                }
            }
            break;
            case 2: {
                m_bufferIn.GetShortFromByteBuffer();
                m_bufferIn.GetShortFromByteBuffer();
                int nDataLen = m_bufferIn.GetIntFromByteBuffer();
                // Type 2 payloads are read past only when their stated length fits within the
                // frame length n.
                if (nDataLen >= 0 && nDataLen <= n) {
                    m_bufferIn.GetBufferFromByteBuffer(nDataLen);
                }
                break;
            }
            default:
                break;
        }

        // Every frame taken from the reader is freed, either here or at the size check, including
        // dropped ones.
        p2ptransdk.P2PReaderFreeFrame(h);
        return 1;
    }

    public int handleFlowRate(int length) {
        totalSize += length;
        long now = SystemClock.uptimeMillis();
        // Sends the bytes gathered over the last second or more as whole KiB, then restarts the
        // count; for example, 307,200 bytes gives 300. Calls within the second return 0.
        if (now - startTime > 1000) {
            startTime = now;
            int rate = totalSize / 1024;
            Message message = new Message();
            message.obj = rate;
            message.what = Constants.MSG_GET_FLOW_RATE;
            AppConst.getInstance().m_msgHandler.sendMessage(message);
            totalSize = 0;
            return rate;
        } else {
            return 0;
        }
    }

    @Override
    public void run() {
        while (!m_isEnd) {
            if (HandleStream() > 0) {
                continue;
            }
            try {

                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }

        m_isRunning = false;

    }

    BufferIn m_bufferIn = new BufferIn(1024 * 1024);
    private byte[] m_buffer = null;
    private boolean m_isRunning = false;
    private volatile boolean m_isEnd = true;
    private Thread m_thread = null;
    private long m_frameDecoder = 0;
    private long m_client = 0;
    private long m_session = 0;
    private long m_reader = 0;
    private IStreamNotify m_notify = null;
    private int m_nUserID = 0;
    private boolean m_bWaitForIFrame = true;


    public PlayBackItem() {
        m_session = 0;
        m_client = 0;
        m_reader = 0;

    }

    public int Create() {
        m_reader = p2ptransdk.P2PCreateReader();
        return 0;
    }

    public int Delete() {
        if (m_reader != 0) {
            p2ptransdk.P2PDeleteObject(m_reader);
            m_reader = 0;
        }
        return 0;
    }

    public int Start(long nClient, int nChannelIndex, int nStreamType, int nUserId, IStreamNotify notify) {
        m_nUserID = nUserId;
        m_notify = notify;
        // A 1.5 MiB output buffer; HandleStream rejects any nYuvSize larger than this.
        m_buffer = new byte[1572864];
        m_client = nClient;
        BufferOut b = new BufferOut(3 * 4);
        b.SetIntToByteBuffer(3);
        b.SetIntToByteBuffer(0);
        b.SetIntToByteBuffer(0);
        m_frameDecoder = p2ptransdk.P2PCreateFrameDecoder(1, 100, 512000);

        // The session is bound to m_reader, so Create must have been called first. Its 12-byte
        // parameter block holds the ints 3, 0 and 0.
        m_session = p2ptransdk.P2PCreateSession(m_client, 3, m_reader, b.m_pBuffer, 12, 1, 120);

        m_isRunning = true;
        m_isEnd = false;

        m_thread = new Thread(this);
        m_thread.start();
        return 0;
    }

    public int Stop() {
        // Returns at once when no session exists, so repeated calls are harmless.
        if (m_session == 0)
            return 0;
        m_isEnd = true;
        try {
            // join waits for run to leave its loop, which happens within one HandleStream call or
            // one 10 ms sleep after m_isEnd is set.
            m_thread.join();
            while (m_isRunning) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
        }
        if (m_session != 0) {
            p2ptransdk.P2PDeleteObject(m_session);
            m_session = 0;
        }
        if (m_frameDecoder != 0) {
            p2ptransdk.P2PDeleteFrameDecoder(m_frameDecoder);
            m_frameDecoder = 0;
        }
        // Resetting this makes the next Start skip frames until an I-frame arrives.
        m_bWaitForIFrame = true;
        return 0;
    }

}
