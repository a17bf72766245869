/*
 * Defines the schema for two cached article tables, article_content and article_list, in one
 * versioned database. onCreate builds both tables. onUpgrade drops them and rebuilds them, so any
 * version change discards all cached rows rather than migrating them. getInstance shares one
 * helper, which DBUtil uses to open its connection.
 */
package com.talmeria.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "talmeriaDatabase.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which wipes
	 * both tables.
	 */
	public static final int VERSION = 3;
	public static final String TABLE_ARTICLE_CONTENT = "article_content";
	public static final String TABLE_ARTICLE_LIST = "article_list";

	private Context context;

	private static SqliteHelper mInstance;

	/**
	 * Public, so code can still create helpers apart from the shared one returned by getInstance.
	 */
	public SqliteHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The first Context passed is kept for the life of the process.
	 */
	public static synchronized SqliteHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Despite the variable name, this builds the article_content table, which holds full posts
		// with author details and favourite fields.
		String sql_create_list = "create table if not exists "
				+ TABLE_ARTICLE_CONTENT + "("
				+ "_id integer primary key autoincrement,"
				+ "order_id integer,"
				+ "board_id integer,"
				+ "boards_name text,"
				+ "boards_name_en text,"
				+ "group_id integer,"
				+ "article_id integer,"
				+ "author text,"
				+ "nickname text,"
				+ "head_img_url text,"
				+ "posttime text,"
				+ "title text,"
				+ "read_num text,"
				+ "reply_num text,"
				+ "content text,"
				+ "isfav text,"
				+ "fav_id text,"
				+ "source text" + ");";
		db.execSQL(sql_create_list);

		// Builds the article_list table, which holds list entries with the request type, an image
		// count and a serialized image list.
		String sql_create_content = "create table if not exists "
				+ TABLE_ARTICLE_LIST + "("
				+ "_id integer primary key autoincrement,"
				+ "order_id integer,"
				+ "req_type text,"
				+ "board_id integer,"
				+ "boards_name text,"
				+ "boards_name_en text,"
				+ "group_id integer,"
				+ "article_id integer,"
				+ "author text,"
				+ "posttime text,"
				+ "title text,"
				+ "read_num text,"
				+ "reply_num text,"
				+ "img_num integer," + "img_list text," 
		        + "source text,"
		        + "related_group_id integer" + ");";
		db.execSQL(sql_create_content);
	}

	/**
	 * "if exists" lets this run safely when a table was never created.
	 */
	private void deleteAllTable(SQLiteDatabase db){
		String sql_delete_content="drop table if exists "+TABLE_ARTICLE_CONTENT+";";
		db.execSQL(sql_delete_content);
		String sql_delete_list="drop table if exists "+TABLE_ARTICLE_LIST+";";
		db.execSQL(sql_delete_list);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The framework calls this only when the stored version is lower, so this is true in
		// practice. For example, 2→3 drops both tables and recreates them empty.
		if (oldVersion <= newVersion) {
			deleteAllTable(db);
			onCreate(db);
		}
	}

}
