// Stand-in for Google Fit's DataType: the Fit types the app reads, by name, Fit scope and fields (aggregates list the average first).
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "activity", Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location", Field.FIELD_DISTANCE);
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", "heart_rate", new Field("bpm", 2));
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary", "heart_rate",
            Field.FIELD_AVERAGE, Field.FIELD_MIN, Field.FIELD_MAX);
    public static final DataType AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY = new DataType("com.google.calories.bmr.summary", "body",
            Field.FIELD_AVERAGE, Field.FIELD_MIN, Field.FIELD_MAX);
    /**
     * Fit's activity summary also has a segment-count field, for which this stub has no slot.
     */
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", "activity",
            Field.FIELD_ACTIVITY, Field.FIELD_DURATION);
    public static final DataType TYPE_HEART_POINTS = new DataType("com.google.heart_minutes", "activity", new Field("intensity", 2));
    public static final DataType AGGREGATE_HEART_POINTS = new DataType("com.google.heart_minutes.summary", "activity",
            new Field("intensity", 2), Field.FIELD_DURATION);

    private final String name;
    private final String scope;
    private final List<Field> fields;

    private DataType(String name, String scope, Field... fields) {
        this.name = name;
        this.scope = scope;
        this.fields = Arrays.asList(fields);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The Fit OAuth scope group ("activity", "heart_rate", ...) that FitnessOptions asks for. */
    public String getScope() {
        return scope;
    }
}
