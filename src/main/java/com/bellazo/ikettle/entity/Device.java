/*
 * ORMLite record of a device: display name, MAC, GUID, a Wi-Fi SSID and Wi-Fi password, and a
 * device password. Each field maps to a column through DatabaseField and is read and written with
 * plain getters and setters.
 */
package com.bellazo.ikettle.entity;

import com.j256.ormlite.field.DatabaseField;

public class Device {

    /**
     * Row key generated by the database on insert; with no setter it stays 0 until ORMLite assigns
     * it.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    protected String name;

    @DatabaseField
    protected String mac;

    @DatabaseField
    protected String guid;

    @DatabaseField
    protected String ssid;

    @DatabaseField
    protected String wifiPwd;

    @DatabaseField
    protected String password;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getMAC() {
        return mac;
    }

    public void setMAC(String value) {
        this.mac = value;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String value) {
        this.guid = value;
    }

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String value) {
        this.ssid = value;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String value) {
        this.wifiPwd = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    @Override
    public String toString() {
        // String conversion shows just the name, and null when name was never set.
        String res = name;
        return res;
    }
}
