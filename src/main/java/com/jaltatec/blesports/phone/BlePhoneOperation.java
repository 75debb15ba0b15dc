/*
 * Sends phone notifications to the wristband by writing 20-byte frames to a command characteristic
 * through BleGoogleManager. The constructor registers the newest object as the shared instance, so
 * one must be built with a Context and manager before getInstance is called, or getInstance
 * throws. SMS and incoming-call commands carry the caller's ASCII number; the off-hook command
 * carries none.
 */
package com.jaltatec.blesports.phone;

import android.content.Context;

import com.jaltatec.blesports.NordicBleUUID;
import com.jaltatec.blesports.util.ByteUtil;
import com.jaltatec.library.ble.BleGoogleManager;

/**
 * 手环蓝牙通话、短信相关操作类
 *
 */
public class BlePhoneOperation {

  private static final String TAG = "BlePhoneOperation ";

  /**
   * Sub-command codes go in byte 2 of each frame; CMD_OFFHOOK is also written as the operation
   * code in byte 0.
   */
  private static final byte CMD_SMS = 0x01;
  private static final byte CMD_CALL = 0x02;
  private static final byte CMD_OFFHOOK = 0x03;

  private final BleGoogleManager bleManager;
  private final Context mContext;
  private static BlePhoneOperation instance;

  public BlePhoneOperation(Context context, BleGoogleManager bleManager) {
    super();
    this.bleManager = bleManager;
    this.mContext = context;
    instance = this;
  }

  public static BlePhoneOperation getInstance() {
    if (instance == null) {
      throw new RuntimeException("Misuse, initilize first.");
    }
    return instance;
  }

  /**
   * 通知手环来电短信
   *
   * @param phoneCmd CMD_SMS or CMD_CALL
   * @param phoneNum 电话号码
   */
  private void writePhoneCmd(byte phoneCmd, String phoneNum) {
    // Frame layout: byte 0 operation code, byte 1 number length, byte 2 sub-command, bytes 3 to 19
    // the number. Example: "12345" with CMD_CALL gives 03 05 02, then five ASCII bytes and twelve
    // zeros. A null conversion result is sent as an empty number.
    byte[] cmd = new byte[20];
    byte[] phoneNumBytes = ByteUtil.getAsciiBytes(phoneNum);
    if (phoneNumBytes == null) {
      phoneNumBytes = new byte[0];
    }
    // operation code
    cmd[0] = CMD_OFFHOOK;
    // array length(3~20)
    cmd[1] = (byte) phoneNumBytes.length;
    // cmd
    cmd[2] = phoneCmd;
    // ascii string
    for (int i = 0; i < phoneNumBytes.length && i + 3 < 20; i++) {
      // The frame ends at index 19, so bytes of the number past the 17th are not copied.
      cmd[i + 3] = phoneNumBytes[i];
    }
    // 补0
    for (int i = 3 + phoneNumBytes.length; i < 20; i++) {
      cmd[i] = 0;
    }
    bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);
  }

  /**
   * 来短信
   *
   * @param phoneNum 电话号码
   */
  public void writeCmdOfReceiveSms(String phoneNum) {
    writePhoneCmd(CMD_SMS, phoneNum);
  }

  /**
   * 来电话
   *
   * @param phoneNum 电话号码
   */
  public void writeCmdOfIncomingCall(String phoneNum) {
    writePhoneCmd(CMD_CALL, phoneNum);
  }

  /**
   * 拒接或接听发起的通话
   */
  public void writeCmdOfOffhook() {
    // Fixed frame with the operation code, length 1 and the off-hook sub-command, followed by
    // zeros. It is sent both when a call is answered and when it ends.
    byte[] cmd = new byte[20];
    cmd[0] = CMD_OFFHOOK;
    cmd[1] = 1;
    cmd[2] = CMD_OFFHOOK;
    // 补0
    for (int i = 3; i < 20; i++) {
      cmd[i] = 0;
    }
    bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);
  }
}
