/*
 * Draws one local day of glucose readings as a line chart, lets the user switch to another day
 * within the last 30 days, and exports either the chart image or a fuller report as a PDF to
 * share. onCreateView works out today's local midnight and calls getDataofSelectedDays. That
 * method queries the database for a one-day window, stores the window start in mGraphStartTime,
 * and rebuilds the chart through setupGraphView and reloadData. Chart x values are millisecond
 * offsets from mGraphStartTime, so the stored start and the plotted entries must always come from
 * the same window. The export buttons write a PDF and pass its path to exportToEmail, which sends
 * it through an ACTION_SEND intent.
 */
package com.ralrobex.champions.fragments.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DailyGraphFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; the chart is found through it, and it is handed to
     * ExportDataReport for the advanced report.
     */
    private View mViewHomePage = null;
    /**
     * Context saved in onAttach and used for dialogs, resources and the package manager, so it
     * must be set before onCreateView or onClick run.
     */
    private Context mAppContext;
    /**
     * Looked up again on every setupGraphView call; the basic export reads its bitmap, which
     * relies on onCreateView having already built the chart.
     */
    private LineChart mChart = null;
    /**
     * Readings for the current window; reloadData sorts this list in place by timestamp, and it
     * may be null if the query returns none.
     */
    private List<GlucoseEntry> glucoseEntryList;
    private BluConDataBaseHelper bluConDataBaseHelper;
    private TextView date;
    /**
     * Date text handed to the PDF export; it is set from the current time on creation and from the
     * picked midnight only when the picked date parses.
     */
    private String pdfDate;
    /**
     * Start of the displayed window in epoch milliseconds; entries subtract it and the x-axis
     * formatter adds it back to recover clock times.
     */
    private long mGraphStartTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewHomePage = inflater.inflate(R.layout.fragment_daily_graph, container, false);
        // Shared database helper instance, used both for the glucose query and for the log entries
        // written on each dialog action.
        bluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        date = mViewHomePage.findViewById(R.id.date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The pattern uses the device's default time zone, and format accepts the Long millisecond
        // value directly.
        date.setText(sdf.format(System.currentTimeMillis()));
        // Uses the current instant rather than midnight, whereas the picker path passes the parsed
        // midnight.
        pdfDate = UIUtil.longToPDFDate(System.currentTimeMillis());
        // Hour, minute, second and millisecond are zeroed so the query window starts at local
        // midnight of today.
        Calendar midnight = new GregorianCalendar();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long todayDateTimeStamp = midnight.getTime().getTime();
        // The chart is filled with today's data before the view is returned, so it already shows
        // readings on first display.
        getDataofSelectedDays(todayDateTimeStamp);
        mViewHomePage.findViewById(R.id.dateLayout).setOnClickListener(this);
        mViewHomePage.findViewById(R.id.exportPdf).setOnClickListener(this);
        setHasOptionsMenu(true);
        return mViewHomePage;
    }

    @Override
    public void onClick(View view) {
        // Only the date row and the export button are registered with this listener, so only these
        // two ids are handled.
        switch (view.getId()) {
            case R.id.dateLayout:
                final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_datepicker);
                dialog.show();
                final DatePicker datePicker = dialog.findViewById(R.id.dialogDatePicker);
                // Limits the picker to the 30 days up to now, that is now minus 2,592,000,000 ms
                // through now.
                datePicker.setMinDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
                datePicker.setMaxDate(System.currentTimeMillis());
                dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bluConDataBaseHelper.addLogEntry("DailyGraph Date Done Clicked.");
                        dialog.dismiss();
                        // DatePicker months are zero-based, so a getMonth of 2 becomes 3 and is
                        // then padded to "03".
                        int newMonth = (datePicker.getMonth() + 1);
                        // Pads single-digit months and days, so a day of 7 becomes "07", matching
                        // the yyyy-MM-dd text set in onCreateView.
                        String diaam = datePicker.getYear() + "-" + (newMonth < 10 ? ("0" + newMonth) : newMonth) + "-" + (datePicker.getDayOfMonth() < 10 ? ("0" + datePicker.getDayOfMonth()) : datePicker.getDayOfMonth());
                        date.setText(diaam);
                        // If parsing fails this stays 0, and the query window then starts at epoch
                        // zero instead of the picked day.
                        long midnightTime = 0;
                        String dateString = datePicker.getYear() + "-" + (newMonth < 10 ? ("0" + newMonth) : newMonth) + "-" + (datePicker.getDayOfMonth() < 10 ? ("0" + datePicker.getDayOfMonth()) : datePicker.getDayOfMonth());
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // Parsing only a date in the default time zone gives local midnight of
                            // the picked day, which is the same kind of start onCreateView uses.
                            Date mDate = sdf.parse(dateString);
                            midnightTime = mDate.getTime();
                            pdfDate = UIUtil.longToPDFDate(midnightTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        getDataofSelectedDays(midnightTime);
                    }
                });
                break;

            case R.id.exportPdf:
                // The progress dialog stays up while the report choice sheet is open and is
                // dismissed on cancel or after either export.
                final ProgressDialog progressDialog = new ProgressDialog(mAppContext);
                progressDialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                final BottomSheetDialog dialogReportSelection = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_report_selection);
                // Both buttons below call cancel() on the sheet, which also fires this listener,
                // so the progress dialog is dismissed on every path out of the sheet.
                dialogReportSelection.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressDialog.dismiss();
                    }
                });
                dialogReportSelection.findViewById(R.id.btnBasic).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bluConDataBaseHelper.addLogEntry("DailyGraph Basic reports Selected.");
                        dialogReportSelection.cancel();
                        // Captures the chart as it is currently drawn, so the PDF shows whichever
                        // day was last loaded.
                        UIUtil.exportToPDF(mAppContext, mChart.getChartBitmap(), Defines.Daily_Graph, getResources().getString(R.string.dailyGraphTitle), pdfDate, 0, 0);
                        progressDialog.dismiss();
                        // share to email
                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.dailyGraphTitle) + " " + mAppContext.getString(R.string.report), Defines.Daily_Graph);
                    }
                });
                dialogReportSelection.findViewById(R.id.btnAdvance).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bluConDataBaseHelper.addLogEntry("DailyGraph Advance reports Selected.");
                        UIUtil.deleteAllFiles(new File(Defines.ROOT_PATH));
                        // The report file name joins the trimmed first and last names with a
                        // timestamp string under ROOT_PATH, and the same path is passed to
                        // exportToEmail.
                        String filePath = Defines.ROOT_PATH + "/" + SharedPrefsHelper.getFirstName().trim() + "_" + SharedPrefsHelper.getLastName().trim() + "_" + UIUtil.getCurrentDateTimeFileName().trim() + ".pdf";
                        dialogReportSelection.cancel();
                        new ExportDataReport(mAppContext, 7, mViewHomePage, filePath);
                        progressDialog.dismiss();
                        // share to email
                        exportToEmail(SharedPrefsHelper.getFirstName() + "'s " + mAppContext.getString(R.string.dataReportAdvanceEmailSubject), filePath);
                    }
                });
                // Shown only after all listeners are attached, so no button press can arrive
                // before its handler is set.
                dialogReportSelection.show();
                break;
        }

    }

    private void exportToEmail(String emailSubject, String filePath) {
        // FileProvider only resolves this authority if a provider with the same authority string
        // is declared for the app, and it throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri fileURI = FileProvider.getUriForFile(mAppContext, mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider", new File(filePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        // Lets the receiving app open the content URI without having access to the app's own
        // storage.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.findAttachment));

        ResolveInfo best = null;
        final PackageManager pm = mAppContext.getPackageManager();
        // Lists every activity that can handle the send intent, so the Gmail check below chooses
        // only among installed handlers.
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
        // When several handlers match, the last matching one wins; if none matches, the intent
        // stays unpinned and the system picks the handler or shows a chooser.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
        if (best != null)
            shareIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        // Throws ActivityNotFoundException if no activity can handle the intent, which includes
        // the case where the list above was empty.
        startActivity(shareIntent);

    }

    private void getDataofSelectedDays(long todayDateTimeStamp) {
        // The window is [start, start + 1 calendar day), e.g. midnight through the following
        // midnight.
        Calendar nextDay = new GregorianCalendar();
        nextDay.setTimeInMillis(todayDateTimeStamp);
        // Adding one calendar day rather than 86,400,000 ms keeps the end at the next local
        // midnight even on 23- or 25-hour daylight-saving days.
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        long tommorowDateTimeStamp = nextDay.getTimeInMillis();
        // This must be set before setupGraphView runs, because both the x-axis formatter and
        // reloadData read it.
        mGraphStartTime = todayDateTimeStamp;
        glucoseEntryList = bluConDataBaseHelper.getGlucose24Reading(todayDateTimeStamp, tommorowDateTimeStamp);
        setupGraphView();
    }

    private void setupGraphView() {
        // The chart is reconfigured on every call, so a date change rebuilds its axes, formatters
        // and data from scratch.
        mChart = (LineChart) mViewHomePage.findViewById(R.id.graphLayout);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setBackgroundColor(getResources().getColor(R.color.main_color_1));
        // Offsets are left, top, right, bottom in pixels; the large bottom value leaves room for
        // the x-axis labels.
        mChart.setViewPortOffsets(0f, 15f, 0f, 100f);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(getResources().getColor(R.color.main_color_4));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        // Forces exactly six evenly spaced x labels across the visible range.
        xAxis.setLabelCount(6, true);
        xAxis.setGranularity(1);
        xAxis.setGranularityEnabled(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAvoidFirstLastClipping(false);
        // X values are milliseconds since the window start, shown as 12-hour times.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return UIUtil.longTo12Hour(mGraphStartTime + (long) value);
            }
        });

        // Red line at the user's minimum glucose setting, drawn across the left axis together with
        // the maximum line below.
        LimitLine llXAxis = new LimitLine(SharedPrefsHelper.getMinGlucose(), "");
        llXAxis.setLineWidth(1f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llXAxis.setTextSize(6f);
        llXAxis.setLineColor(getResources().getColor(R.color.colorRed));

        LimitLine maxLimitLine = new LimitLine(SharedPrefsHelper.getMaxGlucose(), "");
        maxLimitLine.setLineWidth(1f);
        maxLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        maxLimitLine.setTextSize(6f);
        maxLimitLine.setLineColor(getResources().getColor(R.color.colorRed));

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.addLimitLine(llXAxis);
        leftAxis.addLimitLine(maxLimitLine);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(getResources().getColor(R.color.main_color_4));
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        // Nine forced labels split 0 to 400 into steps of 50, and 0 to 22.2 into steps of about
        // 2.78.
        leftAxis.setLabelCount(9, true);
        // 22.2 mmol/L is roughly 400 mg/dL divided by the usual factor of about 18, so both unit
        // modes cover the same range.
        if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MG_DL)) {
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMaximum(400f);
            leftAxis.setGranularity(1f);

        } else {
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMaximum(22.2f);
            leftAxis.setGranularity(0.01f);
        }
        leftAxis.setGranularityEnabled(true);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            private boolean inMMOLL = false;

            {
                // Units are read once, when the formatter is created; a new formatter is built on
                // every setupGraphView call, so a units change takes effect on the next reload.
                inMMOLL = SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L);
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (inMMOLL) {
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma on some devices.
                    return String.format("%.2f", value);
                } else {
                    return String.format("%d", (int) value);
                }

            }
        });
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        mChart.setNoDataText(getString(R.string.noGlucoseReadings));
        // A null list skips reloadData and leaves the chart without data, so it shows the
        // no-readings text.
        if (glucoseEntryList != null) {
            reloadData();
        }
        mChart.getLegend().setEnabled(false);
    }


    private void reloadData() {
        if (glucoseEntryList != null) {
            // Line charts in MPAndroidChart expect entries in ascending x order, so readings are
            // sorted by time before the entries are built.
            Collections.sort(glucoseEntryList, new Comparator<GlucoseEntry>() {
                public int compare(GlucoseEntry o1, GlucoseEntry o2) {
                    return Long.compare(o1.getTimeStamp(), o2.getTimeStamp());
                }
            });
            // Holds one circle color per reading, indexed in step with the sorted list.
            int[] clrcle = new int[glucoseEntryList.size()];
            List<Entry> lineEntries = new ArrayList<Entry>();
            if (glucoseEntryList.size() > 0) {
                for (int i = 0; i < glucoseEntryList.size(); i++) {
                    GlucoseEntry glucoseEntry = glucoseEntryList.get(i);
                    float yVal = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                    // With the baseValue preference set to "calibratedValue", the calibrated
                    // reading is used when it is above zero, otherwise the raw value; the default
                    // is "glucoseValue".
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                        if (glucoseEntry.getxGlucoseCalibrated() > 0) {
                            yVal = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                        }
                    }
                    // X is the offset from the window start; a reading at 06:30 on that day gives
                    // x = 23,400,000.
                    lineEntries.add(new Entry(glucoseEntry.getTimeStamp() - mGraphStartTime, yVal));
                    // Thresholds are converted to the display units so they compare with yVal; the
                    // low check runs first, so a value at or below hypo is red, at or above hyper
                    // is orange, and anything between is blue.
                    if (yVal <= GlucoseUtil.toUnits(Defines.HYPO_GLYCEMIA)) {
                        clrcle[i] = getResources().getColor(R.color.colorRed);
                    } else if (yVal >= GlucoseUtil.toUnits(Defines.HYPER_GLYCEMIA)) {
                        clrcle[i] = getResources().getColor(R.color.lightOrangeBar);
                    } else{
                        clrcle[i] = getResources().getColor(R.color.colorBlue);
                    }
                }

                LineDataSet set1 = new LineDataSet(lineEntries, null);
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setDrawIcons(false);
                set1.setColor(getResources().getColor(R.color.main_color_4));
                set1.setValueTextColor(R.color.colorAccent);
                set1.setLineWidth(2f);
                set1.setDrawValues(false);
                set1.setDrawCircles(true);
                set1.setCircleColors(clrcle);
                set1.setCircleRadius(2f);
                set1.setDrawCircleHole(true);
                set1.setCircleHoleRadius(1.5f);
                set1.setCircleColors(clrcle);
                set1.setCircleColorHole(getResources().getColor(R.color.colorBlue));
                // create a data object with the data sets
                LineData data = new LineData(set1);
                data.setValueTextColor(R.color.colorAccent);
                data.setValueTextSize(9f);
                // Replacing the data and animating along x over 2000 ms redraws the chart with the
                // new day's readings.
                mChart.setData(data);
                mChart.animateX(2000);
            } else {
                // With no readings the chart is cleared, so the previous day's line is not left on
                // screen and the no-data text shows instead.
                lineEntries.clear();
                mChart.invalidate();
                mChart.clear();
                mChart.notifyDataSetChanged();
            }

        }
    }
}
