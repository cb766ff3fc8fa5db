// Stand-in for Google Fit's DataReadRequest: the data types, time range and bucket span of a history read.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final List<DataType> dataTypes;
    private final long startMillis, endMillis, bucketMillis;

    private DataReadRequest(Builder b) {
        dataTypes = b.dataTypes;
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        bucketMillis = b.bucketMillis;
    }

    /** The types the answer holds: each read type and each aggregate output type, in order. */
    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private long startMillis, endMillis, bucketMillis;

        public Builder read(DataType type) {
            dataTypes.add(type);
            return this;
        }

        /**
         * The input type is dropped and only the output kept, whereas Fit's request keeps and
         * reads both.
         */
        public Builder aggregate(DataType input, DataType output) {
            dataTypes.add(output);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        /**
         * Does nothing here, whereas in Fit it lets the read also fetch data held on the server.
         */
        public Builder enableServerQueries() {
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
