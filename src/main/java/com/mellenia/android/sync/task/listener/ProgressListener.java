package com.mellenia.android.sync.task.listener;

/**
 * The progress listener under the name LocalBackupFragment uses; it is handed to both RestoreTask
 * and LocalBackupTask, so it extends the name each of them takes.
 */
public interface ProgressListener extends com.mellenia.android.base.task.listener.ProgressListener {
}
