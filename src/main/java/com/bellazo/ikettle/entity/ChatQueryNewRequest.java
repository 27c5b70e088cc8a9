/*
 * Request for chat messages for a user and a time, sent as the form fields userId and time, the
 * latter in epoch milliseconds.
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
public class ChatQueryNewRequest extends BaseRequest {

    static String DatePattern = "yyyy-MM-dd HH:mm:ss";
    static SimpleDateFormat sdf = new SimpleDateFormat(DatePattern);

    @JsonProperty("userId")
    public long userId;

    @JsonProperty("time")
    public long time;

    public ChatQueryNewRequest(long userId, long time) {
        this.userId = userId;
        this.time = time;
    }

    /**
     * Converts the Date to epoch milliseconds through a Calendar; the result equals
     * date.getTime().
     */
    public ChatQueryNewRequest(long userId, Date date) {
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
        return res;
    }
}
