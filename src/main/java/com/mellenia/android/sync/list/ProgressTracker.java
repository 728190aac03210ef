/*
 * Collects a stage pair and progress reports from a running task and replays them to one listener
 * on the main thread. The count setters all store the same (current, total) pair. Every progress
 * call snapshots that pair and posts it with the text, whether it gets a ready per-mille value or
 * one computed from a stage or a batch slice. complete() posts onFinish through the same handler,
 * so it is delivered after progress already posted. With no listener set, reports are dropped, not
 * held.
 */
package com.mellenia.android.sync.list;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands progress and the end of a task to one listener on the main thread. Percent values are per
 * mille (0..1000). The count pair (current, total) is stored by the count setters and sent with
 * every progress call. Callers use several names for the same call, so each is kept.
 */
public class ProgressTracker {

	public interface ProgressListener {
		void onProgress(String title, String message, int percent, int current, int total);

		void onFinish();
	}

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread reports, in the
	 * order they were queued.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ProgressListener listener = null;

	/** Current step and step count (the task's stage and stage total, or an item index) **/
	private int step = 0;
	private int range = 0;

	public ProgressTracker() {
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void setStep(int current, int total) {
		step = current;
		range = total;
	}

	public void updateCount(int current, int total) {
		setStep(current, total);
	}

	public void setCount(int current, int total) {
		setStep(current, total);
	}

	public void setIndex(int current, int total) {
		setStep(current, total);
	}

	public void start(int current, int total) {
		setStep(current, total);
	}

	public void onCount(int current, int total) {
		setStep(current, total);
	}

	public void onProgress(int current, int total) {
		setStep(current, total);
	}

	public void setProgress(final String title, final String message, final int percent) {
		// Listener and pair are copied to finals now, so a later setListener or setStep does not
		// change an update already queued.
		final ProgressListener l = listener;
		if (l == null)
			return;
		final int current = step, total = range;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onProgress(title, message, percent, current, total);
			}
		});
	}

	public void updateProgress(String title, String message, int percent) {
		setProgress(title, message, percent);
	}

	public void update(String title, String message, int percent) {
		setProgress(title, message, percent);
	}

	public void onProgress(String title, String message, int percent) {
		setProgress(title, message, percent);
	}

	public void onItemProgress(String title, String message, int percent) {
		setProgress(title, message, percent);
	}

	public void complete() {
		final ProgressListener l = listener;
		if (l == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onFinish();
			}
		});
	}

	public void finish() {
		complete();
	}

	public void onFinish() {
		complete();
	}

	public void finishLoading() {
		complete();
	}

	public void hideLoading() {
		complete();
	}

	public void onLoadFinished() {
		complete();
	}

	/**
	 * A loader's report inside the current stage: stage 2 of 4 with 5 of 10 items done gives
	 * 250 + 250 * 5 / 10 = 375.
	 */
	public void onProgress(String tag, String title, int done, int total) {
		// Integer steps: with range 3, step 3 and done equal to total give 666 + 333 = 999. With
		// range 0 the stage part is skipped and percent stays 0.
		int percent = range > 0 ? (step - 1) * 1000 / range : 0;
		if (range > 0 && total > 0)
			percent += 1000 / range * done / total;
		setProgress(tag, title, percent);
	}

	/**
	 * A loader's report inside its own slice of the bar: [batchStart, batchEnd).
	 */
	public void onBatchProgress(String tag, String title, int done, int total, int batchStart, int batchEnd) {
		// Scales done over the slice: slice 200..400 with 3 of 4 done gives 200 + 200 * 3 / 4 =
		// 350, and total 0 reports batchStart.
		setProgress(tag, title, batchStart + (total > 0 ? (batchEnd - batchStart) * done / total : 0));
	}
}
