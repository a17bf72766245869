/*
 * Opens the SQLite database recomment.db at schema version 1 through SQLiteOpenHelper, keeping one
 * instance created on first use. Creating and rebuilding tables is handed to DBTableManager.
 */
package com.talmeria.main.zmit2.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelp extends SQLiteOpenHelper{

	private static DBHelp dbHelp;
	
	private DBHelp(Context context) {
		super(context, "recomment.db", null, 1);
	}
	
	public static DBHelp getInstance(Context context){
		if(dbHelp == null){
			synchronized (DBHelp.class) {
				if(dbHelp == null){
					dbHelp = new DBHelp(context);
				}
			}
		}
		return dbHelp;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBTableManager.createAllTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the stored version is lower than the one passed to the constructor, every table is
		// dropped and created again. Existing rows are discarded, not carried over.
		if(oldVersion<newVersion){
			DBTableManager.deleteAllTable(db);
			DBTableManager.createAllTable(db);
		}
	}

}
