package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.model.DailyPattern;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.CalenderEvent;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.android.gms.wearable.DataMap;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite helper for the GlucoseData table. It also queues pending readings and notes for upload to
 * the server and to NightScout.
 */
public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition {

    /**
     * Builds one summary of positive readings whose Time lies between startDate and endDate (both
     * inclusive) and whose Timestamp is at least startTime. The calibrated value is used when that
     * preference is set and the value is positive.
     */
    public ArrayList<DailyPattern> getGlucoseReadingForDailyPatternReport(int startDate, int endDate, long startTime) {
        float currentXGlucose = 0;
        float currentGlucose;
        long currentTimeStamp;
        float sum = 0;
        float maxReading = 0;
        float minReading = 0;
        int count = 0;
        long timestamp = 0;

        ArrayList<DailyPattern> dailyPatternArrayList = new ArrayList<>();

        try {
            String selectQuery = "SELECT * FROM GlucoseData WHERE Time BETWEEN '" + startDate + "' AND '" + endDate + "' AND Timestamp >= '" + startTime + "' ORDER BY Timestamp DESC ";
            Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        currentGlucose = cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue"));
                        currentXGlucose = cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue"));
                        currentTimeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp"));
                        if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && currentXGlucose > 0) {
                            currentGlucose = currentXGlucose;
                        }
                        if (currentGlucose > 0) {
                            sum = sum + currentGlucose;
                            count++;
                            if (currentGlucose > maxReading) {
                                maxReading = currentGlucose;
                            }
                            // Zero is the "no minimum yet" marker. Only positive readings reach
                            // this point, so it cannot clash with a real value.
                            if (minReading == 0 || currentGlucose < minReading) {
                                minReading = currentGlucose;
                            }
                            // Rows come newest first, so the last assignment leaves the timestamp
                            // of the oldest positive reading in the range.
                            timestamp = currentTimeStamp;
                        }
                    } while (cursor.moveToNext());
                    // All matching rows collapse into a single DailyPattern. The list is empty
                    // when no rows match. Count, sum, min and max stay 0 when every reading is
                    // non-positive.
                    DailyPattern dailyPattern = new DailyPattern();
                    dailyPattern.setSum(sum);
                    dailyPattern.setCount(count);
                    dailyPattern.setTime(timestamp);
                    dailyPattern.setMinReading(minReading);
                    dailyPattern.setMaxReading(maxReading);
                    dailyPatternArrayList.add(dailyPattern);
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return dailyPatternArrayList;
    }

    /**
     * Stores readings received as wearable DataMaps, one row per new Timestamp.
     */
    public void insertGlucoseEntry(ArrayList<DataMap> dataMapArrayList) {
        try {
            // updating glucose to database
            SQLiteDatabase database = this.getWritableDatabase();

            // Any exception, such as a missing patchName, ends the whole loop. Entries after the
            // failing one are not stored.
            for (DataMap dataMap : dataMapArrayList) {
                // reading time stamp
                long readingTime = dataMap.getLong("readingTime");

                // patch serial
                String patchName = dataMap.getString("patchName");

                // Adding 1 For hexabyte Serial
                if (patchName.startsWith("H", 2)) {
                    if (patchName.startsWith("0")) {
                        patchName = patchName.replaceFirst("0", "1");
                    }

                }
                // This runs once per entry, so the patch name of the last entry in the list is the
                // one left in the preferences.
                SharedPrefsHelper.setSerialNumber(patchName);
                ContentValues values = new ContentValues();
                String getGlucoseReading = "SELECT  * FROM GlucoseData WHERE Timestamp = '" + readingTime + "'";
                Cursor cursor = database.rawQuery(getGlucoseReading, null);
                if (cursor != null) {
                    // A reading is skipped when a row with the same Timestamp already exists.
                    // Timestamp is the duplicate key for wearable data, and existing rows are
                    // never overwritten here.
                    if (!cursor.moveToFirst()) {
                        // adding new reading
                        values.put("GlucoseValue", dataMap.getFloat("reading"));
                        values.put("Timestamp", readingTime);
                        values.put("Time", UIUtil.longTo24Hour(readingTime));
                        values.put("Date", UIUtil.longToDateGraph(readingTime));
                        values.put("GlucoseMeasurement", dataMap.getString("readingUnit"));
                        values.put("PatchName", patchName);
                        values.put("XGlucoseValue", dataMap.getFloat("xGlucoseValue"));
                        values.put("PatchStatus", dataMap.getString("patchStatus"));
                        // Rows arriving from the wearable are stored as already posted to both the
                        // server and NightScout. The upload queries select only status 0, so these
                        // rows are never sent again from this device.
                        values.put("PostStatus", 1);
                        values.put("PostNightScoutStatus", 1);
                        database.insertWithOnConflict("GlucoseData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Rate of change in whole units per minute, from the latest stored reading to the given
     * reading.
     */
    public int getDifferencePerMinute(float reading) {
        int diffPerMinute = 0;
        GlucoseEntry glucoseEntry = getLatestGlucoseEntry();
        float previousReading = glucoseEntry.getGlucoseValue();
        // With no previous positive reading, the difference stays 0.
        if (previousReading > 0) {
            if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equalsIgnoreCase("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0) {
                previousReading = glucoseEntry.getxGlucoseCalibrated();
            }
            long timeDiffMinute = (System.currentTimeMillis() - glucoseEntry.getTimeStamp()) / (60 * 1000);
            // Elapsed time is cut to whole minutes. Example: reading 130, previous 100, 5 min 40 s
            // elapsed gives 5 minutes and 30 / 5 = 6 per minute. Under one full minute the raw
            // difference (30) is returned instead, so no division by zero occurs.
            if (timeDiffMinute > 0)
                diffPerMinute = Math.round((reading - previousReading) / ((System.currentTimeMillis() - glucoseEntry.getTimeStamp()) / (60 * 1000)));
            else
                diffPerMinute = Math.round(reading - previousReading);
        }
        return diffPerMinute;
    }

    /**
     * Difference between the given reading and the latest stored one, rounded to a whole number.
     * Returns 0 when no positive previous reading exists.
     */
    public int getDifference(float reading) {
        int diff = 0;
        GlucoseEntry glucoseEntry = getLatestGlucoseEntry();
        float previousReading = glucoseEntry.getGlucoseValue();
        if (previousReading > 0) {
            if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equalsIgnoreCase("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0) {
                previousReading = glucoseEntry.getxGlucoseCalibrated();
            }
            diff = Math.round(reading - previousReading);
        }
        return diff;
    }


    /**
     * Stores a reading. When isSync is set, it also updates the current value, calendar and badge,
     * and starts the uploads.
     */
    public void addGlucoseEntry(GlucoseEntry entry, Context context, boolean isSync) {

        float currentGlucose = entry.getGlucoseValue();
        if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equalsIgnoreCase("calibratedValue") && entry.getxGlucoseCalibrated() > 0) {
            currentGlucose = entry.getxGlucoseCalibrated();
        }

        // Both differences are computed before the insert below, so getLatestGlucoseEntry still
        // returns the previous reading. Moving these after the insert would compare the new
        // reading with itself and always store 0.
        SharedPrefsHelper.setInt("differencePerMinute", getDifferencePerMinute(currentGlucose));
        SharedPrefsHelper.setInt("difference", getDifference(currentGlucose));
        try {
            // insert entry
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("GlucoseValue", entry.getGlucoseValue());
            values.put("XGlucoseValue", entry.getxGlucoseCalibrated());
            values.put("temperatureValue", entry.getTemperatureValue());
            values.put("Timestamp", entry.getTimeStamp());
            values.put("Time", entry.getTime());
            values.put("Date", entry.getDate());
            values.put("GlucoseMeasurement", entry.getGlucoseMeasurement());
            values.put("isCalibrated", entry.getIsCalibrated());
            values.put("PatchName", entry.getPatchName());
            values.put("PatchStatus", entry.getPatchStatus());
            values.put("patchInfoHexaByte", entry.getPatchInfoHexaByte());
            values.put("glucoseHexByte", entry.getGlucoseHexByte());
            values.put("historyTime14", entry.getHistoryTime14());
            values.put("PostStatus", entry.getPostStatus());
            values.put("PostNightScoutStatus", entry.getmNightScoutPostStatus());
            // A row that conflicts on a unique key is deleted and replaced by this one.
            database.insertWithOnConflict("GlucoseData", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (isSync) {
                // Negative raw readings are shown as 0. A positive calibrated value still replaces
                // the raw one when calibrated values are selected.
                float reading = entry.getGlucoseValue() < 0 ? 0 : entry.getGlucoseValue();
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && entry.getxGlucoseCalibrated() > 0) {
                    reading = entry.getxGlucoseCalibrated();
                }
                SharedPrefsHelper.setFloat("current_glucose", reading);
                if (SharedPrefsHelper.getBoolean("showOnCalender", false)) {
                    new CalenderEvent(reading);
                }
                // Uploads need both a network and a logged-in user_id. Otherwise the reason is
                // logged and only the preference, calendar and badge updates happen.
                if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals("")) {

                    //APIS Code
                    if (SharedPrefsHelper.getBoolean("setting_change", false)) {
                        updateSettings(context);
                    }
                    sendGlucoseToServer(context);
                    sendNotesToServer(context);

                    if (SharedPrefsHelper.getBoolean("nightScoutEnabled", false) && !SharedPrefsHelper.getString("nightScoutURL", "").isEmpty() && !SharedPrefsHelper.getString("nightScoutApiSecret", "").isEmpty()) {
                        sendGlucoseToNightScout(context);
                    }

                } else if (!UIUtil.isNetworkAvailable()) {
                    addLogEntry("Error while sending glucose: Internet Not available");
                } else if (SharedPrefsHelper.getString("user_id", "").equals("")) {
                    addLogEntry("Error while sending glucose: Guest Login");
                }

                try {
                    Badges.setBadge(context, Math.round(reading));
                } catch (BadgesNotSupportedException badgesNotSupportedException) {
                }
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * True when the latest reading is more than 20 minutes, 1,200,000 ms, older than now.
     */
    public boolean isReading20MinOld() {
        GlucoseEntry glucoseEntry = getLatestGlucoseEntry();
        return glucoseEntry.getTimeStamp() < (System.currentTimeMillis() - (20 * 60 * 1000));
    }

    /**
     * Rows not yet sent to NightScout, marked by PostNightScoutStatus 0.
     */
    private List<GlucoseEntry> getGlucoseEntriesForNightScout() {
        List<GlucoseEntry> glucoseList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM GlucoseData WHERE PostNightScoutStatus = 0";
            Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GlucoseEntry postEntry = new GlucoseEntry();
                        postEntry.setGlucoseId(cursor.getInt(cursor.getColumnIndexOrThrow("GlucoseId")));
                        postEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        postEntry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        postEntry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        postEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        postEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        postEntry.setmNightScoutPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostNightScoutStatus")));
                        postEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        postEntry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                        postEntry.setPatchInfoHexaByte(cursor.getString(cursor.getColumnIndexOrThrow("patchInfoHexaByte")));
                        postEntry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndexOrThrow("glucoseHexByte")));
                        postEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndexOrThrow("historyTime14")));
                        postEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
                        glucoseList.add(postEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return glucoseList;
    }

    /**
     * Sends every pending row as an sgv entry. Values are in mmol/L when that preference is set,
     * otherwise as stored.
     */
    private void sendGlucoseToNightScout(Context context) {
        try {
            List<GlucoseEntry> glucoseEntries = getGlucoseEntriesForNightScout();
            JSONArray jsonArray = new JSONArray();
            for (GlucoseEntry glucoseEntry : glucoseEntries) {
                JSONObject nightScoutObject = new JSONObject();
                float reading = glucoseEntry.getGlucoseValue();
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0) {
                    reading = glucoseEntry.getxGlucoseCalibrated();
                }
                nightScoutObject.put("type", "sgv");
                nightScoutObject.put("dateString", UIUtil.longToNightScoutTime(glucoseEntry.getTimeStamp()));
                nightScoutObject.put("date", glucoseEntry.getTimeStamp());
                // Example: 180 mg/dL × 0.0555 is 9.9899, times 10 is 99.899, which rounds to 100
                // and is sent as 10.0.
                if (SharedPrefsHelper.getBoolean("nightScoutMMOL", false)) {
                    // mg/dL to mmol/L, rounded to one decimal
                    reading = (float) (Math.round(reading * 0.0554994394556615 * 10.0) / 10.0);
                }
                nightScoutObject.put("sgv", reading);
                nightScoutObject.put("direction", UIUtil.getDirection());
                nightScoutObject.put("noise", 0);
                nightScoutObject.put("filtered", 0);
                nightScoutObject.put("unfiltered", 0);
                nightScoutObject.put("rssi", 100);
                jsonArray.put(nightScoutObject);
            }

            // The request is sent even when no rows are pending. The body is then "[]".
            if (UIUtil.isNetworkAvailable()) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
                // This helper is passed as the completion listener, so results of the request come
                // back through OnTaskComplition.
                HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "entries", requestBody);
                httpsRequestTask.execute();
                addLogEntry("sendGlucoseToNightScout : " + jsonArray.toString());
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Posts pending readings to the server, with each row's raw and calibrated values.
     */
    private void sendGlucoseToServer(Context context) {
        try {
            int postStatusMin = 0;
            int postStatusMax = 0;
            List<GlucoseEntry> glucoseEntries = getGlucoseEntriesForServer();
            JSONObject postJsonObject = new JSONObject();
            JSONArray latestReadingArray = new JSONArray();

            // at most 5000 readings per request; the id range of the batch is passed along
            if (glucoseEntries.size() >= 5000) {
                List<GlucoseEntry> minGlucoseEntries = new ArrayList<>();
                for (int i = 0; i < 5000; i++) {
                    minGlucoseEntries.add(glucoseEntries.get(i));
                }
                postStatusMin = minGlucoseEntries.get(0).getGlucoseId();
                postStatusMax = minGlucoseEntries.get(4999).getGlucoseId();
                for (GlucoseEntry glucoseEntry : minGlucoseEntries) {
                    JSONObject postObject = new JSONObject();
                    postObject.put("reading", glucoseEntry.getGlucoseValue());
                    postObject.put("calibrated_value", glucoseEntry.getxGlucoseCalibrated());
                    postObject.put("reading_time", glucoseEntry.getTimeStamp());
                    postObject.put("glucoseHexByte", glucoseEntry.getGlucoseHexByte());
                    postObject.put("isCalibrated", glucoseEntry.getIsCalibrated());
                    postObject.put("sensor_serial_no", glucoseEntry.getPatchName());
                    postObject.put("patch_info_hex", glucoseEntry.getPatchInfoHexaByte());
                    postObject.put("reading_time_string", UIUtil.toShortTimeString(glucoseEntry.getTimeStamp()));
                    latestReadingArray.put(postObject);
                }
                postJsonObject.put("readings", latestReadingArray);
                callPostReadingApi(context, postJsonObject.toString(), postStatusMin, postStatusMax);
            } else {
                for (GlucoseEntry glucoseEntry : glucoseEntries) {
                    JSONObject postObject = new JSONObject();
                    postObject.put("reading", glucoseEntry.getGlucoseValue());
                    postObject.put("calibrated_value", glucoseEntry.getxGlucoseCalibrated());
                    postObject.put("glucoseHexByte", glucoseEntry.getGlucoseHexByte());
                    postObject.put("reading_time", glucoseEntry.getTimeStamp());
                    postObject.put("isCalibrated", glucoseEntry.getIsCalibrated());
                    postObject.put("sensor_serial_no", glucoseEntry.getPatchName());
                    postObject.put("patch_info_hex", glucoseEntry.getPatchInfoHexaByte());
                    postObject.put("reading_time_string", UIUtil.toShortTimeString(glucoseEntry.getTimeStamp()));
                    latestReadingArray.put(postObject);
                }
                postJsonObject.put("readings", latestReadingArray);
                callPostReadingApi(context, postJsonObject.toString(), postStatusMin, postStatusMax);
            }
        } catch (JSONException e) {
            addLogError(e);
        }
    }

    /**
     * Posts one batch as a form. minValue and maxValue are handed to the request task as its
     * arguments.
     */
    private void callPostReadingApi(Context context, String postGlucoseArray, int minValue, int maxValue) {
        String device_info = "Android " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
        String connectionStatusString = "0";
        if (UIUtil.isNetworkAvailable()) {
            // "1" is reported only when the BluConService connection is in STATE_CONNECTED. Any
            // other state is sent as "0".
            if (BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) {
                connectionStatusString = "1";
            }
            RequestBody formBody = new FormEncodingBuilder()
                    .add("hashkey", "YOUR_HASH_KEY")
                    .add("nightrider_serial_id", SharedPrefsHelper.getString("ble_device_name", ""))
                    .add("readings", postGlucoseArray)
                    .add("connection_status", connectionStatusString)
                    .add("battery_status", UIUtil.getBatteryStatus())
                    .add("device_info", device_info)
                    .add("token", SharedPrefsHelper.getLoginToken())
                    .build();
            HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "postReading", formBody);
            httpsRequestTask.execute(String.valueOf(minValue), String.valueOf(maxValue));
            addLogEntry("callPostReadingApi total glucose number sent : " + postGlucoseArray.length());
        }
    }

    /**
     * Rows not yet posted to the server, marked by PostStatus 0.
     */
    private List<GlucoseEntry> getGlucoseEntriesForServer() {
        List<GlucoseEntry> glucoseList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM GlucoseData WHERE PostStatus = 0";
            Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GlucoseEntry postEntry = new GlucoseEntry();
                        postEntry.setGlucoseId(cursor.getInt(cursor.getColumnIndexOrThrow("GlucoseId")));
                        postEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        postEntry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        postEntry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        postEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        postEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        postEntry.setmNightScoutPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostNightScoutStatus")));
                        postEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        postEntry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                        postEntry.setPatchInfoHexaByte(cursor.getString(cursor.getColumnIndexOrThrow("patchInfoHexaByte")));
                        postEntry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndexOrThrow("glucoseHexByte")));
                        postEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndexOrThrow("historyTime14")));
                        postEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
                        glucoseList.add(postEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return glucoseList;
    }

    /**
     * Posts all pending notes in one request under the "notes" key.
     */
    private void sendNotesToServer(Context context) {
        try {
            List<NoteEntry> noteEntries = getNotesEntriesForServer();
            JSONObject postJsonObject = new JSONObject();
            JSONArray latestNotesArray = new JSONArray();

            for (NoteEntry noteEntry : noteEntries) {
                JSONObject postObject = new JSONObject();
                // A deleted note sends only its delete flag, user and UUID. The server identifies
                // it by note_uuid.
                if (noteEntry.getIsDeleted() == 1) {
                    postObject.put("is_deleted", noteEntry.getIsDeleted());
                    postObject.put("user_id", noteEntry.getPatientId());
                    postObject.put("note_uuid", noteEntry.getNoteUUID());
                } else {
                    postObject.put("user_id", noteEntry.getPatientId());
                    postObject.put("note_uuid", noteEntry.getNoteUUID());
                    postObject.put("note", noteEntry.getNote());
                    postObject.put("blood_glucose", noteEntry.getBloodGlucose());
                    postObject.put("date_time", noteEntry.getDateAndTime());
                    postObject.put("food", noteEntry.getFood());
                    postObject.put("carbs_servings", noteEntry.getCarbsServings());
                    postObject.put("unit", noteEntry.getNote() == 0 ? SharedPrefsHelper.getCarboSelection() : SharedPrefsHelper.getGlucoseUnits());
                    postObject.put("RAI", noteEntry.getRAI());
                    postObject.put("LAI", noteEntry.getLAI());
                    postObject.put("excercise", noteEntry.getExcercise());
                    postObject.put("exc_time", noteEntry.getExcTime());
                    postObject.put("comments", noteEntry.getComments());
                    postObject.put("medicine", noteEntry.getMedicine());
                    postObject.put("food_name", noteEntry.getFoodName());
                    postObject.put("food_calories", noteEntry.getCalories());
                }
                latestNotesArray.put(postObject);
            }
            postJsonObject.put("notes", latestNotesArray);
            String sendNotesJsonArray = postJsonObject.toString();
            // Unlike readings, notes are only posted when at least one is pending.
            if (noteEntries.size() > 0) {
                if (UIUtil.isNetworkAvailable()) {
                    RequestBody formBody = new FormEncodingBuilder()
                            .add("notes", sendNotesJsonArray)
                            .add("token", SharedPrefsHelper.getLoginToken())
                            .build();
                    HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "postNotes", formBody);
                    httpsRequestTask.execute();
                }
            }
        } catch (JSONException e) {
            addLogError(e);
        }
    }
}
