/*
 * An ORMLite row of the rank table, where each @DatabaseField becomes a column; type together with
 * user_id says whose value in which ranking a row holds.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * sqlite 排名表: one user's value in a ranking (type 0 is the weekly steps). No id column.
 */
@DatabaseTable(tableName = "rank")
public class RankEntity {

	@DatabaseField
	private int type;
	@DatabaseField
	private String user_id;
	/**
	 * The unit of the value depends on type; for type 0 it is a step count.
	 */
	@DatabaseField
	private int value;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
