/*
 * Turns reply text into backup beans by reflection. The class passed in is created with its no-arg
 * constructor and filled by its toBean. Lists read the count, page and result_list envelope, and
 * single objects read the whole text. The package-private parseList and parseObject are shared
 * with BackupQueryHelper.
 */
package com.mellenia.android.parse.backup;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the cloud calendar replies. Lists use the BackupJsonParser2 envelope
 * {"count","page","result_list":[…]}; each item goes through the bean's toBean.
 */
public class BackupJsonParser extends BaseParseAPI {

    public static List<IBackupBean> parseEventList(final String body, final PageNumberBean page) {
        return parseList(body, page, CalendarEventBean.class);
    }

    /** page may be null: the page info is then not written. */
    public static List<IBackupBean> parseCalendarList(final String body, final PageNumberBean page) {
        return parseList(body, page, CalendarBean.class);
    }

    public static CalendarBean parseCalendar(final String body) {
        return (CalendarBean) parseObject(body, CalendarBean.class);
    }

    /**
     * Null for empty input. Otherwise a list that keeps the items read before a failure. The page
     * info is written, when page is non-null, before the items are read.
     */
    static List<IBackupBean> parseList(final String body, final PageNumberBean page, final Class<? extends IBackupBean> cls) {
        List<IBackupBean> result = null;
        if (TextUtils.isEmpty(body) == false) {
            result = new ArrayList<IBackupBean>();
            try {
                JSONObject json = new JSONObject(body);
                if (page != null) {
                    // A missing "count" or "page" throws into the catch below. The page may then
                    // be left untouched or only partly set, and the list comes back empty.
                    page.setTotalPage(json.getInt("count"));
                    page.setCurrentPage(json.getInt("page"));
                }
                JSONArray array = json.getJSONArray("result_list");
                // If item i fails, items 0 to i-1 stay in the returned list.
                for (int i = 0, len = array.length(); i < len; ++i) {
                    result.add(newBean(cls, array.getJSONObject(i)));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /** Null for empty input or text that is not a JSON object. */
    static IBackupBean parseObject(final String body, final Class<? extends IBackupBean> cls) {
        IBackupBean result = null;
        if (TextUtils.isEmpty(body) == false) {
            try {
                // Throws JSONException for a JSON array or plain text, so those give null.
                result = newBean(cls, new JSONObject(body));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private static IBackupBean newBean(final Class<? extends IBackupBean> cls, final JSONObject obj) throws JSONException {
        try {
            // Needs an accessible no-arg constructor. Reflection failures become unchecked
            // exceptions, and a JSONException from toBean propagates to the caller.
            IBackupBean bean = cls.newInstance();
            bean.toBean(obj);
            return bean;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
