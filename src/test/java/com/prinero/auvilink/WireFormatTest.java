/*
 * Writes a struct with BufferOut, copies its bytes into a BufferIn and reads them back, then
 * checks the helpers that pull the folder, the file name and the time out of path and date
 * strings.
 */
package com.prinero.auvilink;

import com.prinero.auvilink.network.BufferIn;
import com.prinero.auvilink.network.BufferOut;
import com.prinero.auvilink.utils.TimeUtil;
import com.prinero.auvilink.utils.Util;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The camera's little-endian structs, and the path and time rules the file screens sort by. */
public class WireFormatTest {

    @Test
    public void structsAreLittleEndianWithFixedTextFields() {
        BufferOut out = new BufferOut(64);
        out.SetIntToByteBuffer(0x01020304);
        out.SetShortToByteBuffer((short) -2);
        out.SetbyteToByteBuffer((byte) 7);
        out.SetStringToByteBuffer("Asia/Shanghai", 8);
        out.SetStringToByteBuffer("id", 4);
        // Text fields take their fixed width whatever the string's length: Asia/Shanghai is cut to
        // 8 bytes and id is padded to 4, so 4 + 2 + 1 + 8 + 4 = 19.
        assertEquals(4 + 2 + 1 + 8 + 4, out.m_nPos);
        // Low byte first: 0x01020304 becomes 4, 3, 2, 1, and the short -2 becomes 0xFE, 0xFF,
        // which read as -2, -1.
        assertArrayEquals(new byte[]{4, 3, 2, 1, -2, -1, 7}, Arrays.copyOf(out.m_pBuffer, 7));

        BufferIn in = new BufferIn(64);
        System.arraycopy(out.m_pBuffer, 0, in.m_pBuffer, 0, out.m_nPos);
        in.GetIntFromByteBuffer();
        // Reset must rewind, so the same int is read again from position 0.
        in.Reset();
        assertEquals(0x01020304, in.GetIntFromByteBuffer());
        assertEquals(-2, in.GetShortFromByteBuffer());
        assertEquals(7, in.GetbyteFromByteBuffer());
        // The cut field reads back as its first 8 characters only.
        assertEquals("Asia/Sha", in.GetStringFromByteBuffer(8));
        assertEquals("id", in.GetStringFromByteBuffer(4));
    }

    @Test
    public void folderNamesAndFileTimes() {
        assertEquals("video", Util.getDir("/sdcard/drone/video/"));
        assertEquals("video", Util.getDir("/sdcard/drone/video/a.mp4"));
        assertEquals("a.mp4", Util.getFilename("/sdcard/drone/video/a.mp4"));
        // A name that is not a date gives 0.
        assertEquals(0, TimeUtil.getStringToDate("notes", "yyyy-MM-dd-HH-mm-ss"));
        long time = TimeUtil.getStringToDate("2026-12-17-10-20-30", "yyyy-MM-dd-HH-mm-ss");
        assertEquals("2026-12-17 10:20:30", TimeUtil.getDateToString(time, "yyyy-MM-dd HH:mm:ss"));
    }
}
