/*
 * Base for contact beans that carry a display name, a photo url and a list of group entries. It
 * gives them a title, a way to put the groups in a fixed order before comparison, and a clone that
 * gives the copy its own group list from cloneList. Subclasses supply the JSON mapping.
 */
package com.mellenia.android.backup.bean;

import com.mellenia.android.backup.bean.contact.ContactGroupBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The contact fields a cloud list page carries: name, photo url and group memberships. */
public abstract class IBContactBean extends BaseBackupBean {
    private static final long serialVersionUID = 1L;

    protected String displayName;
    protected String photoUrl;
    protected List<IBackupBean> groupList = new ArrayList<IBackupBean>();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
    public List<IBackupBean> getGroupList() { return groupList; }
    public void setGroupList(List<IBackupBean> groupList) { this.groupList = groupList; }

    public String getBTitle() { return displayName; }

    /** Puts the group list in rowId order, so that equals does not fail on order alone. */
    public void sortComparator() {
        if (groupList == null) return;
        Collections.sort(groupList, new Comparator<IBackupBean>() {
            public int compare(IBackupBean a, IBackupBean b) {
                // Entries that are not ContactGroupBean sort as rowId 0, so rowIds 5, 2 and one
                // other entry end up as other, 2, 5.
                long ra = a instanceof ContactGroupBean ? ((ContactGroupBean) a).getRowId() : 0;
                long rb = b instanceof ContactGroupBean ? ((ContactGroupBean) b).getRowId() : 0;
                // Compares with explicit branches rather than subtracting, since the difference of
                // two longs can overflow and lose its sign when cast to int.
                return ra < rb ? -1 : ra == rb ? 0 : 1;
            }
        });
    }

    public Object clone() throws CloneNotSupportedException {
        IBContactBean copy = (IBContactBean) super.clone();
        // Reassigned after super.clone so the copy's list comes from cloneList rather than from
        // the copied field reference.
        copy.groupList = cloneList(groupList);
        return copy;
    }
}
