package com.prinero.auvilink.network;

/**
 * Receives the stream data that CameraManager passes to CameraItem for live view and playback.
 */
public interface IStreamNotify {

    int OnImageData(byte[] img, int nStreamType, int nStreamIndex, int nLen, int nChannelIndex);

    int OnAudioData(byte[] audio, int nLen, int nChannelIndex);

}
