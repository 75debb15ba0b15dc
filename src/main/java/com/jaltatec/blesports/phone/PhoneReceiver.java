/*
 * Forwards call and SMS events to the wristband over BLE. Each broadcast is ignored unless the
 * application reports a connected band. A phone state change reads the current call state from
 * TelephonyManager, then sends an off-hook frame for an idle or answered call, or the caller
 * number while ringing. An incoming SMS is decoded from its first PDU, shown as a toast, and its
 * sender number is sent. Every send goes through BlePhoneOperation.getInstance, so that object
 * must already exist or the receiver throws.
 */
package com.jaltatec.blesports.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.util.DateUtil;

import java.util.Date;

public class PhoneReceiver extends BroadcastReceiver {
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("挂断");
                    BlePhoneOperation.getInstance().writeCmdOfOffhook();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("接听");
                    BlePhoneOperation.getInstance().writeCmdOfOffhook();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    BlePhoneOperation.getInstance().writeCmdOfIncomingCall(incomingNumber);
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action" + intent.getAction());
        // Checking the connection first means no frame is written while the band is offline. Both
        // action checks below run on every broadcast that passes.
        if (BleSportsApplication.getInstance().isBleConnected()) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                System.out.println("广播方式 电话状态改变");
                //获取来电号码//
                String incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                // The call state is read from TelephonyManager; the intent is used only for the
                // incoming number.
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); //TelephonyManager对象  
                int state = telephony.getCallState();
                // Idle and off-hook send the same off-hook frame, so the band is told a call ended
                // or was answered without telling which. Any other state sends nothing.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        System.out.println("挂断");
                        BlePhoneOperation.getInstance().writeCmdOfOffhook();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        System.out.println("接听");
                        BlePhoneOperation.getInstance().writeCmdOfOffhook();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        System.out.println("响铃:来电号码" + incoming_number);
                        BlePhoneOperation.getInstance().writeCmdOfIncomingCall(incoming_number);
                        break;

                }
            }
            // The SMS action is compared as a literal string.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                //获取短信息//  

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdusObj = (Object[]) bundle.get("pdus");//我们SMS是一个pdu格式的  
                    // only the first pdu is handled
                    if (pdusObj.length > 0) {
                        // Each PDU is a byte array. For a message split over several PDUs, the
                        // toast and log show only the first segment's body.
                        Object pdu = pdusObj[0];
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu); //转换短信的格式  
                        String msgTxt = sms.getMessageBody(); //短信内容  
                        // The timestamp is formatted only for the log line; the band receives just
                        // the sender number.
                        Date date = new Date(sms.getTimestampMillis());//时间  
                        String receiveTime = DateUtil.formatDateTimeString(date);
                        String sender = sms.getOriginatingAddress();  //短信来源  
                        Toast.makeText(context, msgTxt, Toast.LENGTH_LONG).show();
                        System.out.println("发送人：" + sender + "  短信内容：" + msgTxt + "接受时间：" + receiveTime);
                        BlePhoneOperation.getInstance().writeCmdOfReceiveSms(sender);
                    }
                }
            }
        }
    }

}
