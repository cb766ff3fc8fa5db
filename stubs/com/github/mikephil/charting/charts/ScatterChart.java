// Stand-in for MPAndroidChart's ScatterChart: a chart view drawing scatter data; holds the scatter shape enum.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends Chart<ScatterData> {
    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context) { super(context); }
    public ScatterChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override public ScatterData getScatterData() { return mData; }
}
