/*
 * Message built on BaseKV whose getKey returns the protected msgKey that subclasses set.
 */
package com.bellazo.common.io.msg.collections;

import com.bellazo.common.interfaces.BaseKV;
import com.bellazo.common.io.msg.IMsg;

/**
 * KVMsg KV消息
 * 
 * 
 */
public abstract class KvMsg extends BaseKV implements IMsg {

	protected Object msgKey;

	@Override
	public Object getKey() {
		return msgKey;
	}

}
