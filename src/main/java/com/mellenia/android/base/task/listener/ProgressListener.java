package com.mellenia.android.base.task.listener;

import com.mellenia.android.sync.list.ProgressTracker;

/**
 * The progress listener under the name RestoreTask uses; the methods are ProgressTracker's.
 */
public interface ProgressListener extends ProgressTracker.ProgressListener {
}
