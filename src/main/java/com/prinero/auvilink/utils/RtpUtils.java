package com.prinero.auvilink.utils;

import com.prinero.auvilink.harddecode.FrameType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the video packet header, little-endian. Every packet starts with 19 bytes:
 * [0] flags: 0x80 single NALU, 0x40 NALU start, 0x20 NALU end; [1] FrameType ordinal;
 * [2] NALU number; [3..6] video sequence number; [7..10] packet number; [11..18] timestamp in
 * microseconds. A single NALU's data follows at 19. A fragment adds [19] the NALU type byte and
 * [20] a reserved byte, and its data follows at 21.
 */
public class RtpUtils {
    private static final int FLAG_SINGLE = 0x80;
    private static final int FLAG_START = 0x40;
    private static final int FLAG_END = 0x20;

    private static ByteBuffer header(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static boolean isSingleNalu(byte[] data) {
        return (data[0] & FLAG_SINGLE) != 0;
    }

    public static boolean isNaluStart(byte[] data) {
        return (data[0] & FLAG_START) != 0;
    }

    public static boolean isNaluEnd(byte[] data) {
        return (data[0] & FLAG_END) != 0;
    }

    public static FrameType getRefType(byte[] data) {
        FrameType[] types = FrameType.values();
        return data[1] >= 0 && data[1] < types.length ? types[data[1]] : FrameType.TYPE_NULL;
    }

    public static byte getNaluNum(byte[] data) {
        return data[2];
    }

    public static int getVSeqNum(byte[] data) {
        return header(data).getInt(3);
    }

    public static int getPackNum(byte[] data) {
        return header(data).getInt(7);
    }

    public static byte getFragNaluType(byte[] data) {
        return data[19];
    }
}
