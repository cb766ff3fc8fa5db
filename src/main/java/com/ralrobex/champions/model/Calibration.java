/*
 * Mutable record of one calibration reading: patch name and type strings, a float blood glucose
 * value, an int date and a long timestamp, each reached through plain accessors.
 */
package com.ralrobex.champions.model;

public class Calibration {
    private int id;
    private String PatchName;
    private String Type;
    private float BloodGlucose;
    /**
     * Date is an int and TimeStamp a long, and each is set on its own; nothing keeps them in step.
     */
    private int Date;
    private long TimeStamp;

    public String getPatchName() {
        return PatchName;
    }

    public void setPatchName(String patchName) {
        PatchName = patchName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public Calibration() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getBloodGlucose() {
        return BloodGlucose;
    }

    public void setBloodGlucose(float bloodGlucose) {
        BloodGlucose = bloodGlucose;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public int getDate() {
        return Date;
    }

    public void setDate(int date) {
        Date = date;
    }
}
