/*
 * Downloads a detail page by its number, keeps the first div whose class attribute is exactly
 * detail, and rewrites that fragment to a smaller tag set: classed spans become font tags with hex
 * colours, h1 and h2 become h3, and newlines are removed.
 */
package com.mellenia.android.parse.backup;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.httpclient.HttpExceptions;
import com.mellenia.android.httpclient.HttpManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
* @ClassName: DetailHtmlParser
* @Description: 获取详情页面信息
*/

public class DetailHtmlParser extends BaseParseAPI {

    private static final String URL_DETAIL = "http://mobile.9om.com/%s/%s.html";

    /**
    * @Title: fetchDetailHtml
    * @Description: 下载详情页面，取出class为detail的div并清理
    * @param category 页面编号，前6位为目录
    * @return String 清理后的html，未找到时为null
    */
    public static String fetchDetailHtml(final String category) {
        String result = null;
        // The first six characters name the directory: category "12345678" gives the path
        // "123456/12345678.html". Shorter or null input returns null without a request.
        if (category != null && category.length() >= 6) {
            String url = String.format(URL_DETAIL, category.substring(0, 6), category);
            try {
                // network request
                String html = HttpManager.openUrl(url, "GET", null, "UTF-8");
                // load html and get the div elements
                for (Element e : Jsoup.parse(html).getElementsByTag("div")) {
                    // The class must equal detail exactly; a div with class "detail box" is not
                    // matched.
                    if (e.hasAttr("class") && "detail".equals(e.attr("class"))) {
                        result = cleanDetailHtml(e.toString());
                        break;
                    }
                }
            } catch (HttpExceptions e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String cleanDetailHtml(final String result) {
        String ret = result;
        if (ret != null && ret.length() > 0) {
            // Order matters: spans must become font tags before the colour names are rewritten,
            // and only red, green and gray get hex values. replaceAll takes regexes, but none of
            // these patterns uses special characters.
            ret = ret.replaceAll("<span class=", "<font color=");
            ret = ret.replaceAll("<font color=\"red\"", "<font color=\"#ff0000\"");
            ret = ret.replaceAll("<font color=\"green\"", "<font color=\"#008000\"");
            ret = ret.replaceAll("<font color=\"gray\"", "<font color=\"#666666\"");
            ret = ret.replaceAll("</span>", "</font>");
            ret = ret.replaceAll("<h1>", "<h3>");
            ret = ret.replaceAll("</h1>", "</h3>");
            ret = ret.replaceAll("<h2>", "<h3>");
            ret = ret.replaceAll("</h2>", "</h3>");
            ret = ret.replaceAll("\n", "");
        }
        return ret;
    }

}
