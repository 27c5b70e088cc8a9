/*
 * ORMLite row recording a work entry for the device with a given guid: the mode code cm and a
 * date, keyed by a generated id.
 */
package com.bellazo.ikettle.entity;

import com.j256.ormlite.field.DatabaseField;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;

import java.util.Date;

public class WorkLog {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    protected String guid;

    @DatabaseField
    protected int cm;

    @DatabaseField
    protected Date date;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String value) {
        this.guid = value;
    }

    public int getCM() {
        return cm;
    }

    public void setCM(int value) {
        this.cm = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    /**
     * Maps the stored cm to a WorkMode through WorkModeHelper on each call; nothing is cached.
     */
    public WorkMode getWorkMode() {
        return WorkModeHelper.getWorkMode(cm);
    }
}
