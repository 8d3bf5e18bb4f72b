/*
 * Holds the state of an eight-byte control frame: header, left-right, forward-back, throttle,
 * rotation, a flag byte, a checksum and a tailor. Axis setters update single bytes or groups of
 * them, and setFlag sets or clears flag bits with the masks defined here. getSendByte writes the
 * frame in fixed order and computes the checksum during that call, so any setters should be called
 * before it.
 */
package com.prinero.auvilink.bean;

import com.prinero.auvilink.mainapp.Constants;
import com.prinero.auvilink.network.BufferOut;

//处理数据类
//需要转换（byte）和 （（int）& 0xff）
public class PlaneControlBean {
    /**
     * Masks for the flag byte, which sits at index 5 of the frame. Each _NORMAL value is the
     * complement of its bit, e.g. 0x04 and 0xfb, and is used to clear that bit via setFlag(0,
     * ...). BYTE5_PICK and BYTE5_TAKE_OFF share bit 0x01.
     */
    public static final byte BYTE5_NORMAL = 0x00;
    public static final byte BYTE5_PICK = 0x01;
    public static final byte BYTE5_TAKE_OFF = 0x01;    ///  第一个位起飞
    public static final byte BYTE5_TAKE_OFF_NORMAL = (byte) 0xfe;    ///  第一个位起飞正常
    public static final byte BYTE5_STOP = 0x04;     // 停止
    public static final byte BYTE5_STOP_NORMAL = (byte) 0xfb;     // 停止正常
    public static final byte BYTE5_FLLING = 0x02;    ///  第二个为降落
    public static final byte BYTE5_FLLING_NORMAL = (byte) 0xFD;    ///  第二个为降落正常
    public static final byte BYTE5_ROLL = 0x08;    ///  ROLL值
    public static final byte BYTE5_ROLL_NORMAL = (byte) 0xf7;    ///  ROLL值正常
    public static final byte BYTE5_HEADER = 0x10;
    public static final byte BYTE5_HEADER_NORMAL = (byte) 0xef;
    public static final byte BYTE5_REVISE = (byte) 0x80;     // 校准指令
    public static final byte BYTE5_REVISE_NORMAL = 0x7F;     // 校准指令正常
    /**
     * Header and tailor come from Constants and stay unchanged unless their setters are called.
     */
    private byte header = Constants.CONTROL_HEADER;// start
    /**
     * Both directions and rotation start at 0x80, which is 128 unsigned, the middle of 0 to 255.
     * The throttle starts at 0.
     */
    private byte direction_lr = (byte) 0x80;   // 左右
    private byte direction_fb = (byte) 0x80;   // 前后
    private byte accelerator = 0x00;   // 上下
    private byte rotate_lr = (byte) 0x80;   // 旋转
    private byte flag = 0x00;   //标志
    /**
     * Overwritten by every getCheckByte call, so a value given to setCheckByte never reaches the
     * frame.
     */
    private byte checkByte = 0x00;   // 校验
    private byte tailor = Constants.CONTROL_TAILOR;   // end


    /**
     * The parameters are in a different order from the frame: rotation comes third and throttle
     * fourth, while the frame sends throttle before rotation.
     */
    public void setData(byte direction_lr, byte direction_fb, byte rotate_lr, byte accelerator) {
        this.direction_lr = direction_lr;
        this.direction_fb = direction_fb;
        this.accelerator = accelerator;
        this.rotate_lr = rotate_lr;
    }

    /**
     * Changes only throttle and rotation and leaves both direction bytes as they were.
     */
    public void setDataPower(byte rotate_lr, byte accelerator) {
        this.accelerator = accelerator;
        this.rotate_lr = rotate_lr;
    }

    public void setDataOrient(byte direction_lr, byte direction_fb) {
        this.direction_lr = direction_lr;
        this.direction_fb = direction_fb;
    }


    @Override
    public String toString() {
        // Axes print unsigned through & 0xff, but header, flag, checkByte and tailor print signed,
        // so 0x80 shows as 128 for an axis and -128 for the flag; checkByte is the last value
        // computed.
        return "PlaneControlBean{" +
                "header=" + header +
                ", direction_lr=" + (direction_lr & 0xff) +
                ", direction_fb=" + (direction_fb & 0xff) +
                ", accelerator=" + (accelerator & 0xff) +
                ", rotate_lr=" + (rotate_lr & 0xff) +
                ", flag=" + flag +
                ", checkByte=" + checkByte +
                ", tailor=" + tailor +
                '}';
    }

    /**
     * Writes the bytes in frame order; the checksum is recomputed here from the bytes already
     * written.
     */
    public BufferOut getSendByte() {
        BufferOut buffer = new BufferOut(8);
        buffer.SetbyteToByteBuffer(getHeader());
        buffer.SetbyteToByteBuffer(getDirection_lr());
        buffer.SetbyteToByteBuffer(getDirection_fb());
        buffer.SetbyteToByteBuffer(getAccelerator());
        buffer.SetbyteToByteBuffer(getRotate_lr());
        buffer.SetbyteToByteBuffer(getFlag());
        buffer.SetbyteToByteBuffer(getCheckByte());
        buffer.SetbyteToByteBuffer(getTailor());
        return buffer;
    }

    public byte getHeader() {
        return header;
    }

    public void setHeader(byte header) {
        this.header = header;
    }

    public byte getDirection_lr() {
        return direction_lr;
    }

    public void setDirection_lr(byte direction_lr) {
        this.direction_lr = direction_lr;
    }

    public byte getDirection_fb() {
        return direction_fb;
    }

    public void setDirection_fb(byte direction_fb) {
        this.direction_fb = direction_fb;
    }

    public byte getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(byte accelerator) {
        this.accelerator = accelerator;
    }

    public byte getRotate_lr() {
        return rotate_lr;
    }

    public void setRotate_lr(byte rotate_lr) {
        this.rotate_lr = rotate_lr;
    }

    public byte getFlag() {
        return flag;
    }

    /**
     * A value of 0 ANDs the mask in, to clear bits with a _NORMAL constant; 1 ORs it in, to set
     * bits. Any other value leaves the flag unchanged. Starting from 0x05, (0, BYTE5_STOP_NORMAL)
     * gives 0x01, then (1, BYTE5_FLLING) gives 0x03.
     */
    public void setFlag(int isPlus, byte byte5) {
        if (isPlus == 0) {
            flag &= byte5;
        } else if (isPlus == 1) {
            flag |= byte5;
        }
    }

    public byte getCheckByte() {
        // XOR of the five payload bytes, leaving out header and tailor; the defaults give 0x80 ^
        // 0x80 ^ 0x00 ^ 0x80 ^ 0x00 = 0x80.
        checkByte = (byte) (getDirection_lr() ^ getDirection_fb() ^ getAccelerator() ^ getRotate_lr() ^ getFlag());
        return checkByte;
    }

    public void setCheckByte(byte checkByte) {
        this.checkByte = checkByte;
    }

    public byte getTailor() {
        return tailor;
    }

    public void setTailor(byte tailor) {
        this.tailor = tailor;
    }
}
