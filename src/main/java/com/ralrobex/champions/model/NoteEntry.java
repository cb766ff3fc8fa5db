/*
 * Plain mutable record for one note, holding note, food, carbs, calorie, glucose, medicine,
 * exercise and comment values, two timestamps, a patient id, int delete and post states, a UUID
 * and a patch name. It has no logic of its own: NotesListItem copies its fields one by one when it
 * builds a list row, and UIUtil.getNoteDetail reads it to make display text.
 */
package com.ralrobex.champions.model;

public class NoteEntry {
    private int note;
    private int noteId;
    private String medicine;
    private int food;
    private float carbsServings;
    private float bloodGlucose;
    /**
     * dateAndTime and currentDateTime are separate longs, and NotesListItem formats only
     * dateAndTime into its time string.
     */
    private long dateAndTime;
    /**
     * RAI and LAI are read and written through getRAI/setRAI and getLAI/setLAI, which assign the
     * capitalised fields directly.
     */
    private float RAI;
    private float LAI;
    private int excercise;
    private String excTime;
    private String Comments;
    private String patientId;
    private long currentDateTime;
    /**
     * Deletion and post state are ints, not booleans, so any integer is accepted and the class
     * enforces no range.
     */
    private int isDeleted;
    private int postStatus;
    private String noteUUID;
    /**
     * mPatchName and foodName default to "" while the other String fields default to null, so on a
     * fresh instance only these two are non-null.
     */
    private String mPatchName = "";
    /**
     * Calories defaults to 0 and is carried into NotesListItem by its note constructor.
     */
    private float calories;
    private String foodName = "";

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
}
