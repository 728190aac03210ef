/*
 * Describes one download: the URL to fetch, the listener to call back, and two caller values
 * returned untouched.
 */
package com.mellenia.android.httpfile;

/**
 * One download request of HttpFileCacheWork. Callers pass the target view in param2.
 */
public class HttpFileCacheParam {

    /**
     * There is no equals override, so two params for the same URL are both queued and both loaded.
     * The second finds the bitmap already in BitmapCache and skips the download.
     */
    private HttpFileCacheWork.DownFileCallBack mCallBack = null;
    private String mUrl = null;
    private Object mParam1 = null;
    private Object mParam2 = null;

    public HttpFileCacheParam(final HttpFileCacheWork.DownFileCallBack callBack, final String url,
        final Object param1, final Object param2) {
        mCallBack = callBack;
        mUrl = url;
        mParam1 = param1;
        mParam2 = param2;
    }

    public String getUrl() {
        return mUrl;
    }

    public Object getParam1() {
        return mParam1;
    }

    public Object getParam2() {
        return mParam2;
    }

    public HttpFileCacheWork.DownFileCallBack getCallBack() {
        return mCallBack;
    }

}
