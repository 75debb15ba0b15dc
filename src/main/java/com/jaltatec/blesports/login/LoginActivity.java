/*
 * Login screen that validates the entered email and password, then sends them to the server on a
 * background task. onClick routes by view id to login, cancel, the registration screen or a
 * password-reset request. Both network actions first require a connection and build a JSON body
 * with the user id; login also adds the MD5 of the trimmed password. Each one runs
 * SimpleSyncTemplate.sync() in an AsyncTask, then shows a result toast on the main thread and
 * closes the activity. A successful login saves the id and the hashed password in LoginConfig and
 * asks BlePedoOperation to broadcast a sync request.
 */
package com.jaltatec.blesports.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

public class LoginActivity extends Activity {

	private EditText login_username;
	private EditText login_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces this thread's StrictMode policy with one that permits every operation, so
		// nothing StrictMode checks is flagged on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.login);
		// Must run after setContentView, because the fields are looked up in the layout that call
		// inflates.
		initWidget();
	}

	private void initWidget() {
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
	}

	/**
	 * Dispatches on the clicked view's id; any id not listed falls through to default and does
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login_button:
			if (checkEdit()) {
				login();
			}
			break;

		case R.id.btn_login_cancel:
			doCancel();
			break;

		case R.id.user_register_button:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.btn_forget_pwd:
			doForgetPwd();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Validates only the email, because a reset request sends no password; the activity closes
	 * after the result toast whatever the outcome.
	 */
	private void doForgetPwd() {
		Context context = this;
		if (!Network.isConnected(context)) {
			SyncBiz.showNetworkToast();
		} else {
			StringBuilder sb = new StringBuilder();
			checkEmail(sb);
			if (sb.length() > 0) {
				showValidateAlert(sb.toString());
			} else {
				String userId = login_username.getText().toString().trim();

				JSONObject params = new JSONObject();
				try {
					params.put(SyncTemplate.USER_ID, userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final SimpleSyncTemplate forgetPwd = new SimpleSyncTemplate("/login/forgetPwd", params);
				// The request runs off the main thread, so a slow network does not freeze the screen.
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... args) {
						// Starts as SYNC_FAILED, so an exception thrown inside sync() is reported
						// as a failure and not lost.
						int result = SyncTemplate.SYNC_FAILED;
						try {
							result = forgetPwd.sync();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(Integer result) {
						LoginBiz.showSyncResultToast(LoginActivity.this, result, 
								getString(R.string.send_confirm_email_succeed), getString(R.string.send_confirm_email_failed));
						finish();
					}
				}.execute();
			}
		}
	}

	private void doCancel() {
		Log.d("LoginActivity", "doCancel()");
		finish();
	}

	/**
	 * 验证输入是否合法
	 */
	private boolean checkEdit() {
		// Runs every check before showing a single alert, so email and password problems appear
		// together; it returns false when any message was added.
		StringBuilder sb = new StringBuilder();
		checkEmail(sb);
		checkPwd(sb);

		boolean ret = true;
		if (sb.length() > 0) {
			showValidateAlert(sb.toString());
			ret = false;
		}

		return ret;
	}

	private void checkPwd(StringBuilder sb) {
		if (Validate.isEmpty(login_password.getText())) {
			sb.append(getString(R.string.pwd_null));
			sb.append("\n");
		}
	}

	/**
	 * The empty and malformed cases exclude each other: the invalid-address message is added only
	 * for non-empty trimmed input.
	 */
	private void checkEmail(StringBuilder sb) {
		String email = login_username.getText().toString().trim();
		if (Validate.isEmpty(email)) {
			sb.append(getString(R.string.username_null));
			sb.append("\n");
		} else if (!Validate.isValidEmail(email)) {
			sb.append(getString(R.string.email_invalid));
			sb.append("\n");
		}
	}

	private void showValidateAlert(String msg) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title).setMessage(msg)
				.setPositiveButton(R.string.popup_ok, null).show();
	}

	private void login() {
		Context context = this;
		if (!Network.isConnected(context)) {
			SyncBiz.showNetworkToast();
		} else {
			String userId = login_username.getText().toString().trim();
			// The password is trimmed and then hashed before it goes into the request, and this
			// same hash is what gets saved on success.
			final String userPwd = Md5.md5_32bit(login_password.getText().toString().trim());
			
			JSONObject params = new JSONObject();
			try {
				params.put(SyncTemplate.USER_ID, userId);
				params.put(SyncTemplate.USER_PWD, userPwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final SimpleSyncTemplate login = new SimpleSyncTemplate("/login", params);
			// The request runs off the main thread, so a slow network does not freeze the screen.
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... args) {
					int result = SyncTemplate.SYNC_FAILED;
					try {
						result = login.sync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Credentials are stored and a device sync is requested only on SYNC_SUCCESS;
					// any other code still shows its toast and closes the screen.
					if (result == SyncTemplate.SYNC_SUCCESS) {
						LoginConfig.saveLoginConfig(userId, userPwd);
						BlePedoOperation.getInstance().sendSyncRequestBroadcast();
					}

					LoginBiz.showSyncResultToast(LoginActivity.this, result, 
							getString(R.string.login_succeed), getString(R.string.login_failed));
					finish();
				}
			}.execute();
		}
	}

}
