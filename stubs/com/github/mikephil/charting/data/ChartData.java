// Stand-in for MPAndroidChart's ChartData: holds data sets, counts entries and computes x/y min/max (overall and per axis).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> mDataSets;
    private float mXMin, mXMax, mYMin, mYMax;
    private final float[] mAxisMin = new float[2], mAxisMax = new float[2];

    public ChartData(List<T> dataSets) { mDataSets = dataSets; calcMinMax(); }

    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }

    public int getEntryCount() {
        int n = 0;
        for (T s : mDataSets) n += s.getEntryCount();
        return n;
    }

    public void calcMinMax() {
        mXMin = mYMin = mAxisMin[0] = mAxisMin[1] = Float.MAX_VALUE;
        mXMax = mYMax = mAxisMax[0] = mAxisMax[1] = -Float.MAX_VALUE;
        for (T s : mDataSets) {
            s.calcMinMax();
            if (s.getEntryCount() == 0) continue;
            int a = s.getAxisDependency().ordinal();
            mXMin = Math.min(mXMin, s.getXMin());
            mXMax = Math.max(mXMax, s.getXMax());
            mYMin = Math.min(mYMin, s.getYMin());
            mYMax = Math.max(mYMax, s.getYMax());
            mAxisMin[a] = Math.min(mAxisMin[a], s.getYMin());
            mAxisMax[a] = Math.max(mAxisMax[a], s.getYMax());
        }
        // With no entries, all four values become 0 here; the library leaves them at plus or minus
        // Float.MAX_VALUE.
        if (mXMin > mXMax) mXMin = mXMax = mYMin = mYMax = 0f;
    }

    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
    /** Min of the sets on one axis; an axis without sets takes the other axis's value. */
    public float getYMin(YAxis.AxisDependency axis) { int a = axis.ordinal(); return mAxisMin[a] <= mAxisMax[a] ? mAxisMin[a] : mYMin; }
    public float getYMax(YAxis.AxisDependency axis) { int a = axis.ordinal(); return mAxisMin[a] <= mAxisMax[a] ? mAxisMax[a] : mYMax; }

    public void setValueTextColor(int color) { for (T s : mDataSets) s.setValueTextColor(color); }
    public void setValueTextSize(float size) { for (T s : mDataSets) s.setValueTextSize(size); }
    public void setDrawValues(boolean enabled) { for (T s : mDataSets) s.setDrawValues(enabled); }
    public void setValueFormatter(IValueFormatter f) { for (T s : mDataSets) s.setValueFormatter(f); }
}
