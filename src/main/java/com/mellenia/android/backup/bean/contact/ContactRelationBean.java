/*
 * Names a relation row; fields, title and JSON keys all come from ContactLabeledNameBean.
 */
package com.mellenia.android.backup.bean.contact;

/** A Relation data row (data1 name, data2 type, data3 label). */
public class ContactRelationBean extends ContactLabeledNameBean {
    private static final long serialVersionUID = 1L;

    public ContactRelationBean() {}

    public ContactRelationBean(int type) { super(type); }
}
