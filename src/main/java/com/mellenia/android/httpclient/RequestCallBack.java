/*
 * Carries two opaque caller values out and back with the answer of one request. It also holds a
 * local-cache flag and URL that callers can read back. Subclasses supply the start, progress,
 * success and failure handlers.
 */
package com.mellenia.android.httpclient;

/**
 * Listener of one request. param1 (the request tag) and param2 (an extra such as a page or a bean)
 * travel back to the caller unchanged. Every method is called on the main looper.
 */
public abstract class RequestCallBack {

    private Object mParam1 = null;
    private Object mParam2 = null;

    /**
     * Only stored and returned here; nothing in this class acts on the flag or the URL.
     */
    private boolean mLocalCache = false;
    private String mLocalCacheUrl = null;

    public RequestCallBack(final Object param1, final Object param2) {
        mParam1 = param1;
        mParam2 = param2;
    }

    public Object getParam1() {
        return mParam1;
    }

    public Object getParam2() {
        return mParam2;
    }

    public void setLocalCache(final boolean localCache, final String url) {
        mLocalCache = localCache;
        mLocalCacheUrl = url;
    }

    public boolean isLocalCache() {
        return mLocalCache;
    }

    public String getLocalCacheUrl() {
        return mLocalCacheUrl;
    }

    public abstract void onStart();

    public abstract void onLoading(long total, long current);

    /**
     * isFromCache is true when the text comes from the disk cache rather than the network, as
     * HttpFileCacheWork.getAPILocalCache posts it.
     */
    public abstract void onSuccess(boolean isFromCache, String result);

    public abstract void onFailure(Throwable error, int httpErrorCode, String msg);

}
