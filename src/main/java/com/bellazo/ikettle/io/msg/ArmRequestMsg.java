/*
 * Builds the firmware-update request frame: the text prefix "{CMD:Q500,CPC:" (key from
 * MsgKey.ArmUpdate), then the raw bytes of the firmware file, then "}". Unlike KetMsg.getBytes, no
 * map parameters are written.
 */
package com.bellazo.ikettle.io.msg;

import com.bellazo.common.utils.FileUtils;

import java.io.File;

/**
 * 固件更新，指令
 *
 */
public class ArmRequestMsg extends RequestMsg {
	
	private File binFile;
	
	public ArmRequestMsg(File binFile)
	{
		super(MsgKey.ArmUpdate);
		
		this.binFile = binFile;
	}
	@Override
	public byte[] getBytes()
	{
		StringBuilder sb = new StringBuilder();
		{
			sb.append(HEAD);
			sb.append(CMD).append(COLON).append(CMD_Q).append(msgKey).append(COMMA);
			sb.append(MsgParam.CPC).append(COLON);
		}
		
		byte[] b1 = sb.toString().getBytes(CHARSET);
		byte[] b2 = TAIL.getBytes(CHARSET);
		
		// The whole file is read into memory on every getBytes call, and its bytes sit between
		// prefix and tail without any text encoding.
		byte[] arm = getBinBytes();
		byte[] data = new byte[b1.length + b2.length + arm.length];
		
		int offset = 0;
		System.arraycopy(b1, 0, data, offset, b1.length);
		offset += b1.length;
		
		System.arraycopy(arm, 0, data, offset, arm.length);
		offset += arm.length;
		
		System.arraycopy(b2, 0, data, offset, b2.length);
		
		return data;
	}
	
	private byte[] getBinBytes() {
		return FileUtils.readBytes(binFile);
	}
}
