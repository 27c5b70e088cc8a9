/*
 * Request for tips: the KetType device key, a date string and a count defaulting to 10, each under
 * its own JSON key; date is a String, so callers format it.
 */
package com.bellazo.ikettle.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.rest.json.BaseRequest;
import com.bellazo.ikettle.device.KetType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipsRequest extends BaseRequest {

    @JsonProperty("deviceType")
    public String deviceType = KetType.getInstance().getKey().toString();

    @JsonProperty("date")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public String date;

    @JsonProperty("count")
    public int count = 10; // 默认请求10条贴士
}
