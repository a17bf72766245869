/*
 * Describes the hotCity table with the same four columns as allCity: its name and a map from
 * column to SQL type. DBTableManager creates and drops the table from this description, and
 * DBManagerHotCity uses the matching column literals.
 */
package com.talmeria.main.zmit2.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableHotCity extends DBTableBase
{
    public static final String TableName = "hotCity";

    // 必须先对map添加一个主键id
    private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();
    static
    {
        // Because LinkedHashMap keeps insertion order, _id comes first and the other columns
        // follow in the order they are added.
        mTableMap.put("_id", "integer primary key autoincrement");
        mTableMap.put(TableField.CITY_ID, "integer");
        mTableMap.put(TableField.NAME, "text");
        mTableMap.put(TableField.ENNAME, "text");
    }

    public static class TableField
    {
        public final static String CITY_ID = "city_id";

        public final static String NAME = "name";

        public final static String ENNAME = "enName";

    }

    public DBTableHotCity() {
    }

    @Override
    public String getTableName() {
        return TableName;
    }

    @Override
    public Map<String, String> getTableMap() {
        return mTableMap;
    }

}
