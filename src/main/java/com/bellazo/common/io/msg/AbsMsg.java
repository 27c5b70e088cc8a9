/*
 * Base message whose getKey returns the protected msgKey that subclasses assign.
 */
package com.bellazo.common.io.msg;

/**
 * 消息抽象类
 * 
 *
 */
public abstract class AbsMsg implements IMsg {

	protected Object msgKey;

	@Override
	public Object getKey() {
		return msgKey;
	}

}
