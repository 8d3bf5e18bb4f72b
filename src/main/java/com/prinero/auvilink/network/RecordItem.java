/*
 * Streams captured audio over a native P2P session. Start opens the session and starts the shared
 * AudioCapture with this object as its callback. OnAudioCapture then forwards each captured buffer
 * through sendData, and Stop stops capture and frees the session.
 */
package com.prinero.auvilink.network;

import com.prinero.auvilink.utils.AppLog;

import renvirex.sdk.p2ptransdk;

public class RecordItem implements AudioCapture.IAudioCaptureNotify {

    /**
     * Static, so all RecordItem instances share one capturer, and Stop on any started instance
     * stops it.
     */
    private static AudioCapture audioCapture = new AudioCapture();
    private long m_client = 0;
    private long m_session = 0;

    public int Start(long nClient, int nStreamType, int nChannelIndex, int nMode) {
        m_client = nClient;
        BufferOut b = new BufferOut(4);
        b.SetIntToByteBuffer(1);
        m_session = p2ptransdk.P2PCreateSession(m_client,
                2, 0, b.m_pBuffer, 4, 10, 1);
        audioCapture.Create();
        audioCapture.Start(this);
        return 0;
    }

    public int Stop() {
        if (m_session != 0) {
            audioCapture.Stop();
            audioCapture.Delete();
            p2ptransdk.P2PDeleteObject(m_session);
            m_session = 0;
        }
        return 0;
    }

    public int sendData(byte[] buffer, int len) {
        AppLog.d("record", len + "");
        int res = p2ptransdk.P2PSessionSend(m_session, buffer, len);
        return res;
    }

    @Override
    public int OnAudioCapture(byte[] buffer, int nSize) {
        AppLog.d("audios", nSize + "");
        sendData(buffer, nSize);
        return 0;
    }

}
