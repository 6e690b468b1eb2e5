package com.melreren.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16-bit PCM) on its own thread and encodes it to an MP3 file.
 */
public class RecMicToMp3 {
	private String fileName;
	private int sampleRate;
	/**
	 * Volatile, so the recording thread sees the false that stop() writes.
	 */
	private volatile boolean isRecording = false;
	private Thread thread;

	public RecMicToMp3(String fileName, int sampleRate) {
		this.fileName = fileName;
		this.sampleRate = sampleRate;
	}

	public void start() {
		// A second start() while recording does nothing, which keeps one thread per file.
		if (isRecording) {
			return;
		}
		isRecording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
		thread.start();
	}

	/**
	 * Ends the recording thread, which flushes the encoder and closes the file before this returns.
	 */
	public void stop() {
		isRecording = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// At least sampleRate bytes, which is half a second of 16-bit mono, e.g. 44100 bytes at
		// 44100 Hz.
		int bufferSize = Math.max(minBufferSize, sampleRate);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// Input is 16-bit signed little-endian mono; output is 32 kbit/s mono with no VBR.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false), 32,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		// Chunks of the microphone's own buffer size, so that stop() and the file's end follow the tap closely.
		byte[] pcm = new byte[Math.min(minBufferSize, encoder.getPCMBufferSize())];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			audioRecord.startRecording();
			long startTime = System.currentTimeMillis();
			long total = 0;
			while (isRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				// A negative count is an AudioRecord error. Recording stops there and the file is
				// still finished.
				if (read < 0) {
					break;
				}
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
				// total counts bytes, so total * 500 / sampleRate is ms of audio, e.g. 88200 bytes
				// at 44100 Hz is 1000 ms.
				total += read;
				// Keeps to real time when the microphone returns faster than it records.
				long ahead = total * 500 / sampleRate - (System.currentTimeMillis() - startTime);
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
			// Writes the frames the encoder still holds. Without it, the end of the audio is
			// missing.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, so the microphone and the encoder are released after an error
			// too.
			audioRecord.stop();
			audioRecord.release();
			encoder.close();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
