/*
 * Stores and looks up heart-rate session records through a singleton that gets the heart-rate DAO
 * from DatabaseHelper when it is first built. Records are matched and ordered by their start-time
 * string. Saving skips a record whose start already exists. Lookups find an exact start, the
 * nearest later or earlier start, the newest record, or every start in descending order. The
 * neighbour lookups depend on the start strings sorting in time order as plain text. Query errors
 * are printed and become null or an empty list instead of being thrown.
 */
package com.jaltatec.blesports.hrm;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.HeartRateEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The dao field comes from SyncBiz, and the private constructor fills it with the heart-rate DAO,
 * so every query here runs against that table.
 */
public class HrmBiz extends SyncBiz<HeartRateEntity> {

	private static HrmBiz instance;
	
	private HrmBiz() {
		dao = DatabaseHelper.getHelper().getHeartRateDao();
	}

	/**
	 * Builds the instance on the first call and returns that same instance on every later call.
	 */
	public static HrmBiz getInstance() {
		if (instance == null) {
			instance = new HrmBiz();
		}
		return instance;
	}
	
	/**
	 * Inserts only when no row has this start value, so a duplicate start is dropped without
	 * notice and the first session saved for that start is the one kept.
	 */
	public void saveHrmData(HeartRateEntity entity) {
		List<HeartRateEntity> list = dao.queryForEq(HeartRateEntity.COL_START, entity.getStart());
		if (list == null || list.size() == 0) {
			dao.create(entity);
		}
	}

	/**
	 * Returns the first row whose start equals the argument exactly, or null when no row matches.
	 */
	public HeartRateEntity getHrmDataByStartTime(String compatDateTime) {
		HeartRateEntity ret = null;
		List<HeartRateEntity> list = dao.queryForEq(HeartRateEntity.COL_START, compatDateTime);
		if ((list != null) && (list.size() > 0)) {
			ret = list.get(0);
		}
		return ret;
	}
	
	/**
	 * Filters to starts strictly greater than the argument and sorts them ascending, so the first
	 * row is the next session; e.g. with starts A<B<C, passing B gives C and passing C gives null.
	 */
	public HeartRateEntity getNextHrmData(String compatDateTime) {
		HeartRateEntity entity = null;
		QueryBuilder<HeartRateEntity, String> qb = dao.queryBuilder();
		try {
			qb.where().gt(HeartRateEntity.COL_START, compatDateTime);
			qb.orderBy(HeartRateEntity.COL_START, true);
			entity = dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Mirror of getNextHrmData: it keeps starts strictly less than the argument and sorts them
	 * descending; e.g. with starts A<B<C, passing B gives A and passing A gives null.
	 */
	public HeartRateEntity getPreviousHrmData(String compatDateTime) {
		HeartRateEntity entity = null;
		QueryBuilder<HeartRateEntity, String> qb = dao.queryBuilder();
		try {
			qb.where().lt(HeartRateEntity.COL_START, compatDateTime);
			qb.orderBy(HeartRateEntity.COL_START, false);
			entity = dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Sorts every row by start, newest first, and takes the first one, so an empty table returns
	 * null.
	 */
	public HeartRateEntity getLatestHrmData() {
		HeartRateEntity entity = null;
		QueryBuilder<HeartRateEntity, String> qb = dao.queryBuilder();
		try {
			qb.orderBy(HeartRateEntity.COL_START, false);
			entity = dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Reads only the start column as raw string rows and copies column 0 of each row into the
	 * list, newest first; if an error occurs, the list keeps whatever rows were read before it.
	 */
	public List<String> getAllStartTime() {
		QueryBuilder<HeartRateEntity, String> qb = dao.queryBuilder();
		qb.selectRaw(HeartRateEntity.COL_START);
		qb.orderBy(HeartRateEntity.COL_START, false);
		List<String> ret = new ArrayList<String>();
		try {
			GenericRawResults<String[]> rs = qb.queryRaw();
			for (String[] ss : rs) {
				ret.add(ss[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Creates one sample session with fixed values, a fresh GUID, the current time as its start
	 * and a pending sync status; it calls dao.create directly, so it never checks for an existing
	 * start.
	 */
	public void insertDebugData() {
		HeartRateEntity entity = new HeartRateEntity();
		entity.setAerobic(600);
		entity.setAthletic(120);
		entity.setAvg_bpm(88);
		entity.setBpm_array("66,77,88,99,");
		entity.setDeleted(SyncEntity.DELETED_NO);
		entity.setGuid(Guid.genCompatGuid());
		entity.setKcal(1001.25);
		entity.setMax_bpm(129);
		entity.setStart(DateUtil.formatCompatDateTimeString(DateUtil.getCurrentDate()));
		entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		entity.setTotal_sec(1800);
		entity.setWarmup(300);
		entity.setWeightloss(780);
		
		dao.create(entity);
	}
	
}
