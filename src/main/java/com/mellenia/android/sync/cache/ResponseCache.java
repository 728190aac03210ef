package com.mellenia.android.sync.cache;

/**
 * The response cache under the name MessageSyncList uses; the static members are inherited.
 */
public class ResponseCache extends com.mellenia.android.cloud.cache.ResponseCache {
}
