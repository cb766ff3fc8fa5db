/*
 * Mutable record of one event: a name, start and end timestamps, last glucose value, total steps,
 * heart rate and its score, an event date-time, post and button status ints, and six double
 * metrics for activity, A1c, glucose, oxygen and time in range. The seven-argument constructor
 * fills the core event fields while setters supply the rest; the no-argument constructor leaves
 * every field at its initial value.
 */
package com.ralrobex.champions.model;

/**
 * Class to hold event data.
 */
public class EventData {
    /**
     * Neither constructor sets id, so it stays 0 until setId is called.
     */
    private int id;
    /**
     * event_id is a string kept apart from the int id, and it defaults to empty rather than null.
     */
    private String event_id="";

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    private String eventName = "";
    private long eventStartTimestamp;
    private long eventEndTimestamp;
    private float eventLastGlucose = 0;
    private int eventTotalSteps = 0;
    private int eventHeartRate = 0;
    private int eventHeartRateScore = 0;
    /**
     * eventDateTime has no initializer, so it is 0 until assigned, like the start and end
     * timestamps.
     */
    private long eventDateTime ;
    /**
     * Despite the constant-style name this is a mutable per-instance field starting at 0;
     * KEY_BUTTON_STATUS below works the same way.
     */
    private int KEY_POST_STATUS=0;
    /**
     * The six double metrics default to 0.0, so a zero read back cannot tell an unset metric from
     * a computed zero.
     */
    private double activity_avg =0.0;
    private double a1c_score =0.0;
    private double glucose_avg =0.0;
    private double oxygen_avg =0.0;
    private double time_in_range_score =0.0;
    private double activity_score =0.0;

    public double getGlucose_avg() {
        return glucose_avg;
    }

    public void setGlucose_avg(double glucose_avg) {
        this.glucose_avg = glucose_avg;
    }

    public double getOxygen_avg() {
        return oxygen_avg;
    }

    public void setOxygen_avg(double oxygen_avg) {
        this.oxygen_avg = oxygen_avg;
    }

    public double getA1c_score() {
        return a1c_score;
    }

    public void setA1c_score(double a1c_score) {
        this.a1c_score = a1c_score;
    }

    public double getTime_in_range_score() {
        return time_in_range_score;
    }

    public void setTime_in_range_score(double time_in_range_score) {
        this.time_in_range_score = time_in_range_score;
    }

    public double getActivity_score() {
        return activity_score;
    }

    public void setActivity_score(double activity_score) {
        this.activity_score = activity_score;
    }

    public double getActivity_avg() {
        return activity_avg;
    }

    public void setActivity_avg(double activity_avg) {
        this.activity_avg = activity_avg;
    }

    public EventData() {
    }

   public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getEventStartTimestamp() {
        return eventStartTimestamp;
    }

    public void setEventStartTimestamp(long eventStartTimestamp) {
        this.eventStartTimestamp = eventStartTimestamp;
    }

    public long getEventEndTimestamp() {
        return eventEndTimestamp;
    }

    public void setEventEndTimestamp(long eventEndTimestamp) {
        this.eventEndTimestamp = eventEndTimestamp;
    }

    public float getEventLastGlucose() {
        return eventLastGlucose;
    }

    public void setEventLastGlucose(float eventLastGlucose) {
        this.eventLastGlucose = eventLastGlucose;
    }

    public int getEventTotalSteps() {
        return eventTotalSteps;
    }

    public void setEventTotalSteps(int eventTotalSteps) {
        this.eventTotalSteps = eventTotalSteps;
    }

    public int getEventHeartRate() {
        return eventHeartRate;
    }

    public void setEventHeartRate(int eventHeartRate) {
        this.eventHeartRate = eventHeartRate;
    }

    public long getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(long eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public int getEventHeartRateScore() {
        return eventHeartRateScore;
    }

    public void setEventHeartRateScore(int eventHeartRateScore) {
        this.eventHeartRateScore = eventHeartRateScore;
    }

    public int getKEY_POST_STATUS() {
        return KEY_POST_STATUS;
    }

    public void setKEY_POST_STATUS(int KEY_POST_STATUS) {
        this.KEY_POST_STATUS = KEY_POST_STATUS;
    }

    private int KEY_BUTTON_STATUS = 0;

    public int getKEY_BUTTON_STATUS() {
        return KEY_BUTTON_STATUS;
    }

    public void setKEY_BUTTON_STATUS(int KEY_BUTTON_STATUS) {
        this.KEY_BUTTON_STATUS = KEY_BUTTON_STATUS;
    }

    /**
     * Sets only the name, timestamps, last glucose, steps, heart rate and date-time; id, event_id,
     * heart rate score, both status fields and all six double metrics keep their 0, empty string
     * or 0.0 defaults. Values are stored as given, with no check that the start precedes the end.
     */
    public EventData(String eventName, long eventStartTimestamp, long eventEndTimestamp,
                     float eventLastGlucose, int eventTotalSteps, int eventHeartRate, long eventDateTime) {
        this.eventName = eventName;
        this.eventStartTimestamp = eventStartTimestamp;
        this.eventEndTimestamp = eventEndTimestamp;
        this.eventLastGlucose = eventLastGlucose;
        this.eventTotalSteps = eventTotalSteps;
        this.eventHeartRate = eventHeartRate;
        this.eventDateTime = eventDateTime;
    }


}
