/*
 * Pops up a dialog that lists R.array.sportsort under the title view and starts the chosen screen.
 * The adapter serves as both the list's data and its click listener. go() must run before any
 * click, since onItemClick dismisses the dialog that go() creates. SCREENS is indexed by list
 * position, so it needs at least as many entries as the array.
 */
package com.jaltatec.blesports.menu;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.TitleBarActivity;
import com.jaltatec.blesports.hrm.HrmActivity;
import com.jaltatec.blesports.pedometer.PedometerActivity;
import com.jaltatec.blesports.sleep.SleepActivity;

/**
 * 标题下拉菜单: the entries of R.array.sportsort drop down under the title; choosing one shows
 * that screen. The screen order must follow the array: 0 pedometer, 1 sleep, 2 heart rate.
 */
public class SpinnerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final Class<?>[] SCREENS = {
			PedometerActivity.class,
			SleepActivity.class,
			HrmActivity.class,
	};

	private final TitleBarActivity activity;

	private final TextView title;

	private final String[] items;

	private Dialog dialog;

	public SpinnerAdapter(TitleBarActivity activity, TextView title) {
		this.activity = activity;
		this.title = title;
		// Read once here; getCount, getItem and getView all index this array, and a row's position
		// also indexes SCREENS.
		items = activity.getResources().getStringArray(R.array.sportsort);
	}

	public void go() {
		dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.spinner_menu);
		dialog.setCanceledOnTouchOutside(true);
		ListView listView = (ListView) dialog.findViewById(R.id.spinner);
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);

		// The list opens right under the title.
		int[] location = new int[2];
		title.getLocationOnScreen(location);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP;
		// With gravity TOP, y is the window's offset from the top, so adding the title's height
		// puts the list just under the title's bottom edge.
		params.y = location[1] + title.getHeight();
		window.setAttributes(params);
		dialog.show();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is replaced.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(activity).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		tv.setText(items[position]);
		return tv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// The screen already shown stays as it is.
		if (activity.getClass() != SCREENS[position]) {
			activity.startActivity(new Intent(activity, SCREENS[position]));
		}
	}
}
