/*
 * Holds everything needed to send one request: URL, method, headers, parameters, content type and
 * callback. It also counts how many times the request has been retried. Equality is built from a
 * chosen subset of these fields so that a hash-based queue can treat repeated requests as one.
 */
package com.mellenia.android.httpclient;

import org.apache.http.Header;

import java.util.Objects;

/**
 * One queued request of MelleniaAPI. Two requests are equal (and deduplicated by the queue) when
 * url, method, content type, params and the callback's param1/param2 are equal.
 */
public class MelleniaParam {

    private String mUrl = null;
    private String mMethod = null;
    private Header[] mHeaders = null;
    private RequestParams mParams = null;
    private String mContentType = null;
    private RequestCallBack mCallBack = null;
    private int mRetryCount = 0;

    public MelleniaParam(final String url, final String method, final Header[] headers,
        final RequestParams params, final String contentType, final RequestCallBack callBack) {
        mUrl = url;
        mMethod = method;
        mHeaders = headers;
        mParams = params;
        mContentType = contentType;
        mCallBack = callBack;
    }

    public String getHttpUrl() {
        return mUrl;
    }

    public String getHttpMethod() {
        return mMethod;
    }

    public Header[] getHeaders() {
        return mHeaders;
    }

    public RequestParams getParams() {
        return mParams;
    }

    public String getContentType() {
        return mContentType;
    }

    public RequestCallBack getCallBack() {
        return mCallBack;
    }

    /**
     * Returns the count after the increment, so the first retry gives 1 and the second gives 2.
     * The count takes no part in equals, so a retried request still matches its original.
     */
    public int addRetry() {
        return ++mRetryCount;
    }

    /**
     * Null-safe, so a request without a callback compares on null tags and does not throw.
     */
    private Object getParam1() {
        return mCallBack == null ? null : mCallBack.getParam1();
    }

    private Object getParam2() {
        return mCallBack == null ? null : mCallBack.getParam2();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MelleniaParam)) {
            return false;
        }
        MelleniaParam p = (MelleniaParam) o;
        return Objects.equals(mUrl, p.mUrl) && Objects.equals(mMethod, p.mMethod)
            && Objects.equals(mContentType, p.mContentType) && Objects.equals(mParams, p.mParams)
            && Objects.equals(getParam1(), p.getParam1()) && Objects.equals(getParam2(), p.getParam2());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUrl, mMethod, mContentType, mParams, getParam1(), getParam2());
    }

}
