/*
 * Table access for MobileXJ rows keyed by mobile number, with the result column stored in encoded
 * form. Writes Base64-encode the result and then encrypt it with DesUtils under
 * JLAuth.accPwdKey(), and reads undo those two steps in reverse order. Methods that take a
 * database use the one given, which lets onUpgrade work on the connection being upgraded.
 * Otherwise they fall back to the shared connection from MelleNiaSQLiteHelper.
 */
package com.mellenia.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.common.Base64;
import com.android.module.log.Logger;
import com.mellenia.android.http.util.DesUtils;
import com.mellenia.android.jni.JLAuth;

import java.util.ArrayList;
import java.util.List;

public class MobileXJDao {
	private static final String TAG = MobileXJDao.class.getSimpleName();
	
	
	/**
	 * Null when initialize has not built the helper or the open failed, and the callers then do
	 * nothing.
	 */
	private static SQLiteDatabase getDB() {
		SQLiteDatabase db = null;
		if(MelleNiaSQLiteHelper.getInstance() == null) {
			Logger.e(TAG, "getDB(), MelleNiaSQLiteHelper.getInstance() == null");
		} else {
			db = MelleNiaSQLiteHelper.getInstance().getDatabase();
		}
		return db;
	}
	
	public static List<MobileXJBean> queryList(SQLiteDatabase db, String mobile){
		// Stays null only when no database is available; with a database, no matches give an empty
		// list.
		List<MobileXJBean> list = null;
		if(db == null){
			db = getDB();
		}
		if(db != null){
			String sSql 		= "SELECT * FROM MobileXJ";
			String sCond 		= null;
			if(!TextUtils.isEmpty(mobile)){
				sSql 			+= " WHERE mobile LIKE ? ";
				// Prefix match: for example "138" becomes "138%", which matches every number
				// starting with 138.
				sCond 			= mobile + "%";
			}
			// Newest first by the stored date.
			sSql				+= " ORDER BY date DESC ";
			Cursor cursor		= db.rawQuery(
					sSql, 
					sCond == null ? null : new String[]{ String.valueOf(sCond) });
			list = new ArrayList<MobileXJBean>();
			if(cursor != null){
				if(cursor.getCount() > 0 && cursor.moveToFirst()){
					do{
						list.add(fromCursor(cursor));
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return list;
	}
	
	public static MobileXJBean queryByMobile(String mobile){
		MobileXJBean b = null;
		SQLiteDatabase db = getDB();
		if(db != null){
			// A null or empty number returns null, and if several rows match only the first is
			// read.
			if(mobile != null && mobile.length() > 0){
				String sSql = "SELECT * FROM MobileXJ WHERE mobile =? ";
				Cursor cursor = db.rawQuery(sSql, new String[]{ String.valueOf(mobile) });
				if(cursor != null){
					if(cursor.getCount() > 0 && cursor.moveToFirst()){
						b = fromCursor(cursor);
					}
					cursor.close();
				}
			}
		}
		return b;
	}
	
	public static void save(SQLiteDatabase db, MobileXJBean b){
		if(db == null){
			db = getDB();
		}
		if(db != null && b != null){
			// Beans without a mobile are dropped. An existing number is updated in place, so
			// writes that go through here keep one row per number.
			if(b.mobile != null && b.mobile.length() > 0){
				if(exists(db, b.mobile)){
					update(db, b);						
				}else{
					insert(db, b);
				}
			}
		}
	}
	
	private static boolean exists(SQLiteDatabase db, String mobile){
		boolean exists = false;
		String sSql = "SELECT count(*) FROM MobileXJ WHERE mobile =? ";
		Cursor cursor = db.rawQuery(sSql, new String[]{ String.valueOf(mobile) });
		if(cursor != null){
			if(cursor.moveToFirst()){
				int count = cursor.getInt(0);
				exists = count > 0;
			}
			cursor.close();
		}
		return exists;
	}
	
	private static void insert(SQLiteDatabase db, MobileXJBean b){
		ContentValues values = toContentValues(b);
		db.insert("MobileXJ", null, values);
	}
	
	private static void update(SQLiteDatabase db, MobileXJBean b){
		ContentValues cvs = toContentValues(b);
		// Rewrites mobile, result and date on every row with that number, and leaves _id
		// unchanged.
		db.update("MobileXJ", cvs, "mobile=?", new String[]{ b.mobile });
	}
	
	public static MobileXJBean fromCursor(Cursor cursor){
		MobileXJBean b = null;
		if(cursor != null){
			b = new MobileXJBean();
			b.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			b.mobile 	= cursor.getString(cursor.getColumnIndex("mobile"));
			b.result 	= cursor.getString(cursor.getColumnIndex("result"));
			b.date 		= cursor.getLong(cursor.getColumnIndex("date"));
			// Decrypts before the Base64 decode, the reverse of the order in toContentValues.
			b.result = DesUtils.decrypt(b.result, JLAuth.accPwdKey());
			b.result = Base64.decode(b.result);
		}
		return b;
	}
	
	private static ContentValues toContentValues(MobileXJBean b){
		ContentValues cvs = null;
		if(b != null){
			cvs = new ContentValues();
			String result = Base64.encode(b.result);
			result = DesUtils.encrypt(result, JLAuth.accPwdKey());
			// A date of zero or less is replaced with the current time on the bean itself, so the
			// caller sees the new stamp.
			if(b.date <= 0l){
				b.date = System.currentTimeMillis();
			}
			cvs.put("mobile", 	b.mobile);
			cvs.put("result", 	result);
			cvs.put("date", 	b.date);
		}
		return cvs;
	}
	
}
