/*
 * Resolves API and file paths against the server addresses held by MelleniaAPIConfig, and maps
 * server error codes to localized string resources. getRightUrl is the one join rule behind both
 * getHttpUrl and getFileUrl, and setUrlCache uses getHttpUrl to key a handler's local cache. The
 * server version path is always resolved against the built-in default server, whatever address is
 * configured.
 */
package com.mellenia.android.api;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mellenia.android.httpclient.HttpUtils;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpfile.HttpFileCacheWork;

public class BaseHttpAPI implements HttpUtils.Defs {

    /**
     * Server error code; getHttpError would look it up as the string resource named server_2100.
     */
    protected static final int ERROR_USER_NO_LOGIN = 2100;

    protected static final String URL_SERVER_VER_INFO = "/api/Server/GetServerVerInfo";

    /**
    * 拼接基础地址与子地址，子地址已是完整URL时直接返回，任一为空时返回空串
    */
    private static String getRightUrl(final String baseUrl, final String subUrl) {
        String result = "";
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(subUrl)) {
            String url = subUrl;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                StringBuffer sb = new StringBuffer();
                sb.append(baseUrl);
                if (baseUrl.endsWith("/") && url.startsWith("/")) {
                    sb.append(url.substring(1));
                } else if (baseUrl.endsWith("/") && !url.startsWith("/")) {
                    sb.append(url);
                } else if (!baseUrl.endsWith("/") && url.startsWith("/")) {
                    sb.append(url);
                } else {
                    sb.append("/");
                    sb.append(url);
                }
                url = sb.toString();
            }
            result = url;
        }
        return result;
    }

    /**
    * 服务器版本信息始终使用默认服务器地址
    */
    public static String getHttpUrl(final String method) {
        MelleniaAPIConfig config = MelleniaAPIConfig.getInstance();
        if (config != null && !method.equals(URL_SERVER_VER_INFO)) {
            return getRightUrl(config.getServerIP(), method);
        } else {
            return getRightUrl(MelleniaAPIConfig.DEF_SVR_URL, method);
        }
    }

    public static String getFileUrl(final String method) {
        String result = "";
        if ((method != null) && (method.length() > 0)) {
            MelleniaAPIConfig config = MelleniaAPIConfig.getInstance();
            if (config == null) {
                result = getRightUrl(MelleniaAPIConfig.DEF_SVR_FILE, method);
            } else {
                result = getRightUrl(config.getFileUrl(), method);
            }
        }
        return result;
    }

    /**
     * Marks the handler to use a local cache keyed by the fully resolved URL, then hands both to
     * HttpFileCacheWork; with a null handler it only resolves the URL.
     */
    protected static void setUrlCache(final RequestCallBack handler, final String url) {
        final String subUrl = getHttpUrl(url);
        if (handler != null) {
            handler.setLocalCache(true, subUrl);
            HttpFileCacheWork.getAPILocalCache(handler, subUrl);
        }
    }

    /**
     * 获取错误信息
     */
    public static String getHttpError(final Context context, final int id) {
        String result = null;
        if (context != null) {
            try {
                Resources res = context.getResources();
                // getIdentifier returns 0 when no string named server_<id> exists, and
                // getString(0) then throws NotFoundException, so an unknown code yields null, as
                // does a null context.
                result = res.getString(res.getIdentifier("server_" + id, "string", context.getPackageName()));
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
