// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with colours, value text style and min/max.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> mValues;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private YAxis.AxisDependency mDependency = YAxis.AxisDependency.LEFT;
    private boolean mDrawValues = true, mDrawIcons = true;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;
    private IValueFormatter mValueFormatter;
    private float mXMin, mXMax, mYMin, mYMax;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    @Override public String getLabel() { return mLabel; }
    @Override public int getEntryCount() { return mValues.size(); }
    @Override public T getEntryForIndex(int index) { return mValues.get(index); }
    @Override public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }
    @Override public float getXMin() { return mXMin; }
    @Override public float getXMax() { return mXMax; }
    @Override public float getYMin() { return mYMin; }
    @Override public float getYMax() { return mYMax; }
    @Override public YAxis.AxisDependency getAxisDependency() { return mDependency; }
    @Override public void setAxisDependency(YAxis.AxisDependency dependency) { mDependency = dependency; }
    public void setColor(int color) { mColors.clear(); mColors.add(color); }
    public void setColors(int... colors) { mColors.clear(); for (int c : colors) mColors.add(c); }
    @Override public int getColor() { return getColor(0); }
    /**
     * With an empty colour list this stub gives black; the library indexes the list directly and
     * throws.
     */
    @Override public int getColor(int index) { return mColors.isEmpty() ? Color.BLACK : mColors.get(index % mColors.size()); }
    @Override public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public void setValueTextColor(int color) { mValueTextColor = color; }
    @Override public int getValueTextColor() { return mValueTextColor; }
    @Override public void setValueTextSize(float size) { mValueTextSize = size; }
    @Override public float getValueTextSize() { return mValueTextSize; }
    @Override public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }
    /**
     * This stub gives null until a formatter is set; the library falls back to a default value
     * formatter.
     */
    @Override public IValueFormatter getValueFormatter() { return mValueFormatter; }
    @Override public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }
    @Override public boolean isDrawIconsEnabled() { return mDrawIcons; }
}
