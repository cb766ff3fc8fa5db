/*
 * Shows one chosen day of Google Fit history as a set of charts, each laid over that day's stored
 * glucose readings. onCreateView binds the views and settles the activity-recognition permission.
 * googleFitSignIn then gets an account and starts a read for today, and the previous and next
 * buttons move _date and call refreshList, which reads the new day. Each returned bucket goes to
 * showDataSet, which rebuilds the per-metric list fields and posts setupGlucoseGraph to the UI
 * thread. setupGlucoseGraph loads glucose for _date and hands each non-empty list to the bar,
 * scatter or line builder, all of which share setUpChart for axes and styling.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.ActivityModel;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The host must be MainActivity, because the dialog buttons cast the context to it. The fragment
 * must also be attached before its view is created, since mAppContext is set in onAttach.
 */
public class ActivityFragment extends Fragment {

    /**
     * Account granted the fitness data types; googleFitSignIn sets it and every history read uses
     * it. It stays null until sign-in has run.
     */
    GoogleSignInAccount googleAccount;
    /**
     * Context saved in onAttach and used for the dialog, the fitness clients and the charts'
     * no-data text.
     */
    Context mAppContext;
    private CombinedChart bgChart, heartRateChart, oxygenChart, stepsChart, distanceChart, bpChart, btChart, basalChart, sleepChart;
    private LinearLayout stepsLayout, heartRateLayout, distanceLayout, bpLayout, btLayout, basalLayout, bgLayout, oxygenLayout, sleepLayout;
    /**
     * msgGF shows either the no-data message or the not-installed text. next is a field so
     * refreshList can dim and disable it.
     */
    private TextView msgGF, mealDate, next;

    /**
     * Selected day as an integer in yyyyMMdd form. It is compared with UIUtil.getCurrentDate and
     * parsed back by originalFormat, so both rely on that form.
     */
    private int _date;
    /**
     * Database helper that loads glucose readings and logs exceptions thrown while reading data
     * sets.
     */
    BluConDataBaseHelper helper;

    /**
     * Per-metric lists, all replaced on each showDataSet call and read by setupGlucoseGraph. They
     * are null until the first read answers, which is why each chart check in setupGlucoseGraph
     * tests for null.
     */
    private ArrayList<ActivityModel> basalList;
    private ArrayList<ActivityModel> distanceList;
    private ArrayList<ActivityModel> heartRateMaxList;
    private ArrayList<ActivityModel> heartRateMinList;
    private ArrayList<ActivityModel> oxygenList;
    private ArrayList<ActivityModel> stepsList;
    private ArrayList<ActivityModel> btList;
    private ArrayList<ActivityModel> bgList;
    private ArrayList<ActivityModel> bpSList;
    private ArrayList<ActivityModel> bpDList;
    private ArrayList<ActivityModel> sleepList;

    /**
     * Parses the string form of _date back into a calendar day for the read window.
     */
    private SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Starts on today. The first read after sign-in also targets today, because
     * accessGoogleFit(null) uses the current time.
     */
    public ActivityFragment() {
        _date = UIUtil.getCurrentDate();
    }

    /**
     * The permission and sign-in steps below run even when the sync-disabled dialog is shown, so a
     * read can start behind the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_activity, container, false);
        helper = BluConDataBaseHelper.getInstance();

        stepsChart = v.findViewById(R.id.stepsChart);
        heartRateChart = v.findViewById(R.id.heartRateChart);
        sleepChart = v.findViewById(R.id.sleepChart);
        distanceChart = v.findViewById(R.id.distanceChart);
        basalChart = v.findViewById(R.id.basalChart);
        btChart = v.findViewById(R.id.btChart);
        bgChart = v.findViewById(R.id.bgChart);
        oxygenChart = v.findViewById(R.id.oxygenChart);
        bpChart = v.findViewById(R.id.bpChart);
        stepsLayout = v.findViewById(R.id.stepsLayout);
        heartRateLayout = v.findViewById(R.id.heartRateLayout);
        sleepLayout = v.findViewById(R.id.sleepLayout);
        distanceLayout = v.findViewById(R.id.distanceLayout);
        basalLayout = v.findViewById(R.id.basalLayout);
        btLayout = v.findViewById(R.id.btLayout);
        bgLayout = v.findViewById(R.id.bgLayout);
        oxygenLayout = v.findViewById(R.id.oxygenLayout);
        bpLayout = v.findViewById(R.id.bpLayout);
        msgGF = v.findViewById(R.id.msgGF);

        // Each step moves one day, and refreshList both updates the header and starts a new read,
        // so the header date and the charts follow _date.
        TextView previous = v.findViewById(R.id.prev);
        next = v.findViewById(R.id.next);
        mealDate = v.findViewById(R.id.mealDate);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _date = UIUtil.getOlderDate(_date, 1);
                refreshList();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a first step, refreshList disables this button once _date reaches today,
                // so it cannot step into the future.
                _date = UIUtil.getFutureDate(_date, 1);
                refreshList();
            }
        });

        // The flag defaults to false, so the dialog keeps appearing until the preference is stored
        // as true.
        if (!SharedPrefsHelper.getBoolean("googleFit", false)) {
            showDisableDialog();
        }

        // Data is read only when the fitness app is installed; otherwise the message view explains
        // why the charts stay empty.
        if (UIUtil.appInstalledOrNot("com.google.android.apps.fitness")){
            // Below API 23 this whole block is skipped, so no sign-in and no read start there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (requireActivity().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleFitSignIn();
                    Log.e("TAGGGGG", "requireActivity().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)\n" +
                            "                            == PackageManager.PERMISSION_GRANTED googleFitSignIn");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29 and up the permission is granted at runtime, so sign-in waits for
                    // onRequestPermissionsResult with the same request code.
                    requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 17476);
                } else {
                    // On API 23 to 28 there is no runtime grant of activity recognition to ask
                    // for, so sign-in goes ahead directly.
                    googleFitSignIn();
                }
            }
        } else {
            msgGF.setText(getString(R.string.googleFitNotInstalled));
        }

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant starts sign-in. A denial, or an empty result from a cancelled request,
        // leaves no read running.
        if (requestCode == 17476) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                googleFitSignIn();
            }
        }
    }

    /**
     * Declares read access for distance, heart-rate summary, basal metabolic rate summary,
     * activity summary and step count. These must cover every type that accessGoogleFit reads.
     */
    private void googleFitSignIn() {
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build();
        // getAccountForExtension returns an account for these options without a sign-in screen,
        // and the read for today starts at once.
        googleAccount = GoogleSignIn.getAccountForExtension(mAppContext, fitnessOptions);
        accessGoogleFit(null);
    }

    /**
     * date is null for today, or a yyyyMMdd string; the method builds one local-day window and
     * reads all five aggregates bucketed by day.
     */
    private void accessGoogleFit(String date) {
        Calendar cal = Calendar.getInstance();
        // A parse exception is swallowed and cal keeps the current time, so a malformed string
        // reads today instead.
        if (date != null) {
            Date today= null;
            try {
                today = originalFormat.parse(date);
                if (today != null) {
                    cal.setTime(today);
                } else {
                    cal.setTime(new Date());
                }
            } catch (Exception err) { }
        }

        // The window runs from 00:00:00.000 to 23:59:59.999 of cal's day in the device time zone,
        // and the one-day bucket size spans the whole window.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(DataType.AGGREGATE_DISTANCE_DELTA)
                .read(DataType.AGGREGATE_HEART_RATE_SUMMARY)
                .read(DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY)
                .read(DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .read(DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(getStartTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)),
                        getEndTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)),
                        java.util.concurrent.TimeUnit.MILLISECONDS)
                .build();

        // Buckets go to showDataSet in order. A failure is only logged, so the charts from the
        // previous read stay on screen.
        Fitness.getHistoryClient(mAppContext, googleAccount).readData(readRequest)
                .addOnSuccessListener(dataReadResponse -> {
                    // showDataSet replaces every list, so if more than one bucket arrives, only
                    // the last bucket's data remains in the fields.
                    for (int i = 0; i < dataReadResponse.getBuckets().size(); i++) {
                        showDataSet(dataReadResponse.getBuckets().get(i));
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("TAGGGGG", "OnFailure() " + String.valueOf(e));
                });
    }

    /**
     * Turns one bucket into the per-metric lists by matching each data set's type name, then
     * requests a redraw.
     */
    private void showDataSet(Bucket bucket) {
        List<DataSet> dataSets = bucket.getDataSets();

        // Lists are replaced rather than cleared, so the previous day's data does not mix in.
        // Metrics missing from this bucket end up empty and their charts are hidden.
        stepsList = new ArrayList<>();
        sleepList = new ArrayList<>();
        distanceList = new ArrayList<>();
        basalList = new ArrayList<>();
        bpDList = new ArrayList<>();
        bpSList = new ArrayList<>();
        oxygenList = new ArrayList<>();
        bgList = new ArrayList<>();
        btList = new ArrayList<>();
        heartRateMinList = new ArrayList<>();
        heartRateMaxList = new ArrayList<>();

        for (DataSet dataSet: dataSets) {
            switch (dataSet.getDataType().getName()) {
                // Only the first data point is used. Its min and max become two entries with the
                // same start time, kept in step by index across the two lists.
                case "com.google.heart_rate.summary":
                    try {
                        if (dataSet.getDataPoints().size() > 0) {
                            ActivityModel activityModelmin = new ActivityModel();
                            activityModelmin.setDateTime(dataSet.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS));
                            activityModelmin.setType(dataSet.getDataType().getName());
                            activityModelmin.setValue(dataSet.getDataPoints().get(0).getValue(Field.FIELD_MIN).asFloat());
                            heartRateMinList.add(activityModelmin);

                            ActivityModel activityModelmax = new ActivityModel();
                            activityModelmax.setDateTime(dataSet.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS));
                            activityModelmax.setType(dataSet.getDataType().getName());
                            activityModelmax.setValue(dataSet.getDataPoints().get(0).getValue(Field.FIELD_MAX).asFloat());
                            heartRateMaxList.add(activityModelmax);
                        }
                    } catch (Exception e) {
                        // An exception here drops only this metric, and the loop goes on with the
                        // remaining data sets.
                        helper.addLogError(e);
                    }
                    break;

                // The basal summary's average field becomes the value.
                case "com.google.calories.bmr.summary":
                    try {
                        if (dataSet.getDataPoints().size() > 0) {
                            ActivityModel activityModel = new ActivityModel();
                            activityModel.setDateTime(dataSet.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS));
                            activityModel.setType(dataSet.getDataType().getName());
                            activityModel.setValue(dataSet.getDataPoints().get(0).getValue(Field.FIELD_AVERAGE).asFloat());
                            basalList.add(activityModel);
                        }
                    } catch (Exception e) {
                        helper.addLogError(e);
                    }
                    break;

                case "com.google.distance.delta":
                    try {
                        if (dataSet.getDataPoints().size() > 0) {
                            ActivityModel activityModel = new ActivityModel();
                            activityModel.setDateTime(dataSet.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS));
                            activityModel.setType(dataSet.getDataType().getName());
                            activityModel.setValue(dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).asFloat());
                            distanceList.add(activityModel);
                        }
                    } catch (Exception e) {
                        helper.addLogError(e);
                    }
                    break;

                case "com.google.step_count.delta":
                    try {
                        if (dataSet.getDataPoints().size() > 0) {
                            ActivityModel activityModel = new ActivityModel();
                            activityModel.setDateTime(dataSet.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS));
                            activityModel.setType(dataSet.getDataType().getName());
                            // Step counts are read as integers and stored as the model's value.
                            activityModel.setValue(dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt());
                            stepsList.add(activityModel);
                        }
                    } catch (Exception e) {
                        helper.addLogError(e);
                    }
                    break;

                case "com.google.activity.summary":
                    try {
                        // A time bucket names no activity. Each data point of the summary names
                        // one, and every sleep stage counts.
                        for (DataPoint dataPoint : dataSet.getDataPoints()) {
                            // Matching "sleep" as a substring catches every sleep stage name; each
                            // matching point contributes its duration field.
                            if (dataPoint.getValue(Field.FIELD_ACTIVITY).asActivity().contains("sleep")) {
                                ActivityModel activityModel = new ActivityModel();
                                activityModel.setDateTime(dataPoint.getStartTime(TimeUnit.MILLISECONDS));
                                activityModel.setType(dataSet.getDataType().getName());
                                activityModel.setValue(dataPoint.getValue(Field.FIELD_DURATION).asInt());
                                sleepList.add(activityModel);
                            }
                        }
                    } catch (Exception e) {
                        helper.addLogError(e);
                    }
                    break;

                default:
                    break;
            }
        }

        // Chart and view updates must happen on the UI thread. A page left before the read
        // answered has no activity and draws nothing.
        if (getActivity() == null) return;
        // The redraw reads the fields filled just above, so it must run after the loop. It also
        // reloads glucose from the database on each call.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupGlucoseGraph();
            }
        });
    }

    /**
     * next is enabled only while _date is before today. At today it is dimmed to half alpha and
     * disabled.
     */
    private void refreshList() {
        if (_date < UIUtil.getCurrentDate()) {
            next.setEnabled(true);
            next.setAlpha(1);
        } else {
            next.setAlpha(0.5f);
            next.setEnabled(false);
        }
        mealDate.setText(UIUtil.getStringFromDate(String.valueOf(_date)));
        // Reads the new day; the read's callback redraws the charts.
        accessGoogleFit(String.valueOf(_date));
    }

    /**
     * Full-screen dialog offered when the sync preference is off.
     */
    private void showDisableDialog() {
        final Dialog dialog = new Dialog(mAppContext, android.R.style.Theme_Material_DialogWhenLarge_NoActionBar);
        dialog.setContentView(R.layout.dialog_gf_sync_disabled);
        dialog.show();

        // Cancel navigates through loadCurrentFragment(0) and then closes the dialog.
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) mAppContext).loadCurrentFragment(0);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no stored email, an alert asks the user to log in and this dialog stays
                // open. Otherwise it navigates through loadCurrentFragment(14) and closes.
                if (SharedPrefsHelper.getEmail().isEmpty()) {
                    UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg), getResources().getString(R.string.youHaveToLogin));
                } else {
                    ((MainActivity) getActivity()).loadCurrentFragment(14);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so methods that run without a view, such as googleFitSignIn and showDisableDialog,
        // have a context.
        mAppContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Start of the given local day. month is Calendar's zero-based value, as passed from
     * cal.get(Calendar.MONTH).
     */
    private long getStartTime(int year, int month, int day) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Last millisecond of the same day, so the read window ends just before the next midnight.
     */
    private long getEndTime(int year, int month, int day) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * Builds the shared glucose overlay, redraws each metric chart whose list has data, and hides
     * the rest.
     */
    private void setupGlucoseGraph() {
        // Readings stored for the selected day, looked up by the same yyyyMMdd integer.
        List<GlucoseEntry> entries = helper.getGlucose24ReadingDateWise(_date);
        List<Entry> vals = new ArrayList<>();
        if (entries.size() > 0) {
            //Sort the list by timestamp.
            Collections.sort(entries, new Comparator<GlucoseEntry>() {
                // The charting library's line data sets expect entries in ascending x, and x comes
                // from the timestamp, so this ordering supplies that.
                @Override
                public int compare(GlucoseEntry o1, GlucoseEntry o2) {
                    return Long.compare(o1.getTimeStamp(), o2.getTimeStamp());
                }
            });

            for (int i = 0; i < entries.size(); i++) {
                GlucoseEntry entry = entries.get(i);
                // Converted to the user's display unit so it matches the left axis range.
                float glucoseValue = GlucoseUtil.toUnits(entry.getGlucoseValue());
                //Use the calibrated value when it is selected as base value and available.
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && entry.getxGlucoseCalibrated() > 0) {
                    // A calibrated value of zero or less counts as missing, so the raw reading is
                    // kept.
                    glucoseValue = GlucoseUtil.toUnits(entry.getxGlucoseCalibrated());
                }
                // x is minutes since the start of the day, matching the 0–1440 X axis; for
                // example, a reading at 06:30 gets x = 390.
                vals.add(new Entry(UIUtil.longToMinutesTillSOD(entry.getTimeStamp()), glucoseValue));
            }
        }

        // Stays true only if no metric chart is shown, in which case msgGF appears.
        boolean isNoData = true;
        if (stepsList != null && stepsList.size() > 0) {
            isNoData = false;
            stepsLayout.setVisibility(View.VISIBLE);
            addBarGraph(stepsChart, vals, stepsList, getString(R.string.steps));
        } else {
            stepsLayout.setVisibility(View.GONE);
        }

        if (sleepList != null && sleepList.size() > 0) {
            isNoData = false;
            sleepLayout.setVisibility(View.VISIBLE);
            addBarGraph(sleepChart, vals, sleepList, getString(R.string.sleep));
        } else {
            sleepLayout.setVisibility(View.GONE);
        }

        if (distanceList != null && distanceList.size() > 0) {
            isNoData = false;
            distanceLayout.setVisibility(View.VISIBLE);
            addBarGraph(distanceChart, vals, distanceList, getString(R.string.stepsDistance));
        } else {
            distanceLayout.setVisibility(View.GONE);
        }

        if (basalList != null && basalList.size() > 0) {
            isNoData = false;
            basalLayout.setVisibility(View.VISIBLE);
            addBarGraph(basalChart, vals, basalList, getString(R.string.bmr));
        } else {
            basalLayout.setVisibility(View.GONE);
        }

        if (btList != null && btList.size() > 0) {
            isNoData = false;
            btLayout.setVisibility(View.VISIBLE);
            addBarGraph(btChart, vals, btList, getString(R.string.bodyTemp));
        } else {
            btLayout.setVisibility(View.GONE);
        }

        // Visibility depends on the min list, and the max list is passed as the second series.
        if (heartRateMinList != null && heartRateMinList.size() > 0) {
            isNoData = false;
            heartRateLayout.setVisibility(View.VISIBLE);
            addScatterGraph(heartRateChart, vals, heartRateMinList, heartRateMaxList, "Min", "Max");
        } else {
            heartRateLayout.setVisibility(View.GONE);
        }

        if (bgList != null && bgList.size() > 0) {
            isNoData = false;
            bgLayout.setVisibility(View.VISIBLE);
            addLineGraph(bgChart, vals, bgList, getString(R.string.blood_glucose));
        } else {
            bgLayout.setVisibility(View.GONE);
        }

        if (oxygenList != null && oxygenList.size() > 0) {
            isNoData = false;
            oxygenLayout.setVisibility(View.VISIBLE);
            // Passing null as the second series draws a single set of points.
            addScatterGraph(oxygenChart, vals, oxygenList, null,
                    getString(R.string.oxygenSaturation), "");
        } else {
            oxygenLayout.setVisibility(View.GONE);
        }

        if (bpDList != null && bpDList.size() > 0) {
            isNoData = false;
            bpLayout.setVisibility(View.VISIBLE);
            addScatterGraph(bpChart, vals, bpDList, bpSList, "BloodPressureDiastolic", "BloodPressureSystolic");
        } else {
            bpLayout.setVisibility(View.GONE);
        }

        // Hidden as soon as any one chart has data.
        msgGF.setVisibility(isNoData ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws one stacked bar at the min's time, with min at the bottom and max on top. This happens
     * only when both values are above zero; otherwise the chart is left unchanged.
     */
    private void addStackedBarGraph(CombinedChart chart, List<Entry> dailyList, ActivityModel minList, ActivityModel maxList) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (dailyList.size() > 0) {
            dataSets.add(getDataSetDaily(dailyList));
        }

        List<BarEntry> entries = new ArrayList<>();
        if (minList.getValue() > 0 && maxList.getValue() > 0) {
            entries.add(new BarEntry(UIUtil.longToMinutesTillSOD(minList.getDateTime()), new float[]{minList.getValue(), maxList.getValue()}));

            BarDataSet barDataSet = new BarDataSet(entries, "");
            barDataSet.setDrawValues(true);
            barDataSet.setValueTextColor(getResources().getColor(R.color.main_color_4));
            barDataSet.setValueTextSize(10F);
            barDataSet.setColors(new int[]{getResources().getColor(R.color.main_color_1), getResources().getColor(R.color.RedBar)});
            barDataSet.setStackLabels(new String[]{"Min", "Max"});
            barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

            CombinedData data = new CombinedData();
            BarData bardata = new BarData(barDataSet);
            // Bar width is in X-axis units, which here means 20 minutes.
            bardata.setBarWidth(20);
            data.setData(bardata);
            data.setData(new LineData(dataSets));

            setUpChart(chart);
            chart.setData(data);
            chart.animate();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Plots minList as circles and maxList, when non-null and non-empty, as red circles, both on
     * the right axis, with the glucose line on the left. An empty minList leaves the chart
     * unchanged.
     */
    private void addScatterGraph(CombinedChart chart, List<Entry> dailyList, ArrayList<ActivityModel> minList,
                                 ArrayList<ActivityModel> maxList, String minText, String maxText) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (dailyList.size() > 0) {
            dataSets.add(getDataSetDaily(dailyList));
        }

        List<Entry> entries = new ArrayList<>();
        if (minList.size() > 0) {
            for (int i = 0; i < minList.size(); i++) {
                entries.add(new Entry(UIUtil.longToMinutesTillSOD(minList.get(i).getDateTime()), minList.get(i).getValue()));
            }

            ScatterDataSet scatterDataSetMin = new ScatterDataSet(entries, minText);
            scatterDataSetMin.setDrawValues(true);
            scatterDataSetMin.setValueTextColor(getResources().getColor(R.color.main_color_4));
            scatterDataSetMin.setColors(new int[]{getResources().getColor(R.color.color5)});
            scatterDataSetMin.setScatterShapeSize(15f);
            scatterDataSetMin.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            scatterDataSetMin.setAxisDependency(YAxis.AxisDependency.RIGHT);

            CombinedData data = new CombinedData();
            ArrayList<IScatterDataSet> scatterDataSets = new ArrayList<>();
            scatterDataSets.add(scatterDataSetMin);

            if (maxList != null && maxList.size() > 0) {
                List<Entry> entriesMax = new ArrayList<>();
                for (int i = 0; i < maxList.size(); i++) {
                    entriesMax.add(new Entry(UIUtil.longToMinutesTillSOD(minList.get(i).getDateTime()), maxList.get(i).getValue()));
                }

                ScatterDataSet scatterDataSetMax = new ScatterDataSet(entriesMax, maxText);
                scatterDataSetMax.setDrawValues(true);
                scatterDataSetMax.setValueTextColor(getResources().getColor(R.color.main_color_4));
                scatterDataSetMax.setColors(new int[]{Color.RED});
                scatterDataSetMax.setScatterShapeSize(15f);
                scatterDataSetMax.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
                scatterDataSetMax.setAxisDependency(YAxis.AxisDependency.RIGHT);
                scatterDataSets.add(scatterDataSetMax);
            }

            setUpChart(chart);
            // CombinedData holds one data object per kind, so the scatter data and the line data
            // are set separately and drawn together.
            data.setData(new ScatterData(scatterDataSets));
            data.setData(new LineData(dataSets));
            chart.setData(data);
            chart.setDrawValueAboveBar(false);
            chart.animate();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Adds the activity series to the same LineData as the glucose line, drawn red without circles
     * against the right axis. An empty list draws nothing.
     */
    private void addLineGraph(CombinedChart chart, List<Entry> dailyList, ArrayList<ActivityModel> activityList, String label) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (dailyList.size() > 0) {
            dataSets.add(getDataSetDaily(dailyList));
        }

        List<Entry> entries = new ArrayList<>();
        if (activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                entries.add(new Entry(UIUtil.longToMinutesTillSOD(activityList.get(i).getDateTime()), activityList.get(i).getValue()));
            }

            LineDataSet lineDataSet;
            lineDataSet = new LineDataSet(entries, label);
            lineDataSet.setDrawValues(true);
            lineDataSet.setValueTextColor(getResources().getColor(R.color.main_color_4));
            lineDataSet.setValueTextSize(10F);
            lineDataSet.setColors(new int[]{Color.RED});
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dataSets.add(lineDataSet);

            CombinedData data = new CombinedData();
            setUpChart(chart);
            data.setData(new LineData(dataSets));
            chart.setData(data);
            chart.animate();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Sums barList into 24 hourly totals and draws one bar for each hour with a positive total,
     * over the glucose line. Unlike the other builders, it sets chart data even when no bar
     * results.
     */
    private void addBarGraph(CombinedChart chart, List<Entry> dailyList, ArrayList<ActivityModel> barList, String label) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (dailyList.size() > 0) {
            dataSets.add(getDataSetDaily(dailyList));
        }

        // Totals are ints, so each += truncates. For example, distances 2.7 then 3.6 leave 2, then
        // 5.
        int hour0 = 0;
        int hour1 = 0;
        int hour2 = 0;
        int hour3 = 0;
        int hour4 = 0;
        int hour5 = 0;
        int hour6 = 0;
        int hour7 = 0;
        int hour8 = 0;
        int hour9 = 0;
        int hour10 = 0;
        int hour11 = 0;
        int hour12 = 0;
        int hour13 = 0;
        int hour14 = 0;
        int hour15 = 0;
        int hour16 = 0;
        int hour17 = 0;
        int hour18 = 0;
        int hour19 = 0;
        int hour20 = 0;
        int hour21 = 0;
        int hour22 = 0;
        int hour23 = 0;

        List<BarEntry> entries = new ArrayList<>();
        if (barList.size() > 0) {
            // Sum the values per hour of the day (time as HHmm)
            for (int i = 0; i < barList.size(); i++) {
                ActivityModel activityModel = barList.get(i);
                // t is HHmm: 14:35 gives 1435 and lands in hour14. Values outside 0 to 2400 match
                // no branch and are dropped.
                int t = UIUtil.longTo24Hour(activityModel.getDateTime());

                if (t >= 0 && t < 100) {
                    hour0 += activityModel.getValue();
                } else if (t >= 100 && t < 200) {
                    hour1 += activityModel.getValue();
                } else if(t >= 200 && t < 300) {
                    hour2 += activityModel.getValue();
                } else if(t >= 300 && t < 400) {
                    hour3 += activityModel.getValue();
                } else if(t >= 400 && t < 500) {
                    hour4 += activityModel.getValue();
                } else if(t >= 500 && t < 600) {
                    hour5 += activityModel.getValue();
                } else if(t >= 600 && t < 700) {
                    hour6 += activityModel.getValue();
                } else if(t >= 700 && t < 800) {
                    hour7 += activityModel.getValue();
                } else if(t >= 800 && t < 900) {
                    hour8 += activityModel.getValue();
                } else if(t >= 900 && t < 1000) {
                    hour9 += activityModel.getValue();
                } else if(t >= 1000 && t < 1100) {
                    hour10 += activityModel.getValue();
                } else if(t >= 1100 && t < 1200) {
                    hour11 += activityModel.getValue();
                } else if(t >= 1200 && t < 1300) {
                    hour12 += activityModel.getValue();
                } else if(t >= 1300 && t < 1400) {
                    hour13 += activityModel.getValue();
                } else if(t >= 1400 && t < 1500) {
                    hour14 += activityModel.getValue();
                } else if(t >= 1500 && t < 1600) {
                    hour15 += activityModel.getValue();
                } else if(t >= 1600 && t < 1700) {
                    hour16 += activityModel.getValue();
                } else if(t >= 1700 && t < 1800) {
                    hour17 += activityModel.getValue();
                } else if(t >= 1800 && t < 1900) {
                    hour18 += activityModel.getValue();
                } else if(t >= 1900 && t < 2000) {
                    hour19 += activityModel.getValue();
                } else if(t >= 2000 && t < 2100) {
                    hour20 += activityModel.getValue();
                } else if(t >= 2100 && t < 2200) {
                    hour21 += activityModel.getValue();
                } else if(t >= 2200 && t < 2300) {
                    hour22 += activityModel.getValue();
                } else if(t >= 2300 && t <= 2400) {
                    hour23 += activityModel.getValue();
                }
            }

            // Each bar sits in the middle of its hour (minutes of the day)
            if (hour0 > 0) {
                // A bar's x is hour × 60 + 30; for example, hour 14 sits at 870.
                entries.add(new BarEntry(30, hour0));
            }

            if (hour1 > 0) {
                entries.add(new BarEntry(90, hour1));
            }

            if (hour2 > 0) {
                entries.add(new BarEntry(150, hour2));
            }

            if (hour3 > 0) {
                entries.add(new BarEntry(210, hour3));
            }

            if (hour4 > 0) {
                entries.add(new BarEntry(270, hour4));
            }

            if (hour5 > 0) {
                entries.add(new BarEntry(330, hour5));
            }

            if (hour6 > 0) {
                entries.add(new BarEntry(390, hour6));
            }

            if (hour7 > 0) {
                entries.add(new BarEntry(450, hour7));
            }

            if (hour8 > 0) {
                entries.add(new BarEntry(510, hour8));
            }

            if (hour9 > 0) {
                entries.add(new BarEntry(570, hour9));
            }

            if (hour10 > 0) {
                entries.add(new BarEntry(630, hour10));
            }

            if (hour11 > 0) {
                entries.add(new BarEntry(690, hour11));
            }

            if (hour12 > 0) {
                entries.add(new BarEntry(750, hour12));
            }

            if (hour13 > 0) {
                entries.add(new BarEntry(810, hour13));
            }

            if (hour14 > 0) {
                entries.add(new BarEntry(870, hour14));
            }

            if (hour15 > 0) {
                entries.add(new BarEntry(930, hour15));
            }

            if (hour16 > 0) {
                entries.add(new BarEntry(990, hour16));
            }

            if (hour17 > 0) {
                entries.add(new BarEntry(1050, hour17));
            }

            if (hour18 > 0) {
                entries.add(new BarEntry(1110, hour18));
            }

            if (hour19 > 0) {
                entries.add(new BarEntry(1170, hour19));
            }

            if (hour20 > 0) {
                entries.add(new BarEntry(1230, hour20));
            }

            if (hour21 > 0) {
                entries.add(new BarEntry(1290, hour21));
            }

            if (hour22 > 0) {
                entries.add(new BarEntry(1350, hour22));
            }

            if (hour23 > 0) {
                entries.add(new BarEntry(1410, hour23));
            }
        }

        // Built even from an empty entry list, so the chart then shows only the glucose line.
        BarDataSet barSet = new BarDataSet(entries, label);
        barSet.setDrawValues(true);
        barSet.setValueTextColor(getResources().getColor(R.color.main_color_4));
        barSet.setValueTextSize(10F);
        barSet.setColors(new int[]{Color.RED});
        barSet.setBarBorderWidth(5F);
        barSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        barSet.setBarBorderColor(Color.RED);

        CombinedData data = new CombinedData();
        BarData bardata = new BarData(barSet);
        data.setData(bardata);
        data.setData(new LineData(dataSets));

        setUpChart(chart);
        chart.setData(data);
        chart.animate();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Each chart gets its own LineDataSet, but every one wraps the same vals list built in
     * setupGlucoseGraph.
     */
    private LineDataSet getDataSetDaily(List<Entry> vals) {
        // glucose line on the left axis
        LineDataSet set1;
        set1 = new LineDataSet(vals, getString(R.string.blood_glucose));
        // Uses the left axis, whose fixed range setupYAxis chooses from the glucose unit.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        set1.setColor(Color.BLUE);
        set1.setLineWidth(5);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);

        return set1;
    }

    /**
     * Shared styling and axis setup; each builder calls it before setting its data.
     */
    private void setUpChart(CombinedChart chart) {
        // no description text
        Description desc = chart.getDescription();
        desc.setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);
        // disable scaling and dragging
        chart.setDragDecelerationFrictionCoef(0.9f);
        // Drag and scale are off so the whole day stays in view, while touch stays on for
        // highlighting values.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setBackgroundColor(getResources().getColor(R.color.main_color_4));

        // Minimum size in pixels.
        chart.setMinimumWidth(700);
        chart.setMinimumHeight(400);
        chart.setDrawBorders(true);
        chart.setBorderWidth(1);

        setupXAxis(chart);
        setupYAxis(chart);

        // Lets the right axis follow the data, while the X and left axes keep the fixed ranges set
        // above.
        chart.setAutoScaleMinMaxEnabled(true);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(true);
        chart.setExtraBottomOffset(10f);
        // Shown by a chart that has no data set.
        chart.setNoDataText(mAppContext.getString(R.string.noGlucoseReadings));
        Legend l = chart.getLegend();
        l.setEnabled( true );
    }

    /**
     * X axis setup, minutes of the day
     */
    private void setupXAxis(CombinedChart chart){
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(13f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // Nine forced labels over 0–1440 place one label every 180 minutes, that is, every three
        // hours.
        xAxis.setLabelCount(9, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(24 * 60);
        xAxis.removeAllLimitLines();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // value is minutes of the day, rounded to a whole minute before formatting.
                return UIUtil.reportsTimeValue(Math.round(value));
            }
        });

    }

    /**
     * Left and right Y axis setup
     */
    private void setupYAxis(CombinedChart chart) {
        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setEnabled(true);
        leftYAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftYAxis.setTextColor(Color.BLACK);
        leftYAxis.setTextSize(10f);
        leftYAxis.setTypeface(Typeface.DEFAULT_BOLD);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawLabels(true);
        // Five forced labels split the range into quarters, for example 0, 100, 200, 300 and 400
        // in mg/dL.
        leftYAxis.setLabelCount(5, true);

        // Fixed range per unit, so the glucose overlay uses the same scale on every chart.
        if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MG_DL)) {
            leftYAxis.setAxisMinimum(0f);
            leftYAxis.setAxisMaximum(400f);
            leftYAxis.setGranularity(1f);
        } else {
            leftYAxis.setAxisMinimum(0f);
            leftYAxis.setAxisMaximum(22.2f);
            leftYAxis.setGranularity(0.01f);
        }

        leftYAxis.setGranularityEnabled(true);
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            // The unit is read once when this formatter is created. A unit change shows up only on
            // the next setUpChart call, which creates a new formatter.
            private boolean inMMOLL = SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L);
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if(inMMOLL) {
                    // mmol/L labels keep two decimals, for example 5.55 for the second quarter
                    // mark.
                    return String.format("%.2f", value);
                } else {
                    return String.format("%d", (int)value);
                }
            }
        });


        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(true);
        rightYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightYAxis.setTextColor(Color.BLACK);
        rightYAxis.setTextSize(10f);
        rightYAxis.setTypeface(Typeface.DEFAULT_BOLD);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawLabels(true);
        rightYAxis.setLabelCount(5, true);

        // The right axis starts at zero and its top follows the activity data.
        rightYAxis.setAxisMinimum(0f);
        leftYAxis.setGranularity(1f);

        rightYAxis.setGranularityEnabled(true);
        rightYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels are cut to whole numbers, so 12.8 shows as 12.
                return String.format("%d", (int)value);
            }
        });
    }
}
