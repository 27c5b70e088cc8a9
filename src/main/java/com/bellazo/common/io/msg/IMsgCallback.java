/*
 * Completion callback: onSuccess receives the response message, and onFailure receives the error.
 */
package com.bellazo.common.io.msg;

/**
 * 消息同步完成回调
 * 
 *
 */
public interface IMsgCallback {

	void onSuccess(final IMsg responseMsg);

	void onFailure(final Exception e);

}
