/*
 * Takes decoded pictures from a frame decoder handle on its own thread and passes each one to the
 * IStreamNotify listener. Start stores the handle and listener and starts run, which calls
 * HandleStream and sleeps 10 ms whenever GetFrame returns nothing; Stop sets m_isEnd and joins the
 * thread. Create and Delete do nothing.
 */
package com.prinero.auvilink.network;

import renvirex.sdk.p2ptransdk;

public class YUVItem implements Runnable {
    /**
     * Reused for every picture, so the listener gets the same array each time and its contents
     * change with the next frame.
     */
    private byte[] m_yuvData = new byte[StreamItem.PACK_SIZE];
    private long m_hVideoDecoder = 0;
    /**
     * Result headers longer than 1024 bytes are refused by GetFrame.
     */
    private BufferIn m_bufferVideo = new BufferIn(1024);
    private boolean m_isRunning = false;// 是否正在运行
    private volatile boolean m_isEnd = true;// 是否结束
    private Thread m_thread = null;
    private IStreamNotify m_notify = null;

    public int HandleStream() {
        int[] nWidth = new int[1];
        int[] nHeight = new int[1];
        int nDataLen = GetFrame(m_yuvData, nWidth, nHeight);
        if (nDataLen > 0) {
            m_notify.OnImageData(m_yuvData, nWidth[0], nHeight[0],100, nDataLen);
            return 1;
        }
        return 0;
    }

    /**
     * Returns the picture length in bytes, or 0 when there is no handle, no result or the result
     * is refused; width and height come back in the one-element arrays.
     */
    public int GetFrame(byte[] yuvData, int[] nWidth, int[] nHeight) {
        if (m_hVideoDecoder == 0)
            return 0;
        int nLen = p2ptransdk.P2PGetResultHeaderLength(m_hVideoDecoder);
        if (nLen <= 0 || nLen > m_bufferVideo.m_pBuffer.length)
            return 0;
        m_bufferVideo.Reset();

        p2ptransdk.P2PGetResultHeader(m_hVideoDecoder, m_bufferVideo.m_pBuffer, nLen);
        // Skips 16 header bytes, so width, height and total length are read at offsets 16, 20 and
        // 24.
        m_bufferVideo.GetShortFromByteBuffer();
        m_bufferVideo.GetShortFromByteBuffer();
        m_bufferVideo.GetIntFromByteBuffer();
        m_bufferVideo.GetIntFromByteBuffer();
        m_bufferVideo.GetIntFromByteBuffer();
        nWidth[0] = m_bufferVideo.GetIntFromByteBuffer();
        nHeight[0] = m_bufferVideo.GetIntFromByteBuffer();
        int nTotalLen = m_bufferVideo.GetIntFromByteBuffer();
        // Only 4:2:0 frames are accepted: 1280x720 needs 1280 * 720 * 3 / 2 = 1382400 bytes. The
        // frame also has to fit m_yuvData, which holds 1920x1080.
        // A refused frame is released too, or the decoder would hand out the same one again.
        if (nTotalLen != nWidth[0] * nHeight[0] * 3 / 2) {
            p2ptransdk.P2PReleaseResultData(m_hVideoDecoder);
            return 0;
        }
        if (nTotalLen <= 0 || nTotalLen > yuvData.length) {
            p2ptransdk.P2PReleaseResultData(m_hVideoDecoder);
            return 0;
        }
        p2ptransdk.P2PGetResultByteData(m_hVideoDecoder, yuvData, nTotalLen);// 得到解码后的图像
        p2ptransdk.P2PReleaseResultData(m_hVideoDecoder);// 必须调用此接口释放数据
        return nTotalLen;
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
        return 0;
    }

    public int Delete() {
        return 0;
    }

    public int Start(long handle, IStreamNotify notify) {
        m_notify = notify;
        m_hVideoDecoder = handle;
        m_isRunning = true;
        m_isEnd = false;
        m_thread = new Thread(this);
        m_thread.start();
        return 0;
    }

    public int Stop() {
        // A second Stop, or one before Start, returns at once because m_isEnd is already true.
        if (m_isEnd)
            return 0;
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
}
