/*
 * An immutable snapshot of one download's progress, posted to DownFileCallBack.onDownload. current
 * counts bytes written so far, and total is the content length, or -1 when unknown.
 */
package com.mellenia.android.httpfile;

public class HttpFileDownProgress {

    private HttpFileCacheParam mParam = null;
    private long mTotal = 0;
    private long mCurrent = 0;

    public HttpFileDownProgress(final HttpFileCacheParam param, final long total, final long current) {
        mParam = param;
        mTotal = total;
        mCurrent = current;
    }

    public HttpFileCacheParam getParam() {
        return mParam;
    }

    public long getTotal() {
        return mTotal;
    }

    public long getCurrent() {
        return mCurrent;
    }

}
