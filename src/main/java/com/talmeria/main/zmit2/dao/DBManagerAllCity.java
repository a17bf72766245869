/*
 * Stores and lists city rows in the table named by DBTableManager.allDbTable, using the shared
 * DBManager obtained in the constructor. getInstance creates one instance on first use and returns
 * it after that. insertCity writes a CityBean's id, Chinese name and English name into the
 * city_id, name and enName columns, and queryCity reads them back under the same names. These
 * literal names must match DBTableAllCity.TableField.
 */
package com.talmeria.main.zmit2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.main.zmit2.bean.CityBean;
import com.talmeria.main.zmit2.dao.base.DBTableManager;

import java.util.ArrayList;

public class DBManagerAllCity
{
    private static DBManagerAllCity cityDBManager;
    private String tableName;
    private DBManager dbManager;

    /**
     * Private, so getInstance is the only way to build an instance.
     */
    private DBManagerAllCity(Context context) {
        dbManager = DBManager.getInstance(context);
        tableName = DBTableManager.allDbTable.getTableName();
    }

    /**
     * The null check runs both before and after taking the class lock, so two threads calling at
     * the same time still create only one object. The context from the first call is the one
     * passed to DBManager; contexts passed later are ignored.
     */
    public static DBManagerAllCity getInstance(Context context) {
        if (cityDBManager == null)
        {
            synchronized (DBManagerAllCity.class)
            {
                if (cityDBManager == null)
                {
                    cityDBManager = new DBManagerAllCity(context);
                }
            }
        }
        return cityDBManager;
    }

    /**
     * 返回对应表的数据数量;
     */
    public long getCount() {

        // count(*) returns a single row with a single column, and that value is read as a long.
        // len stays 0 only if the cursor has no first row.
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
     * Each call adds a new row. Only the autoincrement _id is a key, so inserting the same city
     * twice stores it twice.
     */
    public void insertCity(CityBean mCityBean) {

        ContentValues values = new ContentValues();

        values.put("city_id", mCityBean.getId());
        values.put("name", mCityBean.getCnName());
        values.put("enName", mCityBean.getEnName());

        dbManager.insert(tableName, values);
    }

    /**
     * Removes every row but keeps the table, so getCount returns 0 afterwards.
     */
    public void delect() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "delete from " + tableName;
        db.execSQL(sql);
    }

    /**
     * Builds one CityBean per row. An empty table gives an empty list.
     */
    public ArrayList<CityBean> queryCity() {

        ArrayList<CityBean> cityList = new ArrayList<CityBean>();
        SQLiteDatabase database = dbManager.getReadableDatabase();
        String sql = "select * from " + tableName;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {

            do {

                CityBean bean = new CityBean();

                bean.setId(cursor.getInt(cursor.getColumnIndex("city_id")));
                bean.setCnName(cursor.getString(cursor.getColumnIndex("name")));
                bean.setEnName(cursor.getString(cursor.getColumnIndex("enName")));

                cityList.add(bean);

            } while (cursor.moveToNext());

            cursor.close();
            database.close();
        }
        return cityList;
    }
}
