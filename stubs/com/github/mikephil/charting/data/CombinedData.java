// Stand-in for MPAndroidChart's CombinedData: bar, line and scatter data in one chart; its data sets are all of theirs.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData mLineData;
    private BarData mBarData;
    private ScatterData mScatterData;

    public CombinedData() { super(new ArrayList<IDataSet<? extends Entry>>()); }

    public void setData(LineData data) { mLineData = data; rebuild(); }
    public void setData(BarData data) { mBarData = data; rebuild(); }
    public void setData(ScatterData data) { mScatterData = data; rebuild(); }
    public LineData getLineData() { return mLineData; }
    public BarData getBarData() { return mBarData; }
    public ScatterData getScatterData() { return mScatterData; }

    private void rebuild() {
        mDataSets.clear();
        // Sets are gathered bars first, then lines, then scatter, while the library lists line
        // data ahead of bar data.
        for (ChartData<?> d : new ChartData<?>[]{mBarData, mLineData, mScatterData}) if (d != null) mDataSets.addAll(d.getDataSets());
        calcMinMax();
    }
}
