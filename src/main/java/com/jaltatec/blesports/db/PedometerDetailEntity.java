/*
 * An ORMLite row of the pedometer_detail table, where each @DatabaseField becomes a column of the
 * same name; a date together with an hour picks out one hour's step count.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * sqlite 计步明细表: steps of one hour of a day, keyed by the guid inherited from SyncEntity.
 */
@DatabaseTable(tableName = "pedometer_detail")
public class PedometerDetailEntity extends SyncEntity {

	@DatabaseField
	private String date;// 日期 (compat form, yyyyMMdd)
	@DatabaseField
	private int hour;// 0..23
	@DatabaseField
	private int step;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
