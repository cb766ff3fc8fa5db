// Stand-in for Google Fit's Field: a named value slot of a data type, with its format (1 int, 2 float).
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps", 1);
    public static final Field FIELD_ACTIVITY = new Field("activity", 1);
    public static final Field FIELD_DURATION = new Field("duration", 1);
    public static final Field FIELD_DISTANCE = new Field("distance", 2);
    public static final Field FIELD_AVERAGE = new Field("average", 2);
    public static final Field FIELD_MIN = new Field("min", 2);
    public static final Field FIELD_MAX = new Field("max", 2);

    private final String name;
    final int format;

    Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }
}
