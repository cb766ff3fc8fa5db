/*
 * Binds each food log entry to a list row showing its photo, meal label and time, description,
 * ingredient chips and a glucose chart covering 30 minutes before to 3 hours after the meal.
 * getView fills a recycled ViewHolder, then addGraph queries readings through the database helper,
 * picks a meal-time reading and the post-meal peak, writes the current, peak and change texts and
 * passes the points to setupGraphView, which styles the chart and calls reloadData to build up to
 * three data sets. Tapping the photo runs zoomImageFromThumb, which animates a full-size copy out
 * of the thumbnail, and tapping that copy reverses it. The single currentAnimator field is shared
 * by every row, so starting a zoom or closing one cancels whatever animation is running. Failures
 * in binding or graphing are caught and logged through the helper rather than thrown.
 */
package com.ralrobex.champions.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.fragments.FoodInsightsFragment;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public class InsightListViewAdapter extends ArrayAdapter<FoodLogEntry> {
    /**
     * Same list handed to the ArrayAdapter superclass; rows are read from it by position.
     */
    private List<FoodLogEntry> insightList;
    private BluConDataBaseHelper helper;
    private Fragment fragment;
    /**
     * Chooses the row labels: true shows the meal type name and time, false shows the meal date
     * and time.
     */
    private boolean isDay = false;

    /**
     * The fragment supplies the context and resources for every row, and row clicks cast it to
     * FoodInsightsFragment; the database helper is fetched once here and reused for glucose
     * queries and error logging.
     */
    public InsightListViewAdapter(Fragment fragment, int resource, List<FoodLogEntry> insightList, boolean isDay) {
        super(fragment.getContext(), resource, insightList);
        this.fragment = fragment;
        this.insightList = insightList;
        this.helper = BluConDataBaseHelper.getInstance();
        this.isDay = isDay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        try {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new InsightListViewAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_insight_item, null);
                viewHolder.date = convertView.findViewById(R.id.date);
                viewHolder.time = convertView.findViewById(R.id.time);
                viewHolder.glucoseValue = convertView.findViewById(R.id.glucoseValue);
                viewHolder.peakValue = convertView.findViewById(R.id.peakValue);
                viewHolder.changeValue = convertView.findViewById(R.id.changeValue);
                viewHolder.graphLayout = convertView.findViewById(R.id.graphLayout);
                viewHolder.description = convertView.findViewById(R.id.description);
                viewHolder.image = convertView.findViewById(R.id.image);
                viewHolder.expanded_image = convertView.findViewById(R.id.expanded_image);
                viewHolder.container = convertView.findViewById(R.id.container);
                viewHolder.chpGrpIngredients = convertView.findViewById(R.id.chpGrpIngredients);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (InsightListViewAdapter.ViewHolder) convertView.getTag();
            }
            final FoodLogEntry foodLogEntry = insightList.get(position);
            // With a photo, the decoded base64 bitmap becomes the background and the placeholder
            // icon is cleared; the chart window is centred on the meal time in milliseconds.
            if(foodLogEntry.getImage()!=null && !foodLogEntry.getImage().isEmpty()){
                BitmapDrawable bitmapDrawable = new BitmapDrawable(fragment.getResources(), UIUtil.base64toImage(foodLogEntry.getImage()));
                viewHolder.image.setBackground(bitmapDrawable);
                viewHolder.image.setImageResource(0);
                addGraph(foodLogEntry.getMealTimeMilies(), viewHolder);
            } else {
                // Without a photo the placeholder icon is shown and addGraph gets 0 as the meal
                // time, so its reading window runs from -1,800,000 to 10,800,000 ms.
                viewHolder.image.setBackgroundColor(fragment.getResources().getColor(R.color.main_color_3));
                viewHolder.image.setImageResource(R.mipmap.food_insights);
                viewHolder.image.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.main_color_4));
                addGraph(0, viewHolder);
            }
            if(isDay){
                // getMealType is 1-based: a meal type of 1 picks the first name in meal_list.
                viewHolder.date.setText(fragment.getResources().getStringArray(R.array.meal_list)[foodLogEntry.getMealType() - 1]);
                viewHolder.time.setText(foodLogEntry.getMealTime());
            } else {
                viewHolder.date.setText(UIUtil.getStringFromDate(String.valueOf(foodLogEntry.getMealDate())));
                // A missing time, or the literal text "null", is shown as a single space.
                viewHolder.time.setText(foodLogEntry.getMealTime() == null || foodLogEntry.getMealTime().equalsIgnoreCase("null") ? " " : foodLogEntry.getMealTime());
            }
            if(foodLogEntry.getDescription()!=null && !foodLogEntry.getDescription().isEmpty()){
                viewHolder.description.setText(foodLogEntry.getDescription());
            } else {
                // Cleared explicitly so a recycled row does not keep another entry's description.
                viewHolder.description.setText("");
            }
            setTags(viewHolder.chpGrpIngredients,foodLogEntry.getIngredients());
            // Listeners are set on every bind because each one captures the entry at this
            // position; the photo tap only zooms when the entry has an image.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(foodLogEntry.getImage()!=null && !foodLogEntry.getImage().isEmpty()){
                        zoomImageFromThumb(viewHolder.expanded_image, viewHolder.container, viewHolder.image,
                                new BitmapDrawable(fragment.getResources(), UIUtil.base64toImage(foodLogEntry.getImage())));
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row opens the editor only for entries with both an image and a UUID; the
                    // cast means the adapter must be built with a FoodInsightsFragment for this
                    // click to work.
                    if(foodLogEntry.getImage()!=null && !foodLogEntry.getImage().equalsIgnoreCase("") && foodLogEntry.getUUID()!=null && !foodLogEntry.getUUID().equalsIgnoreCase("")){
                        ((FoodInsightsFragment)fragment).editFoodLog(foodLogEntry);
                    }
                }
            });
            return convertView;
        } catch (Exception e) {
            // Errors are logged, not rethrown, and the row view is returned as it stood, which may
            // be only partly bound.
            helper.addLogError(e);
        }
        return convertView;
    }

    /**
     * Cached child views of one inflated row, stored as its tag so the lookups run once per
     * inflation.
     */
    public static class ViewHolder {
        TextView date;
        TextView time;
        TextView glucoseValue;
        TextView peakValue;
        TextView changeValue;
        LineChart graphLayout;
        TextView description;
        ImageView image;
        RelativeLayout container;
        ImageView expanded_image;
        ChipGroup chpGrpIngredients;
    }

    /**
     * Rebuilds the chips from a comma-separated string, so "rice,egg" gives two chips. Old chips
     * are removed first because the group may belong to a recycled row. An empty string splits to
     * one empty element, so the check below returns with no chips instead of adding one blank
     * chip.
     */
    private void setTags(ChipGroup chipGroup, String tags){
        chipGroup.removeAllViews();
        String[] arr = tags.split(",");
        if(arr == null || tags.equalsIgnoreCase("")){
            return;
        }
        for (int index = 0; index < arr.length; index++) {
            Chip  chip = (Chip) LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_chip_display, chipGroup, false);
            chip.setText(arr[index]);
            chipGroup.addView(chip);
        }
    }

    /**
     * Each reading is converted to display units, and the calibrated value is used instead when
     * the baseValue preference is calibratedValue and that value is above zero. The -1 starting
     * values mean "not found", so a peak or current value of zero or less is shown as not
     * available, and the change text needs both.
     */
    private void addGraph(long baseCurrentTimeInMiliSec, ViewHolder viewHolder){
        try {
            LineChart lineChart = viewHolder.graphLayout;
            // readings from 30 minutes before to 3 hours after the meal time
            long start = baseCurrentTimeInMiliSec - 1800000L;
            long end = baseCurrentTimeInMiliSec + 10800000L;
            ArrayList<GlucoseEntry> glucoseReading = helper.getGlucoseReading(start, end);
            List<Entry> yVals = new ArrayList<>();
            List<Entry> currentVal = new ArrayList<>();
            List<Entry> peakVal = new ArrayList<>();
            long currentGlucoseTime = -1;
            float currentGlucoseValue = -1;
            long peakGlucoseTime = -1;
            float peakGlucoseValue = -1;
            if(glucoseReading.size() > 0) {
                for (GlucoseEntry glucoseEntry : glucoseReading) {
                    float glucoseValue = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                        if (glucoseEntry.getxGlucoseCalibrated() > 0.0) {
                            glucoseValue = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                        }
                    }
                    yVals.add(new Entry(glucoseEntry.getTimeStamp(), glucoseValue));
                    // Peak only counts readings strictly after the meal time; because of <=, a tie
                    // goes to the reading that comes later in the list.
                    if(baseCurrentTimeInMiliSec<glucoseEntry.getTimeStamp() && peakGlucoseValue<=glucoseValue){
                        peakGlucoseValue = glucoseValue;
                        peakGlucoseTime = glucoseEntry.getTimeStamp();
                    }
                    // reading taken around the meal time, with widening tolerance
                    boolean closer = currentGlucoseTime == -1 || Math.abs(glucoseEntry.getTimeStamp() - baseCurrentTimeInMiliSec) < Math.abs(currentGlucoseTime - baseCurrentTimeInMiliSec);
                    // Each band also requires the reading to be closer than the one kept so far,
                    // so together the bands accept a reading from under 10 minutes before to 20
                    // minutes after the meal and keep the nearest one. For a meal at 12:00, a
                    // reading at 11:52 passes the second band and one at 12:18 the fourth, but one
                    // at 11:49 fails all of them, since 12:00 is not earlier than 11:59.
                    if(closer && baseCurrentTimeInMiliSec<=(glucoseEntry.getTimeStamp() + 300000L) && baseCurrentTimeInMiliSec>=(glucoseEntry.getTimeStamp() - 300000L)){
                        currentGlucoseValue = glucoseValue;
                        currentGlucoseTime = glucoseEntry.getTimeStamp();
                    } else if(closer && baseCurrentTimeInMiliSec<(glucoseEntry.getTimeStamp() + 600000L) && baseCurrentTimeInMiliSec >=(glucoseEntry.getTimeStamp() - 600000L)){
                        currentGlucoseValue = glucoseValue;
                        currentGlucoseTime = glucoseEntry.getTimeStamp();
                    } else if(closer && baseCurrentTimeInMiliSec<(glucoseEntry.getTimeStamp() + 600000L) && baseCurrentTimeInMiliSec >=(glucoseEntry.getTimeStamp() - 900000L)){
                        currentGlucoseValue = glucoseValue;
                        currentGlucoseTime = glucoseEntry.getTimeStamp();
                    } else if(closer && baseCurrentTimeInMiliSec<(glucoseEntry.getTimeStamp() + 600000L) && baseCurrentTimeInMiliSec >=(glucoseEntry.getTimeStamp() - 1200000L)){
                        currentGlucoseValue = glucoseValue;
                        currentGlucoseTime = glucoseEntry.getTimeStamp();
                    }
                }
            } else {
                // With no readings, any data left on a recycled chart is cleared.
                yVals.clear();
                lineChart.invalidate();
                lineChart.clear();
                lineChart.notifyDataSetChanged();
            }
            if(peakGlucoseValue>0){
                viewHolder.peakValue.setText(String.valueOf(GlucoseUtil.getValueString(peakGlucoseValue)));
                // The peak and current points carry marker drawables, and reloadData turns each
                // into its own one-point data set.
                peakVal.add(new Entry(peakGlucoseTime,peakGlucoseValue, ResourcesCompat.getDrawable(fragment.getResources(),R.mipmap.peak,null)));
            } else {
                viewHolder.peakValue.setText(fragment.getString(R.string.na));
            }
            if(currentGlucoseValue>0){
                viewHolder.glucoseValue.setText(String.valueOf(GlucoseUtil.getValueString(currentGlucoseValue)));
                currentVal.add(new Entry(currentGlucoseTime,currentGlucoseValue,ResourcesCompat.getDrawable(fragment.getResources(),R.mipmap.round,null)));
            } else {
                viewHolder.glucoseValue.setText(fragment.getString(R.string.na));
            }
            if(peakGlucoseValue>0 && currentGlucoseValue>0){
                // Change is peak minus the meal-time reading, for example 180 - 110 = 70; it can
                // be negative when the chosen meal-time reading came before the meal and every
                // later reading is lower.
                float gChange = peakGlucoseValue - currentGlucoseValue;
                viewHolder.changeValue.setText(String.valueOf(GlucoseUtil.getValueString(gChange)));
            } else {
                viewHolder.changeValue.setText(fragment.getString(R.string.na));
            }
            // The chart is only restyled and reloaded when there are readings.
            if (yVals.size() > 0) {
                setupGraphView(lineChart, yVals,currentVal,peakVal);
            }
        } catch (Exception e) {
            helper.addLogError(e);
        }
    }

    /**
     * Styles the chart for a small, non-zooming view: dragging is allowed but scaling is off, axis
     * labels are hidden, and the right axis, legend and description are disabled. X values are
     * reading timestamps in milliseconds, and the axis formatter turns them into 12-hour times.
     */
    private void setupGraphView(LineChart lineChart, List<Entry> yVals,List<Entry> currentVal,List<Entry> peakVal) {
        Description description = lineChart.getDescription();
        description.setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setDragDecelerationFrictionCoef(0.9f);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(true);
        lineChart.setHighlightPerDragEnabled(true);
        lineChart.setBackgroundColor(Color.WHITE);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setGranularity(1.0f);
        xAxis.setGranularityEnabled(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return UIUtil.longTo12Hour((long) value);
            }
        });
        // Red limit lines mark the minimum and maximum glucose values stored in preferences; older
        // limit lines are removed first so a recycled chart does not collect duplicates.
        LimitLine lowValue = new LimitLine(SharedPrefsHelper.getMinGlucose(), "");
        lowValue.setLineWidth(1f);
        lowValue.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        lowValue.setTextSize(6f);
        lowValue.setLineColor(fragment.getResources().getColor(R.color.colorRed));

        LimitLine highValue = new LimitLine(SharedPrefsHelper.getMaxGlucose(), "");
        highValue.setLineWidth(1f);
        highValue.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        highValue.setTextSize(6f);
        highValue.setLineColor(fragment.getResources().getColor(R.color.colorRed));

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(lowValue);
        leftAxis.addLimitLine(highValue);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(ContextCompat.getColor(fragment.getContext(),R.color.colorAccent));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        // The fixed y-range matches the chosen units: 0 to 400 in mg/dL, 0 to 22.2 in mmol/L.
        if(SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MG_DL)){
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(400);
            leftAxis.setGranularity(1.0f);
        } else {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(22.2f);
            leftAxis.setGranularity(0.01f);
        }
        leftAxis.setGranularityEnabled(true);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            // Units are read once, when the formatter is created. mmol/L labels get two decimals,
            // so 5.5 becomes "5.50", and mg/dL labels are truncated to whole numbers.
            private boolean inMMOLL = SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L);

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String val = "";
                if (inMMOLL) {
                    val = String.format("%.2f", value);
                } else {
                    val = String.format("%d", (int) value);
                }
                return val;
            }
        });
        lineChart.setAutoScaleMinMaxEnabled(true);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        lineChart.setNoDataText(fragment.getString(R.string.noGlucoseReadings));
        reloadData(lineChart,yVals,currentVal,peakVal);
        Legend l = lineChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Builds up to three data sets in a fixed order: the full trace as a black line of width 2
     * with no circles, the meal-time point as a blue circle, and the peak point as a circle in the
     * default colour. Empty lists are skipped, and when all three are empty the chart keeps its
     * previous data. Every call replays a 2-second left-to-right animation.
     */
    private void reloadData(LineChart lineChart,List<Entry> yVals,List<Entry> currentVal,List<Entry> peakVal) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        if (yVals.size() > 0) {
            LineDataSet set1;
            set1 = new LineDataSet(yVals, null);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawIcons(false);
            set1.setColor(Color.BLACK);
            set1.setValueTextColor(R.color.colorAccent);
            set1.setLineWidth(2f);
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            dataSets.add(set1);
        }
        if(currentVal.size()>0){
            LineDataSet set2;
            set2 = new LineDataSet(currentVal, null);
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setLineWidth(1.5f);
            set2.setDrawCircles(true);
            set2.setDrawValues(false);
            set2.setColor(Color.BLUE);
            set2.setFillColor(Color.BLUE);
            set2.setCircleColors(new int[]{Color.BLUE});
            set2.setCircleRadius(5f);
            set2.setDrawCircleHole(false);
            dataSets.add(set2);
        }
        if(peakVal.size()>0){
            LineDataSet set3;
            set3 = new LineDataSet(peakVal, null);
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setLineWidth(1.5f);
            set3.setDrawCircles(true);
            set3.setDrawValues(false);
            set3.setDrawCircleHole(false);
            dataSets.add(set3);
        }
        if(dataSets.size()>0){
            LineData data = new LineData(dataSets);
            lineChart.setData(data);
        }
        lineChart.animateX(2000);
    }

    /**
     * Shared by all rows: holds the zoom animation in progress, or null once it ends or is
     * cancelled, so a new zoom or a close tap can stop it first.
     */
    private Animator currentAnimator;

    /**
     * Animates the expanded image from the thumbnail's on-screen bounds to the container's bounds.
     * Both are shifted by the container's global offset so they share one coordinate frame.
     */
    private void zoomImageFromThumb(final View expanded_image, final View containerView, final View thumbView, BitmapDrawable background) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        expanded_image.setBackground(background);
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        containerView.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        final float startScale;
        // The start bounds are widened in one direction to match the container's aspect ratio, so
        // one uniform scale fits both. For a 100x100 thumbnail and a 400x800 container, the
        // container ratio 0.5 is not above 1, so startScale = 100/400 = 0.25, startHeight = 200,
        // and top and bottom each move out by 50.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // The thumbnail is hidden while the copy is shown. A pivot at the top-left corner makes
        // scaling line up with the animated X and Y positions.
        thumbView.setAlpha(0f);
        expanded_image.setVisibility(View.VISIBLE);
        expanded_image.setPivotX(0f);
        expanded_image.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expanded_image, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expanded_image, View.Y,startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expanded_image, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expanded_image,View.SCALE_Y, startScale, 1f));
        set.setDuration(1000);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after starting so that a later zoom or a tap on the expanded image can cancel it.
        currentAnimator = set;
        // Tapping the expanded image animates it back to the stored start bounds and scale; on end
        // or cancel the thumbnail reappears and the copy is hidden. The listener is replaced on
        // every zoom, so it always uses the latest bounds.
        expanded_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(expanded_image, View.X, startBounds.left))
                        .with(ObjectAnimator.ofFloat(expanded_image, View.Y,startBounds.top))
                        .with(ObjectAnimator.ofFloat(expanded_image, View.SCALE_X, startScale))
                        .with(ObjectAnimator.ofFloat(expanded_image, View.SCALE_Y, startScale));
                set.setDuration(1000);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expanded_image.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expanded_image.setVisibility(View.GONE);
                        currentAnimator = null;
                    }
                });
                set.start();
                currentAnimator = set;
            }
        });
    }
}
