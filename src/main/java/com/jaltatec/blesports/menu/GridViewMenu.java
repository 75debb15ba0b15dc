/*
 * Builds the six-entry home grid inside the slide menu and handles taps on it. go() pairs the
 * drawable array with the homemenu string array into one map per item, hands the list to a
 * SimpleAdapter, then installs GridViewItemOnClick. Grid positions follow the order of imageRes,
 * so the icon array, the string array and the switch cases must stay in the same order.
 */
package com.jaltatec.blesports.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.antilost.AntiLostActivity;
import com.jaltatec.blesports.dfu.auto.DfuAutoActivity;
import com.jaltatec.blesports.rank.RankListActivity;
import com.jaltatec.blesports.setting.SettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public
class GridViewMenu {
	private final GridView mGridView;
	private final Context mContext;
	/**
	 * Icon order fixes grid positions 0 to 5, which the click switch below relies on.
	 */
	private final int[] imageRes = new int[] {
			R.drawable.menu_home,
			R.drawable.menu_rank,
			R.drawable.menu_setting,
			R.drawable.menu_antilost,
			R.drawable.menu_dfu,
			R.drawable.menu_about,
	};
	/**
	 * Loaded once in the constructor; it needs at least imageRes.length entries, because go()
	 * indexes it by the icon count.
	 */
	private String[] itemName = null;
	private final SlideMenu mMenu;

	public GridViewMenu(Context context, GridView gridview, SlideMenu menu) {
		mContext = context;
		mGridView = gridview;
		itemName = mContext.getResources().getStringArray(R.array.homemenu);
		this.mMenu = menu;
	}

	public void go() {
		int length = 0;
		List<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();

		length = imageRes.length;

		for (int i = 0; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImageView", imageRes[i]);//添加图像资源的ID
			map.put("ItemTextView", itemName[i]);//按序号做ItemText
			data_list.add(map);
		}

		// The key array and the id array pair up by index, so each map's image id fills
		// ItemImageView and its text fills ItemTextView.
		SimpleAdapter sim_adapter = new SimpleAdapter(mContext, data_list,
				R.layout.menu_gridview_item, new
				String[] { "ItemImageView", "ItemTextView" },
				new int[] { R.id.ItemImageView, R.id.ItemTextView });
		mGridView.setAdapter(sim_adapter);

		mGridView.setOnItemClickListener(new GridViewItemOnClick());
	}

	public class GridViewItemOnClick implements AdapterView.OnItemClickListener {
		/**
		 * Reused on every launch; it holds only the most recent intent.
		 */
		Intent intent;

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
				// Home only closes the slide menu rather than starting an activity.
				case 0:
					mMenu.closeMenu();
					break;
				case 1:
					intent = new Intent(mContext, RankListActivity.class);
					mContext.startActivity(intent);
					break;
				case 2:
					intent = new Intent(mContext, SettingActivity.class);
					mContext.startActivity(intent);
					break;
				case 3:
					intent = new Intent(mContext, AntiLostActivity.class);
					mContext.startActivity(intent);
					break;
				case 4:
					intent = new Intent(mContext, DfuAutoActivity.class);
					mContext.startActivity(intent);
					break;
				case 5:
					showAboutAlert();
					break;
				// A position outside 0 to 5 only shows its index in a short toast.
				default:
					Toast.makeText(
							mContext.getApplicationContext(), position + "",
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	/**
	 * Builds a two-line message: the app version, then the device software version or a
	 * disconnected notice. If the package lookup fails, the first line stays empty and the message
	 * begins with the newline before the device line.
	 */
	private void showAboutAlert(){
		String aboutmsg = "";
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			aboutmsg = String.format("%s %s",
					mContext.getString(R.string.app_version), pinfo.versionName);
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		if(BleSportsApplication.getInstance().isBleConnected()){
			aboutmsg +=String.format("\n%s %s", mContext.getString(R.string.device_version),
					BleSportsApplication.getInstance().getDeviceSoftwareVersion());
		}else{
			aboutmsg +=String.format("\n%s %s", mContext.getString(R.string.device_version),
					mContext.getString(R.string.device_disconnected));
		}
		new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.about)
				.setMessage(aboutmsg)
				.setPositiveButton(R.string.popup_ok,null)
				.show();
	}
}
