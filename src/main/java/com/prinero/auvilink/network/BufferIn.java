package com.prinero.auvilink.network;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the camera SDK's little-endian structs from m_pBuffer, field after field. Reset rewinds
 * to byte 0.
 */
public class BufferIn {
    public byte[] m_pBuffer;
    private ByteBuffer m_reader;

    public BufferIn(int size) {
        m_pBuffer = new byte[size];
        m_reader = ByteBuffer.wrap(m_pBuffer).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void Reset() {
        m_reader.rewind();
    }

    public int GetIntFromByteBuffer() {
        return m_reader.getInt();
    }

    public short GetShortFromByteBuffer() {
        return m_reader.getShort();
    }

    public byte GetbyteFromByteBuffer() {
        return m_reader.get();
    }

    /**
     * Reads a fixed field of len bytes; the text ends at its first zero byte.
     */
    public String GetStringFromByteBuffer(int len) {
        byte[] field = GetBufferFromByteBuffer(len);
        int end = 0;
        while (end < len && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    public byte[] GetBufferFromByteBuffer(int len) {
        byte[] out = new byte[len];
        m_reader.get(out);
        return out;
    }
}
