/*
 * Keeps one daily pedometer record per formatted date string, creating or updating it through the
 * dao that the private constructor takes from DatabaseHelper. saveSportsData looks the day up with
 * getPedometerDataByDate, then either inserts a new row or rewrites the changed totals. Each write
 * flags the row as needing sync for the SyncBiz base. insertDebugData seeds today's total and four
 * hourly counts through PedometerDetailBiz.
 */
package com.jaltatec.blesports.pedometer;

import android.util.SparseIntArray;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.Guid;

import java.util.Date;
import java.util.List;

/**
 * 计步器业务
 *
 */
public class PedometerBiz extends SyncBiz<PedometerEntity> {

    private static PedometerBiz pedoBiz;

    /**
     * The dao field is not declared here but comes from SyncBiz, and it must be assigned before
     * any query method in this class runs.
     */
    private PedometerBiz() {
        dao = DatabaseHelper.getHelper().getPedometerDao();
    }

    /**
     * Creates the single instance on the first call; later calls return the same object and dao.
     */
    public static PedometerBiz getInstance() {
        if (pedoBiz == null) {
            pedoBiz = new PedometerBiz();
        }
        return pedoBiz;
    }

    /**
     * 根据date保存或更新数据
     */
    public void saveSportsData(Date date, int second, int step) {
        // A day with no row gets a fresh one with zero kcal and meters. An existing row is written
        // only when seconds or steps differ, so saving the same totals again leaves its sync
        // status unchanged.
        PedometerEntity data = getPedometerDataByDate(date);
        if (data == null) {
            data = new PedometerEntity();
            data.setDate(DateUtil.formatCompatDateString(date));
            data.setDeleted(SyncEntity.DELETED_NO);
            data.setGuid(Guid.genCompatGuid());
            data.setKcal(0.0);
            data.setMeter(0);
            data.setSecond(second);
            data.setStep(step);
            data.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
            dao.create(data);
        } else {
            if (second != data.getSecond() || step != data.getStep()) {
                data.setSecond(second);
                data.setStep(step);
                data.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
                dao.update(data);
            }
        }
    }

    /**
     * 根据date查看当天数据
     */
    public PedometerEntity getPedometerDataByDate(Date date) {
        // Dates are matched as formatted strings, so any two Dates that format to the same day
        // share one row. If several rows match, only the first one returned is used.
        String strDate = DateUtil.formatCompatDateString(date);
        List<PedometerEntity> list = dao.queryForEq(PedometerEntity.COL_DATE, strDate);
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /* ---------------------------testing------------------------------**/

    public void insertDebugData() {
        saveSportsData(new Date(), 600, 600);
        SparseIntArray hourStep = new SparseIntArray();
        hourStep.put(8, 50);
        hourStep.put(9, 100);
        hourStep.put(10, 200);
        hourStep.put(11, 250);
        PedometerDetailBiz.getInstance().savePedometerDetail(new Date(), hourStep);
    }

}
