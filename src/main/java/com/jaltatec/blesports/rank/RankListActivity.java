/*
 * Shows the weekly step ranking in a ListView. onCreate sets the layout and loads the rows from
 * RankBiz once, then hands them to an inner BaseAdapter. The adapter renders each row as its
 * 1-based rank, user id and value. The list is not reloaded while the activity is open. A back
 * button finishes the activity.
 */
package com.jaltatec.blesports.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.RankEntity;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends Activity {
  public final static String EXTRA_START_TIME = "extra_start_time";

  /**
   * Holds the list exactly as RankBiz returned it, which can be null.
   */
  private List<RankEntity> dataList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rank_list);
    initListView();
  }

  private void initListView() {
    ListView listView = (ListView) findViewById(R.id.lv_rank);
    dataList = RankBiz.getInstance().getRankOfStepWeek();
    listView.setAdapter(new HistoryAdapter(this, dataList));
  }

  /**
   * Public and taking a View, so it can serve as a click handler. Only btn_back reacts, by
   * finishing the activity.
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * 排行榜适配器
   */
  class HistoryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<RankEntity> historys;

    public HistoryAdapter(Context context, List<RankEntity> historys) {
      this.context = context;
      inflater = LayoutInflater.from(context);
      // A null list is replaced with an empty one, so getCount and getItem never see null.
      if (historys != null) {
        this.historys = historys;
      } else {
        this.historys = new ArrayList<RankEntity>();
      }
    }

    @Override
    public int getCount() {
      return historys.size();
    }

    @Override
    public Object getItem(int position) {
      return historys.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position also serves as the id, since the dao gives rows no id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewGroup vg;
      // A recycled view is reused and only its text is reset; a new row is inflated without a
      // parent.
      if (convertView != null) {
        vg = (ViewGroup) convertView;
      } else {
        vg = (ViewGroup) inflater.inflate(R.layout.rank_list_item, null);
      }

      RankEntity item = (RankEntity) getItem(position);
      TextView userNameTv = (TextView) vg.findViewById(R.id.tv_user_name);
      TextView stepTv = (TextView) vg.findViewById(R.id.tv_step_num);

      // Position is zero-based, so the first row reads "1: " followed by the user id.
      String userName = String.format("%d: %s", position + 1, item.getUser_id());
      userNameTv.setText(userName);
      // Appending a space makes a String, so setText shows the value as text instead of treating
      // the int as a resource id.
      stepTv.setText(item.getValue() + " ");

      return vg;
    }

  }
}
