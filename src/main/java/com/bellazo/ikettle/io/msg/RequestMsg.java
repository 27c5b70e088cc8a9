/*
 * Marks a kettle message as app-to-kettle, so KetMsg.toString writes the Q letter before its key.
 */
package com.bellazo.ikettle.io.msg;

import com.bellazo.common.io.msg.MsgDirection;

/**
 * 指令：APP请求发送到水壶
 * 
 *
 */
public class RequestMsg extends KetMsg {
	
	public RequestMsg(int msgKey)
	{
		super(msgKey);
	}
	
	@Override
	public MsgDirection getMsgDirection()
	{
		return MsgDirection.Request;
	}
	
}
