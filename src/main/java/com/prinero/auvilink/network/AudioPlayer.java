/*
 * Plays 8 kHz mono 16-bit PCM through a streaming AudioTrack on the music stream. Start must run
 * before SendData, which writes chunks as they arrive. Stop stops and releases the track.
 */
package com.prinero.auvilink.network;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
	private boolean isPlaying = false;
	private int m_nFrequency = 8000;
	private int m_nChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int m_nSampBit = AudioFormat.ENCODING_PCM_16BIT;
	private AudioTrack m_AudioTrack = null;

	public AudioPlayer() {
		m_AudioTrack = null;
	}

	public int Start() {
		// getMinBufferSize is static, so calling it through the still-null field does not
		// dereference it.
		int minBufSize = m_AudioTrack.getMinBufferSize(m_nFrequency, m_nChannel, m_nSampBit);
		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_nFrequency, m_nChannel, m_nSampBit, minBufSize,
				AudioTrack.MODE_STREAM);
		m_AudioTrack.play();
		isPlaying = true;
		return 0;
	}

	/**
	 * A null or empty buffer is skipped, and write errors are swallowed, including the
	 * NullPointerException from calling this before Start.
	 */
	public void SendData(byte[] buffer, int off, int len) {
		if (buffer != null) {
			if (0 == buffer.length)
				return;
			try {
				m_AudioTrack.write(buffer, off, len);
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	public int Stop() {
		// isPlaying makes a second Stop do nothing, so the released track is not touched again.
		if (m_AudioTrack != null && isPlaying == true) {
			m_AudioTrack.stop();
			m_AudioTrack.release();
			isPlaying = false;
		}
		return 0;
	}
}
