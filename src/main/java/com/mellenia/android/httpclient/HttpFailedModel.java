/*
 * A plain carrier built by HttpHandler.sendFailure for the queue callback.
 */
package com.mellenia.android.httpclient;

/**
 * A failed request as handed to the queue: code is the HTTP status, 408 for a timeout, -1 for other
 * IO errors, or the app's "result" code.
 */
public class HttpFailedModel {

    public int code;
    /**
     * For status and app errors msg is the response body; for transport errors it is the exception
     * text.
     */
    public String msg;
    public Throwable error;

    public HttpFailedModel(final int code, final String msg, final Throwable error) {
        this.code = code;
        this.msg = msg;
        this.error = error;
    }

}
