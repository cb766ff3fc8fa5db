/*
 * Holds one battery calibration record: an id, a serial-number string, an integer calibration
 * value, created and updated times as longs, and an integer post status, each exposed through a
 * plain getter and setter with no validation or conversion.
 */
package com.ralrobex.champions.util;

public class BatteryCalibration {
    /**
     * The fields are package-private, so other classes in this package can read or write them
     * directly without going through the accessors.
     */
    int id;
    String nrSerialNo;
    int batteryCalibrationValue;
    long createdDateTime;
    long updatedDateTime;
    /**
     * Stays 0 until setPoststatus is called.
     */
    int poststatus;

    public int getPoststatus() {
        return poststatus;
    }

    public void setPoststatus(int poststatus) {
        this.poststatus = poststatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNrSerialNo() {
        return nrSerialNo;
    }

    public void setNrSerialNo(String nrSerialNo) {
        this.nrSerialNo = nrSerialNo;
    }

    public int getBatteryCalibrationValue() {
        return batteryCalibrationValue;
    }

    public void setBatteryCalibrationValue(int batteryCalibrationValue) {
        this.batteryCalibrationValue = batteryCalibrationValue;
    }

    public long getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(long createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public long getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(long updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }
}
