package com.bellazo.common.io.msg;

import com.bellazo.common.interfaces.IKey;

/**
 * IMsg 消息接口
 * 
 *
 */
public interface IMsg extends IKey {

	/**
	 * 获取消息二进制
	 * 
	 * @return
	 */
	public byte[] getBytes();

	/**
	 * 获取消息传播方向
	 * 
	 * @return
	 */
	public MsgDirection getMsgDirection();

}
