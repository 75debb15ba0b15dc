/*
 * Base for the per-table data services that the sync classes call. It reads rows flagged for
 * upload, finds the newest last_modified value to send as the sync point, and writes rows received
 * from the server. It also offers two ways to report a network failure: a toast on the application
 * context or a dialog on a given context.
 */
package com.jaltatec.blesports.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.SyncEntity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * 同步数据的业务基类
 * @param <E> 需要同步的实体类型
 */
public abstract class SyncBiz<E extends SyncEntity> {
	
	/**
	 * Set by subclasses. Every query method here dereferences it, so it must be assigned before
	 * any of them is called.
	 */
	protected RuntimeExceptionDao<E, String> dao;
	
	/**
	 * 获取一个需要同步的数据集
	 * @return 需要同步的数据集
	 */
	public List<E> getSyncNeededData() {
		return dao.queryForEq(SyncEntity.COL_SYNC_STATUS, SyncEntity.SYNC_STATUS_NEEDED);
	}
	
	/**
	 * 获取当前数据库表中最大的last_modified字段值
	 * @return 当前数据库表中最大的last_modified字段值，若没有数据则返回""
	 */
	public String getSyncMaxLastModified(){
		QueryBuilder<E, String> qb = dao.queryBuilder();
		qb.selectRaw("max(last_modified)");
		String maxLastModified = "";
		try {
			// An empty table makes max() return SQL NULL, which is read as null and turned into ""
			// below. A query failure is printed and also gives "".
			maxLastModified = qb.queryRawFirst()[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(maxLastModified == null) {
			maxLastModified = "";
		}
		return maxLastModified;
	}
	
	/**
	 * 将同步中获取的数据存入数据库
	 * @param entity 从服务器获取到的数据
	 */
	public void saveSyncData(E entity) {
		// Inserts the row, or replaces the stored row with the same id, so a record received again
		// overwrites its local copy.
		dao.createOrUpdate(entity);
	}

	public static void showNetworkToast() {
		Toast.makeText(BleSportsApplication.getInstance(), R.string.network_abnormal, Toast.LENGTH_SHORT).show();
	}
	
	public static void showNetworkAlert(Context context) {
		new AlertDialog.Builder(context) 
			.setIcon(android.R.drawable.ic_dialog_alert) 
			.setTitle(R.string.popup_title) 
			.setMessage(R.string.network_abnormal) 
			.setPositiveButton(R.string.popup_ok, null) 
			.show();
		
	}
}
