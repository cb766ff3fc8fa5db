// Stand-in for MPAndroidChart's IDataSet: what chart data and charts read from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Smaller than the library's IDataSet: no entry lookup by x, entry adding or removing, or
 * visibility.
 */
public interface IDataSet<T extends Entry> {
    String getLabel();
    int getEntryCount();
    T getEntryForIndex(int index);
    void calcMinMax();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    YAxis.AxisDependency getAxisDependency();
    void setAxisDependency(YAxis.AxisDependency dependency);
    int getColor();
    int getColor(int index);
    void setDrawValues(boolean enabled);
    boolean isDrawValuesEnabled();
    void setValueTextColor(int color);
    int getValueTextColor();
    void setValueTextSize(float size);
    float getValueTextSize();
    void setValueFormatter(IValueFormatter formatter);
    IValueFormatter getValueFormatter();
    void setDrawIcons(boolean enabled);
    boolean isDrawIconsEnabled();
}
