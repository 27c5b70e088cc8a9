/*
 * Request for a batch of chat history for a user at a time, sent as the form fields userId, time
 * in epoch milliseconds, and count.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRecevieRequest extends BaseRequest {

    static String DatePattern = "yyyy-MM-dd HH:mm:ss";
    static SimpleDateFormat sdf = new SimpleDateFormat(DatePattern);

    // 每次默认获取100条聊天记录
    @JsonProperty("count")
    public long count = 100;

    @JsonProperty("userId")
    public long userId;

    @JsonProperty("time")
    public long time;

    public ChatRecevieRequest(long userId, long time) {
        this.userId = userId;
        this.time = time;
    }

    /**
     * Converts the Date to epoch milliseconds through a Calendar, equal to date.getTime(); count
     * keeps its default of 100.
     */
    public ChatRecevieRequest(long userId, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        this.userId = userId;
        this.time = c.getTimeInMillis();
    }

    @Override
    public RequestParams getParams() {
        RequestParams res = new RequestParams();
        res.put("userId", userId);
        res.put("time", time);
        res.put("count", count);
        return res;
    }
}
