// Stand-in for MPAndroidChart's Legend: how the chart draws its data sets' labels and colour forms below the plot.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { SQUARE, LINE }
    public enum LegendPosition { BELOW_CHART_CENTER }
    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER }
    public enum LegendOrientation { HORIZONTAL }

    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private boolean mWordWrap, mDrawInside;
    private LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;

    public void setForm(LegendForm form) { mForm = form; }
    public LegendForm getForm() { return mForm; }
    public void setFormSize(float size) { mFormSize = size; }
    public float getFormSize() { return mFormSize; }
    public void setWordWrapEnabled(boolean enabled) { mWordWrap = enabled; }
    public boolean isWordWrapEnabled() { return mWordWrap; }
    public void setDrawInside(boolean inside) { mDrawInside = inside; }
    public boolean isDrawInsideEnabled() { return mDrawInside; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { mVertical = a; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { mHorizontal = a; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return mHorizontal; }
    public void setOrientation(LegendOrientation o) { mOrientation = o; }
    /**
     * This stub ignores pos and leaves the orientation unchanged; the library also sets a
     * horizontal orientation for the below-chart positions.
     */
    public void setPosition(LegendPosition pos) { mVertical = LegendVerticalAlignment.BOTTOM; mHorizontal = LegendHorizontalAlignment.CENTER; mDrawInside = false; }
}
