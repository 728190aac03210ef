/*
 * Wraps one content-provider table behind a common set of read, count, write and delete calls, one
 * subclass per backup category. A subclass supplies the table uri and two conversions: toBean for
 * one positioned cursor row, and toValues for one bean. Everything else here builds on those hooks
 * and on queryUri, insertValues, update and delete, which turn provider errors into null, 0 or
 * false instead of throwing. Many public methods are plain aliases of one another for the
 * interfaces callers hold, and the optional sort order set at construction applies only to the
 * list queries.
 */
package com.mellenia.android.backup.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.mellenia.android.backup.bean.IBackupBean;

/**
 * The content-provider DAO every backup category goes through: a cursor plus toBean for reads,
 * toValues for writes. BackupDao, BaseBackup and BaseBackupDao are the views callers hold it by.
 */
public abstract class ProviderDao implements BackupDao, BaseBackup, BaseBackupDao {
    // Shared by the thread list and the message list, so it can only mean "all columns".
    public static final String[] PROJECTION = null;

    /**
     * Only querySelection and the methods built on it pass this order. Counts, single-row reads
     * and row checks use the provider's default order.
     */
    protected String sortOrder = null;

    public ProviderDao() {
    }

    public ProviderDao(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /************************************************************************************************************************************
     * Hooks
     ***********************************************************************************************************************************/
    public abstract Uri getUri(Context context);

    public abstract IBackupBean toBean(Context context, Cursor cursor);

    public abstract ContentValues toValues(Context context, boolean isInsert, IBackupBean b);

    /************************************************************************************************************************************
     * Uris
     ***********************************************************************************************************************************/
    public Uri getUriWithId(Context context, long id) {
        // Appends the id as the last path segment, e.g. id 9 gives the subclass uri followed by
        // /9. A subclass without a uri sends every id-based read, write and delete down its null,
        // 0 or false path.
        Uri uri = getUri(context);
        if (uri == null) return null;
        return ContentUris.withAppendedId(uri, id);
    }

    public Uri getUri(Context context, long id) {
        return getUriWithId(context, id);
    }

    public Uri buildUri(Context context, Long id) {
        return getUriWithId(context, id);
    }

    /************************************************************************************************************************************
     * Queries
     ***********************************************************************************************************************************/
    public Cursor querySelection(Context context, String selection) {
        if (context == null) return null;
        // A null context gives null before getUri is called, so the hook never sees a null context
        // from here.
        return queryUri(context, getUri(context), selection, null, sortOrder);
    }

    public Cursor queryAll(Context context) {
        return querySelection(context, null);
    }

    public Cursor query(Context context) {
        return queryAll(context);
    }

    public Cursor query(Context context, String selection) {
        return querySelection(context, selection);
    }

    public Cursor queryCursor(Context context, String selection) {
        return querySelection(context, selection);
    }

    // All columns of uri; null for a null uri or when the provider refuses the query.
    protected Cursor queryUri(Context context, Uri uri, String selection, String[] args, String order) {
        // Only the exception types caught here are absorbed. The IllegalArgumentException branch
        // returns null without printing, while the other two print their trace first.
        if (context == null || uri == null) return null;
        try {
            return context.getContentResolver().query(uri, PROJECTION, selection, args, order);
        } catch (IllegalArgumentException e) {
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /************************************************************************************************************************************
     * Counts
     ***********************************************************************************************************************************/
    // The row count, 0 without a cursor, and -255 when the permission is missing.
    public int queryCount(Context context, String selection) {
        // Counts rows of the subclass uri in the provider's default order, and countAndClose
        // closes the cursor. IllegalArgumentException and SQLiteException give 0, as a missing
        // cursor does, so only -255 marks a denied permission.
        if (context == null) return 0;
        Uri uri = getUri(context);
        if (uri == null) return 0;
        try {
            return countAndClose(context.getContentResolver().query(uri, PROJECTION, selection, null, null), 0);
        } catch (SecurityException e) {
            return -255;
        } catch (IllegalArgumentException e) {
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getCount(Context context, String selection) {
        return queryCount(context, selection);
    }

    // Counts an explicit uri; -1 when it gives no cursor or throws, so the caller can try the next one.
    public static int getCount(Context context, Uri uri, String selection) {
        // Unlike the instance count, every runtime failure gives -1, a denied permission included,
        // while an empty table gives 0.
        if (context == null || uri == null) return -1;
        try {
            return countAndClose(context.getContentResolver().query(uri, PROJECTION, selection, null, null), -1);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int countAndClose(Cursor cursor, int none) {
        // none is what a missing cursor counts as, so each caller keeps its own marker for having
        // no cursor.
        if (cursor == null) return none;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /************************************************************************************************************************************
     * Rows to beans
     ***********************************************************************************************************************************/
    // null for a null or closed cursor, or one not on a row; the restore merge walks rely on that.
    public IBackupBean readBean(Context context, Cursor cursor) {
        if (cursor == null || cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) return null;
        return toBean(context, cursor);
    }

    public IBackupBean getBean(Context context, Cursor cursor) {
        return readBean(context, cursor);
    }

    public IBackupBean parseCursor(Context context, Cursor cursor) {
        return readBean(context, cursor);
    }

    public IBackupBean readFromCursor(Context context, Cursor cursor) {
        return readBean(context, cursor);
    }

    // Reads the first row of uri and closes the cursor.
    public IBackupBean getBean(Context context, Uri uri, String selection) {
        return getBean(context, uri, selection, null);
    }

    protected IBackupBean getBean(Context context, Uri uri, String selection, String[] args) {
        // The cursor is moved to its first row before readBean, which would give null on a cursor
        // still before that row. Further rows are ignored, and a non-null cursor is always closed.
        Cursor cursor = queryUri(context, uri, selection, args, null);
        if (cursor == null) return null;
        IBackupBean bean = cursor.moveToFirst() ? readBean(context, cursor) : null;
        cursor.close();
        return bean;
    }

    public IBackupBean getBeanById(Context context, Long id) {
        // Reads the row uri built from the id, e.g. id 9 reads uri/9. It returns null when there
        // is no row or no uri.
        if (id == null) return null;
        return getBean(context, getUriWithId(context, id), null);
    }

    /************************************************************************************************************************************
     * Writes
     ***********************************************************************************************************************************/
    public boolean insert(Context context, IBackupBean b) {
        if (context == null) return false;
        return insert(context, getUri(context), b);
    }

    // Inserts into uri and sets the new row id on the bean (RestoreTask ties events to it).
    protected boolean insert(Context context, Uri uri, IBackupBean b) {
        if (context == null || uri == null || b == null) return false;
        // A null result from toValues makes insertValues return null, so the insert reports false
        // without touching the provider.
        Uri newUri = insertValues(context, uri, toValues(context, true, b));
        if (newUri == null) return false;
        try {
            // The new id is taken from the last segment of the returned uri. If that fails to
            // parse, the bean keeps its old id, but the insert still counts as done.
            b.setId(ContentUris.parseId(newUri));
        } catch (NumberFormatException e) {
        }
        return true;
    }

    protected Uri insertValues(Context context, Uri uri, ContentValues cv) {
        // Returns the provider's uri for the new row, or null when any input is null or a caught
        // exception occurs.
        if (context == null || uri == null || cv == null) return null;
        try {
            return context.getContentResolver().insert(uri, cv);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean update(Context context, IBackupBean b) {
        if (context == null || b == null) return false;
        // Updates the single row named by the bean's own id; true needs at least one changed row.
        return update(context, getUriWithId(context, b.getId()), toValues(context, false, b), null, null) > 0;
    }

    protected int update(Context context, Uri uri, ContentValues cv, String selection, String[] args) {
        // Returns the provider's changed-row count, or 0 for null input or a caught exception.
        if (context == null || uri == null || cv == null) return 0;
        try {
            return context.getContentResolver().update(uri, cv, selection, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // dbBean null inserts newBean; otherwise the device row dbBean.getId() takes newBean's values.
    public boolean restore(Context context, IBackupBean dbBean, IBackupBean newBean) {
        if (dbBean == null) return insert(context, newBean);
        if (context == null || newBean == null) return false;
        // The updated row is always dbBean's, never newBean's. With dbBean id 12 and newBean id
        // 40, the row at uri/12 takes the values and row 40 is untouched.
        return update(context, getUriWithId(context, dbBean.getId()), toValues(context, false, newBean), null, null) > 0;
    }

    public boolean save(Context context, IBackupBean b) {
        // Goes through insertOrUpdate with no extra selection, so the bean's id alone decides
        // between update and insert.
        return insertOrUpdate(context, getUri(context), b, null);
    }

    // Updates the row b.getId() under uri when it exists, else inserts into uri.
    protected boolean insertOrUpdate(Context context, Uri uri, IBackupBean b, String selection) {
        if (context == null || uri == null || b == null) return false;
        Uri rowUri = ContentUris.withAppendedId(uri, b.getId());
        // Existence is checked by querying the row uri itself, e.g. bean id 40 probes uri/40. A
        // failed query counts as missing, so that case inserts.
        Cursor cursor = queryUri(context, rowUri, selection, null, null);
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        if (exists) return update(context, rowUri, toValues(context, false, b), selection, null) > 0;
        // On the insert path the bean receives the new row id, which can differ from the id that
        // was probed.
        return insert(context, uri, b);
    }

    /************************************************************************************************************************************
     * Deletes
     ***********************************************************************************************************************************/
    public int delete(Context context, Uri uri, String selection) {
        return delete(context, uri, selection, null);
    }

    protected int delete(Context context, Uri uri, String selection, String[] args) {
        // Returns the provider's deleted-row count, or 0 for null input or a caught exception. A
        // null selection deletes whatever the uri addresses.
        if (context == null || uri == null) return 0;
        try {
            return context.getContentResolver().delete(uri, selection, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean delete(Context context, Uri uri) {
        // True when the provider reports at least one deleted row; the other uri delete names
        // below only forward here.
        return delete(context, uri, null) > 0;
    }

    public boolean deleteByUri(Context context, Uri uri) {
        return delete(context, uri);
    }

    public boolean deleteRecord(Context context, Uri uri) {
        return delete(context, uri);
    }

    public boolean deleteUri(Context context, Uri uri) {
        return delete(context, uri);
    }

    public boolean deleteBean(Context context, IBackupBean b) {
        if (b == null) return false;
        // Deletes by the bean's id appended to this DAO's uri; a null bean gives false.
        return delete(context, getUriWithId(context, b.getId()));
    }

    public int deleteAlarms(Context context, String selection) {
        // Deletes the rows of this DAO's own uri that match the selection and returns their count.
        return delete(context, getUri(context), selection);
    }

    /************************************************************************************************************************************
     * Cursor helpers: 0 or null when the column is absent
     ***********************************************************************************************************************************/
    protected long getLong(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an unknown column, and these helpers turn that into 0 or
        // null, so toBean can ask for columns a device may not have.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    protected int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    protected String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected byte[] getBlob(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getBlob(index);
    }

    protected boolean hasColumn(Cursor cursor, String column) {
        // A null cursor counts as lacking every column.
        return cursor != null && cursor.getColumnIndex(column) >= 0;
    }

    protected boolean hasColumnValue(Cursor cursor, String column, String value) {
        // True when the column exists and the value is non-null; the value itself is not compared
        // with anything in the cursor.
        return hasColumn(cursor, column) && value != null;
    }

    /************************************************************************************************************************************
     * Selection builders
     ***********************************************************************************************************************************/
    public static void appendSelection(StringBuffer sb, String column, String value, boolean quote) {
        // With quote true the value is escaped as an SQL string literal, e.g. column note and
        // value don't give note = 'don''t'. With quote false it goes in exactly as given, e.g. _id
        // and 5 give _id = 5.
        sb.append(column).append(" = ").append(quote ? DatabaseUtils.sqlEscapeString(value) : value);
    }

    public static void appendSelectionAnd(StringBuffer sb, String column, String value, boolean quote, boolean and) {
        appendSelection(sb, column, value, quote);
        // The AND follows the term, so a caller passes and=true for every term but the last. For
        // example ("a","1",false,true) then ("b","x",true,false) builds a = 1 AND b = 'x'.
        if (and) sb.append(" AND ");
    }
}
