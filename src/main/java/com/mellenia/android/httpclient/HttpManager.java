/*
 * Runs each HTTP request from start to end on the caller's thread. execute opens an
 * HttpURLConnection, writes the body for POST and PUT, reads the whole response into a string, and
 * then gives HttpHandler exactly one outcome. initInstance must run before getInstance returns
 * anything. It also installs a process-wide CookieManager, so cookies set by one answer are sent
 * on later requests of any HttpURLConnection in the process. openUrl is a separate static path
 * with no handler or callbacks; it throws instead.
 */
package com.mellenia.android.httpclient;

import android.content.Context;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Runs requests with HttpURLConnection, synchronously on the calling thread (MelleniaAPI's
 * executor), and hands the outcome to an HttpHandler. A CookieManager keeps the session cookie of
 * the login for every later request.
 */
public class HttpManager implements HttpUtils.Defs {

    private static final int BUFFER_SIZE = 8192;

    private static HttpManager mInstance = null;

    private Context mContext = null;

    private HttpManager(final Context context) {
        mContext = context;
    }

    /**
     * Later calls keep the first instance, and the cookie handler is installed only when none
     * exists, so a handler set elsewhere stays.
     */
    public static void initInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new HttpManager(context.getApplicationContext());
        }
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    /**
     * Returns null until initInstance has run.
     */
    public static HttpManager getInstance() {
        return mInstance;
    }

    public void get(final MelleniaParam param, final String url, final Header[] headers, final RequestParams params,
        final RequestCallBack callBack, final HttpHandler.HttpCallBack queueCallBack) {
        // GET carries the params in the query string and sends no body.
        execute(new HttpHandler(param, callBack, queueCallBack), "GET", withQuery(url, params), headers, null, null, false);
    }

    public void post(final MelleniaParam param, final String url, final Header[] headers, final RequestParams params,
        final String contentType, final RequestCallBack callBack, final HttpHandler.HttpCallBack queueCallBack) {
        execute(new HttpHandler(param, callBack, queueCallBack), "POST", url, headers, params, contentType, true);
    }

    public void put(final MelleniaParam param, final String url, final Header[] headers, final RequestParams params,
        final String contentType, final RequestCallBack callBack, final HttpHandler.HttpCallBack queueCallBack) {
        execute(new HttpHandler(param, callBack, queueCallBack), "PUT", url, headers, params, contentType, true);
    }

    public void delete(final MelleniaParam param, final String url, final RequestCallBack callBack,
        final HttpHandler.HttpCallBack queueCallBack) {
        // DELETE sends no params and no headers.
        execute(new HttpHandler(param, callBack, queueCallBack), "DELETE", url, null, null, null, false);
    }

    /**
     * A plain blocking fetch; the body is decoded with charset. A non-2xx status or an IO error
     * throws.
     */
    public static String openUrl(final String url, final String method, final RequestParams params,
        final String charset) throws HttpExceptions {
        boolean isGet = "GET".equalsIgnoreCase(method);
        HttpURLConnection conn = null;
        try {
            // The method is upper-cased because setRequestMethod rejects lowercase names. Only GET
            // puts the params in the URL; every other method writes them as a form body.
            conn = open(isGet ? withQuery(url, params) : url, method.toUpperCase(), null);
            if (!isGet) {
                writeBody(conn, params, null, null);
            }
            int status = conn.getResponseCode();
            String body = readBody(conn, status, charset, null);
            // The body is read before the status check, so the thrown exception carries the
            // server's error text.
            if (status < 200 || status >= 300) {
                throw new HttpExceptions(body, status);
            }
            return body;
        } catch (IOException e) {
            throw new HttpExceptions(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void execute(final HttpHandler handler, final String method, final String url, final Header[] headers,
        final RequestParams params, final String contentType, final boolean hasBody) {
        // sendStart comes before any IO, so onStart is posted even for a request that fails at
        // once.
        handler.sendStart();
        HttpURLConnection conn = null;
        int status;
        String body;
        try {
            conn = open(url, method, headers);
            if (hasBody) {
                writeBody(conn, params, contentType, handler);
            }
            status = conn.getResponseCode();
            body = readBody(conn, status, HTTP_CHARSET, handler);
        } catch (SocketTimeoutException e) {
            // A connect or read timeout reports 408. The return keeps sendResponse from giving a
            // second outcome.
            handler.sendFailure(e, 408, e.toString());
            return;
        } catch (Exception e) {
            // Any other exception, including a malformed URL, reports -1, so every request still
            // ends with a single outcome.
            handler.sendFailure(e, -1, e.toString());
            return;
        } finally {
            if (conn != null) {
                // The connection is closed before the response is handed on, since the body is
                // already in memory.
                conn.disconnect();
            }
        }
        handler.sendResponse(status, body);
    }

    private static String withQuery(final String url, final RequestParams params) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() == 0) {
            return url;
        }
        // Example: a url ending in a?x=1 with the query b=2 gives a?x=1&b=2; a url without ? gets
        // the query after a ?.
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    private static HttpURLConnection open(final String url, final String method, final Header[] headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The timeouts come from HttpUtils.Defs; exceeding either one throws
        // SocketTimeoutException, which execute reports as 408.
        conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
        conn.setReadTimeout(HTTP_READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestMethod(method);
        if (headers != null) {
            for (Header h : headers) {
                // Null entries in the header array are skipped.
                if (h != null) {
                    conn.addRequestProperty(h.getName(), h.getValue());
                }
            }
        }
        return conn;
    }

    /**
     * multipart/form-data when a file is present; otherwise the JSON text of the params under
     * contentType when that is given, else a UTF-8 form body.
     */
    private static void writeBody(final HttpURLConnection conn, final RequestParams params, final String contentType,
        final HttpHandler handler) throws IOException {
        byte[] data;
        if (params != null && !params.getFileParams().isEmpty()) {
            String boundary = "----MelleniaBoundary" + System.currentTimeMillis();
            // A new boundary is taken from the current time for each request.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            data = multipart(params, boundary);
        } else if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
            // With a content type the params go as JSON text from getParamJsonString, not as form
            // fields.
            data = (params == null ? "" : params.getParamJsonString()).getBytes(HTTP_CHARSET);
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            data = (params == null ? "" : params.getParamString()).getBytes(HTTP_CHARSET);
        }
        conn.setDoOutput(true);
        // Fixed-length mode needs the exact byte count in advance, which is why the whole body,
        // files included, is built in memory first.
        conn.setFixedLengthStreamingMode(data.length);
        OutputStream out = conn.getOutputStream();
        try {
            for (int off = 0; off < data.length; off += BUFFER_SIZE) {
                out.write(data, off, Math.min(BUFFER_SIZE, data.length - off));
                if (handler != null) {
                    // Progress is reported per chunk: a 20000-byte body reports 8192, 16384, then
                    // 20000 of 20000.
                    handler.sendLoading(data.length, Math.min(off + BUFFER_SIZE, data.length));
                }
            }
        } finally {
            // Closing in finally frees the stream even if a write fails, and the exception still
            // reaches execute.
            out.close();
        }
    }

    private static byte[] multipart(final RequestParams params, final String boundary) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Text fields come first, each as its own part, then the files, then the closing boundary
        // with two trailing dashes.
        for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
            bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(HTTP_CHARSET));
            bos.write(e.getValue().getBytes(HTTP_CHARSET));
            bos.write("\r\n".getBytes(HTTP_CHARSET));
        }
        for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
            bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                + "\"; filename=\"" + e.getValue().getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(HTTP_CHARSET));
            InputStream in = new FileInputStream(e.getValue());
            try {
                // The file is read whole into memory. With total -1 and no handler, no progress is
                // reported here; progress comes later from writeBody.
                copy(in, bos, -1, null);
            } finally {
                in.close();
            }
            bos.write("\r\n".getBytes(HTTP_CHARSET));
        }
        bos.write(("--" + boundary + "--\r\n").getBytes(HTTP_CHARSET));
        return bos.toByteArray();
    }

    private static String readBody(final HttpURLConnection conn, final int status, final String charset,
        final HttpHandler handler) throws IOException {
        // Error statuses use getErrorStream because getInputStream throws for 4xx and 5xx; an
        // error answer without a body gives "".
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // getContentLength is -1 when the server sends no length, so onLoading may receive -1
            // as the total.
            copy(in, bos, conn.getContentLength(), handler);
        } finally {
            in.close();
        }
        // A null charset falls back to HTTP_CHARSET.
        return new String(bos.toByteArray(), charset == null ? HTTP_CHARSET : charset);
    }

    private static void copy(final InputStream in, final OutputStream out, final long total,
        final HttpHandler handler) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        long current = 0;
        int n;
        // read returns -1 only at the end of the stream, and each chunk adds to current, so the
        // progress is cumulative.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            if (handler != null) {
                handler.sendLoading(total, current);
            }
        }
    }

}
