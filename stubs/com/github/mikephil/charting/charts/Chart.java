// Stand-in for MPAndroidChart's Chart: base View holding data, axes, legend and description, drawn plainly with Canvas/Paint.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;
    protected T mData;
    /** Bars run horizontally: x runs up the left side, y values along the bottom. */
    protected boolean mHorizontal;
    /**
     * The description is kept here but never drawn; MPAndroidChart draws enabled description text
     * at the lower right of the chart.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT), mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPort = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNoDataText = "No chart data available.";
    private float[] mOffsets;
    /**
     * The touch, drag, scale, zoom, highlight, friction and auto-scale settings are only stored,
     * because this stub handles no gestures, unlike MPAndroidChart; fit-bars is not read either,
     * since bar x ranges are always widened by half a bar.
     */
    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true, mHighlightPerDrag = true, mAutoScale,
            mPinchZoom, mDoubleTapZoom = true, mDrawGridBackground, mDrawBorders, mDrawBarShadow, mValueAboveBar = true, mFitBars;
    private float mDragDeceleration = 0.9f, mBorderWidth = 1f, mExtraBottom;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240), mMaxVisibleCount = 100, mAnimationMillis;
    private float mDensity;

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) { mData = data; notifyDataSetChanged(); }
    public T getData() { return mData; }
    public void notifyDataSetChanged() { if (mData != null) mData.calcMinMax(); invalidate(); }
    public void clear() { mData = null; invalidate(); }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setViewPortOffsets(float left, float top, float right, float bottom) { mOffsets = new float[]{left, top, right, bottom}; }
    public void setExtraBottomOffset(float dp) { mExtraBottom = dp; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapZoom = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDrag = enabled; }
    public void setDragDecelerationFrictionCoef(float coef) { mDragDeceleration = coef; }
    public void setAutoScaleMinMaxEnabled(boolean enabled) { mAutoScale = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setGridBackgroundColor(int color) { mGridBackgroundColor = color; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setBorderWidth(float dp) { mBorderWidth = dp; }
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { mValueAboveBar = enabled; }
    public void setFitBars(boolean enabled) { mFitBars = enabled; }
    /** Values are drawn only while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }
    /** No animation here: the data is drawn at once. */
    public void animateX(int millis) { mAnimationMillis = millis; invalidate(); }
    public void animateY(int millis) { mAnimationMillis = millis; invalidate(); }

    protected LineData getLineData() { return null; }
    protected BarData getBarData() { return null; }
    protected ScatterData getScatterData() { return null; }
    protected float[] getLabelValues(AxisBase axis) { return axis.getLabelValues(); }

    /** Draws the chart into a bitmap; a view not laid out yet is laid out at 800x400 (or its minimum size) first. */
    public Bitmap getChartBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            int w = Math.max(800, getMinimumWidth()), h = Math.max(400, getMinimumHeight());
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            layout(0, 0, w, h);
        }
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        draw(c);
        return b;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        mDensity = getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight(), pad = dp(5);
        // Data with no entries also shows the no-data text here; MPAndroidChart shows it only when
        // no data is set.
        if (mData == null || mData.getEntryCount() == 0) {
            text(c, mNoDataText, w / 2, h / 2, Paint.Align.CENTER, Color.rgb(247, 189, 51), dp(12));
            return;
        }
        BarData bars = getBarData();
        float half = bars == null ? 0 : bars.getBarWidth() / 2;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        for (YAxis a : new YAxis[]{mAxisLeft, mAxisRight}) {
            float min = mData.getYMin(a.getAxisDependency()), max = mData.getYMax(a.getAxisDependency());
            a.calculate(bars == null ? min : Math.min(0, min), bars == null ? max : Math.max(0, max));
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendItems(labels, colors);
        List<List<Integer>> rows = legendRows(labels, w);
        float lineH = dp(Math.max(mLegend.getTextSize(), mLegend.getFormSize())) + pad;
        float legendH = mLegend.isEnabled() && !labels.isEmpty() ? rows.size() * lineH : 0;
        if (mOffsets != null) {
            mViewPort.setContent(mOffsets[0], mOffsets[1], w - mOffsets[2], h - mOffsets[3]);
        } else {
            float[] o = {pad, pad, pad, pad + dp(mExtraBottom) + (mLegend.isDrawInsideEnabled() ? 0 : legendH)};
            reserve(o, mXAxis, mHorizontal ? LEFT : BOTTOM, false);
            reserve(o, mAxisLeft, mHorizontal ? TOP : LEFT, mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART);
            reserve(o, mAxisRight, mHorizontal ? BOTTOM : RIGHT, mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART);
            mViewPort.setContent(o[0], o[1], w - o[2], h - o[3]);
        }
        RectF r = mViewPort.getContentRect();
        if (mDrawGridBackground) { mPaint.setStyle(Paint.Style.FILL); mPaint.setColor(mGridBackgroundColor); c.drawRect(r, mPaint); }
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) drawData(c, r);
            // The x axis goes at the bottom, or at the left when horizontal, whatever position it
            // is given; MPAndroidChart puts it at the top by default.
            drawAxis(c, mXAxis, mHorizontal ? LEFT : BOTTOM, false, pass == 1);
            drawAxis(c, mAxisLeft, mHorizontal ? TOP : LEFT, mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART, pass == 1);
            drawAxis(c, mAxisRight, mHorizontal ? BOTTOM : RIGHT, mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART, pass == 1);
        }
        if (mDrawBorders) { stroke(Color.BLACK, mBorderWidth); c.drawRect(r, mPaint); }
        if (legendH > 0) drawLegend(c, labels, colors, rows, w, (mLegend.isDrawInsideEnabled() ? r.bottom : h - pad) - legendH, lineH);
    }

    private float dp(float v) { return v * mDensity; }

    private void stroke(int color, float widthDp) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(null);
    }

    private void text(Canvas c, String s, float x, float y, Paint.Align align, int color, float size) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(size);
        mPaint.setTextAlign(align);
        c.drawText(s, x, y, mPaint);
    }

    private boolean labelsShown(AxisBase a) { return a.isEnabled() && a.isDrawLabelsEnabled(); }

    /** Adds room outside the plot for an axis whose labels are drawn outside it. */
    private void reserve(float[] o, AxisBase a, int side, boolean inside) {
        if (!labelsShown(a) || inside) return;
        mPaint.setTextSize(dp(a.getTextSize()));
        mPaint.setTypeface(a.getTypeface());
        float size = mPaint.getTextSize();
        if (side == LEFT || side == RIGHT) {
            size = 0;
            for (float v : getLabelValues(a)) size = Math.max(size, mPaint.measureText(a.getValueFormatter().getFormattedValue(v, a)));
        }
        o[side] += size + dp(5);
    }

    private float mapAcross(AxisBase a, float v) { RectF r = mViewPort.getContentRect(); return r.left + (v - a.getAxisMinimum()) / a.getAxisRange() * r.width(); }
    private float mapUp(AxisBase a, float v) { RectF r = mViewPort.getContentRect(); return r.bottom - (v - a.getAxisMinimum()) / a.getAxisRange() * r.height(); }
    private YAxis axis(IDataSet<?> s) { return s.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight; }
    private float px(float x, float y, YAxis a) { return mHorizontal ? mapAcross(a, y) : mapAcross(mXAxis, x); }
    private float py(float x, float y, YAxis a) { return mHorizontal ? mapUp(mXAxis, x) : mapUp(a, y); }

    /** Grid lines and axis line behind the data (front == false); limit lines and labels over it. */
    private void drawAxis(Canvas c, AxisBase a, int side, boolean inside, boolean front) {
        if (!a.isEnabled()) return;
        RectF r = mViewPort.getContentRect();
        boolean across = side == TOP || side == BOTTOM;
        float pad = dp(5), ts = dp(a.getTextSize());
        if (!front) {
            stroke(Color.LTGRAY, 1);
            if (a.isDrawGridLinesEnabled()) for (float v : getLabelValues(a)) line(c, across, across ? mapAcross(a, v) : mapUp(a, v));
            stroke(Color.GRAY, 1);
            if (a.isDrawAxisLineEnabled()) line(c, !across, side == LEFT ? r.left : side == RIGHT ? r.right : side == TOP ? r.top : r.bottom);
            return;
        }
        for (LimitLine l : a.getLimitLines()) {
            float q = across ? mapAcross(a, l.getLimit()) : mapUp(a, l.getLimit());
            // Limit lines are always solid here and their label position is not read;
            // MPAndroidChart can dash them and places the label by its set position, above the
            // line at the right by default.
            stroke(l.getLineColor(), l.getLineWidth());
            line(c, across, q);
            if (l.getLabel() != null && !l.getLabel().isEmpty()) {
                mPaint.setTypeface(l.getTypeface());
                if (across) text(c, l.getLabel(), q + pad, r.bottom - pad, Paint.Align.LEFT, l.getTextColor(), dp(l.getTextSize()));
                else text(c, l.getLabel(), r.right - pad, q + dp(l.getTextSize()) + pad, Paint.Align.RIGHT, l.getTextColor(), dp(l.getTextSize()));
            }
        }
        if (!a.isDrawLabelsEnabled()) return;
        mPaint.setTypeface(a.getTypeface());
        for (float v : getLabelValues(a)) {
            String s = a.getValueFormatter().getFormattedValue(v, a);
            if (across) {
                text(c, s, mapAcross(a, v), side == BOTTOM ? r.bottom + pad + ts : r.top - pad, Paint.Align.CENTER, a.getTextColor(), ts);
            } else {
                float q = mapUp(a, v), x = side == LEFT ? r.left + (inside ? pad : -pad) : r.right + (inside ? -pad : pad);
                text(c, s, x, inside ? q - pad : q + ts / 3, (side == LEFT) != inside ? Paint.Align.RIGHT : Paint.Align.LEFT, a.getTextColor(), ts);
            }
        }
        mPaint.setTypeface(null);
    }

    /** A line across the plot: vertical at x = q, or horizontal at y = q. */
    private void line(Canvas c, boolean vertical, float q) {
        RectF r = mViewPort.getContentRect();
        if (vertical) c.drawLine(q, r.top, q, r.bottom, mPaint); else c.drawLine(r.left, q, r.right, q, mPaint);
    }

    private void drawData(Canvas c, RectF r) {
        c.save();
        c.clipRect(r.left - dp(2), r.top - dp(2), r.right + dp(2), r.bottom + dp(2));
        boolean values = mData.getEntryCount() < mMaxVisibleCount;
        BarData bars = getBarData();
        if (bars != null) {
            float half = bars.getBarWidth() / 2;
            for (int i = 0; i < bars.getDataSetCount(); i++) {
                BarDataSet s = (BarDataSet) bars.getDataSets().get(i);
                YAxis a = axis(s);
                for (int k = 0; k < s.getEntryCount(); k++) {
                    BarEntry e = s.getEntryForIndex(k);
                    float[] parts = e.isStacked() ? e.getYVals() : new float[]{e.getY()};
                    // Each stack part starts where the previous one ended, whatever its sign;
                    // MPAndroidChart stacks negative parts down from zero and positive parts up
                    // from zero, so mixed-sign stacks come out differently.
                    float base = 0;
                    RectF bar = null;
                    for (int j = 0; j < parts.length; j++) {
                        float x0 = e.getX() - half, x1 = e.getX() + half, top = base + parts[j];
                        RectF b = new RectF(px(x0, base, a), py(x0, base, a), px(x1, top, a), py(x1, top, a));
                        b.sort();
                        // The shadow colour is fixed here, while MPAndroidChart takes it from the
                        // data set.
                        if (mDrawBarShadow) { mPaint.setStyle(Paint.Style.FILL); mPaint.setColor(Color.rgb(215, 215, 215)); c.drawRect(mHorizontal ? new RectF(r.left, b.top, r.right, b.bottom) : new RectF(b.left, r.top, b.right, r.bottom), mPaint); }
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setColor(s.getColor(e.isStacked() ? j : k));
                        c.drawRect(b, mPaint);
                        if (s.getBarBorderWidth() > 0) { stroke(s.getBarBorderColor(), s.getBarBorderWidth()); c.drawRect(b, mPaint); }
                        bar = bar == null ? b : new RectF(Math.min(bar.left, b.left), Math.min(bar.top, b.top), Math.max(bar.right, b.right), Math.max(bar.bottom, b.bottom));
                        base = top;
                    }
                    if (values && s.isDrawValuesEnabled() && bar != null) {
                        float ts = dp(s.getValueTextSize());
                        if (mHorizontal) value(c, s, i, e, mValueAboveBar ? bar.right + dp(4) : bar.right - dp(4), bar.centerY() + ts / 3, mValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                        else value(c, s, i, e, bar.centerX(), mValueAboveBar ? bar.top - dp(4) : bar.top + ts + dp(2), Paint.Align.CENTER);
                    }
                }
            }
        }
        LineData lines = getLineData();
        if (lines != null) for (int i = 0; i < lines.getDataSetCount(); i++) drawLine(c, (LineDataSet) lines.getDataSets().get(i), i, values);
        ScatterData scatter = getScatterData();
        if (scatter != null) {
            for (int i = 0; i < scatter.getDataSetCount(); i++) {
                IScatterDataSet s = scatter.getDataSets().get(i);
                float radius = dp(((ScatterDataSet) s).getScatterShapeSize()) / 2;
                for (int k = 0; k < s.getEntryCount(); k++) {
                    Entry e = s.getEntryForIndex(k);
                    float x = px(e.getX(), e.getY(), axis(s)), y = py(e.getX(), e.getY(), axis(s));
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(s.getColor(k));
                    // Each point is a filled circle whatever shape the set asks for;
                    // MPAndroidChart draws the set's shape, a square by default.
                    c.drawCircle(x, y, radius, mPaint);
                    if (values && s.isDrawValuesEnabled()) value(c, s, i, e, x, y - radius - dp(3), Paint.Align.CENTER);
                }
            }
        }
        c.restore();
    }

    private void drawLine(Canvas c, LineDataSet s, int index, boolean values) {
        int n = s.getEntryCount();
        if (n == 0) return;
        YAxis a = axis(s);
        Path path = new Path();
        float[] xs = new float[n], ys = new float[n];
        for (int k = 0; k < n; k++) {
            Entry e = s.getEntryForIndex(k);
            xs[k] = px(e.getX(), e.getY(), a);
            ys[k] = py(e.getX(), e.getY(), a);
            // Points are joined by straight segments only; MPAndroidChart's cubic,
            // horizontal-bezier and stepped line modes are not drawn.
            if (k == 0) path.moveTo(xs[k], ys[k]); else path.lineTo(xs[k], ys[k]);
        }
        if (s.isDrawFilledEnabled()) {
            float fill = s.getFillFormatter() != null
                    ? s.getFillFormatter().getFillLinePosition(s, this instanceof LineDataProvider ? (LineDataProvider) this : null)
                    : a.getAxisMinimum();
            float fy = mapUp(a, fill);
            Path area = new Path(path);
            area.lineTo(xs[n - 1], fy);
            area.lineTo(xs[0], fy);
            area.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(s.getFillColor());
            mPaint.setAlpha(s.getFillAlpha());
            c.drawPath(area, mPaint);
        }
        stroke(s.getColor(), s.getLineWidth());
        mPaint.setPathEffect(s.getDashPathEffect());
        c.drawPath(path, mPaint);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < n; k++) {
            Entry e = s.getEntryForIndex(k);
            if (s.isDrawCirclesEnabled()) {
                mPaint.setColor(s.getCircleColor(k));
                c.drawCircle(xs[k], ys[k], dp(s.getCircleRadius()), mPaint);
                if (s.isDrawCircleHoleEnabled() && s.getCircleHoleRadius() < s.getCircleRadius()) {
                    mPaint.setColor(s.getCircleHoleColor());
                    c.drawCircle(xs[k], ys[k], dp(s.getCircleHoleRadius()), mPaint);
                }
            }
            Drawable icon = e.getIcon();
            if (icon != null && s.isDrawIconsEnabled()) {
                int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) dp(16), ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) dp(16);
                icon.setBounds((int) xs[k] - iw / 2, (int) ys[k] - ih / 2, (int) xs[k] + iw / 2, (int) ys[k] + ih / 2);
                icon.draw(c);
            }
            if (values && s.isDrawValuesEnabled()) value(c, s, index, e, xs[k], ys[k] - dp(s.getCircleRadius() + 3), Paint.Align.CENTER);
        }
    }

    private void value(Canvas c, IDataSet<?> s, int index, Entry e, float x, float y, Paint.Align align) {
        IValueFormatter f = s.getValueFormatter();
        float v = e.getY();
        String t = f != null ? f.getFormattedValue(v, e, index, mViewPort) : v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
        mPaint.setTypeface(null);
        text(c, t, x, y, align, s.getValueTextColor(), dp(s.getValueTextSize()));
    }

    /** One legend item per labelled data set (per stack label for stacked bars). */
    private void legendItems(List<String> labels, List<Integer> colors) {
        for (IDataSet<?> s : mData.getDataSets()) {
            if (s instanceof BarDataSet && ((BarDataSet) s).getStackLabels().length > 0 && s.getEntryCount() > 0 && ((BarDataSet) s).getEntryForIndex(0).isStacked()) {
                String[] stack = ((BarDataSet) s).getStackLabels();
                for (int j = 0; j < stack.length; j++) { labels.add(stack[j]); colors.add(s.getColor(j)); }
            } else if (s.getLabel() != null && !s.getLabel().isEmpty()) {
                labels.add(s.getLabel());
                colors.add(s.getColor());
            }
        }
    }

    private float legendItemWidth(String label) {
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        mPaint.setTypeface(mLegend.getTypeface());
        return (mLegend.getFormSize() > 0 ? dp(mLegend.getFormSize() + 4) : 0) + mPaint.measureText(label) + dp(10);
    }

    /** Items split into rows that fit the width when word wrap is on, else one row. */
    private List<List<Integer>> legendRows(List<String> labels, float width) {
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        rows.add(row);
        float used = dp(5);
        for (int i = 0; i < labels.size(); i++) {
            float iw = legendItemWidth(labels.get(i));
            if (mLegend.isWordWrapEnabled() && !row.isEmpty() && used + iw > width) { row = new ArrayList<>(); rows.add(row); used = dp(5); }
            row.add(i);
            used += iw;
        }
        return rows;
    }

    private void drawLegend(Canvas c, List<String> labels, List<Integer> colors, List<List<Integer>> rows, float width, float top, float lineH) {
        float fs = dp(mLegend.getFormSize()), ts = dp(mLegend.getTextSize());
        for (List<Integer> row : rows) {
            float rowW = 0;
            for (int i : row) rowW += legendItemWidth(labels.get(i));
            // Only CENTER is read here: every other alignment, RIGHT included, starts at the left
            // edge, where MPAndroidChart would align the row to the right.
            float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? (width - rowW) / 2 : dp(5);
            float mid = top + lineH / 2;
            for (int i : row) {
                float iw = legendItemWidth(labels.get(i));
                if (fs > 0) {
                    mPaint.setColor(colors.get(i));
                    // Only LINE is drawn as a line; every other form, CIRCLE and NONE included, is
                    // drawn as a square, while MPAndroidChart draws circles and skips the form for
                    // NONE.
                    if (mLegend.getForm() == Legend.LegendForm.LINE) { stroke(colors.get(i), 3); c.drawLine(x, mid, x + fs, mid, mPaint); }
                    else { mPaint.setStyle(Paint.Style.FILL); c.drawRect(x, mid - fs / 2, x + fs, mid + fs / 2, mPaint); }
                    x += fs + dp(4);
                }
                mPaint.setTypeface(mLegend.getTypeface());
                text(c, labels.get(i), x, mid + ts / 3, Paint.Align.LEFT, mLegend.getTextColor(), ts);
                x += iw - (fs > 0 ? fs + dp(4) : 0);
            }
            top += lineH;
        }
        mPaint.setTypeface(null);
    }
}
