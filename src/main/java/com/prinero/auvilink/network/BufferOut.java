package com.prinero.auvilink.network;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the camera SDK's little-endian structs into m_pBuffer; m_nPos is the number of bytes
 * written so far.
 */
public class BufferOut {
    public byte[] m_pBuffer;
    public int m_nPos = 0;
    private ByteBuffer m_writer;

    public BufferOut(int size) {
        m_pBuffer = new byte[size];
        m_writer = ByteBuffer.wrap(m_pBuffer).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void SetIntToByteBuffer(int value) {
        m_nPos = m_writer.putInt(value).position();
    }

    public void SetShortToByteBuffer(short value) {
        m_nPos = m_writer.putShort(value).position();
    }

    public void SetbyteToByteBuffer(byte value) {
        m_nPos = m_writer.put(value).position();
    }

    /**
     * Writes the text into a fixed field of len bytes, cut to fit and padded with zeros.
     */
    public void SetStringToByteBuffer(String value, int len) {
        byte[] field = new byte[len];
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, field, 0, Math.min(text.length, len));
        SetByteArrayToByteBuffer(field);
    }

    public void SetByteArrayToByteBuffer(byte[] bytes) {
        m_nPos = m_writer.put(bytes).position();
    }
}
