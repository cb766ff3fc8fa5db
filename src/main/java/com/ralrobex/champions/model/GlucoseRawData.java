package com.ralrobex.champions.model;

/**
 * One row of glucoseRawData: the raw sensor bytes and the reading made from them, both as text.
 */
public class GlucoseRawData {
    private int date;
    private String time;
    private String rawData;
    private String glucose;

    public GlucoseRawData() {
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getGlucose() {
        return glucose;
    }

    public void setGlucose(String glucose) {
        this.glucose = glucose;
    }
}
