/*
 * An ORMLite row of the sleep table, holding one session's bounds, a date string and its minutes
 * of good sleep, bad sleep and waking.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * sqlite 睡眠表: one sleep session; start and end in seconds over Y2K, good/bad/wake in minutes.
 */
@DatabaseTable(tableName = "sleep")
public class SleepEntity extends SyncEntity {

	@DatabaseField
	private String date;
	@DatabaseField
	private int start;
	/**
	 * end minus start is the session length in seconds, e.g. 28800 for eight hours, while good,
	 * bad and wake count minutes.
	 */
	@DatabaseField
	private int end;
	@DatabaseField
	private int good;
	@DatabaseField
	private int bad;
	@DatabaseField
	private int wake;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public int getBad() {
		return bad;
	}

	public void setBad(int bad) {
		this.bad = bad;
	}

	public int getWake() {
		return wake;
	}

	public void setWake(int wake) {
		this.wake = wake;
	}
}
