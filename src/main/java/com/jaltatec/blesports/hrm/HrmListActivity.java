/*
 * Loads every heart-rate session's start time from HrmBiz, shows each one as a formatted
 * date-time, and returns the raw start time of the tapped row.
 */
package com.jaltatec.blesports.hrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltatec.blesports.BackTitleBarActivity;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved heart-rate sessions, newest first, by their start date-time. Choosing one
 * returns RESULT_OK with its compat start time in "extra_start_time".
 */
public class HrmListActivity extends BackTitleBarActivity {
	private static final String EXTRA_START_TIME = "extra_start_time";

	private List<String> startTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrm_list);
		setTitleString(R.string.history_list);

		// The raw values are kept in a field because the rows show formatted copies; both lists
		// share the same order, so a row's position indexes startTimes directly.
		startTimes = HrmBiz.getInstance().getAllStartTime();
		List<String> shown = new ArrayList<String>();
		for (String start : startTimes) {
			shown.add(DateUtil.toDateTimeString(start));
		}
		ListView listView = (ListView) findViewById(R.id.lv_history);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.hrm_list_item,
				R.id.tv_start_time, shown));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The caller gets the value HrmBiz gave, not the formatted text shown in the row.
				data.putExtra(EXTRA_START_TIME, startTimes.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
