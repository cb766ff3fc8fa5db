// Stand-in for MPAndroidChart's BarDataSet: bar entries with stack labels and bar border style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Unlike the library's, has no stack size, bar shadow colour or highlight alpha.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] mStackLabels = {};
    private float mBorderWidth;
    private int mBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) { super(values, label); }

    public void setStackLabels(String[] labels) { mStackLabels = labels; }
    public String[] getStackLabels() { return mStackLabels; }
    public void setBarBorderWidth(float width) { mBorderWidth = width; }
    public float getBarBorderWidth() { return mBorderWidth; }
    public void setBarBorderColor(int color) { mBorderColor = color; }
    public int getBarBorderColor() { return mBorderColor; }
}
