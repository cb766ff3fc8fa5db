// Stand-in for MPAndroidChart's HorizontalBarChart: a bar chart whose bars run left to right (x up the left side).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) { super(context); mHorizontal = true; }
    public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); mHorizontal = true; }
}
