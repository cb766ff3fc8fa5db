/*
 * Turns either a GlucoseEntry or a NoteEntry into one display row for a history list. Each
 * constructor formats the source timestamp with the item's own "MMM/dd/yyyy" formatter in the
 * default locale and time zone, splits the result on "/" into month, day and year strings, and
 * stores a short time string from UIUtil. The glucose constructor converts readings with
 * GlucoseUtil and takes the unit from SharedPrefsHelper. The note constructor keeps a Context to
 * fetch note title and detail text through UIUtil, and fields a constructor does not fill keep
 * their initial values.
 */
package com.ralrobex.champions.model;

import android.content.Context;

import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryListItem {

    /**
     * Stays -1 for note rows, since only the glucose constructor copies a temperature.
     */
    private float temperatureValue = -1;

    public float getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(float temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    private long timeStamp;

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    private int noteType;
    private int hType;
    private String mMonthStr;
    private String mDayStr;
    private String mYearStr;
    /**
     * Despite the Str suffix, mGlucoseValueStr and xGlucoseValueStr hold floats already converted
     * by GlucoseUtil, and they stay 0 for note rows.
     */
    private float mGlucoseValueStr;
    private float xGlucoseValueStr;
    private String mGlucoseMeasurementStr = "";
    private String mTimeStr;
    private String mPatchName;
    private String mNoteName = "";
    private String mNoteContent;
    private String isCalibrated = "";
    /**
     * Only the note constructor sets context, so it is null on glucose rows.
     */
    private Context context;
    /**
     * Each item owns its formatter, so no SimpleDateFormat instance is shared between items.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MMM/dd/yyyy", Locale.getDefault());
    private String FoodName;

    public HistoryListItem(int hType, GlucoseEntry glucoseEntry) {

        // Pins the formatter to the current default zone, so the month, day and year pieces follow
        // the local calendar day of the timestamp.
        sdf.setTimeZone(TimeZone.getDefault());
        long previousTimeStamp = glucoseEntry.getTimeStamp();
        String dateString = sdf.format(new Date(previousTimeStamp));
        // The pattern yields three slash-separated parts, a short month name, a two-digit day and
        // a four-digit year, which land at indexes 0, 1 and 2.
        String[] timeStampSpilt = dateString.split("/");
        this.hType = hType;
        mMonthStr = timeStampSpilt[0];
        mDayStr = timeStampSpilt[1];
        mYearStr = timeStampSpilt[2];

        // A null isCalibrated, or any value other than "true", falls through to
        // GlucoseUtil.toUnits; only a case-insensitive "true" uses toUnitsCal. Both the raw and
        // calibrated values go through the same chosen conversion.
        if (glucoseEntry.getIsCalibrated() != null && glucoseEntry.getIsCalibrated().equalsIgnoreCase("true")) {

            mGlucoseValueStr = GlucoseUtil.toUnitsCal(glucoseEntry.getGlucoseValue());
            xGlucoseValueStr = GlucoseUtil.toUnitsCal(glucoseEntry.getxGlucoseCalibrated());
        } else {
            mGlucoseValueStr = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
            xGlucoseValueStr = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
        }

        // The unit comes from current preferences, not from the entry's own glucose unit string.
        mGlucoseMeasurementStr = SharedPrefsHelper.getGlucoseUnits();
        isCalibrated = glucoseEntry.getIsCalibrated();
        mTimeStr = UIUtil.toShortTimeString(glucoseEntry.getTimeStamp());
        // A null or empty patch name becomes "NA"; the note constructor copies its patch name
        // without this substitution.
        mPatchName = glucoseEntry.getPatchName() == null || glucoseEntry.getPatchName().equals("") ? "NA" : glucoseEntry.getPatchName();
        this.timeStamp = glucoseEntry.getTimeStamp();
        this.temperatureValue = glucoseEntry.getTemperatureValue();

    }

    /**
     * Builds a note row: noteType, title, detail text and food name come from the note, while the
     * glucose values, unit string, isCalibrated and temperature keep their initial 0, empty or -1
     * values.
     */
    public HistoryListItem(Context context, int hType, NoteEntry noteEntry) {
        sdf.setTimeZone(TimeZone.getDefault());
        long previousTimeStamp = noteEntry.getDateAndTime();
        String dateString = sdf.format(new Date(previousTimeStamp));
        String[] timeStampSpilt = dateString.split("/");
        this.context = context;
        this.hType = hType;
        mMonthStr = timeStampSpilt[0];
        mDayStr = timeStampSpilt[1];
        mYearStr = timeStampSpilt[2];
        this.noteType = noteEntry.getNote();
        mPatchName = noteEntry.getPatchName();
        // Title and detail text are resolved once here through UIUtil with the passed context and
        // stored as strings, so later changes to the note do not update this item.
        mNoteName = UIUtil.getNoteTitle(noteEntry.getNote(), context);
        FoodName=noteEntry.getFoodName();

        mTimeStr = UIUtil.toShortTimeString(noteEntry.getDateAndTime());
        mNoteContent = UIUtil.getNoteDetail(context, noteEntry);

        this.timeStamp = noteEntry.getDateAndTime();
    }


    public int gethType() {
        return hType;
    }

    public void sethType(int hType) {
        this.hType = hType;
    }

    public String getmMonthStr() {
        return mMonthStr;
    }

    public void setmMonthStr(String mMonthStr) {
        this.mMonthStr = mMonthStr;
    }

    public String getmDayStr() {
        return mDayStr;
    }

    public void setmDayStr(String mDayStr) {
        this.mDayStr = mDayStr;
    }

    public String getmYearStr() {
        return mYearStr;
    }

    public void setmYearStr(String mYearStr) {
        this.mYearStr = mYearStr;
    }

    public float getmGlucoseValueStr() {
        return mGlucoseValueStr;
    }

    public void setmGlucoseValueStr(float mGlucoseValueStr) {
        this.mGlucoseValueStr = mGlucoseValueStr;
    }

    public String getmGlucoseMeasurementStr() {
        return mGlucoseMeasurementStr;
    }

    public void setmGlucoseMeasurementStr(String mGlucoseMeasurementStr) {
        this.mGlucoseMeasurementStr = mGlucoseMeasurementStr;
    }

    public String getmTimeStr() {
        return mTimeStr;
    }

    public void setmTimeStr(String mTimeStr) {
        this.mTimeStr = mTimeStr;
    }

    public String getmPatchName() {
        return mPatchName;
    }

    public void setmPatchName(String mPatchName) {
        this.mPatchName = mPatchName;
    }

    public String getmNoteName() {
        return mNoteName;
    }

    public void setmNoteName(String mNoteName) {
        this.mNoteName = mNoteName;
    }

    public String getmNoteContent() {
        return mNoteContent;
    }

    public void setmNoteContent(String mNoteContent) {
        this.mNoteContent = mNoteContent;
    }

    public float getxGlucoseValueStr() {
        return xGlucoseValueStr;
    }

    public void setxGlucoseValueStr(float xGlucoseValueStr) {
        this.xGlucoseValueStr = xGlucoseValueStr;
    }

    public String getIsCalibrated() {
        return isCalibrated;
    }

    public void setIsCalibrated(String isCalibrated) {
        this.isCalibrated = isCalibrated;
    }

    public void setFoodName(String foodName) {
        FoodName = foodName;
    }

    public String getFoodName() {
        return FoodName;
    }
}
