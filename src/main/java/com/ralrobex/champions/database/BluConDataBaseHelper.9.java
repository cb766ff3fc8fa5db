package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.ralrobex.champions.model.BatteryCalibration;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for the eventsData and batteryCalibrationData tables. Every reader swallows its
 * own exceptions and returns an empty or default result instead of throwing, so callers cannot
 * tell "no rows" from "query failed".
 */
public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition {

    /**
     * Returns events split by end timestamp, newest first by eventDateTime. A row counts as
     * completed only when eventEndTimestamp is positive, so 0 or any negative value marks an event
     * still running.
     */
    public ArrayList<EventData> getEventsData(boolean isCompleted) {
        ArrayList<EventData> arrEventsData = new ArrayList<>();

        try {
            String selectQuery;
            // The two queries differ only in the end-timestamp test, which together covers every
            // row exactly once: > 0 versus <= 0.
            if (isCompleted) {
                selectQuery = "SELECT  * FROM eventsData " +
                        "WHERE eventEndTimestamp > 0 " +
                        "ORDER BY eventDateTime DESC ";
            } else {
                selectQuery = "SELECT  * FROM eventsData " +
                        "WHERE eventEndTimestamp <= 0 " +
                        "ORDER BY eventDateTime DESC ";
            }

            // Create Database Instance
            SQLiteDatabase db = this.getReadableDatabase();

            // Made Database Query and Save the Result in Cursor
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) // Fetch Data From Cursor
                {
                    do {
                        EventData eventData = new EventData();

                        eventData.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        eventData.setEvent_id(cursor.getString(cursor.getColumnIndexOrThrow("event_id")));
                        eventData.setEventName(cursor.getString(cursor.getColumnIndexOrThrow("eventName")));
                        eventData.setEventStartTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("eventStartTimestamp")));
                        eventData.setEventEndTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("eventEndTimestamp")));
                        eventData.setEventLastGlucose(cursor.getFloat(cursor.getColumnIndexOrThrow("eventLastGlucose")));
                        eventData.setEventHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRate")));
                        eventData.setEventDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("eventDateTime")));
                        eventData.setActivity_score(cursor.getInt(cursor.getColumnIndexOrThrow("activity_score")));
                        eventData.setEventHeartRateScore(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRateScore")));
                        eventData.setEventTotalSteps(cursor.getInt(cursor.getColumnIndexOrThrow("eventTotalSteps")));
                        eventData.setGlucose_avg(cursor.getFloat(cursor.getColumnIndexOrThrow("glucose_avg")));
                        eventData.setKEY_POST_STATUS(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        eventData.setA1c_score(cursor.getInt(cursor.getColumnIndexOrThrow("a1c_score")));
                        eventData.setTime_in_range_score(cursor.getInt(cursor.getColumnIndexOrThrow("time_in_range_score")));

                        // Add Data to ArrayList
                        arrEventsData.add(eventData);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // return All data List
        return arrEventsData;
    }


    /**
     * Returns every event with PostStatus = 0, in any state, running or completed, newest first.
     */
    public ArrayList<EventData> getEventsData_All_Offline() {
        ArrayList<EventData> arrEventsData = new ArrayList<>();

        try {
            String selectQuery;

            selectQuery = "SELECT  * FROM eventsData " +
                    "WHERE PostStatus = 0 " +
                    "ORDER BY eventDateTime DESC ";

            // Create Database Instance
            SQLiteDatabase db = this.getReadableDatabase();

            // Made Database Query and Save the Result in Cursor
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) // Fetch Data From Cursor
                {
                    do {
                        EventData eventData = new EventData();

                        eventData.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        eventData.setEvent_id(cursor.getString(cursor.getColumnIndexOrThrow("event_id")));
                        eventData.setEventName(cursor.getString(cursor.getColumnIndexOrThrow("eventName")));
                        eventData.setEventStartTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("eventStartTimestamp")));
                        eventData.setEventEndTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("eventEndTimestamp")));
                        eventData.setGlucose_avg(cursor.getFloat(cursor.getColumnIndexOrThrow("eventLastGlucose")));
                        eventData.setEventLastGlucose(cursor.getFloat(cursor.getColumnIndexOrThrow("eventLastGlucose")));
                        eventData.setKEY_POST_STATUS(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        eventData.setEventTotalSteps(cursor.getInt(cursor.getColumnIndexOrThrow("eventTotalSteps")));
                        eventData.setEventHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRate")));
                        eventData.setEventHeartRateScore(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRateScore")));
                        eventData.setActivity_score(cursor.getInt(cursor.getColumnIndexOrThrow("activity_score")));
                        eventData.setEventDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("eventDateTime")));
                        eventData.setA1c_score(cursor.getInt(cursor.getColumnIndexOrThrow("a1c_score")));
                        eventData.setTime_in_range_score(cursor.getInt(cursor.getColumnIndexOrThrow("time_in_range_score")));

                        // Add Data to ArrayList
                        arrEventsData.add(eventData);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // return All data List
        return arrEventsData;
    }

    /**
     * Same split as getEventsData(boolean) but filtered by a substring of eventName. Only the
     * fields set below are filled; glucose average, post status, A1c and time-in-range scores are
     * not read here.
     */
    public ArrayList<EventData> getEventsData(boolean isCompleted, String title) {
        ArrayList<EventData> arrEventsData = new ArrayList<>();

        try {
            String selectQuery;
            if (isCompleted) {
                selectQuery = "SELECT  * FROM eventsData " +
                        "WHERE eventEndTimestamp > 0 AND eventName LIKE ? " +
                        "ORDER BY eventDateTime DESC ";
            } else {
                selectQuery = "SELECT  * FROM eventsData " +
                        "WHERE eventEndTimestamp <= 0 AND eventName LIKE ? " +
                        "ORDER BY eventDateTime DESC ";
            }

            // Create Database Instance
            SQLiteDatabase db = this.getReadableDatabase();

            // Made Database Query and Save the Result in Cursor
            Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + title + "%"});
            if (cursor != null) {

                if (cursor.moveToFirst()) // Fetch Data From Cursor
                {
                    do {
                        EventData eventData = new EventData();

                        eventData.setEvent_id(cursor.getString(cursor.getColumnIndexOrThrow("event_id")));
                        eventData.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        eventData.setEventName(cursor.getString(cursor.getColumnIndexOrThrow("eventName")));
                        eventData.setEventStartTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("eventStartTimestamp")));
                        eventData.setEventEndTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("eventEndTimestamp")));
                        eventData.setEventLastGlucose(cursor.getFloat(cursor.getColumnIndexOrThrow("eventLastGlucose")));
                        eventData.setEventTotalSteps(cursor.getInt(cursor.getColumnIndexOrThrow("eventTotalSteps")));
                        eventData.setEventHeartRateScore(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRateScore")));
                        eventData.setEventHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRate")));
                        eventData.setEventDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("eventDateTime")));
                        eventData.setActivity_score(cursor.getLong(cursor.getColumnIndexOrThrow("activity_score")));

                        // Add Data to ArrayList
                        arrEventsData.add(eventData);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // return All data List
        return arrEventsData;
    }

    /**
     * True as soon as one row has eventEndTimestamp <= 0, the same test getEventsData(false) uses.
     * Returns false if the query throws.
     */
    public boolean hasRunningEvent() {
        try {
            String selectQuery = "SELECT  * FROM eventsData " +
                    "WHERE eventEndTimestamp <= 0 ";

            // Create Database Instance
            SQLiteDatabase db = this.getReadableDatabase();

            // Made Database Query and Save the Result in Cursor
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) // Fetch Data From Cursor
                {
                    // Closed before the early return, because the return skips the close below.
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
     * Collects calibration rows with PostStatus = 0 for upload. Errors go to addLogError, and the
     * list built so far is returned.
     */
    private List<BatteryCalibration> getBatteryCalibrationEntriesForServer() {
        List<BatteryCalibration> batteryCalibrationList = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM batteryCalibrationData WHERE PostStatus = 0";

            // Create Database Instance
            SQLiteDatabase db = this.getReadableDatabase();

            // Made Database Query and Save the Result in Cursor
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) // Fetch Data From Cursor
                {
                    do {
                        BatteryCalibration bcEntry = new BatteryCalibration();

                        bcEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        bcEntry.setBatteryCalibrationValue(cursor.getInt(cursor.getColumnIndexOrThrow("batteryCalibrationValue")));
                        bcEntry.setNrSerialNo(cursor.getString(cursor.getColumnIndexOrThrow("nrSerialNo")));
                        bcEntry.setCreatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow("createdDateTime")));
                        bcEntry.setUpdatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow("updatedDateTime")));
                        bcEntry.setPoststatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));

                        // Add Data to ArrayList
                        batteryCalibrationList.add(bcEntry);

                        // Logs one line per row, so large backlogs produce matching log volume.
                        Log.i("TAGGG", "BatteryCalibration bcEntry :: " + bcEntry);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception ex) {
            addLogError(ex);
        }


        // return calibration List
        return batteryCalibrationList;
    }

    /**
     * Existence check by serial number. The limit of 1 is enough, since only the presence of a row
     * matters.
     */
    public boolean hasBatteryCalibration(String serialNo) {
        try {
            String selectQuery = "SELECT  * FROM batteryCalibrationData WHERE nrSerialNo = ? limit 1";

            SQLiteDatabase db = this.getReadableDatabase();
            // String.valueOf on a null serialNo yields the text "null", so a null argument looks
            // up a row with that literal serial rather than binding SQL NULL.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(serialNo)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Means There is a Value
                    cursor.close();
                    return true;
                }

                cursor.close();
            }
        } catch (Exception ex) {
            addLogError(ex);
        }

        return false;
    }

    /**
     * Never returns null. When no row matches, or the query fails, the result is a freshly
     * constructed, unfilled BatteryCalibration, so check hasBatteryCalibration first if absence
     * matters. PostStatus is not read into the result here.
     */
    public BatteryCalibration getBatteryCalibration(String serialNo) {
        BatteryCalibration batteryCalibrationEntry = new BatteryCalibration();

        try {
            String selectQuery = "SELECT  * FROM batteryCalibrationData WHERE nrSerialNo = ? limit 1";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(serialNo)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Means There is a Value
                    batteryCalibrationEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    batteryCalibrationEntry.setNrSerialNo(cursor.getString(cursor.getColumnIndexOrThrow("nrSerialNo")));
                    batteryCalibrationEntry.setBatteryCalibrationValue(cursor.getInt(cursor.getColumnIndexOrThrow("batteryCalibrationValue")));
                    batteryCalibrationEntry.setCreatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow("createdDateTime")));
                    batteryCalibrationEntry.setUpdatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow("updatedDateTime")));
                }

                cursor.close();
            }
        } catch (Exception ex) {
            addLogError(ex);
        }

        return batteryCalibrationEntry;
    }

    /**
     * A null entry is a no-op. Nothing is written, and no error is logged.
     */
    public void addBatteryCalibration(BatteryCalibration batteryCalibrationEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            if (batteryCalibrationEntry != null) {
                // One timestamp for both columns, so a newly stored row always has createdDateTime
                // equal to updatedDateTime, in epoch milliseconds.
                long currentMilliSeconds = System.currentTimeMillis();

                // The stored firmware name takes precedence over the entry's serial number
                String blueConFirmwareFullName = SharedPrefsHelper.getString("BlueconFirmwareFullName", "");
                // An empty stored firmware name falls back to the entry's own serial number. For
                // example, with no name saved, serial "X1" is written as is.
                if (blueConFirmwareFullName.isEmpty()) {
                    values.put("nrSerialNo", batteryCalibrationEntry.getNrSerialNo());
                } else {
                    values.put("nrSerialNo", blueConFirmwareFullName);
                }

                values.put("batteryCalibrationValue", batteryCalibrationEntry.getBatteryCalibrationValue());
                values.put("createdDateTime", currentMilliSeconds);
                values.put("updatedDateTime", currentMilliSeconds);

                // PostStatus is not put, so the row takes whatever default the table gives that
                // column. CONFLICT_REPLACE means a row that breaks a uniqueness constraint deletes
                // the conflicting existing row and is inserted in its place, instead of the insert
                // failing.
                db.insertWithOnConflict("batteryCalibrationData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            addLogError(ex);
        }
    }

}
