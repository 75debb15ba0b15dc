/*
 * Stores ranking rows in a local table through an ORMLite RuntimeExceptionDao and reads the weekly
 * step ranking back sorted by value. Rows are grouped by an integer type column, and type 0 is the
 * one queried as the weekly step list. Query and delete failures are caught and printed, not
 * thrown.
 */
package com.jaltatec.blesports.rank;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.RankEntity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RankBiz {

  /**
   * The id type is Void, so rows are written, deleted and queried by column values rather than by
   * id.
   */
  private final RuntimeExceptionDao<RankEntity, Void> dao;
  private static RankBiz instance;

  private RankBiz() {
    dao = DatabaseHelper.getHelper().getRankDao();
  }

  public static RankBiz getInstance() {
    if (instance == null) {
      instance = new RankBiz();
    }
    return instance;
  }

  public void saveRankData(RankEntity data) {
    dao.create(data);
  }

  /**
   * Removes every row whose type equals the argument. A SQLException is only printed.
   */
  public void deleteAllByType(int type) {
    DeleteBuilder<RankEntity, Void> db = dao.deleteBuilder();
    try {
      db.where().eq("type", type);
      dao.delete(db.prepare());
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * 查询周排行（按步数降序）
   */
  public List<RankEntity> getRankOfStepWeek() {
    // Returns null if building or running the query throws, and an empty list when no type-0 rows
    // exist. Descending order puts the largest value first.
    List<RankEntity> list = null;
    QueryBuilder<RankEntity, Void> qb = dao.queryBuilder();
    try {
      qb.where().eq("type", 0);
      qb.orderBy("value", false);
      list = qb.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  /* --------------------------testing----------------------------*/
  public void insertDebugData() {
    // Seeds two type-0 rows valued 10000 and 120000; the weekly query then returns the 120000 row
    // first.
    RankEntity rd1 = new RankEntity();
    rd1.setType(0);
    rd1.setUser_id("alice@mail.example");
    rd1.setValue(10000);
    saveRankData(rd1);

    RankEntity rd2 = new RankEntity();
    rd2.setType(0);
    rd2.setUser_id("bob@mail.example");
    rd2.setValue(120000);
    saveRankData(rd2);
  }

}
