/*
 * HttpManager creates one HttpHandler per request. It calls sendStart, then any number of
 * sendLoading, then exactly one of sendResponse or sendFailure. Callback methods are posted to the
 * main looper through one shared Handler, but the queue callback runs at once on the calling
 * thread, so the queue may move on before the main callbacks run.
 */
package com.mellenia.android.httpclient;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the outcome of one request to its RequestCallBack on the main looper, and to the queue's
 * HttpCallBack on the request thread. Every request ends in exactly one onSuccess or onFailure
 * (and one queue call), or the queue stalls.
 */
public class HttpHandler {

    public interface HttpCallBack {

        void onSuccess(MelleniaParam param);

        void onFailed(HttpFailedModel model, MelleniaParam param);

    }

    private static Handler mMainHandler = null;

    private MelleniaParam mParam = null;
    private RequestCallBack mCallBack = null;
    private HttpCallBack mQueueCallBack = null;

    HttpHandler(final MelleniaParam param, final RequestCallBack callBack, final HttpCallBack queueCallBack) {
        mParam = param;
        mCallBack = callBack;
        mQueueCallBack = queueCallBack;
    }

    /**
     * Synchronized so that threads racing on the first post create only one Handler.
     */
    private static synchronized void post(final Runnable r) {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.post(r);
    }

    void sendStart() {
        if (mCallBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onStart();
                }
            });
        }
    }

    void sendLoading(final long total, final long current) {
        if (mCallBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onLoading(total, current);
                }
            });
        }
    }

    /**
     * A 2xx answer whose JSON "result" is not 0 is an app error with that code; any other 2xx
     * answer is a success; any other status is a failure with the status as code.
     */
    void sendResponse(final int status, final String body) {
        if (status < 200 || status >= 300) {
            sendFailure(new HttpExceptions(body, status), status, body);
            return;
        }
        // A body that is not a JSON object keeps code 0 and is treated as a success.
        int code = 0;
        String msg = null;
        try {
            JSONObject json = new JSONObject(body);
            code = json.optInt("result", 0);
            // Example: a 200 answer with {"result":3,"result_msg":"m"} fails with code 3,
            // exception message m, and the whole body as msg.
            msg = json.optString("result_msg", null);
        } catch (JSONException e) {
            // not a JSON object: handed on as it is
        }
        if (code != 0) {
            sendFailure(new HttpExceptions(msg, code), code, body);
            return;
        }
        if (mCallBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSuccess(false, body);
                }
            });
        }
        if (mQueueCallBack != null) {
            // This is called directly on the request thread, possibly before the posted onSuccess
            // runs.
            mQueueCallBack.onSuccess(mParam);
        }
    }

    void sendFailure(final Throwable error, final int code, final String msg) {
        if (mCallBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onFailure(error, code, msg);
                }
            });
        }
        if (mQueueCallBack != null) {
            // Both callbacks get the same code and msg; a missing callback is skipped without
            // affecting the other.
            mQueueCallBack.onFailed(new HttpFailedModel(code, msg, error), mParam);
        }
    }

}
