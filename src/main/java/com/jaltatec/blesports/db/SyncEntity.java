/*
 * Base for ORMLite entities that take part in sync. It supplies the guid primary key and three
 * bookkeeping columns: the deleted flag, a last-modified time string and the sync status. Each
 * subclass table gets these columns as well as its own.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;

public class SyncEntity {
	public static final String COL_GUID = "guid";
	public static final String COL_DELETED = "deleted";
	public static final String COL_LAST_MODIFY = "last_modified";
	// if sync_status is 0, this data is already sync
	// if sync_status is 1, this data need to sync
	public static final String COL_SYNC_STATUS = "sync_status";

	/**
	 * Values for the sync_status column, matching the meanings in the comment above.
	 */
	public static final int SYNC_STATUS_NONE = 0;
	public static final int SYNC_STATUS_NEEDED = 1;

	/**
	 * Values for the deleted column. The field is a plain int, so nothing limits it to these two
	 * values.
	 */
	public static final int DELETED_NO = 0;
	public static final int DELETED_YES = 1;

	/**
	 * guid is a plain id and is not generated, so it must be set before a row is created. A null
	 * guid is rejected because the column cannot be null.
	 */
	@DatabaseField(canBeNull = false, id = true, index = true)
	// guid才是主键和数据唯一索引
	protected String guid;
	@DatabaseField
	protected int deleted;
	// 时间字符串字段
	@DatabaseField
	protected String last_modified;

	@DatabaseField
	protected int sync_status;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getLast_modified() {
		return last_modified;
	}

	public void setLast_modified(String last_modified) {
		this.last_modified = last_modified;
	}

	public int getSync_status() {
		return sync_status;
	}

	public void setSync_status(int sync_status) {
		this.sync_status = sync_status;
	}
}
