/*
 * Mutable summary holding minimum, maximum and median readings, a reading count, a sum and a long
 * time value; it stores these and computes none of them.
 */
package com.ralrobex.champions.model;

public class DailyPattern {

    private float mMinReading;
    private float mMaxReading;
    private long mTime = 0;
    private float mMedian ;
    private int mCount=0;
    /**
     * mSum is a primitive float but its accessors use Float, so setSum unboxes its argument and
     * passing null throws NullPointerException.
     */
    private float mSum=0;

    public DailyPattern() {
    }

    public float getMinReading() {
        return mMinReading;
    }

    public void setMinReading(float mMinReading) {
        this.mMinReading = mMinReading;
    }

    public float getMaxReading() {
        return mMaxReading;
    }

    public void setMaxReading(float mMaxReading) {
        this.mMaxReading = mMaxReading;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public float getMedian() {
        return mMedian;
    }

    public void setMedian(float mMedian) {
        this.mMedian = mMedian;
    }

    public Float getSum() {
        return mSum;
    }

    public void setSum(Float mSum) {
        this.mSum = mSum;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }
}
