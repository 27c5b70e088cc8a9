/*
 * Marks a kettle message as kettle-to-app, so KetMsg.toString writes the R letter before its key.
 */
package com.bellazo.ikettle.io.msg;

import com.bellazo.common.io.msg.MsgDirection;

/**
 * 应答：水壶回复消息给APP
 * 
 *
 */
public class ResponseMsg extends KetMsg {
	
	
	public ResponseMsg(int msgKey)
	{
		super(msgKey);
	}
	@Override
	public MsgDirection getMsgDirection()
	{
		return MsgDirection.Response;
	}
}
