/*
 * Connection timeouts and the text charset shared by the HTTP client, the file cache and the
 * request parameter encoder.
 */
package com.mellenia.android.httpclient;

/**
 * Constants of the HTTP client. Names here must not repeat those of MelleniaAPIUtils.Defs, because
 * classes implement both.
 */
public final class HttpUtils {

    public interface Defs {

        /**
         * Milliseconds, as HttpURLConnection.setConnectTimeout and setReadTimeout take them.
         */
        public int HTTP_CONNECT_TIMEOUT = 15000;
        public int HTTP_READ_TIMEOUT = 30000;
        public String HTTP_CHARSET = "UTF-8";

    }

    private HttpUtils() {
    }

}
