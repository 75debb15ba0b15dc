/*
 * Stores sleep sessions and sums them per sleep day through a DAO obtained from the database
 * helper. saveSleepData inserts one record per session start and derives the good minutes from the
 * session length. getSleepDataByDate sums the bad, good and awake minutes of all sessions starting
 * in a 24-hour window, and the sleep screen shows that result. One shared instance is created on
 * first use.
 */
package com.jaltatec.blesports.sleep;

import android.util.SparseIntArray;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.Date;
import java.util.List;

public class SleepBiz extends SyncBiz<SleepEntity> {

	private static SleepBiz instance;

	private SleepBiz() {

		dao = DatabaseHelper.getHelper().getSleepDao();
	}

	public static SleepBiz getInstance() {
		if (instance == null) {
			instance = new SleepBiz();
		}
		return instance;
	}

	/**
	 * Good minutes are the session length in minutes minus bad and awake minutes, e.g. 6 hours
	 * with 30 bad and 10 awake gives 360 - 30 - 10 = 320.
	 */
	private int getGoodMinute(int startSleepSecond, int endSleepSecond,
			int wakeMinute, int badMinute) {
		return (endSleepSecond - startSleepSecond) / 60
				- badMinute - wakeMinute;
	}

	public void saveSleepData(int _startSleepSecond, int _endSleepSecond,
			int _wakeMinute, int _badMinute) {
		String date = DateUtil
				.getCompatDateStringFromSecondOverY2k(_startSleepSecond);

		// A session whose start second already exists is skipped, so repeated saves of the same
		// session add nothing.
		List<SleepEntity> dataList = dao
				.queryForEq("start", _startSleepSecond);

		if (dataList == null || dataList.size() == 0) {
			SleepEntity data = new SleepEntity();
			data.setBad(_badMinute);
			data.setDate(date);
			data.setDeleted(SyncEntity.DELETED_NO);
			data.setEnd(_endSleepSecond);
			data.setGood(getGoodMinute(_startSleepSecond, _endSleepSecond,
					_wakeMinute, _badMinute));
			data.setGuid(Guid.genCompatGuid());
			data.setStart(_startSleepSecond);
			data.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
			data.setWake(_wakeMinute);

			dao.create(data);

		}
	}

	public SleepEntity getSleepDataByDate(Date date) {

		QueryBuilder<SleepEntity, String> qb = dao.queryBuilder();
		// The three sums must stay in this order, because the result is read by index as bad,
		// good, then wake.
		qb.selectRaw(getSelectColumns());
		SleepEntity data = new SleepEntity();

		try {

			// the sleep day runs 24 hours from 20:00 of the previous day
			int minSecond = (int) DateUtil.getSecondOverY2k(date, Constants.SLEEP_BEGIN_HOUR);
			int maxSecond = minSecond + DateUtil.ONE_DAY_SECOND;
			// The end bound is the next day's start, so it is left out.
			qb.where().ge("start", minSecond).and().lt("start", maxSecond);

			// With no matching rows the sums come back null, so the check below leaves the new
			// entity as created; any exception is printed and that same entity is returned.
			String[] rs = qb.queryRawFirst();

			if (rs != null) {
				if (rs[0] != null) {

					data.setBad(Integer.parseInt(rs[0]));
					data.setGood(Integer.parseInt(rs[1]));
					data.setWake(Integer.parseInt(rs[2]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return data;
	}



	private String[] getSelectColumns() {
		return new String[] { "sum(bad)", "sum(good)", "sum(wake)" };
	}

	public void insertDebugData() {

		// Writes a six-hour session starting now with 10 awake and 30 bad minutes, plus step
		// counts for hours 2 to 5 under the same start second.
		int startSleepSecond = (int) DateUtil.getCurrentSecondOverY2k();
		int endSleepSecond = startSleepSecond + 6 * 3600;
		int wakeMinute = 10;
		int badMinute = 30;

		saveSleepData(startSleepSecond, endSleepSecond, wakeMinute, badMinute);

		SparseIntArray hourStepMap = new SparseIntArray();
		hourStepMap.put(2, 6);
		hourStepMap.put(3, 3);
		hourStepMap.put(4, 2);
		hourStepMap.put(5, 2);

		SleepDetailBiz.getInstance().saveSleepDetail(startSleepSecond,
				hourStepMap);

	}
}
