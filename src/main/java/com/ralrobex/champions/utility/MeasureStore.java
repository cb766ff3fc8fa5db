package com.ralrobex.champions.utility;

import com.ralrobex.champions.model.Measurement;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the red sums of the camera frames with their times. The std values are the samples
 * smoothed by a moving average of the last 4, which takes out frame noise before valleys are
 * looked for and the curve is drawn. Safe for the sampling and drawing threads.
 */
class MeasureStore {

    private static final int rollingAverageSize = 4;
    private final CopyOnWriteArrayList<Measurement<Integer>> measurements = new CopyOnWriteArrayList<>();

    void add(int measurement) {
        measurements.add(new Measurement<>(new Date(), measurement));
    }

    Date getLastTimestamp() {
        return measurements.get(measurements.size() - 1).timestamp;
    }

    CopyOnWriteArrayList<Measurement<Float>> getStdValues() {
        CopyOnWriteArrayList<Measurement<Float>> stdValues = new CopyOnWriteArrayList<>();
        int size = measurements.size();
        for (int i = 0; i < size; i++) {
            stdValues.add(new Measurement<>(measurements.get(i).timestamp, average(i)));
        }
        return stdValues;
    }

    /**
     * The last count smoothed values (fewer while fewer are stored), rounded to whole numbers.
     */
    CopyOnWriteArrayList<Measurement<Integer>> getLastStdValues(int count) {
        CopyOnWriteArrayList<Measurement<Integer>> stdValues = new CopyOnWriteArrayList<>();
        int size = measurements.size();
        for (int i = Math.max(0, size - count); i < size; i++) {
            stdValues.add(new Measurement<>(measurements.get(i).timestamp, Math.round(average(i))));
        }
        return stdValues;
    }

    private float average(int index) {
        int from = Math.max(0, index - rollingAverageSize + 1);
        float sum = 0;
        for (int i = from; i <= index; i++) {
            sum += measurements.get(i).measurement;
        }
        return sum / (index - from + 1);
    }
}
