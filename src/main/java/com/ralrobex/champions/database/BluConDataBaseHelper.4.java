package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Local SQLite store for notes (NotesDB), glucose readings (GlucoseData) and food logs (foodLog),
 * and the sender of their snapshots to a paired watch over the Wearable Data Layer.
 * KEY_MOBILE_POST_STATUS is used as the name of the column that marks whether a row has been sent
 * to the watch (0 = pending, 1 = sent).
 */
public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition {
    private String KEY_MOBILE_POST_STATUS;

    /**
     * Collects every note whose PostStatus is still 0, including deleted ones, since isDeleted is
     * read but not filtered. Returns an empty list, never null, when there are no rows or the
     * query fails. If a row fails partway, the rows read before it are still returned.
     */
    private List<NoteEntry> getNotesEntriesForServer() {

        List<NoteEntry> grEntries = new ArrayList<NoteEntry>();
        try {
            String selectQuery = "SELECT  * FROM NotesDB WHERE PostStatus = 0";
            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        NoteEntry glucose = new NoteEntry();
                        // getColumnIndexOrThrow throws for a missing column. The catch below then
                        // logs it and ends the loop.
                        glucose.setPatientId(cursor.getString(cursor
                                .getColumnIndexOrThrow("PatientId")));

                        glucose.setNoteId(cursor.getInt(cursor
                                .getColumnIndexOrThrow("NoteId")));

                        glucose.setNoteUUID(cursor.getString(cursor
                                .getColumnIndexOrThrow("NoteUUID")));
                        glucose.setNote(cursor.getInt(cursor
                                .getColumnIndexOrThrow("Note")));

                        glucose.setBloodGlucose(cursor.getInt(cursor
                                .getColumnIndexOrThrow("BloodGlucose")));
                        glucose.setDateAndTime(cursor.getLong(cursor
                                .getColumnIndexOrThrow("DateAndTime")));
                        glucose.setFood(cursor.getInt(cursor
                                .getColumnIndexOrThrow("Food")));

                        glucose.setCarbsServings(cursor.getFloat(cursor
                                .getColumnIndexOrThrow("CarbsServings")));
                        glucose.setRAI(cursor.getFloat(cursor
                                .getColumnIndexOrThrow("RAI")));
                        glucose.setLAI(cursor.getInt(cursor
                                .getColumnIndexOrThrow("LAI")));
                        glucose.setExcercise(cursor.getInt(cursor
                                .getColumnIndexOrThrow("Excercise")));
                        glucose.setExcTime(cursor.getString(cursor
                                .getColumnIndexOrThrow("ExcTime")));
                        glucose.setComments(cursor.getString(cursor
                                .getColumnIndexOrThrow("Comments")));
                        glucose.setMedicine(cursor.getString(cursor
                                .getColumnIndexOrThrow("Medicine")));
                        glucose.setIsDeleted(cursor.getInt(cursor
                                .getColumnIndexOrThrow("isDeleted")));
                        glucose.setPostStatus(cursor.getInt(cursor
                                .getColumnIndexOrThrow("PostStatus")));
                        glucose.setFoodName(cursor.getString(cursor
                                .getColumnIndexOrThrow("foodName")));
                        glucose.setCalories(cursor.getFloat(cursor
                                .getColumnIndexOrThrow("calories")));
                        grEntries.add(glucose);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception exp) {
            addLogError(exp);
        }
        return grEntries;
    }

    /**
     * Publishes one Data Layer item whose path is the WEARABLE argument. Only the five paths below
     * do anything; any other value is a no-op. A null path throws on the String switch, and the
     * outer catch logs it.
     */
    public void sendData(final Context context, String WEARABLE) {
        try {
            switch (WEARABLE) {
                case "/wearable":
                    GlucoseEntry latestGlucoseEntry = getLatestGlucoseEntry();
                    String glucoseValue = String.valueOf(GlucoseUtil.toUnits(latestGlucoseEntry.getGlucoseValue()));
                    long glucoseReadingTime = latestGlucoseEntry.getTimeStamp();
                    String unit = SharedPrefsHelper.getGlucoseUnits();
                    String connectionState = (BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) ? "1" : "0";
                    String batteryStatus = UIUtil.getBatteryStatus();
                    int difference = SharedPrefsHelper.getInt("differencePerMinute", 0);
                    // History window is the last six hours: 6 × 3,600,000 = 21,600,000 ms before
                    // now.
                    long timeAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6);
                    ArrayList<GlucoseEntry> readingList = getGlucoseReading(timeAgo);
                    ArrayList<DataMap> historyData = new ArrayList<>(readingList.size());
                    for (GlucoseEntry entry : readingList) {
                        DataMap history = new DataMap();
                        history.putLong("readingTime", entry.getTimeStamp());
                        // A calibrated value is used only when the "baseValue" preference is
                        // "calibratedValue" and the row has a calibrated value above 0. Otherwise
                        // the raw value is sent. History values go out as stored; only the
                        // headline reading below goes through GlucoseUtil.toUnits.
                        if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                            if (entry.getxGlucoseCalibrated() > 0) {
                                history.putString("reading", String.valueOf(entry.getxGlucoseCalibrated()));
                            } else {
                                history.putString("reading", String.valueOf(entry.getGlucoseValue()));
                            }
                        } else {
                            history.putString("reading", String.valueOf(entry.getGlucoseValue()));
                        }
                        history.putString("XGlucoseValue", String.valueOf(latestGlucoseEntry.getxGlucoseCalibrated()));
                        history.putString("readingUnit", entry.getGlucoseMeasurement());
                        history.putString("Date", String.valueOf(entry.getDate()));
                        history.putString("Time", String.valueOf(entry.getTime()));
                        history.putString("Time", String.valueOf(entry.getTime()));
                        history.putString("PatchName", entry.getPatchName());
                        history.putString("PatchStatus", entry.getPatchStatus());
                        historyData.add(history);
                    }
                    com.google.android.gms.wearable.PutDataMapRequest dataMapRequest = com.google.android.gms.wearable.PutDataMapRequest.create("/wearable");

                    // Same rule as the history rows: calibrated only when preferred and positive,
                    // otherwise the unit-converted raw value. If there is no latest entry, an
                    // exception is thrown here or above and the outer catch swallows the whole
                    // send.
                    String reading = SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")
                            && latestGlucoseEntry.getxGlucoseCalibrated() > 0 ? ("" + GlucoseUtil.toUnits(latestGlucoseEntry.getxGlucoseCalibrated())) : glucoseValue;
                    dataMapRequest.getDataMap().putString("glucoseReading", reading);
                    dataMapRequest.getDataMap().putString("glucoseReadingUnit", unit);
                    dataMapRequest.getDataMap().putLong("glucoseReadingTime", glucoseReadingTime);
                    dataMapRequest.getDataMap().putInt("glucoseReadingDiff", difference);
                    dataMapRequest.getDataMap().putString("connectionStatus", connectionState);
                    dataMapRequest.getDataMap().putString("batteryStatus", batteryStatus);
                    dataMapRequest.getDataMap().putInt("calibrationDiff", SharedPrefsHelper.getInt("calibration_value", 0));
                    dataMapRequest.getDataMap().putDataMapArrayList("historyData", historyData);

                    com.google.android.gms.wearable.PutDataRequest request = dataMapRequest.asPutDataRequest();
                    // Urgent items are synced to the watch right away instead of being batched by
                    // the Data Layer.
                    request.setUrgent();
                    Task<DataItem> dataItemTask = com.google.android.gms.wearable.Wearable.getDataClient(context).putDataItem(request);

                    // Success and failure are both ignored, so a lost send is not retried or
                    // logged.
                    dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {

                        }
                    });

                    dataItemTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
                    dataItemTask.addOnCompleteListener(new OnCompleteListener<DataItem>() {
                        @Override
                        public void onComplete(Task<DataItem> task) {
                        }
                    });
                    return;
                // Tells the watch to start scanning and gives it what it needs to run on its own:
                // target range as "min - max", units, login token and email.
                case "/connection":
                    com.google.android.gms.wearable.PutDataMapRequest connectionDataMapRequest = com.google.android.gms.wearable.PutDataMapRequest.create("/connection");
                    connectionDataMapRequest.getDataMap().putInt("wearScan", 1);
                    connectionDataMapRequest.getDataMap().putString("targetRange", SharedPrefsHelper.getMinGlucose() + " - " + SharedPrefsHelper.getMaxGlucose());
                    connectionDataMapRequest.getDataMap().putString("glucoseUnit", SharedPrefsHelper.getGlucoseUnits());
                    connectionDataMapRequest.getDataMap().putString("token", SharedPrefsHelper.getLoginToken());
                    connectionDataMapRequest.getDataMap().putString("email", SharedPrefsHelper.getEmail());
                    // Notifications are on if either the low or the high alert is on. Both default
                    // to true when unset.
                    connectionDataMapRequest.getDataMap().putBoolean("notification", SharedPrefsHelper.getBoolean("notifyBelowLow", true) == true ||
                            SharedPrefsHelper.getBoolean("notifyAboveHigh", true) == true);
                    connectionDataMapRequest.getDataMap().putInt("calibrationDiff", SharedPrefsHelper.getInt("calibration_value", 0));
                    // The Data Layer only reports a change when the item's content differs, so the
                    // current time makes each repeated put reach the watch.
                    connectionDataMapRequest.getDataMap().putLong("time", System.currentTimeMillis());

                    com.google.android.gms.wearable.PutDataRequest connectionRequest = connectionDataMapRequest.asPutDataRequest();
                    connectionRequest.setUrgent();
                    Task<DataItem> items = com.google.android.gms.wearable.Wearable.getDataClient(context).putDataItem(connectionRequest);

                    items.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {
                            // Once the watch has been told to scan, the phone drops its own sensor
                            // link. It clears the stored connection flag and stops BluConService,
                            // but only while that service reports a connected state.
                            if (BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) {
                                SharedPrefsHelper.setBoolean("blucon_connection_state", false);
                                if (UIUtil.isMyServiceRunning(context, BluConService.class)) {
                                    Intent service = new Intent(context, BluConService.class);
                                    context.stopService(service);
                                }
                            }
                        }
                    });

                    items.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
                    items.addOnCompleteListener(new OnCompleteListener<DataItem>() {
                        @Override
                        public void onComplete(Task<DataItem> task) {
                        }
                    });
                    return;


                // wearScan 0 is the counterpart of the 1 sent on "/connection". The timestamp
                // again makes a repeat signal register as a change.
                case "/disconnection":

                    com.google.android.gms.wearable.PutDataMapRequest disconnectionDataMapRequest = com.google.android.gms.wearable.PutDataMapRequest.create("/disconnection");
                    disconnectionDataMapRequest.getDataMap().putInt("wearScan", 0);
                    disconnectionDataMapRequest.getDataMap().putLong("time", System.currentTimeMillis());

                    com.google.android.gms.wearable.PutDataRequest disconnected_signal = disconnectionDataMapRequest.asPutDataRequest();
                    disconnected_signal.setUrgent();
                    Task<DataItem> disconnected_status = com.google.android.gms.wearable.Wearable.getDataClient(context).putDataItem(disconnected_signal);

                    disconnected_status.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {
                        }
                    });

                    disconnected_status.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                    disconnected_status.addOnCompleteListener(new OnCompleteListener<DataItem>() {
                        @Override
                        public void onComplete(Task<DataItem> task) {
                        }
                    });
                    return;


                case "/settings-changed":
                    com.google.android.gms.wearable.PutDataMapRequest updatePutDataMapRequest = com.google.android.gms.wearable.PutDataMapRequest.create("/settings-changed");
                    // Settings update
                    updatePutDataMapRequest.getDataMap().putString("targetRange", SharedPrefsHelper.getWearGlucoseRange());
                    updatePutDataMapRequest.getDataMap().putString("glucoseUnit", SharedPrefsHelper.getGlucoseUnits());
                    updatePutDataMapRequest.getDataMap().putBoolean("notification", SharedPrefsHelper.getBoolean("notifyBelowLow", true) == true ||
                            SharedPrefsHelper.getBoolean("notifyAboveHigh", true) == true);
                    updatePutDataMapRequest.getDataMap().putLong("time", System.currentTimeMillis());

                    com.google.android.gms.wearable.PutDataRequest updateRequest = updatePutDataMapRequest.asPutDataRequest();
                    updateRequest.setUrgent();
                    Task<DataItem> putDataItemTask = com.google.android.gms.wearable.Wearable.getDataClient(context).putDataItem(updateRequest);

                    putDataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {
                        }
                    });

                    putDataItemTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                    putDataItemTask.addOnCompleteListener(new OnCompleteListener<DataItem>() {
                        @Override
                        public void onComplete(Task<DataItem> task) {
                        }
                    });
                    return;
                // Sends all pending, undeleted notes newest first. The post-status flags are only
                // changed after the Data Layer accepts the item.
                case "/noteshistorydata":

                    try {
                        ArrayList<NoteEntry> pendingNoteList = getNoteEntryToSend();
                        ArrayList<DataMap> notesHistory = new ArrayList<>(pendingNoteList.size());
                        for (NoteEntry entry : pendingNoteList) {
                            DataMap history = new DataMap();
                            history.putString("Note", String.valueOf(entry.getNote()));
                            history.putString("NoteId", entry.getNoteUUID());
                            history.putLong("DateAndTime", entry.getDateAndTime());
                            history.putString("Food", String.valueOf(entry.getFood()));
                            history.putFloat("RAI", entry.getRAI());
                            history.putString("LAI", String.valueOf(entry.getLAI()));
                            history.putString("Excercise", String.valueOf(entry.getExcercise()));
                            history.putString("ExcTime", String.valueOf(entry.getExcTime()));
                            history.putString("Comments", String.valueOf(entry.getComments()));
                            history.putString("Medicine", String.valueOf(entry.getMedicine()));
                            history.putString("PatientId", String.valueOf(entry.getPatientId()));
                            history.putString("CurrentDateTime", String.valueOf(entry.getCurrentDateTime()));
                            history.putString("BloodGlucose", String.valueOf(entry.getBloodGlucose()));
                            history.putString("isDeleted", String.valueOf(entry.getIsDeleted()));
                            history.putString("foodName", String.valueOf(entry.getFoodName()));
                            history.putString("calories", String.valueOf(entry.getCalories()));
                            history.putString("CarbsServings", String.valueOf(entry.getCarbsServings()));
                            notesHistory.add(history);
                        }
                        com.google.android.gms.wearable.PutDataMapRequest notesHistoryPutDataMapRequest = com.google.android.gms.wearable.PutDataMapRequest.create("/noteshistorydata");
                        notesHistoryPutDataMapRequest.getDataMap().putDataMapArrayList("NotesHistory", notesHistory);

                        com.google.android.gms.wearable.PutDataRequest notesHistoryRequest = notesHistoryPutDataMapRequest.asPutDataRequest();
                        notesHistoryRequest.setUrgent();
                        Task<DataItem> unsyncedHistory = com.google.android.gms.wearable.Wearable.getDataClient(context).putDataItem(notesHistoryRequest);
                        unsyncedHistory.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                            @Override
                            public void onSuccess(DataItem dataItem) {
                                //update the post status of sending unsent data
                                updateNotesMobilePostStatus();
                                // Marks GlucoseData rows as sent too, even though this payload
                                // carries only notes.
                                updateMobilePostStatus();
                            }
                        });

                        unsyncedHistory.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
                        unsyncedHistory.addOnCompleteListener(new OnCompleteListener<DataItem>() {
                            @Override
                            public void onComplete(Task<DataItem> task) {
                            }
                        });

                    } catch (Exception exception) {

                    }

                    return;
            }

        } catch (Exception exp) {
            addLogError(exp);
        }
    }
    /**
     * Notes not deleted and not yet sent to the watch, newest DateAndTime first. Returns an empty
     * list, never null. Errors are swallowed silently and leave whatever rows were read so far.
     */
    public ArrayList<NoteEntry> getNoteEntryToSend() {
        ArrayList<NoteEntry> GracebetBeansList = new ArrayList<NoteEntry>();
        try {
            // In SQLite the unary + before the column leaves the value unchanged but stops the
            // planner from using an index on that column. The split " ORDER BY" + " DateAndTime"
            // relies on the leading spaces to stay valid SQL.
            String selectQuery = "SELECT  * FROM NotesDB WHERE isDeleted = 0 AND +" + KEY_MOBILE_POST_STATUS + " = " + 0 + " ORDER BY" + " DateAndTime DESC";
            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        NoteEntry GracebetBeans = new NoteEntry();
                        GracebetBeans.setNoteId(cursor.getInt(cursor
                                .getColumnIndex("NoteId")));
                        GracebetBeans.setNoteUUID(cursor.getString(cursor
                                .getColumnIndex("NoteUUID")));
                        GracebetBeans.setBloodGlucose(cursor.getInt(cursor
                                .getColumnIndex("BloodGlucose")));
                        GracebetBeans.setDateAndTime(cursor.getLong(cursor
                                .getColumnIndex("DateAndTime")));
                        GracebetBeans.setFood(cursor.getInt(cursor
                                .getColumnIndex("Food")));
                        GracebetBeans.setCarbsServings(cursor.getFloat(cursor
                                .getColumnIndex("CarbsServings")));
                        GracebetBeans.setRAI(cursor.getFloat(cursor
                                .getColumnIndex("RAI")));
                        GracebetBeans.setLAI(cursor.getFloat(cursor
                                .getColumnIndex("LAI")));
                        GracebetBeans.setExcercise(cursor.getInt(cursor
                                .getColumnIndex("Excercise")));
                        GracebetBeans.setExcTime(cursor.getString(cursor
                                .getColumnIndex("ExcTime")));
                        GracebetBeans.setComments(cursor.getString(cursor
                                .getColumnIndex("Comments")));
                        GracebetBeans.setMedicine(cursor.getString(cursor
                                .getColumnIndex("Medicine")));
                        GracebetBeans.setPatientId(cursor.getString(cursor
                                .getColumnIndex("PatientId")));
                        GracebetBeans.setCurrentDateTime(cursor
                                .getLong(cursor
                                        .getColumnIndex("CurrentDateTime")));
                        GracebetBeans.setNote(cursor.getInt(cursor
                                .getColumnIndex("Note")));
                        GracebetBeans.setPatchName(cursor.getString(cursor
                                .getColumnIndex("PatchName")));
                        GracebetBeans.setFoodName(cursor.getString(cursor
                                .getColumnIndex("foodName")));
                        GracebetBeans.setCalories(cursor.getFloat(cursor
                                .getColumnIndex("calories")));

                        GracebetBeansList.add(GracebetBeans);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return GracebetBeansList;
    }
    /**
     * Flags every GlucoseData row still at 0 as sent. It matches on the status, not on the rows
     * actually sent, so rows added since the last read are flagged as well. Errors are only
     * printed.
     */
    private void updateMobilePostStatus() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cvSession = new ContentValues();
            cvSession.put(KEY_MOBILE_POST_STATUS, 1);
            final String where = KEY_MOBILE_POST_STATUS + " = 0";
            db.update("GlucoseData", cvSession, where, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Readings with Timestamp at or after timeFrom (epoch ms), newest first. Empty list on no rows
     * or failure; rows read before a failure are kept.
     */
    public ArrayList<GlucoseEntry> getGlucoseReading(long timeFrom) {
        ArrayList<GlucoseEntry> glucoseEntries = new ArrayList<GlucoseEntry>();

        try {
            String whereQuery = "SELECT  * FROM GlucoseData WHERE" +
                    " Timestamp >= " + "'" + timeFrom + "' ORDER BY Timestamp DESC ";
            String selectQuery = whereQuery;
            Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        GlucoseEntry glucoseEntry = new GlucoseEntry();
                        glucoseEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        glucoseEntry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        glucoseEntry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        glucoseEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        glucoseEntry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                        // The display time is derived here from the timestamp, not read from a
                        // stored column.
                        glucoseEntry.setTime(UIUtil.longTo24Hour(glucoseEntry.getTimeStamp()));

                        glucoseEntries.add(glucoseEntry);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception exp) {
            addLogError(exp);
        }
        return glucoseEntries;
    }
    /**
     * Inserts a note with a freshly generated NoteUUID, so calling twice with the same entry
     * yields two UUIDs. PatchName is the serial number current at insert time, not a value from
     * the entry. With a null entry nothing is inserted, but the server send still runs.
     */
    public void addFoodEntry(NoteEntry grBeans, Context context) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            if (grBeans != null) {
                values.put("NoteUUID", UUID.randomUUID().toString());
                values.put("DateAndTime", grBeans.getDateAndTime());
                values.put("Note", grBeans.getNote());
                values.put("PatientId", grBeans.getPatientId());
                values.put("CurrentDateTime", grBeans.getCurrentDateTime());
                values.put("Food", grBeans.getFood());
                values.put("foodName", grBeans.getFoodName());
                values.put("CarbsServings", grBeans.getCarbsServings());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sendNotesToServer(context);
        } catch (Exception exp) {
            addLogError(exp);
        }
    }
    /**
     * Saves a food log under the entry's own UUID and PostStatus, then uploads if possible. A null
     * entry throws on the first getter and is only logged.
     */
    public void addFoodLogEntry(final FoodLogEntry foodLogEntry) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("image", foodLogEntry.getImage());
            values.put("description", foodLogEntry.getDescription());
            values.put("ingredients", foodLogEntry.getIngredients());
            values.put("food_rate", foodLogEntry.getFood_rate());
            values.put("UUID", foodLogEntry.getUUID());
            values.put("mealType", foodLogEntry.getMealType());
            values.put("mealTimeMilies", foodLogEntry.getMealTimeMilies());
            values.put("mealTime", foodLogEntry.getMealTime());
            values.put("mealDate", foodLogEntry.getMealDate());
            values.put("dateTime", foodLogEntry.getDateTime());
            values.put("mealCarbs", foodLogEntry.getMealCarbs());
            values.put("PostStatus", foodLogEntry.getPostStatus());
            db.insertWithOnConflict("foodLog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Upload needs both a network and a non-empty stored user_id. The network is checked
            // first, so an offline guest is logged as "Internet Not available". appContext is used
            // because this method takes no Context.
            if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals("")) {
                sendFoodLogToServer(MyApplication.appContext, false);
            } else if (!UIUtil.isNetworkAvailable()) {
                addLogEntry("Error while sending Food Log: Internet Not available");
            } else if (SharedPrefsHelper.getString("user_id", "").equals("")) {
                addLogEntry("Error while sending Food Log: Guest Login");
            }
        } catch (Exception exp) {
            addLogError(exp);
        }
    }
}
