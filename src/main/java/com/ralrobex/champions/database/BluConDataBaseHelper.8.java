package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.model.Calibration;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.FingerPrick;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.InitialData;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.model.NotesListItem;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SQLite helper for glucose, calibration, note, initial-data and event tables. Most methods catch
 * every exception and return an empty result instead of throwing. It also serves as the completion
 * listener for the HTTP tasks it starts.
 */
public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition {

    /**
     * Returns every finger-prick row in table order. The list is empty when the table is empty or
     * the query throws.
     */
    public ArrayList<FingerPrick> getFingerPrickValue() {

        ArrayList<FingerPrick> fingerPricks = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM fingerPrickData";

            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FingerPrick fingerPrick = new FingerPrick();
                        fingerPrick.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        fingerPrick.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("fingerPrickDate")));
                        fingerPrick.setTime(cursor.getString(cursor.getColumnIndexOrThrow("fingerPrickTime")));
                        fingerPrick.setBloodGlucose(cursor.getInt(cursor.getColumnIndexOrThrow("fingerPrickValue")));
                        fingerPricks.add(fingerPrick);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return fingerPricks;
    }

    /**
     * Returns up to count entries, newest first. The query sorts oldest first and the loop walks
     * backwards from the last row.
     */
    public List<GlucoseEntry> getNLatestGlucoseEntry(int count) {
        List<GlucoseEntry> glucoseEntries = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM GlucoseData ORDER BY Timestamp";

            Cursor cursor = db.rawQuery(selectQuery, null);

            // walking backwards from the newest row until count entries are collected
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    do {
                        GlucoseEntry glucoseEntry = new GlucoseEntry();
                        glucoseEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        glucoseEntry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        glucoseEntry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        glucoseEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        glucoseEntry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                        glucoseEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        glucoseEntry.setPatchStatus(cursor.getString(cursor.getColumnIndexOrThrow("PatchStatus")));

                        glucoseEntries.add(glucoseEntry);
                        // The body runs before the count check, so a count of zero or less still
                        // returns the newest row; with ten rows and count 3 the result holds rows
                        // ten, nine and eight.
                        count--;
                    } while (cursor.moveToPrevious() && count > 0);
                }

                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


        return glucoseEntries;
    }

    public void setCalibrationValue(String type, float value, long date, String PatchName) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("calibrationType", type);
            contentValues.put("calibrationValue", value);
            // calibrationDate holds the date form of the timestamp, which getCalibrationValue
            // reads back with getInt. calibrationTime keeps the full millisecond value.
            contentValues.put("calibrationDate", UIUtil.longToDateGraph(date));
            contentValues.put("calibrationTime", date);
            contentValues.put("PatchName", PatchName);

            // With CONFLICT_REPLACE, an insert that hits a conflict replaces the existing row
            // instead of failing.
            db.insertWithOnConflict("calibrationData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the calibrated readings for one day, newest first. isCalibrated is stored as text,
     * so the match is against the string 'true'.
     */
    public ArrayList<GlucoseEntry> getCalibratedValue(long day_date) {
        ArrayList<GlucoseEntry> glucoseEntries = new ArrayList<>();
        try {

            String selectQuery = "SELECT  * FROM GlucoseData WHERE Date == '" + day_date
                    + "' AND isCalibrated== 'true' ORDER BY Timestamp DESC ";

            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GlucoseEntry glucoseEntry = new GlucoseEntry();
                        glucoseEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        glucoseEntry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        glucoseEntry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        glucoseEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        glucoseEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
                        glucoseEntry.setTime(cursor.getInt(cursor.getColumnIndexOrThrow("Time")));
                        glucoseEntry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                        glucoseEntry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));

                        glucoseEntries.add(glucoseEntry);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }


        } catch (Exception e) {
            // Errors are logged and an empty or partly filled list is returned, never null.
            addLogError(e);
        }

        return glucoseEntries;
    }


    /**
     * Reads all calibrations in table order. getNoteList relies on this order only before its
     * sort.
     */
    public ArrayList<Calibration> getCalibrationValue() {

        ArrayList<Calibration> notes = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM calibrationData";

            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Calibration calibration = new Calibration();
                        calibration.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        calibration.setType(cursor.getString(cursor.getColumnIndexOrThrow("calibrationType")));
                        calibration.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("calibrationDate")));
                        calibration.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("calibrationTime")));
                        calibration.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        calibration.setBloodGlucose(cursor.getFloat(cursor.getColumnIndexOrThrow("calibrationValue")));
                        notes.add(calibration);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return notes;

    }

    /**
     * Returns true when at least one calibration row exists for patchName, and false when none
     * exists or the query throws.
     */
    public boolean hasCalibratedValue(String patchName) {
        try {
            String selectQuery = "SELECT * FROM calibrationData WHERE PatchName = ? ORDER BY calibrationTime";


            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(patchName)});

            if (cursor != null) {
                if (cursor.moveToLast()) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Merges notes (item type 1) and calibrations (item type 0) into one list, newest first. On
     * failure it returns whatever was added before the error.
     */
    public List<NotesListItem> getNoteList(Context context) {
        List<NotesListItem> notesListItems = new ArrayList<>();

        try {
            ArrayList<NoteEntry> noteEntries = getNoteEntry();
            ArrayList<Calibration> calibrations = getCalibrationValue();


            Locale current = Locale.getDefault();
            SimpleDateFormat formatter = new SimpleDateFormat("MMM/dd/yyyy", current);
            formatter.setTimeZone(TimeZone.getDefault());

            // item type 1: note entries
            for (int i = 0; i < noteEntries.size(); i++) {
                String date = formatter.format(new Date(noteEntries.get(i).getDateAndTime()));
                // The "MMM/dd/yyyy" pattern splits into three parts: the month abbreviation in the
                // default locale, the two-digit day and the four-digit year.
                String parts[] = date.split("/");
                notesListItems.add(new NotesListItem(context, 1, parts[0], parts[1], parts[2], noteEntries.get(i)));
            }

            // item type 0: calibrations
            for (int i = calibrations.size() - 1; i >= 0; i--) {
                String date = formatter.format(new Date(calibrations.get(i).getTimeStamp()));
                String parts[] = date.split("/");

                notesListItems.add(new NotesListItem(0, parts[0], parts[1], parts[2], calibrations.get(i)));

            }


            // newest first
            Collections.sort(notesListItems, new Comparator<NotesListItem>() {
                @Override
                public int compare(NotesListItem lhs, NotesListItem rhs) {
                    // rhs is compared against lhs to sort newest first. Long.compare avoids the
                    // overflow that subtracting two millisecond values could cause.
                    return Long.compare(rhs.getDateAndTime(), lhs.getDateAndTime());
                }
            });


        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return notesListItems;
    }


    public void addInitialData(InitialData initialData, boolean sendToServer) {
        try {


            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM initialData WHERE serialNo = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(SharedPrefsHelper.getSerialNumber())});

            ContentValues contentValues = new ContentValues();

            contentValues.put("timestamp", initialData.getTimeStamp());
            contentValues.put("initData", initialData.getInitData());
            contentValues.put("Page4Data", initialData.getPage4Data());
            contentValues.put("sensorType", initialData.getSensorType());
            contentValues.put("serialNo", initialData.getSerialNo());

            // With CONFLICT_REPLACE, a conflicting row is replaced instead of making the insert
            // fail.
            db.insertWithOnConflict("initialData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);


            // The local row is always written first. It is sent to the server only when asked,
            // online and with a non-empty login token.
            if (sendToServer && UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getLoginToken().equals("")) {

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("token", SharedPrefsHelper.getLoginToken())
                    .add("platform_name", "android")
                    .add("serial_id", initialData.getSerialNo())
                    .add("factory_data", initialData.getInitData())
                    .add("page4Data", initialData.getPage4Data())
                    .add("sensor_type", initialData.getSensorType())
                    .add("timestamp", String.valueOf(initialData.getTimeStamp()))
                    .build();
            // This helper is passed as the OnTaskComplition listener for the "sendFactoryData"
            // request.
            new HttpsRequestTask(MyApplication.appContext, false, this, "sendFactoryData", requestBody).execute();


            }
            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the serial number currently stored in SharedPrefsHelper, not one passed in.
     */
    public boolean hasInitialData() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM initialData WHERE serialNo = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(SharedPrefsHelper.getSerialNumber())});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.close();
                    return true;
                }

                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Never returns null. With no matching row, or on any error, the caller gets an empty
     * InitialData. Only the first matching row is read.
     */
    public InitialData getInitialData(String serialNo) {
        InitialData initialData = new InitialData();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM initialData WHERE serialNo = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(serialNo)});


            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    initialData.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    initialData.setSerialNo(cursor.getString(cursor.getColumnIndexOrThrow("serialNo")));
                    initialData.setInitData(cursor.getString(cursor.getColumnIndexOrThrow("initData")));
                    initialData.setPage4Data(cursor.getString(cursor.getColumnIndexOrThrow("Page4Data")));
                    initialData.setSensorType(cursor.getString(cursor.getColumnIndexOrThrow("sensorType")));
                    initialData.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                }

                cursor.close();
            }
        } catch (Exception ignored) {

        }
        return initialData;
    }


    public void addEventData(EventData eventData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            // the start timestamp doubles as the event id
            contentValues.put("event_id", eventData.getEventStartTimestamp());
            contentValues.put("eventStartTimestamp", eventData.getEventStartTimestamp());
            contentValues.put("eventEndTimestamp", eventData.getEventEndTimestamp());
            contentValues.put("eventLastGlucose", eventData.getEventLastGlucose());
            contentValues.put("eventTotalSteps", eventData.getEventTotalSteps());
            contentValues.put("eventHeartRate", eventData.getEventHeartRate());
            contentValues.put("activity_score", eventData.getActivity_score());
            contentValues.put("eventHeartRateScore", eventData.getEventHeartRateScore());
            contentValues.put("eventDateTime", eventData.getEventDateTime());
            contentValues.put("eventName", eventData.getEventName());
            // A new local event starts with PostStatus 0.
            contentValues.put("PostStatus", 0);

            db.insertWithOnConflict("eventsData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addEventDataSynch(EventData eventData) {
        try {
            // Removes any row with the same event_id first, so a synced event replaces a local
            // copy even when its row id differs. If the delete fails, the insert is still tried.
            DeleteExistingEvent_BeforeSynch(eventData.getEvent_id());
        } catch (Exception r) {
            r.printStackTrace();
        }

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", eventData.getId());
            contentValues.put("event_id", eventData.getEvent_id());
            contentValues.put("eventStartTimestamp", eventData.getEventStartTimestamp());
            contentValues.put("eventEndTimestamp", eventData.getEventEndTimestamp());
            contentValues.put("glucose_avg", eventData.getGlucose_avg());
            contentValues.put("eventLastGlucose", eventData.getEventLastGlucose());
            contentValues.put("eventTotalSteps", eventData.getEventTotalSteps());
            contentValues.put("eventHeartRate", eventData.getEventHeartRate());
            contentValues.put("eventDateTime", eventData.getEventDateTime());
            contentValues.put("eventName", eventData.getEventName());
            contentValues.put("eventHeartRateScore", eventData.getEventHeartRateScore());
            contentValues.put("oxygen_avg", eventData.getOxygen_avg());
            contentValues.put("a1c_score", eventData.getA1c_score());
            contentValues.put("time_in_range_score", eventData.getTime_in_range_score());
            contentValues.put("activity_score", eventData.getActivity_score());

            // Rows from sync are stored with PostStatus 1, while addEventData writes 0 for events
            // created on this device.
            contentValues.put("PostStatus", 1);

            db.insertWithOnConflict("eventsData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void DeleteExistingEvent_BeforeSynch(String event_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // event_id is passed as a bound argument, so its characters are never read as SQL.
            db.execSQL("DELETE  FROM eventsData WHERE event_id = ?", new Object[]{String.valueOf(event_id)});
        } catch (Exception ex) {
            addLogError(ex);
        }
    }

    public void addEventDataEndTime(int eventRow, long endTime) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventEndTimestamp", endTime);

            // Rows are matched by the integer row id, not by event_id.
            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server send runs even if the local update above failed. Network is checked first, so
        // a guest who is offline is logged as "Internet Not available".
        if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals("")) {
            sendEventLogToServer(MyApplication.appContext, eventRow);
        } else if (!UIUtil.isNetworkAvailable()) {
            this.addLogEntry("Error while update Food Log: " + "Internet Not available");
        } else if (SharedPrefsHelper.getString("user_id", "").equals("")) {
            this.addLogEntry("Error while update Food Log: " + "Guest Login");
        }

    }

    /**
     * Sends every event returned by getEventsData_All_Offline, one request each, not only the row
     * just updated. This helper is the completion listener.
     */
    private void sendEventLogToServer(Context mContext, int recordInserted) {
        try {
            List<EventData> eventData = getEventsData_All_Offline();

            if (eventData.size() > 0) {

                for (EventData data : eventData) {
                    // Network is checked again before each event, so sending stops once the
                    // connection drops partway through the list.
                    if (UIUtil.isNetworkAvailable()) {

                        RequestBody requestBody = new FormEncodingBuilder()
                                .add("start_time", String.valueOf(data.getEventStartTimestamp()))
                                .add("end_time", String.valueOf(data.getEventEndTimestamp()))
                                .add("event_id", String.valueOf(data.getEvent_id()))
                                .add("event_name", String.valueOf(data.getEventName()))
                                .add("activity_avg", String.valueOf(data.getActivity_avg()))
                                .add("glucose_avg", String.valueOf(data.getGlucose_avg()))
                                .add("heart_rate_avg", String.valueOf(data.getEventHeartRate()))
                                .add("oxygen_avg", String.valueOf(data.getOxygen_avg()))
                                .add("total_steps", String.valueOf(data.getEventTotalSteps()))
                                .add("a1c_score", String.valueOf(data.getA1c_score()))
                                .add("time_in_range_score", String.valueOf(data.getTime_in_range_score()))
                                .add("activity_score", String.valueOf(data.getActivity_score()))
                                .add("token", SharedPrefsHelper.getLoginToken())
                                .build();

                        new HttpsRequestTask(mContext, false, this, "save-events", requestBody).execute();
                    }

                }
            }

        } catch (Exception e) {
            addLogError(e);
        }
    }


    /**
     * The single-field update methods below all key on the row id and ignore a row that does not
     * exist.
     */
    public void updateEventName(int eventRow, String eventName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventName", eventName);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateEventHeartRateScore(int eventRow, int heartScore) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventHeartRateScore", heartScore);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateEventHeartRate(int eventRow, int heartRate) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventHeartRate", heartRate);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateEventTimeInRange(int eventRow, double time_in_range) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("time_in_range_score", time_in_range);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateEventa1cValue(int eventRow, double a1cScore) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("a1c_score", a1cScore);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateEventLastGlucose(int eventRow, double lastGlucose) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventLastGlucose", lastGlucose);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateEventTotalSteps(int eventRow, int steps) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventTotalSteps", steps);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateEventActivitySummery(int eventRow, int activity_score) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("activity_score", activity_score);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes last glucose, steps and heart rate in one update, so the three fields change together
     * for the row.
     */
    public void updateEventData(int eventRow, float eventLastGlucose, int eventTotalSteps, int eventHeartRate) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventLastGlucose", eventLastGlucose);
            contentValues.put("eventTotalSteps", eventTotalSteps);
            contentValues.put("eventHeartRate", eventHeartRate);


            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
