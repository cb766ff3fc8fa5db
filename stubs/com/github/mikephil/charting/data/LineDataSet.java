// Stand-in for MPAndroidChart's LineDataSet: entries drawn as a line, with circles, optional dashes and fill.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /**
     * These defaults are smaller than the library's, which uses a line width of 2.5 and circle
     * radii of 8 and 4.
     */
    private float mLineWidth = 1f, mCircleRadius = 4f, mCircleHoleRadius = 2f;
    private int[] mCircleColors = {Color.rgb(140, 234, 255)};
    private int mCircleHoleColor = Color.WHITE, mFillColor = Color.rgb(140, 234, 255), mFillAlpha = 85;
    private boolean mDrawCircles = true, mDrawCircleHole = true, mDrawFilled;
    private IFillFormatter mFillFormatter;
    private DashPathEffect mDash;

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public void setCircleColors(int... colors) { mCircleColors = colors; }
    public int getCircleColor(int index) { return mCircleColors.length == 0 ? getColor() : mCircleColors[index % mCircleColors.length]; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
    public float getCircleHoleRadius() { return mCircleHoleRadius; }
    public void setCircleColorHole(int color) { mCircleHoleColor = color; }
    public int getCircleHoleColor() { return mCircleHoleColor; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
    public void setDrawFilled(boolean enabled) { mDrawFilled = enabled; }
    public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public void setFillColor(int color) { mFillColor = color; }
    public int getFillColor() { return mFillColor; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    public int getFillAlpha() { return mFillAlpha; }
    public void setFillFormatter(IFillFormatter f) { mFillFormatter = f; }
    /**
     * This stub gives null until a formatter is set; the library's line data set starts with a
     * default fill formatter.
     */
    public IFillFormatter getFillFormatter() { return mFillFormatter; }
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { mDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase); }
    public DashPathEffect getDashPathEffect() { return mDash; }
}
