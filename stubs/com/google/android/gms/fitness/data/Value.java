// Stand-in for Google Fit's Value: one field's value in a data point, read in the field's format.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private final float value;

    Value(Field field, float value) {
        this.format = field.format;
        this.value = value;
    }

    public int asInt() {
        if (format != 1) {
            throw new IllegalStateException("Value is not in int format");
        }
        return (int) value;
    }

    public float asFloat() {
        if (format != 2) {
            throw new IllegalStateException("Value is not in float format");
        }
        return value;
    }

    /** Fit's name for an activity code. This stand-in knows the sleep stages; any other code is "unknown". */
    public String asActivity() {
        switch (asInt()) {
            case 72: return "sleep";
            case 109: return "sleep.light";
            case 110: return "sleep.deep";
            case 111: return "sleep.rem";
            case 112: return "sleep.awake";
            default: return "unknown";
        }
    }
}
