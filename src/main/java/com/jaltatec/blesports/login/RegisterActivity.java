/*
 * Registration screen that validates an email and a password typed twice, then posts them to the
 * server's register path on a background task. Unlike login, the network check comes first, and
 * validation runs only when a connection exists. On SYNC_SUCCESS it stores the id and the MD5 of
 * the trimmed password in LoginConfig and requests a device sync. Every result shows a toast and
 * closes the screen.
 */
package com.jaltatec.blesports.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.sync.SimpleSyncTemplate;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.Validate;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private EditText register_username;
	private EditText register_passwd;
	private EditText reregister_passwd;
	private static final String TAG = "RegisterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.register);
		findView();
	}

	/*
	 * 获取各个组件
	 */
	private void findView() {
		register_username = (EditText) findViewById(R.id.register_username);
		register_passwd = (EditText) findViewById(R.id.register_passwd);
		reregister_passwd = (EditText) findViewById(R.id.reregister_passwd);
	}

	/**
	 * 验证输入是否合法
	 */
	private boolean checkEdit() {
		// Every check runs and adds its own message, so several problems are reported in one
		// alert.
		StringBuilder sb = new StringBuilder();
		String email = register_username.getText().toString().trim();
		if (Validate.isEmpty(email)) {
			sb.append(getString(R.string.username_null));
			sb.append("\n");
		} else if (!Validate.isValidEmail(email)) {
			sb.append(getString(R.string.email_invalid));
			sb.append("\n");
		}
		
		if (Validate.isEmpty(register_passwd.getText())) {
			sb.append(getString(R.string.pwd_null));
			sb.append("\n");
		}
		
		if (Validate.isEmpty(reregister_passwd.getText())) {
			sb.append(getString(R.string.repeat_pwd_null));
			sb.append("\n");
		}
		
		// The mismatch check runs regardless of the emptiness checks and compares the raw,
		// untrimmed texts, while the hash sent to the server is taken after trimming.
		if (Validate.isEqual(register_passwd.getText(), reregister_passwd.getText())) {
		} else {
			sb.append(getString(R.string.repeat_pwd_deffrent));
			sb.append("\n");
		}

		boolean ret = true;
		if (sb.length() > 0) {
			showValidateAlert(sb.toString());
			ret = false;
		}
		
		return ret;
	}

	/**
	 * 显示提示框
	 */
	private void showValidateAlert(String msg) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title).setMessage(msg)
				.setPositiveButton(R.string.popup_ok, null).show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			doCancel();
			break;

		case R.id.register_submit:
			doOk();
			break;

		default:
			break;
		}
	}

	private void doCancel() {
		Log.d(TAG, "doCancel()");
		finish();
	}
	
	private void doOk() {
		Context context = this;
		if (!Network.isConnected(context)) {
			SyncBiz.showNetworkToast();
		} else {
			boolean passed = checkEdit();
			if (passed) {
			String userId = register_username.getText().toString().trim();
			final String userPwd = Md5.md5_32bit(register_passwd.getText().toString().trim());
			
			JSONObject params = new JSONObject();
			try {
				params.put(SyncTemplate.USER_ID, userId);
				params.put(SyncTemplate.USER_PWD, userPwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final SimpleSyncTemplate register = new SimpleSyncTemplate("/login/register", params);
			// The request runs off the main thread, so a slow network does not freeze the screen.
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... args) {
					// Defaults to SYNC_FAILED, so an exception thrown by sync() reaches
					// onPostExecute as a failure.
					int result = SyncTemplate.SYNC_FAILED;
					try {
						result = register.sync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Only a successful registration saves the credentials and triggers a device
					// sync; every other result just shows its toast before the screen closes.
					if (result == SyncTemplate.SYNC_SUCCESS) {
						LoginConfig.saveLoginConfig(userId, userPwd);
						BlePedoOperation.getInstance().sendSyncRequestBroadcast();
					}

					LoginBiz.showSyncResultToast(RegisterActivity.this, result, 
							getString(R.string.register_succeed), getString(R.string.register_failed));
					finish();
				}
			}.execute();
			}
		}
	}
	
}
