package com.ralrobex.champions.model;

import java.util.Date;

/**
 * One camera sample (or smoothed value) and the time it was taken.
 */
public class Measurement<T> {

    public final Date timestamp;
    public final T measurement;

    public Measurement(Date timestamp, T measurement) {
        this.timestamp = timestamp;
        this.measurement = measurement;
    }
}
