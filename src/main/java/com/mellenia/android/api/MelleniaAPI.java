/*
 * Serializes API calls through a shared queue: request and userLogin wrap their arguments in a
 * MelleniaParam, addTask queues it, and runTask submits the queue head to a five-thread pool,
 * where RequestTask resolves the URL and dispatches by HTTP method through HttpManager. Completion
 * comes back through mHttpCallBack, which clears the in-flight mark, removes or keeps the request,
 * and calls runTask again to start the next head. mList and mRunSet are shared across threads and
 * guarded by locking on mList. Retries on failure happen only after initInstance has set a
 * context.
 */
package com.mellenia.android.api;

import android.content.Context;
import android.util.Log;

import com.mellenia.android.httpclient.MelleniaParam;
import com.mellenia.android.httpclient.HttpFailedModel;
import com.mellenia.android.httpclient.HttpHandler;
import com.mellenia.android.httpclient.HttpManager;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;

public class MelleniaAPI extends BaseHttpAPI {

    /**
     * Queue length at or above which a normal enqueue also calls runTask; below it, once the queue
     * is non-empty, it advances only from completion callbacks.
     */
    private static final int MAX_HTTP_COUNT = 12;
    /**
     * A request failing with 408, 506 or 507 is sent again at most this many times.
     */
    private static final int MAX_RETRY_COUNT = 3;
    public static final int DEF_PAGE_SIZE = 20;

    public static final String PAGE_INDEX = "page_index";
    public static final String PAGE_SIZE = "page_size";

    private static Context mContext = null;

    private static boolean mIsRunning = false;
    private static Future<?> mFutureTask = null;
    private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);
    /**
     * Pending requests in order; index 0 is the one runTask submits. Every access locks on this
     * list, which also guards mRunSet.
     */
    private static List<MelleniaParam> mList = new ArrayList<MelleniaParam>();
    /**
     * Requests submitted and not yet answered (by identity), so that a head already in flight is
     * not submitted again.
     */
    private static Set<MelleniaParam> mRunSet = Collections.newSetFromMap(new IdentityHashMap<MelleniaParam, Boolean>());

    /**
     * The context is only checked in onFailed; without it no failed request is retried.
     */
    public static void initInstance(final Context context) {
        mContext = context;
    }

    /**
    * @ClassName: RequestTask
    * @Description: 任务类
    */
    private static class RequestTask implements Runnable {

        private MelleniaParam mParam = null;

        public RequestTask(final MelleniaParam param) {
            mParam = param;
        }

        @Override
        public void run() {
            if (mParam != null) {
                MelleniaAPI.requestAPI(mParam, mParam.getHttpUrl(), mParam.getHttpMethod(),
                    mParam.getHeaders(), mParam.getParams(), mParam.getContentType(), mParam.getCallBack());
            }
        }

    }

    protected static void clearTask() {
        synchronized (mList) {
            mList.clear();
        }
    }

    private static void removeTask(final MelleniaParam param) {
        if (param != null) {
            synchronized (mList) {
                mList.remove(param);
            }
        }
    }

    // isFirst为true时插到队首并立即执行，否则去重后排到队尾
    private static void addTask(final boolean isFirst, final MelleniaParam param) {
        if (param != null) {
            synchronized (mList) {
                if (isFirst == false) {
                    // count is taken before a duplicate is removed, so it is the queue length as
                    // it was. Example: an empty queue gives 0 and the new request is submitted at
                    // once; with five queued it is only appended and waits for earlier completions
                    // to call runTask.
                    int count = mList.size();
                    for (MelleniaParam p : mList) {
                        // An equal request already waiting is dropped so the new one moves to the
                        // tail; breaking right after remove keeps the for-each iterator from being
                        // used on the modified list.
                        if (param.equals(p)) {
                            mList.remove(p);
                            break;
                        }
                    }
                    mList.add(param);
                    if (count <= 0 || count >= MAX_HTTP_COUNT) {
                        runTask();
                    }
                } else {
                    // The new head is a fresh object not in mRunSet, so runTask submits it
                    // immediately even while the former head is still in flight.
                    mList.add(0, param);
                    runTask();
                }
            }
        }
    }

    private static void runTask() {
        synchronized (mList) {
            mIsRunning = false;
            if (mList.isEmpty() == false) {
                MelleniaParam param = mList.get(0);
                // add returns false when this same instance is already running, so repeated
                // runTask calls never submit one request twice; identity, not equals, is the key.
                if (mRunSet.add(param)) {
                    mFutureTask = mExecutor.submit(new RequestTask(param));
                }
                mIsRunning = true;
            }
        }
    }

    private static void endTask(final MelleniaParam param) {
        synchronized (mList) {
            // Must run before the retry path calls runTask, otherwise the same head would still
            // count as running and would not be resubmitted.
            mRunSet.remove(param);
        }
    }

    public static void runTask(final Runnable task) {
        if (mExecutor != null && task != null) {
            mExecutor.submit(task);
        }
    }

    private static HttpHandler.HttpCallBack mHttpCallBack = new HttpHandler.HttpCallBack() {

        @Override
        public void onSuccess(final MelleniaParam param) {
            // Order matters: clear the in-flight mark, drop the finished request, then start the
            // next head.
            endTask(param);
            removeTask(param);
            runTask();
        }

        @Override
        public void onFailed(final HttpFailedModel model, final MelleniaParam param) {
            endTask(param);
            // Without a context, a failure model or a positive code, the request is dropped
            // without retry.
            if (mContext != null && param != null
                && model != null && model.code > 0) {
                // Only the three codes listed are retried; any other positive code drops the
                // request.
                switch (model.code) {
                case 408: // Request Timeout
                case 506: // Variant Also Negotiates
                case 507: // Insufficient Storage.
                    // Keeps the request queued and resubmits the head, until its retries run out.
                    if (param.addRetry() > MAX_RETRY_COUNT) {
                        // The comparison is strict on the value addRetry returns: 3 still leaves
                        // the request queued, 4 removes it.
                        removeTask(param);
                    }
                    runTask();
                    break;
                default:
                    removeTask(param);
                    runTask();
                    break;
                }
            } else {
                removeTask(param);
                runTask();
            }
        }

    };


    /**
     * Jumps the queue: inserted at the head and submitted at once, ahead of every waiting request.
     */
    protected static void userLogin(final String url, final String method, final Header[] headers,
        final RequestParams params, final String contentType, final RequestCallBack handler) {
        addTask(true, new MelleniaParam(url, method, headers, params, contentType, handler));
    }

    protected static void request(final String url, final String method, final Header[] headers,
        final RequestParams params, final String contentType, final RequestCallBack handler) {
        addTask(false, new MelleniaParam(url, method, headers, params, contentType, handler));
    }

    private static void requestAPI(final MelleniaParam param, final String url, final String method,
        final Header[] headers, final RequestParams params, final String contentType, final RequestCallBack handler) {
        // The stored path is resolved here on a pool thread, so it uses the server address
        // configured when the request is sent, not when it was queued.
        String subUrl = getHttpUrl(url);
        if (MelleniaAPIConfig.DBG == true) {
            Log.v("MelleniaAPI", "-----------begin---------------");
            Log.v("MelleniaAPI", String.format("request() method : %s, %s, url:%s", handler.getParam1().toString(), method, subUrl));
            if (params != null) {
                try {
                    Log.v("MelleniaAPI", String.format("request(), params: %s", URLDecoder.decode(params.getParamJsonString())));
                } catch (Exception e) {
                }
            }
        }
        // Methods are matched case-insensitively; DELETE passes no headers, parameters or content
        // type. Each HttpManager call receives mHttpCallBack, which moves the queue on.
        if ("GET".equalsIgnoreCase(method)) {
            HttpManager.getInstance().get(param, subUrl, headers, params, handler, mHttpCallBack);
        } else if ("POST".equalsIgnoreCase(method)) {
            HttpManager.getInstance().post(param, subUrl, headers, params, contentType, handler, mHttpCallBack);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            HttpManager.getInstance().delete(param, subUrl, handler, mHttpCallBack);
        } else if ("PUT".equalsIgnoreCase(method)) {
            HttpManager.getInstance().put(param, subUrl, headers, params, contentType, handler, mHttpCallBack);
        }
    }

}
