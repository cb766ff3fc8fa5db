/*
 * Shows glucose readings grouped by time of day over the last 7, 14 or 30 days as three chart
 * lines (average, max and min), and can export the result as a PDF to send by email. A tab choice
 * sets days and begunTime, rewrites the date range text and pdfDate, and then reloadData rebuilds
 * the chart from database queries. setupGraphView configures the chart once, is called from
 * setupDaysTab, and does the first load. The export button later reads days, pdfDate and the chart
 * bitmap that those steps left behind, and both report choices end by passing a file name to
 * exportToEmail, which opens a send intent.
 */
package com.ralrobex.champions.fragments.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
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
import com.ralrobex.champions.model.DailyPattern;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Control a sub view showing Daily Pattern.
 */
public class DailyPatternFragment extends Fragment {
    /**
     * Context stored in onAttach, which runs before onCreateView; the progress dialog, the bottom
     * sheet, string lookups, the FileProvider and the package manager all go through it.
     */
    private Context mAppContext;
    /**
     * Root view inflated in onCreateView; setupDaysTab and setupGraphView find their views through
     * it, so it must be set before either runs.
     */
    private View mViewHomePage = null;
    /**
     * Chart set up in setupGraphView; the basic export takes its bitmap, so the PDF shows whatever
     * range was last loaded.
     */
    private LineChart mChart = null;
    /**
     * Starts at seven days back, which matches the first tab, as days does.
     */
    private long begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
    /**
     * Shows the selected range as start - end in yyyy-MM-dd; it is rewritten on every tab change.
     */
    private TextView date;
    private BluConDataBaseHelper bluConDataBaseHelper;
    /**
     * Day count of the selected tab (7, 14 or 30), kept in step with begunTime and passed to both
     * report exporters.
     */
    private int days = 7;
    /**
     * Range text for the basic PDF, built with UIUtil.longToPDFDate; it stays null until
     * setupDaysTab sets it at its end.
     */
    private String pdfDate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewDailyPattern = inflater.inflate(R.layout.fragment_daily_pattern, container, false);
        // Assigned before setupDaysTab, which looks up the tab layout and the chart through this
        // field.
        mViewHomePage = viewDailyPattern;
        bluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        date = viewDailyPattern.findViewById(R.id.date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Shows only today's date, but setupDaysTab, called next, overwrites it with the 7-day
        // range.
        date.setText(simpleDateFormat.format(System.currentTimeMillis()));
        setupDaysTab();
        viewDailyPattern.findViewById(R.id.exportPdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog stays up while the report choice sheet is open and is closed
                // when the sheet is cancelled or a report is chosen.
                ProgressDialog progressDialog = new ProgressDialog(mAppContext);
                progressDialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                final BottomSheetDialog dialogReportSelection = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_report_selection);
                // Both button handlers call cancel(), so this listener runs for them too, as well
                // as when the user cancels the sheet without choosing.
                dialogReportSelection.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressDialog.dismiss();
                    }
                });
                dialogReportSelection.findViewById(R.id.btnBasic).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        bluConDataBaseHelper.addLogEntry("DailyPattern Basic reports Clicked.");
                        dialogReportSelection.cancel();
                        // Builds the basic PDF from the chart as last drawn, the pdfDate text and
                        // the current days value.
                        UIUtil.exportToPDF(mAppContext, mChart.getChartBitmap(), Defines.Daily_Pattern, getResources().getString(R.string.dailyPatternTitle), pdfDate, days, 0);
                        progressDialog.dismiss();
                        // The subject is the first name with "'s", then the report title and the
                        // report word; exportToEmail wraps its second argument in a File.
                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.dailyPatternTitle) + " " + mAppContext.getString(R.string.report), Defines.Daily_Pattern);

                    }
                });
                dialogReportSelection.findViewById(R.id.btnAdvance).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        bluConDataBaseHelper.addLogEntry("DailyPattern Advance reports Selected.");
                        UIUtil.deleteAllFiles(new File(Defines.ROOT_PATH));
                        // The name is firstName_lastName_timestamp.pdf under Defines.ROOT_PATH,
                        // each part trimmed; the same path goes to ExportDataReport and then to
                        // exportToEmail, so both must agree on it.
                        String pdfFileName = Defines.ROOT_PATH + "/" + SharedPrefsHelper.getFirstName().trim() + "_" + SharedPrefsHelper.getLastName().trim() + "_" + UIUtil.getCurrentDateTimeFileName().trim() + ".pdf";

                        dialogReportSelection.cancel();
                        // No reference to the report object is kept; only its constructor's work
                        // with days, the root view and the path is used.
                        new ExportDataReport(mAppContext, days, mViewHomePage, pdfFileName);
                        progressDialog.dismiss();
                        // Uses the advance email subject string rather than the title string the
                        // basic report uses.
                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.dataReportAdvanceEmailSubject), pdfFileName);
                    }
                });
                dialogReportSelection.show();
            }
        });
        setHasOptionsMenu(true);
        return viewDailyPattern;
    }

    //Set the value to the days tabs on the bottom of the UI
    private void setupDaysTab() {
        // Tabs are added before the listener is attached, so adding them cannot trigger
        // onTabSelected; the first load comes from setupGraphView with the 7-day defaults instead.
        TabLayout hrsTabLayout = mViewHomePage.findViewById(R.id.hrsTabLayout);
        hrsTabLayout.addTab(hrsTabLayout.newTab().setText("7 Days"), 0);
        hrsTabLayout.addTab(hrsTabLayout.newTab().setText("14 Days"), 1);
        hrsTabLayout.addTab(hrsTabLayout.newTab().setText("30 Days"), 2);
        // Called before the listener is attached, so the chart exists and holds 7-day data before
        // any tab change can call reloadData.
        setupGraphView();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        hrsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence tabTitle = tab.getText();
                if (tabTitle != null) {
                    String sTitle = tabTitle.toString();
                    // Matching is on the tab's displayed text, so these cases must stay equal to
                    // the strings given to newTab above; any other text falls to default and gives
                    // 7 days.
                    switch (sTitle) {
                        case "7 Days":
                        default:
                            days = 7;
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
                            bluConDataBaseHelper.addLogEntry("7 Days tab clicked");
                            break;
                        case "14 Days":
                            days = 14;
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);
                            bluConDataBaseHelper.addLogEntry("14 Days tab clicked");
                            break;
                        case "30 Days":
                            days = 30;
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
                            bluConDataBaseHelper.addLogEntry("30 Days tab clicked");
                            break;
                    }
                    if (begunTime != 0) {
                        date.setText(simpleDateFormat.format(begunTime) + " - " + simpleDateFormat.format(System.currentTimeMillis()));
                        // For example, on a 30-day choice begunTime is now minus 2,592,000,000 ms
                        // (30 × 86,400,000), and both texts span from that instant to now.
                        pdfDate = UIUtil.longToPDFDate(begunTime) + " - " + UIUtil.longToPDFDate(System.currentTimeMillis());
                    }
                }
                // Runs even when the tab has no text; the chart is then reloaded with the earlier
                // begunTime.
                reloadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so the range is not moved forward to the
            // new current time until another tab is chosen.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Sets the first date text and pdfDate from the field defaults, since no tab callback has
        // run yet; without it the basic export would get a null pdfDate.
        if (begunTime != 0) {
            date.setText(simpleDateFormat.format(begunTime) + " - " + simpleDateFormat.format(System.currentTimeMillis()));
            pdfDate = UIUtil.longToPDFDate(begunTime) + " - " + UIUtil.longToPDFDate(System.currentTimeMillis());
        }
    }

    /**
     * Shares a file as a PDF through a send intent, aimed at a Gmail activity when one is found
     * and otherwise left for the system to resolve.
     */
    private void exportToEmail(String reportTitle, String fileName) {
        File file = new File(fileName);
        // FileProvider turns the file path into a content URI that another app can read; the
        // authority must match a provider the app declares, or getUriForFile throws
        // IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(mAppContext, mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/pdf");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, reportTitle);
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        // Grants the receiving app read access to that content URI for this intent.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.findAttachment));
        List<ResolveInfo> resolveInfos = mAppContext.getPackageManager().queryIntentActivities(emailIntent, 0);
        ResolveInfo gmail = null;
        // When several activities match, the last one in the list is used, because the loop does
        // not stop at the first hit.
        for (ResolveInfo info : resolveInfos) {
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                gmail = info;
            }
        }
        if (gmail != null) {
            emailIntent.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);
        }
        startActivity(emailIntent);
    }

    //Set the parameter of graph like axis,lable
    private void setupGraphView() {

        mChart = mViewHomePage.findViewById(R.id.graphLayout);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        // enable dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        // set an alternative background color
        mChart.setBackgroundColor(getResources().getColor(R.color.main_color_1));
        // Offsets are zero at the left and right, 15 at the top and 100 at the bottom, which
        // leaves room below the plot for the x labels and the legend drawn outside it.
        mChart.setViewPortOffsets(0f, 15f, 0f, 100f);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(getResources().getColor(R.color.main_color_4));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        // Exactly six x labels are forced and centred between grid lines.
        xAxis.setLabelCount(6, true);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAvoidFirstLastClipping(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // X values are those made by UIUtil.longToTimeGraphValue in reloadData; they are
                // rounded to a whole number before being turned back into a time label.
                return UIUtil.longToTimeDisplayValue(Math.round(value));
            }

        });
        // The target range is read once at setup, so changes to these settings show only after the
        // view is created again.
        float minGlucose = SharedPrefsHelper.getMinGlucose();
        float maxGlucose = SharedPrefsHelper.getMaxGlucose();

        // Both limit lines share width, colour and an empty label, one at the minimum and one at
        // the maximum of the target range.
        LimitLine line = new LimitLine(minGlucose, "");
        line.setLineWidth(1f);
        line.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        line.setTextSize(6f);
        line.setLineColor(getResources().getColor(R.color.colorGreen));

        // set a limit line
        LimitLine line2 = new LimitLine(maxGlucose, "");
        line2.setLineWidth(1f);
        line2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        line2.setTextSize(6f);
        line2.setLineColor(getResources().getColor(R.color.colorGreen));

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.addLimitLine(line); // add limit line
        leftAxis.addLimitLine(line2);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(getResources().getColor(R.color.main_color_4));
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(9, true);
        // The axis range depends on the unit: 0 to 400 with step 1 for mg/dL, otherwise 0 to 22.2
        // with step 0.01. With nine forced labels the spacing is 400/8 = 50 or 22.2/8 = 2.775.
        if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MG_DL)) {
            leftAxis.setAxisMinimum((float) 0);
            leftAxis.setAxisMaximum((float) 400);
            leftAxis.setGranularity(1.0f);
        } else {
            leftAxis.setAxisMinimum((float) 0);
            leftAxis.setAxisMaximum((float) 22.2);
            leftAxis.setGranularity(.01f);
        }

        leftAxis.setGranularityEnabled(true);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            // The unit is read once, when the formatter is made; this test is against MMOL_L,
            // while the range above tests MG_DL.
            private boolean inMMOLL = SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L);

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (inMMOLL) {
                    return String.format("%.2f", value);
                }

                // Whole-number labels truncate, so on the 0 to 400 range they read 0, 50, 100 and
                // so on up to 400.
                return String.format("%d", (int) value);
            }

        });
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        mChart.setNoDataText(mAppContext.getString(R.string.noGlucoseReadings));
        // First data load, using the 7-day begunTime default.
        reloadData();
        // get the legend
        Legend l = mChart.getLegend();
        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(getResources().getColor(R.color.main_color_4));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
    }

    // Fetch the value from the database and show graph on UI
    private void reloadData() {

        // Each group with a nonzero count adds one point to all three lists at the same x, so the
        // three lines share x positions.
        ArrayList<Entry> values_max = new ArrayList<>();
        ArrayList<Entry> values_min = new ArrayList<Entry>();
        ArrayList<Entry> values_median = new ArrayList<Entry>();
        // loop through the day in time frames of 15
        for (int i = 0; i < 2400; i += 15) {

            // This makes 160 queries, for windows 0–15, 15–30 and so on up to 2385–2400, each
            // passing begunTime; a window may return several groups, and points are appended in
            // query order.
            ArrayList<DailyPattern> glucoseEntries = bluConDataBaseHelper.getGlucoseReadingForDailyPatternReport(i,
                    i + 15, begunTime);
            if (glucoseEntries != null && !glucoseEntries.isEmpty()) {

                for (int j = 0; j < glucoseEntries.size(); j++) {
                    DailyPattern glucoseEntry = glucoseEntries.get(j);
                    // A zero count is skipped, which keeps the average from dividing by zero.
                    if (glucoseEntry.getCount() > 0) {
                        // For example, a sum of 300 over a count of 3 gives 100, which is then
                        // converted with GlucoseUtil.toUnits like the min and max.
                        float average = glucoseEntry.getSum() / glucoseEntry.getCount();

                        values_median.add(new Entry(UIUtil.longToTimeGraphValue(glucoseEntry.getTime()),
                                GlucoseUtil.toUnits(average)));

                        values_min.add(new Entry(UIUtil.longToTimeGraphValue(glucoseEntry.getTime()),
                                GlucoseUtil.toUnits(glucoseEntry.getMinReading())));

                        values_max.add(new Entry(UIUtil.longToTimeGraphValue(glucoseEntry.getTime()),
                                GlucoseUtil.toUnits(glucoseEntry.getMaxReading())));
                    }
                }
            }
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Each line is added only when it has points; with no readings at all the chart gets a
        // LineData with no sets.
        if (!values_median.isEmpty()) {
            // The line is labelled median, but its points are the sum divided by count values
            // computed above.
            LineDataSet dataset1 = new LineDataSet(values_median, getResources().getString(R.string.median));
            dataset1.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataset1.setDrawIcons(false);
            dataset1.setColor(Color.BLUE);
            dataset1.setValueTextColor(R.color.colorAccent);
            dataset1.setLineWidth(2f);
            dataset1.setDrawValues(false);
            dataset1.setDrawCircles(false);
            dataSets.add(dataset1);
        }

        if (!values_max.isEmpty()) {
            LineDataSet dataset2 = new LineDataSet(values_max, getResources().getString(R.string.max));
            dataset2.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataset2.setDrawIcons(false);
            dataset2.setValueTextColor(R.color.colorAccent);
            dataset2.setLineWidth(1f);
            dataset2.setDrawValues(false);
            dataset2.setDrawCircles(false);
            dataset2.setColor(getResources().getColor(R.color.main_color_4));
            dataset2.setFillColor(getResources().getColor(R.color.main_color_4));
            dataSets.add(dataset2);
        }
        if (!values_min.isEmpty()) {

            LineDataSet dataset3 = new LineDataSet(values_min, getResources().getString(R.string.min));
            dataset3.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataset3.setDrawIcons(false);
            dataset3.setValueTextColor(R.color.colorAccent);
            dataset3.setLineWidth(1f);
            dataset3.setDrawValues(false);
            dataset3.setDrawCircles(false);
            dataset3.setColor(Color.RED);
            dataset3.setFillColor(Color.RED);
            dataSets.add(dataset3);
        }
        // Replaces whatever data the chart held, so each tab change redraws from scratch.
        LineData data = new LineData(dataSets);
        data.setValueTextColor(getResources().getColor(R.color.main_color_4));
        data.setDrawValues(false);
        data.setValueTextSize(9f);
        // set data
        mChart.setData(data);
        // A 2000 ms animation along x runs on every reload, including each tab change.
        mChart.animateX(2000);
    }

}
