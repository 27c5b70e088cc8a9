package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;
import com.loopj.android.http.RequestParams;

import java.util.Date;

/**
 * 获取某时间之前的聊天记录：userId、time(毫秒)、count
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatQueryListRequest extends BaseRequest {

    @JsonProperty("userId")
    public long userId;

    @JsonProperty("time")
    public long time;

    @JsonProperty("count")
    public long count;

    public ChatQueryListRequest(long userId, Date beforeTime, int count) {
        this.userId = userId;
        this.time = beforeTime.getTime();
        this.count = count;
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
