/*
 * Mutable record of one glucose reading from a patch: raw and calibrated values, a millisecond
 * timestamp with separate int time and date, unit, patch name, status and hex strings, a
 * calibration flag string, mPostStatus and mNightScoutPostStatus, a historyTime14 value and a
 * temperature. The fourteen-argument constructor fills most fields at once, and HistoryListItem
 * reads an entry to build a display row, checking isCalibrated against "true" to pick its unit
 * conversion.
 */
package com.ralrobex.champions.model;

public class GlucoseEntry implements Comparable<GlucoseEntry> {

    private float mGlucoseValue;
    private float xGlucoseCalibrated;
    private String mGlucoseHexByte;
    private long mTimestamp = 0;
    /**
     * mGlucoseMeasurement, mPatchName and mPatchStatus start empty, but isCalibrated,
     * mGlucoseHexByte and mPatchInfoHexaByte start null; HistoryListItem checks isCalibrated for
     * null and maps a null or empty patch name to "NA".
     */
    private String mGlucoseMeasurement = "";
    private String mPatchName = "";
    private String mPatchStatus = "";
    /**
     * isCalibrated is a string, not a boolean; HistoryListItem counts it as calibrated only when
     * it equals "true" ignoring case.
     */
    private String isCalibrated;
    private String mPatchInfoHexaByte;
    private int glucoseId;
    private int mPostStatus = 0;
    private int mTime;
    private int mDate;
    private int mNightScoutPostStatus = 0;
    private int historyTime14 = 0;

    public GlucoseEntry() {
    }
    public GlucoseEntry(float rawGlucose,
                        float glucoseValue,
                        long dateTimeMillies,
                        int time,
                        int date,
                        String glucoseUnit,
                        String isCalibrated,
                        String patchName,
                        String patchStatus,
                        String mPatchInfoHexaByte,
                        int postStatus, int historyTime14, float temperatureValue, String mGlucoseHexByte) {

        // rawGlucose goes to mGlucoseValue, read by getGlucoseValue, and glucoseValue goes to
        // xGlucoseCalibrated, read by getxGlucoseCalibrated, so swapping those two arguments swaps
        // what the getters return. glucoseId and mNightScoutPostStatus are not parameters and stay
        // 0.
        this.mGlucoseValue = rawGlucose;
        this.xGlucoseCalibrated = glucoseValue;
        this.mTimestamp = dateTimeMillies;
        this.mTime = time;
        this.mDate = date;
        this.mGlucoseMeasurement = glucoseUnit;
        this.isCalibrated = isCalibrated;
        this.mPatchName = patchName;
        this.mPatchStatus = patchStatus;
        this.mPatchInfoHexaByte = mPatchInfoHexaByte;
        this.mGlucoseHexByte = mGlucoseHexByte;
        this.mPostStatus = postStatus;
        this.historyTime14 = historyTime14;
        this.temperatureValue = temperatureValue;
    }

    /**
     * This -1 initializer runs before any constructor body even though it sits below the
     * constructor, so the fourteen-argument constructor overwrites it and only the no-argument
     * constructor keeps -1.
     */
    private float  temperatureValue = -1;

    public float getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(float temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public int getmNightScoutPostStatus() {
        return mNightScoutPostStatus;
    }

    public void setmNightScoutPostStatus(int mNightScoutPostStatus) {
        this.mNightScoutPostStatus = mNightScoutPostStatus;
    }
    public int getHistoryTime14() {
        return historyTime14;
    }

    public void setHistoryTime14(int historyTime14) {
        this.historyTime14 = historyTime14;
    }

    public String getPatchInfoHexaByte() {
        return mPatchInfoHexaByte;
    }

    public void setPatchInfoHexaByte(String mPatchInfoHexaByte) {
        this.mPatchInfoHexaByte = mPatchInfoHexaByte;
    }

    public float getxGlucoseCalibrated() {
        return xGlucoseCalibrated;
    }

    public void setxGlucoseCalibrated(float xGlucoseCalibrated) {
        this.xGlucoseCalibrated = xGlucoseCalibrated;
    }

    public float getGlucoseValue() {
        return mGlucoseValue;
    }

    public void setGlucoseValue(float mGlucoseValue) {
        this.mGlucoseValue = mGlucoseValue;
    }

    public long getTimeStamp() {
        return mTimestamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimestamp = mTimeStamp;
    }

    public String getGlucoseMeasurement() {
        return mGlucoseMeasurement;
    }

    public void setGlucoseMeasurement(String mGlucoseMeasurement) {
        this.mGlucoseMeasurement = mGlucoseMeasurement;
    }

    public String getPatchName() {
        return mPatchName;
    }

    public void setPatchName(String mPatchName) {
        this.mPatchName = mPatchName;
    }

    public String getPatchStatus() {
        return mPatchStatus;
    }

    public void setPatchStatus(String mPatchStatus) {
        this.mPatchStatus = mPatchStatus;
    }

    public int getPostStatus() {
        return mPostStatus;
    }

    public void setPostStatus(int mPostStatus) {
        this.mPostStatus = mPostStatus;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int mTime) {
        this.mTime = mTime;
    }

    public int getDate() {
        return mDate;
    }

    public void setDate(int mDate) {
        this.mDate = mDate;
    }

    public int getGlucoseId() {
        return glucoseId;
    }

    public void setGlucoseId(int id) {
        this.glucoseId = id;
    }

    public String getIsCalibrated() {
        return isCalibrated;
    }

    public void setIsCalibrated(String isCalibrated) {
        this.isCalibrated = isCalibrated;
    }

    public String getGlucoseHexByte() {
        return mGlucoseHexByte;
    }

    public void setGlucoseHexByte(String mGlucoseHexByte) {
        this.mGlucoseHexByte = mGlucoseHexByte;
    }

    /**
     * Returns 0 for every argument, so all entries compare equal and a stable sort such as
     * Collections.sort keeps them in their given order.
     */
    @Override
    public int compareTo(GlucoseEntry entry) {
            return 0;
          }
}
