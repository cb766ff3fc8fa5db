/*
 * A RecyclerView adapter that shows one row per event and works out that event's scores while the
 * row is bound. Each bind reads the glucose readings in the event's time window and stores an A1C
 * score, a time-in-range score and the last glucose value in the database. It also starts Google
 * Fit reads for steps, average heart rate and heart points. Their callbacks arrive later, store
 * the heart rate, heart rate score, activity score and step total, and update the row only if its
 * tag still holds the same event id. Every score passes through getRoundOfInt, which divides by 8
 * and rounds, so a formula's 100–200 output is stored as roughly 13–25. The show-activity dialog
 * draws the event's glucose line and overlays it on a Fit steps bar chart and a heart rate scatter
 * chart; rename, refresh and sort reload the list from the database.
 */
package com.ralrobex.champions.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.fragments.HomePageFragment;
import com.ralrobex.champions.model.ActivityModel;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.FitnessScorecheck;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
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
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.GoalsReadRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

// Lists events and computes the per-event scores (A1C, time in range, heart rate, activity)
// from glucose readings and Google Fit data, storing them in the database.

@SuppressWarnings("ALL")
public class
EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {
    /**
     * The four finalRoundOf fields hold scores after getRoundOfInt, and finalHeartRate holds a
     * truncated average heart rate. Each is only the most recent value written by any row or
     * callback. Every bind and every Fit reply overwrites them, so none of them belongs to one
     * particular event; the values that matter are the ones written to the database next to each
     * assignment.
     */
    int finalRoundOfA1C = 0;
    int finalRoundOfTIR = 0;
    int finalRoundOfHeartRateScore = 0;
    int finalRoundOfActivityScore = 0;
    int finalHeartRate = 0;
    /**
     * Set to true in the constructor and replaced on each refreshList call. sortList and the
     * rename dialog's reload read it, so they fetch the same set of events that was last loaded.
     */
    public boolean isPastEve;
    /**
     * Starts as the list handed to the constructor and is replaced, not edited, by refreshList and
     * sortList with a fresh list from the database. Click listeners read it at click time rather
     * than at bind time.
     */
    ArrayList<EventData> eventsList;
    BluConDataBaseHelper bluConDataBaseHelper;
    Context context;

    /**
     * Stays null until SetFitnessScorecheck is called. Row, start-time, end-time and rename clicks
     * all pass the clicked event to its rowClick.
     */
    FitnessScorecheck objFitnessScorecheck;


    /**
     * The Google Fit account is built here once, so every later history or goals read, both while
     * binding and in the activity dialog, uses the same googleAccount. Because binding can start
     * right after construction, the account must exist before the first bind.
     */
    public EventAdapter(Context context, ArrayList<EventData> items) {
        isPastEve = true;
        this.context = context;
        eventsList = items;
        bluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        googleFitSignIn();
    }

    @NonNull
    @Override
    public EventAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        // Attaching it here as well would give the view two parents.
        View retVal = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);
        return new EventAdapter.ViewHolder(retVal);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull EventAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Binding does more than display. Each call rewrites the event's A1C, time in range, last
        // glucose, heart rate and activity values in the database and starts Google Fit reads.
        // Every rebind while scrolling repeats all of this, and the Fit results arrive later and
        // write into this holder's views only while it still shows the same event.
        EventData eventData = eventsList.get(position);
        // The event id is stored as the tag on both views that the asynchronous Fit callbacks
        // write to. A recycled holder gets the new event's id here, so a late reply for the event
        // the holder showed before fails the tag check and leaves the new row's text alone.
        holder.eventName.setText(eventData.getEventName());
        holder.totalSteps.setTag(eventData.getId());
        holder.heartRateValue.setTag(eventData.getId());

        long eventStartTimeStamp = eventData.getEventStartTimestamp();
        long eventEndTimeStamp = eventData.getEventEndTimestamp();
        // An event that is still running has an end timestamp of zero or below. The current time
        // is used as its end for every query and Fit read below. The end-time text further down
        // still checks the original field, so a running event shows an empty end time and a
        // visible stop button.
        if (eventEndTimeStamp <= 0) {
            eventEndTimeStamp = System.currentTimeMillis();
        }
        long finalEventEndTimeStamp = eventEndTimeStamp;

        //==============================================================================================
        // here we check eventdata has glucoseavg and totalsteps or not ( if post_status = 0 then no )
        //==============================================================================================
        if (eventData.getKEY_POST_STATUS() == 0) {
            // not stored yet, so read them from the glucose readings and Google Fit
            float lstGlucose = bluConDataBaseHelper.getLastGlucoseReading(eventStartTimeStamp, finalEventEndTimeStamp);
            // The raw reading is passed through GlucoseUtil.toUnits before it is formatted. Unlike
            // the database write further down, this path shows the result even when no reading
            // exists in the window.
            String glucoseValue = GlucoseUtil.getValueString(GlucoseUtil.toUnits(lstGlucose));
            holder.glucoseValue.setText(glucoseValue);
            // The step count arrives later from Google Fit. Until then the TextView keeps whatever
            // text the recycled holder last had, because nothing is set here.
            getTotalSteps(eventData.getId(), eventStartTimeStamp, finalEventEndTimeStamp, holder.totalSteps);

        } else // if post_status = 1 then yes
        {
            // glucose and steps are stored on the event
            try {
                // The stored average is shown as stored, without the toUnits conversion used in
                // the other branch. Each value is read in its own try, so a failure on one still
                // lets the other one display.
                holder.glucoseValue.setText(String.valueOf(eventData.getGlucose_avg()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                holder.totalSteps.setText(String.valueOf(eventData.getEventTotalSteps()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // endif

        //==============================================================================================
        // we are getting like a1c and timeInRange value and store in respectiveevent  finally inserted in database
        //==============================================================================================
        ArrayList<GlucoseEntry> list = new ArrayList<>(BluConDataBaseHelper.getInstance().getGlucoseReading(eventStartTimeStamp, finalEventEndTimeStamp));
        // Both helpers signal that they could not compute a value with the text "NA". Any other
        // text must parse as a number, or parseFloat and parseDouble throw and the rest of the
        // bind does not run.
        String a1cAverage = GlucoseUtil.getEstimatedA1C(list);
        String timeInRange = GlucoseUtil.getTimeInTarget(list);

        if (!a1cAverage.equals("NA")) {
            // The A1C path runs estimate, then A1C_Formula (100 to 200), then getRoundOfInt
            // (divide by 8 and round). An estimate of 5.5 gives 200 and is stored as 25. An
            // estimate of 7.2 gives 100, then 12.5, which Math.round turns into 13.
            finalRoundOfA1C = getRoundOfInt(A1C_Formula(Float.parseFloat(a1cAverage)));
            BluConDataBaseHelper.getInstance().updateEventa1cValue(eventData.getId(), finalRoundOfA1C);
        }

        if (!timeInRange.equals("NA")) {
            // Time in range is doubled before the divide-by-8 rounding. A value of 75 becomes 150,
            // then 18.75, and is stored as 19. A value of 100 becomes 200 and is stored as 25, the
            // same top as the A1C score.
            double aDouble = Double.parseDouble(timeInRange) * 2.0;
            finalRoundOfTIR = getRoundOfInt(aDouble);
            BluConDataBaseHelper.getInstance().updateEventTimeInRange(eventData.getId(), finalRoundOfTIR);
        }

        //==============================================================================================
        // lastGlucose value stored in DataBase
        //==============================================================================================
        float lastGlucose = bluConDataBaseHelper.getLastGlucoseReading(eventStartTimeStamp, finalEventEndTimeStamp);
        // A reading of exactly 0 is treated as "no reading". In that case the stored last glucose
        // is left as it is rather than being overwritten with 0.
        if (lastGlucose != 0.0f) {
            BluConDataBaseHelper.getInstance().updateEventLastGlucose(eventData.getId(), lastGlucose);
        }

        //==============================================================================================
        //  Fixed value, the result is only logged
        //==============================================================================================
        double luckyNumber = 19.122347476;
        getRoundOfInt(luckyNumber);

        //==============================================================================================
        // get avg heart rate = and heart rate score formula called and stored in db
        //==============================================================================================
        getAverageHeartRate(eventData.getId(), eventStartTimeStamp, finalEventEndTimeStamp, holder.heartRateValue);

        //==============================================================================================
        // get avg activity points from google fit + activity score formula called and stored in db
        //==============================================================================================
        getActivityPoints(eventData.getId(), eventStartTimeStamp, finalEventEndTimeStamp, holder.heartRateValue);


        // The start text uses the raw start timestamp, which binding never changes.
        holder.eventStartTime.setText(String.format("Start: %s", UIUtil.getEventDateTime24Hour(eventStartTimeStamp)));

        // Both branches set the visibility and the text because the holder is reused. Dropping
        // either branch would let a recycled row keep the stop button or end time of the event it
        // showed before.
        if (eventData.getEventEndTimestamp() > 0) {
            holder.stopEvent.setVisibility(View.GONE);
            holder.eventEndTime.setText(String.format("End: %s", UIUtil.getEventDateTime24Hour(finalEventEndTimeStamp)));
        } else {
            holder.stopEvent.setVisibility(View.VISIBLE);
            holder.eventEndTime.setText("");
        }

        holder.stopEvent.setOnClickListener(view -> {
            bluConDataBaseHelper.addLogEntry("stopEvent pressed.");
            // The end time is written straight to the event's database row. This listener does not
            // reload eventsList itself.
            bluConDataBaseHelper.addEventDataEndTime(eventData.getId(), System.currentTimeMillis());
            HomePageFragment.changeButton(true, false);
        });

        holder.showActivity.setOnClickListener(view -> {
            bluConDataBaseHelper.addLogEntry("Show activity pressed.");
            // The raw end timestamp is passed, including zero or below for a running event.
            // showActivityDialog applies the same current-time substitution itself.
            showActivityDialog(eventData.getEventStartTimestamp(), eventData.getEventEndTimestamp(), eventData.getEventName());
        });

        // The position is captured at bind time, but the list is read at click time. After
        // refreshList or sortList swaps the list, the same position points into the new list. The
        // try/catch absorbs failures such as an unset callback or a position outside the new list.
        holder.eventStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EventData objEventData = eventsList.get(position);
                    objFitnessScorecheck.rowClick(objEventData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.eventEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EventData objEventData = eventsList.get(position);
                    objFitnessScorecheck.rowClick(objEventData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This row listener has no try/catch, unlike the time listeners. SetFitnessScorecheck must
        // therefore have been called before a row can be clicked, or the click throws.
        holder.rowMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventData objEventData = eventsList.get(position);
                objFitnessScorecheck.rowClick(objEventData);
            }
        });


        // The rename dialog opens and the row click is reported at once, before the user has
        // confirmed any new name. The name passed to the dialog comes from the list as it is at
        // click time.
        holder.eventNameEdit.setOnClickListener(view -> {
            bluConDataBaseHelper.addLogEntry("eventNameEdit pressed.");
            EventData eventDataToEdit = eventsList.get(position);
            showEditNameDialog(eventDataToEdit.getId(), eventDataToEdit.getEventName());

            objFitnessScorecheck.rowClick(eventDataToEdit);

        });
    }

    private void showActivityDialog(long eventStartTimeStamp, long eventEndTimeStamp, String eventName) {
        // The fullscreen dialog is shown before its views are looked up. The glucose chart is
        // filled right away, while the steps and heart rate charts are filled only when the
        // asynchronous Fit read returns.
        Dialog showActivityDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        showActivityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showActivityDialog.setContentView(R.layout.dialog_show_activity);
        showActivityDialog.show();
        CombinedChart stepsChart = showActivityDialog.findViewById(R.id.stepsChart);
        CombinedChart heartRateChart = showActivityDialog.findViewById(R.id.heartRateChart);
        showActivityDialog.findViewById(R.id.backToHome).setOnClickListener(view -> {
            showActivityDialog.cancel();
        });
        TextView eventNameTextView = showActivityDialog.findViewById(R.id.eventName);
        eventNameTextView.setText(eventName);

        CombinedChart glucoseLineChart = showActivityDialog.findViewById(R.id.glucoseLineChart);
        long localEventEndTimeStamp = eventEndTimeStamp;

        // Same rule as in binding: a running event is charted up to the current time.
        if (localEventEndTimeStamp <= 0) {
            localEventEndTimeStamp = System.currentTimeMillis();
        }

        List<GlucoseEntry> glucoseEntries = bluConDataBaseHelper.getGlucoseReading(eventStartTimeStamp, localEventEndTimeStamp);
        List<Entry> glucoseLineEntries = new ArrayList<>();
        if (glucoseEntries.size() > 0) {
            // Readings are sorted by timestamp so the glucose line's x values ascend, which the
            // chart library's line data sets expect.
            Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                @Override
                public int compare(GlucoseEntry u1, GlucoseEntry u2) {
                    return Long.compare(u1.getTimeStamp(), u2.getTimeStamp());
                }
            });

            for (int i = 0; i < glucoseEntries.size(); i++) {
                GlucoseEntry glucoseEntry = glucoseEntries.get(i);
                // Each value is first converted with toUnits. When SharedPrefsHelper returns
                // "calibratedValue" for the "baseValue" key, a calibrated reading above 0 replaces
                // the raw value. A calibrated value of 0 or below keeps the raw one.
                float glucoseValue = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                    if (glucoseEntry.getxGlucoseCalibrated() > 0)
                        glucoseValue = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                }
                // The x value is the reading's time mapped by UIUtil.longToMinutesTillSOD. The
                // scatter points use the same mapping for their x, so the series share one axis.
                glucoseLineEntries.add(new Entry(UIUtil.longToMinutesTillSOD(glucoseEntry.getTimeStamp()), glucoseValue));
            }
            // The glucose chart is drawn only when there is at least one reading. The Fit charts
            // are still requested below even with no readings, and they then draw without a
            // glucose line.
            addLineGraph(glucoseLineChart, glucoseLineEntries);
        }
        // The glucose entries are passed on so the steps and heart rate charts can draw the same
        // line next to their own data.
        accessGoogleFit(eventStartTimeStamp, localEventEndTimeStamp, stepsChart, heartRateChart, glucoseLineEntries);
    }

    private void addLineGraph(CombinedChart lineChart, List<Entry> glucoseLineEntries) {
        // If no entries are given, the chart still receives a LineData, just with no data sets.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (glucoseLineEntries.size() > 0) {
            LineDataSet setLine = UIUtil.getDataSetDaily(context, glucoseLineEntries);
            dataSets.add(setLine);
        }
        CombinedData combinedLineData = new CombinedData();
        // setUpChart runs before setData. notifyDataSetChanged and invalidate then make the chart
        // recompute and redraw with the new data.
        UIUtil.setUpChart(context, lineChart, false);
        combinedLineData.setData(new LineData(dataSets));
        lineChart.setData(combinedLineData);
        lineChart.animate();
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    //==============================================================================================
    // here we get the Google Fit account with read access to steps, heart rate and heart points
    //==============================================================================================
    GoogleSignInAccount googleAccount;

    private void googleFitSignIn() {

        // The account is requested for read access to these four data types. The history reads and
        // the goals read in this class all pass the account built from these options.
        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_HEART_POINTS, FitnessOptions.ACCESS_READ)
                        .build();
        // getAccountForExtension builds the account for these options without showing any sign-in
        // screen. No permission check happens in this class before the reads are made.
        googleAccount = GoogleSignIn
                .getAccountForExtension(context, fitnessOptions);
    }

    private void getTotalSteps(int eventID, long eventStartTimeStamp, long finalEventEndTimeStamp, TextView totalSteps) {

        // A one-element array lets the success lambda add to the count, because a local variable
        // captured by a lambda must be effectively final.
        final int[] totalStepsForEvent = {0};
        // The event window is split into one bucket per day. An event spanning midnight gives two
        // buckets and both counts are summed, so 3000 and 1200 give 4200.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(eventStartTimeStamp, finalEventEndTimeStamp, TimeUnit.MILLISECONDS)
                .build();

        Fitness.getHistoryClient(context, googleAccount)  ///getting Object
                .readData(readRequest)
                .addOnSuccessListener(response -> {

                    Log.e("KKK", "onSuccess: size :- " + response.getBuckets());
                    // All my responses are here from response object
                    //  and you can easily get DataSet form response as below
                    Log.e("TAG_F", "onSuccess: size " + response.getBuckets().size());

                    for (int i = 0; i < response.getBuckets().size(); i++) {
                        Bucket bucket = response.getBuckets().get(i);

                        Log.e("DEEP", "onSuccess:  bucket.getDataSets().size() " + bucket.getDataSets().toString());

                        // Only the first data set of each bucket is read. The name check below
                        // skips data points of any type other than step count delta.
                        List<DataPoint> dataPoints = bucket.getDataSets().get(0).getDataPoints();
                        for (DataPoint dataPoint : dataPoints) {
                            String name = dataPoint.getDataType().getName();
                            if (name.equalsIgnoreCase("com.google.step_count.delta")) {
                                for (Field field : dataPoint.getDataType().getFields()) {
                                    if (field.getName().equalsIgnoreCase("steps")) {
                                        // The step count is added once for each field of the type
                                        // whose name is "steps".
                                        totalStepsForEvent[0] += dataPoint.getValue(Field.FIELD_STEPS).asInt();
                                    }
                                }
                            }
                        }
                    }
                    // The count is shown only if this TextView's tag still holds this event's id,
                    // so a recycled row showing another event keeps its own text.
                    if (Integer.valueOf(eventID).equals(totalSteps.getTag())) {
                        totalSteps.setText(String.valueOf(totalStepsForEvent[0]));
                    }
                    // On every successful read the total is stored for this event, even when it is
                    // 0 and even when the row now shows a different event.
                    BluConDataBaseHelper.getInstance().updateEventTotalSteps(eventID, totalStepsForEvent[0]);
                })
                .addOnFailureListener(e -> {
                    // Show Error here
                });

    }

    /**
     * Heart points read from Google Fit for the event, and the heart points goal.
     */
    static float[] heartRatePoint = {0f};
    /**
     * Both values are static, so every adapter instance and every pending read shares them.
     * FormulaForActivityScore uses whatever they hold when a goal reply arrives, which may already
     * have been written by another event's read.
     */
    static float heartRateGoal;

    private void getActivityPoints(int eventID, long eventStartTimeStamp, long finalEventEndTimeStamp, TextView totalSteps) {

        // Heart points are aggregated into one bucket per day. Server queries are enabled, so data
        // that is not stored on the device can also be returned.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_HEART_POINTS, DataType.AGGREGATE_HEART_POINTS)
                .bucketByTime(1, TimeUnit.DAYS)
                .enableServerQueries()
                .setTimeRange(eventStartTimeStamp, finalEventEndTimeStamp, TimeUnit.MILLISECONDS)
                .build();

        Fitness.getHistoryClient(context, googleAccount)
                .readData(readRequest)
                .addOnSuccessListener(response -> {

                    for (int i = 0; i < response.getBuckets().size(); i++) {
                        Bucket bucket = response.getBuckets().get(i);

                        List<DataPoint> list = bucket.getDataSets().get(0).getDataPoints();
                        for (DataPoint dataPoint : list) {

                            Field field;
                            // Only heart_minutes summary points are used. For each one, the first
                            // field of its type is taken as the event's heart points.
                            if (dataPoint.getDataType().getName().equalsIgnoreCase("com.google.heart_minutes.summary"))
                            {
                                List<Field> fields = dataPoint.getDataType().getFields();

                                field = fields.get(0);
                                // The value is written to the shared static before the goal
                                // request starts. The score computed in the goal callback uses
                                // this value only if no other read replaces it in the meantime.
                                heartRatePoint[0] = dataPoint.getValue(field).asFloat();

                                // A goals read is started for every matching data point. An event
                                // spanning two days therefore makes two goal requests, and each
                                // reply writes a score for this event; the last one to arrive is
                                // the score left in the database.
                                GoalsReadRequest goalRequest = new GoalsReadRequest.Builder()
                                        .addDataType(DataType.TYPE_HEART_POINTS)
                                        .build();

                                Fitness.getGoalsClient(context, googleAccount)
                                        .readCurrentGoals(goalRequest)
                                        .addOnSuccessListener(goals -> {

                                            // Only the first current heart points goal is used.
                                            // With no goal, nothing is stored for this event.
                                            Optional<Goal> first = goals.stream().findFirst();

                                            /**
                                             * Assuming getMetricObjective gives the heart points goal
                                             */
                                            if (first.isPresent()) {
                                                heartRateGoal = (float) first.get().getMetricObjective().getValue();

                                                // HERE WE STORE ACTIVITY POINT TO DB
                                                finalRoundOfActivityScore = getRoundOfInt(FormulaForActivityScore());
                                                // For example, 15 heart points against a goal of 150
                                                // gives 110 from the formula and is stored as 14.
                                                BluConDataBaseHelper.getInstance().updateEventActivitySummery(eventID, finalRoundOfActivityScore);
                                            }

                                        })
                                        .addOnFailureListener(e -> {

                                        });

                                continue;
                            }

                        } // end For
                    } // end For

                }).addOnFailureListener(e -> {
            // Show Error here
        });
    }

    /**
     * The score is 100 plus the heart points as a percentage of the goal, capped at 200, and it is
     * read from the two static fields rather than from parameters. 15 points against a goal of 150
     * is 10%, giving 110, which getRoundOfInt turns into 13.75 and then 14. 300 points against 150
     * is 200%, so 300 is capped to 200 and stored as 25. No points gives 100 and then 13.
     */
    private static int FormulaForActivityScore() {
        // finding percentage of the event's activity points w.r.t. the heart points goal
        float acual_activity_perc_herath = heartRatePoint[0] / heartRateGoal * 100f;
        // getting final score
        float final_score = 100 + acual_activity_perc_herath;
        if (final_score >= 200) {
            final_score = 200;
        }
        // With a goal of 0, the float division above produces infinity or NaN rather than an
        // exception. This check returns 0 instead of that result.
        if (heartRateGoal == 0) {
            // avoiding divide by zero
            return 0;
        } else {
            // The cast truncates, so 110.7 becomes 110.
            return (int) final_score;

        }
    }

    /**
     * Scores the average heart rate against age-based resting heart rate ranges.
     *
     * @param hr_agv average heart rate
     * @return the score, or 0 when the age is unknown
     */
    private float getHeartRateScore(float hr_agv) {
        // get age
        int age = getAge();   // based upon age we set the score for average heart rate
        // -1 stays when no band matches. That covers ages up to 18, an age below 0 from a birth
        // date in the future, and averages outside every band, such as 40 or below in the youngest
        // group. These cases are scored like 0, so they still return 100, not 0.
        int hr_score = -1;

        // An age of 0 comes from getAge when the stored date could not be parsed or the person is
        // under one year old. In that case the score is 0, which getRoundOfInt stores as 0.
        if (age != 0) {
            // In every band the lower bound is exclusive and the upper bound inclusive. In this
            // group an average of exactly 56 scores 6 and 56.5 scores 5. For age 30, an average of
            // 60 falls in the 55–61 band of the next group and scores 5.
            if (age > 18 && age <= 25) {
                if (hr_agv > 40 && hr_agv <= 56) {
                    hr_score = 6;
                } else if (hr_agv > 56 && hr_agv <= 61) {
                    hr_score = 5;
                } else if (hr_agv > 61 && hr_agv <= 65) {
                    hr_score = 4;
                } else if (hr_agv > 65 && hr_agv <= 69) {
                    hr_score = 3;
                } else if (hr_agv > 69 && hr_agv <= 73) {
                    hr_score = 2;
                } else if (hr_agv > 73 && hr_agv <= 81) {
                    hr_score = 1;
                } else if (hr_agv > 81) {
                    hr_score = 0;
                }
            } else if (age > 25 && age <= 35) {
                if (hr_agv > 44 && hr_agv <= 55) {
                    hr_score = 6;
                } else if (hr_agv > 55 && hr_agv <= 61) {
                    hr_score = 5;
                } else if (hr_agv > 61 && hr_agv <= 65) {
                    hr_score = 4;
                } else if (hr_agv > 65 && hr_agv <= 69) {
                    hr_score = 3;
                } else if (hr_agv > 70 && hr_agv <= 73) {
                    hr_score = 2;
                } else if (hr_agv > 74 && hr_agv <= 81) {
                    hr_score = 1;
                } else if (hr_agv > 81) {
                    hr_score = 0;
                }
            } else if (age > 35 && age <= 45) {
                if (hr_agv > 47 && hr_agv <= 56) {
                    hr_score = 6;
                } else if (hr_agv > 56 && hr_agv <= 62) {
                    hr_score = 5;
                } else if (hr_agv > 62 && hr_agv <= 66) {
                    hr_score = 4;
                } else if (hr_agv > 66 && hr_agv <= 70) {
                    hr_score = 3;
                } else if (hr_agv > 70 && hr_agv <= 75) {
                    hr_score = 2;
                } else if (hr_agv > 75 && hr_agv <= 82) {
                    hr_score = 1;
                } else if (hr_agv > 82) {
                    hr_score = 0;
                }
            } else if (age > 45 && age <= 55) {
                if (hr_agv > 49 && hr_agv <= 58) {
                    hr_score = 6;
                } else if (hr_agv > 58 && hr_agv <= 63) {
                    hr_score = 5;
                } else if (hr_agv > 63 && hr_agv <= 67) {
                    hr_score = 4;
                } else if (hr_agv > 67 && hr_agv <= 71) {
                    hr_score = 3;
                } else if (hr_agv > 71 && hr_agv <= 76) {
                    hr_score = 2;
                } else if (hr_agv > 76 && hr_agv <= 83) {
                    hr_score = 1;
                } else if (hr_agv > 83) {
                    hr_score = 0;
                }
            } else if (age > 55 && age <= 65) {
                if (hr_agv > 51 && hr_agv <= 56) {
                    hr_score = 6;
                } else if (hr_agv > 56 && hr_agv <= 61) {
                    hr_score = 5;
                } else if (hr_agv > 61 && hr_agv <= 67) {
                    hr_score = 4;
                } else if (hr_agv > 67 && hr_agv <= 71) {
                    hr_score = 3;
                } else if (hr_agv > 71 && hr_agv <= 75) {
                    hr_score = 2;
                } else if (hr_agv > 75 && hr_agv <= 81) {
                    hr_score = 1;
                } else if (hr_agv > 81) {
                    hr_score = 0;
                }
            } else if (age > 65) {
                if (hr_agv > 52 && hr_agv <= 55) {
                    hr_score = 6;
                } else if (hr_agv > 55 && hr_agv <= 61) {
                    hr_score = 5;
                } else if (hr_agv > 61 && hr_agv <= 65) {
                    hr_score = 4;
                } else if (hr_agv > 65 && hr_agv <= 69) {
                    hr_score = 3;
                } else if (hr_agv > 69 && hr_agv <= 73) {
                    hr_score = 2;
                } else if (hr_agv > 73 && hr_agv <= 79) {
                    hr_score = 1;
                } else if (hr_agv > 79) {
                    hr_score = 0;
                }
            }
            Log.e("DOB", "Heartratescore :- " + hr_score);

            // The band score is scaled to 0–100, so a band score of 6 gives a return of 200 and a
            // score of 0, like the unmatched -1, gives a return of 100.
            int final_score1 = Math.max(hr_score, 0) * 100 / 6;
            // A band score of 5 gives 5 × 100 / 6 = 83 in integer division, so 183 is returned and
            // getRoundOfInt stores it as 23.
            return 100 + final_score1;
        } else {
            return 0;
        }
    }


    /**
     * Returns age.
     *
     * @return the age in years from the stored date of birth, or 0 if it cannot be parsed
     */
    private int getAge() {
        // The age stays 0 when parsing fails, because the ParseException is caught with no other
        // action.
        int age = 0;
        Date dob = null;
        try {
            // The stored date must follow the yyyy-MM-dd pattern, or ParseException is thrown and
            // caught. SimpleDateFormat is lenient by default, so an out-of-range day rolls over
            // into the next month instead of failing.
            dob = new SimpleDateFormat("yyyy-MM-dd").parse(SharedPrefsHelper.getDob());
        } catch (ParseException e) {
        }
        if (dob != null) {
            // Date.getYear counts years from 1900, so 1900 is added back on both sides. One year
            // is taken off when this year's birthday has not come yet.
            Date now = new Date();
            // The deprecated Date getters read fields in the device's default time zone, for both
            // the birth date and now.
            age = (dob.getYear() + 1900);
            age = (now.getYear() + 1900) - age;
            if (now.getMonth() < dob.getMonth()
                    || (now.getMonth() == dob.getMonth() && now.getDate() < dob.getDate())) {
                age--;
            }
        }
        return age;
    }


    private void getAverageHeartRate(int eventID, long eventStartTimeStamp, long finalEventEndTimeStamp, TextView heartRateValue) {

        // A one-element array holds the average so the success lambda can write to it. Each
        // summary point overwrites it in turn.
        float[] heartRateAvg = {0f};
        // Heart rate is read as a per-day summary over the event window. Server queries are
        // enabled, as for heart points.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_HEART_RATE_BPM, DataType.AGGREGATE_HEART_RATE_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .enableServerQueries()
                .setTimeRange(eventStartTimeStamp, finalEventEndTimeStamp, TimeUnit.MILLISECONDS)
                .build();

        Fitness.getHistoryClient(context, googleAccount)
                .readData(readRequest)
                .addOnSuccessListener(response -> {

                    for (int i = 0; i < response.getBuckets().size(); i++) {
                        Bucket bucket = response.getBuckets().get(i);

                        List<DataPoint> list = bucket.getDataSets().get(0).getDataPoints();
                        for (DataPoint dataPoint : list) {

                            Field field;
                            if (dataPoint.getDataType().getName().equalsIgnoreCase("com.google.heart_rate.summary"))
                            {
                                List<Field> fields = dataPoint.getDataType().getFields();

                                // The first field of the heart_rate summary type is taken as the
                                // event's average heart rate. This value is shown, scored and
                                // stored.
                                field = fields.get(0);
                                heartRateAvg[0] = dataPoint.getValue(field).asFloat();
                                // The tag check is evaluated once and then used for both text
                                // updates below, so a recycled row showing another event is left
                                // untouched.
                                boolean sameEvent = Integer.valueOf(eventID).equals(heartRateValue.getTag());
                                if (sameEvent) {
                                    // The value is first shown with its decimals, such as 72.5. If
                                    // it is not zero, the line further down replaces it with the
                                    // truncated 72.
                                    heartRateValue.setText(String.valueOf(heartRateAvg[0]));
                                }

                                // For an average of zero no heart rate score is written and the
                                // text stays "0.0", but a heart rate of 0 is still stored below.
                                if (heartRateAvg[0] != 0) {
                                    // using hart_rate score finding formula call here
                                    finalRoundOfHeartRateScore = getRoundOfInt(getHeartRateScore(heartRateAvg[0]));
                                    BluConDataBaseHelper.getInstance().updateEventHeartRateScore(eventID, finalRoundOfHeartRateScore);
                                    if (sameEvent) {
                                        heartRateValue.setText(String.valueOf((int) heartRateAvg[0]));
                                    }
                                }
                                // The cast truncates. With two day buckets each summary point
                                // writes in turn, so the last point processed is the heart rate
                                // left in the database.
                                finalHeartRate = (int) heartRateAvg[0];
                                BluConDataBaseHelper.getInstance().updateEventHeartRate(eventID, finalHeartRate);
                            }
                        }
                    }

                }).addOnFailureListener(e -> {
            // Show Error here
        });
    }

    private void accessGoogleFit(long eventStartTimeStamp, long finalEventEndTimeStamp, final CombinedChart stepsChart, final CombinedChart heartRateChart, final List<Entry> glucoseLineEntries) {
        // The three aggregates share one request. Each day bucket returns one data set per
        // aggregate, and showDataSet tells them apart by data point type name.
        DataReadRequest readRequest =
                new DataReadRequest.Builder()
                        // The data request can specify multiple data types to return, effectively
                        // combining multiple data queries into one call.
                        .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                        .aggregate(DataType.TYPE_HEART_RATE_BPM, DataType.AGGREGATE_HEART_RATE_SUMMARY)  // min/max/avg heart rate summary
                        .aggregate(DataType.TYPE_HEART_POINTS, DataType.AGGREGATE_HEART_POINTS)
                        // Analogous to a "Group By" in SQL, defines how data should be aggregated.
                        // bucketByTime allows for a time span, whereas bucketBySession would allow
                        // bucketing by "sessions", which would need to be defined in code.
                        .bucketByTime(1, TimeUnit.DAYS)
                        .setTimeRange(eventStartTimeStamp, finalEventEndTimeStamp, TimeUnit.MILLISECONDS)
                        .build();

        // Each data set is handed to showDataSet on its own. Every call that finds steps or heart
        // summaries sets that chart's data again, so the chart shows the last such data set
        // processed.
        Fitness.getHistoryClient(context, googleAccount)
                .readData(readRequest)
                .addOnSuccessListener(response -> {
                    // All my responses are here from response object
                    //  and you can easily get DataSet form response as below
                    for (int i = 0; i < response.getBuckets().size(); i++) {
                        Bucket bucket = response.getBuckets().get(i);
                        for (int j = 0; j < bucket.getDataSets().size(); j++) {
                            DataSet dataSet = bucket.getDataSets().get(j);
                            showDataSet(dataSet, stepsChart, heartRateChart, glucoseLineEntries);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    // Show Error here
                });

    }

    @SuppressLint("NewApi")
    private void showDataSet(final DataSet dataSet, final CombinedChart stepsChart, final CombinedChart heartRateChart, final List<Entry> glucoseLineEntries) {
        // These lists are local to one data set, so points from different data sets or different
        // day buckets are never merged into one chart.
        ArrayList<ActivityModel> stepsModel = new ArrayList<>();
        ArrayList<ActivityModel> maxModel = new ArrayList<>();
        ArrayList<ActivityModel> minModel = new ArrayList<>();
        ArrayList<Float> heartRateValues = new ArrayList<>();

        Log.e("NICK", "onSuccess:  dataSet.getDataPoints().get(0) " + dataSet.getDataPoints().size());
        List<DataPoint> activityList = dataSet.getDataPoints();
        for (DataPoint activity : activityList) {
            ActivityModel activityModel;
            String name = activity.getDataType().getName();
            // Each step point becomes one model with its start time and step count. Points of
            // other types either go to the heart rate branch or are ignored.
            if (name.equalsIgnoreCase("com.google.step_count.delta")) {
                for (Field field : activity.getDataType().getFields()) {
                    if (field.getName().equalsIgnoreCase("steps")) {
                        activityModel = new ActivityModel();
                        activityModel.setDateTime(activity.getStartTime(TimeUnit.MILLISECONDS));
                        activityModel.setType(activity.getDataType().getName());
                        activityModel.setValue(activity.getValue(Field.FIELD_STEPS).asInt());
                        stepsModel.add(activityModel);
                    }
                }
            } else if (name.equalsIgnoreCase("com.google.heart_rate.summary")) {
                // heartRateValues collects the type's field values in field order, and indexes 2
                // and 1 are read below. The summary type must therefore have at least three
                // fields, or get(2) throws.
                for (Field field : activity.getDataType().getFields()) {
                    heartRateValues.add(activity.getValue(field).asFloat());
                }

                // maxModel and minModel are filled in pairs with the same start time, so they
                // always have equal sizes and matching times. addScatterGraph relies on this when
                // it takes x values from one list and y values from the other.
                activityModel = new ActivityModel();
                activityModel.setDateTime(activity.getStartTime(TimeUnit.MILLISECONDS));
                activityModel.setType(dataSet.getDataType().getName());
                activityModel.setValue(heartRateValues.get(2));
                maxModel.add(activityModel);

                activityModel = new ActivityModel();
                activityModel.setDateTime(activity.getStartTime(TimeUnit.MILLISECONDS));
                activityModel.setType(dataSet.getDataType().getName());
                activityModel.setValue(heartRateValues.get(1));
                minModel.add(activityModel);
            }


        }

        // Each chart is updated only when points of its kind exist, so a data set of another type
        // leaves that chart untouched.
        if (stepsModel.size() > 0) {
            addBarGraph(stepsChart, glucoseLineEntries, stepsModel, context.getString(R.string.steps));
        }

        if (maxModel.size() > 0) {
            // Only maxModel is checked because minModel always has the same size.
            addScatterGraph(heartRateChart, glucoseLineEntries, maxModel, minModel, "Min", "Max");
        }
    }

    private void addScatterGraph
            (final CombinedChart heartRateChart, final List<Entry> glucoseLineEntries, final ArrayList<ActivityModel> stepsModel, final ArrayList<ActivityModel> stepsModelMin, String legendScatterName, String legendScatterNameMax) {
        // The glucose line, when there is one, is built first so it can share the combined chart
        // with the scatter points.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (glucoseLineEntries.size() > 0) {
            LineDataSet setLine = UIUtil.getDataSetDaily(context, glucoseLineEntries);
            dataSets.add(setLine);
        }

        List<Entry> scatterEntries = new ArrayList<>();
        // The whole chart setup lies inside this check. When the first list is empty, the chart is
        // not set up and gets no data.
        if (stepsModel.size() > 0) {
            for (int i = 0; i < stepsModel.size(); i++) {
                // The x value uses longToMinutesTillSOD, the same mapping as the glucose line, so
                // the points line up with it in time.
                scatterEntries.add(new Entry(UIUtil.longToMinutesTillSOD(stepsModel.get(i).getDateTime()), stepsModel.get(i).getValue()));
            }

            ScatterDataSet set1Scatter = new ScatterDataSet(scatterEntries, legendScatterName);
            set1Scatter.setDrawValues(true);
            set1Scatter.setValueTextColor(context.getResources().getColor(R.color.main_color_4));
            set1Scatter.setColors(new int[]{context.getResources().getColor(R.color.color5)});
            set1Scatter.setScatterShapeSize(15);
            set1Scatter.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            // Both scatter sets are drawn against the right axis.
            set1Scatter.setAxisDependency(YAxis.AxisDependency.RIGHT);

            CombinedData combinedScatterData = new CombinedData();
            ArrayList<IScatterDataSet> scatterDataSets = new ArrayList<>();
            scatterDataSets.add(set1Scatter);

            // The second set takes each x value from the first list at the same index. This works
            // only because the two lists are built in pairs.
            if (stepsModelMin != null && stepsModelMin.size() > 0) {
                List<Entry> scatterEntriesMax = new ArrayList<>();
                for (int i = 0; i < stepsModelMin.size(); i++) {
                    scatterEntriesMax.add(new Entry(UIUtil.longToMinutesTillSOD(stepsModel.get(i).getDateTime()), stepsModelMin.get(i).getValue()));
                }
                ScatterDataSet set2Scatter = new ScatterDataSet(scatterEntriesMax, legendScatterNameMax);

                set2Scatter.setDrawValues(true);
                set2Scatter.setValueTextColor(context.getResources().getColor(R.color.main_color_4));
                set2Scatter.setColors(new int[]{Color.RED});
                set2Scatter.setScatterShapeSize(15);
                set2Scatter.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
                set2Scatter.setAxisDependency(YAxis.AxisDependency.RIGHT);
                scatterDataSets.add(set2Scatter);
            }


            UIUtil.setUpChart(context, heartRateChart, true);
            // CombinedData keeps scatter data and line data in separate slots, so the second
            // setData adds the line instead of replacing the scatter points.
            combinedScatterData.setData(new ScatterData(scatterDataSets));
            combinedScatterData.setData(new LineData(dataSets));
            heartRateChart.setData(combinedScatterData);
            heartRateChart.setDrawValueAboveBar(false);
            heartRateChart.animate();
            heartRateChart.notifyDataSetChanged();
            heartRateChart.invalidate();
        }
    }

    private void addBarGraph(CombinedChart stepsChart, List<Entry> glucoseLineEntries, final ArrayList<ActivityModel> stepsModel, String legendName) {
        // The glucose line is added beside the bars in the same way as in the scatter chart.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        if (glucoseLineEntries.size() > 0) {
            LineDataSet setLine = UIUtil.getDataSetDaily(context, glucoseLineEntries);
            dataSets.add(setLine);
        }

        List<BarEntry> glucoseBarEntries = new ArrayList<>();
        if (stepsModel.size() > 0) {
            // The 24 counters are hour buckets keyed on the value from UIUtil.longTo24Hour,
            // compared in steps of 100 per hour. A value of 1345 falls in the 1300 bucket, and an
            // exact 2400 is counted in the last one.
            float xvalue;
            int totalStepsIn0000 = 0;
            int totalStepsIn0100 = 0;
            int totalStepsIn0200 = 0;
            int totalStepsIn0300 = 0;
            int totalStepsIn0400 = 0;
            int totalStepsIn0500 = 0;
            int totalStepsIn0600 = 0;
            int totalStepsIn0700 = 0;
            int totalStepsIn0800 = 0;
            int totalStepsIn0900 = 0;
            int totalStepsIn1000 = 0;
            int totalStepsIn1100 = 0;
            int totalStepsIn1200 = 0;
            int totalStepsIn1300 = 0;
            int totalStepsIn1400 = 0;
            int totalStepsIn1500 = 0;
            int totalStepsIn1600 = 0;
            int totalStepsIn1700 = 0;
            int totalStepsIn1800 = 0;
            int totalStepsIn1900 = 0;
            int totalStepsIn2000 = 0;
            int totalStepsIn2100 = 0;
            int totalStepsIn2200 = 0;
            int totalStepsIn2300 = 0;
            ActivityModel activityModel;
            for (int i = 0; i < stepsModel.size(); i++) {
                activityModel = stepsModel.get(i);
                int from24 = UIUtil.longTo24Hour(activityModel.getDateTime());
                if (from24 >= 0 && from24 < 100) {
                    totalStepsIn0000 += activityModel.getValue();
                } else if (from24 >= 100 && from24 < 200) {
                    totalStepsIn0100 += activityModel.getValue();
                } else if (from24 >= 200 && from24 < 300) {
                    totalStepsIn0200 += activityModel.getValue();
                } else if (from24 >= 300 && from24 < 400) {
                    totalStepsIn0300 += activityModel.getValue();
                } else if (from24 >= 400 && from24 < 500) {
                    totalStepsIn0400 += activityModel.getValue();
                } else if (from24 >= 500 && from24 < 600) {
                    totalStepsIn0500 += activityModel.getValue();
                } else if (from24 >= 600 && from24 < 700) {
                    totalStepsIn0600 += activityModel.getValue();
                } else if (from24 >= 700 && from24 < 800) {
                    totalStepsIn0700 += activityModel.getValue();
                } else if (from24 >= 800 && from24 < 900) {
                    totalStepsIn0800 += activityModel.getValue();
                } else if (from24 >= 900 && from24 < 1000) {
                    totalStepsIn0900 += activityModel.getValue();
                } else if (from24 >= 1000 && from24 < 1100) {
                    totalStepsIn1000 += activityModel.getValue();
                } else if (from24 >= 1100 && from24 < 1200) {
                    totalStepsIn1100 += activityModel.getValue();
                } else if (from24 >= 1200 && from24 < 1300) {
                    totalStepsIn1200 += activityModel.getValue();
                } else if (from24 >= 1300 && from24 < 1400) {
                    totalStepsIn1300 += activityModel.getValue();
                } else if (from24 >= 1400 && from24 < 1500) {
                    totalStepsIn1400 += activityModel.getValue();
                } else if (from24 >= 1500 && from24 < 1600) {
                    totalStepsIn1500 += activityModel.getValue();
                } else if (from24 >= 1600 && from24 < 1700) {
                    totalStepsIn1600 += activityModel.getValue();
                } else if (from24 >= 1700 && from24 < 1800) {
                    totalStepsIn1700 += activityModel.getValue();
                } else if (from24 >= 1800 && from24 < 1900) {
                    totalStepsIn1800 += activityModel.getValue();
                } else if (from24 >= 1900 && from24 < 2000) {
                    totalStepsIn1900 += activityModel.getValue();
                } else if (from24 >= 2000 && from24 < 2100) {
                    totalStepsIn2000 += activityModel.getValue();
                } else if (from24 >= 2100 && from24 < 2200) {
                    totalStepsIn2100 += activityModel.getValue();
                } else if (from24 >= 2200 && from24 < 2300) {
                    totalStepsIn2200 += activityModel.getValue();
                } else if (from24 >= 2300 && from24 <= 2400) {
                    // The upper bound is inclusive only in this last bucket, so a value of exactly
                    // 2400 is not dropped.
                    totalStepsIn2300 += activityModel.getValue();
                }
            }
            // Each bar sits at the hour's start in minutes plus 30: hour 0 at 30 and hour 13 at 13
            // × 60 + 30 = 810. This places it mid-hour on the same minute scale as the glucose
            // line. Hours with no steps get no bar.
            if (totalStepsIn0000 > 0) {
                xvalue = 30;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0000));
            }
            if (totalStepsIn0100 > 0) {
                xvalue = 90;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0100));
            }
            if (totalStepsIn0200 > 0) {
                xvalue = 150;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0200));
            }
            if (totalStepsIn0300 > 0) {
                xvalue = 210;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0300));
            }
            if (totalStepsIn0400 > 0) {
                xvalue = 270;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0400));
            }
            if (totalStepsIn0500 > 0) {
                xvalue = 330;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0500));
            }
            if (totalStepsIn0600 > 0) {
                xvalue = 390;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0600));
            }
            if (totalStepsIn0700 > 0) {
                xvalue = 450;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0700));
            }

            if (totalStepsIn0800 > 0) {
                xvalue = 510;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0800));
            }
            if (totalStepsIn0900 > 0) {
                xvalue = 570;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn0900));
            }
            if (totalStepsIn1000 > 0) {
                xvalue = 630;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1000));
            }
            if (totalStepsIn1100 > 0) {
                xvalue = 690;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1100));
            }
            if (totalStepsIn1200 > 0) {
                xvalue = 750;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1200));
            }
            if (totalStepsIn1300 > 0) {
                xvalue = 810;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1300));
            }
            if (totalStepsIn1400 > 0) {
                xvalue = 870;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1400));
            }
            if (totalStepsIn1500 > 0) {
                xvalue = 930;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1500));
            }

            if (totalStepsIn1600 > 0) {
                xvalue = 990;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1600));
            }
            if (totalStepsIn1700 > 0) {
                xvalue = 1050;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1700));
            }
            if (totalStepsIn1800 > 0) {
                xvalue = 1110;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1800));
            }
            if (totalStepsIn1900 > 0) {
                xvalue = 1170;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn1900));
            }
            if (totalStepsIn2000 > 0) {
                xvalue = 1230;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn2000));
            }
            if (totalStepsIn2100 > 0) {
                xvalue = 1290;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn2100));
            }
            if (totalStepsIn2200 > 0) {
                xvalue = 1350;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn2200));
            }
            if (totalStepsIn2300 > 0) {
                xvalue = 1410;
                glucoseBarEntries.add(new BarEntry(xvalue, totalStepsIn2300));
            }

        }

        // If no hour has steps, the BarDataSet is empty, but the chart is still set up and given
        // data.
        BarDataSet set1 = new BarDataSet(glucoseBarEntries, legendName);
        set1.setDrawValues(true);
        set1.setValueTextColor(context.getResources().getColor(R.color.main_color_4));

        set1.setValueTextSize(10);
        set1.setColors(new int[]{Color.RED});
        set1.setBarBorderWidth(5);
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setBarBorderColor(Color.RED);

        final CombinedData data = new CombinedData();
        // As in the scatter chart, the bar and line data fill separate slots of the CombinedData,
        // so setting both keeps both.
        data.setData(new BarData(set1));
        data.setData(new LineData(dataSets));

        // setUpChart runs before setData, in the same order as in the other charts.
        UIUtil.setUpChart(context, stepsChart, true);

        stepsChart.setData(data);
        stepsChart.animate();
        stepsChart.notifyDataSetChanged();
        stepsChart.invalidate();
    }


    private void showEditNameDialog(int eventID, String eventName) {
        // Only this event's id is held by the listeners below. The dialog does not touch the row
        // directly; the reload after saving shows the new name.
        Dialog dialogEditEventName = new Dialog(context, android.R.style.Theme_Material_Dialog);
        dialogEditEventName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEditEventName.setContentView(R.layout.dialog_update_event_name);
        dialogEditEventName.show();

        EditText eventNameEditText = dialogEditEventName.findViewById(R.id.eventNameEdit);
        // The field is prefilled with the current name, so pressing done without editing saves the
        // same name again.
        eventNameEditText.setText(eventName);

        dialogEditEventName.findViewById(R.id.cancelDialog).setOnClickListener(view -> {
            dialogEditEventName.cancel();
        });

        dialogEditEventName.findViewById(R.id.doneDialog).setOnClickListener(view -> {
            // Whatever text is in the field is saved, including an empty name. The list is then
            // reloaded with the last loaded past or current setting so the row shows the change,
            // and the dialog closes last.
            BluConDataBaseHelper.getInstance().updateEventName(eventID, eventNameEditText.getText().toString());
            refreshList(isPastEve);
            dialogEditEventName.cancel();
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list was last assigned, so it changes only after
        // refreshList or sortList.
        return eventsList.size();
    }

    // reloads the past or current events from the database and redraws the list
    public void refreshList(boolean isPastEvents) {
        // The flag is kept so that later sortList calls and rename reloads query the same set of
        // events.
        isPastEve = isPastEvents;
        // The returned list replaces the old one entirely. notifyDataSetChanged rebinds every
        // visible row, which repeats the database writes and Fit reads done in onBindViewHolder.
        eventsList = bluConDataBaseHelper.getEventsData(isPastEvents);
        notifyDataSetChanged();
    }

    // reloads the events from the database in the given order and redraws the list
    public void sortList(String order) {
        // The order string is passed straight to getEventsData together with the last loaded past
        // or current setting. Its accepted values are defined by that helper.
        eventsList = bluConDataBaseHelper.getEventsData(isPastEve, order);
        notifyDataSetChanged();
    }


    // sets the row click callback
    public void SetFitnessScorecheck(FitnessScorecheck objTest) {
        // Replaces any earlier callback. The adapter holds only one callback at a time.
        objFitnessScorecheck = objTest;
    }

    /**
     * Holds the row's views, found once per inflated row, so binding does not have to search the
     * layout again. totalSteps and heartRateValue also carry the event-id tags that the Fit
     * callbacks check.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView eventName;
        TextView eventStartTime;
        TextView eventEndTime;
        Button stopEvent;
        ImageButton eventNameEdit;
        Button showActivity;
        TextView glucoseValue;
        TextView totalSteps;
        TextView heartRateValue;

        LinearLayout rowMain;

        public ViewHolder(View itemView) {
            super(itemView);
            eventName = itemView.findViewById(R.id.eventName);
            eventStartTime = itemView.findViewById(R.id.eventStartTime);
            eventEndTime = itemView.findViewById(R.id.eventEndTime);
            stopEvent = itemView.findViewById(R.id.stopEvent);
            eventNameEdit = itemView.findViewById(R.id.eventNameEdit);
            showActivity = itemView.findViewById(R.id.showActivity);
            glucoseValue = itemView.findViewById(R.id.glucoseValue);
            totalSteps = itemView.findViewById(R.id.totalSteps);
            heartRateValue = itemView.findViewById(R.id.heartRateValue);
            rowMain = itemView.findViewById(R.id.rowMain);
        }
    }

    /**
     * Every stored score passes through this method, so changing the divisor changes all stored
     * scores at once. 200 becomes 25, 100 becomes 12.5 and then 13, and 183 becomes 22.875 and
     * then 23.
     */
    public int getRoundOfInt(double final_score) {
        double aDouble = final_score / 8; //MAX. SCORE . HERE WE USE 8 AND CHANGE ACCORDING TO FORMULA

        // Math.round rounds halves upward, including for negatives, so 12.5 gives 13 and -0.5
        // gives 0.
        int final_score1_main = (int) Math.round(aDouble);
        // this will take int value like 7.5 to 8 & 7.1 to 7 without change
        Log.e("USINGMATH", "VALUE IS :- " + aDouble);
        Log.e("USINGMATH", "final VALUE IS :- " + final_score1_main);
        return final_score1_main;
    }

    /**
     * Formula for A1C
     *
     * @param a1c estimated A1C
     * @return the A1C score
     */
    public double A1C_Formula(float a1c) {
        // Every branch below overwrites this initial value.
        double final_score = 0.0;

        // The float is compared with the double 5.7. A float parsed from "5.7" is slightly below
        // the double 5.7, so it lands in this branch and scores 200, stored as 25.
        if (a1c <= 5.7) {
            final_score = 200;
        } else {
            // Above 5.7 and up to 6.4 the score drops by 12 for each point of a1c. For example, 6.0
            // gives 100 + 0.5 × 12 = 106, stored as 13. Above 6.4 the score stays at 100.
            if (a1c >= 5.7 && a1c <= 6.4) {
                // Just below the top of this range, an estimate of 6.3 gives 100 + 0.2 × 12 =
                // 102.4. getRoundOfInt turns that into 12.8 and then 13.
                final_score = 100 + ((6.5 - a1c) * 12);
            } else {
                final_score = 100;
            }
        }

        return final_score;
    }
}
