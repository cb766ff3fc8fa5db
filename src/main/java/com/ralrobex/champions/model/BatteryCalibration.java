/*
 * Holds one battery calibration record as a mutable bean: an int id, a serial number string, an
 * int calibration value, created and updated times as longs, and an int post status. Each getter
 * returns its field unchanged and each setter overwrites it, with no check or derived value.
 */
package com.ralrobex.champions.model;

public class BatteryCalibration {

    /**
     * Fields have package access, so code in this package can read and write them without the
     * accessors.
     */
    int id;
    String nrSerialNo;
    int batteryCalibrationValue;
    long createdDateTime;
    int poststatus;
    long updatedDateTime;

    public int getPoststatus() {
        return poststatus;
    }

    public void setPoststatus(int poststatus) {
        this.poststatus = poststatus;
    }

    /**
     * Leaves the numbers at 0 and nrSerialNo null until a setter runs.
     */
    public BatteryCalibration() {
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
