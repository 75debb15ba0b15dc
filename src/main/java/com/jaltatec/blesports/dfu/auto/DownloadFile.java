/*
 * Downloads a firmware file over HTTP into the app's files directory on a background thread, then
 * opens DfuActivity on it. A progress dialog shows from onPreExecute until onPostExecute.
 * doInBackground returns the file, or null on a non-200 reply or any exception. onPostExecute
 * turns null into a toast, and a file into the data Uri that DfuActivity reads.
 */
package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.dfu.DfuActivity;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载固件到应用的文件目录，然后打开DfuActivity */
public class DownloadFile extends AsyncTask<Void, Void, File> {
	private static final String TAG = "DownloadFile";
	private final Activity mContext;
	private final String url;
	private final String fileName;
	private ProgressDialog pDialog;

	public DownloadFile(Activity context, String url, String fileName) {
		mContext = context;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	protected void onPreExecute() {
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(mContext.getText(R.string.please_wait));
		pDialog.show();
	}

	@Override
	protected File doInBackground(Void... params) {
		// A file of the same name is overwritten, since FileOutputStream truncates it.
		File file = new File(mContext.getFilesDir(), fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				// Copies in 4 KB chunks until read returns -1 at the end of the stream; only the n
				// bytes each read delivered are written.
				for (int n; (n = is.read(buffer)) != -1;) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
			} finally {
				// Runs on every path, the early null return included.
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			L.e(TAG, "download failed: " + url + ", " + e);
			// Removes a partly written file so no truncated firmware is left in the files
			// directory.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if (file == null) {
			T.showShort(mContext, R.string.t_download_failed);
		} else {
			Intent intent = new Intent(mContext, DfuActivity.class);
			intent.setData(Uri.fromFile(file));
			mContext.startActivity(intent);
		}
	}
}
