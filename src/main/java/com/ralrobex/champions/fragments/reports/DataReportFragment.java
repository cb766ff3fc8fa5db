/*
 * Builds a glucose report screen with three MPAndroidChart line charts (a per-day overlay, a
 * per-day range chart and a percentile band chart) over the last 7, 14 or 30 days chosen by a
 * radio group. getDataOfSelectedDays stores the span in the days field, updates the shown and PDF
 * date range, then rebuilds the overlay, daily and band charts in that order. Shared axis and
 * styling come from setUpChart, and each chart's look comes from the order in which its filled
 * data sets are stacked. The daily chart view is reused for every day, and a bitmap of each day is
 * kept for the PDF export started from onClick.
 */
package com.ralrobex.champions.fragments.reports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.DailyPattern;
import com.ralrobex.champions.model.GlucoseEntry;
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
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that owns the report charts and also acts as the click handler for the export button.
 */
public class DataReportFragment extends Fragment implements View.OnClickListener {
    private View mViewHomePage = null;
    private LineChart mChartOverlay = null;
    private LineChart mChartAGP = null;

    /**
     * Set in onAttach, which runs before onCreateView, so the data set builders can read colors
     * from it.
     */
    private Context mAppContext;

    /**
     * Bitmap of the daily chart for each day, keyed by the same date label that is appended to
     * mChartDailyDateList.
     */
    private HashMap<String, Bitmap> mChartDailyList = null;
    /**
     * Date labels in the order the daily bitmaps were captured, newest day first, because
     * setupGraphViewDaily counts back from today.
     */
    private ArrayList<String> mChartDailyDateList = null;

    private TextView date;
    /**
     * Date range text passed to the PDF export; it is replaced by a from-to range each time the
     * day selection changes.
     */
    private String pdfDate;
    private BluConDataBaseHelper bluConDataBaseHelper;
    private RadioGroup radioGroupDays;
    /**
     * Number of days covered by every chart (7, 14 or 30); read by all three chart builders and by
     * the export.
     */
    private int days;

    public DataReportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that chart builders can resolve colors without depending on getResources while
        // the view is rebuilt.
        mAppContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewHomePage = inflater.inflate(R.layout.fragment_data_reports, container, false);
        // The database helper is a shared instance, used both for the glucose queries and for the
        // log entries.
        bluConDataBaseHelper = BluConDataBaseHelper.getInstance();

        date = mViewHomePage.findViewById(R.id.date);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Placeholder text only; getDataOfSelectedDays overwrites it a few lines below with the
        // selected range.
        date.setText(sdf.format(System.currentTimeMillis()));
        pdfDate = UIUtil.longToDateTime(System.currentTimeMillis());

        ((RadioButton) mViewHomePage.findViewById(R.id.rbDays7)).setText(R.string.d7);
        ((RadioButton) mViewHomePage.findViewById(R.id.rbDays14)).setText(R.string.d14);
        ((RadioButton) mViewHomePage.findViewById(R.id.rbDays30)).setText(R.string.d30);

        radioGroupDays = mViewHomePage.findViewById(R.id.radioGroupDays);
        // The default selection is made before the listener is attached, so it does not fire a
        // rebuild; the explicit call below does the first load instead.
        radioGroupDays.check(R.id.rbDays7);

        getDataOfSelectedDays();

        mViewHomePage.findViewById(R.id.dateLayout).setOnClickListener(this);
        mViewHomePage.findViewById(R.id.exportPdf).setOnClickListener(this);

        setHasOptionsMenu(true);

        // Every change of selection recomputes days and rebuilds all three charts from the
        // database.
        radioGroupDays.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                getDataOfSelectedDays();
            }
        });


        return mViewHomePage;
    }

    @Override
    public void onClick(View v) {
        // Only the export button is acted on here; clicks on any other view registered with this
        // listener are ignored.
        if (v.getId() == R.id.exportPdf) {
            bluConDataBaseHelper.addLogEntry("DATA_REPORTS ExportPDF Clicked.");
            // File name is built from the stored first and last name plus a timestamp string,
            // placed under Defines.ROOT_PATH.
            String pdfFilePath = Defines.ROOT_PATH + "/" + SharedPrefsHelper.getFirstName() + "_" + SharedPrefsHelper.getLastName() + "_" + UIUtil.getCurrentDateTimeFileName() + ".pdf";

            // Daily bitmaps are captured only while the chart has a size, so they are built again
            // now that it is laid out.
            setupGraphViewDaily();
            // Overlay and percentile charts are captured as bitmaps at click time, while the daily
            // bitmaps come from the rebuild just above.
            new ExportToPDFDataReports(mAppContext, mChartOverlay.getChartBitmap(), mChartDailyList, mChartDailyDateList, mChartAGP.getChartBitmap(), pdfFilePath, pdfDate, days);
        }
    }


    private void getDataOfSelectedDays() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Logs the resource name of the checked button, for example the rbDays14 id name, before
        // any chart work.
        bluConDataBaseHelper.addLogEntry("DailyPattern " + getResources().getResourceName(radioGroupDays.getCheckedRadioButtonId()) + " Selected.");

        // Maps the checked button to a day count; if nothing matched, the span falls back to 7
        // days.
        switch (radioGroupDays.getCheckedRadioButtonId()) {
            case R.id.rbDays7:
                days = 7;
                break;
            case R.id.rbDays14:
                days = 14;
                break;
            case R.id.rbDays30:
                days = 30;
                break;
            default:
                days = 7;
                break;
        }
        // Start of the span in epoch milliseconds; for 7 days this is now minus 7 × 86,400,000 =
        // 604,800,000 ms.
        long from = (System.currentTimeMillis() - (TimeUnit.DAYS.toMillis(days)));

        if (from != 0) {
            date.setText(sdf.format(from) + " - " + sdf.format(System.currentTimeMillis()));

            pdfDate = UIUtil.longToDateTime(from) + " - " + UIUtil.longToDateTime(System.currentTimeMillis());
        }
        // All three charts depend on the days field set above, so this must run after the switch.
        setupGraphViewOverLay();
        setupGraphViewDaily();
        setupGraphViewAGP();
    }

    /**
     * Applies the same 24-hour horizontal axis to every chart passed in, regardless of the
     * parameter's name.
     */
    private void setupXAxis(LineChart mChartAGP) {
        //X axis settings
        XAxis xAxis = mChartAGP.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(13f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // With a forced count of 9 over 0 to 1440, labels fall every 1440 / 8 = 180 units,
        // matching the 180 step used by the min and max lines.
        xAxis.setLabelCount(9, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum((float) 24 * 60);
        xAxis.removeAllLimitLines();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are rounded to whole numbers before UIUtil.reportsTimeValue turns
                // them into label text.
                return UIUtil.reportsTimeValue(Math.round(value));
            }
        });
    }

    /**
     * Configures the left axis: a fixed range per unit, a shaded band between the stored low and
     * high limits, and unit-dependent label formatting.
     */
    private void setupYAxis(LineChart mChartAGP, int labelCount) {
        //Y axis settings
        YAxis yAxis = mChartAGP.getAxisLeft();

        yAxis.setEnabled(true);
        // Clearing first matters because this runs on every rebuild; without it the band lines
        // would pile up on the same chart.
        yAxis.removeAllLimitLines();

        float val = 1;

        float minGlucose = 0;
        float maxGlucose = 0;

        if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
            // In mmol/L the band lines are spaced 0.1 apart instead of 1, so the band stays solid
            // at the smaller scale.
            val = 0.1f;
        }

        maxGlucose = SharedPrefsHelper.getMaxGlucose();
        minGlucose = SharedPrefsHelper.getMinGlucose();

        // Draws one thick translucent line per step between the rounded limits, which together
        // look like a filled band; for limits 70 and 180 mg/dL this adds 111 lines at 70, 71, …
        // 180.
        for (float i = Math.round(minGlucose); i <= Math.round(maxGlucose); i += val) {
            LimitLine ll = new LimitLine(i, "");
            ll.setLineWidth(3f);
            ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            ll.setTextSize(6.0f);
            ll.setLineColor(mAppContext.getResources().getColor(R.color.transparentBlack));
            yAxis.addLimitLine(ll);
        }

        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setTextSize(10f);
        yAxis.setTypeface(Typeface.DEFAULT_BOLD);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(true);
        yAxis.setLabelCount(labelCount, true);

        // The visible range is fixed at 0 to 400 for mg/dL and 0 to 22.2 otherwise, so charts of
        // different days are directly comparable.
        if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MG_DL)) {
            yAxis.setAxisMinimum(0f);
            yAxis.setAxisMaximum(400f);
            yAxis.setGranularity(1f);
        } else {
            yAxis.setAxisMinimum(0f);
            yAxis.setAxisMaximum(22.2f);
            yAxis.setGranularity(0.01f);
        }

        yAxis.setGranularityEnabled(true);
        yAxis.setValueFormatter(new IAxisValueFormatter() {

            // The unit is read once when the formatter is created; a unit change shows up only
            // after the chart is set up again, which each rebuild does.
            private boolean inMMOLL = SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L);

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (inMMOLL) {
                    // mmol/L labels show two decimals, e.g. 5.5 becomes "5.50"; mg/dL labels are
                    // truncated to an integer, so 99.9 becomes "99".
                    return String.format("%.2f", value);
                } else {
                    return String.format("%d", (int) value);
                }
            }
        });
    }

    private void setupGraphViewAGP() {
        mChartAGP = mViewHomePage.findViewById(R.id.graphLayoutAGP);

        setUpChart(mChartAGP, 9);

        int color = Color.BLACK;
        // Added after setUpChart because setupYAxis clears all limit lines; 400 mg/dL is converted
        // to the current unit first.
        LimitLine ll = new LimitLine(GlucoseUtil.toUnits(400), "");
        ll.setLineWidth(1f);
        ll.setLineColor(color);

        YAxis yAxis = mChartAGP.getAxisLeft();
        yAxis.addLimitLine(ll);

        List<Entry> seriesD0 = new ArrayList<>();
        List<Entry> series25 = new ArrayList<>();
        List<Entry> series10 = new ArrayList<>();
        List<Entry> series50 = new ArrayList<>();
        List<Entry> series75 = new ArrayList<>();

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Tracks the highest converted max reading of any window; the two filled band sets fill up
        // to this level.
        float temp = 0;
        // Queries windows [0,15), [15,30) and so on up to 2400, giving 160 calls, each limited to
        // readings after the start of the selected span.
        for (int i = 0; i < 2400; i = i + 15) {
            ArrayList<DailyPattern> dailyPatternArrayList = bluConDataBaseHelper.getGlucoseReadingForDailyPatternReport(i, i + 15, (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
            if (dailyPatternArrayList != null && !dailyPatternArrayList.isEmpty()) {
                Collections.sort(dailyPatternArrayList, new Comparator<DailyPattern>() {
                    @Override
                    public int compare(DailyPattern s1, DailyPattern s2) {
                        return Long.compare(s1.getTime(), s2.getTime());
                    }
                });
                for (int j = 0; j < dailyPatternArrayList.size(); j++) {
                    DailyPattern dailyPattern = dailyPatternArrayList.get(j);
                    // Windows with no readings are skipped, so sum / count below never divides by
                    // zero.
                    if (dailyPattern.getCount() > 0) {
                        if (GlucoseUtil.toUnits(dailyPattern.getMaxReading()) > temp) {
                            temp = GlucoseUtil.toUnits(dailyPattern.getMaxReading());
                        }
                        // Average of the window, e.g. sum 600 over count 4 gives 150; it is
                        // plotted as the line labeled "Median".
                        float avg = dailyPattern.getSum() / dailyPattern.getCount();
                        series50.add(new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()), GlucoseUtil.toUnits(avg)));
                        series25.add(new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()), GlucoseUtil.toUnits(dailyPattern.getMinReading())));
                        // The dashed lines sit 10% outside the window's min and max, e.g. a max of
                        // 200 is drawn at 220 and a min of 80 at 72.
                        series10.add(new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()), GlucoseUtil.toUnits(get10Low(dailyPattern.getMinReading()))));
                        series75.add(new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()), GlucoseUtil.toUnits(dailyPattern.getMaxReading())));
                        seriesD0.add(new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()), GlucoseUtil.toUnits(get10High(dailyPattern.getMaxReading()))));
                    }
                }
            }
        }

        // Min and max limit lines are added first, so every later data set draws on top of them.
        addMinMaxDataAGP(dataSets);

        if (series25.size() > 0) {
            // The min line is filled light blue up to temp; the max set added next fills white
            // from its own line up to temp, covering everything above the max, so only the region
            // between min and max stays blue.
            LineDataSet in25_50 = getDataSetAGPToValue(series25, "25%", mAppContext.getResources().getColor(R.color.reportLightBlue), temp);
            dataSets.add(in25_50);
        }

        if (series75.size() > 0) {
            LineDataSet in0_25 = getDataSetAGPToValue(series75, "75%", Color.WHITE, temp);
            dataSets.add(in0_25);
        }

        if ((series10.size()) > 0) {
            LineDataSet dot10 = getDataSetAGPDashed(series10, "10%");
            dataSets.add(dot10);
        }

        if (seriesD0.size() > 0) {
            LineDataSet dot90 = getDataSetAGPDashed(seriesD0, "90%");
            dataSets.add(dot90);
        }

        if (series50.size() > 0) {
            LineDataSet iseries50 = getDataSetAGP(series50);
            dataSets.add(iseries50);

        }

        // With no windows holding readings, no data is set and the chart shows its no-data text.
        if (dataSets.size() > 0) {
            LineData data = new LineData(dataSets);
            mChartAGP.setData(data);
        }

        mChartAGP.animate();
    }

    /**
     * Adds flat lines at the stored high and low glucose limits across the whole day for the
     * overlay and daily charts.
     */
    private void addMinMaxData(ArrayList<ILineDataSet> dataSets) {
        List<Entry> maxGluList = new ArrayList<>();
        List<Entry> minGluList = new ArrayList<>();

        // Steps 0, 180, … 1440 give 9 points; the next step, 1620, passes 1500, so the line always
        // reaches the right edge at 1440.
        for (int j = 0; j <= (60 * 25); j = j + 180) {

            float xVal = (float) j;

            maxGluList.add(new Entry(xVal, SharedPrefsHelper.getMaxGlucose()));
            minGluList.add(new Entry(xVal, SharedPrefsHelper.getMinGlucose()));
        }

        dataSets.add(getDataSetDaily(maxGluList, mAppContext.getResources().getColor(R.color.transparentBlack), ""));
        dataSets.add(getDataSetDaily(minGluList, mAppContext.getResources().getColor(R.color.transparentBlack), ""));
    }

    /**
     * Same flat limit lines as addMinMaxData but styled with a fill; because each list is flat,
     * its largest y equals the line's own value.
     */
    private void addMinMaxDataAGP(ArrayList<ILineDataSet> dataSets) {
        List<Entry> maxGluList = new ArrayList<>();
        List<Entry> minGluList = new ArrayList<>();

        for (int j = 0; j <= (60 * 25); j = j + 180) {
            float xVal = (float) j;

            maxGluList.add(new Entry(xVal, SharedPrefsHelper.getMaxGlucose()));
            minGluList.add(new Entry(xVal, SharedPrefsHelper.getMinGlucose()));
        }

        dataSets.add(getDataSetAGPToYMax(maxGluList, mAppContext.getResources().getColor(R.color.transparentBlack)));
        dataSets.add(getDataSetAGPToYMax(minGluList, mAppContext.getResources().getColor(R.color.transparentBlack)));
    }


    /**
     * Draws one line per calendar day in the span, each plotted against time of day so the days
     * lie over each other.
     */
    private void setupGraphViewOverLay() {
        mChartOverlay = mViewHomePage.findViewById(R.id.graphLayoutOverlay);
        setUpChart(mChartOverlay, 9);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // The loop bound reads the days field; inside, a local named days shadows it and holds a
        // timestamp within the i-th day counted back from today.
        for (int i = 1; i <= days; i++) {
            long days = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(i - 1);
            List<GlucoseEntry> glucoseEntries = bluConDataBaseHelper.getGlucose24ReadingDateWise(UIUtil.longToDateGraph(days));


            if (glucoseEntries.size() > 0) {
                Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                    @Override
                    public int compare(GlucoseEntry s1, GlucoseEntry s2) {
                        return Long.compare(s1.getTimeStamp(), s2.getTimeStamp());
                    }
                });
                List<Entry> series = new ArrayList<>();
                for (int j = 0; j < glucoseEntries.size(); j++) {
                    GlucoseEntry glucoseEntry = glucoseEntries.get(j);
                    float value1 = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                    // If the stored baseValue preference is "calibratedValue" and a calibrated
                    // reading above zero exists, it replaces the raw value; otherwise the raw
                    // value is used.
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                        if (glucoseEntry.getxGlucoseCalibrated() > 0) {
                            value1 = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                        }
                    }
                    // Rounds the timestamp down to a 5-minute boundary (300,000 ms), so 12:07:45
                    // becomes 12:05:00; this changes the stored entry object too.
                    glucoseEntry.setTimeStamp((glucoseEntry.getTimeStamp() / (60 * 5 * 1000)) * (60 * 5 * 1000));
                    series.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), value1));
                }
                if (series.size() > 0) {
                    LineDataSet in25_50 = getDataSetOverLay(series, UIUtil.getDateMonthFromMilies(days));
                    dataSets.add(in25_50);
                }
            }
        }

        if (dataSets.size() > 0) {
            // Overrides each set's random color with the array entry at its position, so the
            // reportsColor array needs at least as many entries as there are days with readings.
            for (int i = 0; i < dataSets.size(); i++) {
                LineDataSet lineDataSet = (LineDataSet) dataSets.get(i);
                int colorD = getResources().getIntArray(R.array.reportsColor)[i];
                lineDataSet.setColor(colorD);
            }

            // Limit lines are added after the coloring loop, so the casts and color indexes only
            // touch the per-day sets.
            addMinMaxData(dataSets);
            LineData data = new LineData(dataSets);
            mChartOverlay.setData(data);
        }

        mChartOverlay.animate();
    }

    /**
     * Shared chart setup: interaction, fixed minimum size, both axes through setupXAxis and
     * setupYAxis, and a hidden right axis.
     */
    private void setUpChart(LineChart mChartOverlay, int labelCount) {
        mChartOverlay.getDescription().setEnabled(false);
        mChartOverlay.setTouchEnabled(true);
        mChartOverlay.setDragDecelerationFrictionCoef(0.9f);
        // enable scaling and dragging
        mChartOverlay.setDragEnabled(true);
        mChartOverlay.setScaleEnabled(true);
        mChartOverlay.setDrawGridBackground(false);
        mChartOverlay.setHighlightPerDragEnabled(true);
        mChartOverlay.setBackgroundColor(Color.WHITE);
        mChartOverlay.setMinimumWidth(700);
        mChartOverlay.setMinimumHeight(400);

        mChartOverlay.setDrawBorders(true);

        setupXAxis(mChartOverlay);
        setupYAxis(mChartOverlay, labelCount);

        mChartOverlay.setAutoScaleMinMaxEnabled(true);

        YAxis rightAxis = mChartOverlay.getAxisRight();
        rightAxis.setEnabled(false);

        mChartOverlay.setNoDataText(getString(R.string.noGlucoseReadings));
    }

    /**
     * Stacks filled sets in a fixed order so that, after later fills paint over earlier ones,
     * orange remains above the high limit and red below the low limit; changing the order changes
     * the picture.
     */
    private void addGraph(LineChart mChartDaily, List<Entry> series, String s, List<Entry> seriesB, List<Entry> seriesD15, List<Entry> series10) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Fills the area between the glucose line and the low limit, above or below it, in mango.
        LineDataSet in0_25 = getDataSetDailyToMin(series, mAppContext.getResources().getColor(R.color.reportMango));
        dataSets.add(in0_25);

        // series10 follows the readings only when they are under the low limit and sits on it
        // otherwise, so this red fill appears only for low stretches.
        LineDataSet inLess10 = getDataSetDailyToMin(series10, mAppContext.getResources().getColor(R.color.reportRed));
        dataSets.add(inLess10);

        LineDataSet seriesBAdd = getDataSetDaily(seriesB, mAppContext.getResources().getColor(R.color.transparentBlack), "");
        dataSets.add(seriesBAdd);

        // White fill from the high-limit line down to the low limit covers the mango between the
        // limits, leaving mango only above the high limit.
        LineDataSet in0_84 = getDataSetDailyToMin(seriesD15, Color.WHITE);
        dataSets.add(in0_84);

        // White fill from the clamped low line down to zero clears everything under it, so red
        // remains only between a low reading and the limit.
        LineDataSet inmore84 = getDataSetDailyToEnd(series10);
        dataSets.add(inmore84);

        // Glucose line is drawn last so it sits on top of all fills; it is the only set with a
        // label, the day's date.
        LineDataSet glu = getDataSetDaily(series, Color.BLACK, s);
        dataSets.add(glu);

        setUpChart(mChartDaily, 5);

        mChartDaily.getLegend().setEnabled(true);
        mChartDaily.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        mChartDaily.getLegend().setFormSize(0f);
        // Form size 0 and text size 1 leave the date legend present but nearly invisible on
        // screen.
        mChartDaily.getLegend().setTextSize(1f);

        mChartDaily.setGridBackgroundColor(Color.rgb(255, 255, 255));
        mChartDaily.setDrawGridBackground(true);

        addMinMaxData(dataSets);

        LineData data = new LineData(dataSets);
        mChartDaily.setData(data);
        mChartDaily.animate();

        // A view that has not been laid out has zero size and cannot produce a bitmap, so the date
        // and bitmap are stored only once the chart has been measured.
        if (mChartDaily.getHeight() > 0 && mChartDaily.getWidth() > 0) {
            mChartDailyDateList.add(s);
            mChartDailyList.put(s, mChartDaily.getChartBitmap());
        }
    }

    /**
     * Rebuilds the daily bitmaps from scratch; the single daily chart view is redrawn for each day
     * with readings, so it ends up showing the oldest such day.
     */
    private void setupGraphViewDaily() {
        mChartDailyDateList = new ArrayList<>();
        mChartDailyList = new HashMap<>();
        LineChart mChartDaily1 = mViewHomePage.findViewById(R.id.graphLayoutDaily1);

        for (int i = 1; i <= days; i++) {
            // As in the overlay loop, this local shadows the days field while the loop bound still
            // reads the field.
            long days = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(i - 1);
            List<GlucoseEntry> glucoseEntries = bluConDataBaseHelper.getGlucose24ReadingDateWise(UIUtil.longToDateGraph(days));

            if (glucoseEntries.size() > 0) {
                Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                    @Override
                    public int compare(GlucoseEntry s1, GlucoseEntry s2) {
                        return Long.compare(s1.getTimeStamp(), s2.getTimeStamp());
                    }

                });
                List<Entry> series = new ArrayList<>();
                List<Entry> seriesB = new ArrayList<>();
                List<Entry> seriesD15 = new ArrayList<>();
                List<Entry> series10 = new ArrayList<>();

                for (int j = 0; j < glucoseEntries.size(); j++) {
                    GlucoseEntry glucoseEntry = glucoseEntries.get(j);
                    float value1 = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                        if (glucoseEntry.getxGlucoseCalibrated() > 0) {
                            value1 = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                        }
                    }
                    glucoseEntry.setTimeStamp((glucoseEntry.getTimeStamp() / (60 * 5 * 1000)) * (60 * 5 * 1000));
                    series.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), value1));
                    // Flat lines at the low and high limits share the readings' x values, so their
                    // fills span exactly the hours with data.
                    seriesB.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), SharedPrefsHelper.getMinGlucose()));
                    seriesD15.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), SharedPrefsHelper.getMaxGlucose()));

                    // Readings under the low limit keep their value; all others are clamped to the
                    // limit, e.g. with a limit of 70, readings 60 and 110 become 60 and 70.
                    if (value1 < SharedPrefsHelper.getMinGlucose()) {
                        series10.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), value1));
                    } else {
                        series10.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), SharedPrefsHelper.getMinGlucose()));
                    }
                }
                if (series.size() > 0) {
                    addGraph(mChartDaily1, series, UIUtil.getFullDateFromMillies(days), seriesB, seriesD15, series10);
                }
            }
        }
    }

    private LineDataSet getDataSetOverLay(List<Entry> series, String s) {
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, s);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        // The random pick from the array is later replaced for the line by setupGraphViewOverLay,
        // while the circle colors keep this pick.
        int colorD = UIUtil.getRandomColor(getResources().getIntArray(R.array.reportsColor));
        set1.setColor(colorD);
        set1.setValueTextColor(R.color.colorAccent);
        set1.setLineWidth(2f);
        set1.setDrawValues(false);
        set1.setDrawCircles(true);
        set1.setCircleColors(colorD);
        set1.setCircleRadius(1f);
        set1.setDrawCircleHole(true);
        set1.setCircleHoleRadius(1.5f);
        set1.setCircleColors(colorD);
        set1.setCircleColorHole(getResources().getColor(R.color.colorBlue));
        return set1;
    }

    /**
     * Solid orange line with no markers, used for the window averages labeled "Median".
     */
    private LineDataSet getDataSetAGP(List<Entry> series) {
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, "Median");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        set1.setColor(Color.rgb(252, 124, 48));
        set1.setValueTextColor(Color.rgb(252, 124, 48));
        set1.setLineWidth(2f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);
        return set1;
    }

    /**
     * Same orange as the center line, drawn dashed with 10-pixel dashes and gaps.
     */
    private LineDataSet getDataSetAGPDashed(List<Entry> series, String s) {
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, s);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        set1.setColor(Color.rgb(252, 124, 48));
        set1.enableDashedLine(10, 10, 0);

        set1.setLineWidth(2f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);
        return set1;
    }


    /**
     * Line that fills from itself to the fixed level value instead of to the axis; the fill
     * formatter keeps the value passed in.
     */
    private LineDataSet getDataSetAGPToValue(List<Entry> series, String s, int color, final float value) {
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, s);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.rgb(6, 158, 237));
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setFillAlpha(255);
        set1.setDrawFilled(true);
        set1.setFillColor(color);
        set1.setDrawCircleHole(false);
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return value;
            }
        });
        return set1;
    }


    /**
     * Light gray line whose fill boundary is the data set's own largest y value.
     */
    private LineDataSet getDataSetAGPToYMax(List<Entry> series, int color) {

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, "");
        set1.setColor(Color.rgb(220, 220, 220));
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setFillAlpha(255);
        set1.setDrawFilled(true);
        set1.setFillColor(color);
        set1.setDrawCircleHole(false);
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return dataSet.getYMax();
            }
        });
        return set1;
    }

    /**
     * Transparent-black line filled white down to zero, used to blank out everything under it.
     */
    private LineDataSet getDataSetDailyToEnd(List<Entry> series) {

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, "");

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        set1.setColor(mAppContext.getResources().getColor(R.color.transparentBlack));
        set1.setLineWidth(2f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);
        set1.setFillAlpha(255);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.WHITE);
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return 0;
            }
        });

        return set1;
    }

    /**
     * Filled line whose fill boundary is the stored low limit, read from preferences each time the
     * fill is drawn.
     */
    private LineDataSet getDataSetDailyToMin(List<Entry> series, int color) {

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, "");

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        set1.setColor(mAppContext.getResources().getColor(R.color.transparentBlack));
        set1.setLineWidth(2f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);
        set1.setFillAlpha(255);
        set1.setDrawFilled(true);
        set1.setFillColor(color);
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // Reading the preference here rather than capturing it means a changed limit is
                // used on the next draw.
                return SharedPrefsHelper.getMinGlucose();
            }
        });

        return set1;
    }

    /**
     * Plain line without markers, values or fill, used for the limit lines and the glucose line.
     */
    private LineDataSet getDataSetDaily(List<Entry> series, int color, String s) {

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(series, s);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        set1.setColor(color);
        set1.setLineWidth(2f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);

        return set1;
    }

    /**
     * Raises a positive value by 10%, e.g. 200 becomes 220; zero and negative values are returned
     * unchanged.
     */
    private float get10High(float val) {
        if (val > 0) {
            val += ((val * 10) / 100);
        }
        return val;
    }

    /**
     * Lowers a positive value by 10%, e.g. 80 becomes 72; zero and negative values are returned
     * unchanged.
     */
    private float get10Low(float val) {
        if (val > 0) {
            val -= ((val * 10) / 100);
        }
        return val;
    }

    /**
     * Share of total as a percentage, e.g. 5 of 20 gives 25; a total of zero yields infinity or
     * NaN, since this is float division.
     */
    private float getPercentage(float num, int total) {
        return num * 100 / (float) total;
    }
}
