package com.bellazo.common.io.protocol;

import com.bellazo.common.io.IOComponent;
import com.bellazo.common.io.msg.IMsg;

import java.util.List;

/**
 * IProtocol 接口 使用协议来封装消息
 * 
 * 
 */
public interface IProtocol extends IOComponent {

	/**
	 * 使用简洁协议的编码方式
	 * 
	 * @param msg
	 * @return
	 */
	public byte[] encode(IMsg msg);

	/**
	 * 简洁协议解码方式
	 * 
	 * @param bytes
	 * @return
	 */
	public List<IMsg> decode(byte[] bytes);

}
