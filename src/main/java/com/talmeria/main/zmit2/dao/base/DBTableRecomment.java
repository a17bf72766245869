/*
 * Describes the recomment table: its name, the column constants used by DBManagerRecomment, and an
 * insertion-ordered map from each column to its SQL type. DBTableManager uses this description to
 * create and drop the table.
 */
package com.talmeria.main.zmit2.dao.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBTableRecomment extends DBTableBase {
    public static final String TableName = "recomment";

    // 必须先对map添加一个主键id
    private static final Map<String, String> mTableMap = new LinkedHashMap<String, String>();

    static {
        mTableMap.put("_id", "integer primary key autoincrement");
        mTableMap.put(TableField.ID, "integer");
        mTableMap.put(TableField.NAME, "text");
        mTableMap.put(TableField.DESCRIPTION, "text");
        mTableMap.put(TableField.ADDRESS, "text");
        mTableMap.put(TableField.ICON, "text");
        // Average score and average pay are stored as text, so DBManagerRecomment reads them back
        // with getString.
        mTableMap.put(TableField.AVG_SCORE, "text");
        mTableMap.put(TableField.AVG_PAY, "text");
    }

    public static class TableField {
        /**
         * Several constants differ from their column names: ID is shop_id, NAME is cnName, and
         * ADDRESS is location. Code should always go through the constants, because the SQL sees
         * only these strings.
         */
        public final static String ID = "shop_id";
        public final static String NAME = "cnName";
        public final static String DESCRIPTION = "description";
        public final static String ADDRESS = "location";
        public final static String ICON = "icon";
        public final static String AVG_SCORE = "avg_score";
        public final static String AVG_PAY = "avg_pay";

    }

    public DBTableRecomment() {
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
