/*
 * A request for up to count chat records older than a given time.
 */
package com.bellazo.ikettle.entity;

import java.util.Date;

/**
 * 获取某时间之前的聊天记录：userId、time(毫秒)、count, sent as ChatRecevieRequest sends them
 */
public class ChatQueryListRequest extends ChatRecevieRequest {

    public ChatQueryListRequest(long userId, Date beforeTime, int count) {
        super(userId, beforeTime);
        this.count = count;
    }
}
