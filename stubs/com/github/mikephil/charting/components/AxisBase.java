// Stand-in for MPAndroidChart's AxisBase: an axis's range (fixed or from data), label values, formatter, grid and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mFormatter;
    private boolean mDrawGridLines = true, mDrawLabels = true, mDrawAxisLine = true;
    private int mLabelCount = 6;
    private boolean mForceLabels, mGranularityEnabled, mCenterAxisLabels, mCustomMin, mCustomMax;
    private float mGranularity = 1f, mAxisMinimum, mAxisMaximum;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    /** Extra room added above the data maximum, as a fraction of the data range. */
    protected float mSpaceTop;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setLabelCount(int count, boolean force) { mLabelCount = Math.max(2, Math.min(25, count)); mForceLabels = force; }
    public int getLabelCount() { return mLabelCount; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public float getGranularity() { return mGranularity; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }
    public boolean isCenterAxisLabelsEnabled() { return mCenterAxisLabels; }
    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public float getAxisRange() { return mAxisMaximum - mAxisMinimum; }
    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }
    public IAxisValueFormatter getValueFormatter() {
        return mFormatter != null ? mFormatter : (v, a) -> v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }
    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }

    /** Sets the range from the data unless a minimum/maximum was fixed; an empty range is widened by 1. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomMin ? mAxisMinimum : dataMin;
        float max = mCustomMax ? mAxisMaximum : dataMax + (dataMax - dataMin) * mSpaceTop;
        // An empty or inverted range is widened by 1 on one side only, and there is no bottom
        // margin; in the library a zero range is widened by 1 at both ends and a y axis also gets
        // room below the data.
        if (max <= min) { if (mCustomMax) min = max - 1; else max = min + 1; }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** Values to label: labelCount evenly spaced when forced, else round steps (at least the granularity). */
    public float[] getLabelValues() {
        float range = getAxisRange();
        if (mForceLabels) {
            float[] r = new float[mLabelCount];
            for (int i = 0; i < r.length; i++) r[i] = mAxisMinimum + range * i / (mLabelCount - 1);
            return r;
        }
        // The library computes these labels in its axis renderer, which divides the range by the
        // label count, not by the count minus one.
        double step = range / (mLabelCount - 1);
        if (mGranularityEnabled && step < mGranularity) step = mGranularity;
        double mag = Math.pow(10, Math.floor(Math.log10(step)));
        step = Math.ceil(step / mag) * mag;
        double first = Math.ceil(mAxisMinimum / step) * step;
        float[] r = new float[Math.max(0, (int) Math.floor((mAxisMaximum - first) / step + 1e-6) + 1)];
        for (int i = 0; i < r.length; i++) r[i] = (float) (first + i * step);
        return r;
    }
}
