/*
 * ORMLite mapping for the heart_rate table. Rows are keyed by the guid inherited from SyncEntity,
 * together with its deleted, last-modified and sync-status columns. No field sets columnName, so
 * each annotated field becomes a column with the same name as the field.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "heart_rate")
public class HeartRateEntity extends SyncEntity {

	/**
	 * Equals the start field's column name, so queries can filter or order on it without a literal
	 * string.
	 */
	public static final String COL_START = "start";

	@DatabaseField
	private String start;
	/**
	 * Int and double fields are primitives and cannot be null, so a value that is never set is
	 * stored as 0.
	 */
	@DatabaseField
	private int total_sec;
	@DatabaseField
	private int warmup;
	@DatabaseField
	private int weightloss;
	@DatabaseField
	private int aerobic;
	@DatabaseField
	private int athletic;
	@DatabaseField
	private int avg_bpm;
	@DatabaseField
	private int max_bpm;
	@DatabaseField
	private double kcal;
	/**
	 * Stored as a single text column. Any series it holds must be encoded into this string and
	 * parsed back out by the code that uses it.
	 */
	@DatabaseField
	private String bpm_array;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public int getTotal_sec() {
		return total_sec;
	}

	public void setTotal_sec(int total_sec) {
		this.total_sec = total_sec;
	}

	public int getWarmup() {
		return warmup;
	}

	public void setWarmup(int warmup) {
		this.warmup = warmup;
	}

	public int getWeightloss() {
		return weightloss;
	}

	public void setWeightloss(int weightloss) {
		this.weightloss = weightloss;
	}

	public int getAerobic() {
		return aerobic;
	}

	public void setAerobic(int aerobic) {
		this.aerobic = aerobic;
	}

	public int getAthletic() {
		return athletic;
	}

	public void setAthletic(int athletic) {
		this.athletic = athletic;
	}

	public int getAvg_bpm() {
		return avg_bpm;
	}

	public void setAvg_bpm(int avg_bpm) {
		this.avg_bpm = avg_bpm;
	}

	public int getMax_bpm() {
		return max_bpm;
	}

	public void setMax_bpm(int max_bpm) {
		this.max_bpm = max_bpm;
	}

	public double getKcal() {
		return kcal;
	}

	public void setKcal(double kcal) {
		this.kcal = kcal;
	}

	public String getBpm_array() {
		return bpm_array;
	}

	public void setBpm_array(String bpm_array) {
		this.bpm_array = bpm_array;
	}

}
