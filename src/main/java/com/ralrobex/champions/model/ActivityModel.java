package com.ralrobex.champions.model;

/**
 * One Google Fit value: its start time in ms, the Fit data type name and the value.
 */
public class ActivityModel {

    private long dateTime;
    private String type;
    private float value;

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
