/*
 * Reads the saved disconnect location from AntiLostConfig and shows its time, its coordinates and,
 * when one was stored, its address.
 */
package com.jaltatec.blesports.antilost;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jaltatec.blesports.BackTitleBarActivity;
import com.jaltatec.blesports.R;

import java.util.Locale;

/**
 * 显示手环断开连接时的位置和时间
 */
public class DisconnectedLocationActivity extends BackTitleBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disconnected_location);
		setTitleString(R.string.disconnected_location);

		// location is used without a check, so AntiLostConfig must hold a location before this
		// screen opens.
		BDLocation location = AntiLostConfig.getDisconnectedLocation();
		((TextView) findViewById(R.id.tv_time)).setText(location.getTime());
		// coordinates first, then the address where one was saved
		String where = String.format(Locale.US, "%.5f, %.5f",
				location.getLatitude(), location.getLongitude());
		// The "%.5f" above uses Locale.US, so the decimal mark is always '.', e.g. 31.2304161
		// shows as 31.23042; an empty saved address adds no second line.
		if (!AntiLostConfig.getAddress().equals("")) {
			where += "\n" + AntiLostConfig.getAddress();
		}
		((TextView) findViewById(R.id.address)).setText(where);
	}
}
