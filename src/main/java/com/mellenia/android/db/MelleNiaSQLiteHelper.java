/*
 * SQLite helper that keeps one database file under the app's external-storage directory, with a
 * single shared connection. initialize must run first: it checks that storage is mounted, creates
 * the folder and an empty file, builds the singleton and opens the connection through getDatabase,
 * which creates the MobileXJ table. An upgrade reads all MobileXJ rows, drops and recreates the
 * table at the new version, then saves the rows back through MobileXJDao. close clears both the
 * connection and the instance, so initialize must run again before further use.
 */
package com.mellenia.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.android.module.log.Logger;
import com.mellenia.android.ui.util.ShareHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MelleNiaSQLiteHelper extends SQLiteOpenHelper {
	private static final String TAG = MelleNiaSQLiteHelper.class.getSimpleName();

	/**
	 * Shared connection, either opened by getDatabase or handed in through onCreate.
	 */
	private static SQLiteDatabase 	sDatabase 			= null;
	/**
	 * Absolute path built from ShareHelper constants; the helper's constructor and getDatabase
	 * both use this file.
	 */
	private static final String		DB_PATH				= 
		ShareHelper.ROOT_DIR + ShareHelper.APP_DIR + "mellenia_sql.db";
	private static MelleNiaSQLiteHelper
									sInstance			= null;

	public static final MelleNiaSQLiteHelper getInstance() {
		return sInstance;
	}

	private MelleNiaSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		Logger.v(TAG, "MelleNiaSQLiteHelper(), version: " + version);
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db != null) {
			Logger.v(TAG, "onCreate(), version: " + db.getVersion());
			sDatabase = db;
			createTable(db);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.v(TAG, "onUpgrade(), version: " + db.getVersion() + ", " + oldVersion + ", " + newVersion);
		// Rows are read before the drop so they survive the rebuild. With a null filter queryList
		// returns every row, newest first, with results decoded.
		List<MobileXJBean> list = MobileXJDao.queryList(db, null);
		
		rebuildTable(db, newVersion);

		if (list != null) {
			for(MobileXJBean bean : list) {
				// The rebuilt table is empty, so each save inserts and re-encodes the result. _id
				// is not copied, so the rows get new ids.
				MobileXJDao.save(db, bean);
			}
		}
	}
	
	private static void createTable(SQLiteDatabase db) throws SQLException {
		if(db != null){
			String sSql = "CREATE TABLE IF NOT EXISTS MobileXJ (_id INTEGER PRIMARY KEY AUTOINCREMENT, mobile TEXT, result TEXT, date INTEGER);";

			db.execSQL(sSql);
			// A database at version 0 is upgraded to 1 through onUpgrade. The rebuild there sets
			// version 1 before calling onCreate again, so this branch does not recurse. It is
			// skipped while the singleton does not exist yet.
			if(db.getVersion() < 1){
				if(MelleNiaSQLiteHelper.getInstance() != null) {
					MelleNiaSQLiteHelper.getInstance().onUpgrade(db, db.getVersion(), 1);
					Logger.v(TAG, "createTable(), " + db.getVersion() + ", " + sSql);
				}
			}
		}
	}
	
	private void rebuildTable(SQLiteDatabase db, int version) {
		dropTable(db);
		// The version is set before onCreate so the nested createTable sees version 1 and skips
		// the upgrade branch.
		db.setVersion(version);
		onCreate(db);
	}
	
	private void dropTable(SQLiteDatabase db) {						
		if(db != null){
			db.execSQL("DROP TABLE IF EXISTS MobileXJ");
		}
	}

	public static void initialize(Context context) {
		Logger.v(TAG, "initialize()");
		if (sInstance == null) {
			Logger.v(TAG, "initialize() mInstance == null");
			// Removed storage, or any state other than mounted, leaves sInstance null, so DAO
			// calls find no database.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)){//未挂载SD卡
				Logger.e(TAG, "initialize(), removed");
		        return;
			} else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//未挂载SD卡
				Logger.e(TAG, "initialize(), mounted");
		        return;
		    }

		    final File file = new File(DB_PATH);
			String strParentPath = file.getParent();
			File parentDir = new File(strParentPath);
			if (!parentDir.isDirectory()){
				parentDir.mkdirs();
			}
			
			// The empty file is created up front; if creation fails or throws, no helper is built.
			if (!file.isFile()) {
				boolean result = false;
				try {
					result = file.createNewFile();
					if (!result) {
						Logger.e(TAG, "initialize(), createNewFile failed");
						return;
					}
				} catch(IOException ioex) {
					ioex.printStackTrace();
					Logger.e(TAG, "initialize(), createNewFile IOException");
					return;
				}
			}
			
			sInstance = new MelleNiaSQLiteHelper(context, DB_PATH, null, 1);
		}
		
		// Runs on every call, opening the shared connection again if an earlier open failed.
		sInstance.getDatabase();
	}

	public SQLiteDatabase getDatabase() {
		if (sDatabase == null) {
			try {
				sDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
				Logger.v(TAG, "getDatabase(), mSqliteDb " + (sDatabase == null ? " != null" : " == null"));
				createTable(sDatabase);
			} catch (SQLiteException ex) {
				// Any open or create failure leaves sDatabase null, so the next call tries again.
				sDatabase = null;
				Logger.v(TAG, "getDatabase(), SQLiteException");
			} catch (Exception ex) {
				sDatabase = null;
				Logger.v(TAG, "getDatabase(), Exception");
			}
		}
		if (sDatabase != null) {
			Logger.v(TAG, "getDatabase(), version: " + sDatabase.getVersion());
		}
		return sDatabase;
	}
	
	@Override
	public void close() {
		if (sDatabase != null) {
			sDatabase.close();
		}
		sInstance = null;
		sDatabase = null;
	}
}
