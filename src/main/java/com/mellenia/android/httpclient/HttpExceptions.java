/*
 * An exception carrying an optional status code, which is -1 unless the two-argument constructor
 * sets it. HttpHandler stores an HTTP status or an app result code there, and openUrl stores an
 * HTTP status.
 */
package com.mellenia.android.httpclient;

public class HttpExceptions extends Exception {

    private static final long serialVersionUID = 4718032593541120671L;

    private int mStatusCode = -1;

    public HttpExceptions(final String msg) {
        super(msg);
    }

    public HttpExceptions(final String msg, final int statusCode) {
        super(msg);
        mStatusCode = statusCode;
    }

    public HttpExceptions(final Throwable cause) {
        super(cause);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

}
