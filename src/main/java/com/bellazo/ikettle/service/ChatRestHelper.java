/*
 * Wraps the chat REST endpoints: fetching history before a time, testing for and fetching messages
 * after a time, and sending a message. Each method builds a request object, sends it
 * asynchronously through RestHelper and turns the response code RC into an AsyncCallback result.
 * The meaning of RC differs by call, and transport failures all go through onErr, which wraps the
 * throwable in an Exception.
 */
package com.bellazo.ikettle.service;

import com.bellazo.common.Const;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.rest.RestCallback;
import com.bellazo.common.rest.RestHelper;
import com.bellazo.ikettle.entity.ChatMsg;
import com.bellazo.ikettle.entity.ChatQueryListReponse;
import com.bellazo.ikettle.entity.ChatQueryListRequest;
import com.bellazo.ikettle.entity.ChatQueryNewReponse;
import com.bellazo.ikettle.entity.ChatQueryNewRequest;
import com.bellazo.ikettle.entity.ChatReceiveReponse;
import com.bellazo.ikettle.entity.ChatRecevieRequest;
import com.bellazo.ikettle.entity.ChatSendReponse;
import com.bellazo.ikettle.entity.ChatSendRequest;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 聊天通讯REST接口
 * 
 *
 */
public class ChatRestHelper {
	/**
	 * All endpoint URLs share this prefix, built from the server address and REST port in Const.
	 */
	public static final String Prefix = String.format("http://%s:%s/rest/app/", Const.SIP,Const.SP_REST);
	
	static String URL_Query = Prefix.concat("getMessageBeforeTime");
	static String URL_HasNew = Prefix.concat("isExistMsgAfterTime");
	static String URL_Receive = Prefix.concat("getMessageAfterTime");
	static String URL_Send = Prefix.concat("sendChatMessage");
	
	
	/**
	 * 获取最近聊天记录
	 * @param userId
	 * @param beforeTime
	 * @param count
	 * @param callback
	 */
	public static void queryHistory(long userId, Date beforeTime, int count, final AsyncCallback<List<ChatMsg>> callback)
	{
		ChatQueryListRequest req = new ChatQueryListRequest(userId, beforeTime, count);
		
		// RC 0 delivers the message list; any other code is reported as a failure whose message is
		// "rc" plus the code, e.g. "rc 2".
		RestHelper.getPojo(URL_Query, req.getParams(), ChatQueryListReponse.class, new RestCallback<ChatQueryListReponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, ChatQueryListReponse pojoResult) {
				
				if(pojoResult.getRC() == 0){
					callback.onSuccess(pojoResult.msgList);
				}else{
					onErr(callback, new Exception("rc " + pojoResult.getRC()));
				}
					
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t) {
				onErr(callback, t);
			}
		});
	}
	
	/**
	 * 测试是否有最新一条新聊天消息
	 * @param userId
	 * @param afterTime
	 * @param callback
	 */
	public static void queryNew(long userId, Date afterTime, final AsyncCallback<Boolean> callback)
	{
		ChatQueryNewRequest req = new ChatQueryNewRequest(userId, afterTime);
		
		RestHelper.getPojo(URL_HasNew, req.getParams(), ChatQueryNewReponse.class, new RestCallback<ChatQueryNewReponse>() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, ChatQueryNewReponse pojoResult) {
				// Here RC is the answer, not a status: 1 means a newer message exists, and any
				// other code yields false rather than a failure.
				callback.onSuccess(pojoResult.getRC() == 1);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t) {
				onErr(callback, t);
			}
		});
		
	}
	
	/**
	 * 获取当前时间之后的新聊天消息
	 * @param userId
	 * @param afterTime
	 * @param callback
	 */
	public static void receive(long userId, Date afterTime, final AsyncCallback<List<ChatMsg>> callback)
	{
		ChatRecevieRequest req = new ChatRecevieRequest(userId, afterTime);
		
		// Same RC rule as queryHistory: 0 gives the list of messages after afterTime, and anything
		// else fails.
		RestHelper.getPojo(URL_Receive, req.getParams(), ChatReceiveReponse.class, new RestCallback<ChatReceiveReponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, ChatReceiveReponse pojoResult) {
				
				if(pojoResult.getRC() == 0){
					callback.onSuccess(pojoResult.msgList);
				}else{
					onErr(callback, new Exception("rc " + pojoResult.getRC()));
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t) {
				onErr(callback, t);
			}
		});
	}
	
	/**
	 * 发送聊天消息
	 * @param userId
	 * @param content
	 * @param callback
	 */
	public static void send(long userId, String content, final AsyncCallback<Boolean> callback)
	{
		ChatSendRequest req = new ChatSendRequest(userId, content);
		
		// Unlike the other three calls, this passes the request object itself instead of its
		// getParams() map.
		RestHelper.post(URL_Send, req, ChatSendReponse.class, new RestCallback<ChatSendReponse>() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, ChatSendReponse pojoResult) {

				// A non-zero RC reports false through onSuccess, not through onFailure.
				callback.onSuccess(pojoResult.getRC() == 0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t) {
				onErr(callback, t);
			}
		});
		
	}
	
	/**
	 * Null callbacks are skipped only here; the success paths call the callback directly, so
	 * callers must pass one.
	 */
	private static <T> void onErr(AsyncCallback<T> callback, Throwable t)
	{
		if(callback != null){
			callback.onFailure(new Exception(t));
		}
	}
}
