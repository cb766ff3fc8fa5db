/*
 * Mutable record of one finger-prick reading: an int id, a float blood glucose value, a time
 * string and an int date, reached only through plain accessors.
 */
package com.ralrobex.champions.model;

public class FingerPrick {

    private int id;
    /**
     * Time is a string while Date is an int, and Time starts null.
     */
    private String Time;
    private int Date;
    private float BloodGlucose;

    public FingerPrick() {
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

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getDate() {
        return Date;
    }

    public void setDate(int date) {
        Date = date;
    }
}
