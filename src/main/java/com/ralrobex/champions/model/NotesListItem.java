/*
 * Row model for a notes list that holds either a note or a calibration, depending on which
 * constructor builds it. Both constructors set a row type and three tag strings, then copy values
 * from the source object. The note constructor also asks UIUtil for display text and a short time
 * string, while the calibration constructor formats only the time. Fields that belong to the other
 * kind of row keep their Java defaults, so callers must read the fields that match the constructor
 * used.
 */
package com.ralrobex.champions.model;

import android.content.Context;

import com.ralrobex.champions.utility.UIUtil;

public class NotesListItem {

    /**
     * hType holds the int passed as the constructor's type argument, and the class itself never
     * branches on it.
     */
    private int hType;
    /**
     * Short time string from UIUtil.toShortTimeString, built from dateAndTime for note rows and
     * from the calibration timestamp for calibration rows.
     */
    private String mTimeStr;
    /**
     * Despite their names, the day, month and year strings receive the constructor's tag title,
     * tag type and tag content, in that order.
     */
    private String mMonthStr;
    private String mDayStr;
    private String mYearStr;
    private int note;
    private int noteId;
    private String medicine;
    private int food;
    private float carbsServings;
    private float calories;
    private float bloodGlucose;
    private long dateAndTime;
    private float RAI;
    private float LAI;
    private int excercise;
    private String excTime;
    private String Comments;
    private String patientId;
    private long currentDateTime;
    private int isDeleted;
    private int postStatus;
    private String noteUUID;
    /**
     * mPatchName starts as "", so a calibration row, which never sets it, returns an empty string
     * rather than null.
     */
    private String mPatchName="";

    /**
     * Display text from UIUtil.getNoteDetail; only note rows fill it, and calibration rows leave
     * it null.
     */
    private  String mNoteContent;
    /**
     * Type, id, TimeStamp and Date are filled only by the calibration constructor. A note row
     * keeps null, 0, 0 and 0 here, and its note id is held in noteId instead.
     */
    private  String Type;
    private int id;
    private long TimeStamp;
    private int Date;
    /**
     * FoodName has no "" default, unlike the field in NoteEntry, so calibration rows return null
     * from getFoodName.
     */
    private String FoodName;

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public String getmTimeStr() {
        return mTimeStr;
    }

    public void setmTimeStr(String mTimeStr) {
        this.mTimeStr = mTimeStr;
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
    public String getmNoteContent() {
        return mNoteContent;
    }
    public void setmNoteContent(String mNoteContent) {
        this.mNoteContent = mNoteContent;
    }

    /**
     * Builds a note row. noteMD must be non-null because every value is read from it, and context
     * is passed only to UIUtil.getNoteDetail. Values are copied at construction, so a later setter
     * call on noteMD does not change this row.
     */
    public NotesListItem(Context context, int type, String mTagType, String mTagTitle, String mTagContent, NoteEntry noteMD)
    {
        sethType(type);
        setmDayStr(mTagTitle);
        setmMonthStr(mTagType);
        setmYearStr(mTagContent);

        setNote(noteMD.getNote());
        setNoteId(noteMD.getNoteId());
        setNoteUUID(noteMD.getNoteUUID());
        setFood(noteMD.getFood());
        setCarbsServings(noteMD.getCarbsServings());
        setBloodGlucose(noteMD.getBloodGlucose());
        setDateAndTime(noteMD.getDateAndTime());
        setRAI(noteMD.getRAI());
        setLAI(noteMD.getLAI());
        setExcercise(noteMD.getExcercise());
        setExcTime(noteMD.getExcTime());
        setComments(noteMD.getComments());
        setMedicine(noteMD.getMedicine());
        setPatientId(noteMD.getPatientId());
        setCurrentDateTime(noteMD.getCurrentDateTime());
        setIsDeleted(noteMD.getIsDeleted());
        setPostStatus(noteMD.getPostStatus());
        setPatchName(noteMD.getPatchName());
        // Content and time strings are computed once here; a later call to setDateAndTime does not
        // refresh mTimeStr.
        setmNoteContent(UIUtil.getNoteDetail(context, noteMD));
        setmTimeStr(UIUtil.toShortTimeString(noteMD.getDateAndTime()));
        setCalories(noteMD.getCalories());
        setFoodName(noteMD.getFoodName());


    }

    /**
     * Builds a calibration row from the Calibration's id, date, timestamp, type and glucose. The
     * parameter must be non-null, and note-only fields such as medicine and comments stay null.
     */
    public NotesListItem(int type, String mTagType, String mTagTitle, String mTagContent, Calibration calibraition)
    {
        sethType(type);
        setmDayStr(mTagTitle);
        setmMonthStr(mTagType);
        setmYearStr(mTagContent);

        setId(calibraition.getId());
        setDate(calibraition.getDate());
        setTimeStamp(calibraition.getTimeStamp());
        setType(calibraition.getType());
        setBloodGlucose(calibraition.getBloodGlucose());
        setmTimeStr(UIUtil.toShortTimeString(calibraition.getTimeStamp()));
        // Calories is already 0 by default; this assignment keeps it zero for calibration rows.
        calories = 0;
    }

    public String getMedicine() {
        return medicine;
    }
    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }
    public int getNote() {
        return note;
    }
    public void setNote(int note) {
        this.note = note;
    }
    public int getNoteId() {
        return noteId;
    }
    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }
    public int getFood() {
        return food;
    }
    public void setFood(int food) {
        this.food = food;
    }
    public float getCarbsServings() {
        return carbsServings;
    }
    public void setCarbsServings(float carbsServings) {
        this.carbsServings = carbsServings;
    }
    public float getBloodGlucose() {
        return bloodGlucose;
    }
    public void setBloodGlucose(float bloodGlucose) {
        this.bloodGlucose = bloodGlucose;
    }
    public long getDateAndTime() {
        return dateAndTime;
    }
    public void setDateAndTime(long dateAndTime) {
        this.dateAndTime = dateAndTime;
    }
    public float getRAI() {
        return RAI;
    }
    public void setRAI(float rAI) {
        RAI = rAI;
    }
    public float getLAI() {
        return LAI;
    }
    public void setLAI(float lAI) {
        LAI = lAI;
    }
    public int getExcercise() {
        return excercise;
    }
    public void setExcercise(int excercise) {
        this.excercise = excercise;
    }
    public String getExcTime() {
        return excTime;
    }
    public void setExcTime(String excTime) {
        this.excTime = excTime;
    }
    public String getComments() {
        return Comments;
    }
    public void setComments(String comments) {
        Comments = comments;
    }
    public String getPatientId() {
        return patientId;
    }
    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
    public long getCurrentDateTime() {
        return currentDateTime;
    }
    public void setCurrentDateTime(long currentDateTime) {
        this.currentDateTime = currentDateTime;
    }
    public int getPostStatus() {
        return postStatus;
    }
    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }
    public int getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
    public String getNoteUUID() {
        return noteUUID;
    }
    public void setNoteUUID(String noteUUID) {
        this.noteUUID = noteUUID;
    }

    public String getPatchName() {
        return mPatchName;
    }
    public void setPatchName(String patchName) {
        this.mPatchName = patchName;
    }
    public String getType() {
        return Type;
    }
    public void setType(String type) {
        Type = type;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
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
    public void setFoodName(String foodName)
    {
        this.FoodName=foodName;
    }

    public String getFoodName()
    {
        return this.FoodName;
    }
}
