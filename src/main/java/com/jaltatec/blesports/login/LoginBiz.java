/*
 * Turns a sync result code into a user message and shows it as an alert or as a short toast.
 * getMsg maps SYNC_SUCCESS and SYNC_FAILED to the texts the caller passes in. The other known
 * codes map to fixed string resources and ignore the caller's texts. The three-argument toast
 * builds its success and failure texts by appending resource suffixes to a sync name.
 */
package com.jaltatec.blesports.login;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.sync.SyncTemplate;

public class LoginBiz {
	public static void showSyncResultAlert(Context context, int result, String succeedMsg, String failedMsg) {
		String msg = getMsg(context, result, succeedMsg, failedMsg);
		
		new AlertDialog.Builder(context).
			setIcon(android.R.drawable.ic_dialog_alert).
			setTitle(R.string.popup_title).
			setMessage(msg).
			setPositiveButton(R.string.popup_ok, null).
			show();
	}
	
	public static void showSyncResultToast(Context context, int result, String succeedMsg, String failedMsg) {
		String msg = getMsg(context, result, succeedMsg, failedMsg);
			
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * e.g. a syncName of "Upload" gives "Upload" plus the succeed string on success, and "Upload"
	 * plus the failed_try_later string on failure.
	 */
	public static void showSyncResultToast(Context context, int result, String syncName) {
		String succeedMsg = syncName + context.getString(R.string.succeed);
		String failedMsg = syncName + context.getString(R.string.failed_try_later);
		
		showSyncResultToast(context, result, succeedMsg, failedMsg);
	}
	
	/**
	 * Any code not listed reaches the default branch and returns the empty string, so the toast or
	 * alert shows no text.
	 */
	private static String getMsg(Context context, int result, String succeedMsg, String failedMsg) {
		String msg = "";
		switch (result) {
		case SyncTemplate.SYNC_FAILED:
			msg = failedMsg;
			break;
			
		case SyncTemplate.SYNC_EMPTY_NEW_PWD:
			msg = context.getString(R.string.new_password_required);
			break;
			
		case SyncTemplate.SYNC_MAIL_SEND_FAILED:
			msg = context.getString(R.string.send_confirm_email_failed);
			break;
			
		case SyncTemplate.SYNC_USER_PWD_WRONG:
			msg = context.getString(R.string.wrong_password);
			break;
			
		case SyncTemplate.SYNC_USER_ID_NOT_EXIST:
			msg = context.getString(R.string.user_not_exist);
			break;
			
		case SyncTemplate.SYNC_USER_ID_DUPLICATED:
			msg = context.getString(R.string.duplicated_user);
			break;
			
		case SyncTemplate.SYNC_EMPTY_USER_PWD:
			msg = context.getString(R.string.pwd_null);
			break;
			
		case SyncTemplate.SYNC_EMPTY_USER_ID:
			msg = context.getString(R.string.username_null);
			break;
			
		case SyncTemplate.SYNC_SUCCESS:
			msg = succeedMsg;
			break;
			
		default:
			break;
		}
		
		return msg;
	}
	
}
