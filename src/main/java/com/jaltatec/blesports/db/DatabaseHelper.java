/*
 * ORMLite SQLite helper for sports.db, which has six tables: pedometer, pedometer detail, sleep,
 * sleep detail, heart rate and rank. getHelper returns one shared instance that OpenHelperManager
 * builds against the application context. Each DAO getter builds its RuntimeExceptionDao on first
 * use and caches it in a field. close releases the connections and clears those caches, so the
 * next getter call builds a new DAO. A schema version change drops every table and recreates it,
 * so stored rows do not survive an upgrade.
 */
package com.jaltatec.blesports.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltatec.blesports.BleSportsApplication;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库帮助类 --- 单例
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sports.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, and that drops all six tables
	 * together with their data.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Set on the first getHelper call and returned from then on; close does not reset it.
	 */
	private static DatabaseHelper databaseHelper = null;

	private RuntimeExceptionDao<PedometerEntity, String> PedometerDao = null;
	private RuntimeExceptionDao<PedometerDetailEntity, String> PedometerDetailDao = null;
	private RuntimeExceptionDao<SleepEntity, String> sleepDao = null;
	private RuntimeExceptionDao<SleepDetailEntity, String> sleepDetailDao = null;
	private RuntimeExceptionDao<HeartRateEntity, String> heartRateDao = null;
	/**
	 * This DAO uses Void as its id type, while the other five use String.
	 */
	private RuntimeExceptionDao<RankEntity, Void> rankDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * 单例模式
	 */
	public static DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			// Using the application context ties the helper to the process rather than to any
			// single screen.
			databaseHelper = OpenHelperManager.getHelper(
					BleSportsApplication.getInstance(), DatabaseHelper.class);
		}

		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");

			// Each table is created from its entity's ORMLite annotations. If any one fails, the
			// tables after it are not created, and the error is rethrown unchecked so the database
			// open fails.
			TableUtils.createTable(connectionSource, PedometerEntity.class);
			TableUtils.createTable(connectionSource, PedometerDetailEntity.class);
			TableUtils.createTable(connectionSource, SleepEntity.class);
			TableUtils.createTable(connectionSource, SleepDetailEntity.class);
			TableUtils.createTable(connectionSource, HeartRateEntity.class);
			TableUtils.createTable(connectionSource, RankEntity.class);

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");

			// The true flag ignores errors, so a missing table does not stop the other drops.
			TableUtils
					.dropTable(connectionSource, PedometerEntity.class, true);
			TableUtils.dropTable(connectionSource, PedometerDetailEntity.class, true);
			TableUtils.dropTable(connectionSource, SleepEntity.class, true);
			TableUtils.dropTable(connectionSource, SleepDetailEntity.class, true);
            TableUtils.dropTable(connectionSource, HeartRateEntity.class, true);
            TableUtils.dropTable(connectionSource, RankEntity.class, true);

			// Recreates all six tables, empty, with the current schema. onCreate wraps its own
			// SQLException, so a failure there comes out as a RuntimeException, not through this
			// catch.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
	// 计步表
	public RuntimeExceptionDao<PedometerEntity, String> getPedometerDao() {
		// Built on the first call and reused after that; close sets it back to null. The five
		// getters below follow the same pattern.
		if (PedometerDao == null) {
			PedometerDao = getRuntimeExceptionDao(PedometerEntity.class);
		}
		return PedometerDao;
	}
	// 计步详细表
	public RuntimeExceptionDao<PedometerDetailEntity, String> getPedometerDetailDao() {
		if (PedometerDetailDao == null) {
			PedometerDetailDao = getRuntimeExceptionDao(PedometerDetailEntity.class);
		}
		return PedometerDetailDao;
	}
	// 睡眠表
	public RuntimeExceptionDao<SleepEntity, String> getSleepDao() {
		if (sleepDao == null) {
			sleepDao = getRuntimeExceptionDao(SleepEntity.class);
		}
		return sleepDao;
	}
	// 睡眠详细表
	public RuntimeExceptionDao<SleepDetailEntity, String> getSleepDetailDao() {
		if (sleepDetailDao == null) {
			sleepDetailDao = getRuntimeExceptionDao(SleepDetailEntity.class);
		}
		return sleepDetailDao;
	}
	// 心率表
	public RuntimeExceptionDao<HeartRateEntity, String> getHeartRateDao() {
		if (heartRateDao == null) {
			heartRateDao = getRuntimeExceptionDao(HeartRateEntity.class);
		}
		return heartRateDao;
	}
	// 排名表
	public RuntimeExceptionDao<RankEntity, Void> getRankDao() {
		if (rankDao == null) {
			rankDao = getRuntimeExceptionDao(RankEntity.class);
		}
		return rankDao;
	}


	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The parent closes the connections first. The cached DAOs are then nulled so the getters
		// build new ones if the helper is used again.
		super.close();
		PedometerDao = null;
		PedometerDetailDao = null;
		sleepDao = null;
		sleepDetailDao = null;
        heartRateDao = null;
        rankDao = null;
	}


}
