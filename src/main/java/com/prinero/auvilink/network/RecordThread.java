package com.prinero.auvilink.network;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Runs audio capture on its own thread and passes each read to the RecordItem until the thread is
 * interrupted, then stops and releases the recorder.
 */
public class RecordThread extends Thread {
	static final int frequency = 44100;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private RecordItem mItem;

	public RecordThread(RecordItem item) {
		mItem = item;
	}

	public void run() {

		int min = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
		AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, audioEncoding, min * 2);
		// Sized at twice the minimum reported for 44.1 kHz mono 16-bit PCM, matching the
		// AudioRecord buffer.
		byte[] buffer = new byte[min * 2];
		ar.startRecording();
		while (!isInterrupted()) {
			int len = ar.read(buffer, 0, buffer.length);
			if (buffer != null && len > 0) {
				mItem.sendData(buffer, len);
			}
		}
		ar.stop();
		ar.release();
	}
}
