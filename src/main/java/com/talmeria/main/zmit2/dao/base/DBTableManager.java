/*
 * Holds one description for each table and applies schema changes across them. createAllTable runs
 * each table's getTableCreateor statement, and deleteAllTable drops each table by name. Both loop
 * over getAllDBTable, so a new table has to be added to that list as well as declared here, or it
 * is never created or dropped.
 */
package com.talmeria.main.zmit2.dao.base;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBTableManager {
    //城市表
    public static DBTableHotCity cityDbTable = new DBTableHotCity();
    public static DBTableAllCity allDbTable = new DBTableAllCity();
    //推荐表
    public static DBTableRecomment recomment = new DBTableRecomment();
    //最近
    public static DBTableRecently recently = new DBTableRecently();

    /**
     * Builds a new list on each call, in a fixed order: hot city, all city, recommended, recently.
     */
    private static ArrayList<DBTableBase> getAllDBTable(){
        ArrayList<DBTableBase> arrayList = new ArrayList<DBTableBase>();

        arrayList.add(cityDbTable);
        arrayList.add(allDbTable);
        arrayList.add(recomment);
        arrayList.add(recently);
        return arrayList;
    }

    public static void createAllTable(SQLiteDatabase db){
        ArrayList<DBTableBase> arrayList = getAllDBTable();
        for (DBTableBase dbTable : arrayList) {
            db.execSQL(dbTable.getTableCreateor());
        }
    }

    public static void deleteAllTable(SQLiteDatabase db) {
        ArrayList<DBTableBase> arrayList = getAllDBTable();
        for (DBTableBase dbTable : arrayList) {
            // IF EXISTS lets the drop go ahead even for a table that was never created.
            db.execSQL("DROP TABLE IF EXISTS " + dbTable.getTableName());
        }
    }
}
