/*
 * Singleton access to the app's SQLite database, opened once through the shared SqliteHelper. Each
 * insert runs as its own single-row transaction. Queries return a raw cursor to the caller.
 * close() releases the helper and the database and clears the singleton, so the next getInstance
 * call builds a new wrapper.
 */
package com.talmeria.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBUtil {
	private SQLiteDatabase sqLiteDatabase;
	private SqliteHelper sqliteHelper;
	private static DBUtil instance;
	private Context context;

	/**
	 * Opens the database at construction, so later calls reuse one connection until close().
	 */
	private DBUtil(Context context) {
		this.context = context;
		sqliteHelper = SqliteHelper.getInstance(context);
		sqLiteDatabase = sqliteHelper.getReadableDatabase();
	}

	/**
	 * Only the first caller's Context is kept. Later contexts are ignored until close() clears the
	 * instance.
	 */
	public static synchronized DBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DBUtil(context);
		}
		return instance;
	}

	public void close() {
		sqliteHelper.close();
		sqliteHelper = null;
		sqLiteDatabase.close();
		sqLiteDatabase = null;
		// Without this reset, getInstance would keep returning a wrapper whose database field is
		// null.
		instance = null;
	}
	
	public void insertArticleContent(ContentValues values){
		sqLiteDatabase.beginTransaction();
		sqLiteDatabase.insert(SqliteHelper.TABLE_ARTICLE_CONTENT, null, values);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		Log.e("insertArticleContent", "insertArticleContent--->finish");
	}
	
	public void insertArticleList(ContentValues values){
		sqLiteDatabase.beginTransaction();
		sqLiteDatabase.insert(SqliteHelper.TABLE_ARTICLE_LIST, null, values);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();		
		Log.e("insertArticleList", "insertArticleList--->finish");
	}
	
	public Cursor selectArticle(String sql,String[]selectionArgs){
		// The caller owns the returned cursor and must close it.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, selectionArgs);
		return cursor;
	}
	
	public void deleteArticle(String table,String whereClause,String[] whereArgs){
		// The number of deleted rows returned by delete is discarded.
		sqLiteDatabase.delete(table, whereClause, whereArgs);
	}
}
