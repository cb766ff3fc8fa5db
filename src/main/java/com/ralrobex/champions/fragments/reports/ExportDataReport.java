/*
 * Builds the chart images for an exported glucose report covering the last `days` days and hands
 * them to ExportToPDFDataReports. All the work runs from the constructor: an overlay chart draws
 * one line per day, a daily chart is redrawn once per day with readings, notes and sessions, and
 * an AGP chart draws min/max and ±10% bands plus a mean line from bucketed queries. The three
 * charts are views found in mViewHomePage and configured by the shared setUpChart, setupXAxis and
 * setupYAxis. The daily pass fills mChartDailyList and mChartDailyDateList, which must exist
 * before the export is built. A bitmap is taken only from a chart whose view already has a size.
 */
package com.ralrobex.champions.fragments.reports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.DailyPattern;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.NoteEntry;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExportDataReport {

  /**
   * Used for colors, strings and integer arrays from resources, and passed on to the PDF export.
   */
  private Context mAppContext;
  /**
   * Root view that must contain graphLayoutOverlay, graphLayoutAGP and graphLayoutDaily1. If any
   * is missing, findViewById returns null and the chart setup that follows throws.
   */
  private View mViewHomePage;
  /**
   * Assigned by setupGraphViewOverLay and setupGraphViewAGP. getDataOfSelectedDays reads their
   * heights only after both have run.
   */
  private LineChart mChartOverlay = null, mChartAGP = null;
  /**
   * Maps each daily chart's date string to its bitmap. A date string seen twice replaces the
   * earlier bitmap, while the date list keeps both entries.
   */
  private HashMap<String, Bitmap> mChartDailyList = null;
  /**
   * Dates in the order their charts were captured, most recent day first. Only days whose chart
   * view had a non-zero size appear here.
   */
  private ArrayList<String> mChartDailyDateList = null;
  private BluConDataBaseHelper bluConDataBaseHelper;
  /**
   * How many days back the report reaches. It sets the loop counts of the overlay and daily charts
   * and the query start of the AGP chart. Zero gives no overlay or daily data sets.
   */
  private int days;
  /**
   * Stays "NA" only when the computed window start is exactly zero.
   */
  private String pdfDate = "NA";

  /**
   * Building the object produces the whole report as a side effect. No method needs to be called
   * afterwards.
   */
  ExportDataReport(Context context, int days, View mViewHomePage, String preparedFor) {
    this.mAppContext = context;
    this.mViewHomePage = mViewHomePage;
    this.days = days;
    bluConDataBaseHelper = BluConDataBaseHelper.getInstance();
    getDataOfSelectedDays(this.days, preparedFor);
  }

  private void getDataOfSelectedDays(int days, String preparedFor) {
    // The window starts `days` whole days before now. For days = 7 that is 7 × 86,400,000 =
    // 604,800,000 ms earlier.
    long date = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    if (date != 0) {
      pdfDate = UIUtil.longToDateTime(date) + " - " + UIUtil
              .longToDateTime(System.currentTimeMillis());
    }
    // Order matters: setupGraphViewDaily creates the two daily collections that are passed to the
    // export below, so it must run before the export is built.
    setupGraphViewOverLay();

    setupGraphViewDaily();
    setupGraphViewAGP();

    Bitmap bitmapOverLay = null;
    // A chart view that has not been laid out reports height 0, and its bitmap is passed to the
    // export as null.
    if (mChartOverlay.getHeight() > 0) {
      bitmapOverLay = mChartOverlay.getChartBitmap();
    }
    Bitmap bitmapGraphAGP = null;
    if (mChartAGP.getHeight() > 0) {
      bitmapGraphAGP = mChartAGP.getChartBitmap();
    }
    // The export receives every chart bitmap, the daily maps, the label and the date range. The
    // instance is not kept here.
    new ExportToPDFDataReports(mAppContext, bitmapOverLay, mChartDailyList, mChartDailyDateList
            , bitmapGraphAGP, preparedFor, pdfDate, days);
  }

  /**
   * Shared by all three charts: x runs from 0 to 60 × 24 = 1440. Nine labels are forced evenly, so
   * they fall every 1440 / 8 = 180 units: 0, 180, …, 1440.
   */
  private void setupXAxis(LineChart chart) {
    XAxis xAxis = chart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setTextSize(13f);
    xAxis.setTextColor(Color.BLACK);
    xAxis.setTypeface(Typeface.DEFAULT_BOLD);
    xAxis.setDrawAxisLine(false);
    xAxis.setDrawGridLines(false);
    xAxis.setDrawLabels(true);
    xAxis.setLabelCount(9, true);
    xAxis.setAxisMinimum(0);
    xAxis.setAxisMaximum(60 * 24);
    xAxis.removeAllLimitLines();
    xAxis.setValueFormatter(new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // The float position is rounded to an int before UIUtil.reportsTimeValue formats it, so
        // 179.6 is labelled as 180.
        return UIUtil.reportsTimeValue(Math.round(value));
      }
    });
  }

  /**
   * Clears old limit lines before adding new ones, so reusing the same chart for every day does
   * not pile up lines.
   */
  private void setupYAxis(LineChart chart, int labellCount) {
    YAxis yAxis = chart.getAxisLeft();
    yAxis.setEnabled(true);
    yAxis.removeAllLimitLines();
    // The step is 0.1 when the unit preference matches MMOL_L, ignoring case, and 1 otherwise.
    float limit = SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)
            ? 0.1f : 1f;
    // One translucent 3-px limit line is added per step, from the rounded minimum to the rounded
    // maximum target, inclusive. For mg/dL with min 70 and max 180 that is 111 lines. The many
    // close lines together cover the target range.
    for (float i = Math.round(SharedPrefsHelper.getMinGlucose());
         i <= Math.round(SharedPrefsHelper.getMaxGlucose()); i += limit) {
      LimitLine max = new LimitLine(i, "");
      max.setLineWidth(3f);
      max.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
      max.setTextSize(6f);
      max.setLineColor(mAppContext.getResources().getColor(R.color.transparentBlack));
      yAxis.addLimitLine(max);
    }

    yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    yAxis.setTextColor(Color.BLACK);
    yAxis.setTextSize(10f);
    yAxis.setTypeface(Typeface.DEFAULT_BOLD);
    yAxis.setDrawGridLines(false);
    yAxis.setDrawLabels(true);
    yAxis.setLabelCount(labellCount, true);

    // This check is case-sensitive against MG_DL. Any other unit string gets the 0–22.2 axis with
    // 0.01 granularity.
    if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MG_DL)) {
      yAxis.setAxisMinimum(0);
      yAxis.setAxisMaximum(400);
      yAxis.setGranularity(1f);
    } else {
      yAxis.setAxisMinimum(0);
      yAxis.setAxisMaximum(22.2f);
      yAxis.setGranularity(0.01f);
    }
    yAxis.setGranularityEnabled(true);

    yAxis.setValueFormatter(new IAxisValueFormatter() {
      // The unit is read once, when the formatter is created. A unit change afterwards is not seen
      // by this chart's labels.
      private boolean inMMOLL = SharedPrefsHelper.getGlucoseUnits()
              .equals(GlucoseUtil.MMOL_L);

      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // mmol/L labels show two decimals, e.g. 6 becomes "6.00". Other units are cast to int,
        // which truncates, so 123.9 shows as "123".
        if (inMMOLL)
          return String.format("%.2f", value);
        else
          return String.format("%d", (int) value);
      }
    });
  }

  private void setupGraphViewAGP() {
    // Nine Y labels, like the overlay chart. The daily chart uses five.
    mChartAGP = mViewHomePage.findViewById(R.id.graphLayoutAGP);
    setUpChart(mChartAGP, 9);

    // A thin black reference line at 400 mg/dL, converted by GlucoseUtil.toUnits into the chosen
    // unit.
    LimitLine ll1 = new LimitLine(GlucoseUtil.toUnits(400), "");
    ll1.setLineWidth(1f);
    ll1.setLineColor(Color.BLACK);
    mChartAGP.getAxisLeft().addLimitLine(ll1);

    // Five parallel series are built from the same buckets: min, max, min −10%, max +10% and the
    // mean. All share the x value taken from each bucket's time.
    List<Entry> glucoseEntryLower = new ArrayList<>();
    List<Entry> glucoseEntryUpper = new ArrayList<>();


    List<Entry> glucoseEntryLowerDashed = new ArrayList<>();
    List<Entry> glucoseEntryUpperDashed = new ArrayList<>();
    List<Entry> glucoseEntryMedian = new ArrayList<>();

    // Tracks the highest converted maximum across all buckets. The min and max series fill their
    // area toward this value.
    float maxYValue = 0;
    ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    ArrayList<DailyPattern> tempGlucoseAGPEntries;
    // query the readings in 15-minute buckets
    for (int i = 0; i < 2400; i = i + 15) {
      tempGlucoseAGPEntries = bluConDataBaseHelper
              .getGlucoseReadingForDailyPatternReport(i, i + 15,
                      System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));

      if (tempGlucoseAGPEntries != null && !tempGlucoseAGPEntries.isEmpty()) {
        // Sorted by time only within a bucket. Each bucket's points are appended after those of
        // the previous bucket.
        Collections.sort(tempGlucoseAGPEntries, new Comparator<DailyPattern>() {
          @Override
          public int compare(DailyPattern dailyPattern, DailyPattern dailyPattern1) {
            return Long.compare(dailyPattern.getTime(), dailyPattern1.getTime());
          }
        });

        for (int j = 0; j < tempGlucoseAGPEntries.size(); j++) {
          DailyPattern dailyPattern = tempGlucoseAGPEntries.get(j);
          // Buckets with zero count are skipped. This also keeps the division below from dividing
          // by zero.
          if (dailyPattern.getCount() > 0) {
            if (GlucoseUtil.toUnits(dailyPattern.getMaxReading()) > maxYValue) {
              maxYValue = GlucoseUtil.toUnits(dailyPattern.getMaxReading());
            }
            // The value used as the median is sum divided by count. For example, sum 600 over
            // count 5 gives 120, which is then converted to the chosen unit.
            float median = dailyPattern.getSum() / dailyPattern.getCount();
            glucoseEntryMedian.add(
                    new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()), GlucoseUtil.toUnits(median)));

            glucoseEntryLower.add(
                    new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()),
                            GlucoseUtil.toUnits(dailyPattern.getMinReading())));
            // Dashed outer lines sit 10% beyond the bucket extremes. A minimum of 80 gives 72, and
            // a maximum of 150 gives 165, before unit conversion.
            glucoseEntryLowerDashed.add(
                    new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()),
                            GlucoseUtil.toUnits(
                                    get10Low(dailyPattern.getMinReading()))));

            glucoseEntryUpper.add(
                    new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()),
                            GlucoseUtil.toUnits(dailyPattern.getMaxReading())));
            glucoseEntryUpperDashed.add(
                    new Entry(UIUtil.longToMinutesTillSOD(dailyPattern.getTime()),
                            GlucoseUtil.toUnits(
                                    get10High(dailyPattern.getMaxReading()))));
          }
        }
      }
    }

    // The target band is added first, so later sets are drawn over it.
    addMinMaxDataAGP(dataSets);
    if (glucoseEntryLower.size() > 0) {
      // The min series is filled light blue and the max series white, each between its line and
      // maxYValue. The white fill is drawn second, so it paints over the blue where they overlap.
      dataSets.add(getDataSetAGPToValue(glucoseEntryLower, "25%",
              mAppContext.getResources().getColor(R.color.reportLightBlue), maxYValue));
    }
    if (glucoseEntryUpper.size() > 0)
      dataSets.add(getDataSetAGPToValue(glucoseEntryUpper, "75%", Color.WHITE, maxYValue));

    if (glucoseEntryLowerDashed.size() > 0)
      dataSets.add(getDataSetAGPDashedAGP(glucoseEntryLowerDashed, "10%"));

    if (glucoseEntryUpperDashed.size() > 0)
      dataSets.add(getDataSetAGPDashedAGP(glucoseEntryUpperDashed, "90%"));

    if (glucoseEntryMedian.size() > 0)
      dataSets.add(getDataSetAGP(glucoseEntryMedian));

    // A vertical black line at x = 0 made of 401 points, y = 0 to 400. It is built the same way in
    // addGraph.
    List<Entry> dataSetDashline = new ArrayList<>();
    for (int i = 0; i <= 400; i++) {
      dataSetDashline.add(new Entry(0, i));
    }
    dataSets.add(getDataSetDaily(dataSetDashline, Color.BLACK));

    if (dataSets.size() > 0) {
      LineData lineData = new LineData(dataSets);
      mChartAGP.setData(lineData);
    }
    mChartAGP.animate();
  }

  /**
   * Both lines get points at x = 0, 180, …, 1440, which is 9 points, because the next step, 1620,
   * passes 1500. The y values are the raw min and max target preferences, without unit conversion.
   */
  private void addMinMaxData(ArrayList<ILineDataSet> dataSets) {
    List<Entry> glucoseEntryMax = new ArrayList<>();
    List<Entry> glucoseEntryMin = new ArrayList<>();

    for (int j = 0; j <= 1500; j = j + (60 * 3)) {
      glucoseEntryMax.add(new Entry(j, SharedPrefsHelper.getMaxGlucose()));
      glucoseEntryMin.add(new Entry(j, SharedPrefsHelper.getMinGlucose()));
    }

    dataSets.add(getDataSetDaily(glucoseEntryMax, mAppContext.getResources().getColor(
            R.color.transparentBlack)));

    dataSets.add(getDataSetDaily(glucoseEntryMin, mAppContext.getResources().getColor(
            R.color.transparentBlack)));
  }

  /**
   * Same 9-point target lines as addMinMaxData, but styled by getDataSetAGPToYMax, which gives
   * them a fill.
   */
  private void addMinMaxDataAGP(ArrayList<ILineDataSet> dataSets) {
    List<Entry> glucoseEntryMax = new ArrayList<>();
    List<Entry> glucoseEntryMin = new ArrayList<>();

    for (int j = 0; j <= 1500; j = j + (60 * 3)) {
      glucoseEntryMax.add(new Entry(j, SharedPrefsHelper.getMaxGlucose()));
      glucoseEntryMin.add(new Entry(j, SharedPrefsHelper.getMinGlucose()));
    }

    dataSets.add(getDataSetAGPToYMax(glucoseEntryMax, mAppContext.getResources().getColor(
            R.color.transparentBlack)));

    dataSets.add(getDataSetAGPToYMax(glucoseEntryMin, mAppContext.getResources().getColor(
            R.color.transparentBlack)));
  }

  private void setupGraphViewOverLay() {
    mChartOverlay = mViewHomePage.findViewById(R.id.graphLayoutOverlay);
    setUpChart(mChartOverlay, 9);
    // Word wrap is turned on only for windows shorter than 15 days.
    if (days < 15) {
      mChartOverlay.getLegend().setWordWrapEnabled(true);
    }

    ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    List<Entry> yValue;
    List<GlucoseEntry> tempGlucoseEntries;
    // Day i = 1 is today, because startDate equals now. Day i = days is days − 1 days back.
    for (int i = 1; i <= days; i++) {
      yValue = new ArrayList<>();
      long startDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(i - 1);
      tempGlucoseEntries = bluConDataBaseHelper
              .getGlucose24ReadingDateWise(UIUtil.longToDateGraph(startDate));
      if (tempGlucoseEntries.size() > 0) {
        Collections.sort(tempGlucoseEntries, new Comparator<GlucoseEntry>() {
          @Override
          public int compare(GlucoseEntry glucoseEntry, GlucoseEntry t1) {
            return Long
                    .compare(glucoseEntry.getTimeStamp(), t1.getTimeStamp());
          }
        });
        for (int j = 0; j < tempGlucoseEntries.size(); j++) {
          GlucoseEntry glucoseEntry = tempGlucoseEntries.get(j);
          float value = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
          // The calibrated value replaces the raw one only when the "baseValue" preference, which
          // defaults to "glucoseValue", equals "calibratedValue" and the calibrated reading is
          // positive.
          if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") &&
                  glucoseEntry.getxGlucoseCalibrated() > 0) {
            value = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
          }
          // Rounds the timestamp down to a multiple of 300,000 ms (5 minutes). For example,
          // 1,000,450,000 becomes 3334 × 300,000 = 1,000,200,000. This changes the GlucoseEntry
          // object itself.
          glucoseEntry.setTimeStamp(glucoseEntry.getTimeStamp() / (5 * 60 * 1000) * (5 * 60 * 1000));
          yValue.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), value));
        }
        if (yValue.size() > 0) {
          // Legend labels come from getDateFromMilies for windows over 7 days and from
          // getDateMonthFromMilies otherwise.
          dataSets.add(getDataSetOverLay(yValue,
                  days > 7 ? UIUtil.getDateFromMilies(startDate) :
                          UIUtil.getDateMonthFromMilies(startDate)));
        }
      }
    }

    if (dataSets.size() > 0) {
      // Colors are set by index, replacing the random color from getDataSetOverLay. The
      // reportsColor array must hold at least as many colors as there are days with readings, or
      // arr[j] throws.
      int[] arr = mAppContext.getResources().getIntArray(R.array.reportsColor);
      for (int j = 0; j < dataSets.size(); j++) {
        LineDataSet lineDataSet = (LineDataSet) dataSets.get(j);
        lineDataSet.setColor(arr[j]);
      }

      // The target lines are added after the coloring loop, so they keep their transparentBlack
      // color and are not cast to LineDataSet there.
      addMinMaxData(dataSets);
      LineData lineData = new LineData(dataSets);
      mChartOverlay.setData(lineData);
    }
    mChartOverlay.animate();
  }

  /**
   * Touch, drag and scale are enabled, while the minimum size is fixed at 700 × 400. Both axes are
   * set up here, and the right axis is turned off.
   */
  private void setUpChart(LineChart chartLayout, int labelCount) {
    chartLayout.getDescription().setEnabled(false);
    chartLayout.setTouchEnabled(true);
    chartLayout.setDragDecelerationFrictionCoef(0.9f);
    // enable scaling and dragging
    chartLayout.setDragEnabled(true);
    chartLayout.setScaleEnabled(true);
    chartLayout.setDrawGridBackground(false);
    chartLayout.setHighlightPerDragEnabled(true);
    chartLayout.setBackgroundColor(Color.WHITE);
    chartLayout.setMinimumWidth(700);
    chartLayout.setMinimumHeight(400);
    chartLayout.setDrawBorders(true);
    chartLayout.setBorderWidth(1f);
    setupXAxis(chartLayout);
    // setup Y Axis
    setupYAxis(chartLayout, labelCount);
    chartLayout.setAutoScaleMinMaxEnabled(true);
    chartLayout.getAxisRight().setEnabled(false);
    chartLayout.setNoDataText(mAppContext.getString(R.string.noGlucoseReadings));
  }

  /**
   * Draws one day's data on the chart view that is shared by every day, then takes its bitmap
   * right away. The next call replaces the data, so only the stored bitmap keeps this day.
   */
  private void addGraph(LineChart chart, List<Entry> yValue, String date,
                        List<Entry> minLine, List<Entry> maxLine,
                        List<Entry> glucoseEntriesYlimit,
                        List<Entry> calibrationLines,
                        List<Entry> noteEntryCaliberate, List<Entry> noteEntryStress,
                        List<Entry> noteEntryExercise, List<Entry> noteEntryBolus,
                        List<Entry> noteEntryCustom, List<Entry> noteEntryFood,
                        ArrayList<List<Entry>> glucoseSession
  ) {

    ArrayList<ILineDataSet> dataSets = new ArrayList<>();

    // Sets are drawn in list order, later over earlier. The order is: the band; readings filled
    // mango to the minimum target; readings capped at the maximum filled red; the min line; the
    // max line filled white; a dashed black reading line; and the capped readings filled white
    // down to 1.
    addMinMaxDataAGP(dataSets);

    dataSets.add(getDataSetDailyToValue(yValue, mAppContext.getResources().getColor(
            R.color.reportMango),
            SharedPrefsHelper.getMinGlucose()));

    dataSets.add(getDataSetDailyToValue(glucoseEntriesYlimit, mAppContext.getResources().getColor(
            R.color.reportRed),
            SharedPrefsHelper.getMinGlucose()));

    dataSets.add(getDataSetDaily(minLine, mAppContext.getResources().getColor(
            R.color.transparentBlack)));

    dataSets.add(getDataSetDailyToValue(maxLine, Color.WHITE,
            SharedPrefsHelper.getMinGlucose()));

    dataSets.add(getDataSetAGPDashedBlack(yValue));

    dataSets.add(getDataSetDailyToValue(glucoseEntriesYlimit, Color.WHITE, 1f));

    // Each session becomes its own black line, so the line does not bridge gaps between sessions.
    if (glucoseSession.size() > 0) {
      for (List<Entry> session : glucoseSession) {
        dataSets.add(getDataSetDaily(session, Color.BLACK));
      }
    }

    // Calibrated readings are shown as magenta dots. Each note type that follows gets its own dot
    // color, and empty lists are left out.
    if (calibrationLines.size() > 0)
      dataSets.add(getDataSetNote(calibrationLines, Color.MAGENTA));

    if (noteEntryCaliberate.size() > 0)
      dataSets.add(getDataSetNote(noteEntryCaliberate,
              mAppContext.getResources().getColor(R.color.reportNotesGreen)));

    if (noteEntryExercise.size() > 0)
      dataSets.add(getDataSetNote(noteEntryExercise,
              mAppContext.getResources().getColor(R.color.reportNotesPurple)));

    if (noteEntryStress.size() > 0)
      dataSets.add(getDataSetNote(noteEntryStress,
              mAppContext.getResources().getColor(R.color.reportNotesPink)));

    if (noteEntryBolus.size() > 0)
      dataSets.add(getDataSetNote(noteEntryBolus, Color.BLUE));

    if (noteEntryFood.size() > 0)
      dataSets.add(getDataSetNote(noteEntryFood, Color.GREEN));

    if (noteEntryCustom.size() > 0)
      dataSets.add(getDataSetNote(noteEntryCustom,
              mAppContext.getResources().getColor(R.color.reportNotesGreenBlue)));

    List<Entry> dataSetDashline = new ArrayList<>();
    for (int i = 0; i <= 400; i++) {
      dataSetDashline.add(new Entry(0, i));
    }
    dataSets.add(getDataSetDaily(dataSetDashline, Color.BLACK));

    // Setup runs after the data sets are built but before setData. It uses 5 Y labels and resets
    // the limit lines left by the previous day.
    setUpChart(chart, 5);
    chart.getLegend().setEnabled(true);
    chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    // The legend stays enabled below the chart, with zero-size forms and text size 1.
    chart.getLegend().setFormSize(0);
    chart.getLegend().setTextSize(1);
    chart.setGridBackgroundColor(Color.rgb(255, 255, 255));
    chart.setDrawGridBackground(true);
    LineData lineData = new LineData(dataSets);
    chart.setData(lineData);

    chart.animate();
    // The date and its bitmap are kept only when the chart has a size.
    if (chart.getHeight() > 0 && chart.getWidth() > 0) {
      mChartDailyDateList.add(date);
      mChartDailyList.put(date, chart.getChartBitmap());
    }
  }

  private void setupGraphViewDaily() {
    // New collections are created on each run, so the export gets only this pass's bitmaps.
    mChartDailyDateList = new ArrayList<>();
    mChartDailyList = new HashMap<>();

    LineChart graphLayout = mViewHomePage.findViewById(R.id.graphLayoutDaily1);
    String dateString = "";
    List<Entry> yValue, minLine, maxLine, glucoseEntriesCalibrated, glucoseEntriesYlimit;
    List<Entry> noteEntryStress;
    List<Entry> noteEntryCaliberate;
    List<Entry> noteEntryFood;
    List<Entry> noteEntryExercise;
    List<Entry> noteEntryBolus;
    List<Entry> noteEntryCustom;
    ArrayList<List<Entry>> glucoseSession;
    List<Entry> tempyValue;
    Entry entry;
    List<GlucoseEntry> tempGlucoseEntries;
    GlucoseEntry glucoseInfo;
    // For day i, readings are fetched by the date of startDateMax, which is now − (i − 1) days.
    // startDate, one day earlier, is used only for the note query.
    for (int i = 1; i <= days; i++) {
      yValue = new ArrayList<>();
      glucoseSession = new ArrayList<>();
      minLine = new ArrayList<>();
      maxLine = new ArrayList<>();
      glucoseEntriesYlimit = new ArrayList<>();
      glucoseEntriesCalibrated = new ArrayList<>();
      noteEntryStress = new ArrayList<>();
      noteEntryCaliberate = new ArrayList<>();
      noteEntryFood = new ArrayList<>();
      noteEntryExercise = new ArrayList<>();
      noteEntryBolus = new ArrayList<>();
      noteEntryCustom = new ArrayList<>();
      long startDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(i);
      long startDateMax = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(i - 1);

      dateString = UIUtil.getFullDateFromMillies(startDateMax);
      tempGlucoseEntries = bluConDataBaseHelper
              .getGlucose24ReadingDateWise(UIUtil.longToDateGraph(startDateMax));
      if (tempGlucoseEntries.size() > 0) {
        Collections.sort(tempGlucoseEntries, new Comparator<GlucoseEntry>() {
          @Override
          public int compare(GlucoseEntry glucoseEntry, GlucoseEntry t1) {
            return Long
                    .compare(glucoseEntry.getTimeStamp(), t1.getTimeStamp());
          }
        });

        tempyValue = new ArrayList<>();
        long lastHoleTime = 0L;
        int j = 0;
        // The loop runs to size inclusive. The extra pass at j == size stores the last open
        // session and stops, so the final group of readings is never lost.
        while (j <= tempGlucoseEntries.size()) {
          if (j == tempGlucoseEntries.size()) {
            glucoseSession.add(tempyValue);
            break;
          }

          glucoseInfo = tempGlucoseEntries.get(j);
          float value = GlucoseUtil.toUnits(glucoseInfo.getGlucoseValue());

          if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") &&
                  glucoseInfo.getxGlucoseCalibrated() > 0) {
            value = GlucoseUtil.toUnits(glucoseInfo.getxGlucoseCalibrated());
          }

          yValue.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseInfo.getTimeStamp()), value));
          minLine.add(
                  new Entry(UIUtil.longToMinutesTillSOD(glucoseInfo.getTimeStamp()), SharedPrefsHelper.getMinGlucose()));
          maxLine.add(
                  new Entry(UIUtil.longToMinutesTillSOD(glucoseInfo.getTimeStamp()), SharedPrefsHelper.getMaxGlucose()));
          // Caps readings at the maximum target. With a max of 180, a reading of 250 is stored as
          // 180, and 150 stays 150.
          if (value < SharedPrefsHelper.getMaxGlucose()) {
            glucoseEntriesYlimit.add(
                    new Entry(UIUtil.longToMinutesTillSOD(glucoseInfo.getTimeStamp()), value));
          } else {
            glucoseEntriesYlimit.add(
                    new Entry(UIUtil.longToMinutesTillSOD(glucoseInfo.getTimeStamp()), SharedPrefsHelper.getMaxGlucose()));
          }

          if (glucoseInfo.getIsCalibrated() != null &&
                  glucoseInfo.getIsCalibrated().equalsIgnoreCase("true")) {
            glucoseEntriesCalibrated
                    .add(new Entry(UIUtil.longToMinutesTillSOD(glucoseInfo.getTimeStamp()), value));
          }

          // a gap of more than 20 minutes between readings starts a new session line
          long timeTillNow = glucoseInfo.getTimeStamp();
          // lastHoleTime is 0 before the first reading, so that reading never starts a split.
          // Readings 25 minutes apart start a new session, while exactly 20 minutes apart do not,
          // because the comparison is strict.
          if (lastHoleTime > 0 && lastHoleTime < timeTillNow - (20 * 60 * 1000)) {
            glucoseSession.add(tempyValue);
            tempyValue = new ArrayList<>();
          }
          tempyValue.add(new Entry(UIUtil.longToMinutesTillSOD(timeTillNow), value));
          j++;
          lastHoleTime = timeTillNow;
        }

        // Notes are kept only when their date matches this day's date string. The check compares
        // the results of getDateFromString and longToDateGraph with ==.
        ArrayList<NoteEntry> noteEntries = bluConDataBaseHelper.getNoteEntry(startDate);
        if (noteEntries.size() > 0) {
          for (NoteEntry noteEntry : noteEntries) {
            if (UIUtil.getDateFromString(dateString)
                    == UIUtil.longToDateGraph(noteEntry.getDateAndTime())) {
              GlucoseEntry entry1 = bluConDataBaseHelper.getGlucoseNearByNote(noteEntry.getDateAndTime());
              float yAxisValue;
              // The dot height is the nearby reading in the chosen unit. Without a positive
              // reading it uses the raw maximum target preference, and a positive calibrated value
              // takes over when the preference asks for it.
              if (entry1.getGlucoseValue() > 0) {
                yAxisValue = GlucoseUtil.toUnits(entry1.getGlucoseValue());
              } else {
                yAxisValue = SharedPrefsHelper.getMaxGlucose();
              }

              if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equalsIgnoreCase("calibratedValue") &&
                      entry1.getxGlucoseCalibrated() > 0) {
                yAxisValue = GlucoseUtil.toUnits(entry1.getxGlucoseCalibrated());
              }
              entry =
                      new Entry(UIUtil.longToMinutesTillSOD(noteEntry.getDateAndTime()), yAxisValue);

              // Note codes 0, 1, 2, 3, 4 and 6 each map to one series. Any other code, such as 5,
              // is not drawn.
              if (noteEntry.getNote() == 0) {
                noteEntryCaliberate.add(entry);
              }
              if (noteEntry.getNote() == 1) {
                noteEntryStress.add(entry);
              }
              if (noteEntry.getNote() == 2) {
                noteEntryExercise.add(entry);
              }
              if (noteEntry.getNote() == 4) {
                noteEntryBolus.add(entry);
              }
              if (noteEntry.getNote() == 6) {
                noteEntryCustom.add(entry);
              }
              if (noteEntry.getNote() == 3) {
                noteEntryFood.add(entry);
              }
            }
          }
        }

        // yValue gets one point per reading, so every day with at least one reading is drawn.
        if (yValue.size() > 0) {
          addGraph(graphLayout, yValue, dateString,
                  minLine, maxLine, glucoseEntriesYlimit,
                  glucoseEntriesCalibrated,
                  noteEntryCaliberate, noteEntryStress,
                  noteEntryExercise, noteEntryBolus,
                  noteEntryCustom, noteEntryFood,
                  glucoseSession);
        }
      }
    }
  }

  /**
   * The random color picked here is replaced by index in setupGraphViewOverLay.
   */
  private LineDataSet getDataSetOverLay(List<Entry> yValue, String text) {
    LineDataSet set1 = new LineDataSet(yValue, text);
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setDrawIcons(false);
    int[] arr = mAppContext.getResources().getIntArray(R.array.reportsColor);
    set1.setColor(UIUtil.getRandomColor(arr));
    set1.setValueTextColor(R.color.colorAccent);
    set1.setLineWidth(2f);
    set1.setDrawValues(false);
    set1.setDrawCircles(false);
    return set1;
  }


  /**
   * The "Median" legend label marks the sum/count series built in setupGraphViewAGP.
   */
  private LineDataSet getDataSetAGP(List<Entry> yValue) {
    LineDataSet set1 = new LineDataSet(yValue, "Median");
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
   * Dashes of 10 px on and 10 px off, used for the 10% and 90% lines.
   */
  private LineDataSet getDataSetAGPDashedAGP(List<Entry> yValue, String text) {
    LineDataSet set1 = new LineDataSet(yValue, text);
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setDrawIcons(false);
    set1.setColor(Color.rgb(252, 124, 48));
    set1.enableDashedLine(10f, 10f, 0f);
    set1.setLineWidth(2f);
    set1.setDrawValues(false);
    set1.setDrawCircles(false);
    set1.setDrawCircleHole(false);
    return set1;
  }

  /**
   * Same as getDataSetAGPDashedAGP but with shorter 5 px on and 3 px off dashes.
   */
  private LineDataSet getDataSetAGPDashed(List<Entry> yValue, String text) {
    LineDataSet set1 = new LineDataSet(yValue, text);
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setDrawIcons(false);
    set1.setColor(Color.rgb(252, 124, 48));
    set1.enableDashedLine(5f, 3f, 0f);
    set1.setLineWidth(2f);
    set1.setDrawValues(false);
    set1.setDrawCircles(false);
    set1.setDrawCircleHole(false);
    return set1;
  }

  /**
   * The line is always blue. `color` sets only the opaque fill, which spans from the line to the
   * fixed y `value`.
   */
  private LineDataSet getDataSetAGPToValue(List<Entry> yValue, String text, int color
          , final float value) {
    LineDataSet set1 = new LineDataSet(yValue, text);
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setColor(Color.rgb(6, 158, 237));
    set1.setDrawCircles(false);
    set1.setLineWidth(2f);
    set1.setCircleRadius(3f);
    set1.setFillAlpha(255);
    set1.setDrawValues(false);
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
   * The fill reaches to the highest y in the set itself. For the constant target lines, that is
   * the line's own value.
   */
  private LineDataSet getDataSetAGPToYMax(List<Entry> yValue, int color) {
    LineDataSet set1 = new LineDataSet(yValue, "");
    set1.setColor(Color.rgb(220, 220, 220));
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setDrawCircles(false);
    set1.setLineWidth(2f);
    set1.setCircleRadius(3f);
    set1.setFillAlpha(255);
    set1.setDrawFilled(true);
    set1.setDrawValues(false);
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

  private LineDataSet getDataSetAGPDashedBlack(List<Entry> yValue) {
    LineDataSet set1 = new LineDataSet(yValue, "");
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setDrawIcons(false);
    set1.setColor(Color.BLACK);
    set1.enableDashedLine(10f, 10f, 0f);
    set1.setLineWidth(2f);
    set1.setDrawValues(false);
    set1.setDrawCircles(false);
    set1.setDrawCircleHole(false);
    return set1;
  }

  /**
   * The line is always transparentBlack. `color` is used only for the opaque fill between the line
   * and `value`.
   */
  private LineDataSet getDataSetDailyToValue(List<Entry> yValue, int color, final float value) {
    LineDataSet set1 = new LineDataSet(yValue, "");
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setDrawIcons(false);
    set1.setColor(
            mAppContext.getResources().getColor(R.color.transparentBlack));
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
        return value;
      }
    });
    return set1;
  }

  private LineDataSet getDataSetDaily(List<Entry> yValue, int color) {
    LineDataSet set1 = new LineDataSet(yValue, "");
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
   * The line is transparent and the values hidden, so each entry shows only as a solid 5-px dot in
   * `color`.
   */
  private LineDataSet getDataSetNote(List<Entry> yValue, int color) {
    LineDataSet set1 = new LineDataSet(yValue, "");
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setDrawIcons(false);
    set1.setColor(Color.TRANSPARENT);
    set1.setLineWidth(2f);
    set1.setDrawValues(false);
    set1.setDrawCircles(true);
    set1.setCircleColors(new int[]{color});
    set1.setCircleRadius(5f);
    set1.setDrawCircleHole(false);
    set1.setCircleColors(new int[]{color});
    return set1;
  }

  /**
   * Adds 10%, so 150 gives 165. Zero and negative values are returned unchanged.
   */
  private float get10High(float value) {
    if (value > 0) {
      return value + (value * 10) / 100;
    }
    return value;
  }

  /**
   * Subtracts 10%, so 80 gives 72. Zero and negative values are returned unchanged.
   */
  private float get10Low(float value) {
    if (value > 0) {
      return value - (value * 10) / 100;
    }
    return value;
  }

  /**
   * Returns count as a percentage of reading, e.g. 30 of 120 gives 25. reading is promoted to
   * float, so 0 gives Infinity, or NaN when count is also 0, instead of throwing.
   */
  private float getPercentage(float count, int reading) {
    return (count * 100) / reading;
  }
}
