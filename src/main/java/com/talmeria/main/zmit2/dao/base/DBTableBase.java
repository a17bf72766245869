package com.talmeria.main.zmit2.dao.base;

import java.util.Map;

/**
 * A table of recomment.db, described by its name and its columns (name to SQL type, in order).
 */
public abstract class DBTableBase {

	public abstract String getTableName();

	public abstract Map<String, String> getTableMap();

	/**
	 * "create table if not exists name (col type, ...)" with the columns in map order.
	 */
	public String getTableCreateor() {
		StringBuilder sql = new StringBuilder("create table if not exists " + getTableName() + " (");
		boolean first = true;
		for (Map.Entry<String, String> column : getTableMap().entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(column.getKey()).append(' ').append(column.getValue());
			first = false;
		}
		return sql.append(")").toString();
	}
}
