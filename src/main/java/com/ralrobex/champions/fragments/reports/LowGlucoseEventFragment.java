/*
 * Shows a bar chart of low glucose readings grouped into three-hour slots of the day, over a 7, 14
 * or 30 day window, and exports it as a PDF shared by email. onCreateView wires up the export
 * button and calls setupDaysTab. setupDaysTab builds the tabs, configures the chart through
 * setupGraphView and draws the first 7-day chart through reloadData. Selecting a tab updates the
 * shared fields days, begunTime and pdfDate, then calls reloadData again, which recounts readings
 * below the user's minimum and stores totalEvents. The export handlers read those fields together
 * with the current chart bitmap, so a report reflects the last reloaded window.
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
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.CategoryBarChartXaxisFormatter;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.StringValueFormatter;
import com.ralrobex.champions.utility.UIUtil;
import com.github.mikephil.charting.charts.BarChart;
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

public class LowGlucoseEventFragment extends Fragment {

    /**
     * Host context captured in onAttach and used for dialogs, string lookups, the FileProvider and
     * package queries, so it must be set before any click handler runs.
     */
    private Context mAppContext;
    private View mViewHomePage = null;
    private BarChart mChart = null;
    private BluConDataBaseHelper bluConDataBaseHelper;
    /**
     * Start of the reporting window in epoch milliseconds. It starts at seven days before this
     * fragment instance is created and is reset on each tab selection, relative to the moment of
     * selection.
     */
    private long begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
    private TextView mEventRange;
    /**
     * Readable date range for the PDF header, built from begunTime to now by UIUtil.longToPDFDate;
     * it stays null until setupDaysTab runs.
     */
    private String pdfDate;
    /**
     * Window length in days matching the selected tab; passed to both export paths.
     */
    private int days = 7;
    /**
     * Count of low readings in the current window, zeroed and recomputed by each reloadData call.
     */
    private int totalEvents;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_low_events, container, false);
        mViewHomePage = view;
        // The helper and the event-range view must be assigned before setupDaysTab, because it
        // triggers reloadData, which uses both.
        bluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        mEventRange = view.findViewById(R.id.txtEventRange);
        view.findViewById(R.id.exportPdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog progressDialog = new ProgressDialog(mAppContext);
                progressDialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait)); // Setting Message
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                final BottomSheetDialog dialogReportSelection = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_report_selection);
                // Both report buttons call cancel(), which also runs this listener, so the
                // progress dialog is dismissed on every way out of the sheet, including a back
                // press or an outside tap.
                dialogReportSelection.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressDialog.dismiss();
                    }
                });
                dialogReportSelection.findViewById(R.id.btnBasic).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bluConDataBaseHelper.addLogEntry("LowGlucoseEvent Basic reports Clicked.");
                        dialogReportSelection.cancel();
                        // Uses the chart as currently drawn plus days, pdfDate and totalEvents
                        // from the last reload, so switching tabs beforehand changes what is
                        // exported.
                        UIUtil.exportToPDF(mAppContext, mChart.getChartBitmap(),
                                Defines.Low_Glucose_Event, getResources().getString(R.string.lowGlucoseEventsTitle), pdfDate, days, totalEvents);
                        progressDialog.dismiss();
                        // Subject is the user's first name in possessive form followed by the
                        // localized title and report words.
                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.lowGlucoseEventsTitle) + " " + mAppContext.getString(R.string.report), Defines.Low_Glucose_Event);
                    }
                });
                dialogReportSelection.findViewById(R.id.btnAdvance).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bluConDataBaseHelper.addLogEntry("LowGlucoseEvent Advance reports Selected.");
                        // Existing files under ROOT_PATH are removed before the new report is
                        // written there.
                        File folder = new File(Defines.ROOT_PATH);
                        UIUtil.deleteAllFiles(folder);

                         // File name is first name, last name and a current date-time stamp joined
                         // by underscores, each trimmed, giving <first>_<last>_<stamp>.pdf under
                         // ROOT_PATH; the same path is then handed to exportToEmail.
                         String path =  Defines.ROOT_PATH
                                 + "/" + SharedPrefsHelper.getFirstName().trim()
                                 + "_" + SharedPrefsHelper.getLastName().trim()
                                 + "_" + UIUtil.getCurrentDateTimeFileName().trim() +
                                ".pdf";
                        dialogReportSelection.cancel();
                        // ExportDataReport receives the window length, the fragment's root view
                        // and the target path; the progress dialog is dismissed and the email
                        // opened right after the constructor returns.
                        new ExportDataReport(mAppContext, days, mViewHomePage,path);
                        progressDialog.dismiss();
                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.dataReportAdvanceEmailSubject), path);

                    }
                });

                dialogReportSelection.show();
            }
        });
        setHasOptionsMenu(true);
        setupDaysTab();
        return view;

    }

    private void exportToEmail(String title, String path) {
        // The file is shared through a FileProvider content URI whose authority is built from the
        // app's package name, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
        Uri path1 = FileProvider.getUriForFile(mAppContext, mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, path1);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.findAttachment));
        // Among activities that accept the send intent, one whose package ends in .gm or whose
        // class name contains gmail is preferred; when several match, the last one in the list
        // wins.
        List<ResolveInfo> matches = mAppContext.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        // Without a match the intent stays implicit and the system resolves it; if no activity can
        // handle it at all, startActivity throws ActivityNotFoundException.
        if (best != null)
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        startActivity(intent);
    }


    private void setupDaysTab() {
        TextView date = mViewHomePage.findViewById(R.id.date);
        TabLayout tabLayout = mViewHomePage.findViewById(R.id.hrsTabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("7 Days"), 0);
        tabLayout.addTab(tabLayout.newTab().setText("14 Days"), 1);
        tabLayout.addTab(tabLayout.newTab().setText("30 Days"), 2);
        // The chart is configured and first loaded with the default 7-day window before the
        // listener below is attached, so the automatic selection of the first added tab does not
        // trigger a second reload.
        setupGraphView();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence textClicked = tab.getText();
                if (textClicked != null) {
                    // Matched on the tab label text, so these strings must equal the labels passed
                    // to addTab above; any other label falls through to the 7-day default.
                    // Example: choosing 14 Days sets days to 14 and begunTime to now minus
                    // 1,209,600,000 ms.
                    switch (textClicked.toString()) {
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
                        case "7 Days":
                        default:
                            days = 7;
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
                            bluConDataBaseHelper.addLogEntry("7 Days tab clicked");
                            break;
                    }
                    if (begunTime != 0) {
                        date.setText(df.format(begunTime) + " - " + df.format(System.currentTimeMillis()));
                        pdfDate = UIUtil.longToPDFDate(begunTime) + " - " + UIUtil.longToPDFDate(System.currentTimeMillis());
                    }
                }
                // Runs even when the tab text is null, in which case the previous window is simply
                // recounted.
                reloadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab that is already selected does nothing, so the window is not moved
            // forward to the current time.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Fills the date label and pdfDate for the initial 7-day window, since no selection event
        // fires for it.
        if (begunTime != 0) {
            date.setText(df.format(begunTime) + " - " + df.format(System.currentTimeMillis()));
            pdfDate = UIUtil.longToPDFDate(begunTime) + " - " + UIUtil.longToPDFDate(System.currentTimeMillis());
        }
    }

    private void setupGraphView() {
        // Labels for the nine x-axis positions, read by CategoryBarChartXaxisFormatter; they pair
        // with the nine bars placed at x = 1 to 9 in reloadData.
        ArrayList<String> dailyFilterMap = new ArrayList<>();
        dailyFilterMap.add("12:00");
        dailyFilterMap.add("03:00");
        dailyFilterMap.add("06:00");
        dailyFilterMap.add("09:00");
        dailyFilterMap.add("12:00");
        dailyFilterMap.add("15:00");
        dailyFilterMap.add("18:00");
        dailyFilterMap.add("21:00");
        dailyFilterMap.add("12:00");

        mChart = mViewHomePage.findViewById(R.id.graphLayout);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);
        // Zoom and scaling are disabled so the nine fixed slots stay in view together.
        mChart.setScaleEnabled(false);
        mChart.setFitBars(true);
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(getResources().getColor(R.color.main_color_1));

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setDrawLabels(true);
        xl.setValueFormatter(new CategoryBarChartXaxisFormatter(dailyFilterMap));
        // Forces exactly nine evenly spaced labels, matching the nine categories; granularity 1
        // keeps labels on whole x values.
        xl.setLabelCount(9, true);
        xl.setCenterAxisLabels(true);
        xl.setGranularity(1f);
        xl.setTextColor(getResources().getColor(R.color.main_color_4));

        YAxis leftAxis = mChart.getAxisLeft();
        // Both y axes are hidden; counts are shown instead as value text above each bar, as set by
        // setDrawValueAboveBar.
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Runs after all chart settings so the first data set is drawn with them.
        reloadData();

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
    }


    private void reloadData() {
        // Chart, total and label are reset up front so nothing from the previous window survives
        // this reload.
        mChart.clear();
        totalEvents = 0;
        mEventRange.setText("");
        List<GlucoseEntry> glucoseEntries = bluConDataBaseHelper.getGlucoseReading(begunTime);
        if (glucoseEntries != null) {
            // Sorted ascending by timestamp; Long.compare avoids the overflow that casting a
            // difference of two longs to int could cause.
            Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                @Override
                public int compare(GlucoseEntry lhs, GlucoseEntry rhs) {
                    return Long.compare(lhs.getTimeStamp(), rhs.getTimeStamp());
                }
            });
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            // With a null or empty result the chart stays cleared and totalEvents stays zero,
            // which the PDF export then uses.
            if (glucoseEntries.size() > 0) {
                // Low readings counted per three-hour slot of the day
                int recordCount0to3 = 0;
                int recordCount3to6 = 0;
                int recordCount6to9 = 0;
                int recordCount9to12 = 0;
                int recordCount12to15 = 0;
                int recordCount15to18 = 0;
                int recordCount18to21 = 0;
                int recordCount21to24 = 0;
                int recordCount24 = 0;
                for (int i = 0; i < glucoseEntries.size(); i++) {
                    GlucoseEntry glucoseEntry = glucoseEntries.get(i);
                    float glucoseValue = glucoseEntry.getGlucoseValue();

                    // When the base-value preference is calibratedValue and this entry's
                    // calibrated value is positive, that value replaces the raw one; a zero or
                    // negative calibrated value falls back to the raw reading. The preference
                    // defaults to glucoseValue, so raw readings are used until it is changed.
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0) {
                        glucoseValue = glucoseEntry.getxGlucoseCalibrated();
                    }

                    // Threshold is the user's minimum glucose converted by
                    // GlucoseUtil.unitsToMGDL, reread from preferences on each iteration. Only
                    // readings strictly below it count, so a reading equal to the minimum is not
                    // an event.
                    float alertLevel = GlucoseUtil.unitsToMGDL(SharedPrefsHelper.getMinGlucose());
                    // The ranges below treat this value as hours times 100 plus minutes; for
                    // example, 1430 falls in the 1200 to 1500 bucket and is shown as bar 5.
                    int hoursMin = UIUtil.longTo24Hour(glucoseEntry.getTimeStamp());
                    if (glucoseValue < alertLevel) {
                        // Each bucket is half-open, so 300 belongs to the 3-to-6 slot, not 0-to-3.
                        // Exactly 2400 gets its own ninth bucket, and any value outside 0 to 2400
                        // is not counted.
                        if (hoursMin >= 0 && hoursMin < 300) {
                            recordCount0to3++;
                        } else if (hoursMin >= 300 && hoursMin < 600) {
                            recordCount3to6++;
                        } else if (hoursMin >= 600 && hoursMin < 900) {
                            recordCount6to9++;
                        } else if (hoursMin >= 900 && hoursMin < 1200) {
                            recordCount9to12++;
                        } else if (hoursMin >= 1200 && hoursMin < 1500) {
                            recordCount12to15++;
                        } else if (hoursMin >= 1500 && hoursMin < 1800) {
                            recordCount15to18++;
                        } else if (hoursMin >= 1800 && hoursMin < 2100) {
                            recordCount18to21++;
                        } else if (hoursMin >= 2100 && hoursMin < 2400) {
                            recordCount21to24++;
                        } else if (hoursMin == 2400) {
                            recordCount24++;
                        }
                    }
                }
                // Bar x positions 1 to 9 follow bucket order; all nine bars are added even when
                // their count is zero.
                barEntries.add(new BarEntry(1, recordCount0to3));
                barEntries.add(new BarEntry(2, recordCount3to6));
                barEntries.add(new BarEntry(3, recordCount6to9));
                barEntries.add(new BarEntry(4, recordCount9to12));
                barEntries.add(new BarEntry(5, recordCount12to15));
                barEntries.add(new BarEntry(6, recordCount15to18));
                barEntries.add(new BarEntry(7, recordCount18to21));
                barEntries.add(new BarEntry(8, recordCount21to24));
                barEntries.add(new BarEntry(9, recordCount24));
                // A single red data set with an empty label; the legend is turned off in
                // setupGraphView.
                BarDataSet barGraphSet = new BarDataSet(barEntries, "");
                barGraphSet.setDrawValues(true);
                barGraphSet.setValueTextColor(getResources().getColor(R.color.main_color_4));
                barGraphSet.setValueTextSize(12f);
                barGraphSet.setColors(Color.RED);
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(barGraphSet);
                BarData data = new BarData(dataSets);
                data.setDrawValues(true);
                data.setValueFormatter(new StringValueFormatter(""));
                data.setValueTextSize(11f);
                // Width 0.9 on a spacing of one x unit leaves a 0.1 gap between neighbouring bars.
                data.setBarWidth(0.9f);
                data.setValueTextColor(getResources().getColor(R.color.main_color_4));
                mChart.setData(data);
                mChart.animateY(2000);
                // Sum of all nine buckets, which is every reading below the threshold whose time
                // value fell within 0 to 2400; the basic PDF export reads it later.
                totalEvents = recordCount0to3 + recordCount3to6 + recordCount6to9 + recordCount9to12 + recordCount12to15 + recordCount15to18 + recordCount18to21 + recordCount21to24 + recordCount24;
                // The label is the totalEvents string resource with the count appended directly
                // after it.
                mEventRange.setText(getString(R.string.totalEvents) + totalEvents);
            }
        }
    }
}
