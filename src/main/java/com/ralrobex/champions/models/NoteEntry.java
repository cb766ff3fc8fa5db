/*
 * Holds one diary note as plain mutable fields, each read and written through its own getter and
 * setter with no checks or conversion. ListenerService builds one from each map it receives on the
 * notes history path and passes it to the watch database. NotesListItem copies most of its fields
 * into a list row; carbsServings is the only value with no counterpart there.
 */
package com.ralrobex.champions.models;

public class NoteEntry extends com.ralrobex.champions.model.NoteEntry {

    /**
     * ListenerService never sets this, so entries built there keep 0 here.
     */
    private int noteId;
    private int note;
    private int food;
    private float bloodGlucose;
    private float carbsServings;
    /**
     * NotesListItem passes this to UIUtil.toShortTimeString to build its time label, and
     * ListenerService copies it straight from the received map's long value.
     */
    private long dateAndTime;
    private float RAI;
    private float LAI;
    private int excercise;
    private String excTime;
    private String Comments;
    private long currentDateTime;
    private String patientId;
    private String medicine;
    /**
     * Kept as an int rather than a boolean; like postStatus, ListenerService never sets it, so
     * received entries carry 0.
     */
    private int isDeleted;
    private String noteUUID;
    /**
     * mPatchName and foodName start as empty strings, so their getters return "" rather than null
     * until set; the other String fields start as null.
     */
    private String mPatchName = "";
    private String foodName = "";
    private float calories;
    private int postStatus;


    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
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

    /**
     * Writes the capitalised Comments field; because the parameter name is lowercase, no this.
     * prefix is needed.
     */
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

    /**
     * Exposes mPatchName; ListenerService never calls setPatchName, so received entries return the
     * initial empty string.
     */
    public String getPatchName() {
        return mPatchName;
    }

    public void setPatchName(String mPatchName) {
        this.mPatchName = mPatchName;
    }
}
