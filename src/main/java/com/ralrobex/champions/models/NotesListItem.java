/*
 * Builds one display row for a notes history list from a NoteEntry. The constructor copies the
 * entry's values into its own fields, takes the date parts and row kind from the caller, and
 * precomputes the note text and time label through UIUtil. After that the object is a plain holder
 * whose getters and setters do no work. Changing a copied value later does not touch the source
 * entry or the precomputed strings. The four fields declared after the setters are filled only
 * through their setters.
 */
package com.ralrobex.champions.models;

import android.content.Context;

import com.ralrobex.champions.common.UIUtil;

public class NotesListItem {

    private int noteId;
    private int note;
    private int food;
    private float bloodGlucose;
    private long dateAndTime;
    private float RAI;
    private float LAI;
    private int excercise;
    private String excTime;
    private String Comments;
    private long currentDateTime;
    private String patientId;
    private String medicine;
    private int postStatus;
    private int isDeleted;
    /**
     * Row kind passed in as historyType; this class stores it without reading it.
     */
    private int hType;
    /**
     * Month, day and year labels arrive already formatted from the caller; only the time label is
     * derived in this class.
     */
    private String mMonthStr;
    private String mDayStr;
    private String mYearStr;
    private String mTimeStr;
    /**
     * Computed once in the constructor from the whole entry, so later setter calls on this item
     * leave it unchanged.
     */
    private String mNoteContent;
    private String noteUUID;
    /**
     * The constructor always replaces this initial empty string with the entry's patch name, which
     * also starts as an empty string in NoteEntry.
     */
    private String mPatchName = "";
    private float calories;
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

    public void setRAI(float RAI) {
        this.RAI = RAI;
    }

    public float getLAI() {
        return LAI;
    }

    public void setLAI(float LAI) {
        this.LAI = LAI;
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

    public void setPatchName(String mPatchName) {
        this.mPatchName = mPatchName;
    }

    /**
     * The constructor does not touch Type, id, TimeStamp or Date, so they stay null or 0 until
     * their setters run.
     */
    private String Type;
    private int id;
    private long TimeStamp;
    private int Date;

    /**
     * This is the only constructor, so every row needs a Context and a non-null entry; a null n
     * fails with a NullPointerException at the first n.getNote() call. The Context is used only to
     * build the note text.
     */
    public NotesListItem(Context ctx, int historyType, String monthStr, String dayStr, String yearStr, NoteEntry n) {
        hType = historyType;
        mDayStr = dayStr;
        mMonthStr = monthStr;
        mYearStr = yearStr;
        note = n.getNote();
        noteId = n.getNoteId();
        noteUUID = n.getNoteUUID();
        food = n.getFood();
        bloodGlucose = n.getBloodGlucose();
        dateAndTime = n.getDateAndTime();
        RAI = n.getRAI();
        LAI = n.getLAI();
        excercise = n.getExcercise();
        excTime = n.getExcTime();
        Comments = n.getComments();
        medicine = n.getMedicine();
        patientId = n.getPatientId();
        currentDateTime = n.getCurrentDateTime();
        isDeleted = n.getIsDeleted();
        postStatus = n.getPostStatus();
        mPatchName = n.getPatchName();
        // Built from n rather than from the fields copied above, so it reflects the entry exactly
        // as it was passed in.
        mNoteContent = UIUtil.getNoteDetail(ctx, n);
        // Derived from n.getDateAndTime(); calling setDateAndTime afterwards changes the stored
        // long but not this label.
        mTimeStr = UIUtil.toShortTimeString(n.getDateAndTime());
        // The entry's carbsServings is not copied, because this class has no field for it.
        calories = n.getCalories();
        FoodName = n.getFoodName();

    }

    /**
     * Unlike NoteEntry's foodName, this field starts as null. The constructor copies the entry's
     * value, which is "" if the entry's setter was never called.
     */
    public void setFoodName(String foodName) {
        FoodName = foodName;
    }

    public String getFoodName() {
        return FoodName;
    }



    public String getType() {
        return Type;
    }
    public void setType(String type) {
        this.Type = type;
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
        this.TimeStamp = timeStamp;
    }

    public int getDate() {
        return Date;
    }

    public void setDate(int date) {
        this.Date = date;
    }
}
