/*
 * Stores hourly step counts as one row per date and hour, synced through the SyncBiz base like the
 * daily totals. savePedometerDetail merges a SparseIntArray of hour to steps into the rows already
 * stored for that date. getHourStepMapByDate reads those rows back into the same shape.
 */
package com.jaltatec.blesports.pedometer;

import android.util.SparseIntArray;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.PedometerDetailEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.Guid;

import java.util.Date;
import java.util.List;

/**
 * 计步明细业务
 *
 */
public class PedometerDetailBiz extends SyncBiz<PedometerDetailEntity> {

    private static PedometerDetailBiz instance;

    private PedometerDetailBiz() {
        dao = DatabaseHelper.getHelper().getPedometerDetailDao();
    }

    public static PedometerDetailBiz getInstance() {
        if (instance == null) {
            instance = new PedometerDetailBiz();
        }
        return instance;
    }

    /**
     * 保存手环同步的当天计步明细数据
     *
     * @param date        日期
     * @param hourStepMap 计步数据
     */
    public void savePedometerDetail(Date date, SparseIntArray hourStepMap) {
        // All rows for the day are loaded once and then matched in memory against each hour in the
        // map.
        String strDate = DateUtil.formatCompatDateString(date);
        List<PedometerDetailEntity> list = dao.queryForEq("date",
                strDate);
        int mapCount;
        for (int i = 0; i < hourStepMap.size(); i++) {
            int hourKey = hourStepMap.keyAt(i);
            int stepValue = hourStepMap.get(hourKey);
            // mapCount counts the stored rows whose hour differs from hourKey. It reaches
            // list.size() only when no row matches, because a match breaks out of the inner loop
            // early.
            mapCount = 0;

            for (PedometerDetailEntity detailPO : list) {
                if (hourKey != detailPO.getHour()) {
                    mapCount++;
                    continue;
                }
                // A matching row is updated and flagged for sync only when its step count changed.
                if (stepValue != detailPO.getStep()) {
                    detailPO.setStep(stepValue);
                    detailPO.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
                    dao.update(detailPO);
                }
                break;
            }

            // no existing record for this hour
            if (mapCount == list.size()) {
                // Example: stored hours 8 and 9, map {8:50, 10:200}. Hour 8 matches the first row,
                // so mapCount stays 0 and nothing is created. Hour 10 misses both rows, mapCount
                // becomes 2 and a new row is inserted. With no stored rows, 0 equals 0 and every
                // hour is inserted.
                PedometerDetailEntity detailPO = new PedometerDetailEntity();
                detailPO.setDate(strDate);
                detailPO.setDeleted(SyncEntity.DELETED_NO);
                detailPO.setGuid(Guid.genCompatGuid());
                detailPO.setHour(hourKey);
                detailPO.setStep(stepValue);
                detailPO.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
                dao.create(detailPO);
            }
        }
    }

    /**
     * 获得某天计步数据
     */
    public SparseIntArray getHourStepMapByDate(Date date) {
        String strDate = DateUtil.formatCompatDateString(date);
        List<PedometerDetailEntity> list = dao.queryForEq("date", strDate);
        SparseIntArray hourStepMap = new SparseIntArray();
        // If two rows share an hour, the later one in the result overwrites the earlier in the
        // map. A day with no rows yields an empty map.
        for (PedometerDetailEntity one : list) {
            hourStepMap.put(one.getHour(), one.getStep());
        }
        return hourStepMap;
    }
}
