// Stand-in for MPAndroidChart's BarChart: a chart view drawing bar data, x labels at the bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override public BarData getBarData() { return mData; }

    /**
     * Here one x label sits at each entry of the first data set, instead of at MPAndroidChart's
     * evenly computed axis steps.
     */
    @Override
    protected float[] getLabelValues(AxisBase axis) {
        if (axis != getXAxis() || mData == null || mData.getDataSetCount() == 0) return super.getLabelValues(axis);
        IBarDataSet s = mData.getDataSets().get(0);
        float[] v = new float[s.getEntryCount()];
        for (int i = 0; i < v.length; i++) v[i] = s.getEntryForIndex(i).getX();
        return v;
    }
}
