/*
 * Stores the per-hour step counts of a sleep session, one row per hour tagged with the session's
 * start second, through a DAO. getHourStepMapByDate sums the steps per hour over all sessions
 * starting in a 24-hour window. It returns them as an hour-to-sum map, which the sleep chart turns
 * into bars.
 */
package com.jaltatec.blesports.sleep;

import android.util.SparseIntArray;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.SleepDetailEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.Date;
import java.util.List;

public class SleepDetailBiz extends SyncBiz<SleepDetailEntity> {
	private static SleepDetailBiz instance;

	private SleepDetailBiz() {

		dao = DatabaseHelper.getHelper().getSleepDetailDao();
	}

	public static SleepDetailBiz getInstance() {
		if (instance == null) {
			instance = new SleepDetailBiz();
		}
		return instance;
	}

	public void saveSleepDetail(int _startSleepSecond,
			SparseIntArray hourStepMap) {

		// If any row already has this start, the whole map is skipped, so a session's details are
		// stored at most once; an empty map stores nothing.
		List<SleepDetailEntity> dataList = dao.queryForEq("start",
				_startSleepSecond);

		if (dataList == null || dataList.size() == 0) {
			for (int i = 0; i < hourStepMap.size(); i++) {
				int hour = hourStepMap.keyAt(i);
				int step = hourStepMap.get(hour);

				SleepDetailEntity data = new SleepDetailEntity();
				data.setDeleted(SyncEntity.DELETED_NO);
				data.setGuid(Guid.genCompatGuid());
				data.setHour(hour);
				data.setStart(_startSleepSecond);
				data.setStep(step);
				data.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);

				dao.create(data);
			}
		}
	}

	public SparseIntArray getHourStepMapByDate(Date date) {

		QueryBuilder<SleepDetailEntity, String> qb = dao.queryBuilder();
		qb.selectRaw(getSelectColumns());
		SparseIntArray hourStepMap = new SparseIntArray();

		try {

			// the sleep day runs 24 hours from 20:00 of the previous day
			int minSecond = (int) DateUtil.getSecondOverY2k(date, Constants.SLEEP_BEGIN_HOUR);
			int maxSecond = minSecond + DateUtil.ONE_DAY_SECOND;
			qb.where().ge("start", minSecond).and().lt("start", maxSecond);
			// Grouping by hour adds up the steps of every session in the window, e.g. two sessions
			// with 6 and 4 steps at hour 2 give hour 2 a sum of 10.
			qb.groupBy("hour");

			GenericRawResults<String[]> rs = qb.queryRaw();

			// Each row holds the hour and then the sum, matching getSelectColumns; an exception
			// stops the loop, and the map filled so far is returned.
			for (String[] one : rs) {
				int hour = Integer.parseInt(one[0]);
				int step = Integer.parseInt(one[1]);
				hourStepMap.put(hour, step);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return hourStepMap;
	}


	private String[] getSelectColumns() {
		return new String[] { "hour", "sum(step)" };
	}
}
