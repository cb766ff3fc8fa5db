// Stand-in for MPAndroidChart's ScatterDataSet: entries drawn as shapes of a given size.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    private float mShapeSize = 15f;
    /**
     * This stub defaults to a circle; the library's scatter data set draws squares unless told
     * otherwise.
     */
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.CIRCLE;

    public ScatterDataSet(List<Entry> values, String label) { super(values, label); }

    public void setScatterShapeSize(float size) { mShapeSize = size; }
    public float getScatterShapeSize() { return mShapeSize; }
    public void setScatterShape(ScatterChart.ScatterShape shape) { mShape = shape; }
    public ScatterChart.ScatterShape getScatterShape() { return mShape; }
}
