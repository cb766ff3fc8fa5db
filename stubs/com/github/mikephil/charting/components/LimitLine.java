// Stand-in for MPAndroidChart's LimitLine: a line across the chart at one axis value, with colour, width and label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { RIGHT_BOTTOM }

    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = 2f;
    private int mLineColor = Color.RED;
    /**
     * These defaults differ from the library's, which uses a softer red line and puts the label at
     * the right top.
     */
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_BOTTOM;

    public LimitLine(float limit, String label) { mLimit = limit; mLabel = label; }

    public float getLimit() { return mLimit; }
    public String getLabel() { return mLabel; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setLineColor(int color) { mLineColor = color; }
    public int getLineColor() { return mLineColor; }
    public void setLabelPosition(LimitLabelPosition pos) { mLabelPosition = pos; }
    public LimitLabelPosition getLabelPosition() { return mLabelPosition; }
}
