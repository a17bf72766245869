package com.talmeria.main.zmit2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.main.zmit2.dao.base.DBHelp;

/**
 * Shared access to recomment.db through DBHelp, used by the DBManagerXxx table classes.
 */
public class DBManager {

	private static DBManager dbManager;
	private DBHelp dbHelp;

	private DBManager(Context context) {
		dbHelp = DBHelp.getInstance(context.getApplicationContext());
	}

	public static DBManager getInstance(Context context) {
		if (dbManager == null) {
			synchronized (DBManager.class) {
				if (dbManager == null) {
					dbManager = new DBManager(context);
				}
			}
		}
		return dbManager;
	}

	/**
	 * Callers also delete through it and close it when done, so this is the writable database,
	 * opened again after a close.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return dbHelp.getWritableDatabase();
	}

	public long insert(String table, ContentValues values) {
		return dbHelp.getWritableDatabase().insert(table, null, values);
	}
}
