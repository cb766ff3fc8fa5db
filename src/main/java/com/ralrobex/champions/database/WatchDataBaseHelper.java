/*
 * Keeps one SQLite database on the watch for glucose readings, notes, timed events, sensor
 * start-up data, battery calibration values and log lines, and pushes pending rows to a web API,
 * an optional Nightscout endpoint and the Wearable data layer. Synced tables carry integer flags
 * (PostStatus, mobilePostStatus, PostNightScoutStatus) where 0 means pending. The success handlers
 * raise these flags to 1, and note edits and deletes set PostStatus back to 0, so a failed or
 * skipped upload leaves rows queued for the next attempt. Uploads start from the write paths: a
 * reading added from a callback sends readings, notes and Nightscout data, and most note writes
 * send notes. Each HTTP request is an HttpsRequestTask with this helper as its listener, and the
 * api name string given to the task decides which flags success updates.
 */
package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.common.OnTaskComplition;
import com.ralrobex.champions.common.SharedPrefsHelper;
import com.ralrobex.champions.common.UIUtil;
import com.ralrobex.champions.fragments.NoteFragment;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.HistoryListItem;
import com.ralrobex.champions.models.NoteEntry;
import com.ralrobex.champions.models.NotesListItem;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.util.BatteryCalibration;
import com.ralrobex.champions.util.CalenderEvent;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper is both the database open helper and the listener for its own HTTP requests. Every
 * HttpsRequestTask built here gets this instance, and its answer comes back through the success
 * and failure overrides below. Because getInstance hands out one shared object, the two in-memory
 * "highest id sent" counters are shared by every caller in the process and start from 0 each time
 * the process starts.
 */
public class WatchDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition, com.ralrobex.champions.utility.OnTaskComplition {
    /**
     * SQLiteOpenHelper compares this version with the one stored in the file when the database is
     * opened, and calls onUpgrade with the stored value as oldVersion when it is lower.
     */
    private static final String BLUCON_DATABASE_NAME = "BluConGlucoseDataBase.db";
    /**
     * Only the cases listed in onUpgrade react to a version change, so a new version number needs
     * its own case there before existing installs gain new tables.
     */
    private static final int BLUCON_DATABASE_VERSION = 14;

    /**
     * Created lazily by getInstance and never released, so the open database lives as long as the
     * process.
     */
    private static WatchDataBaseHelper sInstance;
    // Highest GlucoseId included in a reading upload so far.
    private int postedReadingMaxId;
    // Highest GlucoseId included in a Nightscout upload so far.
    private int postedNightScoutMaxId;
    /**
     * Table and column names are constants so that the CREATE strings and the queries share one
     * spelling. Several of them (KEY_LOG_ID, KEY_EVENT_ID, KEY_ID, KEY_DEVICE_ID, KEY_BC_ID)
     * resolve to the same column name "id", each in a different table, and KEY_POST_STATUS and
     * KEY_BC_POST_STATUS both resolve to "PostStatus".
     */
    private final String TABLE_NOTES_DB = "NotesDB";
    private final String KEY_TEMPERATURE_VALUE = "temperatureValue";
    private final String KEY_BG_IS_CALIBRATED = "isCalibrated";
    private final String KEY_PATCH_INFO_HEXA_BYTE = "patchInfoHexaByte";
    /**
     * Nightscout upload flag of the glucose table: 0 until updateNightScoutPostStatus marks the
     * row after a successful "entries" request.
     */
    private final String KEY_POST_NIGHTSCOUT_STATUS = "PostNightScoutStatus";
    /**
     * Log table columns. The date is stored as an int from UIUtil.longToDateGraph and the time as
     * text from UIUtil.longToTimewithSeconds. The class name, method and line fields are filled
     * only by addLogError.
     */
    private final String KEY_LOG_ID = "id";
    private final String TABLE_LOG_ERROR = "errorsLogs";
    private final String KEY_LOG_APP_VERSION = "appVersion";
    private final String KEY_LOG_DATE = "date";
    private final String KEY_LOG_TIME = "time";
    private final String KEY_LOG_TYPE = "type";
    private final String KEY_LOG_ERROR_CLASS_NAME = "errorClassName";
    private final String KEY_LOG_MESSAGE = "message";
    private final String KEY_LOG_ERROR_MESSAGE = "errorMassage";
    private final String KEY_LOG_ERROR_METHOD = "errorMethod";
    private final String KEY_LOG_ERROR_LINE_NUMBER = "errorLineNumber";
    /**
     * These note columns are repeated as string literals in SQL_CREATE_BLUCON_DB_NOTES. Renaming a
     * constant here without editing that string leaves the queries pointing at a column the table
     * does not have.
     */
    private final String KEY_NOTE = "Note";
    private final String KEY_NOTE_ID = "NoteId";
    private final String KEY_NOTE_UUID = "NoteUUID";
    private final String KEY_DATE_AND_TIME = "DateAndTime";
    private final String KEY_FODD = "Food";
    private final String KEY_CARB_SERVING = "CarbsServings";
    private final String KEY_RAI = "RAI";
    private final String KEY_LAI = "LAI";
    private final String KEY_EXCERCISE = "Excercise";
    private final String KEY_EXC_TIME = "ExcTime";
    private final String KEY_COMMENTS = "Comments";
    private final String KEY_MEDICINE = "Medicine";
    private final String KEY_PATIENT_ID = "PatientId";
    private final String KEY_CURRENT_DATE_TIME = "CurrentDateTime";
    private final String KEY_BLOOD_GLUCOSE = "BloodGlucose";
    /**
     * Soft-delete marker. A note with 1 stays in the table and is hidden by getNoteEntry and
     * getNoteEntryToSend until the server accepts the deletion; deleteNotes then removes it.
     */
    private final String KEY_IS_DELETED = "isDeleted";
    private final String KEY_FOOD_NAME = "foodName";
    private final String KEY_CALORIES = "calories";
    /**
     * Event columns are also repeated as literals in SQL_CREATE_EVENTS_DATA. KEY_EVENT_ID is the
     * autoincrement row id used by addEventDataEndTime. KEY_EVENT_ID_UNIQE is a separate text
     * column that addEventData fills from the event start timestamp.
     */
    private final String KEY_EVENT_ID = "id";
    private final String KEY_EVENT_ID_UNIQE = "event_id";
    private final String KEY_EVENT_NAME = "eventName";
    private final String KEY_EVENT_START_TIMESTAMP = "eventStartTimestamp";
    private final String KEY_EVENT_END_TIMESTAMP = "eventEndTimestamp";
    private final String KEY_EVENT_LAST_GLUCOSE = "eventLastGlucose";
    private final String KEY_EVENT_TOTAL_STEPS = "eventTotalSteps";
    private final String KEY_EVENT_HEART_RATE = "eventHeartRate";
    private final String KEY_EVENT_DATE_TIME = "eventDateTime";
    public final String KEY_EVENT_HEART_RATE_SCORE = "eventHeartRateScore";
    private final String KEY_EVENT_GLUCOSE_AVG = "glucose_avg";
    private final String KEY_EVENT_OXYGEN_AVG = "oxygen_avg";
    private final String KEY_EVENT_A1C_SCORE = "a1c_score";
    private final String KEY_EVENT_TIME_IN_RANGE_SCORE = "time_in_range_score";
    private final String KEY_EVENT_ACTIVITY_SCORE = "activity_score";
    /**
     * Names of the events, sensor start-up and battery calibration tables, which onCreate builds
     * together with the glucose, notes and log tables.
     */
    private final String TABLE_EVENTS_DATA = "eventsData";
    private final String TABLE_INITIAL_DATA = "initialData";
    private final String TABLE_BATTERY_CALIBRATION_DATA = "batteryCalibrationData";
    private final String KEY_BC_ID = "id";
    private final String KEY_BC_NR_SERIAL_NO = "nrSerialNo";
    private final String KEY_BC_VALUE = "batteryCalibrationValue";
    private final String KEY_BC_CREATED_DATE_TIME = "createdDateTime";
    private final String KEY_BC_UPDATED_DATE_TIME = "updatedDateTime";
    /**
     * Same column name as KEY_POST_STATUS, but in the battery calibration table. Rows start at the
     * default 0 and are read by getBatteryCalibrationEntriesForServer while they stay at 0.
     */
    private final String KEY_BC_POST_STATUS = "PostStatus";
    /**
     * Battery calibration table: one row per stored value with the serial text, the value and two
     * millisecond timestamps. addBatteryCalibrationOnly writes both timestamps with the same
     * System.currentTimeMillis value.
     */
    private final String SQL_CREATE_BATTERY_CALIBRATION_DATA = "CREATE TABLE " + TABLE_BATTERY_CALIBRATION_DATA + "(" + KEY_BC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_BC_NR_SERIAL_NO + " TEXT," + KEY_BC_VALUE + " INT," + KEY_BC_CREATED_DATE_TIME + " LONG," + KEY_BC_POST_STATUS + " INTEGER DEFAULT 0," + KEY_BC_UPDATED_DATE_TIME + " LONG " + ")";
    private final String KEY_ID = "id";
    private final String KEY_DEVICE_ID = "id";
    private final String KEY_SERIAL_NO = "serialNo";
    private final String KEY_DEVICE_PASSCODE = "passcode";
    private final String KEY_TIME_STAMP = "timestamp";
    private final String KEY_INIT_DATA = "initData";
    private final String KEY_4Th_PAGE_DATA = "Page4Data";
    private final String KEY_SENSOR_TYPE = "sensorType";
    /**
     * Sensor start-up table holding text blobs per serial number. hasInitialData only asks whether
     * any row exists for the serial stored in preferences.
     */
    private String SQL_CREATE_INITIAL_DATA = "CREATE TABLE " + TABLE_INITIAL_DATA + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_SERIAL_NO + " TEXT," + KEY_INIT_DATA + " TEXT," + KEY_4Th_PAGE_DATA + " TEXT," + KEY_SENSOR_TYPE + " TEXT," + KEY_TIME_STAMP + " INT" + ")";
    private String TABLE_GLUCOSE_DATA = "GlucoseData";
    private String KEY_GLUCOSE_ID = "GlucoseId";
    private String KEY_GLUCOSE_VALUE = "GlucoseValue";
    private String KEY_XGLUCOSE_VALUE = "XGlucoseValue";
    private String KEY_TIMESTAMP = "Timestamp";
    private String KEY_DATE = "Date";
    private String KEY_TIME = "Time";
    private String KEY_GLUCOSE_MEASUREMENT = "GlucoseMeasurement";
    private String KEY_PATCH_NAME = "PatchName";
    private String KEY_PATCH_STATUS = "PatchStatus";
    private String KEY_GLUCOSE_HEX_BYTE = "glucoseHexByte";
    /**
     * PostStatus tracks the web API upload and mobilePostStatus the Wearable data layer push. Both
     * use 0 for pending and 1 for done, and the notes table uses the same two names with the same
     * meaning plus the value 3 for notes received from the phone.
     */
    private String KEY_POST_STATUS = "PostStatus";
    private String KEY_BUTTON_STATUS = "ButtonStatus";
    private String KEY_MOBILE_POST_STATUS = "mobilePostStatus";
    private String KEY_HISTORY_TIME_14 = "historyTime14";
    /**
     * Glucose readings table. GlucoseId uses AUTOINCREMENT, so SQLite never reuses an id and a
     * newer row always has a larger id; the "highest id sent" counters depend on that. Date and
     * Time default to -1 when an insert leaves them out. All three sync flags default to 0, so a
     * row inserted without flags is pending for every target.
     */
    private String SQL_CREATE_BLUCON_DB_GLUCOSE_ENTRIES = "CREATE TABLE " + TABLE_GLUCOSE_DATA + "("
            + KEY_GLUCOSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_GLUCOSE_VALUE + " FLOAT,"
            + KEY_XGLUCOSE_VALUE + " FLOAT,"
            + KEY_TEMPERATURE_VALUE + " FLOAT,"
            + KEY_TIMESTAMP + " INT,"
            + KEY_DATE + " INT DEFAULT -1,"
            + KEY_TIME + " INT DEFAULT -1,"
            + KEY_GLUCOSE_MEASUREMENT + " TEXT,"
            + KEY_BG_IS_CALIBRATED + " TEXT,"
            + KEY_PATCH_NAME + " TEXT,"
            + KEY_PATCH_STATUS + " TEXT,"
            + KEY_PATCH_INFO_HEXA_BYTE + " TEXT,"
            + KEY_GLUCOSE_HEX_BYTE + " TEXT,"

            + KEY_MOBILE_POST_STATUS + " INTEGER DEFAULT 0,"
            + KEY_POST_STATUS + " INTEGER DEFAULT 0,"
            + KEY_POST_NIGHTSCOUT_STATUS + " INTEGER DEFAULT 0,"
            + KEY_HISTORY_TIME_14 + " INT DEFAULT 0"
            + ")";

    /**
     * Shared by addLogError, which writes type "logError" with the exception fields, and
     * addLogEntry, which writes type "logVerbose" with only the message.
     */
    private final String SQL_CREATE_LOG_ERROR = "CREATE TABLE " + TABLE_LOG_ERROR + "(" + KEY_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_LOG_DATE + " INT,"
            + KEY_LOG_APP_VERSION + " TEXT,"
            + KEY_LOG_TIME + " TEXT,"
            + KEY_LOG_TYPE + " TEXT,"
            + KEY_LOG_MESSAGE + " TEXT,"
            + KEY_LOG_ERROR_CLASS_NAME + " TEXT,"
            + KEY_LOG_ERROR_METHOD + " TEXT,"
            + KEY_LOG_ERROR_MESSAGE + " TEXT,"
            + KEY_LOG_ERROR_LINE_NUMBER + " INT"
            + ")";

    /**
     * Notes table. NoteId is the local row id. NoteUUID is the id exchanged with the server and
     * over the data layer, and every edit and delete finds its row by NoteUUID. The insert methods
     * leave NoteId to autoincrement and NoteUUID has no UNIQUE constraint, so each insert adds a
     * new row despite the REPLACE conflict policy.
     */
    private final String SQL_CREATE_BLUCON_DB_NOTES = "CREATE TABLE NotesDB("
            + "NoteId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "NoteUUID TEXT,"
            + "Note INT,"
            + "BloodGlucose FLOAT,"
            + "DateAndTime LONG,"
            + "Food TEXT,"
            + "CarbsServings FLOAT,"
            + "RAI FLOAT,"
            + "LAI FLOAT,"
            + "Excercise TEXT,"
            + "ExcTime TEXT,"
            + "Comments TEXT,"
            + "Medicine TEXT,"
            + "PatientId TEXT,"
            + "CurrentDateTime LONG,"
            + "isDeleted INT DEFAULT 0,"
            + KEY_PATCH_NAME + " TEXT,"
            + "foodName TEXT,"
            + "calories FLOAT,"
            + KEY_MOBILE_POST_STATUS + " INTEGER DEFAULT 0,"
            + KEY_POST_STATUS + " INTEGER DEFAULT 0"
            + ")";

    /**
     * Events table. ButtonStatus is 1 while an event is open and 0 after addEventDataEndTime
     * closes it. PostStatus 0 marks events that sendEventLogToServer picks up.
     */
    private final String SQL_CREATE_EVENTS_DATA = "CREATE TABLE eventsData("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "event_id TEXT,"
            + "eventName TEXT,"
            + "eventStartTimestamp LONG,"
            + "eventEndTimestamp LONG,"
            + "eventLastGlucose FLOAT,"
            + "eventTotalSteps INT,"
            + "eventHeartRateScore INT,"
            + "eventHeartRate INT,"
            + "glucose_avg INT,"
            + "oxygen_avg INT,"
            + "a1c_score double,"
            + "time_in_range_score double,"
            + "activity_score INT,"
            + "eventDateTime LONG,"
            + KEY_BUTTON_STATUS + " INTEGER DEFAULT 0,"
            + KEY_POST_STATUS + " INTEGER DEFAULT 0"
            + ")";
    /**
     * Private so that getInstance is the only way to build the helper. SQLiteOpenHelper waits for
     * the first getReadableDatabase or getWritableDatabase call before it opens or creates the
     * file.
     */
    private WatchDataBaseHelper(Context context) {
        super(context, BLUCON_DATABASE_NAME, null, BLUCON_DATABASE_VERSION);
    }

    /**
     * synchronized so that two threads racing on the first call cannot build two helpers over the
     * same file. The context is whatever MyApplication.appContext holds at that first call; later
     * calls reuse the same instance and never read the context again.
     */
    public static synchronized WatchDataBaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WatchDataBaseHelper(MyApplication.appContext);
        }
        return sInstance;
    }

    /**
     * Called by the framework only when the database file does not exist yet. It builds all six
     * tables at the current schema, so a fresh install never goes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All six CREATE statements run unguarded, so an error in any of them propagates out of
        // onCreate and the database is not created.
        db.execSQL(SQL_CREATE_BLUCON_DB_GLUCOSE_ENTRIES);
        db.execSQL(SQL_CREATE_BLUCON_DB_NOTES);
        db.execSQL(SQL_CREATE_EVENTS_DATA);

        db.execSQL(SQL_CREATE_INITIAL_DATA);
        db.execSQL(SQL_CREATE_BATTERY_CALIBRATION_DATA);
        db.execSQL(SQL_CREATE_LOG_ERROR);
    }

    /**
     * Only creates tables. No existing table is altered or dropped, so a column added to a CREATE
     * string after a device already has that table is not added to that device by this method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A stored version that has no case here passes through the switch without any change.
        switch (oldVersion) {
            case 13:
                // Each case ends in break, so an upgrade runs only the block for the version it
                // starts from. Going from 13 therefore creates the battery calibration table here,
                // as well as the notes and events tables.
                try {
                    // Inside this try the three CREATE statements run in order, and the first one
                    // that throws, for example because its table already exists, skips the ones
                    // after it. The exception is only printed, so the upgrade itself still
                    // completes and the new version is stored.
                    db.execSQL(SQL_CREATE_BATTERY_CALIBRATION_DATA);
                    db.execSQL(SQL_CREATE_BLUCON_DB_NOTES);
                    db.execSQL(SQL_CREATE_EVENTS_DATA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                try {
                    // Starting from 14 only the calibration table is created. A failure, such as
                    // the table already existing, is printed and the upgrade goes on.
                    db.execSQL(SQL_CREATE_BATTERY_CALIBRATION_DATA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Soft delete: isDeleted 1 hides the note from the list queries at once, and PostStatus 0
     * queues the deletion for sendNotesToServer, which sends only the is_deleted, user_id and
     * note_uuid fields for it. The row is removed by deleteNotes only after the server answers
     * postNotes with success true.
     */
    public void deleteNote(String noteUuid, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_POST_STATUS, 0);
            contentValues.put(KEY_IS_DELETED, 1);
            // The match is by NoteUUID. If no row matches, nothing changes, but the send below
            // still flushes any other pending notes.
            db.update(TABLE_NOTES_DB, contentValues, KEY_NOTE_UUID + " = ?", new String[]{String.valueOf(noteUuid)});
            sendNotesToServer(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Replaces the whole glucose table with the readings in the list, so after it returns the
     * table holds exactly these rows; an empty list leaves the table empty. The delete and inserts
     * share the try, so an exception partway through is printed and stops the loop, leaving only
     * the rows inserted up to that point.
     */
    public void insertLast6HoursData(ArrayList<DataMap> last6HoursList) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_GLUCOSE_DATA, null, null);
            for (DataMap dataMap : last6HoursList) {
                // These are the DataMap keys the sender must use: readingTime as a long and the
                // rest as strings. KEY_TIME, KEY_DATE, KEY_PATCH_NAME and KEY_PATCH_STATUS double
                // as DataMap keys here, so renaming one of those constants also changes which key
                // is read.
                String timestamp = String.valueOf(dataMap.getLong("readingTime"));
                String reading = dataMap.getString("reading");
                String xReading = dataMap.getString("XGlucoseValue");
                String unit = dataMap.getString("readingUnit");

                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_GLUCOSE_VALUE, reading);

                contentValues.put(KEY_XGLUCOSE_VALUE, xReading);
                // The timestamp is stored as text into an INT column. SQLite's integer affinity
                // converts numeric text to an integer on storage, so ordering and range checks on
                // Timestamp stay numeric for these rows.
                contentValues.put(KEY_TIMESTAMP, timestamp);
                contentValues.put(KEY_GLUCOSE_MEASUREMENT, unit);
                // An empty hex string is stored for every row written here, since the list carries
                // no raw bytes.
                contentValues.put(KEY_GLUCOSE_HEX_BYTE, "");
                contentValues.put(KEY_TIME, dataMap.getString(KEY_TIME));
                contentValues.put(KEY_DATE, dataMap.getString(KEY_DATE));
                contentValues.put(KEY_PATCH_NAME, dataMap.getString(KEY_PATCH_NAME));
                contentValues.put(KEY_PATCH_STATUS, dataMap.getString(KEY_PATCH_STATUS));
                // Both the web API flag and the data layer flag start at 1, so sendGlucoseToServer
                // and sendData skip these rows. PostNightScoutStatus is not set and takes its
                // default 0, so the next Nightscout upload still includes them.
                contentValues.put(KEY_POST_STATUS, 1);
                contentValues.put(KEY_MOBILE_POST_STATUS, 1);
                // historyTime14 is set to 0 for every row written here, the same as the column
                // default.
                contentValues.put(KEY_HISTORY_TIME_14, 0);

                db.insertWithOnConflict(TABLE_GLUCOSE_DATA, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one comment or medicine note under a new random UUID and then tries to flush every
     * pending note to the server. isMedicine chooses which text column is written, and the other
     * stays null. The serial number from preferences goes into PatchName. A null noteEntry writes
     * nothing but still triggers the flush, so other pending notes still go out.
     */
    public void addCommentsEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (noteEntry != null) {

                // A fresh UUID per call means adding the same NoteEntry twice stores two separate
                // notes.
                contentValues.put(KEY_NOTE_UUID, UUID.randomUUID().toString());
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getDateAndTime());
                contentValues.put(KEY_NOTE, noteEntry.getNote());
                contentValues.put(KEY_PATIENT_ID, noteEntry.getPatientId());
                contentValues.put(KEY_CURRENT_DATE_TIME, noteEntry.getCurrentDateTime());

                if (isMedicine)
                    contentValues.put(KEY_MEDICINE, noteEntry.getMedicine());
                else
                    contentValues.put(KEY_COMMENTS, noteEntry.getComments());

                contentValues.put(KEY_PATCH_NAME, SharedPrefsHelper.getSerialNumber());

                // Neither sync flag is put, so both take their default 0 and the note is pending
                // for the server and for the data layer.
                db.insertWithOnConflict(TABLE_NOTES_DB, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Edits the comment or medicine text of the note with the same UUID, stamps CurrentDateTime
     * with now and resets PostStatus to 0, so the changed note is uploaded again by the send at
     * the end. mobilePostStatus is left as it is. A null noteEntry throws inside the try, and the
     * exception is only printed.
     */
    public void updateCommentEntry(NoteEntry noteEntry,Context context, boolean isMedicine){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            // CurrentDateTime records the moment of the edit, while DateAndTime, the time the note
            // is about, is left unchanged.
            contentValues.put(KEY_CURRENT_DATE_TIME, System.currentTimeMillis());

            if (isMedicine)
                contentValues.put(KEY_MEDICINE, noteEntry.getMedicine());
            else
                contentValues.put(KEY_COMMENTS, noteEntry.getComments());

            contentValues.put(KEY_POST_STATUS, 0);

            db.update(TABLE_NOTES_DB, contentValues, KEY_NOTE_UUID + " = ?", new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Adds an exercise note with the exercise kind and its duration text, under a new UUID and the
     * serial from preferences, then flushes pending notes. A DateAndTime of 0 is replaced with the
     * current time, so an entry built without a date sorts as now rather than at the epoch in the
     * newest-first lists.
     */
    public void addExerciseEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (noteEntry != null) {
                contentValues.put(KEY_NOTE_UUID, UUID.randomUUID().toString());
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getDateAndTime() == 0 ? new Date().getTime() : noteEntry.getDateAndTime());
                contentValues.put(KEY_NOTE, noteEntry.getNote());
                contentValues.put(KEY_PATIENT_ID, noteEntry.getPatientId());
                contentValues.put(KEY_CURRENT_DATE_TIME, noteEntry.getCurrentDateTime());
                contentValues.put(KEY_EXCERCISE, noteEntry.getExcercise());
                contentValues.put(KEY_EXC_TIME, noteEntry.getExcTime());
                contentValues.put(KEY_PATCH_NAME, SharedPrefsHelper.getSerialNumber());

                db.insertWithOnConflict(TABLE_NOTES_DB, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits the exercise kind and duration text of the note with the same UUID, stamps
     * CurrentDateTime with now and queues it for upload by setting PostStatus to 0. Errors,
     * including a null noteEntry, are only printed.
     */
    public void updateExerciseEntry(NoteEntry noteEntry,Context context){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(KEY_CURRENT_DATE_TIME, System.currentTimeMillis());

            contentValues.put(KEY_EXCERCISE, noteEntry.getExcercise());
            contentValues.put(KEY_EXC_TIME, noteEntry.getExcTime());
            contentValues.put(KEY_POST_STATUS, 0);

            db.update(TABLE_NOTES_DB, contentValues, KEY_NOTE_UUID + " = ?", new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Adds a food note with its food name, food value and carb servings under a new UUID, then
     * flushes pending notes. A null noteEntry writes nothing but still triggers the flush.
     */
    public void addFoodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (noteEntry != null) {
                contentValues.put(KEY_NOTE_UUID, UUID.randomUUID().toString());
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getDateAndTime());
                contentValues.put(KEY_NOTE, noteEntry.getNote());
                contentValues.put(KEY_PATIENT_ID, noteEntry.getPatientId());
                contentValues.put(KEY_CURRENT_DATE_TIME, noteEntry.getCurrentDateTime());
                // ContentValues keeps only the last value put for each key, so this overrides the
                // put above and DateAndTime ends up equal to CurrentDateTime.
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getCurrentDateTime());

                contentValues.put(KEY_FOOD_NAME, noteEntry.getFoodName());
                contentValues.put(KEY_FODD, noteEntry.getFood());
                contentValues.put(KEY_CARB_SERVING, noteEntry.getCarbsServings());

                contentValues.put(KEY_PATCH_NAME, SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict(TABLE_NOTES_DB, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a note that arrived complete, keeping its UUID, its PostStatus and every field.
     * mobilePostStatus 3 makes getNoteEntryToSend, which wants 0, skip it, while getNoteEntryMix,
     * which wants 0 or 3, includes it. updateNotesMobilePostStatus only raises rows at 0, so the 3
     * stays. Unlike the local add methods this does not start a server upload, and failures go to
     * the log table instead of being printed.
     */
    public void addNoteEntryReceivedFromMob(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            if (noteEntry != null) {

                contentValues.put(KEY_NOTE_UUID, noteEntry.getNoteUUID());
                contentValues.put(KEY_NOTE, noteEntry.getNote());
                contentValues.put(KEY_BLOOD_GLUCOSE, noteEntry.getBloodGlucose());
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getDateAndTime());
                contentValues.put(KEY_FODD, noteEntry.getFood());
                contentValues.put(KEY_CARB_SERVING, noteEntry.getCarbsServings());
                contentValues.put(KEY_RAI, noteEntry.getRAI());
                contentValues.put(KEY_LAI, noteEntry.getLAI());
                contentValues.put(KEY_EXCERCISE, noteEntry.getExcercise());
                contentValues.put(KEY_EXC_TIME, noteEntry.getExcTime());
                contentValues.put(KEY_COMMENTS, noteEntry.getComments());
                contentValues.put(KEY_MEDICINE, noteEntry.getMedicine());
                contentValues.put(KEY_PATIENT_ID, noteEntry.getPatientId());
                contentValues.put(KEY_CURRENT_DATE_TIME, noteEntry.getCurrentDateTime());
                contentValues.put(KEY_IS_DELETED, noteEntry.getIsDeleted());
                contentValues.put(KEY_PATCH_NAME, noteEntry.getPatchName());
                contentValues.put(KEY_FOOD_NAME, noteEntry.getFoodName());
                contentValues.put(KEY_CALORIES, noteEntry.getCalories());
                contentValues.put(KEY_MOBILE_POST_STATUS, 3);
                // The server flag is taken from the incoming note, so a note already sent
                // elsewhere arrives with its PostStatus and is not uploaded again from here.
                contentValues.put(KEY_POST_STATUS, noteEntry.getPostStatus());
                db.insertWithOnConflict(TABLE_NOTES_DB, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            addLogError(ex);
        }
    }

    /**
     * Edits the food, food name and carb servings of the note with the same UUID, stamps
     * CurrentDateTime with now and queues it for upload by setting PostStatus to 0. Errors are
     * only printed.
     */
    public void updateFoodEntry(NoteEntry noteEntry,Context context){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(KEY_CURRENT_DATE_TIME, System.currentTimeMillis());

            contentValues.put(KEY_FODD, noteEntry.getFood());
            contentValues.put(KEY_FOOD_NAME, noteEntry.getFoodName());
            contentValues.put(KEY_CARB_SERVING, noteEntry.getCarbsServings());
            contentValues.put(KEY_POST_STATUS, 0);

            db.update(TABLE_NOTES_DB, contentValues, KEY_NOTE_UUID + " = ?", new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Adds a note carrying an RAI value under a new UUID and the serial from preferences, then
     * flushes pending notes. A null noteEntry writes nothing but still triggers the flush.
     */
    public void addRAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (noteEntry != null) {
                contentValues.put(KEY_NOTE_UUID, UUID.randomUUID().toString());
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getDateAndTime());
                contentValues.put(KEY_NOTE, noteEntry.getNote());
                contentValues.put(KEY_PATIENT_ID, noteEntry.getPatientId());
                contentValues.put(KEY_CURRENT_DATE_TIME, noteEntry.getCurrentDateTime());
                contentValues.put(KEY_RAI, noteEntry.getRAI());
                contentValues.put(KEY_PATCH_NAME, SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict(TABLE_NOTES_DB, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a note carrying an LAI value, built the same way as addRAIEntry but writing the LAI
     * column.
     */
    public void addLAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (noteEntry != null) {
                contentValues.put(KEY_NOTE_UUID, UUID.randomUUID().toString());
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getDateAndTime());
                contentValues.put(KEY_NOTE, noteEntry.getNote());
                contentValues.put(KEY_PATIENT_ID, noteEntry.getPatientId());
                contentValues.put(KEY_CURRENT_DATE_TIME, noteEntry.getCurrentDateTime());
                contentValues.put(KEY_LAI, noteEntry.getLAI());
                contentValues.put(KEY_PATCH_NAME, SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict(TABLE_NOTES_DB, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only the RAI value of the note with the same UUID, stamps CurrentDateTime with now
     * and queues the note for upload again.
     */
    public void updateRAIEntry(NoteEntry noteEntry,Context context){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(KEY_CURRENT_DATE_TIME, System.currentTimeMillis());

            contentValues.put(KEY_RAI, noteEntry.getRAI());
            contentValues.put(KEY_POST_STATUS, 0);

            db.update(TABLE_NOTES_DB, contentValues, KEY_NOTE_UUID + " = ?", new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Rewrites only the LAI value of the note with the same UUID, stamps CurrentDateTime with now
     * and queues the note for upload again.
     */
    public void updateLAIEntry(NoteEntry noteEntry,Context context){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(KEY_CURRENT_DATE_TIME, System.currentTimeMillis());

            contentValues.put(KEY_LAI, noteEntry.getLAI());
            contentValues.put(KEY_POST_STATUS, 0);

            db.update(TABLE_NOTES_DB, contentValues, KEY_NOTE_UUID + " = ?", new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e){e.printStackTrace();}
    }


    /**
     * Returns the newest reading for one patch. The query sorts ascending by Timestamp, and
     * moveToLast lands on the largest value. The patch name is bound as an argument. With no
     * matching row, or when reading fails, the caller gets a GlucoseEntry on which no setter was
     * called, so callers must test its fields before using them.
     */
    public GlucoseEntry getLatestGlucoseEntryUSingPatchName(String patchName) {
        GlucoseEntry glucoseEntry = new GlucoseEntry();
        try {
        String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA + " WHERE " + KEY_PATCH_NAME + " = ? ORDER BY " + KEY_TIMESTAMP;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(patchName)});
        if (cursor.moveToLast()) {
            glucoseEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndex(KEY_GLUCOSE_VALUE)));
            glucoseEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
            glucoseEntry.setTime(cursor.getInt(cursor.getColumnIndex(KEY_TIME)));
            glucoseEntry.setDate(cursor.getInt(cursor.getColumnIndex(KEY_DATE)));

            glucoseEntry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_MEASUREMENT)));
            glucoseEntry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
            glucoseEntry.setPatchStatus(cursor.getString(cursor.getColumnIndex(KEY_PATCH_STATUS)));
            glucoseEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));
            glucoseEntry.setPostStatus(cursor.getInt(cursor.getColumnIndex(KEY_POST_STATUS)));

            glucoseEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));
        }
        cursor.close();
        } catch (Exception e){e.printStackTrace();}
        return glucoseEntry;
    }

    /**
     * Reads every glucose row. The query has no ORDER BY, so the row order is whatever SQLite
     * yields and callers that need time order must sort. There is no try here, so a database error
     * reaches the caller.
     */
    public ArrayList<GlucoseEntry> getGlucoseReadingHistory() {
        ArrayList<GlucoseEntry> glucoseEntryArrayList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GlucoseEntry glucoseEntry = new GlucoseEntry();
                glucoseEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndex(KEY_GLUCOSE_VALUE)));
                glucoseEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
                glucoseEntry.setTime(cursor.getInt(cursor.getColumnIndex(KEY_TIME)));
                glucoseEntry.setDate(cursor.getInt(cursor.getColumnIndex(KEY_DATE)));

                glucoseEntry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_MEASUREMENT)));
                glucoseEntry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
                glucoseEntry.setPatchStatus(cursor.getString(cursor.getColumnIndex(KEY_PATCH_STATUS)));
                glucoseEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));
                glucoseEntry.setPostStatus(cursor.getInt(cursor.getColumnIndex(KEY_POST_STATUS)));

                glucoseEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));
                glucoseEntryArrayList.add(glucoseEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return glucoseEntryArrayList;
    }

    /**
     * Returns every reading stamped within the last day, in no specified order. Like
     * getGlucoseReadingHistory it is not wrapped in a try.
     */
    public ArrayList<GlucoseEntry> getGlucoseReadingHistoryForLast24Hours() {
        ArrayList<GlucoseEntry> glucoseEntryArrayList = new ArrayList<>();
        long todayStartTimestamp = System.currentTimeMillis();
        // 86,399,999 ms is 24 × 3,600,000 − 1. With the clock at 100,000,000 the bound becomes
        // 13,600,001, and a reading stamped exactly 13,600,001 is included because the comparison
        // is >=.
        todayStartTimestamp -= 86399999;
        String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA + " where " + KEY_TIMESTAMP + " >= " + todayStartTimestamp;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GlucoseEntry glucoseEntry = new GlucoseEntry();
                glucoseEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndex(KEY_GLUCOSE_VALUE)));
                glucoseEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
                glucoseEntry.setTime(cursor.getInt(cursor.getColumnIndex(KEY_TIME)));
                glucoseEntry.setDate(cursor.getInt(cursor.getColumnIndex(KEY_DATE)));

                glucoseEntry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_MEASUREMENT)));
                glucoseEntry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
                glucoseEntry.setPatchStatus(cursor.getString(cursor.getColumnIndex(KEY_PATCH_STATUS)));
                glucoseEntry.setPostStatus(cursor.getInt(cursor.getColumnIndex(KEY_POST_STATUS)));
                glucoseEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));

                glucoseEntryArrayList.add(glucoseEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return glucoseEntryArrayList;
    }

    /**
     * Rate of change against the newest stored reading of the patch named in preferences, spread
     * over the whole minutes since that reading and rounded. It compares with the stored raw
     * value, while glucoseCurrent may be the calibrated value picked by addGlucoseEntry. When the
     * stored raw value is not above 0 the result is 0. It must run before the new reading is
     * inserted, or it would find that new reading as the latest.
     */
    public int getDifferencePerMinute(float glucoseCurrent) {
        GlucoseEntry glucoseEntry = getLatestGlucoseEntryUSingPatchName(SharedPrefsHelper.getPatchName());
        float glucoseLast = glucoseEntry.getGlucoseValue();
        long difference = 0;
        if (glucoseLast > 0) {
            difference = System.currentTimeMillis() - glucoseEntry.getTimeStamp();
            // Integer division truncates, so 150,000 ms counts as 2 minutes. Example: last reading
            // 120 taken 5 minutes ago and current 131 give a difference of 11, and 11 / 5 = 2.2
            // rounds to 2.
            long minute = Math.max(1, difference / 60000);
            float differ = glucoseCurrent - glucoseLast;

            // Under one minute, minute is counted as 1, so the result is the whole difference.
            return Math.round(differ / (float) minute);
        }
        return 0;
    }

    /**
     * Stores one reading. When isFromCallback is true it also saves the shown value to
     * preferences, may add a calendar event, starts uploads to the server and Nightscout, and sets
     * the launcher badge. The wear reading preferences are refreshed in both cases. Errors in the
     * insert or the follow-up work go to the log table.
     */
    public void addGlucoseEntry(GlucoseEntry entry, Context context, boolean isFromCallback) {

        float rawGlucoseCurrentValue = entry.getGlucoseValue();
        float XGlucoseCurrentValue = entry.getxGlucoseCalibrated();
        String baseValue = SharedPrefsHelper.getString("baseValue", "glucoseValue");
        // Picks the value shown to the user: raw by default, calibrated only when the baseValue
        // preference equals calibratedValue in any letter case and the calibrated value is above
        // 0. Example: raw 110 and calibrated 104 give 104; calibrated 0 gives 110.
        float glucoseCurrent = rawGlucoseCurrentValue;
        if (baseValue.equalsIgnoreCase("calibratedValue")) {
            if (XGlucoseCurrentValue > 0) {
                glucoseCurrent = XGlucoseCurrentValue;
            }
        }
        // Both differences are computed before the insert below, so the latest stored reading they
        // compare against is still the previous one.
        SharedPrefsHelper.setInt("differencePerMinute", getDifferencePerMinute(glucoseCurrent));
        SharedPrefsHelper.setInt("difference", getDifference(glucoseCurrent));

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(KEY_GLUCOSE_VALUE, entry.getGlucoseValue());
            contentValues.put(KEY_XGLUCOSE_VALUE, entry.getxGlucoseCalibrated());
            contentValues.put(KEY_TEMPERATURE_VALUE, entry.getTemperatureValue());

            contentValues.put(KEY_TIMESTAMP, entry.getTimeStamp());

            contentValues.put(KEY_TIME, entry.getTime());
            contentValues.put(KEY_DATE, entry.getDate());

            contentValues.put(KEY_GLUCOSE_MEASUREMENT, entry.getGlucoseMeasurement());
            contentValues.put(KEY_BG_IS_CALIBRATED, entry.getIsCalibrated());
            contentValues.put(KEY_PATCH_NAME, entry.getPatchName());
            contentValues.put(KEY_PATCH_STATUS, entry.getPatchStatus());
            contentValues.put(KEY_PATCH_INFO_HEXA_BYTE, entry.getPatchInfoHexaByte());
            contentValues.put(KEY_GLUCOSE_HEX_BYTE, entry.getGlucoseHexByte());

            // The flags come from the entry, so a caller can insert a reading already marked as
            // sent. mobilePostStatus is not put and takes its default 0, so every new reading is
            // pending for the data layer.
            contentValues.put(KEY_HISTORY_TIME_14, entry.getHistoryTime14());
            contentValues.put(KEY_POST_STATUS, entry.getPostStatus());
            contentValues.put(KEY_POST_NIGHTSCOUT_STATUS, entry.getmNightScoutPostStatus());
            db.insertWithOnConflict(TABLE_GLUCOSE_DATA, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

            if (isFromCallback) {

                // Negative raw values are clamped to 0, and then a positive calibrated value
                // replaces the result when the baseValue preference is calibratedValue. Example:
                // raw −5 with calibrated 0 gives 0. The result feeds current_glucose, the calendar
                // event and the badge.
                float previousPatchGlucoseValue = entry.getGlucoseValue();
                if (entry.getGlucoseValue() < 0) {
                    previousPatchGlucoseValue = 0;
                }
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                    if (entry.getxGlucoseCalibrated() > 0)
                        previousPatchGlucoseValue = entry.getxGlucoseCalibrated();
                }
                SharedPrefsHelper.setFloat("current_glucose", previousPatchGlucoseValue);
                if (SharedPrefsHelper.getBoolean("showOnCalender", false)) {
                    new CalenderEvent((float) previousPatchGlucoseValue);
                }
                // With no network or no stored user_id nothing is sent, and a single log line
                // records the reason, with the network checked first. The new reading keeps
                // PostStatus 0 and goes out with the next call that reaches the upload branch.
                if ((!UIUtil.isNetworkAvailable()) || SharedPrefsHelper.getString("user_id", "").equals("")) {
                    if (!UIUtil.isNetworkAvailable()) {
                        addLogEntry("Error while sending glucose: Internet Not available");
                    } else if (SharedPrefsHelper.getString("user_id", "").equals("")) {
                        addLogEntry("Error while sending glucose: Guest Login");
                    }
                } else {
                    // Profile settings are pushed first when setting_change is set. Readings,
                    // notes and Nightscout data follow, each as its own asynchronous request whose
                    // answer returns through success with its own api name.
                    if (SharedPrefsHelper.getBoolean("setting_change", false)) {
                        updateSettings(context);
                    }
                    sendGlucoseToServer(context);
                    sendNotesToServer(context);
                    // Nightscout is used only when it is enabled and both the URL and API secret
                    // preferences are non-empty.
                    if (SharedPrefsHelper.getBoolean("nightScoutEnabled", false)
                            && !SharedPrefsHelper.getString("nightScoutURL", "").isEmpty()
                            && !SharedPrefsHelper.getString("nightScoutApiSecret", "").isEmpty()) {
                        sendGlucoseToNightScout(context);
                    }
                }
                try {
                    // The badge count is the rounded shown value. Launchers without badge support
                    // throw BadgesNotSupportedException, which is ignored so the method carries
                    // on.
                    Badges.setBadge(context, Math.round(previousPatchGlucoseValue));
                } catch (BadgesNotSupportedException badgesNotSupportedException) {
                }
            }

            // Runs on every call, from a callback or not: the raw value, its timestamp, the unit
            // and the stored difference are saved, and sendData and sendDataNotesAndHistory read
            // them back through getWearReading and getWearReadingDiff.
            SharedPrefsHelper.setWearReading(String.valueOf(entry.getGlucoseValue()));
            SharedPrefsHelper.setWearReadingTime(entry.getTimeStamp());
            SharedPrefsHelper.setWearReadingUnit(SharedPrefsHelper.getGlucoseUnits());
            SharedPrefsHelper.setWearReadingDiff(SharedPrefsHelper.getDifference());

        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Posts every reading with PostNightScoutStatus 0 as one JSON array under the api name
     * entries. On success updateNightScoutPostStatus marks rows up to postedNightScoutMaxId. The
     * counter is raised while the array is built, before the request is made, so it covers every
     * row placed in the array.
     */
    private void sendGlucoseToNightScout(Context context) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (GlucoseEntry glucoseEntry : getGlucoseEntriesForNightScout()) {
                postedNightScoutMaxId = Math.max(postedNightScoutMaxId, glucoseEntry.getGlucoseId());
                JSONObject jsonObject = new JSONObject();
                float readingCurrent = glucoseEntry.getGlucoseValue();
                // Same rule for the value as elsewhere: the calibrated value is used only in
                // calibrated mode and only when it is above 0.
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                    float xGlucose = glucoseEntry.getxGlucoseCalibrated();
                    if (xGlucose > 0)
                        readingCurrent = xGlucose;
                }
                jsonObject.put("type", "sgv");
                jsonObject.put("dateString", UIUtil.longToNightScoutTime(glucoseEntry.getTimeStamp()));
                jsonObject.put("date", glucoseEntry.getTimeStamp());
                float reading = readingCurrent;
                // With nightScoutMMOL on, the value is multiplied by the factor and rounded to one
                // decimal. Example: 100 gives 5.54994…, times 10 is 55.4994, rounded to 55,
                // divided by 10 is 5.5.
                if (SharedPrefsHelper.getBoolean("nightScoutMMOL", false)) {
                    reading = (float) (Math.round((readingCurrent * 0.0554994394556615) * 10.0) / 10.0);
                }
                jsonObject.put("sgv", reading);
                // direction comes from one UIUtil call per entry without any reading passed in.
                // noise, filtered, unfiltered and rssi are fixed values for every entry.
                jsonObject.put("direction", UIUtil.getDirection());
                jsonObject.put("noise", 0);
                jsonObject.put("filtered", 0);
                jsonObject.put("unfiltered", 0);
                jsonObject.put("rssi", 100);
                jsonArray.put(jsonObject);
            }
            // Offline, the array is built but nothing is sent, and the counter has already been
            // raised. The rows stay at 0 and are picked up again by the next upload.
            if (UIUtil.isNetworkAvailable()) { // Check Internet
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
                HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "entries", requestBody);
                String[] array = new String[]{};
                httpsRequestTask.execute(array);
                addLogEntry("sendGlucoseToNightScout : " + jsonArray.toString());
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Builds complete GlucoseEntry objects, GlucoseId included, for every row whose Nightscout
     * flag is 0. getColumnIndexOrThrow raises on a missing column. The exception is logged and the
     * rows read before it are returned.
     */
    private List<GlucoseEntry> getGlucoseEntriesForNightScout() {
        List<GlucoseEntry> listOfGlucoseEntry = new ArrayList<>();
        try {
        // Selects every row whose Nightscout flag is still 0. A successful upload sets it to 1.
        String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA + " WHERE " + KEY_POST_NIGHTSCOUT_STATUS + " = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GlucoseEntry entry = new GlucoseEntry();
                    entry.setGlucoseId(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_ID)));
                    entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_VALUE)));
                    entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_XGLUCOSE_VALUE)));
                    entry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_TEMPERATURE_VALUE)));

                    entry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                    entry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_POST_STATUS)));
                    entry.setmNightScoutPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_POST_NIGHTSCOUT_STATUS)));
                    entry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATCH_NAME)));
                    entry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BG_IS_CALIBRATED)));
                    entry.setPatchInfoHexaByte(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATCH_INFO_HEXA_BYTE)));
                    entry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_HEX_BYTE)));
                    entry.setHistoryTime14(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_HISTORY_TIME_14)));
                    entry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DATE)));

                    listOfGlucoseEntry.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        } catch (Exception e){addLogError(e);}
        return listOfGlucoseEntry;
    }

    /**
     * Sends readings with PostStatus 0 in one request, at most 5,000 at a time. Below 5,000 all of
     * them go and the id range passed on is 0 to 0. At 5,000 or more the first 5,000 in cursor
     * order go, with the GlucoseIds of the first and last of them as the range. Example: 6,200
     * pending rows send 5,000 now and leave 1,200 at 0 for the next call. Only JSONException is
     * caught here; other errors reach addGlucoseEntry, which logs them.
     */
    private void sendGlucoseToServer(Context context) {
        try {
            List<GlucoseEntry> listOfGlucoseEntry = getGlucoseEntriesForServer();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Exactly 5,000 pending rows take the else branch, which sends all of them.
            if (listOfGlucoseEntry.size() < 5000) {

                for (GlucoseEntry entry : listOfGlucoseEntry) {
                    // Raised per row in this branch. The else branch raises it once, from the id
                    // of the 5,000th row.
                    postedReadingMaxId = Math.max(postedReadingMaxId, entry.getGlucoseId());
                    JSONObject jsonRecords = new JSONObject();
                    jsonRecords.put("reading", entry.getGlucoseValue());
                    jsonRecords.put("calibrated_value", entry.getxGlucoseCalibrated());
                    jsonRecords.put("glucoseHexByte", entry.getGlucoseHexByte());
                    jsonRecords.put("reading_time", entry.getTimeStamp());
                    jsonRecords.put("isCalibrated", entry.getIsCalibrated());
                    jsonRecords.put("sensor_serial_no", entry.getPatchName());
                    jsonRecords.put("patch_info_hex", entry.getPatchInfoHexaByte());
                    jsonRecords.put("reading_time_string", UIUtil.toShortTimeString(entry.getTimeStamp()));
                    jsonArray.put(jsonRecords);
                }
                jsonObject.put("readings", jsonArray);
                String postData = jsonObject.toString();
                int minId = 0;
                int maxId = 0;
                callPostReadingApi(context, postData, minId, maxId);
            } else {
                // Only the first 5000 pending readings are sent in one request
                List<GlucoseEntry> mainList = new ArrayList<>();
                for (int i = 0; i < 5000; i++) {
                    mainList.add(listOfGlucoseEntry.get(i));
                }
                // The range comes from list positions 0 and 4999, so it holds the ids of the first
                // and last rows the query returned.
                int minId = mainList.get(0).getGlucoseId();
                int maxId = mainList.get(4999).getGlucoseId();
                postedReadingMaxId = Math.max(postedReadingMaxId, maxId);
                for (GlucoseEntry entry : mainList) {
                    JSONObject jsonRecords = new JSONObject();
                    jsonRecords.put("reading", entry.getGlucoseValue());
                    jsonRecords.put("calibrated_value", entry.getxGlucoseCalibrated());
                    jsonRecords.put("reading_time", entry.getTimeStamp());
                    jsonRecords.put("glucoseHexByte", entry.getGlucoseHexByte());
                    jsonRecords.put("isCalibrated", entry.getIsCalibrated());

                    jsonRecords.put("sensor_serial_no", entry.getPatchName());
                    jsonRecords.put("patch_info_hex", entry.getPatchInfoHexaByte());
                    jsonRecords.put("reading_time_string", UIUtil.toShortTimeString(entry.getTimeStamp()));
                    jsonArray.put(jsonRecords);
                }

                jsonObject.put("readings", jsonArray);
                String postData = jsonObject.toString();
                callPostReadingApi(context, postData, minId, maxId);
            }

        } catch (JSONException e) {
            addLogError(e);
        }
    }

    /**
     * Posts the readings form under the api name postReading and hands the id range to the task as
     * its two string parameters. deviceInfo joins the maker, model, release and the name of the
     * Build.VERSION_CODES field at index SDK_INT. connection_status is "1" only while
     * BluConService reports STATE_CONNECTED. Offline, nothing is sent and the rows stay pending.
     */
    private void callPostReadingApi(Context context, String postData, int minId, int maxId) {
        String deviceInfo = "Android Watch " + Build.MANUFACTURER + " "
                + Build.MODEL + " " + Build.VERSION.RELEASE + " "
                + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        if (UIUtil.isNetworkAvailable()) { // Check Internet
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("hashkey", "YOUR_HASH_KEY")
                    .add("readings", postData)
                    .add("connection_status", BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED ? "1" : "0")
                    .add("battery_status", UIUtil.getBatteryStatus())
                    .add("device_info", deviceInfo)
                    .add("token", SharedPrefsHelper.getLoginToken())
                    .build();
            HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "postReading", requestBody);
            String[] array = new String[]{String.valueOf(minId), String.valueOf(maxId)};
            httpsRequestTask.execute(array);
        }
    }

    /**
     * Returns the first row with this UUID, or null when there is none or reading fails. isDeleted
     * is not checked, so soft-deleted notes are returned too, and the returned entry carries no
     * isDeleted or PatchName value.
     */
    public NoteEntry getNote(String noteUuid) {
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NOTES_DB + " WHERE " + KEY_NOTE_UUID + " = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(noteUuid)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    NoteEntry entry = new NoteEntry();
                    entry.setNoteId(cursor.getInt(cursor.getColumnIndex(KEY_NOTE_ID)));
                    entry.setNoteUUID(cursor.getString(cursor.getColumnIndex(KEY_NOTE_UUID)));
                    entry.setDateAndTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_AND_TIME)));
                    entry.setFood(cursor.getInt(cursor.getColumnIndex(KEY_FODD)));
                    entry.setCarbsServings((cursor.getFloat(cursor.getColumnIndex(KEY_CARB_SERVING))));
                    entry.setRAI(cursor.getFloat(cursor.getColumnIndex(KEY_RAI)));
                    entry.setBloodGlucose(cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_GLUCOSE)));
                    entry.setLAI(cursor.getFloat(cursor.getColumnIndex(KEY_LAI)));
                    entry.setExcercise(cursor.getInt(cursor.getColumnIndex(KEY_EXCERCISE)));
                    entry.setExcTime(cursor.getString(cursor.getColumnIndex(KEY_EXC_TIME)));
                    entry.setComments(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS)));
                    entry.setMedicine(cursor.getString(cursor.getColumnIndex(KEY_MEDICINE)));
                    entry.setPatientId(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_ID)));
                    entry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndex(KEY_CURRENT_DATE_TIME)));
                    entry.setNote(cursor.getInt(cursor.getColumnIndex(KEY_NOTE)));
                    entry.setPostStatus(cursor.getInt(cursor.getColumnIndex(KEY_POST_STATUS)));
                    entry.setFoodName(cursor.getString(cursor.getColumnIndex(KEY_FOOD_NAME)));
                    entry.setCalories(cursor.getFloat(cursor.getColumnIndex(KEY_CALORIES)));
                    cursor.close();
                    return entry;
                }
                cursor.close();
            }
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }

    /**
     * Reads every row with PostStatus 0 along with the fields the upload needs, GlucoseId
     * included. The query sets no order. On an error the exception is printed and the list holds
     * the rows read before it.
     */
    private List<GlucoseEntry> getGlucoseEntriesForServer() {
        List<GlucoseEntry> listOfGlucoseEntry = new ArrayList<>();
        try {
        String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA + " WHERE " + KEY_POST_STATUS + " = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GlucoseEntry entry = new GlucoseEntry();
                entry.setGlucoseId(cursor.getInt(cursor.getColumnIndex(KEY_GLUCOSE_ID)));
                entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndex(KEY_GLUCOSE_VALUE)));
                entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndex(KEY_XGLUCOSE_VALUE)));
                entry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_HEX_BYTE)));
                entry.setTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
                entry.setPostStatus(cursor.getInt(cursor.getColumnIndex(KEY_POST_STATUS)));
                entry.setDate(cursor.getInt(cursor.getColumnIndex(KEY_DATE)));
                entry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));
                listOfGlucoseEntry.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        } catch (Exception e){e.printStackTrace();}
        return listOfGlucoseEntry;
    }

    /**
     * Routes a server answer by api name. postReading with a msg that starts with ADDED marks
     * readings as sent. entries marks Nightscout flags without looking at the body. postNotes with
     * success true marks notes as sent, removes accepted deletions and refreshes the note screen.
     * Other api names change nothing here, and a JSONException is only printed.
     */
    @Override
    public void success(Context context, JSONObject jsonObject, String apiName) {
        try {
            if ("postReading".equals(apiName)) {

                if (jsonObject.has("msg")) {
                    String message = jsonObject.optString("msg");
                    if (message.startsWith("ADDED")) {
                        // Flags pending rows up to the highest GlucoseId sent as posted. Readings
                        // inserted while the request was in flight stay pending.
                        updateReadingPostStatus();
                    }

                } else {
                    // Shown when the postReading answer has no msg key.
                    UIUtil.displayAlertDialog(context, context.getResources().getString(R.string.alert), " " + jsonObject.optString("msg"));
                }
            }
            if ("entries".equals(apiName)) {
                updateNightScoutPostStatus();
            }
            if ("postNotes".equals(apiName)) {
                if (jsonObject.has("success")) {
                    boolean status = jsonObject.optBoolean("success");
                    if (status) {
                        // Marking comes first on purpose: deleteNotes only removes rows with
                        // PostStatus 1, so a deleted note whose removal was just accepted is
                        // removed in this same pass.
                        updateNotesPostStatus();
                        deleteNotes();
                        NoteFragment.refreshList();
                    }

                } else {
                    UIUtil.displayAlertDialog(context, context.getResources().getString(R.string.alert), " " + jsonObject.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: a failed request leaves every flag as it was, so the same rows are sent again on the
     * next trigger.
     */
    @Override
    public void failure(Context context, String methodName) {

    }

    /**
     * Forwards to the two-argument failure and drops the body.
     */
    @Override
    public void failure(Context context, JSONObject jsonObject, String apiName) {
        failure(context, apiName);
    }

    /**
     * Removes only notes that are both soft-deleted and accepted by the server. A deleted note
     * still at PostStatus 0 is kept, so its deletion can still be uploaded.
     */
    private void deleteNotes() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_NOTES_DB, KEY_POST_STATUS + " = 1 AND " + KEY_IS_DELETED + " = 1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks pending readings up to the highest GlucoseId sent as posted.
     */
    private void updateReadingPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_POST_STATUS, 1);
            // Example: postedReadingMaxId is 57 and rows 50 to 60 are pending. Rows 50 to 57
            // become 1, and 58 to 60 stay at 0 for the next upload.
            db.update(TABLE_GLUCOSE_DATA, contentValues, KEY_POST_STATUS + " = 0 AND " + KEY_GLUCOSE_ID + " <= ?", new String[]{String.valueOf(postedReadingMaxId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks readings up to the highest GlucoseId sent to Nightscout as uploaded there.
     */
    private void updateNightScoutPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_POST_NIGHTSCOUT_STATUS, 1);
            // Example: postedNightScoutMaxId is 30 and rows 25 to 33 have the flag at 0. Rows 25
            // to 30 are marked, and 31 to 33 wait for the next "entries" success.
            db.update(TABLE_GLUCOSE_DATA, contentValues, KEY_POST_NIGHTSCOUT_STATUS + " = 0 AND " + KEY_GLUCOSE_ID + " <= ?", new String[]{String.valueOf(postedNightScoutMaxId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every note that is at 0 at the moment the reply is handled; no id bound is used,
     * unlike the glucose flags.
     */
    private void updateNotesPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_POST_STATUS, 1);
            db.update(TABLE_NOTES_DB, contentValues, KEY_POST_STATUS + " = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes data to the Wearable data layer for one of two paths, in any letter case; any other
     * path does nothing. /historydata sends the readings of the last six hours that have not been
     * pushed, plus the stored current reading and difference. /noteshistorydata sends live notes
     * that have not been pushed. On success the matching mobilePostStatus flags are raised. The
     * failure and complete listeners are empty, so on failure rows stay at 0.
     */
    public void sendData(Context context, String path) {

        try {
            if (path.equalsIgnoreCase("/historydata")) {
                // Six hours before now. getGlucoseReading also requires mobilePostStatus 0 and
                // returns rows newest first.
                ArrayList<GlucoseEntry> entryArrayList = getGlucoseReading(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6));
                ArrayList<DataMap> historyDataMaps = new ArrayList<>(entryArrayList.size());
                for (GlucoseEntry entry : entryArrayList) {
                    DataMap historyDataMap = new DataMap();
                    historyDataMap.putFloat("reading", entry.getGlucoseValue());
                    historyDataMap.putString("readingUnit", entry.getGlucoseMeasurement());
                    historyDataMap.putLong("readingTime", entry.getTimeStamp());
                    historyDataMap.putString("patchName", entry.getPatchName());
                    historyDataMap.putFloat("xGlucoseValue", entry.getxGlucoseCalibrated());
                    historyDataMap.putString("patchStatus", entry.getPatchStatus());
                    historyDataMaps.add(historyDataMap);
                }

                PutDataMapRequest putDataReq = PutDataMapRequest.create("/historydata");
                // Float.parseFloat throws if the stored wear reading is not numeric. The outer
                // catch then prints it and no request is made.
                putDataReq.getDataMap().putFloat("glucoseReading", Float.parseFloat(SharedPrefsHelper.getWearReading()));
                putDataReq.getDataMap().putInt("glucoseReadingDiff", SharedPrefsHelper.getWearReadingDiff());
                putDataReq.getDataMap().putDataMapArrayList("glucoseHistory", historyDataMaps);

                PutDataRequest request = putDataReq.asPutDataRequest();
                // setUrgent asks the data layer to deliver the item right away instead of batching
                // it.
                request.setUrgent();

                Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(request);
                dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        // Raises mobilePostStatus to 1 on every glucose row still at 0 when the
                        // callback runs.
                        updateMobilePostStatus();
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
            } else if (path.equalsIgnoreCase("/noteshistorydata")) {

                try {
                    ArrayList<NoteEntry> noteEntryArrayList = getNoteEntryToSend();
                    ArrayList<DataMap> notesHistoryDataMaps = new ArrayList<>(noteEntryArrayList.size());
                    for (NoteEntry entry : noteEntryArrayList) {
                        DataMap notesHistoryDataMap = new DataMap();
                        // Most fields travel as strings made with String.valueOf, so a null text
                        // field arrives as the text "null". RAI goes as a float and DateAndTime as
                        // a long, and the UUID is sent under the key NoteId.
                        notesHistoryDataMap.putString("Note", String.valueOf(entry.getNote()));
                        notesHistoryDataMap.putString("NoteId", entry.getNoteUUID());
                        notesHistoryDataMap.putLong("DateAndTime", entry.getDateAndTime());
                        notesHistoryDataMap.putString("Food", String.valueOf(entry.getFood()));
                        notesHistoryDataMap.putFloat("RAI", entry.getRAI());
                        notesHistoryDataMap.putString("LAI", String.valueOf(entry.getLAI()));
                        notesHistoryDataMap.putString("Excercise", String.valueOf(entry.getExcercise()));
                        notesHistoryDataMap.putString("ExcTime", String.valueOf(entry.getExcTime()));
                        notesHistoryDataMap.putString("Comments", String.valueOf(entry.getComments()));
                        notesHistoryDataMap.putString("Medicine", String.valueOf(entry.getMedicine()));
                        notesHistoryDataMap.putString("PatientId", String.valueOf(entry.getPatientId()));
                        notesHistoryDataMap.putString("CurrentDateTime", String.valueOf(entry.getCurrentDateTime()));
                        notesHistoryDataMap.putString("BloodGlucose", String.valueOf(entry.getBloodGlucose()));
                        notesHistoryDataMap.putString("isDeleted", String.valueOf(entry.getIsDeleted()));
                        notesHistoryDataMap.putString("foodName", String.valueOf(entry.getFoodName()));
                        notesHistoryDataMap.putString("calories", String.valueOf(entry.getCalories()));
                        notesHistoryDataMap.putString("CarbsServings", String.valueOf(entry.getCarbsServings()));
                        notesHistoryDataMaps.add(notesHistoryDataMap);
                    }

                    PutDataMapRequest putDataReq = PutDataMapRequest.create("/noteshistorydata");
                    putDataReq.getDataMap().putDataMapArrayList("NotesHistory", notesHistoryDataMaps);

                    PutDataRequest request = putDataReq.asPutDataRequest();
                    request.setUrgent();

                    Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(request);
                    dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {
                            // Both flags are raised on success, first on the notes and then on the
                            // glucose rows.
                            updateNotesMobilePostStatus();
                            updateMobilePostStatus();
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
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the stored current reading and difference under /historydata, without a history
     * array; other paths do nothing. A non-numeric stored reading makes Float.parseFloat throw,
     * and the catch prints it. Success raises mobilePostStatus on every glucose row still at 0.
     */
    public void sendDataNotesAndHistory(Context context, String path) {

        try {
            if (path.equalsIgnoreCase("/historydata")) {
                List<HistoryListItem> list = getNoteAndHistoryList(context);


                PutDataMapRequest putDataReq = PutDataMapRequest.create("/historydata");
                putDataReq.getDataMap().putFloat("glucoseReading", Float.parseFloat(SharedPrefsHelper.getWearReading()));
                putDataReq.getDataMap().putInt("glucoseReadingDiff", SharedPrefsHelper.getWearReadingDiff());

                PutDataRequest request = putDataReq.asPutDataRequest();
                request.setUrgent();

                Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(request);
                dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        updateMobilePostStatus();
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges live notes (type 1) and every glucose reading (type 0) into one list, sorted newest
     * first by timestamp. Collections.sort is stable, so items with equal timestamps keep their
     * insertion order: notes before readings, and readings in reverse of the order
     * getGlucoseEntries returned them. Errors are logged and the list built so far is returned.
     */
    private List<HistoryListItem> getNoteAndHistoryList(Context context) {

        List<HistoryListItem> historyList = new ArrayList<>();
        try {
            List<GlucoseEntry> entryList = getGlucoseEntries();
            ArrayList<NoteEntry> noteEntries = getNoteEntry();
            for (int i = 0; i < noteEntries.size(); i++) {
                historyList.add(new HistoryListItem(context, 1, noteEntries.get(i)));
            }
            int x=entryList.size();
            for (int i = x-1; i >=0 ; i--) {
                historyList.add(new HistoryListItem(0, entryList.get(i)));
            }
            Collections.sort(historyList, new Comparator<HistoryListItem>() {
                @Override
                public int compare(HistoryListItem t1, HistoryListItem t2) {
                    // Newest first
                    return Long.compare(t2.getTimeStamp(), t1.getTimeStamp());
                }
            });
        } catch (Exception e) {
            addLogError(e);
        }
        return historyList;
    }

    /**
     * Returns readings at or after timeStamp that have not been pushed over the data layer, newest
     * first. The bound is quoted in the SQL, but Timestamp has integer affinity, so SQLite applies
     * numeric affinity to the literal and the comparison stays numeric. Errors are printed and the
     * rows read so far are returned.
     */
    public ArrayList<GlucoseEntry> getGlucoseReading(long timeStamp) {
        ArrayList<GlucoseEntry> glucoseEntries = new ArrayList<>();
        try {
        String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA +
                " WHERE " + KEY_TIMESTAMP + " >= " + "'" + timeStamp + "'" + " AND " + KEY_MOBILE_POST_STATUS + " = " + 0 + " ORDER BY " + KEY_TIMESTAMP + " DESC " ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GlucoseEntry entry = new GlucoseEntry();
                entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndex(KEY_GLUCOSE_VALUE)));
                entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_MEASUREMENT)));
                entry.setTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
                entry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
                entry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_HEX_BYTE)));
                entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndex(KEY_XGLUCOSE_VALUE)));
                entry.setPatchStatus(cursor.getString(cursor.getColumnIndex(KEY_PATCH_STATUS)));
                entry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));
                glucoseEntries.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        } catch (Exception e){e.printStackTrace();}
        return glucoseEntries;
    }

    /**
     * Raises mobilePostStatus to 1 on every glucose row still at 0, whichever push succeeded.
     */
    private void updateMobilePostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_MOBILE_POST_STATUS, 1);
            db.update(TABLE_GLUCOSE_DATA, contentValues, KEY_MOBILE_POST_STATUS + " = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises only notes at 0, so notes stored from the phone with 3 keep that value and stay out
     * of getNoteEntryToSend.
     */
    private void updateNotesMobilePostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_MOBILE_POST_STATUS, 1);
            db.update(TABLE_NOTES_DB, contentValues, KEY_MOBILE_POST_STATUS + " = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the cursor backwards from the newest row, so the list comes out newest first. Example:
     * 10 rows and n = 3 give the three newest; 2 rows and n = 5 give both. n is checked only after
     * an add, so a non-empty table yields at least one entry even for n of 0 or less.
     */
    public List<GlucoseEntry> getNLatestGlucoseEntry(int n) {
        List<GlucoseEntry> glucoseEntries = new ArrayList<>();
        try {
        String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA + " ORDER BY " + KEY_TIMESTAMP;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToLast()) {
            do {
                GlucoseEntry entry = new GlucoseEntry();
                entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndex(KEY_GLUCOSE_VALUE)));
                entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndex(KEY_XGLUCOSE_VALUE)));
                entry.setTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
                entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_MEASUREMENT)));
                entry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
                entry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndex(KEY_GLUCOSE_HEX_BYTE)));
                entry.setPatchStatus(cursor.getString(cursor.getColumnIndex(KEY_PATCH_STATUS)));
                entry.setHistoryTime14(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_TIME_14)));
                glucoseEntries.add(entry);
                n--;
            } while (cursor.moveToPrevious() && n > 0);
        }
        cursor.close();
        } catch (Exception e) {e.printStackTrace();}
        return glucoseEntries;
    }

    /**
     * Adds a blood glucose note with a new UUID, the food name and the serial from preferences,
     * then flushes pending notes. A null noteEntry writes nothing but still triggers the flush.
     * Every exception is swallowed without printing.
     */
    public void addBloodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (noteEntry != null) {
                String noteUuid = UUID.randomUUID().toString();
                contentValues.put(KEY_FOOD_NAME, noteEntry.getFoodName());
                contentValues.put(KEY_NOTE_UUID, noteUuid);
                contentValues.put(KEY_DATE_AND_TIME, noteEntry.getDateAndTime());
                contentValues.put(KEY_NOTE, noteEntry.getNote());
                contentValues.put(KEY_PATIENT_ID, noteEntry.getPatientId());
                contentValues.put(KEY_CURRENT_DATE_TIME, noteEntry.getCurrentDateTime());
                contentValues.put(KEY_BLOOD_GLUCOSE, noteEntry.getBloodGlucose());
                contentValues.put(KEY_PATCH_NAME, SharedPrefsHelper.getSerialNumber());

                db.insertWithOnConflict(TABLE_NOTES_DB, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites the food name and blood glucose of the note with the same UUID, stamps
     * CurrentDateTime with now and queues the note for upload again. Exceptions are swallowed.
     */
    public void updateBloodEntry(NoteEntry noteEntry, Context context) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_FOOD_NAME, noteEntry.getFoodName());
            contentValues.put(KEY_CURRENT_DATE_TIME, System.currentTimeMillis());
            contentValues.put(KEY_BLOOD_GLUCOSE, noteEntry.getBloodGlucose());
            contentValues.put(KEY_POST_STATUS, 0);

            db.update(TABLE_NOTES_DB, contentValues, KEY_NOTE_UUID + " = ?", new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e) {
        }
    }

    /**
     * Reads every note with PostStatus 0, soft-deleted ones included, because deletions travel in
     * the same upload as new and edited notes. Errors are swallowed and the rows read so far are
     * returned.
     */
    private List<NoteEntry> getNotesEntriesForServer() {
        List<NoteEntry> listOfNoteEntry = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NOTES_DB + " WHERE " + KEY_POST_STATUS + " = 0";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        NoteEntry entry = new NoteEntry();
                        entry.setPatientId(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_ID)));
                        entry.setNoteId(cursor.getInt(cursor.getColumnIndex(KEY_NOTE_ID)));
                        entry.setNoteUUID(cursor.getString(cursor.getColumnIndex(KEY_NOTE_UUID)));
                        entry.setNote(cursor.getInt(cursor.getColumnIndex(KEY_NOTE)));
                        entry.setBloodGlucose(cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_GLUCOSE)));
                        entry.setDateAndTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_AND_TIME)));
                        entry.setFood(cursor.getInt(cursor.getColumnIndex(KEY_FODD)));
                        entry.setCarbsServings(cursor.getFloat(cursor.getColumnIndex(KEY_CARB_SERVING)));
                        entry.setRAI(cursor.getFloat(cursor.getColumnIndex(KEY_RAI)));
                        entry.setLAI(cursor.getFloat(cursor.getColumnIndex(KEY_LAI)));
                        entry.setExcercise(cursor.getInt(cursor.getColumnIndex(KEY_EXCERCISE)));
                        entry.setExcTime(cursor.getString(cursor.getColumnIndex(KEY_EXC_TIME)));
                        entry.setComments(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS)));
                        entry.setMedicine(cursor.getString(cursor.getColumnIndex(KEY_MEDICINE)));
                        entry.setIsDeleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETED)));
                        entry.setPostStatus(cursor.getInt(cursor.getColumnIndex(KEY_POST_STATUS)));
                        entry.setFoodName(cursor.getString(cursor.getColumnIndex(KEY_FOOD_NAME)));
                        entry.setCalories(cursor.getFloat(cursor.getColumnIndex(KEY_CALORIES)));
                        listOfNoteEntry.add(entry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return listOfNoteEntry;
    }

    /**
     * Uploads every pending note in one postNotes request. A soft-deleted note is reduced to
     * is_deleted, user_id and note_uuid. Other notes carry every field plus the glucose unit from
     * preferences. With no network nothing is sent and the notes stay pending. Only JSONException
     * is caught here, so other errors reach the calling method's catch.
     */
    private void sendNotesToServer(Context context) {
        try {
            List<NoteEntry> listOfNoteEntry = getNotesEntriesForServer();

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (NoteEntry entry : listOfNoteEntry) {
                JSONObject jsonRecords = new JSONObject();
                if (entry.getIsDeleted() == 1) {
                    jsonRecords.put("is_deleted", entry.getIsDeleted());
                    jsonRecords.put("user_id", entry.getPatientId());
                    jsonRecords.put("note_uuid", entry.getNoteUUID());
                } else {
                    jsonRecords.put("user_id", entry.getPatientId());
                    jsonRecords.put("note_uuid", entry.getNoteUUID());
                    jsonRecords.put("note", entry.getNote());
                    jsonRecords.put("blood_glucose", entry.getBloodGlucose());
                    jsonRecords.put("date_time", entry.getDateAndTime());
                    jsonRecords.put("food", entry.getFood());
                    jsonRecords.put("carbs_servings", entry.getCarbsServings());
                    jsonRecords.put("unit", SharedPrefsHelper.getGlucoseUnits());
                    jsonRecords.put("RAI", entry.getRAI());
                    jsonRecords.put("LAI", entry.getLAI());
                    jsonRecords.put("excercise", entry.getExcercise());
                    jsonRecords.put("exc_time", entry.getExcTime());
                    jsonRecords.put("comments", entry.getComments());
                    jsonRecords.put("medicine", entry.getMedicine());
                    jsonRecords.put("food_name", entry.getFoodName());
                    jsonRecords.put("food_calories", entry.getCalories());
                }
                jsonArray.put(jsonRecords);
            }
            jsonObject.put("notes", jsonArray);
            String postData = jsonObject.toString();
            // The JSON is built even for an empty list; this check keeps an empty list from being
            // posted.
            if (listOfNoteEntry.size() > 0) {
                if (UIUtil.isNetworkAvailable()) {
                    RequestBody requestBody = new FormEncodingBuilder()
                            .add("notes", postData)
                            .add("token", SharedPrefsHelper.getLoginToken())
                            .build();
                    HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "postNotes", requestBody);
                    String[] array = new String[]{};
                    httpsRequestTask.execute(array);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Turns live notes into list items with the date split into three display parts, then sorts
     * them newest first. Errors are swallowed and the items built so far are returned.
     */
    public List<NotesListItem> getNoteList(Context context) {

        List<NotesListItem> historyList = new ArrayList<>();
        try {
            ArrayList<NoteEntry> noteEntries = getNoteEntry();
            Locale locale = Locale.getDefault();
            // The pattern in the default locale and time zone gives the month text, the two-digit
            // day and the four-digit year. Splitting on the slashes yields those three parts in
            // that order, which NotesListItem receives as separate arguments.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM/dd/yyyy", locale);
            TimeZone tzCurrent = TimeZone.getDefault();
            sdf.setTimeZone(tzCurrent);
            for (int i = 0; i < noteEntries.size(); i++) {
                String formattedDate = sdf.format(new Date(noteEntries.get(i).getDateAndTime()));
                String[] arrayDate = formattedDate.split("/");

                historyList.add(new NotesListItem(context, 1, arrayDate[0], arrayDate[1], arrayDate[2], noteEntries.get(i)));
            }
            Collections.sort(historyList, new Comparator<NotesListItem>() {
                @Override
                public int compare(NotesListItem t1, NotesListItem t2) {
                    // Newest first
                    return Long.compare(t2.getDateAndTime(), t1.getDateAndTime());
                }
            });
        } catch (Exception e) {
        }
        return historyList;
    }

    /**
     * Opens an event: ButtonStatus 1 and PostStatus 0, with event_id set from the start timestamp.
     * Two events started in the same millisecond therefore share an event_id while keeping
     * different row ids. Errors are only printed.
     */
    public void addEventData(EventData eventData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_EVENT_ID_UNIQE, eventData.getEventStartTimestamp());
            contentValues.put(KEY_EVENT_START_TIMESTAMP, eventData.getEventStartTimestamp());
            contentValues.put(KEY_EVENT_END_TIMESTAMP, eventData.getEventEndTimestamp());
            contentValues.put(KEY_EVENT_LAST_GLUCOSE, eventData.getEventLastGlucose());
            contentValues.put(KEY_EVENT_TOTAL_STEPS, eventData.getEventTotalSteps());
            contentValues.put(KEY_EVENT_HEART_RATE, eventData.getEventHeartRate());
            contentValues.put(KEY_EVENT_ACTIVITY_SCORE, eventData.getActivity_score());
            contentValues.put(KEY_EVENT_HEART_RATE_SCORE, eventData.getEventHeartRateScore());
            contentValues.put(KEY_EVENT_DATE_TIME, eventData.getEventDateTime());
            contentValues.put(KEY_EVENT_NAME, eventData.getEventName());
            contentValues.put(KEY_BUTTON_STATUS, 1);
            contentValues.put(KEY_POST_STATUS, 0);

            db.insertWithOnConflict(TABLE_EVENTS_DATA, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addLogError(Exception ex) {

        try {
            int currentDate = UIUtil.longToDateGraph(System.currentTimeMillis());
            String currentTime = UIUtil.longToTimewithSeconds(System.currentTimeMillis());
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (currentDate != 0 && !currentTime.isEmpty()) {
                contentValues.put(KEY_LOG_APP_VERSION, "3.0.2");
                contentValues.put(KEY_LOG_DATE, currentDate);
                contentValues.put(KEY_LOG_TIME, currentTime);
                contentValues.put(KEY_LOG_TYPE, "logError");
                contentValues.put(KEY_LOG_MESSAGE, "");
                // An exception with an empty stack trace makes index 0 throw here, and the catch
                // below only prints that.
                contentValues.put(KEY_LOG_ERROR_CLASS_NAME, ex!=null ? ex.getStackTrace()[0].getFileName() : "");
                contentValues.put(KEY_LOG_ERROR_METHOD, ex!=null ? ex.getStackTrace()[0].getMethodName() : "");
                contentValues.put(KEY_LOG_ERROR_MESSAGE, ex!=null ? ex.toString() : "");
                contentValues.put(KEY_LOG_ERROR_LINE_NUMBER, ex!=null ? ex.getStackTrace()[0].getLineNumber() : 0);
                db.insertWithOnConflict(TABLE_LOG_ERROR, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception exception) {
            // An error while logging is only printed.
            exception.printStackTrace();
        }
    }

    /**
     * Writes one logVerbose row with the message and empty error fields, under the same date and
     * time rule as addLogError. Its own failures are passed on to addLogError.
     */
    public void addLogEntry(String message) {

        try {
            int currentDate = UIUtil.longToDateGraph(System.currentTimeMillis());
            String currentTime = UIUtil.longToTimewithSeconds(System.currentTimeMillis());
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (currentDate != 0 && !currentTime.isEmpty()) {
                contentValues.put(KEY_LOG_APP_VERSION, "3.0.2");
                contentValues.put(KEY_LOG_DATE, currentDate);
                contentValues.put(KEY_LOG_TIME, currentTime);
                contentValues.put(KEY_LOG_TYPE, "logVerbose");
                contentValues.put(KEY_LOG_MESSAGE, message);
                contentValues.put(KEY_LOG_ERROR_CLASS_NAME, "");
                contentValues.put(KEY_LOG_ERROR_METHOD, "");
                contentValues.put(KEY_LOG_ERROR_MESSAGE, "");
                contentValues.put(KEY_LOG_ERROR_LINE_NUMBER, 0);
                db.insertWithOnConflict(TABLE_LOG_ERROR, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception exception) {
            addLogError(exception);
        }
    }

    /**
     * Closes the event whose row id is id_to_update: it sets the end time and ButtonStatus 0.
     * Then, if the network is up and the token preference is non-empty, every event still at
     * PostStatus 0 is sent, not only this one.
     */
    public void addEventDataEndTime(int id_to_update, long event_end_timestamp) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_EVENT_END_TIMESTAMP, event_end_timestamp);
            contentValues.put(KEY_BUTTON_STATUS, 0);
            // The id is an int joined into the clause, so only a number can appear in it. An id
            // with no matching row changes nothing.
            String where = KEY_EVENT_ID + " = " + id_to_update;
            db.update(TABLE_EVENTS_DATA, contentValues, where, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("token", "").equals("")) {
            sendEventLogToServer(MyApplication.appContext, id_to_update);
        }
    }

    /**
     * Returns every event with PostStatus 0, newest eventDateTime first. Both the glucose average
     * and the last glucose of each EventData are filled from the eventLastGlucose column. Errors
     * are printed and the rows read so far are returned.
     */
    public ArrayList<EventData> getEventsData_All_Offline() {

        ArrayList<EventData> eventDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_EVENTS_DATA + " WHERE " + KEY_POST_STATUS + " = 0 ORDER BY " + KEY_EVENT_DATE_TIME + " DESC ";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        EventData eventData = new EventData();
                        eventData.setId(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_ID)));
                        eventData.setEvent_id( cursor.getString(cursor.getColumnIndexOrThrow(KEY_EVENT_ID_UNIQE)));
                        eventData.setEventName( cursor.getString(cursor.getColumnIndexOrThrow(KEY_EVENT_NAME)));
                        eventData.setEventStartTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EVENT_START_TIMESTAMP)));
                        eventData.setEventEndTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EVENT_END_TIMESTAMP)));
                        eventData.setGlucose_avg(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_EVENT_LAST_GLUCOSE)));
                        eventData.setEventLastGlucose(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_EVENT_LAST_GLUCOSE)));
                        eventData.setKEY_POST_STATUS(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_POST_STATUS)));
                        eventData.setEventTotalSteps(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_TOTAL_STEPS)));
                        eventData.setEventHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_HEART_RATE)));
                        eventData.setEventHeartRateScore(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_HEART_RATE_SCORE)));
                        eventData.setActivity_score(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_ACTIVITY_SCORE)));
                        eventData.setEventDateTime(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EVENT_DATE_TIME)));

                        eventData.setA1c_score(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_A1C_SCORE)));
                        eventData.setTime_in_range_score(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_TIME_IN_RANGE_SCORE)));

                        eventData.setKEY_BUTTON_STATUS(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BUTTON_STATUS)));
                        eventDataArrayList.add(eventData);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return eventDataArrayList;
    }

    /**
     * Sends one save-events request per pending event, checking the network before each, with the
     * times, name, averages, scores and login token as form fields. Exceptions are swallowed.
     */
    private void sendEventLogToServer(Context context, int id_to_update) {
        try {
            ArrayList<EventData> eventDataArrayList = getEventsData_All_Offline();
            if (eventDataArrayList.size() > 0) {
                for (EventData eventData : eventDataArrayList) {
                    if (UIUtil.isNetworkAvailable()) { // Check Internet
                        RequestBody requestBody = new FormEncodingBuilder()
                                .add("start_time", String.valueOf(eventData.getEventStartTimestamp()))
                                .add("end_time", String.valueOf(eventData.getEventEndTimestamp()))
                                .add("event_id", String.valueOf(eventData.getEvent_id()))
                                .add("event_name", String.valueOf(eventData.getEventName()))
                                .add("activity_avg", String.valueOf(eventData.getActivity_avg()))
                                .add("glucose_avg", String.valueOf(eventData.getGlucose_avg()))
                                .add("heart_rate_avg", String.valueOf(eventData.getEventHeartRate()))
                                .add("oxygen_avg", String.valueOf(eventData.getOxygen_avg()))
                                .add("total_steps", String.valueOf(eventData.getEventTotalSteps()))
                                .add("a1c_score", String.valueOf(eventData.getA1c_score()))
                                .add("time_in_range_score", String.valueOf(eventData.getTime_in_range_score()))
                                .add("activity_score", String.valueOf(eventData.getActivity_score()))
                                .add("token", SharedPrefsHelper.getLoginToken())
                                .build();
                        HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "save-events", requestBody);
                        String[] array = new String[]{};
                        httpsRequestTask.execute(array);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * All notes not soft-deleted, newest DateAndTime first; getNoteAndHistoryList and getNoteList
     * build their lists from it. Errors are swallowed and the rows read so far are returned.
     */
    public ArrayList<NoteEntry> getNoteEntry() {
        ArrayList<NoteEntry> list = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NOTES_DB + " WHERE " + KEY_IS_DELETED + " = 0 ORDER BY " + KEY_DATE_AND_TIME + " DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        NoteEntry entry = new NoteEntry();
                        entry.setNoteId(cursor.getInt(cursor.getColumnIndex(KEY_NOTE_ID)));
                        entry.setNoteUUID(cursor.getString(cursor.getColumnIndex(KEY_NOTE_UUID)));
                        entry.setBloodGlucose(cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_GLUCOSE)));
                        entry.setDateAndTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_AND_TIME)));
                        entry.setFood(cursor.getInt(cursor.getColumnIndex(KEY_FODD)));
                        entry.setCarbsServings((cursor.getFloat(cursor.getColumnIndex(KEY_CARB_SERVING))));
                        entry.setRAI(cursor.getFloat(cursor.getColumnIndex(KEY_RAI)));
                        entry.setLAI(cursor.getFloat(cursor.getColumnIndex(KEY_LAI)));
                        entry.setExcercise(cursor.getInt(cursor.getColumnIndex(KEY_EXCERCISE)));
                        entry.setExcTime(cursor.getString(cursor.getColumnIndex(KEY_EXC_TIME)));
                        entry.setComments(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS)));
                        entry.setMedicine(cursor.getString(cursor.getColumnIndex(KEY_MEDICINE)));
                        entry.setPatientId(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_ID)));
                        entry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndex(KEY_CURRENT_DATE_TIME)));
                        entry.setNote(cursor.getInt(cursor.getColumnIndex(KEY_NOTE)));
                        entry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
                        entry.setFoodName(cursor.getString(cursor.getColumnIndex(KEY_FOOD_NAME)));
                        entry.setCalories(cursor.getFloat(cursor.getColumnIndex(KEY_CALORIES)));
                        list.add(entry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Notes never pushed from here (0) together with notes received from the phone (3), newest
     * first. Soft-deleted notes are not filtered out.
     */
    public ArrayList<NoteEntry> getNoteEntryMix() {

        ArrayList<NoteEntry> list = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NOTES_DB + " WHERE " + KEY_MOBILE_POST_STATUS + " = 0 "
                    + " OR " + KEY_MOBILE_POST_STATUS + " = 3 ORDER BY " + KEY_DATE_AND_TIME + " DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        NoteEntry entry = new NoteEntry();
                        entry.setNoteId(cursor.getInt(cursor.getColumnIndex(KEY_NOTE_ID)));
                        entry.setNoteUUID(cursor.getString(cursor.getColumnIndex(KEY_NOTE_UUID)));
                        entry.setBloodGlucose(cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_GLUCOSE)));
                        entry.setDateAndTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_AND_TIME)));
                        entry.setFood(cursor.getInt(cursor.getColumnIndex(KEY_FODD)));
                        entry.setCarbsServings((cursor.getFloat(cursor.getColumnIndex(KEY_CARB_SERVING))));
                        entry.setRAI(cursor.getFloat(cursor.getColumnIndex(KEY_RAI)));
                        entry.setLAI(cursor.getFloat(cursor.getColumnIndex(KEY_LAI)));
                        entry.setExcercise(cursor.getInt(cursor.getColumnIndex(KEY_EXCERCISE)));
                        entry.setExcTime(cursor.getString(cursor.getColumnIndex(KEY_EXC_TIME)));
                        entry.setComments(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS)));
                        entry.setMedicine(cursor.getString(cursor.getColumnIndex(KEY_MEDICINE)));
                        entry.setPatientId(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_ID)));
                        entry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndex(KEY_CURRENT_DATE_TIME)));
                        entry.setNote(cursor.getInt(cursor.getColumnIndex(KEY_NOTE)));
                        entry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
                        entry.setFoodName(cursor.getString(cursor.getColumnIndex(KEY_FOOD_NAME)));
                        entry.setCalories(cursor.getFloat(cursor.getColumnIndex(KEY_CALORIES)));
                        list.add(entry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Live notes still at mobilePostStatus 0, newest first. This is the set sendData pushes on
     * /noteshistorydata, and it leaves out the notes stored by addNoteEntryReceivedFromMob with 3.
     */
    public ArrayList<NoteEntry> getNoteEntryToSend() {

        ArrayList<NoteEntry> list = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NOTES_DB + " WHERE " + KEY_IS_DELETED + " = 0 AND +"
                    + KEY_MOBILE_POST_STATUS + " = 0 ORDER BY " + KEY_DATE_AND_TIME + " DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        NoteEntry entry = new NoteEntry();
                        entry.setNoteId(cursor.getInt(cursor.getColumnIndex(KEY_NOTE_ID)));
                        entry.setNoteUUID(cursor.getString(cursor.getColumnIndex(KEY_NOTE_UUID)));
                        entry.setBloodGlucose(cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_GLUCOSE)));
                        entry.setDateAndTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_AND_TIME)));
                        entry.setFood(cursor.getInt(cursor.getColumnIndex(KEY_FODD)));
                        entry.setCarbsServings((cursor.getFloat(cursor.getColumnIndex(KEY_CARB_SERVING))));
                        entry.setRAI(cursor.getFloat(cursor.getColumnIndex(KEY_RAI)));
                        entry.setLAI(cursor.getFloat(cursor.getColumnIndex(KEY_LAI)));
                        entry.setExcercise(cursor.getInt(cursor.getColumnIndex(KEY_EXCERCISE)));
                        entry.setExcTime(cursor.getString(cursor.getColumnIndex(KEY_EXC_TIME)));
                        entry.setComments(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS)));
                        entry.setMedicine(cursor.getString(cursor.getColumnIndex(KEY_MEDICINE)));
                        entry.setPatientId(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_ID)));
                        entry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndex(KEY_CURRENT_DATE_TIME)));
                        entry.setNote(cursor.getInt(cursor.getColumnIndex(KEY_NOTE)));
                        entry.setPatchName(cursor.getString(cursor.getColumnIndex(KEY_PATCH_NAME)));
                        entry.setFoodName(cursor.getString(cursor.getColumnIndex(KEY_FOOD_NAME)));
                        entry.setCalories(cursor.getFloat(cursor.getColumnIndex(KEY_CALORIES)));
                        list.add(entry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }


    /**
     * True when any start-up row exists for the serial number in preferences. Errors are printed
     * and give false.
     */
    public boolean hasInitialData() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLE_INITIAL_DATA + " WHERE " + KEY_SERIAL_NO + " = ?";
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
     * Reads battery calibration rows with PostStatus 0 and logs each one under the tag BCC. Errors
     * are swallowed and the rows read so far are returned.
     */
    private List<BatteryCalibration> getBatteryCalibrationEntriesForServer() {
        List<BatteryCalibration> listOfbcEntry = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_CALIBRATION_DATA + " WHERE " + KEY_BC_POST_STATUS + " = 0";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        BatteryCalibration bcEntry = new BatteryCalibration();
                        bcEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_ID)));
                        bcEntry.setBatteryCalibrationValue(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_VALUE)));
                        bcEntry.setNrSerialNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BC_NR_SERIAL_NO)));
                        bcEntry.setCreatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_CREATED_DATE_TIME)));
                        bcEntry.setUpdatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_UPDATED_DATE_TIME)));
                        bcEntry.setPoststatus(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_POST_STATUS)));
                        listOfbcEntry.add(bcEntry);
                        Log.i("BCC", "BatteryCalibration bcEntry :: " + bcEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return listOfbcEntry;
    }


    /**
     * True when at least one calibration row has this serial; LIMIT 1 stops the query after the
     * first. Errors give false.
     */
    public boolean hasBatteryCalibration(String nrSerialNo) {
        boolean status = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_CALIBRATION_DATA + " WHERE " + KEY_BC_NR_SERIAL_NO + " = ?" + " limit 1";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(nrSerialNo)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Returns the first row for this serial, or a BatteryCalibration with no setter called when
     * there is none or reading fails. The post status is not copied into the result.
     */
    public BatteryCalibration getBatteryCalibration(String nrSerialNo) {

        BatteryCalibration bcEntry = new BatteryCalibration();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_CALIBRATION_DATA + " WHERE " + KEY_BC_NR_SERIAL_NO + " = ?" + " limit 1";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(nrSerialNo)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bcEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_ID)));
                    bcEntry.setNrSerialNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BC_NR_SERIAL_NO)));
                    bcEntry.setBatteryCalibrationValue(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_VALUE)));
                    bcEntry.setCreatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_CREATED_DATE_TIME)));
                    bcEntry.setUpdatedDateTime(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BC_UPDATED_DATE_TIME)));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return bcEntry;
    }

    /**
     * Stores a calibration value under the serial from the BlueconFirmwareFullName preference, and
     * falls back to the object's own serial when that preference is empty. Created and updated
     * times are both now, and PostStatus takes its default 0. A null argument writes nothing, and
     * errors are swallowed.
     */
    public void addBatteryCalibrationOnly(BatteryCalibration batteryCalibration, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (batteryCalibration != null) {
                long currentDateTime = System.currentTimeMillis();

                String nrSerialNo = SharedPrefsHelper.getString("BlueconFirmwareFullName", "");
                if (nrSerialNo.isEmpty()) {
                    nrSerialNo = batteryCalibration.getNrSerialNo();
                }

                contentValues.put(KEY_BC_NR_SERIAL_NO, nrSerialNo);
                contentValues.put(KEY_BC_VALUE, batteryCalibration.getBatteryCalibrationValue());
                contentValues.put(KEY_BC_CREATED_DATE_TIME, currentDateTime);
                contentValues.put(KEY_BC_UPDATED_DATE_TIME, currentDateTime);

                db.insertWithOnConflict(TABLE_BATTERY_CALIBRATION_DATA, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Every reading with a subset of its fields and no GlucoseId. There is no ORDER BY, so callers
     * such as getNoteAndHistoryList sort the result themselves. Errors are logged and the rows
     * read so far are returned.
     */
    public List<GlucoseEntry> getGlucoseEntries() {
        List<GlucoseEntry> listOfGlucoseEntry = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GlucoseEntry entry = new GlucoseEntry();
                        entry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_VALUE)));
                        entry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_XGLUCOSE_VALUE)));
                        entry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_TEMPERATURE_VALUE)));
                        entry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                        entry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_MEASUREMENT)));
                        entry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BG_IS_CALIBRATED)));
                        entry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATCH_NAME)));
                        entry.setPatchStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATCH_STATUS)));

                        listOfGlucoseEntry.add(entry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return listOfGlucoseEntry;
    }

    /**
     * Difference between the current value and the newest stored reading of any patch, rounded. In
     * calibrated mode a positive stored calibrated value replaces the raw one. Example: stored raw
     * 120 and calibrated 118 with current 125 give 7 in calibratedValue mode and 5 in glucoseValue
     * mode. The result is 0 when the stored raw value is not above 0.
     */
    public int getDifference(float glucoseCurrent) {
        int difference = 0;
        GlucoseEntry glucoseEntry = getLatestGlucoseEntry();
        float glucoseLast = glucoseEntry.getGlucoseValue();
        float XGlucoseLast = glucoseEntry.getxGlucoseCalibrated();
        if (glucoseLast > 0) {
            String baseValue = SharedPrefsHelper.getString("baseValue", "glucoseValue");
            if (baseValue.equalsIgnoreCase("calibratedValue")) {
                if (XGlucoseLast > 0) {
                    glucoseLast = XGlucoseLast;
                }
            }
            float differ = glucoseCurrent - glucoseLast;
            difference = Math.round(differ);

        }
        return difference;
    }

    /**
     * Newest reading across all patches, found by sorting ascending and moving to the last row. If
     * the table is empty or a read fails, the GlucoseEntry comes back with no setter called, and
     * the error is swallowed.
     */
    public GlucoseEntry getLatestGlucoseEntry() {
        GlucoseEntry glucoseEntry = new GlucoseEntry();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_GLUCOSE_DATA + " ORDER BY " + KEY_TIMESTAMP;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToLast()) {
                glucoseEntry.setGlucoseValue(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_VALUE)));
                glucoseEntry.setxGlucoseCalibrated(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_XGLUCOSE_VALUE)));
                glucoseEntry.setTemperatureValue(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_TEMPERATURE_VALUE)));

                glucoseEntry.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                glucoseEntry.setTime(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TIME)));
                glucoseEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DATE)));

                glucoseEntry.setGlucoseMeasurement(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_MEASUREMENT)));
                glucoseEntry.setIsCalibrated(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BG_IS_CALIBRATED)));
                glucoseEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATCH_NAME)));
                glucoseEntry.setPatchStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATCH_STATUS)));
                glucoseEntry.setPatchInfoHexaByte(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATCH_INFO_HEXA_BYTE)));
                glucoseEntry.setGlucoseHexByte(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GLUCOSE_HEX_BYTE)));
                glucoseEntry.setHistoryTime14(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_HISTORY_TIME_14)));
                glucoseEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_POST_STATUS)));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return glucoseEntry;
    }

    /**
     * Posts the whole profile and settings under the api name updateProfile while setting_change
     * is set. Offline it shows the no-internet bottom sheet instead of sending.
     */
    private void updateSettings(Context context) {
        if (SharedPrefsHelper.getBoolean("setting_change", false)) {
            if (!UIUtil.isNetworkAvailable()) { // Check Internet
                UIUtil.getBottomSheetDialog(context, R.layout.dialog_internet).show();
            } else {
                // notifications is "0" only when both notifyBelowLow and notifyAboveHigh are
                // false. Each defaults to true, so an unset preference counts as on. Example:
                // notifyBelowLow false and notifyAboveHigh true send "1".
                RequestBody requestBody = new FormEncodingBuilder()
                        .add("token", SharedPrefsHelper.getLoginToken())
                        .add("user_id", SharedPrefsHelper.getString("user_id", ""))
                        .add("device_id", SharedPrefsHelper.getDeviceId())
                        .add("email", SharedPrefsHelper.getEmail())
                        .add("user_type", SharedPrefsHelper.getUserType())
                        .add("first_name", SharedPrefsHelper.getFirstName())
                        .add("last_name", SharedPrefsHelper.getLastName())
                        .add("gender", String.valueOf(SharedPrefsHelper.getGender()))
                        .add("dob", SharedPrefsHelper.getDob())
                        .add("city", SharedPrefsHelper.getCity())
                        .add("state", SharedPrefsHelper.getState())
                        .add("zip_code", SharedPrefsHelper.getZipCode())
                        .add("address", SharedPrefsHelper.getAddress())
                        .add("avatar", SharedPrefsHelper.getAvatar())
                        .add("country", SharedPrefsHelper.getCountry())
                        .add("phone1", SharedPrefsHelper.getPhone())
                        .add("glucose_unit", SharedPrefsHelper.getGlucoseUnits())
                        .add("target_range", SharedPrefsHelper.getGlucoseRange())
                        .add("carbohydrate_unit", SharedPrefsHelper.getCarboSelection())
                        .add("servings", String.valueOf(SharedPrefsHelper.getServingsValue()))
                        .add("insulin_dose", String.valueOf(SharedPrefsHelper.getInsulinValue()))
                        .add("voice_alert", SharedPrefsHelper.getBoolean("speechAlert", false) ? "1" : "0")
                        .add("notifications", ((!SharedPrefsHelper.getBoolean("notifyBelowLow", true)) && (!SharedPrefsHelper.getBoolean("notifyAboveHigh", true))) ? "0" : "1")
                        .add("healthkit_access", SharedPrefsHelper.getHealthkitAccess() ? "1" : "0")
                        .add("settings_json", SharedPrefsHelper.getSettingsJson())
                        .build();
                HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "updateProfile", requestBody);
                String[] array = new String[]{};
                httpsRequestTask.execute(array);
            }
        }
    }
}
