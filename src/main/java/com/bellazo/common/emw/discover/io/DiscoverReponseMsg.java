/*
 * Parses a discovery reply body into a DeviceInfo. After the header, the body holds seven
 * fixed-width US-ASCII fields, which are read in order and trimmed. DiscoverProtocol uses HEAD and
 * matchHead to find frames and FRAME_LENGTH to know when a frame is complete.
 */
package com.bellazo.common.emw.discover.io;

import android.util.Log;

import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.common.io.msg.AbsMsg;
import com.bellazo.common.io.msg.MsgDirection;

import java.nio.charset.Charset;

public class DiscoverReponseMsg extends AbsMsg {
	static final Charset CHARSET = Charset.forName("US-ASCII");
	static final int Length_IP = 15;
	static final int Length_Port = 5;
	static final int Length_Ver = 8;
	static final int Length_Vendor = 4;
	static final int Length_DevType = 5;
	static final int Length_DevNo = 12;
	static final int Length_DevPwd = 6;

	static final byte[] HEAD = new byte[] { -69, 0, 10, -128, 0, 0, 55, 0 };
	/**
	 * 8 header bytes plus 15+5+8+4+5+12+6 = 55 body bytes gives 63.
	 */
	static final int FRAME_LENGTH = HEAD.length + Length_IP + Length_Port + Length_Ver + Length_Vendor + Length_DevType
			+ Length_DevNo + Length_DevPwd;

	private DeviceInfo di;
	/**
	 * Body bytes this message was parsed from; only fromBytes sets them, so messages built through
	 * the constructor hold null here.
	 */
	private byte[] bytes;

	@Override
	public MsgDirection getMsgDirection() {
		return MsgDirection.Response;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	public DiscoverReponseMsg(DeviceInfo di) {
		this.di = di;
	}

	public DeviceInfo getDeviceInfo() {
		return di;
	}

	/**
	 * Expects at least 55 bytes starting at the IP field; a shorter array throws
	 * IndexOutOfBoundsException.
	 */
	public static DiscoverReponseMsg fromBytes(byte[] bs) {
		int startIndex = 0;
		String IP = new String(bs, startIndex, Length_IP, CHARSET);
		startIndex += Length_IP;
		String sPort = new String(bs, startIndex, Length_Port, CHARSET).trim();
		// A non-numeric port, such as all blanks, throws NumberFormatException, which
		// DiscoverProtocol.bytes2Msg catches.
		int port = Integer.parseInt(sPort);
		startIndex += Length_Port;
		String ver = new String(bs, startIndex, Length_Ver, CHARSET);
		startIndex += Length_Ver;
		String Vendor = new String(bs, startIndex, Length_Vendor, CHARSET);
		startIndex += Length_Vendor;
		String DevType = new String(bs, startIndex, Length_DevType, CHARSET);
		startIndex += Length_DevType;
		String DevNo = new String(bs, startIndex, Length_DevNo, CHARSET);
		startIndex += Length_DevNo;
		String DevPwd = new String(bs, startIndex, Length_DevPwd, CHARSET);
		startIndex += Length_DevPwd;

		DiscoverReponseMsg msg = null;
		DeviceInfo di = new DeviceInfo(IP.trim(), port, ver.trim(), Vendor.trim(), DevType.trim(), DevNo.trim(),
				DevPwd.trim());
		// A DeviceInfo without a guid is logged and yields null instead of a message.
		if (di.getGuid() == null) {
			Log.e("discover", di.toString());
		} else {
			msg = new DiscoverReponseMsg(di);
			msg.bytes = bs;
		}
		return msg;
	}

	/**
	 * Returns true only when the first HEAD.length bytes equal HEAD; a shorter array gives false.
	 */
	static boolean matchHead(byte[] head) {
		boolean b = false;
		int length = head.length;
		if (length >= HEAD.length) {
			for (int i = 0; i < HEAD.length; i++) {
				b = (HEAD[i] == head[i]);
				if (!b) {
					break;
				}
			}
		}
		return b;
	}
}
