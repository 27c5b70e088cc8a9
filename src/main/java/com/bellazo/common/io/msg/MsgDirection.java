package com.bellazo.common.io.msg;

/**
 * 消息传播方向 Request 从从客户端到服务端，客户端请求消息的传播方向 Response 从服务端到客户端，服务端向客户端回应消息的传播方向
 * 
 */
public enum MsgDirection {

	/**
	 * 从从客户端到服务端，客户端请求消息的传播方向
	 */
	Request,

	/**
	 * 从服务端到客户端，服务端向客户端回应消息的传播方向
	 */
	Response;
}
