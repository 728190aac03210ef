/*
 * Records microphone audio to a given file and tells the listener the path and length each time a
 * recording stops. startRecord first ends any running recording, so every started recording is
 * reported once. release clears the recorder, so extra stopRecord calls do nothing. A recording
 * that fails to start reports nothing.
 */
package com.mellenia.android.ui.utils;

import android.media.MediaRecorder;

/**
 * 录音 (AMR_NB). The duration is the time between start and stop, in seconds.
 */
public class SoundRecorder {

	public interface OnRecordListener {
		void onRecordFinish(String path, float seconds);
	}
	
	private OnRecordListener listener = null;
	private MediaRecorder recorder = null;
	private String filePath = null;
	private long startTime = 0;
	private float duration = 0;
	
	public SoundRecorder(OnRecordListener listener) {
		this.listener = listener;
	}
	
	public void startRecord(String path) {
		// An earlier recording is finished and reported before the new one begins.
		stopRecord();
		filePath = path;
		duration = 0;
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output file, then prepare
			// and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and filePath cleared, so a later stopRecord
			// finds no recorder and reports nothing.
			release();
			filePath = null;
		}
	}
	
	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
			// E.g. 2500 ms between start and stop gives 2.5 seconds.
			duration = (System.currentTimeMillis() - startTime) / 1000f;
		} catch (Exception e) {
			// stop() throws when nothing was recorded
			e.printStackTrace();
			duration = 0;
		}
		release();
		if (listener != null) {
			// The listener is called even when stop failed, with duration 0.
			listener.onRecordFinish(filePath, duration);
		}
	}
	
	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public float getDuration() {
		return duration;
	}
}
