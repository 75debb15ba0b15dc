/*
 * ORMLite mapping for the pedometer table, holding a date's step count, active seconds, distance
 * and calories, plus the sync columns from SyncEntity. The COL_ constants repeat the field names,
 * which ORMLite uses as column names by default, so queries can refer to them.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * sqlite 计步表
 * 基本计步数据  根据日期保存
 *
 */
@DatabaseTable(tableName = "pedometer")
public class PedometerEntity extends SyncEntity {

    /**
     * The date column is not the key; guid is. Keeping one row per date is therefore up to the
     * code that writes rows, not the table.
     */
    public static final String COL_DATE = "date";
    public static final String COL_STEP = "step";
    public static final String COL_SECOND = "second";
    public static final String COL_METER = "meter";
    public static final String COL_KCAL = "kcal";


    @DatabaseField
    private String date;// 日期
    @DatabaseField
    private int step;// 步数
    @DatabaseField
    private int second;// 运动持续时间
    @DatabaseField
    private int meter;// 距离
    @DatabaseField
    private double kcal;// 卡路里


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getMeter() {
        return meter;
    }

    public void setMeter(int meter) {
        this.meter = meter;
    }

    public double getKcal() {
        return kcal;
    }

    public void setKcal(double kcal) {
        this.kcal = kcal;
    }

}
