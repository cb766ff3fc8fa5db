// Stand-in for Google Fit's DataPoint: one reading of a data type (the Fit stand-in returns none, as no Fit service is here).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startMillis;
    private final Value[] values;

    DataPoint(DataType dataType, long startMillis, Value... values) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.values = values;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return values[dataType.getFields().indexOf(field)];
    }
}
