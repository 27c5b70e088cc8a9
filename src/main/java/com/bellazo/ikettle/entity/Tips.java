/*
 * Tip article parsed from JSON and cached in an ORMLite table keyed by an id that is not
 * generated. Date, title, summary and image URL come from JSON; downTime is a local column
 * formatted for display, and the detail URL is built from the id.
 */
package com.bellazo.ikettle.entity;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.j256.ormlite.field.DatabaseField;
import com.bellazo.common.rest.json.serializer.JsonDateSerializer;
import com.bellazo.ikettle.RestUrl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tips {

    /**
     * Read with the pattern yyyy-MM-dd HH:mm:ss, written through JsonDateSerializer.
     */
    @JsonProperty("date")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonSerialize(using = JsonDateSerializer.class)
    @DatabaseField
    private Date date;

    @DatabaseField
    private Date downTime; // 下载完成时间

    @DatabaseField(id = true)
    private long id;

    @JsonProperty("title")
    @DatabaseField
    private String title;

    @JsonProperty("summary")
    @DatabaseField
    private String summary;

    @JsonProperty("imgUrl")
    @DatabaseField
    private String imgUrl;

    public long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getWebUrl() {
        return String.format("%s%s", RestUrl.Url_GetTipsDetail, id);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Date getDownTime() {
        return downTime;
    }

    @SuppressLint("SimpleDateFormat")
    public String getDowntimeString() {
        SimpleDateFormat sdfToday = new SimpleDateFormat("a hh:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 a hh:mm");

        String strTime;
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(downTime);
        //同一天只显示时间，否则显示日期
        if (c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                && c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            strTime = sdfToday.format(downTime);
        } else {
            strTime = sdf.format(downTime);
        }
        return strTime;
    }

    public void setDownTime(Date downTime) {
        this.downTime = downTime;
    }

}
