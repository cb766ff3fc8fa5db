// Stand-in for MPAndroidChart's BarEntry: one bar at x; a stacked bar keeps its parts and its y is their sum.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] mYVals;

    public BarEntry(float x, float y) { super(x, y); }
    public BarEntry(float x, float[] vals) {
        super(x, 0f);
        mYVals = vals;
        for (float v : vals) mY += v;
    }

    public float[] getYVals() { return mYVals; }
    public boolean isStacked() { return mYVals != null; }
}
