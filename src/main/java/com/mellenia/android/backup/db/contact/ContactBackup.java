/*
 * Reads and writes device contacts as whole contact beans through the contacts provider. A read
 * starts from a Contacts row and gathers, by that contact's id, its raw contacts' accounts and its
 * Data rows; each Data row is sorted by mimetype into one of the bean's lists, and list mode
 * queries only three kinds of Data row. A write goes through one provider batch. An insert creates
 * a raw contact and its Data rows together, while an update deletes the contact's rows of the
 * handled kinds and adds the bean's ones back. The mode field changes only what toBean reads.
 */
package com.mellenia.android.backup.db.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.db.ProviderDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole contacts: the Contacts row with its raw contacts' accounts and all its Data rows.
 * Mode 0 (default) reads everything; mode 1 (list mode) reads only the name, photo, phones and
 * emails that a list row shows. loadBean and query(ctx, id) always read everything.
 */
public class ContactBackup extends ProviderDao {
    // The Data kinds this DAO reads and writes (the photo is written only when the bean has one).
    private static final String[] MIMETYPES = { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
            Email.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE,
            Organization.CONTENT_ITEM_TYPE, Event.CONTENT_ITEM_TYPE, Relation.CONTENT_ITEM_TYPE,
            StructuredPostal.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE, GroupMembership.CONTENT_ITEM_TYPE,
            Photo.CONTENT_ITEM_TYPE };
    /**
     * The order matters: the list-mode query binds these three entries by index into its IN
     * (?,?,?) clause.
     */
    private static final String[] LIST_MIMETYPES = { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
            Photo.CONTENT_ITEM_TYPE };

    /**
     * Only 0 gives a full read in toBean; any other value reads as list mode.
     */
    private int mode = 0;

    public ContactBackup() {
    }

    public ContactBackup(String sortOrder) {
        super(sortOrder);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public Uri getUri(Context context) {
        return Contacts.CONTENT_URI;
    }

    public IBackupBean loadBean(Context context, Long id) {
        if (id == null) return null;
        // Reads the Contacts row at the id uri and always takes the full read, whatever mode is
        // set. No row or no cursor gives null, and the cursor is closed.
        Cursor cursor = queryUri(context, getUriWithId(context, id), null, null, null);
        if (cursor == null) return null;
        IBackupBean bean = cursor.moveToFirst() ? readContact(context, cursor, true) : null;
        cursor.close();
        return bean;
    }

    public IBackupBean query(Context context, long id) {
        return loadBean(context, id);
    }

    public boolean delete(Context context, Long id) {
        // Deletes the contact at its row uri. True means at least one row was reported deleted,
        // and a null id gives false.
        if (id == null) return false;
        return delete(context, getUriWithId(context, id));
    }

    public boolean deleteContact(Context context, long id) {
        // Same as delete(Context, Long), but for a primitive id, so there is no null case.
        return delete(context, getUriWithId(context, id));
    }

    /************************************************************************************************************************************
     * Read
     ***********************************************************************************************************************************/
    @Override
    public IBackupBean toBean(Context context, Cursor cursor) {
        // Called with the cursor already on a Contacts row.
        return readContact(context, cursor, mode == 0);
    }

    private ContactBean readContact(Context context, Cursor cursor, boolean full) {
        ContactBean bean = new ContactBean();
        bean.setId(getLong(cursor, Contacts._ID));
        bean.setDisplayName(getString(cursor, Contacts.DISPLAY_NAME));
        bean.setHasPhoneNumber(getInt(cursor, Contacts.HAS_PHONE_NUMBER));
        bean.setTimesContacted(getInt(cursor, Contacts.TIMES_CONTACTED));
        bean.setLastTimeContacted(getLong(cursor, Contacts.LAST_TIME_CONTACTED));
        bean.setStarred(getInt(cursor, Contacts.STARRED));
        bean.setCustomRingtone(getString(cursor, Contacts.CUSTOM_RINGTONE));
        bean.setSendToVoicemail(getInt(cursor, Contacts.SEND_TO_VOICEMAIL));
        bean.setDate(getLong(cursor, Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
        // The contact id as text, bound as the first argument of every follow-up query.
        String[] args = new String[]{String.valueOf(bean.getId())};

        Cursor c;
        if (full) {
            // One account bean is added per raw contact joined to this contact, in provider order,
            // so two raw contacts in the same account give two equal entries.
            c = queryUri(context, RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?", args, null);
            if (c != null) {
                while (c.moveToNext()) {
                    ContactAccountBean account = new ContactAccountBean();
                    account.setName(getString(c, RawContacts.ACCOUNT_NAME));
                    account.setType(getString(c, RawContacts.ACCOUNT_TYPE));
                    bean.getAccountList().add(account);
                }
                c.close();
            }
            // The full read takes every Data row of the contact across all its raw contacts, and
            // readData ignores kinds it does not know.
            c = queryUri(context, Data.CONTENT_URI, Data.CONTACT_ID + " = ?", args, null);
        } else {
            // List mode binds four arguments: the contact id, then the phone, email and photo
            // mimetypes. For example contact 7 gives 7 followed by those three types.
            c = queryUri(context, Data.CONTENT_URI, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " IN (?,?,?)",
                    new String[]{args[0], LIST_MIMETYPES[0], LIST_MIMETYPES[1], LIST_MIMETYPES[2]}, null);
        }
        if (c != null) {
            while (c.moveToNext()) {
                readData(c, bean);
            }
            c.close();
        }
        return bean;
    }

    // One Data row into the matching list of the bean.
    private void readData(Cursor c, ContactBean bean) {
        // Rows from every raw contact land in the same lists, so a phone stored on two raw
        // contacts appears twice. A mimetype that no branch matches adds nothing.
        String mimeType = getString(c, Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactStructuredNameBean item = new ContactStructuredNameBean();
            item.setDisplayName(getString(c, StructuredName.DISPLAY_NAME));
            item.setGivenName(getString(c, StructuredName.GIVEN_NAME));
            item.setFamilyName(getString(c, StructuredName.FAMILY_NAME));
            item.setPrefix(getString(c, StructuredName.PREFIX));
            item.setMiddleName(getString(c, StructuredName.MIDDLE_NAME));
            item.setSuffix(getString(c, StructuredName.SUFFIX));
            item.setPhoneticGivenName(getString(c, StructuredName.PHONETIC_GIVEN_NAME));
            item.setPhoneticMiddleName(getString(c, StructuredName.PHONETIC_MIDDLE_NAME));
            item.setPhoneticFamilyName(getString(c, StructuredName.PHONETIC_FAMILY_NAME));
            // Several name rows, for example one per raw contact, all go into the name list.
            add(c, bean.getStruNameList(), item);
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactPhoneBean item = new ContactPhoneBean();
            item.setNumber(getString(c, Phone.NUMBER));
            item.setType(getInt(c, Phone.TYPE));
            item.setLabel(getString(c, Phone.LABEL));
            add(c, bean.getPhoneList(), item);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEmailBean item = new ContactEmailBean();
            item.setData(getString(c, Email.ADDRESS));
            item.setType(getInt(c, Email.TYPE));
            item.setLabel(getString(c, Email.LABEL));
            add(c, bean.getMailList(), item);
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactImBean item = new ContactImBean();
            // Im keeps the protocol number and the custom protocol text, and both are written back
            // unchanged.
            item.setData(getString(c, Im.DATA));
            item.setProtocol(getInt(c, Im.PROTOCOL));
            item.setCprotocol(getString(c, Im.CUSTOM_PROTOCOL));
            add(c, bean.getImList(), item);
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactNicknameBean item = new ContactNicknameBean();
            item.setName(getString(c, Nickname.NAME));
            item.setType(getInt(c, Nickname.TYPE));
            item.setLabel(getString(c, Nickname.LABEL));
            add(c, bean.getNickList(), item);
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactNoteBean item = new ContactNoteBean();
            item.setNote(getString(c, Note.NOTE));
            add(c, bean.getNoteList(), item);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactOrganizationBean item = new ContactOrganizationBean();
            item.setCompany(getString(c, Organization.COMPANY));
            item.setType(getInt(c, Organization.TYPE));
            item.setLabel(getString(c, Organization.LABEL));
            item.setTitle(getString(c, Organization.TITLE));
            item.setDepartment(getString(c, Organization.DEPARTMENT));
            item.setJob(getString(c, Organization.JOB_DESCRIPTION));
            item.setPhoneticName(getString(c, Organization.PHONETIC_NAME));
            item.setOfficeLocation(getString(c, Organization.OFFICE_LOCATION));
            add(c, bean.getOrgList(), item);
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactEventBean item = new ContactEventBean();
            // The event date stays as the provider's text; it is neither parsed nor checked.
            item.setDate(getString(c, Event.START_DATE));
            item.setType(getInt(c, Event.TYPE));
            item.setLabel(getString(c, Event.LABEL));
            add(c, bean.getEventList(), item);
        } else if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactRelationBean item = new ContactRelationBean();
            item.setName(getString(c, Relation.NAME));
            item.setType(getInt(c, Relation.TYPE));
            item.setLabel(getString(c, Relation.LABEL));
            add(c, bean.getRelaList(), item);
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactStructuredPostalBean item = new ContactStructuredPostalBean();
            // Both the formatted address and its separate parts are kept, and addData writes all
            // of them back.
            item.setAddress(getString(c, StructuredPostal.FORMATTED_ADDRESS));
            item.setType(getInt(c, StructuredPostal.TYPE));
            item.setLabel(getString(c, StructuredPostal.LABEL));
            item.setStreet(getString(c, StructuredPostal.STREET));
            item.setPobox(getString(c, StructuredPostal.POBOX));
            item.setNeighborhood(getString(c, StructuredPostal.NEIGHBORHOOD));
            item.setCity(getString(c, StructuredPostal.CITY));
            item.setRegion(getString(c, StructuredPostal.REGION));
            item.setPostcode(getString(c, StructuredPostal.POSTCODE));
            item.setCountry(getString(c, StructuredPostal.COUNTRY));
            add(c, bean.getPostalList(), item);
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactWebsiteBean item = new ContactWebsiteBean();
            item.setUrl(getString(c, Website.URL));
            item.setType(getInt(c, Website.TYPE));
            item.setLabel(getString(c, Website.LABEL));
            add(c, bean.getWebList(), item);
        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactGroupBean item = new ContactGroupBean();
            // Only the group row id is kept, not the group's title.
            item.setRowId(getLong(c, GroupMembership.GROUP_ROW_ID));
            add(c, bean.getGroupList(), item);
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // The first raw contact with a photo gives the contact's photo.
            if (bean.getPhoto() == null) bean.setPhoto(getBlob(c, Photo.PHOTO));
        }
    }

    private void add(Cursor c, List<IBackupBean> list, IBackupBean item) {
        // Each detail keeps its Data row _id as its id.
        item.setId(getLong(c, Data._ID));
        list.add(item);
    }

    /************************************************************************************************************************************
     * Write
     ***********************************************************************************************************************************/
    // A new raw contact (in the first kept account, else local) with one Data row per detail.
    @Override
    public boolean insert(Context context, IBackupBean b) {
        if (context == null || b == null) return false;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Operation 0 must be the raw contact insert, because every Data insert built by addData
        // with rawId -1 back-references its result for the raw contact id. A bean with one name,
        // two phones and nothing else gives a batch of four operations, all applied in one
        // applyBatch call.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValues(toValues(context, true, b)).build());
        addData(ops, (ContactBean) b, -1);
        ContentProviderResult[] results = applyBatch(context, ops);
        // A failed batch, an empty result or a result without a uri reports false, and the bean id
        // is then left as it was.
        if (results == null || results.length == 0 || results[0].uri == null) return false;
        // The new contact id is the one the raw contact was joined to.
        Cursor c = queryUri(context, results[0].uri, null, null, null);
        if (c != null) {
            // results[0].uri addresses the new raw contact, so its CONTACT_ID gives the aggregate
            // contact. If this read fails, the insert still reports true with the bean id
            // unchanged.
            if (c.moveToFirst()) b.setId(getLong(c, RawContacts.CONTACT_ID));
            c.close();
        }
        return true;
    }

    @Override
    public boolean restore(Context context, IBackupBean dbBean, IBackupBean newBean) {
        // A missing device contact means an insert. Otherwise the device contact keeps its id and
        // takes newBean's details, so newBean must be a ContactBean.
        if (dbBean == null) return insert(context, newBean);
        return updateContact(context, dbBean, (ContactBean) newBean);
    }

    // The device contact oldBean takes newBean's details: its Data rows of these kinds are replaced
    // on its first raw contact, and the flags are set on the contact.
    public boolean updateContact(Context context, IBackupBean oldBean, ContactBean newBean) {
        if (context == null || oldBean == null || newBean == null) return false;
        List<Long> rawIds = new ArrayList<Long>();
        // Every raw contact of the device contact is collected; a contact with none gives false
        // before anything is written.
        Cursor c = queryUri(context, RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?",
                new String[]{String.valueOf(oldBean.getId())}, null);
        if (c != null) {
            while (c.moveToNext()) rawIds.add(getLong(c, RawContacts._ID));
            c.close();
        }
        if (rawIds.isEmpty()) return false;

        // The device photo stays unless the new bean brings one (cloud contacts carry only a url).
        int kinds = newBean.getPhoto() != null ? MIMETYPES.length : MIMETYPES.length - 1;
        // Photo is the last of the 13 MIMETYPES entries, so kinds 12 drops exactly the photo. The
        // loop builds one placeholder per kind, e.g. kinds 3 would give ?,?,?.
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < kinds; i++) in.append(i == 0 ? "?" : ",?");
        String selection = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " IN (" + in + ")";
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Long rawId : rawIds) {
            // Argument 0 is the raw contact id, and arguments 1 to kinds are the first kinds
            // mimetypes, so args has kinds + 1 entries: 14 with a photo.
            String[] args = new String[kinds + 1];
            args[0] = String.valueOf(rawId);
            System.arraycopy(MIMETYPES, 0, args, 1, kinds);
            // One delete per raw contact clears these kinds on every raw contact of the contact,
            // while the new details are added to the first one only.
            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(selection, args).build());
        }
        // The deletes come before the inserts in the batch, so they do not remove the rows added
        // next. This update writes the flags to the Contacts row, without any account values.
        ops.add(ContentProviderOperation.newUpdate(getUriWithId(context, oldBean.getId()))
                .withValues(toValues(context, false, newBean)).build());
        // rawIds.get(0) is the first raw contact the query returned; no sort order was asked for.
        addData(ops, newBean, rawIds.get(0));
        // True only says the batch ran without a caught exception; the row counts in its results
        // are not checked.
        return applyBatch(context, ops) != null;
    }

    private ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> ops) {
        try {
            // Sends all operations to the contacts authority in one call. Any caught exception
            // gives null, which every caller treats as failure.
            return context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    // A Data insert for the raw contact rawId, or for the raw contact inserted by operation 0 when rawId < 0.
    private ContentProviderOperation.Builder newData(long rawId, String mimeType) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        // The back reference takes the row id from result 0's uri when the batch runs.
        if (rawId < 0) builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        else builder.withValue(Data.RAW_CONTACT_ID, rawId);
        // Every detail row carries its mimetype, which is how readData sorts it back into the
        // right list.
        return builder.withValue(Data.MIMETYPE, mimeType);
    }

    private void addData(List<ContentProviderOperation> ops, ContactBean bean, long rawId) {
        // Detail rows are added in a fixed order, names first and the photo last, and each list in
        // its stored order. Every withValue carries the bean value as it is, nulls included.
        for (IBackupBean b : bean.getStruNameList()) {
            ContactStructuredNameBean item = (ContactStructuredNameBean) b;
            ops.add(newData(rawId, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, item.getDisplayName())
                    .withValue(StructuredName.GIVEN_NAME, item.getGivenName())
                    .withValue(StructuredName.FAMILY_NAME, item.getFamilyName())
                    .withValue(StructuredName.PREFIX, item.getPrefix())
                    .withValue(StructuredName.MIDDLE_NAME, item.getMiddleName())
                    .withValue(StructuredName.SUFFIX, item.getSuffix())
                    .withValue(StructuredName.PHONETIC_GIVEN_NAME, item.getPhoneticGivenName())
                    .withValue(StructuredName.PHONETIC_MIDDLE_NAME, item.getPhoneticMiddleName())
                    .withValue(StructuredName.PHONETIC_FAMILY_NAME, item.getPhoneticFamilyName()).build());
        }
        // A contact without a name row keeps its display name as the name.
        if (bean.getStruNameList().isEmpty() && bean.getDisplayName() != null) {
            // Only the display name is set on this fallback row, e.g. a bean with display name
            // "Home" and no name rows gets one name row holding just "Home".
            ops.add(newData(rawId, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, bean.getDisplayName()).build());
        }
        for (IBackupBean b : bean.getPhoneList()) {
            ContactPhoneBean item = (ContactPhoneBean) b;
            // Phone, email and the other typed kinds write the type and the label side by side, so
            // a custom label survives along with its type number.
            ops.add(newData(rawId, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, item.getNumber())
                    .withValue(Phone.TYPE, item.getType()).withValue(Phone.LABEL, item.getLabel()).build());
        }
        for (IBackupBean b : bean.getMailList()) {
            ContactEmailBean item = (ContactEmailBean) b;
            ops.add(newData(rawId, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, item.getData())
                    .withValue(Email.TYPE, item.getType()).withValue(Email.LABEL, item.getLabel()).build());
        }
        for (IBackupBean b : bean.getImList()) {
            ContactImBean item = (ContactImBean) b;
            ops.add(newData(rawId, Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, item.getData())
                    .withValue(Im.PROTOCOL, item.getProtocol()).withValue(Im.CUSTOM_PROTOCOL, item.getCprotocol()).build());
        }
        for (IBackupBean b : bean.getNickList()) {
            ContactNicknameBean item = (ContactNicknameBean) b;
            ops.add(newData(rawId, Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, item.getName())
                    .withValue(Nickname.TYPE, item.getType()).withValue(Nickname.LABEL, item.getLabel()).build());
        }
        for (IBackupBean b : bean.getNoteList()) {
            ops.add(newData(rawId, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, ((ContactNoteBean) b).getNote()).build());
        }
        for (IBackupBean b : bean.getOrgList()) {
            ContactOrganizationBean item = (ContactOrganizationBean) b;
            ops.add(newData(rawId, Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, item.getCompany())
                    .withValue(Organization.TYPE, item.getType()).withValue(Organization.LABEL, item.getLabel())
                    .withValue(Organization.TITLE, item.getTitle()).withValue(Organization.DEPARTMENT, item.getDepartment())
                    .withValue(Organization.JOB_DESCRIPTION, item.getJob())
                    .withValue(Organization.PHONETIC_NAME, item.getPhoneticName())
                    .withValue(Organization.OFFICE_LOCATION, item.getOfficeLocation()).build());
        }
        for (IBackupBean b : bean.getEventList()) {
            ContactEventBean item = (ContactEventBean) b;
            ops.add(newData(rawId, Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, item.getDate())
                    .withValue(Event.TYPE, item.getType()).withValue(Event.LABEL, item.getLabel()).build());
        }
        for (IBackupBean b : bean.getRelaList()) {
            ContactRelationBean item = (ContactRelationBean) b;
            ops.add(newData(rawId, Relation.CONTENT_ITEM_TYPE).withValue(Relation.NAME, item.getName())
                    .withValue(Relation.TYPE, item.getType()).withValue(Relation.LABEL, item.getLabel()).build());
        }
        for (IBackupBean b : bean.getPostalList()) {
            ContactStructuredPostalBean item = (ContactStructuredPostalBean) b;
            ops.add(newData(rawId, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, item.getAddress())
                    .withValue(StructuredPostal.TYPE, item.getType()).withValue(StructuredPostal.LABEL, item.getLabel())
                    .withValue(StructuredPostal.STREET, item.getStreet()).withValue(StructuredPostal.POBOX, item.getPobox())
                    .withValue(StructuredPostal.NEIGHBORHOOD, item.getNeighborhood())
                    .withValue(StructuredPostal.CITY, item.getCity()).withValue(StructuredPostal.REGION, item.getRegion())
                    .withValue(StructuredPostal.POSTCODE, item.getPostcode())
                    .withValue(StructuredPostal.COUNTRY, item.getCountry()).build());
        }
        for (IBackupBean b : bean.getWebList()) {
            ContactWebsiteBean item = (ContactWebsiteBean) b;
            ops.add(newData(rawId, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, item.getUrl())
                    .withValue(Website.TYPE, item.getType()).withValue(Website.LABEL, item.getLabel()).build());
        }
        for (IBackupBean b : bean.getGroupList()) {
            // Group row ids are written as stored, so they point at whatever groups carry those
            // ids on this device.
            ops.add(newData(rawId, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, ((ContactGroupBean) b).getRowId()).build());
        }
        // Skipped when there is no photo, matching updateContact, which then leaves the existing
        // photo rows in place.
        if (bean.getPhoto() != null) {
            ops.add(newData(rawId, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, bean.getPhoto()).build());
        }
    }

    // The contact flags; on insert also the raw contact's account (the first one kept, else local).
    @Override
    public ContentValues toValues(Context context, boolean isInsert, IBackupBean b) {
        if (b == null) return null;
        ContactBean bean = (ContactBean) b;
        ContentValues cv = new ContentValues();
        if (isInsert) {
            // Only the first account counts, e.g. accounts [A, B] put A's name and type on the new
            // raw contact. A null or empty list puts null for both.
            ContactAccountBean account = bean.getAccountList() != null && !bean.getAccountList().isEmpty()
                    ? (ContactAccountBean) bean.getAccountList().get(0) : null;
            cv.put(RawContacts.ACCOUNT_NAME, account != null ? account.getName() : null);
            cv.put(RawContacts.ACCOUNT_TYPE, account != null ? account.getType() : null);
        }
        // These three flags are written on every call: on insert to the new raw contact, and on
        // update to the Contacts row that updateContact targets.
        cv.put(RawContacts.STARRED, bean.getStarred());
        cv.put(RawContacts.CUSTOM_RINGTONE, bean.getCustomRingtone());
        cv.put(RawContacts.SEND_TO_VOICEMAIL, bean.getSendToVoicemail());
        return cv;
    }
}
