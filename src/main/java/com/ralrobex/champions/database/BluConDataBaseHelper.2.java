package com.ralrobex.champions.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.OnTaskComplition;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared helper over the app's SQLite database, holding glucose readings in GlucoseData
 * along with notes, averages, logs, calibration and device tables. The readers below catch every
 * exception and return an empty or default result instead of throwing.
 */
public class BluConDataBaseHelper extends SQLiteOpenHelper  implements OnTaskComplition {


    private String SQL_CREATE_INITIAL_DATA;
    private String SQL_CREATE_EVENTS_DATA;


    private static BluConDataBaseHelper sInstance;

    private final String SQL_CREATE_BLUCON_DB_ENTRIES;
    private final String SQL_CREATE_BLUCON_DB_NOTES;

    /**
     * Synchronized so concurrent first calls build only one helper. That helper is built from
     * MyApplication.appContext on the first call and reused afterwards.
     */
    public static synchronized BluConDataBaseHelper getInstance() {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new BluConDataBaseHelper(MyApplication.appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try block covers every statement, so the first one that throws ends table creation
        // and the later tables are not made. The catch does nothing. Several of these statements
        // are repeated in onUpgrade and have to stay in step with it.
        try {
            db.execSQL(SQL_CREATE_BLUCON_DB_ENTRIES);
            db.execSQL(SQL_CREATE_BLUCON_DB_NOTES);
            db.execSQL("CREATE TABLE caregiverInvitation(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,invitation_id INTEGER,first_name TEXT,last_name TEXT,email TEXT,datetime TEXT,status TEXT,patinet_action TEXT)");
            db.execSQL("CREATE TABLE dailyGlucoseAvg(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,daily_avg FLOAT,daily_min FLOAT,daily_max FLOAT,daily_date INT)");
            db.execSQL("CREATE TABLE weeklyGlucoseAvg(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,weekly_avg FLOAT,weekly_min FLOAT,weekly_max FLOAT,weekly_week INT,weekly_date INT)");
            db.execSQL("CREATE TABLE monthlyGlucoseAvg(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,monthly_avg FLOAT,monthly_min FLOAT,monthly_max FLOAT,monthly_month INT,monthly_date INT)");
            db.execSQL("CREATE TABLE errorsLogs(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date INT,appVersion TEXT,time TEXT,type TEXT,message TEXT,errorClassName TEXT,errorMethod TEXT,errorMassage TEXT,errorLineNumber INT)");
            db.execSQL("CREATE TABLE glucoseRawData(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date INT,time TEXT,raw_data TEXT,glucose_reading TEXT)");
            db.execSQL("CREATE TABLE fingerPrickData(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,fingerPrickValue FLOAT,fingerPrickDate INT,fingerPrickTime TEXT)");
            db.execSQL("CREATE TABLE calibrationData(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,calibrationType TEXT,PatchName TEXT,calibrationValue FLOAT,calibrationDate INT,calibrationTime LONG)");
            db.execSQL("CREATE TABLE foodLog(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,image TEXT,description TEXT,ingredients TEXT,UUID TEXT,mealType INT,food_rate INT,mealTimeMilies LONG,dateTime LONG,mealDate INT,mealCarbs TEXT,PostStatus TEXT,mealTime TEXT)");
            db.execSQL("CREATE TABLE bluconDeviceData(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,serialNo TEXT,passcode TEXT,timestamp LONG )");
            db.execSQL(SQL_CREATE_INITIAL_DATA);
            db.execSQL(SQL_CREATE_EVENTS_DATA);
            db.execSQL("CREATE TABLE batteryCalibrationData(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,nrSerialNo TEXT,batteryCalibrationValue INT,createdDateTime LONG,PostStatus INTEGER DEFAULT 0,updatedDateTime LONG )");
        } catch (Exception ts) {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every case ends in break, so only the steps listed for the exact starting version run.
        // An upgrade from 28 runs case 28 alone and does not run the case 31 statements. Versions
        // outside 28 to 31 fall to default and change nothing.
        switch (oldVersion) {
            case 28:
                try {
                    updateInsulinColumns(db);
                    // Cases 28, 29 and 30 each repeat the statements of the newer cases instead of
                    // falling through, so the shared lines must be changed in all of them
                    // together.
                    db.execSQL(SQL_CREATE_INITIAL_DATA);
                    db.execSQL(SQL_CREATE_EVENTS_DATA);

                } catch (Exception ts) {
                }
                break;
            case 29:
                try {
                    db.execSQL(SQL_CREATE_INITIAL_DATA);
                    db.execSQL(SQL_CREATE_EVENTS_DATA);
                } catch (Exception ts) {

                }
                break;
            case 30:
                try {
                    db.execSQL(SQL_CREATE_EVENTS_DATA);
                } catch (Exception ts) {

                }
                break;
            case 31:
                try {
                    // These two statements must stay identical to the ones in onCreate so upgraded
                    // and fresh databases end with the same calibration schemas.
                    db.execSQL("CREATE TABLE calibrationData(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,calibrationType TEXT,PatchName TEXT,calibrationValue FLOAT,calibrationDate INT,calibrationTime LONG)");
                    db.execSQL("CREATE TABLE batteryCalibrationData(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,nrSerialNo TEXT,batteryCalibrationValue INT,createdDateTime LONG,PostStatus INTEGER DEFAULT 0,updatedDateTime LONG )");
                } catch (Exception ts) {

                }
                break;
            default:
                break;
        }

    }

    /**
     * The notes are read before the rename. After it, NotesDB is the newly created table, and the
     * old rows live only in notes_old and in this list until each one is written back. This method
     * leaves notes_old in the database.
     */
    private void updateInsulinColumns(SQLiteDatabase db) {
        try {
            ArrayList<NoteEntry> listOfNotes = getNoteEntry();
            db.execSQL("ALTER TABLE NotesDB RENAME TO notes_old");
            db.execSQL(SQL_CREATE_BLUCON_DB_NOTES);
            for (NoteEntry entry : listOfNotes) {
                addNoteEntry(entry);
            }
        } catch (Exception s) {

        }
    }

    public List<GlucoseEntry> getGlucoseEntries() {
        List<GlucoseEntry> glucoseList = new ArrayList<>();
        try {
            // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
            // Returns an empty list for an empty table or on error, never null.
            String selectQuery = "SELECT  * FROM " + "GlucoseData";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GlucoseEntry entry = new GlucoseEntry();
                        entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        entry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        entry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                        entry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                        entry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        entry.setPatchStatus(cursor.getString(cursor.getColumnIndexOrThrow("PatchStatus")));
                        glucoseList.add(entry);
                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
        } catch (Exception w) {
            addLogError(w);
        }
        return glucoseList;
    }

    public List<GlucoseEntry> getGlucoseEntriesForLast48Hours() {
        List<GlucoseEntry> glucoseList = new ArrayList<>();
        try {
            // just under 48 hours back from now
            long timestamp = (System.currentTimeMillis()) - 172799998L;
            // The bound uses >=, so a reading stamped exactly at the cutoff is included.
            // 172,799,998 ms is the 172,800,000 ms of 48 hours less 2 ms.
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " where " + "Timestamp" + " >= " + timestamp;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GlucoseEntry entry = new GlucoseEntry();
                        entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        entry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        entry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                        entry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                        entry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        entry.setPatchStatus(cursor.getString(cursor.getColumnIndexOrThrow("PatchStatus")));
                        glucoseList.add(entry);
                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
        } catch (Exception w) {
            addLogError(w);
        }
        return glucoseList;
    }

    public int getGuestGlucoseEntries() {
        int mGlucoseCount = 0;
        try {
            String selectQuery = "SELECT  * FROM " + "GlucoseData";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Counts every row of GlucoseData. The method returns 0 both for an empty table and
            // when the query throws.
            mGlucoseCount = cursor.getCount();
            cursor.close();

        } catch (Exception w) {
            addLogError(w);
        }
        return mGlucoseCount;
    }

    /**
     * Unlike the other readers, a failure here is not passed to addLogError. It yields the empty
     * entry.
     */
    public GlucoseEntry getLatestGlucoseEntry() {
        GlucoseEntry entry = new GlucoseEntry();
        try {
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " ORDER BY " + "Timestamp";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // The query sorts ascending by Timestamp, so the last row is the newest reading. With
            // no rows, the method still returns the fresh GlucoseEntry and never null, so callers
            // get default field values.
            if (cursor.moveToLast()) {
                entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                entry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                entry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                entry.setTime(cursor.getInt(cursor.getColumnIndexOrThrow("Time")));
                entry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
                entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                entry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                entry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                entry.setPatchStatus(cursor.getString(cursor.getColumnIndexOrThrow("PatchStatus")));
                entry.setPatchInfoHexaByte(cursor.getString(cursor.getColumnIndexOrThrow("patchInfoHexaByte")));
                entry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndexOrThrow("glucoseHexByte")));
                entry.setHistoryTime14(cursor.getInt(cursor.getColumnIndexOrThrow("historyTime14")));
                entry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
            }
            cursor.close();

        } catch (Exception w) {
        }
        return entry;
    }

    public GlucoseEntry getLatestGlucoseEntryUSingPatchName(String patchName) {
        GlucoseEntry entry = new GlucoseEntry();
        try {
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " WHERE " + "PatchName" + " = ?" + " ORDER BY " + "Timestamp";
            SQLiteDatabase db = getReadableDatabase();
            // String.valueOf turns a null patchName into the text "null". A null argument
            // therefore matches only rows whose PatchName is that text, never rows where it is
            // NULL. The name is bound as an argument, not joined into the SQL.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(patchName)});
            if (cursor.moveToLast()) {
                entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                entry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                entry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                entry.setTime(cursor.getInt(cursor.getColumnIndexOrThrow("Time")));
                entry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
                entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                entry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                entry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                entry.setPatchStatus(cursor.getString(cursor.getColumnIndexOrThrow("PatchStatus")));
                entry.setPatchInfoHexaByte(cursor.getString(cursor.getColumnIndexOrThrow("patchInfoHexaByte")));
                entry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndexOrThrow("glucoseHexByte")));
                entry.setHistoryTime14(cursor.getInt(cursor.getColumnIndexOrThrow("historyTime14")));
                entry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
            }
            cursor.close();

        } catch (Exception w) {
            addLogError(w);
        }

        return entry;
    }


    public ArrayList<GlucoseEntry> getGlucose24Reading(long startTime, long endTime) {
        ArrayList<GlucoseEntry> glucoseReadingList = new ArrayList<>();
        try {
            String startDate = String.valueOf(startTime);
            String finalDate = String.valueOf(endTime);
            // BETWEEN includes both startTime and endTime. Rows come newest first, and only value,
            // calibrated value, temperature, timestamp, measurement and calibration flag are
            // filled in.
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " WHERE " + "Timestamp" + " BETWEEN " + "'" + startDate + "'" + " AND " + "'" + finalDate + "'" + " ORDER BY " + "Timestamp" + " DESC ";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    GlucoseEntry glucoseReading = new GlucoseEntry();
                    glucoseReading.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                    glucoseReading.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                    glucoseReading.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                    glucoseReading.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                    glucoseReading.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                    glucoseReading.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                    glucoseReadingList.add(glucoseReading);
                } while (cursor.moveToNext());
            }

            cursor.close();


        } catch (Exception w) {
            addLogError(w);
        }
        return glucoseReadingList;
    }

    /**
     * Returns the GlucoseValue of the newest row in the inclusive range. It returns 0 when the
     * range is empty or the query fails, so 0 also stands for no reading.
     */
    public float getLastGlucoseReading(long startTime, long endTime) {
        GlucoseEntry glucoseReading = new GlucoseEntry();
        try {
            String startDate = String.valueOf(startTime);
            String finalDate = String.valueOf(endTime);
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " WHERE " + "Timestamp" + " BETWEEN " + "'" + startDate + "'" + " AND " + "'" + finalDate + "'" + " ORDER BY " + "Timestamp" + " DESC ";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                glucoseReading.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                glucoseReading.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                glucoseReading.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                glucoseReading.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                glucoseReading.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                glucoseReading.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                return glucoseReading.getGlucoseValue();
            }
            cursor.close();


        } catch (Exception w) {
            addLogError(w);
        }
        return 0;
    }

    public ArrayList<GlucoseEntry> getGlucoseReading(long startTime, long endTime) {
        ArrayList<GlucoseEntry> glucoseReadingList = new ArrayList<>();
        try {
            String startDate = String.valueOf(startTime);
            String finalDate = String.valueOf(endTime);
            // Same inclusive range and fields as getGlucose24Reading, but oldest first.
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " WHERE " + "Timestamp" + " BETWEEN " + "'" + startDate + "'" + " AND " + "'" + finalDate + "'" + " ORDER BY " + "Timestamp" + " ASC ";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    GlucoseEntry glucoseReading = new GlucoseEntry();
                    glucoseReading.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                    glucoseReading.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                    glucoseReading.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                    glucoseReading.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                    glucoseReading.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                    glucoseReading.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                    glucoseReadingList.add(glucoseReading);
                } while (cursor.moveToNext());
            }

            cursor.close();


        } catch (Exception w) {
            addLogError(w);
        }
        return glucoseReadingList;
    }

    public GlucoseEntry getGlucoseNearByNote(long time) {
        GlucoseEntry entry = new GlucoseEntry();
        try {
            // SQLite converts the quoted time to a number for the subtraction, so the row nearest
            // to time on either side comes first. LIMIT 1 keeps one row, and which of two equally
            // distant rows comes back is not fixed by the query. An empty table yields an empty
            // entry.
            String selectQuery = "SELECT * FROM GlucoseData ORDER BY " +
                    "ABS('" + time + "' - Timestamp) LIMIT 1";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                    entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                    entry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                    entry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                    entry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
                    entry.setTime(cursor.getInt(cursor.getColumnIndexOrThrow("Time")));
                    entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                    entry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));

                }
                cursor.close();

            }
        } catch (Exception w) {
            addLogError(w);
        }

        return entry;
    }

    public ArrayList<GlucoseEntry> getGlucose24ReadingDateWise(long date) {
        ArrayList<GlucoseEntry> glucoseReadingList = new ArrayList<>();
        try {

            // Matches rows whose Date equals date exactly, newest first. Date and Time are filled
            // in here, unlike in the range readers.
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " WHERE " + "Date" + " == " + "'" + date + "'" + " ORDER BY " + "Timestamp" + " DESC ";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GlucoseEntry glucoseReading = new GlucoseEntry();
                        glucoseReading.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow("GlucoseValue")));
                        glucoseReading.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow("XGlucoseValue")));
                        glucoseReading.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow("temperatureValue")));
                        glucoseReading.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));
                        glucoseReading.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("Date")));
                        glucoseReading.setTime(cursor.getInt(cursor.getColumnIndexOrThrow("Time")));
                        glucoseReading.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("GlucoseMeasurement")));
                        glucoseReading.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow("isCalibrated")));
                        glucoseReadingList.add(glucoseReading);
                    } while (cursor.moveToNext());
                }

                cursor.close();

            }


        } catch (Exception w) {
            addLogError(w);
        }
        return glucoseReadingList;
    }
}
