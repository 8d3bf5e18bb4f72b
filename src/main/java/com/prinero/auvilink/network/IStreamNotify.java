/*
 * Callbacks receiving image data with its dimensions, and audio data per channel.
 */
package com.prinero.auvilink.network;

public interface IStreamNotify {

    int OnImageData(byte[] img, int nWidth, int nHeight, int nUserID, int nLen);

    int OnAudioData(byte[] audio, int nLen, int nChannelIndex);

}
