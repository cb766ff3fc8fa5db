// Stand-in for MPAndroidChart's ScatterData: chart data made of scatter data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScatterData extends ChartData<IScatterDataSet> {
    public ScatterData(List<IScatterDataSet> dataSets) { super(dataSets); }
    public ScatterData(IScatterDataSet... dataSets) { super(new ArrayList<>(Arrays.asList(dataSets))); }
}
