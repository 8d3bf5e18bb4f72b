/*
 * Records 8 kHz mono 16-bit PCM from the microphone on a worker thread and hands each chunk read
 * to an IAudioCaptureNotify callback. The calls must run in the order Create, Start(notify), Stop,
 * Delete. Stop sets the volatile end flag and joins the thread, which stops recording before it
 * exits.
 */
package com.prinero.auvilink.network;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioCapture implements Runnable {
	public interface IAudioCaptureNotify {
		int OnAudioCapture(byte[] buf, int len);
	}

	private IAudioCaptureNotify m_notify = null;
	private byte[] m_buffer = null;
	private AudioRecord m_AudioRecord = null;
	private int m_recBufSize = 0;
	private boolean m_isRunning = false;
	private volatile boolean m_isEnd = true;
	private Thread m_thread = null;

	private int HandleCapture() {
		// Reads at most 640 bytes, which is 320 samples or 40 ms of audio at 8000 Hz.
		int ret = m_AudioRecord.read(m_buffer, 0, 640);
		if (ret <= 0)
			return 0;

		m_notify.OnAudioCapture(m_buffer, ret);

		// Always returns 0, so the run loop sleeps 10 ms after every read.
		return 0;
	}

	@Override
	public void run() {
		m_AudioRecord.startRecording();

		while (!m_isEnd) {
			if (HandleCapture() <= 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
		}

		if (m_AudioRecord != null) {
			m_AudioRecord.stop();
		}
		m_isRunning = false;
	}

	public int Create() {
		m_recBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The recorder's internal buffer is four times the reported minimum, which leaves room
		// between reads.
		m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, m_recBufSize * 4);

		// At least the 640 bytes that HandleCapture reads at a time.
		m_buffer = new byte[Math.max(m_recBufSize, 640)];
		return 0;
	}

	public int Delete() {
		if (m_AudioRecord != null) {
			m_AudioRecord.release();
			m_AudioRecord = null;
		}
		return 0;
	}

	public int Start(IAudioCaptureNotify notify) {
		m_notify = notify;
		m_isRunning = true;
		m_isEnd = false;
		m_thread = new Thread(this);
		m_thread.start();
		return 0;
	}

	public int Stop() {
		m_isEnd = true;

		try {
			// join waits for run to stop the recorder; the m_isRunning loop then waits for the
			// flag that run clears last.
			m_thread.join();
			while (m_isRunning) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			;
		}

		return 0;
	}
}
