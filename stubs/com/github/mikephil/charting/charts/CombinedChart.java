// Stand-in for MPAndroidChart's CombinedChart: a chart view drawing bars, then lines, then scatter points of combined data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

/**
 * Lacks the library's candle and bubble getters; the rest, as there, give null with no data.
 */
public class CombinedChart extends Chart<CombinedData> implements LineDataProvider {
    public CombinedChart(Context context) { super(context); }
    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override public LineData getLineData() { return mData == null ? null : mData.getLineData(); }
    @Override public BarData getBarData() { return mData == null ? null : mData.getBarData(); }
    @Override public ScatterData getScatterData() { return mData == null ? null : mData.getScatterData(); }
}
