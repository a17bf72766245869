/*
 * Describes the recently table: its name, the column-name constants that DBManagerRecently reads
 * and writes, and an insertion-ordered map from each column to its SQL type.
 */
package com.talmeria.main.zmit2.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableRecently extends DBTableBase {

    public static final String TableName = "recently";

    // 必须先对map添加一个主键id
    private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

    static {
        mTableMap.put("_id", "integer primary key autoincrement");
        // merchant_id is a plain integer with no key, so several rows can share one merchant.
        // delectItem removes all of them at once, and the autoincrement _id orders them for
        // paging.
        mTableMap.put(TableField.MERCHANT_ID, "integer");
        mTableMap.put(TableField.NAME, "text");
        mTableMap.put(TableField.SCORE, "integer");
        mTableMap.put(TableField.ADDRESS, "text");
        mTableMap.put(TableField.TIME, "text");
        mTableMap.put(TableField.CONTENT, "text");
    }

    public static class TableField {
        public final static String MERCHANT_ID = "merchant_id";
        public final static String NAME = "name";
        public final static String SCORE = "score";
        public final static String ADDRESS = "address";
        public final static String TIME = "time";
        public final static String CONTENT = "content";


    }

    @Override
    public Map<String, String> getTableMap() {
        return mTableMap;
    }

    @Override
    public String getTableName() {
        return TableName;
    }


}
