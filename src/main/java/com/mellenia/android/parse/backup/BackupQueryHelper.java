/*
 * Reads contact, contact list and group list replies through BackupJsonParser. Contact results
 * then have the text "null" in two fields turned back into real nulls. Group lists can also be
 * reduced to a title-to-id map.
 */
package com.mellenia.android.parse.backup;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the cloud contact and group replies, with the same envelope and null rules as
 * BackupJsonParser, whose parseList and parseObject it calls.
 */
public class BackupQueryHelper {

    public static List<IBackupBean> parseContactList(final String body, final PageNumberBean page) {
        List<IBackupBean> result = BackupJsonParser.parseList(body, page, ContactBean.class);
        if (result != null) {
            // The cast holds because parseList built every item from ContactBean.class.
            for (IBackupBean bean : result) clearNullText((ContactBean) bean);
        }
        return result;
    }

    /**
     * Same result as parseContactList.
     */
    public static List<IBackupBean> parseContacts(final String body, final PageNumberBean page) {
        return parseContactList(body, page);
    }

    public static List<IBackupBean> parseGroupList(final String body, final PageNumberBean page) {
        return BackupJsonParser.parseList(body, page, ContactGroupsBean.class);
    }

    /** Group title → cloud group id over the group list reply; null for empty input. */
    public static Map<String, Long> parseGroupIdMap(final String body) {
        List<IBackupBean> groups = parseGroupList(body, null);
        if (groups == null) return null;
        // A list emptied by a JSON error gives an empty map, not null.
        Map<String, Long> result = new HashMap<String, Long>();
        for (IBackupBean group : groups) {
            String title = ((ContactGroupsBean) group).getTitle();
            // Two groups with the same title keep the id of the later one, and untitled groups are
            // left out.
            if (title != null) result.put(title, group.getId());
        }
        return result;
    }

    public static ContactBean parseContact(final String body) {
        ContactBean bean = (ContactBean) BackupJsonParser.parseObject(body, ContactBean.class);
        // Safe on null, which parseObject returns for empty or non-object text.
        clearNullText(bean);
        return bean;
    }

    /**
     * Same result as parseContact.
     */
    public static ContactBean parseContactDetail(final String body) {
        return parseContact(body);
    }

    /**
     * CloudContactApi sends a null name or ringtone as the text "null" (String.valueOf), so it is
     * read back as null here, as the device has it.
     */
    private static void clearNullText(final ContactBean bean) {
        if (bean == null) return;
        if ("null".equals(bean.getDisplayName())) bean.setDisplayName(null);
        if ("null".equals(bean.getCustomRingtone())) bean.setCustomRingtone(null);
    }
}
