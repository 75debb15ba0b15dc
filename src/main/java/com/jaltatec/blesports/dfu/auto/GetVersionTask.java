/*
 * Runs the GetDfuVersion sync off the main thread, with an optional wait dialog, and shows a toast
 * when the sync fails. On success it shows nothing, because the version is delivered by the
 * broadcast that the sync sends.
 */
package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.zhy.T;

public class GetVersionTask extends AsyncTask<Void, Void, Boolean> {
	private final Activity mContext;
	private ProgressDialog pDialog;
	private final boolean isShowProgress;

	public GetVersionTask(final Activity context, boolean isShowProgress) {
		mContext = context;
		this.isShowProgress = isShowProgress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowProgress) {
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage(mContext.getText(R.string.please_wait));

			pDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Any result other than SYNC_SUCCESS, as well as any exception thrown below, counts as
			// a failure.
			if (GetDfuVersion.getInstance(mContext).sync() == SyncTemplate.SYNC_SUCCESS) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		super.onPostExecute(isSuccess);
		// The dialog is dismissed only when it was created and is still showing, so a dialog
		// closed some other way is not touched again.
		if (isShowProgress && (pDialog != null && pDialog.isShowing())) {
			pDialog.dismiss();
		}
		if (isSuccess == false) {
			T.showShort(mContext, R.string.t_get_version_failed);
		}
	}
}
