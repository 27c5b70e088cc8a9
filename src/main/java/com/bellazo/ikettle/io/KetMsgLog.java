/*
 * Logs sent and received kettle messages at debug level with Send: or Recv: prefixes, casting each
 * IMsg to KetMsg to read its key. GetActuality and ReportActuality messages are logged only when
 * their switch constants are true; both are false, so those two kinds are silent and every other
 * key is logged.
 */
package com.bellazo.ikettle.io;

import android.util.Log;

import com.bellazo.common.io.msg.IMsg;
import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.MsgKey;

/** 电热水壶命令打印辅助类**/
public class KetMsgLog {
	public static final boolean Switch_201 = false;
	public static final boolean Switch_400 = false;

	public static void log4Send(String tag, IMsg msg) {
		// A message that is not a KetMsg throws ClassCastException here.
		KetMsg cmd = (KetMsg) msg;
		int code = cmd.getKetMsgKey();
		switch (code) {
		case MsgKey.GetActuality:
			if (Switch_201)
				Log.d(tag, "Send:" + cmd);
			break;
		case MsgKey.ReportActuality:
			if (Switch_400)
				Log.d(tag, "Send:" + cmd);
			break;
		default:
			Log.d(tag, "Send:" + cmd);
			break;
		}
	}

	public static void log4Recv(String tag, IMsg msg) {
		KetMsg cmd = (KetMsg) msg;
		int code = cmd.getKetMsgKey();
		switch (code) {
		case MsgKey.GetActuality:
			if (Switch_201)
				Log.d(tag, "Recv:" + cmd);
			break;
		case MsgKey.ReportActuality:
			if (Switch_400)
				Log.d(tag, "Recv:" + cmd);
			break;
		default:
			Log.d(tag, "Recv:" + cmd);
			break;
		}
	}
}
