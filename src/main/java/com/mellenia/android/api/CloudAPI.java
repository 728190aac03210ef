/*
 * Exposes the cloud total count query, which is queued through MelleniaAPI.request as a POST with
 * empty parameters and no headers or content type, the answer arriving on the given handler.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

/**
 * 云端相关接口
 * @ClassName: CloudAPI
 */
public class CloudAPI extends MelleniaAPI {

    // 获得云端总数
    private static final String URL_GET_CLOUD_TOTAL_COUNT = "/api/Cloud/GetCloudCount";

    /**
     * @Title: getCloudCount
     * @Description:获得云端总数
     */
    public static void getCloudCount(final RequestCallBack handler) {
        request(URL_GET_CLOUD_TOTAL_COUNT, "POST", null, new RequestParams(), null, handler);
    }

}
