/*
 * Collects text and file parameters in two insertion-ordered maps. It renders the text ones as a
 * URL-encoded query string and both kinds as a JSON object. Equality covers both maps, which lets
 * requests carrying the same parameters compare equal.
 */
package com.mellenia.android.httpclient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text and file parameters of a request, in the order they were put. A null key or value is left
 * out.
 */
public class RequestParams {

    private final LinkedHashMap<String, String> mUrlParams = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, File> mFileParams = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    /**
     * A repeated key replaces the old value but keeps its first position, as LinkedHashMap does on
     * re-put.
     */
    public void put(final String key, final String value) {
        if (key != null && value != null) {
            mUrlParams.put(key, value);
        }
    }

    public void put(final String key, final File file) {
        if (key != null && file != null) {
            mFileParams.put(key, file);
        }
    }

    Map<String, String> getUrlParams() {
        return mUrlParams;
    }

    Map<String, File> getFileParams() {
        return mFileParams;
    }

    /**
     * The text params as "a=1&b=2", URL-encoded in UTF-8.
     */
    String getParamString() {
        // For put("q","a b") then put("n","1") the result is "q=a+b&n=1", since URLEncoder writes
        // a space as '+'. With no text params the result is "".
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), HttpUtils.Defs.HTTP_CHARSET));
                sb.append('=');
                sb.append(URLEncoder.encode(e.getValue(), HttpUtils.Defs.HTTP_CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run; it turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The text params as a JSON object text; files are given by their path.
     */
    public String getParamJsonString() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            // Files are written after text, so a file key equal to a text key overwrites the text
            // value in the JSON.
            for (Map.Entry<String, File> e : mFileParams.entrySet()) {
                json.put(e.getKey(), e.getValue().getPath());
            }
        } catch (JSONException e) {
            // On a JSON error the keys put so far are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RequestParams)) {
            return false;
        }
        RequestParams p = (RequestParams) o;
        // Map equality ignores order, so params put in a different order still compare equal.
        return mUrlParams.equals(p.mUrlParams) && mFileParams.equals(p.mFileParams);
    }

    @Override
    public int hashCode() {
        return 31 * mUrlParams.hashCode() + mFileParams.hashCode();
    }

}
