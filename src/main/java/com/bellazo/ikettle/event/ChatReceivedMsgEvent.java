/*
 * Event object wrapping a list of received ChatMsg items; the list reference is stored and
 * returned as given, without copying.
 */
package com.bellazo.ikettle.event;

import com.bellazo.ikettle.entity.ChatMsg;

import java.util.List;

public class ChatReceivedMsgEvent {

	List<ChatMsg> msgList;
	public ChatReceivedMsgEvent(List<ChatMsg> msgList) {
		this.msgList = msgList;
	}
	public List<ChatMsg> getMsgList() {
		return msgList;
	}

}
