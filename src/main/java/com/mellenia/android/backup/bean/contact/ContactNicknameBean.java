/*
 * Names a nickname row; all fields, title and JSON keys come from ContactLabeledNameBean.
 */
package com.mellenia.android.backup.bean.contact;

/** A Nickname data row (data1 name, data2 type, data3 label). */
public class ContactNicknameBean extends ContactLabeledNameBean {
    private static final long serialVersionUID = 1L;

    public ContactNicknameBean() {}

    public ContactNicknameBean(int type) { super(type); }
}
