/*
 * Stores and lists merchant records in the table named by DBTableManager.recomment, using the
 * shared DBManager, with one instance created on first use by getInstance. insert writes a
 * MerchantBean's shop id, name, description, location, average score, average pay and icon into
 * the DBTableRecomment columns. query rebuilds a MerchantBean from each row, using the same
 * constants. delect empties the table, and getCount reports how many rows it holds.
 */
package com.talmeria.main.zmit2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.dao.base.DBTableManager;
import com.talmeria.main.zmit2.dao.base.DBTableRecomment;

import java.util.ArrayList;

public class DBManagerRecomment {

    private static DBManagerRecomment recommentDBManager;
    private String tableName;
    private DBManager dbManager;

    private DBManagerRecomment(Context context) {
        dbManager = DBManager.getInstance(context);
        tableName = DBTableManager.recomment.getTableName();
    }

    /**
     * Checking for null both outside and inside the class lock means concurrent first calls still
     * produce a single instance. The context from the first call is the one handed to DBManager.
     */
    public static DBManagerRecomment getInstance(Context context) {
        if (recommentDBManager == null) {
            synchronized (DBManagerRecomment.class) {
                if (recommentDBManager == null) {
                    recommentDBManager = new DBManagerRecomment(context);
                }
            }
        }
        return recommentDBManager;
    }

    //====================================方法=======================================

    /**
     * 返回对应表的数据数量;
     */
    public long getCount() {

        // count(*) returns exactly one row, and its first column holds the total.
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
     * Each call appends a row. Only _id is a key, so the same shop_id can be stored more than
     * once. getLocation goes into the column named by ADDRESS, which is the location column.
     */
    public void insert(MerchantBean mCityBean) {

        ContentValues values = new ContentValues();

        values.put(DBTableRecomment.TableField.ID, mCityBean.getShop_id());
        values.put(DBTableRecomment.TableField.NAME, mCityBean.getCnName());
        values.put(DBTableRecomment.TableField.DESCRIPTION, mCityBean.getDescription());
        values.put(DBTableRecomment.TableField.ADDRESS, mCityBean.getLocation());
        values.put(DBTableRecomment.TableField.AVG_SCORE, mCityBean.getAvg_score());
        values.put(DBTableRecomment.TableField.AVG_PAY, mCityBean.getAvg_pay());
        values.put(DBTableRecomment.TableField.ICON, mCityBean.getIcon());
        dbManager.insert(tableName, values);
    }

    /**
     * Deletes all rows and keeps the table.
     */
    public void delect() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "delete from " + tableName;
        db.execSQL(sql);
    }

    /**
     * One MerchantBean is built per row. shop_id is read as an int, and every other field as a
     * string; this includes avg_score and avg_pay, which DBTableRecomment declares as text. An
     * empty table gives an empty list.
     */
    public ArrayList<MerchantBean> query() {

        ArrayList<MerchantBean> cityList = new ArrayList<MerchantBean>();
        SQLiteDatabase database = dbManager.getReadableDatabase();
        String sql = "select * from " + tableName;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {

            do {

                MerchantBean bean = new MerchantBean();

                bean.setShop_id(cursor.getInt(cursor.getColumnIndex(DBTableRecomment.TableField.ID)));
                bean.setCnName(cursor.getString(cursor.getColumnIndex(DBTableRecomment.TableField.NAME)));
                bean.setDescription(cursor.getString(cursor.getColumnIndex(DBTableRecomment.TableField.DESCRIPTION)));
                bean.setLocation(cursor.getString(cursor.getColumnIndex(DBTableRecomment.TableField.ADDRESS)));
                bean.setAvg_score(cursor.getString(cursor.getColumnIndex(DBTableRecomment.TableField.AVG_SCORE)));
                bean.setAvg_pay(cursor.getString(cursor.getColumnIndex(DBTableRecomment.TableField.AVG_PAY)));
                bean.setIcon(cursor.getString(cursor.getColumnIndex(DBTableRecomment.TableField.ICON)));

                cityList.add(bean);

            } while (cursor.moveToNext());

            cursor.close();
            database.close();
        }
        return cityList;
    }
}
