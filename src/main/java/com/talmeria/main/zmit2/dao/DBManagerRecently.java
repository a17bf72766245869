/*
 * Keeps merchant records in the table named by DBTableManager.recently, using the shared
 * DBManager, with one instance created on first use by getInstance. insert writes a RecentlyBean's
 * fields into the DBTableRecently columns. queryRecently pages them back newest first. delect
 * clears the table, and delectItem removes the rows of one merchant. The bean's id always travels
 * through the merchant_id column and never through _id.
 */
package com.talmeria.main.zmit2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.main.zmit2.bean.RecentlyBean;
import com.talmeria.main.zmit2.dao.base.DBTableManager;
import com.talmeria.main.zmit2.dao.base.DBTableRecently;

import java.util.ArrayList;

public class DBManagerRecently {

    private static DBManagerRecently recentlyDBManager;
    private String tableName;
    private DBManager dbManager;

    private DBManagerRecently(Context context) {
        dbManager = DBManager.getInstance(context);
        tableName = DBTableManager.recently.getTableName();
    }

    /**
     * The null check runs before and after the class lock, so only one instance is ever built. The
     * context from the first call is the one passed to DBManager.
     */
    public static DBManagerRecently getInstance(Context context) {
        if (recentlyDBManager == null) {
            synchronized (DBManagerRecently.class) {
                if (recentlyDBManager == null) {
                    recentlyDBManager = new DBManagerRecently(context);
                }
            }
        }
        return recentlyDBManager;
    }

    //====================================方法=======================================

    public void delect() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "delete from " + tableName;
        db.execSQL(sql);
    }

    /**
     * Deletes every row whose merchant_id equals the argument, so a merchant stored several times
     * is removed in one call. If no row matches, the table is left unchanged.
     */
    public void delectItem(int merchantId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "delete from " + tableName + " where merchant_id=" + merchantId;
        db.execSQL(sql);
    }

    public long getCount() {

        // count(*) always yields one row; its first column is read as the total.
        String sql = "select count(*) from " + tableName;
        long len = 0;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            len = cursor.getLong(0);
        }

        cursor.close();
        db.close();
        return len;
    }

    /**
     * bean.id is stored in merchant_id. The _id value is assigned by the autoincrement key, and
     * queryRecently orders by that value.
     */
    public void insert(RecentlyBean bean) {

        ContentValues values = new ContentValues();
        values.put(DBTableRecently.TableField.MERCHANT_ID, bean.id);
        values.put(DBTableRecently.TableField.SCORE, bean.score);
        values.put(DBTableRecently.TableField.ADDRESS, bean.address);
        values.put(DBTableRecently.TableField.NAME, bean.name);
        values.put(DBTableRecently.TableField.TIME, bean.time);
        values.put(DBTableRecently.TableField.CONTENT, bean.content);
        dbManager.insert(tableName, values);
    }


    /**
     * Ordering by _ID descending puts the most recent insert first. limit keeps at most mCount
     * rows, and offset skips the first mOffset rows. For example, mCount 10 and mOffset 20 return
     * the 21st to 30th newest rows. With only 25 rows stored, that is five beans. An offset past
     * the end gives an empty list.
     */
    public ArrayList<RecentlyBean> queryRecently(int mCount, int mOffset) {

        ArrayList<RecentlyBean> recentlyList = new ArrayList<RecentlyBean>();
        SQLiteDatabase database = dbManager.getReadableDatabase();
        String sql = "select * from " + tableName + " order by _ID desc limit " + mCount + " offset " + mOffset;
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            do {
                RecentlyBean bean = new RecentlyBean();
                // The value read from merchant_id goes back into bean.id, mirroring insert.
                bean.id = cursor.getInt(cursor.getColumnIndex(DBTableRecently.TableField.MERCHANT_ID));
                bean.name = cursor.getString(cursor.getColumnIndex(DBTableRecently.TableField.NAME));
                bean.score = cursor.getInt(cursor.getColumnIndex(DBTableRecently.TableField.SCORE));
                bean.address = cursor.getString(cursor.getColumnIndex(DBTableRecently.TableField.ADDRESS));
                bean.time = cursor.getString(cursor.getColumnIndex(DBTableRecently.TableField.TIME));
                bean.content = cursor.getString(cursor.getColumnIndex(DBTableRecently.TableField.CONTENT));
                recentlyList.add(bean);
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
        }
        return recentlyList;
    }
}
