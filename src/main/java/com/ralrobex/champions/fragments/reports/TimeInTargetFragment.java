/*
 * Shows how a user's glucose readings from a chosen look-back window (7, 14 or 30 days) split
 * across five bands (very low, low, target, high, very high), drawn as a horizontal bar chart of
 * whole-number percentages. The day tabs set the shared fields days, begunTime and pdfDate, then
 * call reloadData, which queries the database from begunTime and rebuilds the chart. The export
 * button offers two reports. The basic one renders the chart bitmap into a PDF and the advanced
 * one builds a data report file. Both then hand the file to exportToEmail, which shares it through
 * an ACTION_SEND intent, preferring a Gmail-like app.
 */
package com.ralrobex.champions.fragments.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.CategoryBarChartXaxisFormatter;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.StringValueFormatter;
import com.ralrobex.champions.utility.UIUtil;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeInTargetFragment extends Fragment {
    private Context mAppContext;

    //Home Page Views
    private View mViewHomePage = null;
    /**
     * Stays null until setupGraphView runs, so reloadData and the basic export both depend on
     * setupGraphView having run first.
     */
    private HorizontalBarChart mChart;

    /**
     * Date span shown in the basic PDF. It is written only in setupDaysTab (at startup and on each
     * tab change).
     */
    private String pdfDate;
    /**
     * Fixed band edges compared directly against reading values, in the same unit as the mg/dL
     * target bounds in reloadData. They are converted with GlucoseUtil.toUnits only when building
     * axis labels.
     */
    private final int minRange = 58;
    private final int maxRange = 257;
    private BluConDataBaseHelper bluConDataBaseHelper;
    /**
     * Length of the look-back window in days, kept in step with begunTime and passed to both
     * report exports.
     */
    private int days = 7;
    /**
     * Start of the window in epoch milliseconds. This default is computed when the fragment object
     * is constructed, not when the view is shown.
     */
    private long begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);


    public TimeInTargetFragment() {
        mChart = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for creating dialogs, resolving strings and building the share intent inside the
        // click handlers.
        mAppContext = context;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_time_target, container, false);

        mViewHomePage = view;
        // The database helper must be set before setupDaysTab, because that method draws the chart
        // and queries readings immediately.
        bluConDataBaseHelper = BluConDataBaseHelper.getInstance();

        mViewHomePage.findViewById(R.id.exportPdf).setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The wait dialog stays up while the report sheet is open. It is dismissed
                        // when the sheet is cancelled or after an export finishes.
                        final ProgressDialog dialogWaiting = new ProgressDialog(mAppContext);
                        dialogWaiting.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
                        dialogWaiting.setCanceledOnTouchOutside(false);
                        dialogWaiting.show();

                        //region of showing report selection dialog box
                        final BottomSheetDialog dialogReportSelection = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_report_selection);

                        // Both report buttons call cancel() on the sheet, which fires this
                        // listener too. The wait dialog is therefore dismissed here as well as by
                        // the explicit dismiss calls that follow.
                        dialogReportSelection.setOnCancelListener(new
                                DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        dialogWaiting.dismiss();
                                    }
                                });

                        dialogReportSelection.findViewById(R.id.btnBasic).setOnClickListener(new
                                View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        //updating log
                                        bluConDataBaseHelper.addLogEntry("TimeInTarget Basic reports Clicked.");

                                        dialogReportSelection.cancel();

                                        // The PDF is built from whatever the chart currently
                                        // shows, with the current pdfDate and days. The trailing 0
                                        // is passed through as given.
                                        UIUtil.exportToPDF(mAppContext, mChart.getChartBitmap(), Defines.Time_In_Target, getResources().getString(R.string.timeInTargetTitle), pdfDate, days, 0);

                                        dialogWaiting.dismiss();

                                        // Defines.Time_In_Target is the same value just given to
                                        // exportToPDF, and here it is used as the path of the file
                                        // to attach.
                                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.timeInTargetTitle) + " " + mAppContext.getString(R.string.report), Defines.Time_In_Target);

                                    }
                                });

                        dialogReportSelection.findViewById(R.id.btnAdvance).setOnClickListener(new
                                View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        //updating log
                                        bluConDataBaseHelper.addLogEntry("TimeInTarget Advance reports Selected.");

                                        // Every file under ROOT_PATH is removed before the new
                                        // report is named, so earlier exports do not pile up
                                        // there.
                                        UIUtil.deleteAllFiles(new File(Defines.ROOT_PATH));

                                        // Builds the path as ROOT_PATH/First_Last_<timestamp>.pdf
                                        // from trimmed preference values. The same string is later
                                        // given to exportToEmail as the attachment.
                                        String fileName = Defines.ROOT_PATH + "/"
                                                + SharedPrefsHelper.getFirstName().trim() + "_"
                                                + SharedPrefsHelper.getLastName().trim() + "_"
                                                + UIUtil.getCurrentDateTimeFileName().trim() + ".pdf";

                                        dialogReportSelection.cancel();

                                        // The instance is not kept. Its constructor receives the
                                        // window length, the root view and the target path, and
                                        // sharing starts right after it returns.
                                        new ExportDataReport(mAppContext, days, mViewHomePage, fileName);

                                        dialogWaiting.dismiss();

                                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.dataReportAdvanceEmailSubject), fileName);

                                    }
                                });

                        dialogReportSelection.show();
                        //endregion of showing report selection dialog box

                    }
                });

        TextView target = (TextView) mViewHomePage.findViewById(R.id.txtTargetRange);

        // Concatenates the stored range string with the stored unit name, with no conversion.
        target.setText(getString(R.string.targetRange) + SharedPrefsHelper.getGlucoseRange() + " " + SharedPrefsHelper.getGlucoseUnits());


        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
        setupDaysTab();

        return view;
    }




    /**
     * Builds the three day tabs, draws the chart for the default 7-day window, then registers the
     * tab listener. setupGraphView must run before the listener exists, because the listener calls
     * reloadData, which uses mChart.
     */
    private void setupDaysTab()
    {
        TabLayout tabLayout = (TabLayout) mViewHomePage.findViewById(R.id.hrsTabLayout);

        // The tab texts double as switch keys in onTabSelected, so renaming a tab changes which
        // branch it takes.
        tabLayout.addTab(tabLayout.newTab().setText("7 Days"), 0);
        tabLayout.addTab(tabLayout.newTab().setText("14 Days"), 1);
        tabLayout.addTab(tabLayout.newTab().setText("30 Days"), 2);

        final TextView date = (TextView) mViewHomePage.findViewById(R.id.date);
        // Adding the first tab selects it before the listener below is registered, so the initial
        // 7-day chart comes from this call rather than from onTabSelected.
        setupGraphView();

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence tabText = tab.getText();

                if (tabText != null)
                {
                    // "7 Days" has no case of its own and reaches the default branch. Any other or
                    // unknown text also falls back to 7 days.
                    switch (tabText.toString())
                    {

                        case "14 Days":
                            days = 14;
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);
                            break;

                        case "30 Days":
                            days = 30;
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
                            break;
                        default:
                            days = 7;
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);

                    }

                    if(begunTime != 0)
                    {
                        date.setText(simpleDateFormat.format(begunTime) + " - " + simpleDateFormat.format(System.currentTimeMillis()));
                        pdfDate = UIUtil.longToPDFDate(begunTime) + " - " + UIUtil.longToPDFDate(System.currentTimeMillis());
                    }
                }
                // Re-queries from the new begunTime and redraws. Reselecting the current tab does
                // nothing, so the window's end time stays at the moment the tab was last selected.
                reloadData();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // Sets the date text and pdfDate for the default window, since the initial tab selection
        // did not reach the listener.
        if(begunTime != 0)
        {
            date.setText(simpleDateFormat.format(begunTime) + " - " + simpleDateFormat.format(System.currentTimeMillis()));
            pdfDate = UIUtil.longToPDFDate(begunTime) + " - " + UIUtil.longToPDFDate(System.currentTimeMillis());
        }


    }

    /**
     * Wraps the file in a content URI, then builds a PDF share intent with subject, body text and
     * temporary read permission. If an installed handler looks like Gmail, the intent is pinned to
     * it. Otherwise the system resolves the intent as usual.
     */
    private void exportToEmail(String emailSubject, String fileName) {
        // The authority must match a FileProvider declared for the app. If it does not, or the
        // file lies outside that provider's configured paths, getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mAppContext, mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider", new
                File(fileName));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.findAttachment));

        List<ResolveInfo> resInfos = mAppContext.getPackageManager().queryIntentActivities(shareIntent, 0);

        ResolveInfo matchingInfo = null;
        // The loop keeps overwriting matchingInfo, so when several activities match, the last one
        // in the query result wins.
        for (ResolveInfo resInfo : resInfos) {
            if (resInfo.activityInfo.packageName.endsWith(".gm") || resInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                matchingInfo = resInfo;
            }
        }
        if (matchingInfo != null) {
            shareIntent.setClassName(matchingInfo.activityInfo.packageName, matchingInfo.activityInfo.name);
        }

        // If no activity can handle the intent, startActivity throws ActivityNotFoundException.
        startActivity(shareIntent);
    }

    /**
     * Builds five category labels in bar-index order and configures a static chart: no zoom, no y
     * axes, no legend, one label per integer x position. It then loads the data.
     */
    private void setupGraphView() {

        // Target bounds are read in the user's units, so the labels need no conversion for them.
        // Only the fixed 58/257 edges go through toUnits.
        float target_down = SharedPrefsHelper.getMinGlucose();
        float target_up = SharedPrefsHelper.getMaxGlucose();
        final ArrayList<String> xValues = new ArrayList<String>();


        // Index 0 is the very-low band and index 4 the very-high band. These indices line up with
        // the x positions 0 to 4 that reloadData gives its bars.
        xValues.add("< " + GlucoseUtil.getValueString(GlucoseUtil.toUnits(minRange)));
        xValues.add(GlucoseUtil.getValueString(GlucoseUtil.toUnits(minRange)) + " - " + GlucoseUtil.getValueString(target_down));
        xValues.add(GlucoseUtil.getValueString(target_down) + " - " + GlucoseUtil.getValueString(target_up));
        xValues.add(GlucoseUtil.getValueString(target_up) + " - " + GlucoseUtil.getValueString(GlucoseUtil.toUnits(maxRange)));
        xValues.add("> " + GlucoseUtil.getValueString(GlucoseUtil.toUnits(maxRange)));

        mChart = (HorizontalBarChart) mViewHomePage.findViewById(R.id.graphLayout);

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);

        // Values are drawn only while fewer than 10 entries are visible, so all five bar labels
        // appear.
        mChart.setMaxVisibleValueCount(10);

        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setFitBars(true);
        mChart.setDrawGridBackground(false);

        mChart.setBackgroundColor(getResources().getColor(R.color.main_color_1));


        XAxis xl = mChart.getXAxis();
        xl.setDrawLabels(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setValueFormatter(new CategoryBarChartXaxisFormatter(xValues));
        // A granularity of 1 keeps the axis on whole positions, so each bar maps to exactly one
        // xValues label through the formatter.
        xl.setGranularity(1f);
        xl.setTextColor(getResources().getColor(R.color.main_color_4));

        YAxis yLeft = mChart.getAxisLeft();
        // Both y axes are hidden, because each bar carries its own percentage value label.
        yLeft.setEnabled(false);


        YAxis yRight = mChart.getAxisRight();
        yRight.setEnabled(false);

        mChart.setNoDataText(getString(R.string.noGlucoseReadings));
        reloadData();

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

    }

    /**
     * Clears the chart, loads readings since begunTime, sorts them by timestamp and counts each
     * into one of five bands. It converts the counts into percentages of the total and sets five
     * bars at x = 0 (very low) through 4 (very high).
     */
    private void reloadData()
    {
        mChart.clear();
        List<GlucoseEntry> glucoseEntries = bluConDataBaseHelper.getGlucoseReading(begunTime);

        if(glucoseEntries != null) {
            // Sorts the returned list in place. The band counts do not depend on this order.
            Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                @Override
                public int compare(GlucoseEntry o1, GlucoseEntry o2) {
                    return Long.compare(o1.getTimeStamp(), o2.getTimeStamp());
                }
            });

            ArrayList<BarEntry> yVals1 = new ArrayList<>();
            float value;
            float inRange = 0;
            float veryHigh = 0;
            float high = 0;
            float low = 0;
            float veryLow = 0;
            float inRangePercentage = 0;
            float veryHighPercentage = 0;
            float highPercentage = 0;
            float lowPercentage = 0;
            float veryLowPercentage = 0;
            float report_y_up;
            float report_y_down;

            // Each reading adds size/100 to its band rather than 1. The two getPercentage calls
            // per band below undo this scaling and then form the percentage.
            float singlePercentage =  (float) glucoseEntries.size() / 100;

            // The chart was cleared first, so an empty or null list leaves it showing the
            // noGlucoseReadings text.
            if(glucoseEntries.size() > 0)
            {
                for (int i = 0; i < glucoseEntries.size(); i++) {
                    GlucoseEntry glucoseEntry = glucoseEntries.get(i);

                    value = glucoseEntry.getGlucoseValue();

                    // The calibrated value is used only when the "baseValue" preference is
                    // "calibratedValue" and that reading's calibrated value is positive. Otherwise
                    // the raw glucose value is kept.
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0)
                        value = glucoseEntry.getxGlucoseCalibrated();

                    // report_y_up holds the lower target bound, report_y_down the upper one (both in mg/dL)
                    report_y_up = GlucoseUtil.unitsToMGDL(SharedPrefsHelper.getMinGlucose());
                    report_y_down = GlucoseUtil.unitsToMGDL(SharedPrefsHelper.getMaxGlucose());


                    // The branches are tested top-down, so the first match wins. The high band is
                    // (upper bound, 257], target is [lower, upper], and low is [58, lower). For
                    // example, with bounds 70 and 180, a reading of 180 counts as target and 181
                    // counts as high.
                    if (value > maxRange) {
                        veryHigh = veryHigh + singlePercentage;
                    } else if (value > report_y_down && value <= maxRange) {
                        high = high + singlePercentage;
                    } else if (value >= report_y_up && value <= report_y_down) {
                        inRange = inRange + singlePercentage;
                    } else if (value >= minRange && value < report_y_up) {
                        low = low + singlePercentage;
                    } else if (value < minRange) {
                        veryLow = veryLow + singlePercentage;
                    }
                }
                // Worked example with 200 readings, 50 of them in target. singlePercentage is 2,
                // so inRange is 100. The first call gives 100*100/200 = 50 (the count), and the
                // second gives 50*100/200 = 25 percent.
                inRangePercentage = this.getPercentage((float)inRange, glucoseEntries.size());
                inRangePercentage = this.getPercentage((float)inRangePercentage, glucoseEntries.size());

                veryHighPercentage = this.getPercentage((float)veryHigh, glucoseEntries.size());
                veryHighPercentage = this.getPercentage((float)veryHighPercentage, glucoseEntries.size());

                highPercentage = this.getPercentage((float)high, glucoseEntries.size());
                highPercentage = this.getPercentage((float)highPercentage, glucoseEntries.size());

                lowPercentage = this.getPercentage((float)low, glucoseEntries.size());
                lowPercentage = this.getPercentage((float)lowPercentage, glucoseEntries.size());

                veryLowPercentage = this.getPercentage((float)veryLow, glucoseEntries.size());
                veryLowPercentage = this.getPercentage((float)veryLowPercentage, glucoseEntries.size());

                // Values are rounded to whole numbers before charting. Because rounding is done
                // per band, the five bars may not add up to exactly 100.
                yVals1.add(new BarEntry(4, Math.round(veryHighPercentage)));
                yVals1.add(new BarEntry(3, Math.round(highPercentage)));
                yVals1.add(new BarEntry(2, Math.round(inRangePercentage)));
                yVals1.add(new BarEntry(1, Math.round(lowPercentage)));
                yVals1.add(new BarEntry(0, Math.round(veryLowPercentage)));

                BarDataSet set1;

                set1 = new BarDataSet(yVals1, "");
                set1.setDrawValues(true);
                set1.setValueTextColor(getResources().getColor(R.color.main_color_4));
                set1.setValueTextSize(12f);
                // Colors are applied by entry index within the data set. With entries added from x
                // = 4 down to x = 0, orange goes to very high, yellow to high, green to target,
                // light orange to low and red to very low.
                set1.setColors(getResources().getColor(R.color.orangeBar), getResources().getColor(R.color.yellowBar), getResources().getColor(R.color.greenBar), getResources().getColor(R.color.lightOrangeBar), getResources().getColor(R.color.RedBar));

                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                data.setDrawValues(true);
                // The value formatter is built with "%" for the bar labels.
                data.setValueFormatter(new StringValueFormatter("%"));
                data.setValueTextSize(11f);
                data.setBarWidth(.9f);
                data.setValueTextColor(getResources().getColor(R.color.main_color_4));

                // The new data replaces what clear() removed. The y-axis animation runs for 2500
                // ms.
                mChart.setData(data);
                mChart.animateY(2500);

            }
        }


    }

    /**
     * Returns percentage*100/size. It is only called from reloadData after checking that the list
     * is not empty, so size is never zero here.
     */
    private float getPercentage(float percentage, int size)
    {
        return (percentage * 100) / size;
    }

}
