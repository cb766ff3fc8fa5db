/*
 * Reads Google Fit data and posts it to the server, with the account stored on one shared
 * instance. buildFitnessClient requests read access for the four aggregate types and stores the
 * account. fetchUserGoogleFitData reads one day in one daily bucket, asynchronously and only for
 * the switched-on types. On success, sendHealthData turns the points into a JSON array and posts
 * it through HttpsRequestTask, with this object as callback. Errors and server replies are written
 * to the database log, not thrown.
 */
package com.ralrobex.champions.utility;

import android.content.Context;

import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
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
import com.google.android.gms.fitness.result.DataReadResponse;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the user's Google Fit data of whole days and sends it to the server ("addHealthData").
 * Only the types whose Share switch is on are read; a day with no data sends nothing.
 */
public class GoogleFitCall implements OnTaskComplition {

    // Share switch key (the HealthData name in the settings), the Fit type read for it and the
    // field sent. Step counts are whole numbers, the other fields decimals.
    private static final String[] KEYS = {SharedPrefsHelper.HKQuantityTypeIdentifierStepCount,
            SharedPrefsHelper.HKQuantityTypeIdentifierDistanceWalkingRunning,
            SharedPrefsHelper.HKQuantityTypeIdentifierHeartRate, SharedPrefsHelper.HKQuantityTypeIdentifierBodyMass};
    /**
     * KEYS, TYPES and FIELDS are parallel arrays: index i links a Share key, the type read and the
     * field sent, so a new type needs an entry at the same index in all three.
     */
    private static final DataType[] TYPES = {DataType.AGGREGATE_STEP_COUNT_DELTA, DataType.AGGREGATE_DISTANCE_DELTA,
            DataType.AGGREGATE_HEART_RATE_SUMMARY, DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY};
    /**
     * FIELD_STEPS picks the integer branch in sendHealthData; the FIELD_AVERAGE entries are sent
     * as floats.
     */
    private static final Field[] FIELDS = {Field.FIELD_STEPS, Field.FIELD_DISTANCE, Field.FIELD_AVERAGE, Field.FIELD_AVERAGE};

    private static GoogleFitCall instance;
    private final Context mContext;
    private final BluConDataBaseHelper helper = BluConDataBaseHelper.getInstance();
    private GoogleSignInAccount googleAccount;

    private GoogleFitCall(Context context) {
        mContext = context;
    }

    public static GoogleFitCall getInstance(Context context) {
        if (instance == null) {
            // The application context is stored because the instance is static and kept for later
            // calls.
            instance = new GoogleFitCall(context.getApplicationContext());
        }
        return instance;
    }

    public void buildFitnessClient() {
        buildFitnessClient(false, null);
    }

    /**
     * Takes the account with read access to every type that can be synced; with isSync, each
     * given day ("yyyy-MM-dd") is then read and sent.
     */
    public void buildFitnessClient(boolean isSync, List<String> dates) {
        FitnessOptions.Builder builder = FitnessOptions.builder();
        for (DataType type : TYPES) {
            builder.addDataType(type, FitnessOptions.ACCESS_READ);
        }
        // The account is cached in googleAccount, so later fetches reuse it instead of rebuilding
        // the options.
        googleAccount = GoogleSignIn.getAccountForExtension(mContext, builder.build());
        // With isSync false or a null list, only the account is set and nothing is read.
        if (isSync && dates != null) {
            for (String date : dates) {
                fetchUserGoogleFitData(date);
            }
        }
    }

    public void fetchUserGoogleFitData(String date) {
        // Lets a fetch run before buildFitnessClient was ever called.
        if (googleAccount == null) {
            buildFitnessClient();
        }
        try {
            DataReadRequest.Builder builder = new DataReadRequest.Builder();
            boolean anySelected = false;
            for (int i = 0; i < TYPES.length; i++) {
                if (SharedPrefsHelper.getBoolean(KEYS[i], false)) {
                    builder.read(TYPES[i]);
                    anySelected = true;
                }
            }
            // With every Share switch off, neither a read nor a post happens.
            if (!anySelected) {
                return;
            }
            Calendar day = Calendar.getInstance();
            // The date is parsed as local midnight. Start is that instant, and the end is one
            // millisecond before the next midnight, so the range is one calendar day and the daily
            // bucket yields one bucket. A bad date throws and is logged in the catch.
            day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            long start = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            DataReadRequest request = builder.bucketByTime(1, TimeUnit.DAYS)
                    .setTimeRange(start, day.getTimeInMillis() - 1, TimeUnit.MILLISECONDS)
                    .build();
            // The read is asynchronous: the method returns at once, and date is captured for the
            // success callback. Read failures go to the log through addLogError.
            Fitness.getHistoryClient(mContext, googleAccount).readData(request)
                    .addOnSuccessListener(response -> sendHealthData(date, response))
                    .addOnFailureListener(helper::addLogError);
        } catch (Exception e) {
            helper.addLogError(e);
        }
    }

    /**
     * Posts every point read as {type, time, value}, with the day it belongs to.
     */
    private void sendHealthData(String date, DataReadResponse response) {
        try {
            JSONArray healthData = new JSONArray();
            for (Bucket bucket : response.getBuckets()) {
                for (DataSet dataSet : bucket.getDataSets()) {
                    for (int i = 0; i < TYPES.length; i++) {
                        // Data sets whose type name matches no TYPES entry are skipped; a match
                        // gives the index used for KEYS and FIELDS.
                        if (!TYPES[i].getName().equals(dataSet.getDataType().getName())) {
                            continue;
                        }
                        for (DataPoint point : dataSet.getDataPoints()) {
                            JSONObject item = new JSONObject();
                            item.put("type", KEYS[i]);
                            // The bucket's start time in milliseconds, so points of one day share
                            // the day's start.
                            item.put("time", point.getStartTime(TimeUnit.MILLISECONDS));
                            item.put("value", FIELDS[i] == Field.FIELD_STEPS ? point.getValue(FIELDS[i]).asInt() : point.getValue(FIELDS[i]).asFloat());
                            healthData.put(item);
                        }
                    }
                }
            }
            // A day that yields no points posts nothing.
            if (healthData.length() == 0) {
                return;
            }
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("token", SharedPrefsHelper.getLoginToken())
                    .add("date", date)
                    .add("health_data", healthData.toString())
                    .build();
            // Passing this makes the reply arrive in success or failure below.
            new HttpsRequestTask(mContext, false, this, "addHealthData", requestBody).execute();
        } catch (Exception e) {
            helper.addLogError(e);
        }
    }

    @Override
    public void success(Context context, JSONObject output, String apiName) {
        // Replies are only logged; nothing is retried or stored beyond the log.
        helper.addLogEntry(apiName + ": " + output);
    }

    @Override
    public void failure(Context context, JSONObject output, String apiName) {
        helper.addLogEntry(apiName + " failed: " + output);
    }
}
