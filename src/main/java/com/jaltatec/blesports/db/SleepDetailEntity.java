/*
 * An ORMLite row of sleep_detail, one per hour of a sleep session; start groups the rows of one
 * session, hour tells them apart, and step holds that hour's movement count.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * sqlite 睡眠明细表: movement count of one hour of the session that began at start.
 */
@DatabaseTable(tableName = "sleep_detail")
public class SleepDetailEntity extends SyncEntity {

	@DatabaseField
	private int start;
	@DatabaseField
	private int hour;
	@DatabaseField
	private int step;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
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
