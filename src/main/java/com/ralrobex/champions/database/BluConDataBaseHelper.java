/*
 * Keeps the app's local SQLite store of sensor glucose readings, notes, food logs, caregiver
 * invitations, glucose averages, logs, calibrations, sensor data and events, and pushes pending
 * rows to the server, a night-scout endpoint and a paired watch. Every caller shares the one
 * instance from getInstance, and each method opens the database itself through getReadableDatabase
 * or getWritableDatabase, so no open or close order is needed. Rows waiting for upload carry
 * PostStatus 0. A send method collects them and starts an HttpsRequestTask with this helper as
 * listener; success() then sets them to 1 by request key, while failure() changes nothing, so they
 * go again with the next send. Notes and glucose rows also carry mobilePostStatus, which tracks
 * what the watch has received through the wearable data layer. Most methods catch their own
 * exceptions and either record them in errorsLogs through addLogError or print them, returning an
 * empty list, a default object or false instead of throwing.
 */
package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.fragments.NoteFragment;
import com.ralrobex.champions.model.BatteryCalibration;
import com.ralrobex.champions.model.Calibration;
import com.ralrobex.champions.model.Caregiver;
import com.ralrobex.champions.model.DailyPattern;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.FingerPrick;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.GlucoseRawData;
import com.ralrobex.champions.model.InitialData;
import com.ralrobex.champions.model.LogEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.model.NotesListItem;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.CalenderEvent;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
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

public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition{

    /**
     * File name handed to SQLiteOpenHelper; the database file is created under the app's database
     * directory, and a different name would open a separate, empty database on which onCreate runs
     * again.
     */
    private static final String BLUCON_DATABASE_NAME = "BluConGlucoseDataBase.db";

    /**
     * Schema version given to SQLiteOpenHelper. When a stored database has a lower version,
     * onUpgrade receives that old number, and only the starting versions listed in its switch get
     * any schema change.
     */
    private static final int BLUCON_DATABASE_VERSION = 31;
    /**
     * Lazily created shared helper; getInstance fills it once and nothing clears it, so every
     * caller works through the same SQLiteOpenHelper and its open connection.
     */
    private static BluConDataBaseHelper sInstance;

    // Table Names
    private final String TABLE_GLUCOSE_DATA = "GlucoseData";
    /**
     * One wide table holds every note kind the add methods write (food, RAI, LAI, exercise,
     * comment, medicine, drink, blood). Each add method fills only the columns for its kind and
     * leaves the rest null or at their defaults; the Note int is what sendNotesToServer compares
     * with 0 to pick a unit.
     */
    private final String TABLE_NOTES_DB = "NotesDB";
    /**
     * Invitation rows are matched by their email column in every lookup, update and delete, and a
     * status of 'Deleted' hides a row from getCaregiverDetails, emailCheck and the lookup in
     * updateInvitationResponse.
     */
    private final String TABLE_CAREGIVER_INVITATION = "caregiverInvitation";

    /**
     * The daily, weekly and monthly tables hold aggregates built by getGlucoseRecordsForAvg and
     * the weekly and monthly builders; each row carries an int date that deleteTableByDate prunes
     * with a strict less-than.
     */
    private final String TABLE_DAILY_GLUCOSE_AVG = "dailyGlucoseAvg";
    private final String TABLE_WEEKLY_GLUCOSE_AVG = "weeklyGlucoseAvg";
    private final String TABLE_MONTHLY_GLUCOSE_AVG = "monthlyGlucoseAvg";
    /**
     * Verbose entries from addLogEntry and captured exceptions from addLogError share this table
     * and are told apart by the type column, 'logVerbose' or 'logError'.
     */
    private final String TABLE_LOG_ERROR = "errorsLogs";
    private final String TABLE_GLUCOSE_RAW_DATA = "glucoseRawData";
    private final String TABLE_FINGER_PRICK_DATA = "fingerPrickData";
    /**
     * Written by setCalibrationValue and read by getCalibrationValue, hasCalibratedValue and
     * getNoteList, where calibrations are merged into the notes timeline.
     */
    private final String TABLE_CALIBRATION_DATA = "calibrationData";
    /**
     * Food log rows carry their own UUID and PostStatus; sendFoodLogToServer uploads every
     * PostStatus 0 row and success() sets them to 1 when the server message starts with ADDED or
     * UPDATED.
     */
    private final String TABLE_FOOD_LOG = "foodLog";

    private final String TABLE_BLUCON_DEVICE_DATA = "bluconDeviceData";
    /**
     * Looked up by serialNo in addInitialData, hasInitialData and getInitialData; the first two
     * use the serial number saved in SharedPrefsHelper rather than a parameter.
     */
    private final String TABLE_INITIAL_DATA = "initialData";
    /**
     * Event rows count as running while eventEndTimestamp is 0 or less and as finished once it is
     * above 0; getEventsData and hasRunningEvent split on exactly that test.
     */
    private final String TABLE_EVENTS_DATA = "eventsData";

    /**
     * Battery calibration rows are looked up by nrSerialNo; addBatteryCalibration bundles every
     * PostStatus 0 row into one request and success() marks them all 1 on a true "success" flag.
     */
    private final String TABLE_BATTERY_CALIBRATION_DATA = "batteryCalibrationData";


    // Common column names
    private final String KEY_GLUCOSE_ID = "GlucoseId";
    /**
     * GlucoseValue holds the reading as received and XGlucoseValue the calibrated one. Wherever
     * the "baseValue" preference equals "calibratedValue" and XGlucoseValue is above 0, the code
     * shows, compares and sends XGlucoseValue instead; otherwise GlucoseValue is used.
     */
    private final String KEY_GLUCOSE_VALUE = "GlucoseValue";
    private final String KEY_XGLUCOSE_VALUE = "XGlucoseValue";
    private final String KEY_TEMPERATURE_VALUE = "temperatureValue";

    /**
     * Timestamp is compared with System.currentTimeMillis, so it holds epoch milliseconds, and it
     * is the sort and range key of the glucose queries. Date and Time are ints derived from it by
     * UIUtil.longToDateGraph and UIUtil.longTo24Hour and default to -1 when a writer leaves them
     * out.
     */
    private final String KEY_TIMESTAMP = "Timestamp";
    private final String KEY_DATE = "Date";
    private final String KEY_TIME = "Time";
    private final String KEY_GLUCOSE_MEASUREMENT = "GlucoseMeasurement";

    private final String KEY_PATCH_NAME = "PatchName";
    private final String KEY_PATCH_STATUS = "PatchStatus";
    /**
     * PostStatus 0 marks a row the server has not yet accepted and 1 one it has;
     * PostNightScoutStatus plays the same role for sendGlucoseToNightScout. Both default to 0 in
     * the schema, so a writer that omits them queues the row for upload.
     */
    private final String KEY_POST_STATUS = "PostStatus";
    private final String KEY_POST_NIGHTSCOUT_STATUS = "PostNightScoutStatus";


    //Set Calibration
    private final String KEY_BG_IS_CALIBRATED = "isCalibrated";

    private final String KEY_PATCH_INFO_HEXA_BYTE = "patchInfoHexaByte";
    private final String KEY_GLUCOSE_HEX_BYTE = "glucoseHexByte";

    private final String KEY_HISTORY_TIME_14 = "historyTime14";

    //notes table
    private final String KEY_NOTE = "Note";
    private final String KEY_NOTE_ID = "NoteId";
    /**
     * NoteUUID identifies a note across phone, server and watch; all note updates and deleteNote
     * match on it, while NoteId is only the local autoincrement key.
     */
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
     * Soft-delete flag. deleteNote sets it to 1 with PostStatus 0, sendNotesToServer then sends a
     * short deletion record, and deleteNotes removes the row once it is both deleted and sent.
     */
    private final String KEY_IS_DELETED = "isDeleted";
    private final String KEY_FOOD_NAME = "foodName";
    private final String KEY_CALORIES = "calories";
    /**
     * Tracks what the watch has received. Rows default to 0; the /noteshistorydata success
     * listener moves notes and glucose rows from 0 to 1, and notes that arrived from the watch are
     * stored with 3, which getNoteEntryToSend skips so they are not sent back.
     */
    private String KEY_MOBILE_POST_STATUS = "mobilePostStatus";

    //caregiver table
    private final String KEY_CG_ID = "id";
    private final String KEY_CG_INVITATION_ID = "invitation_id";
    private final String KEY_CG_F_NAME = "first_name";
    private final String KEY_CG_L_NAME = "last_name";
    private final String KEY_CG_EMAIL = "email";
    private final String KEY_CG_DATETIME = "datetime";
    private final String KEY_CG_STATUS = "status";
    /**
     * The column is spelled patinet_action in the schema and in every query and ContentValues key,
     * so a rename has to change all of them together and migrate existing tables.
     */
    private final String KEY_CG_PA_ACTION = "patinet_action";

    //daily avg
    private final String KEY_DAILY_ID = "id";
    private final String KEY_DAILY_AVG = "daily_avg";
    private final String KEY_DAILY_MIN = "daily_min";
    private final String KEY_DAILY_MAX = "daily_max";
    private final String KEY_DAILY_DATE = "daily_date";

    //weekly avg
    private final String KEY_WEEKLY_ID = "id";
    private final String KEY_WEEKLY_AVG = "weekly_avg";
    private final String KEY_WEEKLY_MIN = "weekly_min";
    private final String KEY_WEEKLY_MAX = "weekly_max";
    private final String KEY_WEEKLY_WEEK = "weekly_week";
    private final String KEY_WEEKLY_DATE = "weekly_date";

    //monthly avg
    private final String KEY_MONTHLY_ID = "id";
    private final String KEY_MONTHLY_AVG = "monthly_avg";
    private final String KEY_MONTHLY_MIN = "monthly_min";
    private final String KEY_MONTHLY_MAX = "monthly_max";
    private final String KEY_MONTHLY_MONTH = "monthly_month";
    private final String KEY_MONTHLY_DATE = "monthly_date";

    //error log
    private final String KEY_LOG_ID = "id";
    private final String KEY_LOG_APP_VERSION = "appVersion";
    private final String KEY_LOG_DATE = "date";
    private final String KEY_LOG_TIME = "time";
    private final String KEY_LOG_TYPE = "type";

    private final String KEY_LOG_ERROR_CLASS_NAME = "errorClassName";
    private final String KEY_LOG_MESSAGE = "message";
    private final String KEY_LOG_ERROR_MESSAGE = "errorMassage";
    private final String KEY_LOG_ERROR_METHOD = "errorMethod";
    private final String KEY_LOG_ERROR_LINE_NUMBER = "errorLineNumber";


    //raw data
    private final String KEY_RAW_ID = "id";
    private final String KEY_RAW_DATE = "date";
    private final String KEY_RAW_TIME = "time";
    private final String KEY_RAW = "raw_data";
    private final String KEY_RAW_GLUCOSE_READING = "glucose_reading";

    //FingerPrickData
    private final String KEY_FINGER_PRICK_ID = "id";
    private final String KEY_FINGER_PRICK_VALUE = "fingerPrickValue";
    private final String KEY_FINGER_PRICK_DATE = "fingerPrickDate";
    private final String KEY_FINGER_PRICK_TIME = "fingerPrickTime";

    //calibration Data
    private final String KEY_CALIBRATION_ID = "id";
    private final String KEY_CALIBRATION_TYPE = "calibrationType";
    private final String KEY_CALIBRATION_DATE = "calibrationDate";
    private final String KEY_CALIBRATION_TIME = "calibrationTime";
    private final String KEY_CALIBRATION_VALUE = "calibrationValue";

    //Food LOg data

    private final String KEY_ID = "id";
    private final String KEY_IMAGE = "image";
    private final String KEY_DESCRIPTION = "description";
    private final String KEY_INGREDIENTS = "ingredients";
    private final String KEY_FOODRATE = "food_rate";
    private final String KEY_MEAL_TYPE = "mealType";
    private final String KEY_UUID = "UUID";
    private final String KEY_MEAL_TIME_MILIES = "mealTimeMilies";
    private final String KEY_MEAL_TIME = "mealTime";
    private final String KEY_MEAL_DATE = "mealDate";
    private final String KEY_MEAL_CARBS = "mealCarbs";
    private final String KEY_DATE_TIME = "dateTime";

    //Blucon Device Data
    private final String KEY_DEVICE_ID = "id";
    private final String KEY_SERIAL_NO = "serialNo";
    private final String KEY_DEVICE_PASSCODE = "passcode";
    private final String KEY_TIME_STAMP = "timestamp";

    /**
     * initData, Page4Data and sensorType are kept as text and sent unchanged by addInitialData as
     * factory_data, page4Data and sensor_type.
     */
    private final String KEY_INIT_DATA = "initData";
    private final String KEY_4Th_PAGE_DATA = "Page4Data";
    private final String KEY_SENSOR_TYPE = "sensorType";

    //Battery calibration data
    private final String KEY_BC_ID = "id";
    private final String KEY_BC_NR_SERIAL_NO = "nrSerialNo";
    private final String KEY_BC_VALUE = "batteryCalibrationValue";
    private final String KEY_BC_CREATED_DATE_TIME = "createdDateTime";
    private final String KEY_BC_UPDATED_DATE_TIME = "updatedDateTime";
    private final String KEY_BC_POST_STATUS = "PostStatus";


    //Events data
    private final String KEY_EVENT_ID = "id";
    /**
     * Text column that addEventData fills with the start timestamp; addEventDataSynch deletes by
     * it before writing the server's copy of an event.
     */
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


    // Table Create Statements
    private final String SQL_CREATE_BLUCON_DB_ENTRIES = "CREATE TABLE " + TABLE_GLUCOSE_DATA + "(" +
            KEY_GLUCOSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_GLUCOSE_VALUE + " FLOAT," +
            KEY_XGLUCOSE_VALUE + " FLOAT," +
            KEY_TEMPERATURE_VALUE + " FLOAT," +
            KEY_TIMESTAMP + " INT," +
            KEY_DATE + " INT DEFAULT -1," +
            KEY_TIME + " INT DEFAULT -1," +
            KEY_GLUCOSE_MEASUREMENT + " TEXT," +
            KEY_BG_IS_CALIBRATED + " TEXT," +
            KEY_PATCH_NAME + " TEXT," +
            KEY_PATCH_STATUS + " TEXT," +
            KEY_PATCH_INFO_HEXA_BYTE + " TEXT," +
            KEY_GLUCOSE_HEX_BYTE + " TEXT," +
            KEY_POST_STATUS + " INTEGER DEFAULT 0," +
            KEY_MOBILE_POST_STATUS + " INTEGER DEFAULT 0," +
            KEY_POST_NIGHTSCOUT_STATUS + " INTEGER DEFAULT 0," +
            KEY_HISTORY_TIME_14 + " INT DEFAULT 0" +
            ")";


    /**
     * updateInsulinColumns runs this statement too, so a column added here also appears in
     * migrated databases, while its INSERT ... SELECT lists which columns keep their data.
     */
    private final String SQL_CREATE_BLUCON_DB_NOTES = "CREATE TABLE " + TABLE_NOTES_DB + "(" +
            KEY_NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_NOTE_UUID + " TEXT," +
            KEY_NOTE + " INT," +
            KEY_BLOOD_GLUCOSE + " FLOAT," +
            KEY_DATE_AND_TIME + " LONG," +
            KEY_FODD + " TEXT," +
            KEY_CARB_SERVING + " FLOAT," +
            KEY_RAI + " FLOAT," +
            KEY_LAI + " FLOAT," +
            KEY_EXCERCISE + " TEXT," +
            KEY_EXC_TIME + " TEXT," +
            KEY_COMMENTS + " TEXT," +
            KEY_MEDICINE + " TEXT," +
            KEY_PATIENT_ID + " TEXT," +
            KEY_CURRENT_DATE_TIME + " LONG," +
            KEY_IS_DELETED + " INT DEFAULT 0," +
            KEY_PATCH_NAME + " TEXT," +
            KEY_FOOD_NAME + " TEXT," +
            KEY_CALORIES + " FLOAT," +
            KEY_MOBILE_POST_STATUS + " INTEGER DEFAULT 0," +
            KEY_POST_STATUS + " INTEGER DEFAULT 0" +
            ")";

    /**
     * onCreate runs an inline copy of this statement rather than the constant, so a schema change
     * to this table has to be made in both places; the same holds for the other tables onCreate
     * writes out literally.
     */
    private final String SQL_CREATE_BLUCON_DB_CAREGIVER = "CREATE TABLE " + TABLE_CAREGIVER_INVITATION + "(" +
            KEY_CG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_CG_INVITATION_ID + " INTEGER," +
            KEY_CG_F_NAME + " TEXT," +
            KEY_CG_L_NAME + " TEXT," +
            KEY_CG_EMAIL + " TEXT," +
            KEY_CG_DATETIME + " TEXT," +
            KEY_CG_STATUS + " TEXT," +
            KEY_CG_PA_ACTION + " TEXT" +
            ")";

    // daily glucose table create statement
    private final String SQL_CREATE_DAILY_GLUCOSE_AVG = "CREATE TABLE " + TABLE_DAILY_GLUCOSE_AVG + "(" +
            KEY_DAILY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_DAILY_AVG + " FLOAT," +
            KEY_DAILY_MIN + " FLOAT," +
            KEY_DAILY_MAX + " FLOAT," +
            KEY_DAILY_DATE + " INT" +
            ")";

    // weekly glucose table create statement
    private final String SQL_CREATE_WEEKLY_GLUCOSE_AVG = "CREATE TABLE " + TABLE_WEEKLY_GLUCOSE_AVG + "(" +
            KEY_WEEKLY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_WEEKLY_AVG + " FLOAT," +
            KEY_WEEKLY_MIN + " FLOAT," +
            KEY_WEEKLY_MAX + " FLOAT," +
            KEY_WEEKLY_WEEK + " INT," +
            KEY_WEEKLY_DATE + " INT" +
            ")";

    // monthly glucose table create statement
    private final String SQL_CREATE_MONTHLY_GLUCOSE_AVG = "CREATE TABLE " + TABLE_MONTHLY_GLUCOSE_AVG + "(" +
            KEY_MONTHLY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_MONTHLY_AVG + " FLOAT," +
            KEY_MONTHLY_MIN + " FLOAT," +
            KEY_MONTHLY_MAX + " FLOAT," +
            KEY_MONTHLY_MONTH + " INT," +
            KEY_MONTHLY_DATE + " INT" +
            ")";

    //error logs table
    private final String SQL_CREATE_LOG_ERROR = "CREATE TABLE " + TABLE_LOG_ERROR + "(" +
            KEY_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_LOG_DATE + " INT," +
            KEY_LOG_APP_VERSION + " TEXT," +
            KEY_LOG_TIME + " TEXT," +
            KEY_LOG_TYPE + " TEXT," +
            KEY_LOG_MESSAGE + " TEXT," +
            KEY_LOG_ERROR_CLASS_NAME + " TEXT," +
            KEY_LOG_ERROR_METHOD + " TEXT," +
            KEY_LOG_ERROR_MESSAGE + " TEXT," +
            KEY_LOG_ERROR_LINE_NUMBER + " INT" +
            ")";

    //create raw data table
    private final String SQL_CREATE_RAW_DATA = "CREATE TABLE " + TABLE_GLUCOSE_RAW_DATA + "(" +
            KEY_RAW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_RAW_DATE + " INT," +
            KEY_RAW_TIME + " TEXT," +
            KEY_RAW + " TEXT," +
            KEY_RAW_GLUCOSE_READING + " TEXT" +
            ")";

    //create finger prick data table
    private final String SQL_CREATE_FINGER_PRICK_DATA = "CREATE TABLE " + TABLE_FINGER_PRICK_DATA + "(" +
            KEY_FINGER_PRICK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_FINGER_PRICK_VALUE + " FLOAT," +
            KEY_FINGER_PRICK_DATE + " INT," +
            KEY_FINGER_PRICK_TIME + " TEXT" +
            ")";

    //create calibration data
    private final String SQL_CREATE_CALIBRATION_DATA = "CREATE TABLE " + TABLE_CALIBRATION_DATA + "(" +
            KEY_CALIBRATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_CALIBRATION_TYPE + " TEXT," +
            KEY_PATCH_NAME + " TEXT," +
            KEY_CALIBRATION_VALUE + " FLOAT," +
            KEY_CALIBRATION_DATE + " INT," +
            KEY_CALIBRATION_TIME + " LONG" +
            ")";

    //create food-log data table
    private final String SQL_CREATE_FOOD_LOG_DATA = "CREATE TABLE " + TABLE_FOOD_LOG + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_IMAGE + " TEXT," +
            KEY_DESCRIPTION + " TEXT," +
            KEY_INGREDIENTS + " TEXT," +
            KEY_UUID + " TEXT," +
            KEY_MEAL_TYPE + " INT," +
            KEY_FOODRATE + " INT," +
            KEY_MEAL_TIME_MILIES + " LONG," +
            KEY_DATE_TIME + " LONG," +
            KEY_MEAL_DATE + " INT," +
            KEY_MEAL_CARBS + " TEXT," +
            KEY_POST_STATUS + " TEXT," +
            KEY_MEAL_TIME + " TEXT" +
            ")";

    //create Blucon Device Data Table
    private final String SQL_CREATE_BLUCON_DEVICE_DATA = "CREATE TABLE " + TABLE_BLUCON_DEVICE_DATA + "(" +
            KEY_DEVICE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_SERIAL_NO + " TEXT," +
            KEY_DEVICE_PASSCODE + " TEXT," +
            KEY_TIME_STAMP + " LONG " +
            ")";

    //create Initial Data Table
    private String SQL_CREATE_INITIAL_DATA = "CREATE TABLE " + TABLE_INITIAL_DATA + "(" +
            KEY_DEVICE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_SERIAL_NO + " TEXT," +
            KEY_INIT_DATA + " TEXT," +
            KEY_4Th_PAGE_DATA + " TEXT," +
            KEY_SENSOR_TYPE + " TEXT," +
            KEY_TIME_STAMP + " INT" +
            ")";

    ////Battery calibration Data
    private final String SQL_CREATE_BATTERY_CALIBRATION_DATA = "CREATE TABLE " + TABLE_BATTERY_CALIBRATION_DATA + "(" +
            KEY_BC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_BC_NR_SERIAL_NO + " TEXT," +
            KEY_BC_VALUE + " INT," +
            KEY_BC_CREATED_DATE_TIME + " LONG," +
            KEY_BC_POST_STATUS + " INTEGER DEFAULT 0," +
            KEY_BC_UPDATED_DATE_TIME + " LONG " +
            ")";

    //Events Data

    private String SQL_CREATE_EVENTS_DATA = "CREATE TABLE " + TABLE_EVENTS_DATA + "(" +
            KEY_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_EVENT_ID_UNIQE + " TEXT," +
            KEY_EVENT_NAME + " TEXT," +
            KEY_EVENT_START_TIMESTAMP + " LONG," +
            KEY_EVENT_END_TIMESTAMP + " LONG," +
            KEY_EVENT_LAST_GLUCOSE + " FLOAT," +
            KEY_EVENT_TOTAL_STEPS + " INT," +
            KEY_EVENT_HEART_RATE_SCORE + " INT," +
            KEY_EVENT_HEART_RATE + " INT," +
            KEY_EVENT_GLUCOSE_AVG + " INT," +
            KEY_EVENT_OXYGEN_AVG + " INT," +
            KEY_EVENT_A1C_SCORE + " double," +
            KEY_EVENT_TIME_IN_RANGE_SCORE + " double," +
            KEY_EVENT_ACTIVITY_SCORE + " INT," +
            KEY_EVENT_DATE_TIME + " LONG," +
            KEY_POST_STATUS + " INTEGER DEFAULT 0" +
            ")";

    /**
     * Private, so instances come only from getInstance; a null CursorFactory makes
     * SQLiteOpenHelper use its default cursors.
     */
    private BluConDataBaseHelper(Context context) {
        super(context, BLUCON_DATABASE_NAME, null, BLUCON_DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads arriving at once cannot build two helpers. The helper is built
     * with MyApplication.appContext, so that field has to be set before the first call.
     */
    public static synchronized BluConDataBaseHelper getInstance() {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new BluConDataBaseHelper(MyApplication.appContext);
        }
        return sInstance;
    }

    /**
     * Runs when the database file does not exist yet and creates the fifteen tables in order, some
     * from the constants above and some from inline copies of them. All statements share one try;
     * if one throws, the tables after it are not created and the exception is dropped without a
     * log entry.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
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

    /**
     * The newVersion argument is not read. Case 28 rebuilds NotesDB and then adds initialData,
     * eventsData, calibrationData and batteryCalibrationData; case 29 adds the same four tables
     * without the rebuild; case 30 adds the last three only.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every case ends in break, so only the steps listed for the exact starting version run.
        // An upgrade from 28 runs case 28 alone, which repeats the case 31 statements itself.
        // Versions outside 28 to 31 fall to default and change nothing.
        switch (oldVersion) {
            case 28:
                try {
                    // Must come before the CREATE statements in this try: it renames and rebuilds
                    // NotesDB, and an exception it catches itself does not stop the table creation
                    // that follows.
                    updateInsulinColumns(db);
                    db.execSQL(SQL_CREATE_INITIAL_DATA);
                    db.execSQL(SQL_CREATE_EVENTS_DATA);
                    db.execSQL(SQL_CREATE_CALIBRATION_DATA);
                    db.execSQL(SQL_CREATE_BATTERY_CALIBRATION_DATA);

                } catch (Exception ts) {
                }
                break;
            case 29:
                try {
                    db.execSQL(SQL_CREATE_INITIAL_DATA);
                    db.execSQL(SQL_CREATE_EVENTS_DATA);
                    db.execSQL(SQL_CREATE_CALIBRATION_DATA);
                    db.execSQL(SQL_CREATE_BATTERY_CALIBRATION_DATA);
                } catch (Exception ts) {

                }
                break;
            case 30:
                try {
                    db.execSQL(SQL_CREATE_EVENTS_DATA);
                    db.execSQL(SQL_CREATE_CALIBRATION_DATA);
                    db.execSQL(SQL_CREATE_BATTERY_CALIBRATION_DATA);
                } catch (Exception ts) {

                }
                break;
            case 31:
                try {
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
     * After the rename, NotesDB is the newly created table, and the notes not marked deleted are
     * copied into it from notes_old through the database passed in. This method leaves notes_old
     * in the database.
     */
    private void updateInsulinColumns(SQLiteDatabase db) {
        try {
            // The rename has to happen first, because the CREATE statement that follows uses the
            // name NotesDB and would otherwise collide with the existing table.
            db.execSQL("ALTER TABLE NotesDB RENAME TO notes_old");
            db.execSQL(SQL_CREATE_BLUCON_DB_NOTES);
            // The column list leaves out NoteId, mobilePostStatus and PostStatus, so copied notes
            // get new NoteId values and both status columns fall back to their default 0, which
            // queues every copied note for the server and the watch again.
            db.execSQL("INSERT INTO NotesDB (NoteUUID, Note, BloodGlucose, DateAndTime, Food, CarbsServings, RAI, LAI, Excercise, ExcTime, Comments, Medicine, PatientId, CurrentDateTime, isDeleted, PatchName, foodName, calories) SELECT NoteUUID, Note, BloodGlucose, DateAndTime, Food, CarbsServings, RAI, LAI, Excercise, ExcTime, Comments, Medicine, PatientId, CurrentDateTime, isDeleted, PatchName, foodName, calories FROM notes_old WHERE isDeleted = 0");
        } catch (Exception s) {

        }
    }

    /**
     * Returns every stored reading with value, calibrated value, temperature, timestamp, unit,
     * calibration flag, patch name and status; Date, Time and the hex fields stay at the entry's
     * defaults. No ORDER BY is given, so row order is whatever SQLite returns. On an exception the
     * error is logged and the rows read so far are returned.
     */
    public List<GlucoseEntry> getGlucoseEntries() {
        List<GlucoseEntry> glucoseList = new ArrayList<>();
        try {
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

    /**
     * Same mapping as getGlucoseEntries, limited to readings with Timestamp at or after the cutoff
     * below; row order again follows SQLite since there is no ORDER BY.
     */
    public List<GlucoseEntry> getGlucoseEntriesForLast48Hours() {
        List<GlucoseEntry> glucoseList = new ArrayList<>();
        try {
            // just under 48 hours back from now
            long timestamp = (System.currentTimeMillis()) - 172799998L;
            // Worked example: with now at 1,000,000,000,000 ms the cutoff is 1,000,000,000,000 −
            // 172,799,998 = 999,827,200,002, and a reading stamped exactly at that value is still
            // included because the test is >=.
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

    /**
     * Counts all GlucoseData rows through the cursor's getCount; returns 0 both for an empty table
     * and when the query throws, after logging the error.
     */
    public int getGuestGlucoseEntries() {
        int mGlucoseCount = 0;
        try {
            String selectQuery = "SELECT  * FROM " + "GlucoseData";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            mGlucoseCount = cursor.getCount();
            cursor.close();

        } catch (Exception w) {
            addLogError(w);
        }
        return mGlucoseCount;
    }

    /**
     * Sorts ascending by Timestamp and jumps to the last row, so the newest reading is returned
     * with every column mapped. An empty table yields a fresh default GlucoseEntry, and exceptions
     * here are swallowed without a log entry. getDifference, getDifferencePerMinute,
     * isReading20MinOld and sendData all read their "previous" or "latest" value from this.
     */
    public GlucoseEntry getLatestGlucoseEntry() {
        GlucoseEntry entry = new GlucoseEntry();
        try {
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " ORDER BY " + "Timestamp";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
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

    /**
     * Same as getLatestGlucoseEntry but limited to one patch; the name is bound as a parameter.
     * String.valueOf turns a null name into the text "null", so a null argument searches for that
     * string, finds nothing and returns a default entry. Errors here are logged.
     */
    public GlucoseEntry getLatestGlucoseEntryUSingPatchName(String patchName) {
        GlucoseEntry entry = new GlucoseEntry();
        try {
            String selectQuery = "SELECT  * FROM " + "GlucoseData" + " WHERE " + "PatchName" + " = ?" + " ORDER BY " + "Timestamp";
            SQLiteDatabase db = getReadableDatabase();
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


    /**
     * Returns readings whose Timestamp lies in the closed range [startTime, endTime], newest
     * first, without patch name or status. Example: bounds 1000 and 2000 with readings at 1000,
     * 1500 and 2000 return all three as 2000, 1500, 1000.
     */
    public ArrayList<GlucoseEntry> getGlucose24Reading(long startTime, long endTime) {
        ArrayList<GlucoseEntry> glucoseReadingList = new ArrayList<>();
        try {
            String startDate = String.valueOf(startTime);
            String finalDate = String.valueOf(endTime);
            // The bounds are quoted as text, but Timestamp has integer affinity, so SQLite
            // converts the quoted numbers and the comparison stays numeric.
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
     * Runs the same newest-first range query as getGlucose24Reading and returns only the raw
     * GlucoseValue of the first row, never the calibrated value. An empty range or a failure
     * returns 0, which callers cannot tell apart from a stored reading of 0.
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
                cursor.close();
                return glucoseReading.getGlucoseValue();
            }
            cursor.close();


        } catch (Exception w) {
            addLogError(w);
        }
        return 0;
    }

    /**
     * Same range and mapping as getGlucose24Reading, but ordered oldest first, which suits callers
     * that draw or walk readings forward in time.
     */
    public ArrayList<GlucoseEntry> getGlucoseReading(long startTime, long endTime) {
        ArrayList<GlucoseEntry> glucoseReadingList = new ArrayList<>();
        try {
            String startDate = String.valueOf(startTime);
            String finalDate = String.valueOf(endTime);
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

    /**
     * Picks the single reading whose Timestamp is closest to the given time on either side.
     * Example: for time 1000 with readings at 900 and 1150 the distances are 100 and 150, so the
     * 900 reading wins. An empty table returns a default entry.
     */
    public GlucoseEntry getGlucoseNearByNote(long time) {
        GlucoseEntry entry = new GlucoseEntry();
        try {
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

    /**
     * Returns every reading whose Date column equals the given value, newest first; the value has
     * to be in the form UIUtil.longToDateGraph writes into that column, or nothing matches.
     */
    public ArrayList<GlucoseEntry> getGlucose24ReadingDateWise(long date) {
        ArrayList<GlucoseEntry> glucoseReadingList = new ArrayList<>();
        try {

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


    /**
     * Summarises readings whose Time lies between the two int bounds and whose Timestamp is at or
     * after startTime. The returned list holds one DailyPattern when the query found rows and is
     * empty otherwise. Readings of 0 or less are skipped. Example, newest first 120, 0, 90: sum
     * 210, count 2, max 120, min 90, and time is the 90 reading's timestamp.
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
                        // The calibrated value replaces the raw one per row, so a batch can mix
                        // calibrated and raw values when only some rows have XGlucoseValue above
                        // 0.
                        if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && currentXGlucose > 0) {
                            currentGlucose = currentXGlucose;
                        }
                        if (currentGlucose > 0) {
                            sum = sum + currentGlucose;
                            count++;
                            if (currentGlucose > maxReading) {
                                maxReading = currentGlucose;
                            }
                            // 0 doubles as "no minimum yet": the first positive reading always
                            // becomes the minimum, and later ones replace it only when smaller.
                            if (minReading == 0 || currentGlucose < minReading) {
                                minReading = currentGlucose;
                            }
                            // Rows arrive newest first, so after the loop this holds the timestamp
                            // of the oldest counted reading.
                            timestamp = currentTimeStamp;
                        }
                    } while (cursor.moveToNext());
                    // Built after the loop, once per call; if every row was 0 or less a pattern
                    // with count 0 and sum 0 is still added.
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
     * Stores readings received as wearable DataMaps. Each map is inserted only when no row already
     * has its readingTime, so resending the same batch adds nothing. An exception, for example a
     * map without "patchName", is logged and ends the loop, leaving the remaining maps unstored.
     */
    public void insertGlucoseEntry(ArrayList<DataMap> dataMapArrayList) {
        try {
            // updating glucose to database
            SQLiteDatabase database = this.getWritableDatabase();

            for (DataMap dataMap : dataMapArrayList) {
                // reading time stamp
                long readingTime = dataMap.getLong("readingTime");

                // patch serial
                String patchName = dataMap.getString("patchName");

                // Adding 1 For hexabyte Serial
                if (patchName.startsWith("H", 2)) {
                    // Applies only when character index 2 of the serial is 'H'; then a leading "0"
                    // becomes "1", so "0AH123" is stored as "1AH123", while "1AH123" and "0AB123"
                    // stay unchanged.
                    if (patchName.startsWith("0")) {
                        patchName = patchName.replaceFirst("0", "1");
                    }

                }
                // Runs for every map, so after a batch the saved serial number is the one from the
                // last map.
                SharedPrefsHelper.setSerialNumber(patchName);
                ContentValues values = new ContentValues();
                // Existence check on the exact timestamp; the insert below runs only when this
                // finds no row.
                String getGlucoseReading = "SELECT  * FROM GlucoseData WHERE Timestamp = '" + readingTime + "'";
                Cursor cursor = database.rawQuery(getGlucoseReading, null);
                if (cursor != null) {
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
                        // Both flags start at 1, so readings stored here are never picked by
                        // getGlucoseEntriesForServer or getGlucoseEntriesForNightScout.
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
     * Returns the average change per minute between the given reading and the newest stored one.
     * Example: stored 100 ten minutes ago and reading 130 give round(30 / 10) = 3. When the stored
     * entry is under a minute old the plain difference is returned; when there is no stored
     * reading above 0 the result is 0.
     */
    public int getDifferencePerMinute(float reading) {
        int diffPerMinute = 0;
        GlucoseEntry glucoseEntry = getLatestGlucoseEntry();
        float previousReading = glucoseEntry.getGlucoseValue();
        if (previousReading > 0) {
            // The stored side switches to its calibrated value under the same preference test
            // addGlucoseEntry applies to the new reading, so both sides of the subtraction use the
            // same kind of value.
            if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equalsIgnoreCase("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0) {
                previousReading = glucoseEntry.getxGlucoseCalibrated();
            }
            long timeDiffMinute = (System.currentTimeMillis() - glucoseEntry.getTimeStamp()) / (60 * 1000);
            // Elapsed minutes are whole numbers from long division, so 90 seconds count as 1
            // minute and the whole difference is divided by 1.
            if (timeDiffMinute > 0)
                diffPerMinute = Math.round((reading - previousReading) / ((System.currentTimeMillis() - glucoseEntry.getTimeStamp()) / (60 * 1000)));
            else
                diffPerMinute = Math.round(reading - previousReading);
        }
        return diffPerMinute;
    }

    /**
     * Plain rounded difference to the newest stored reading, calibrated when the preference asks
     * for it. Example: stored 100 and reading 112.6 give round(12.6) = 13; with no stored reading
     * above 0 the result is 0.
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
     * Stores one reading and, when isSync is true, publishes it: saves it as the current glucose,
     * optionally adds a calendar event, uploads pending settings, readings and notes, optionally
     * sends to the night-scout endpoint, and sets the launcher badge. Failures are logged and not
     * rethrown.
     */
    public void addGlucoseEntry(GlucoseEntry entry, Context context, boolean isSync) {

        float currentGlucose = entry.getGlucoseValue();
        if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equalsIgnoreCase("calibratedValue") && entry.getxGlucoseCalibrated() > 0) {
            currentGlucose = entry.getxGlucoseCalibrated();
        }

        // Both differences are computed before the insert, because afterwards
        // getLatestGlucoseEntry would return this very reading and both would come out as 0.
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
            // Only the GlucoseId primary key is unique and it is not supplied, so the replace
            // strategy never fires here: this always adds a row, even when one with the same
            // Timestamp exists, unlike insertGlucoseEntry which checks first.
            database.insertWithOnConflict("GlucoseData", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (isSync) {
                // A negative reading is shown as 0; the calibrated value still takes over when the
                // preference asks for it and is above 0.
                float reading = entry.getGlucoseValue() < 0 ? 0 : entry.getGlucoseValue();
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && entry.getxGlucoseCalibrated() > 0) {
                    reading = entry.getxGlucoseCalibrated();
                }
                SharedPrefsHelper.setFloat("current_glucose", reading);
                // CalenderEvent is built only for its constructor's effect; the instance is not
                // kept.
                if (SharedPrefsHelper.getBoolean("showOnCalender", false)) {
                    new CalenderEvent(reading);
                }
                // Uploads need both a network and a logged-in user; otherwise one verbose log line
                // records which of the two was missing, checking the network first.
                if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals("")) {

                    //APIS Code
                    if (SharedPrefsHelper.getBoolean("setting_change", false)) {
                        updateSettings(context);
                    }
                    // Readings go before notes; both collect their own pending rows, so an earlier
                    // failed batch is retried here.
                    sendGlucoseToServer(context);
                    sendNotesToServer(context);

                    // The night-scout upload also needs the feature switch plus a non-empty URL
                    // and API secret in preferences.
                    if (SharedPrefsHelper.getBoolean("nightScoutEnabled", false) && !SharedPrefsHelper.getString("nightScoutURL", "").isEmpty() && !SharedPrefsHelper.getString("nightScoutApiSecret", "").isEmpty()) {
                        sendGlucoseToNightScout(context);
                    }

                } else if (!UIUtil.isNetworkAvailable()) {
                    // Reached only when the network is down; a missing user with a working network
                    // falls to the next branch.
                    addLogEntry("Error while sending glucose: Internet Not available");
                } else if (SharedPrefsHelper.getString("user_id", "").equals("")) {
                    addLogEntry("Error while sending glucose: Guest Login");
                }

                try {
                    // The badge shows the rounded reading, for example 123.6 becomes 124;
                    // launchers that do not support badges throw, and that is ignored.
                    Badges.setBadge(context, Math.round(reading));
                } catch (BadgesNotSupportedException badgesNotSupportedException) {
                }
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * True when the newest stored reading is more than 20 minutes old. Example: now 10:30 and
     * latest at 10:05 gives 25 minutes, so true; a reading from 10:15 gives 15 minutes, so false.
     */
    public boolean isReading20MinOld() {
        GlucoseEntry glucoseEntry = getLatestGlucoseEntry();
        return glucoseEntry.getTimeStamp() < (System.currentTimeMillis() - (20 * 60 * 1000));
    }

    /**
     * Reads every row not yet sent to the night-scout endpoint, with the id and both status flags,
     * so sendGlucoseToNightScout can build one batch from them.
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
     * Sends every pending reading as one JSON array under request key "entries"; success() then
     * sets PostNightScoutStatus to 1 for every row still at 0, including rows stored after this
     * batch was built. Errors are logged.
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
                // Each entry is an sgv record with the timestamp both as text from
                // UIUtil.longToNightScoutTime and as milliseconds; noise, filtered, unfiltered and
                // rssi are sent as the fixed values below.
                nightScoutObject.put("type", "sgv");
                nightScoutObject.put("dateString", UIUtil.longToNightScoutTime(glucoseEntry.getTimeStamp()));
                nightScoutObject.put("date", glucoseEntry.getTimeStamp());
                // Example of the unit switch: 180 mg/dL × 0.0554994394556615 = 9.98989…, ×10 =
                // 99.8989…, rounded to 100, /10 = 10.0.
                if (SharedPrefsHelper.getBoolean("nightScoutMMOL", false)) {
                    // mg/dL to mmol/L, rounded to one decimal
                    reading = (float) (Math.round(reading * 0.0554994394556615 * 10.0) / 10.0);
                }
                nightScoutObject.put("sgv", reading);
                // UIUtil.getDirection is read per entry but takes no argument from the entry.
                nightScoutObject.put("direction", UIUtil.getDirection());
                nightScoutObject.put("noise", 0);
                nightScoutObject.put("filtered", 0);
                nightScoutObject.put("unfiltered", 0);
                nightScoutObject.put("rssi", 100);
                jsonArray.put(nightScoutObject);
            }

            // The array is built and sent even when it is empty; only network availability is
            // checked here.
            if (UIUtil.isNetworkAvailable()) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
                HttpsRequestTask httpsRequestTask = new HttpsRequestTask(context, false, this, "entries", requestBody);
                httpsRequestTask.execute();
                addLogEntry("sendGlucoseToNightScout : " + jsonArray.toString());
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Collects readings with PostStatus 0, sends at most 5000 per call through callPostReadingApi,
     * and passes along the first and last GlucoseId of a full batch. Only JSONException is caught
     * here; other exceptions reach the caller, which for addGlucoseEntry logs them.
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
                // Example: with 7200 pending rows the first 5000 in query order are sent now and
                // the remaining 2200 wait for a later call; exactly 5000 rows also take this
                // branch.
                List<GlucoseEntry> minGlucoseEntries = new ArrayList<>();
                for (int i = 0; i < 5000; i++) {
                    minGlucoseEntries.add(glucoseEntries.get(i));
                }
                // The ids of the first and 5000th entry bound the batch;
                // updatePostStatusBasedonGlucoseId marks rows in such an id range as sent.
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
                // Smaller batches pass 0 and 0 as the id range.
                callPostReadingApi(context, postJsonObject.toString(), postStatusMin, postStatusMax);
            }
        } catch (JSONException e) {
            addLogError(e);
        }
    }

    /**
     * Posts the readings JSON as a form field together with the device name, connection and
     * battery state, a device description and the login token, under request key "postReading".
     * Nothing is sent when the network is down.
     */
    private void callPostReadingApi(Context context, String postGlucoseArray, int minValue, int maxValue) {
        // The last part is the name of the field at index SDK_INT in Build.VERSION_CODES' public
        // field array, found by reflection.
        String device_info = "Android " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
        String connectionStatusString = "0";
        if (UIUtil.isNetworkAvailable()) {
            // "1" only when BluConService reports STATE_CONNECTED; every other state sends "0".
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
            // The id range goes to the task as execute arguments, as strings.
            httpsRequestTask.execute(String.valueOf(minValue), String.valueOf(maxValue));
            // The number logged is the length of the JSON text in characters.
            addLogEntry("callPostReadingApi total glucose number sent : " + postGlucoseArray.length());
        }
    }

    /**
     * Reads every GlucoseData row with PostStatus 0, with id and flags. There is no ORDER BY, so
     * which 5000 rows form a full batch in sendGlucoseToServer depends on SQLite's row order.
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
     * Sends every pending note, deleted ones included, as one JSON array under request key
     * "postNotes". On success, success() marks all pending notes sent, deletes the sent deletions
     * and refreshes the note list. Nothing is sent when there are no pending notes or no network.
     */
    private void sendNotesToServer(Context context) {
        try {
            List<NoteEntry> noteEntries = getNotesEntriesForServer();
            JSONObject postJsonObject = new JSONObject();
            JSONArray latestNotesArray = new JSONArray();

            for (NoteEntry noteEntry : noteEntries) {
                JSONObject postObject = new JSONObject();
                // A deleted note is sent as a three-field record (flag, user id, UUID); all other
                // notes carry their full content.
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
                    // Note type 0 is sent with the carbohydrate unit from preferences, every other
                    // type with the glucose unit.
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

    /**
     * Unlike getNoteEntry, this does not filter on isDeleted, so notes marked deleted are included
     * and reach the server as deletions.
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
                        glucose.setLAI(cursor.getFloat(cursor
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
     * Pushes data to the watch through the wearable data layer, chosen by path: "/wearable",
     * "/connection", "/disconnection", "/settings-changed" or "/noteshistorydata". Any other path
     * does nothing. Each request is marked urgent and returns at once; the put completes
     * asynchronously on the returned Task.
     */
    public void sendData(final Context context, String WEARABLE) {
        try {
            switch (WEARABLE) {
                case "/wearable":
                    GlucoseEntry latestGlucoseEntry = getLatestGlucoseEntry();
                    // GlucoseUtil.toUnits converts the raw value into the display unit before it
                    // becomes text.
                    String glucoseValue = String.valueOf(GlucoseUtil.toUnits(latestGlucoseEntry.getGlucoseValue()));
                    long glucoseReadingTime = latestGlucoseEntry.getTimeStamp();
                    String unit = SharedPrefsHelper.getGlucoseUnits();
                    String connectionState = (BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) ? "1" : "0";
                    String batteryStatus = UIUtil.getBatteryStatus();
                    // This is the per-minute difference addGlucoseEntry saved to preferences, not
                    // one computed here.
                    int difference = SharedPrefsHelper.getInt("differencePerMinute", 0);
                    // History covers the last six hours, newest first, as getGlucoseReading(long)
                    // sorts descending.
                    long timeAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6);
                    ArrayList<GlucoseEntry> readingList = getGlucoseReading(timeAgo);
                    ArrayList<DataMap> historyData = new ArrayList<>(readingList.size());
                    for (GlucoseEntry entry : readingList) {
                        DataMap history = new DataMap();
                        history.putLong("readingTime", entry.getTimeStamp());
                        // Per history point the calibrated value is sent only when the preference
                        // asks for it and that value is above 0; otherwise the raw value is used.
                        if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                            if (entry.getxGlucoseCalibrated() > 0) {
                                history.putString("reading", String.valueOf(entry.getxGlucoseCalibrated()));
                            } else {
                                history.putString("reading", String.valueOf(entry.getGlucoseValue()));
                            }
                        } else {
                            history.putString("reading", String.valueOf(entry.getGlucoseValue()));
                        }
                        history.putString("XGlucoseValue", String.valueOf(entry.getxGlucoseCalibrated()));
                        history.putString("readingUnit", entry.getGlucoseMeasurement());
                        history.putString("Date", String.valueOf(entry.getDate()));
                        history.putString("Time", String.valueOf(entry.getTime()));
                        history.putString("Time", String.valueOf(entry.getTime()));
                        history.putString("PatchName", entry.getPatchName());
                        history.putString("PatchStatus", entry.getPatchStatus());
                        historyData.add(history);
                    }
                    com.google.android.gms.wearable.PutDataMapRequest dataMapRequest = com.google.android.gms.wearable.PutDataMapRequest.create("/wearable");

                    // Same rule for the headline value: the calibrated value is converted to
                    // display units when it applies, otherwise the converted raw value from above
                    // is reused.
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
                    // Urgent puts are delivered at once instead of being batched by the data
                    // layer.
                    request.setUrgent();
                    Task<DataItem> dataItemTask = com.google.android.gms.wearable.Wearable.getDataClient(context).putDataItem(request);

                    // The listeners on this task are empty, so a failed put is neither logged nor
                    // retried.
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
                // Sends the target range, units, token, email, notification flag and calibration
                // difference together with wearScan 1.
                case "/connection":
                    com.google.android.gms.wearable.PutDataMapRequest connectionDataMapRequest = com.google.android.gms.wearable.PutDataMapRequest.create("/connection");
                    connectionDataMapRequest.getDataMap().putInt("wearScan", 1);
                    connectionDataMapRequest.getDataMap().putString("targetRange", SharedPrefsHelper.getMinGlucose() + " - " + SharedPrefsHelper.getMaxGlucose());
                    connectionDataMapRequest.getDataMap().putString("glucoseUnit", SharedPrefsHelper.getGlucoseUnits());
                    connectionDataMapRequest.getDataMap().putString("token", SharedPrefsHelper.getLoginToken());
                    connectionDataMapRequest.getDataMap().putString("email", SharedPrefsHelper.getEmail());
                    // True unless both notification preferences are false; both default to true,
                    // so a device without saved preferences sends true.
                    connectionDataMapRequest.getDataMap().putBoolean("notification", SharedPrefsHelper.getBoolean("notifyBelowLow", true) == true ||
                            SharedPrefsHelper.getBoolean("notifyAboveHigh", true) == true);
                    connectionDataMapRequest.getDataMap().putInt("calibrationDiff", SharedPrefsHelper.getInt("calibration_value", 0));
                    // The current time makes every put differ from the last one, as the data layer
                    // only reports items whose content changed.
                    connectionDataMapRequest.getDataMap().putLong("time", System.currentTimeMillis());

                    com.google.android.gms.wearable.PutDataRequest connectionRequest = connectionDataMapRequest.asPutDataRequest();
                    connectionRequest.setUrgent();
                    Task<DataItem> items = com.google.android.gms.wearable.Wearable.getDataClient(context).putDataItem(connectionRequest);

                    items.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {
                            // Once the watch has the connection data, a running BluConService is
                            // stopped, but only when it is currently connected, and the saved
                            // connection state is set to false.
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


                // Sends only wearScan 0 and the time; nothing is read from the database.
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


                // Unlike "/connection", the target range here comes from getWearGlucoseRange, and
                // no token or email is sent.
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
                // Pushes notes not yet sent to the watch; when the put succeeds, notes and glucose
                // rows at mobilePostStatus 0 are set to 1. Exceptions in this branch are dropped
                // without a log entry.
                case "/noteshistorydata":

                    try {
                        ArrayList<NoteEntry> pendingNoteList = getNoteEntryToSend();
                        ArrayList<DataMap> notesHistory = new ArrayList<>(pendingNoteList.size());
                        for (NoteEntry entry : pendingNoteList) {
                            DataMap history = new DataMap();
                            history.putString("Note", String.valueOf(entry.getNote()));
                            // The "NoteId" key carries the note's UUID, not its local row id.
                            history.putString("NoteId", entry.getNoteUUID());
                            history.putLong("DateAndTime", entry.getDateAndTime());
                            history.putString("Food", String.valueOf(entry.getFood()));
                            // RAI goes as a float while every other field, LAI included, is sent
                            // as text.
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
                                // Both updates run on the success callback and mark every row at 0
                                // at that moment, including rows stored after the put was built.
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
     * Lists notes that are not deleted and still at mobilePostStatus 0, newest first; notes from
     * the watch (3) and already pushed ones (1) are excluded. Exceptions are dropped and the rows
     * read so far are returned.
     */
    public ArrayList<NoteEntry> getNoteEntryToSend() {
        ArrayList<NoteEntry> noteEntryList = new ArrayList<NoteEntry>();
        try {
            // The "+" before the column name is SQL unary plus, which leaves the value unchanged,
            // so the test is simply mobilePostStatus = 0.
            String selectQuery = "SELECT  * FROM NotesDB WHERE isDeleted = 0 AND +" + KEY_MOBILE_POST_STATUS + " = " + 0 + " ORDER BY" + " DateAndTime DESC";
            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        NoteEntry noteEntry = new NoteEntry();
                        noteEntry.setNoteId(cursor.getInt(cursor
                                .getColumnIndex("NoteId")));
                        noteEntry.setNoteUUID(cursor.getString(cursor
                                .getColumnIndex("NoteUUID")));
                        noteEntry.setBloodGlucose(cursor.getInt(cursor
                                .getColumnIndex("BloodGlucose")));
                        noteEntry.setDateAndTime(cursor.getLong(cursor
                                .getColumnIndex("DateAndTime")));
                        noteEntry.setFood(cursor.getInt(cursor
                                .getColumnIndex("Food")));
                        noteEntry.setCarbsServings(cursor.getFloat(cursor
                                .getColumnIndex("CarbsServings")));
                        noteEntry.setRAI(cursor.getFloat(cursor
                                .getColumnIndex("RAI")));
                        noteEntry.setLAI(cursor.getFloat(cursor
                                .getColumnIndex("LAI")));
                        noteEntry.setExcercise(cursor.getInt(cursor
                                .getColumnIndex("Excercise")));
                        noteEntry.setExcTime(cursor.getString(cursor
                                .getColumnIndex("ExcTime")));
                        noteEntry.setComments(cursor.getString(cursor
                                .getColumnIndex("Comments")));
                        noteEntry.setMedicine(cursor.getString(cursor
                                .getColumnIndex("Medicine")));
                        noteEntry.setPatientId(cursor.getString(cursor
                                .getColumnIndex("PatientId")));
                        noteEntry.setCurrentDateTime(cursor
                                .getLong(cursor
                                        .getColumnIndex("CurrentDateTime")));
                        noteEntry.setNote(cursor.getInt(cursor
                                .getColumnIndex("Note")));
                        noteEntry.setPatchName(cursor.getString(cursor
                                .getColumnIndex("PatchName")));
                        noteEntry.setFoodName(cursor.getString(cursor
                                .getColumnIndex("foodName")));
                        noteEntry.setCalories(cursor.getFloat(cursor
                                .getColumnIndex("calories")));

                        noteEntryList.add(noteEntry);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return noteEntryList;
    }
    /**
     * Marks every glucose row at mobilePostStatus 0 as pushed to the watch; called from the
     * /noteshistorydata success listener next to updateNotesMobilePostStatus.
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
     * Returns readings at or after timeFrom, newest first, with value, calibrated value,
     * temperature, timestamp and unit.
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
                        // Time is recomputed from the timestamp through UIUtil.longTo24Hour
                        // instead of being read from the Time column.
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
     * Inserts a food note under a fresh random UUID with the current patch serial from
     * preferences, then calls sendNotesToServer. The server send runs even when the entry is null
     * and nothing was inserted.
     */
    public void addFoodEntry(NoteEntry grBeans, Context context) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            if (grBeans != null) {
                // A new UUID per call means repeated calls for the same food add separate notes.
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
     * Inserts a food log row and, when online with a logged-in user, uploads every pending food
     * log row; otherwise one verbose log line records why not. Errors are logged.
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
            // The id is not supplied, so this always adds a row; the UUID comes from the caller
            // unchanged.
            db.insertWithOnConflict("foodLog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals("")) {
                // The upload uses the application context and request key "addFoodLog".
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


    /**
     * Overwrites the content of the food log row with the entry's id, leaving the UUID as stored,
     * then uploads pending rows under "updateFoodLog". Whether the row is sent depends on the
     * PostStatus the entry carries, since that value is written too.
     */
    public void updateFoodLogEntry(FoodLogEntry foodLogEntry) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("image", foodLogEntry.getImage());
            values.put("description", foodLogEntry.getDescription());
            values.put("ingredients", foodLogEntry.getIngredients());
            values.put("food_rate", foodLogEntry.getFood_rate());
            values.put("mealType", foodLogEntry.getMealType());
            values.put("mealTimeMilies", foodLogEntry.getMealTimeMilies());
            values.put("mealTime", foodLogEntry.getMealTime());
            values.put("mealDate", foodLogEntry.getMealDate());
            values.put("dateTime", foodLogEntry.getDateTime());
            values.put("mealCarbs", foodLogEntry.getMealCarbs());
            values.put("PostStatus", foodLogEntry.getPostStatus());
            // An id that matches no row updates nothing and raises no error.
            db.update("foodLog", values,
                    "id = " + foodLogEntry.getId(), null);

            if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals(""))
                sendFoodLogToServer(MyApplication.appContext, true);
            else if (!UIUtil.isNetworkAvailable()) {
                addLogEntry("Error while update Food Log: Internet Not available");
            } else if (SharedPrefsHelper.getString("user_id", "").equals(""))
                addLogEntry("Error while update Food Log: Guest Login");

        } catch (Exception e) {
            addLogError(e);
        }
    }



    /**
     * Sends every pending food log row, not only the one just written, with platform, patient id
     * and token. Nothing goes out when there are none or the network is down; isUpdate only picks
     * the request key, which success() handles the same way for both.
     */
    private void sendFoodLogToServer(Context context, boolean isUpdate) {
        try {
            ArrayList<FoodLogEntry> foodLogEntries = getFoodLogEntryForServer();

            JSONObject jsonObjectPrincipale = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (FoodLogEntry foodLogEntry : foodLogEntries) {
                JSONObject jsonObjectAux = new JSONObject();
                jsonObjectAux.put("image", foodLogEntry.getImage());
                jsonObjectAux.put("description", foodLogEntry.getDescription());
                jsonObjectAux.put("ingredients", foodLogEntry.getIngredients());
                jsonObjectAux.put("food_rate", foodLogEntry.getFood_rate());
                jsonObjectAux.put("UUID", foodLogEntry.getUUID());
                jsonObjectAux.put("mealType", foodLogEntry.getMealType());
                jsonObjectAux.put("mealTimeMilies", foodLogEntry.getMealTimeMilies());
                jsonObjectAux.put("mealTime", foodLogEntry.getMealTime());
                jsonObjectAux.put("mealDate", foodLogEntry.getMealDate());
                jsonObjectAux.put("mealCarbs", foodLogEntry.getMealCarbs());
                jsonObjectAux.put("dateTime", foodLogEntry.getDateTime());
                jsonArray.put(jsonObjectAux);
            }

            jsonObjectPrincipale.put("foodlogs", jsonArray);

            String jsonString = jsonObjectPrincipale.toString();

            if (foodLogEntries.size() > 0 && UIUtil.isNetworkAvailable()) {
                RequestBody formBody = new FormEncodingBuilder()
                        .add("foodlogs", jsonString)
                        .add("platform_name", "android")
                        .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                        .add("token", SharedPrefsHelper.getLoginToken())
                        .build();
                if (isUpdate) {
                    new HttpsRequestTask(context, false, this, "updateFoodLog", formBody).execute();
                } else
                new HttpsRequestTask(context, false, this, "addFoodLog", formBody).execute();
            }

        } catch (JSONException e) {
            addLogError(e);
        }
    }

    /**
     * Reads every foodLog row with PostStatus 0 for sendFoodLogToServer.
     */
    public ArrayList<FoodLogEntry> getFoodLogEntryForServer() {
        ArrayList<FoodLogEntry> foodLogEntries = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM foodLog where PostStatus = 0";
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FoodLogEntry foodLogEntry = new FoodLogEntry();
                        foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                        foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                        foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                        foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                        foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                        foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                        foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                        foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                        foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                        foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                        foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        foodLogEntries.add(foodLogEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntries;
    }

    /**
     * Returns the first food log row for the given meal date and meal type, or a default entry
     * when none matches or the query fails.
     */
    public FoodLogEntry getFoodLogEntry(int mealDate, int mealType) {
        FoodLogEntry foodLogEntry = new FoodLogEntry();

        try {
            String selectQuery = "SELECT  * FROM foodLog where mealDate = " + mealDate + " and mealType = " + mealType;
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                    foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                    foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                    foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                    foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                    foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                    foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                    foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                    foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                    foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                    foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntry;
    }

    /**
     * Returns food log rows whose mealDate lies in the closed range of the two values; the quoted
     * bounds still compare as numbers because mealDate has integer affinity.
     */
    public ArrayList<FoodLogEntry> getFoodLogEntryByDate(int fromDateTime, int toDateTime) {
        ArrayList<FoodLogEntry> foodLogEntries = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM foodLog where mealDate BETWEEN '" + fromDateTime + "' AND '" + toDateTime + "'";
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FoodLogEntry foodLogEntry = new FoodLogEntry();
                        foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                        foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                        foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                        foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                        foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                        foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                        foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                        foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                        foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                        foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                        foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        foodLogEntries.add(foodLogEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntries;
    }

    /**
     * Returns all food log rows for one meal date, in SQLite's row order.
     */
    public ArrayList<FoodLogEntry> getFoodLogEntry(int mealDate) {
        ArrayList<FoodLogEntry> foodLogEntries = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM foodLog where mealDate = " + mealDate;
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FoodLogEntry foodLogEntry = new FoodLogEntry();
                        foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                        foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                        foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                        foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                        foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                        foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                        foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                        foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                        foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                        foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                        foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        foodLogEntries.add(foodLogEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntries;
    }

    // Log Verbose
    public void addLogEntry(String message) {
        // Writes a verbose row with a fixed version string, today's date and a time with seconds;
        // the error columns are filled with empty text and 0.
        try {
            String appVersion = "1.3.2";
            int logDate = UIUtil.longToDateGraph(System.currentTimeMillis());
            String logTime = UIUtil.longToTimewithSeconds(System.currentTimeMillis());
            String logType = "logVerbose";
            String logMessage = message;
            String errorClassName = "";
            String errorClassMethod = "";
            String errorMassage = "";
            int errorLineNumber = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // A row is written only when the date came out non-zero and the time string is
            // non-empty.
            if (logDate != 0 && !logTime.isEmpty()) {
                values.put("appVersion", appVersion);
                values.put("date", logDate);
                values.put("time", logTime);
                values.put("type", logType);
                values.put("message", logMessage);
                values.put("errorClassName", errorClassName);
                values.put("errorMethod", errorClassMethod);
                values.put("errorMassage", errorMassage);
                values.put("errorLineNumber", errorLineNumber);
                // 5 is the value of SQLiteDatabase.CONFLICT_REPLACE; no unique column is supplied,
                // so this always adds a row.
                db.insertWithOnConflict("errorsLogs", null, values, 5);
            }
        } catch (Exception e) {
            // addLogError swallows its own failures, so an error while logging ends here instead
            // of recursing.
            addLogError(e);
        }
    }

    // Log Error
    public void addLogError(Exception exception) {
        // Records an exception as a 'logError' row with the file name, method and line number of
        // its first stack frame and its toString text. A null exception is stored with empty
        // fields. Any failure inside is dropped, which keeps this method from calling itself in a
        // loop.
        try {
            String appVersion = "1.3.2";
            int logDate = UIUtil.longToDateGraph(System.currentTimeMillis());
            String logTime = UIUtil.longToTimewithSeconds(System.currentTimeMillis());
            String logType = "logError";
            String logMessage = "";
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (logDate != 0 && !logTime.isEmpty()) {
                // Frame 0 is the point where the exception was thrown, not the method that caught
                // it.
                String errorClassName = exception != null ? exception.getStackTrace()[0].getFileName() : "";
                String errorClassMethod = exception != null ? exception.getStackTrace()[0].getMethodName() : "";
                String errorMassage = exception != null ? exception.toString() : "";
                int errorLineNumber = exception != null ? exception.getStackTrace()[0].getLineNumber() : 0;
                values.put("appVersion", appVersion);
                values.put("date", logDate);
                values.put("time", logTime);
                values.put("type", logType);
                values.put("message", logMessage);
                values.put("errorClassName", errorClassName);
                values.put("errorMethod", errorClassMethod);
                values.put("errorMassage", errorMassage);
                values.put("errorLineNumber", errorLineNumber);
                db.insertWithOnConflict("errorsLogs", null, values, 5);
            }
        } catch (Exception e) {}
    }

    /**
     * Inserts an RAI note under a fresh UUID with the current patch serial, then sends pending
     * notes; the new row starts at PostStatus 0, so it is part of that send.
     */
    public void addRAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("RAI", noteEntry.getRAI());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Same pattern as addRAIEntry, storing the LAI value instead.
     */
    public void addLAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("LAI", noteEntry.getLAI());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Inserts an exercise note with kind and duration text; a DateAndTime of 0 is replaced by the
     * current time.
     */
    public void addExerciseEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime() == 0 ? (new Date()).getTime() : noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("Excercise", noteEntry.getExcercise());
                values.put("ExcTime", noteEntry.getExcTime());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Stores the entry's text in Medicine when isMedicine is true and in Comments otherwise, then
     * sends pending notes.
     */
    public void addCommentsEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                if (isMedicine)
                    values.put("Medicine", noteEntry.getMedicine());
                else
                    values.put("Comments", noteEntry.getComments());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Like addCommentsEntry but also stores foodName, so a drink note carries both a name and a
     * medicine or comment text.
     */
    public void addDrinkEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("foodName", noteEntry.getFoodName());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                if (isMedicine)
                    values.put("Medicine", noteEntry.getMedicine());
                else
                    values.put("Comments", noteEntry.getComments());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Rewrites the drink note with the given UUID, stamps CurrentDateTime with now and resets
     * PostStatus to 0 so the change is sent again; mobilePostStatus is left as it was.
     */
    public void updateDrinkEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("foodName", noteEntry.getFoodName());
            if (isMedicine)
                values.put("Medicine", noteEntry.getMedicine());
            else
                values.put("Comments", noteEntry.getComments());
            values.put("PostStatus", 0);

            // The UUID is quoted into the clause; the other update methods pass it as a bound
            // parameter.
            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Inserts a blood glucose note under a fresh UUID and sends pending notes.
     */
    public void addBloodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("BloodGlucose", noteEntry.getBloodGlucose());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Updates Food and CarbsServings of the note with this UUID, stamps CurrentDateTime and queues
     * it for the server again through PostStatus 0.
     */
    public void updateFoodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("Food", noteEntry.getFood());
            values.put("CarbsServings", noteEntry.getCarbsServings());
            values.put("PostStatus", 0);

            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Same update pattern for the RAI value only.
     */
    public void updateRAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("RAI", noteEntry.getRAI());
            values.put("PostStatus", 0);

            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Same update pattern for the LAI value only.
     */
    public void updateLAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("LAI", noteEntry.getLAI());
            values.put("PostStatus", 0);

            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method is for updating existing note for exercise type
     *
     * @param noteEntry: note entry to update in DB
     * @return void
     */
    public void updateExerciseEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("Excercise", noteEntry.getExcercise());
            values.put("ExcTime", noteEntry.getExcTime());
            // Resetting PostStatus to 0 is what makes sendNotesToServer pick the edited note up
            // again.
            values.put("PostStatus", 0);
            String WHERE_CLAUSE = "NoteUUID = ?";
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method is for updating existing note for blood type
     *
     * @param noteEntry: note entry to update in DB
     * @return void
     */
    public void updateBloodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("BloodGlucose", noteEntry.getBloodGlucose());
            // Only BloodGlucose, the change time and PostStatus change; DateAndTime keeps the
            // original note time.
            values.put("PostStatus", 0);
            String WHERE_CLAUSE = "NoteUUID = ?";
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method is for updating existing note for comment type
     *
     * @param noteEntry: note entry to update in DB
     * @return void
     */
    public void updateCommentEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            // Exactly one of the two text columns is written, chosen by isMedicine; the other
            // keeps its stored value.
            if(isMedicine)
                values.put("Medicine", noteEntry.getMedicine());
            else
                values.put("Comments", noteEntry.getComments());
            values.put("PostStatus", 0);
            String WHERE_CLAUSE = "NoteUUID = ?";
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method marks the note with the matched uuid as deleted
     *
     * @param noteUuid uuid of the note to delete
     */
    public void deleteNote(String noteUuid, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The row stays in the table until the server has accepted the deletion; deleteNotes
            // then removes it.
            values.put("PostStatus", 0);
            values.put("isDeleted", 1);
            String WHERE_CLAUSE = "NoteUUID = ?";
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteUuid)});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method is for adding a new note entry to local database
     *
     * @param noteEntry: note entry to add in DB
     * @return void
     */
    public void addNoteEntry(NoteEntry noteEntry) {
        // Stores a complete note as given, UUID and PostStatus included, with mobilePostStatus 0
        // so it is pushed to the watch. Only NoteId is unique and it is not supplied, so the same
        // UUID inserted twice leaves two rows. No server send follows.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                values.put("NoteUUID", noteEntry.getNoteUUID());
                values.put("Note", noteEntry.getNote());
                values.put("BloodGlucose", noteEntry.getBloodGlucose());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Food", noteEntry.getFood());
                values.put("CarbsServings", noteEntry.getCarbsServings());
                values.put("RAI", noteEntry.getRAI());
                values.put("LAI", noteEntry.getLAI());
                values.put("Excercise", noteEntry.getExcercise());
                values.put("ExcTime", noteEntry.getExcTime());
                values.put("Comments", noteEntry.getComments());
                values.put("Medicine", noteEntry.getMedicine());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("isDeleted", noteEntry.getIsDeleted());
                values.put("PatchName", noteEntry.getPatchName());
                values.put("foodName", noteEntry.getFoodName());
                values.put("calories", noteEntry.getCalories());
                values.put(KEY_MOBILE_POST_STATUS, 0);
                values.put("PostStatus", noteEntry.getPostStatus());
                db.insertWithOnConflict("NotesDB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

        } catch (Exception e) {
          addLogError(e);
        }
    }

    /**
     * Stores a complete note from the watch under its own UUID; mobilePostStatus 3 keeps it out of
     * getNoteEntryToSend, so it is not pushed back to the watch.
     */
    public void addNoteEntryReceivedFromWatch(NoteEntry noteEntry) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                values.put("NoteUUID", noteEntry.getNoteUUID());
                values.put("Note", noteEntry.getNote());
                values.put("BloodGlucose", noteEntry.getBloodGlucose());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Food", noteEntry.getFood());
                values.put("CarbsServings", noteEntry.getCarbsServings());
                values.put("RAI", noteEntry.getRAI());
                values.put("LAI", noteEntry.getLAI());
                values.put("Excercise", noteEntry.getExcercise());
                values.put("ExcTime", noteEntry.getExcTime());
                values.put("Comments", noteEntry.getComments());
                values.put("Medicine", noteEntry.getMedicine());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("isDeleted", noteEntry.getIsDeleted());
                values.put("PatchName", noteEntry.getPatchName());
                values.put("foodName", noteEntry.getFoodName());
                values.put("calories", noteEntry.getCalories());
                values.put(KEY_MOBILE_POST_STATUS, 3);
                values.put("PostStatus", noteEntry.getPostStatus());
                db.insertWithOnConflict("NotesDB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Moves notes with mobile post status 0 to mobile post status 1
     *
     */
    private void updateNotesMobilePostStatus() {
        // Runs from the /noteshistorydata success listener; notes at 3 stay untouched.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_MOBILE_POST_STATUS, 1);
            db.update("NotesDB", values, KEY_MOBILE_POST_STATUS + " = 0", null);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * This method is to retrieve notes object list
     *
     * @return arraylist of notes
     */
    public ArrayList<NoteEntry> getNoteEntry() {
        // Maps every column the notes screens use, but not PostStatus or isDeleted, which stay at
        // the entry's defaults.
        ArrayList<NoteEntry> noteEntryList = new ArrayList<>();
        NoteEntry noteEntry;
        try {
            // Select all notes that are not deleted
            String selectQuery = "SELECT  * FROM NotesDB WHERE isDeleted = 0 ORDER BY DateAndTime DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        noteEntry = new NoteEntry();
                        noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndexOrThrow("NoteId")));
                        noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndexOrThrow("NoteUUID")));
                        noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndexOrThrow("BloodGlucose")));
                        noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndexOrThrow("DateAndTime")));
                        noteEntry.setFood(cursor.getInt(cursor.getColumnIndexOrThrow("Food")));
                        noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndexOrThrow("CarbsServings")));
                        noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndexOrThrow("RAI")));
                        noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndexOrThrow("LAI")));
                        noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndexOrThrow("Excercise")));
                        noteEntry.setExcTime(cursor.getString(cursor.getColumnIndexOrThrow("ExcTime")));
                        noteEntry.setComments(cursor.getString(cursor.getColumnIndexOrThrow("Comments")));
                        noteEntry.setMedicine(cursor.getString(cursor.getColumnIndexOrThrow("Medicine")));
                        noteEntry.setPatientId(cursor.getString(cursor.getColumnIndexOrThrow("PatientId")));
                        noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("CurrentDateTime")));
                        noteEntry.setNote(cursor.getInt(cursor.getColumnIndexOrThrow("Note")));
                        noteEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        noteEntry.setFoodName(cursor.getString(cursor.getColumnIndexOrThrow("foodName")));
                        noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndexOrThrow("calories")));
                        noteEntryList.add(noteEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
           addLogError(e);
        }
        return noteEntryList;
    }

    /**
     * Returns notes with mobilePostStatus 0 or 3, newest first, deleted ones included because
     * isDeleted is not tested. Exceptions are dropped without a log entry.
     */
    public ArrayList<NoteEntry> getNoteEntryMix() {
        ArrayList<NoteEntry> noteEntryList = new ArrayList<>();
        NoteEntry noteEntry;
        try {
            // Notes with mobile post status 0 (added locally) or 3 (received from watch)
            String selectQuery = "SELECT  * FROM NotesDB WHERE " + KEY_MOBILE_POST_STATUS + " = 0 " +
                    " OR " + KEY_MOBILE_POST_STATUS + " = 3 ORDER BY DateAndTime DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        noteEntry = new NoteEntry();
                        noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndex("NoteId")));
                        noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndex("NoteUUID")));
                        noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndex("BloodGlucose")));
                        noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndex("DateAndTime")));
                        noteEntry.setFood(cursor.getInt(cursor.getColumnIndex("Food")));
                        noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndex("CarbsServings")));
                        noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndex("RAI")));
                        noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndex("LAI")));
                        noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndex("Excercise")));
                        noteEntry.setExcTime(cursor.getString(cursor.getColumnIndex("ExcTime")));
                        noteEntry.setComments(cursor.getString(cursor.getColumnIndex("Comments")));
                        noteEntry.setMedicine(cursor.getString(cursor.getColumnIndex("Medicine")));
                        noteEntry.setPatientId(cursor.getString(cursor.getColumnIndex("PatientId")));
                        noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndex("CurrentDateTime")));
                        noteEntry.setNote(cursor.getInt(cursor.getColumnIndex("Note")));
                        noteEntry.setPatchName(cursor.getString(cursor.getColumnIndex("PatchName")));
                        noteEntry.setFoodName(cursor.getString(cursor.getColumnIndex("foodName")));
                        noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndex("calories")));
                        noteEntryList.add(noteEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return noteEntryList;
    }

    /**
     * This method is to retrieve notes object list of notes from a given date on
     *
     * @param dateTimeInMillis earliest date of requested notes
     * @return arraylist of notes
     */
    public ArrayList<NoteEntry> getNoteEntry(final long dateTimeInMillis) {
        // Returns notes that are not deleted and whose DateAndTime is at or after the given
        // millisecond value, newest first.
        ArrayList<NoteEntry> noteEntryList = new ArrayList<>();
        NoteEntry noteEntry;
        try {
            // Select not deleted notes from the given date on
            String selectQuery = "SELECT  * FROM NotesDB WHERE DateAndTime >= '" + dateTimeInMillis + "'"
                    + "AND isDeleted = 0 ORDER BY DateAndTime DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        noteEntry = new NoteEntry();
                        noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndexOrThrow("NoteId")));
                        noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndexOrThrow("NoteUUID")));
                        noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndexOrThrow("BloodGlucose")));
                        noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndexOrThrow("DateAndTime")));
                        noteEntry.setFood(cursor.getInt(cursor.getColumnIndexOrThrow("Food")));
                        noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndexOrThrow("CarbsServings")));
                        noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndexOrThrow("RAI")));
                        noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndexOrThrow("LAI")));
                        noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndexOrThrow("Excercise")));
                        noteEntry.setExcTime(cursor.getString(cursor.getColumnIndexOrThrow("ExcTime")));
                        noteEntry.setComments(cursor.getString(cursor.getColumnIndexOrThrow("Comments")));
                        noteEntry.setMedicine(cursor.getString(cursor.getColumnIndexOrThrow("Medicine")));
                        noteEntry.setPatientId(cursor.getString(cursor.getColumnIndexOrThrow("PatientId")));
                        noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("CurrentDateTime")));
                        noteEntry.setNote(cursor.getInt(cursor.getColumnIndexOrThrow("Note")));
                        noteEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        noteEntry.setFoodName(cursor.getString(cursor.getColumnIndexOrThrow("foodName")));
                        noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndexOrThrow("calories")));
                        noteEntryList.add(noteEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return noteEntryList;
    }

    /**
     * This method is to retrieve logs object list
     *
     * @return arraylist of logs
     */
    public ArrayList<LogEntry> getLogEntry() {
        // Returns every log row, verbose and error alike, in SQLite's row order.
        ArrayList<LogEntry> logEntryList = new ArrayList<>();
        LogEntry logEntry;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + "errorsLogs ";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        logEntry = new LogEntry();
                        logEntry.setAppVersion(cursor.getString(cursor.getColumnIndexOrThrow("appVersion")));
                        logEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("date")));
                        logEntry.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
                        logEntry.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                        logEntry.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                        logEntry.setClassName(cursor.getString(cursor.getColumnIndexOrThrow("errorClassName")));
                        logEntry.setMethodName(cursor.getString(cursor.getColumnIndexOrThrow("errorMethod")));
                        logEntry.setErrorMessage(cursor.getString(cursor.getColumnIndexOrThrow("errorMassage")));
                        logEntry.setLineNumber(cursor.getInt(cursor.getColumnIndexOrThrow("errorLineNumber")));
                        logEntryList.add(logEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
        return logEntryList;
    }



    /**
     * This method is to retrieve existing data objects list
     *
     * @return arraylist of data objects
     */
    public ArrayList<GlucoseRawData> getRawDataEntry() {
        // Returns every raw data row with date, time, raw text and glucose text.
        ArrayList<GlucoseRawData> rawDataEntryList = new ArrayList<>();
        GlucoseRawData rawDataEntry;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + "glucoseRawData ";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        rawDataEntry = new GlucoseRawData();
                        rawDataEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("date")));
                        rawDataEntry.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
                        rawDataEntry.setRawData(cursor.getString(cursor.getColumnIndexOrThrow("raw_data")));
                        rawDataEntry.setGlucose(cursor.getString(cursor.getColumnIndexOrThrow("glucose_reading")));
                        rawDataEntryList.add(rawDataEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return rawDataEntryList;
    }

    /**
     * Returns the note with this UUID, PostStatus included, or null when none exists or the query
     * fails; unlike most getters here it never returns a default object.
     */
    public NoteEntry getNote(String noteUUID) {
        NoteEntry noteEntry;
        try {
            String selectQuery = "SELECT  * FROM NotesDB WHERE NoteUUID = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(noteUUID)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    noteEntry = new NoteEntry();
                    noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndexOrThrow("NoteId")));
                    noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndexOrThrow("NoteUUID")));
                    noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndexOrThrow("DateAndTime")));
                    noteEntry.setFood(cursor.getInt(cursor.getColumnIndexOrThrow("Food")));
                    noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndexOrThrow("CarbsServings")));
                    noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndexOrThrow("RAI")));
                    noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndexOrThrow("BloodGlucose")));
                    noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndexOrThrow("LAI")));
                    noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndexOrThrow("Excercise")));
                    noteEntry.setExcTime(cursor.getString(cursor.getColumnIndexOrThrow("ExcTime")));
                    noteEntry.setComments(cursor.getString(cursor.getColumnIndexOrThrow("Comments")));
                    noteEntry.setMedicine(cursor.getString(cursor.getColumnIndexOrThrow("Medicine")));
                    noteEntry.setPatientId(cursor.getString(cursor.getColumnIndexOrThrow("PatientId")));
                    noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("CurrentDateTime")));
                    noteEntry.setNote(cursor.getInt(cursor.getColumnIndexOrThrow("Note")));
                    noteEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                    noteEntry.setFoodName(cursor.getString(cursor.getColumnIndexOrThrow("foodName")));
                    noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndexOrThrow("calories")));
                    cursor.close();
                    return noteEntry;
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return null;
    }

    /**
     * Adds an invitation in status "Invited" with empty action, date and invitation id. A null
     * name or email makes the isEmpty call throw; the error is logged and nothing is stored.
     */
    public void addCaregiver(Caregiver caregiver) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (caregiver != null) {
                // Both branches yield the same stored value, so an empty name is stored as an
                // empty string either way.
                values.put("first_name", caregiver.getFirstName().isEmpty() ? "" : caregiver.getFirstName());
                values.put("last_name", caregiver.getLastName().isEmpty() ? "" : caregiver.getLastName());
                values.put("email", caregiver.getEmail().isEmpty() ? "" : caregiver.getEmail());
                values.put("status", "Invited");
                values.put("patinet_action", "");
                values.put("datetime", "");
                values.put("invitation_id", "");
                db.insertWithOnConflict("caregiverInvitation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e){
            addLogError(e);
        }
    }

    /**
     * Merges the server's invitation list into the table. An email with a non-deleted row is
     * updated, any other email is inserted. Only JSONException is caught, and a missing required
     * key ends the loop, leaving the remaining entries unmerged.
     */
    public void updateInvitationResponse(JSONArray jsonArray) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                // getString throws when a key is missing, while the names use optString and become
                // "" instead.
                String email = object.getString("receiver_user_email");
                String firstName = object.optString("caregiver_first_name");
                String lastName = object.optString("caregiver_last_name");
                String status = object.getString("caregiver_status");
                String action = object.getString("patient_action");
                String invId = object.getString("invitation_id");
                String dateTime = object.getString("datetime");
                Cursor cursor = db.rawQuery("SELECT  * FROM caregiverInvitation" +
                        " WHERE email = ? and status != 'Deleted'", new String[]{email});
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        ContentValues values = new ContentValues();
                        // The found row's id is written back with the new values, so the row keeps
                        // its key.
                        values.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                        values.put("invitation_id", invId);
                        values.put("status", status);
                        values.put("patinet_action", action);
                        values.put("datetime", dateTime);
                        values.put("first_name", firstName);
                        values.put("last_name", lastName);
                        // The update matches on email alone, so every row with that email changes,
                        // including rows in status 'Deleted'.
                        db.update("caregiverInvitation", values, "email = ?", new String[]{email});
                    } else{
                        ContentValues values1 = new ContentValues();
                        values1.put("invitation_id", invId);
                        values1.put("status", status);
                        values1.put("patinet_action", action);
                        values1.put("datetime", dateTime);
                        values1.put("first_name", firstName);
                        values1.put("last_name", lastName);
                        values1.put("email", email);
                        db.insertWithOnConflict("caregiverInvitation", null, values1, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    cursor.close();
                }
            }

        } catch (JSONException e) {
            addLogError(e);
        }
    }

    /**
     * "0" stores "Unfollow"; any other value stores "Follow". A null status throws on equals and
     * is logged.
     */
    public void updateCaregiverFollowStatus(String email, String followStatus) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if(followStatus.equals("0")){
                values.put("patinet_action", "Unfollow");
            } else{
                values.put("patinet_action", "Follow");
            }
            db.update("caregiverInvitation", values, "email = ?", new String[]{String.valueOf(email)});
        }catch (Exception e){
            addLogError(e);
        }
    }

    /**
     * Removes all invitation rows for the email outright rather than setting status 'Deleted'.
     */
    public void deleteCaregiverInvitation(String email) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("caregiverInvitation", "email = ?", new String[]{String.valueOf(email)});
        } catch (Exception e) {
            addLogError(e);
        }
    }


    public void inActiveData(String mEmails) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            String sql = "SELECT  * FROM caregiverInvitation";

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));

                        if (!mEmails.contains(email)) {
                            db.execSQL("DELETE FROM caregiverInvitation WHERE email = ?", new Object[]{email});
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Returns invitations not in status 'Deleted'; errors are printed rather than logged.
     */
    public ArrayList<Caregiver> getCaregiverDetails() {
        ArrayList<Caregiver> caregivers = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT  * FROM caregiverInvitation where status != 'Deleted'";

            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Caregiver caregiver = new Caregiver();

                        caregiver.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
                        caregiver.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
                        caregiver.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
                        caregiver.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        caregiver.setInvitation_id(cursor.getInt(cursor.getColumnIndexOrThrow("invitation_id")));
                        caregiver.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
                        caregiver.setPatient_action(cursor.getString(cursor.getColumnIndexOrThrow("patinet_action")));
                        caregiver.setDatetime(cursor.getString(cursor.getColumnIndexOrThrow("datetime")));
                        caregivers.add(caregiver);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return caregivers;
    }


    /**
     * Callback from HttpsRequestTask for every request this helper starts; url is the request key
     * given at construction. Each key marks its own pending rows as sent, except "save-events",
     * which only logs, and "sendFactoryData", which has no case.
     */
    @Override
    public void success(Context mContext, JSONObject response, String url) {
        try {
            switch (url) {
                case "postReading":
                    // A response without "msg" leaves the readings pending and writes a verbose
                    // log line instead.
                    if (response.has("msg")) {
                        String msg = response.optString("msg");
                        // Any message starting with ADDED marks every reading at PostStatus 0 as
                        // sent, including rows stored after the request went out.
                        if (msg.startsWith("ADDED")) {
                            /*To tell Service not to synch this Data anymore as it has been added in server*/
                            updateReadingPostStatus();
                        }
                    } else {
                        addLogEntry("Issue while sending Glucose to server. DatabaseHelper");
                    }
                    break;
                case "updateProfile":
                    if (response.has("success")) {
                        boolean success = response.optBoolean("success");
                        if (success) {
                            SharedPrefsHelper.setBoolean("setting_change", false);
                        }
                    }
                    break;
                case "postNotes":
                    if (response.has("success")) {
                        boolean success = response.optBoolean("success");
                        if (success) {
                            // Marking must come before deleteNotes, which only removes notes that
                            // are both deleted and sent.
                            updateNotesPostStatus();
                            deleteNotes();
                            /*When a Note is added successfully on server, Refresh list here if it is in visible state...*/
                            NoteFragment.refreshList();
                        }
                    } else {
                        addLogEntry("Issue while sending Notes to server. DatabaseHelper");
                    }
                    break;
                case "addFoodLog":
                case "updateFoodLog":
                    if (response.has("msg")) {
                        String msg = response.optString("msg");
                        // The prefix test ignores case, so "added" and "Updated" both count.
                        if (msg.toUpperCase().startsWith("ADDED") ||
                                msg.toUpperCase().toUpperCase().startsWith("UPDATED")) {
                            /*To tell Service not to synch this Data anymore as it has been added in server*/
                            updateFoodLogPostStatus();
                        }
                    } else {
                        addLogEntry("Issue while sending Food logs to server. DatabaseHelper");
                    }
                    break;
                case "entries":
                    // Marks readings sent without looking at the response content.
                    updateNighScoutPostStatus();
                    break;
                case "save-events":
                    if (response.has("success")) {
                        boolean success = response.optBoolean("success");
                        // Only a log line is written; eventsData rows keep PostStatus 0 here, so
                        // getEventsData_All_Offline returns them again on the next send.
                        if (success) {
                            addLogEntry("saveevents Successfully Saved....!");
                        }
                    }
                    break;
                case "sendBatteryCalibrationData":
                    // optBoolean yields false when the key is missing, so only an explicit true
                    // marks the rows.
                    if (response.optBoolean("success")) {
                        ContentValues sent = new ContentValues();
                        sent.put("PostStatus", 1);
                        getWritableDatabase().update("batteryCalibrationData", sent, "PostStatus = 0", null);
                    }
                    break;
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    /**
     * Marks every reading at PostStatus 0 as sent; used for the "postReading" success.
     */
    private void updateReadingPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("GlucoseData", values, "PostStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every reading still at PostNightScoutStatus 0 as sent to the night-scout endpoint.
     */
    private void updateNighScoutPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostNightScoutStatus", 1);

            db.update("GlucoseData", values, "PostNightScoutStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the full profile and settings from preferences under "updateProfile" when the
     * "setting_change" flag is set; success() clears the flag, so a failed post is retried on a
     * later call.
     */
    private void updateSettings(Context mContext) {
        boolean isUpdated = SharedPrefsHelper.getBoolean("setting_change", false);
        if (isUpdated) {
            if (!UIUtil.isNetworkAvailable()) {
                // Offline, the internet dialog is shown on the given context and nothing is sent;
                // the flag stays set.
                UIUtil.getBottomSheetDialog(mContext, R.layout.dialog_internet).show();
                return;
            }

            RequestBody formBody = new FormEncodingBuilder()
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
                    .add("notifications", (SharedPrefsHelper.getBoolean("notifyBelowLow", true) || SharedPrefsHelper.getBoolean("notifyAboveHigh", true)) ? "1" : "0")
                    .add("healthkit_access", SharedPrefsHelper.getHealthkitAccess() ? "1" : "0")
                    .add("settings_json", SharedPrefsHelper.getSettingsJson())
                    .build();

            new HttpsRequestTask(mContext, false, this, "updateProfile", formBody).execute();
        }

    }

    /**
     * Marks every note at PostStatus 0 as sent, deletions included.
     */
    private void updateNotesPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("NotesDB", values, "PostStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every food log row at PostStatus 0 as sent.
     */
    private void updateFoodLogPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("foodLog", values, "PostStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete all those Notes which have poststatus=1 and isdeleted=1
    private void deleteNotes() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // A note deleted after the request went out still has PostStatus 0 and survives this
            // delete until its own send succeeds.
            String deleteQuery = "PostStatus = 1 AND isDeleted = 1";
            db.delete("NotesDB", deleteQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key falls through to a no-op, so rows from a failed request keep PostStatus 0 and go
     * out again with the next send.
     */
    @Override
    public void failure(Context mContext, JSONObject errorObject, String url) {

        //to do on error
        switch (url) {
            case "postReading":
                break;
            case "updateProfile":
                break;
            case "postNotes":
                break;
            case "save-events":
                break;
            default:
                break;
        }
    }

    /**
     * Empties the notes, caregiver and glucose tables; food logs, averages, logs, calibrations,
     * events and sensor data are kept.
     */
    public void onSkipContinue() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String deleteQuery = "DELETE FROM NotesDB";
            db.execSQL(deleteQuery);

            String deleteQuery2 = "DELETE FROM caregiverInvitation";
            db.execSQL(deleteQuery2);

            String deleteQuery3 = "DELETE FROM GlucoseData";
            db.execSQL(deleteQuery3);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a non-deleted invitation for this email exists; false when none exists or the
     * query fails.
     */
    public boolean emailCheck(String email) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectedRows = "SELECT * FROM caregiverInvitation WHERE email = ? and status != 'Deleted'";

            Cursor cursor = db.rawQuery(selectedRows, new String[]{String.valueOf(email)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    /*To check the cursor is empty or not, then it means mail is already present...*/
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

    // Get date of the first row in GlucoseData table
    public int getFirstGlucoseEntryDateFromGlucoseData() {
        // Returns the Date of the first row in query order, or 0 when the table is empty or the
        // query fails.
        int lastEntryDate = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // No ORDER BY is given, so "first" means the first row SQLite returns, not the
            // earliest Timestamp.
            String selectedRows = "SELECT Date, GlucoseId FROM GlucoseData";

            Cursor cursor = db.rawQuery(selectedRows, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastEntryDate = cursor.getInt(cursor.getColumnIndexOrThrow("Date"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastEntryDate;
    }

    // Get date of the last row in daily average table
    public int getLastGlucoseEntryDateFromDailyAvg() {
        // Returns daily_date of the last row in query order, or 0 when the table is empty.
        int lastEntryDate = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectedRows = "SELECT daily_date FROM dailyGlucoseAvg";

            Cursor cursor = db.rawQuery(selectedRows, null);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    lastEntryDate = cursor.getInt(cursor.getColumnIndexOrThrow("daily_date"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastEntryDate;
    }

    // Calculate Average Glucose of all records for given date
    public void getGlucoseRecordsForAvg(int date) {
        // Aggregates the calibrated values of one day and stores one daily row. Example:
        // XGlucoseValue 100, 120 and 140 give sum 360, count 3, average 120, min 100, max 140.
        try {
            String selectedRows = "SELECT sum(XGlucoseValue) as Sum, " +
                    "count(XGlucoseValue) as Count, " +
                    "max(XGlucoseValue) as maxReading, " +
                    "min(XGlucoseValue) as minReading " +
                    "FROM GlucoseData" +
                    " WHERE Date = '" + date + "'" +
                    " ORDER BY Timestamp DESC ";

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectedRows, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // An aggregate query returns one row even when no reading matches; then sum,
                    // min and max are NULL, which getFloat reads as 0, and count is 0.
                    float sum = cursor.getFloat(cursor.getColumnIndexOrThrow("Sum"));
                    float count = cursor.getFloat(cursor.getColumnIndexOrThrow("Count"));
                    // With count 0 this division gives NaN, which the check below replaces with 0
                    // before storing.
                    float avg = sum / count;

                    float minLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("minReading"));
                    float maxLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("maxReading"));

                    avg = count == 0 ? 0 : avg;
                    insertDailyAverage(date, avg, minLevel, maxLevel);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Insert daily average Glucose max/min level on Date
    private void insertDailyAverage(int date, float avg, float minLevel, float maxLevel) {
        // Only the autoincrement id is unique and it is not supplied, so each call adds a row,
        // even for a date already stored.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("daily_avg", avg);
            values.put("daily_min", minLevel);
            values.put("daily_max", maxLevel);
            values.put("daily_date", date);

            db.insertWithOnConflict("dailyGlucoseAvg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Calculate weekly Average of daily average records from given date to given week
    public void getGlucoseRecordsForWeeklyAvg(int date, int lastDate, int week) {
        // Averages the daily averages between two dates inclusive and stores the result under
        // lastDate and the week number. Example: daily averages 110, 130 and 120 give 120, with
        // min and max taken from the daily min and max columns.
        try {
            String selectedRows = "SELECT sum(daily_avg) as Sum, " +
                    "count(daily_avg) as Count, " +
                    "max(daily_max) as maxReading, " +
                    "min(daily_min) as minReading " +
                    "FROM dailyGlucoseAvg" +
                    " WHERE daily_date BETWEEN '" + date + "' AND '" + lastDate + "'";

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectedRows, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    float sum = cursor.getFloat(cursor.getColumnIndexOrThrow("Sum"));
                    float count = cursor.getFloat(cursor.getColumnIndexOrThrow("Count"));
                    float avg = sum / count;

                    float minLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("minReading"));
                    float maxLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("maxReading"));

                    avg = count == 0 ? 0 : avg;
                    // The row is dated with lastDate, the end of the range, not its start.
                    insertWeeklyAverage(lastDate, avg, minLevel, maxLevel, week);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Insert weekly average of daily average Glucose max/min on Date and save it to specific week
    private void insertWeeklyAverage(int date, float avg, float minLevel, float maxLevel, int week) {
        // Adds a weekly row each call; no column here is unique apart from the id.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("weekly_avg", avg);
            values.put("weekly_min", minLevel);
            values.put("weekly_max", maxLevel);
            values.put("weekly_date", date);
            values.put("weekly_week", week);

            db.insertWithOnConflict("weeklyGlucoseAvg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Calculate monthly Average of daily average records from given date to given month
    public void getGlucoseRecordsForMonthlyAvg(int date, int lastDate, int month) {
        // Same calculation as the weekly builder over a month's range, stored under lastDate and
        // the month number.
        try {
            String selectedRows = "SELECT sum(daily_avg) as Sum, " +
                    "count(daily_avg) as Count, " +
                    "max(daily_max) as maxReading, " +
                    "min(daily_min) as minReading " +
                    "FROM dailyGlucoseAvg" +
                    " WHERE daily_date BETWEEN '" + date + "' AND '" + lastDate + "'";

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectedRows, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    float sum = cursor.getFloat(cursor.getColumnIndexOrThrow("Sum"));
                    float count = cursor.getFloat(cursor.getColumnIndexOrThrow("Count"));
                    float avg = sum / count;

                    float minLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("minReading"));
                    float maxLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("maxReading"));

                    avg = count == 0 ? 0 : avg;
                    insertMonthlyAverage(lastDate, avg, minLevel, maxLevel, month);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Insert monthly average of daily average Glucose max/min on Date and save it to specific month
    private void insertMonthlyAverage(int date, float avg, float minLevel, float maxLevel, int month) {
        // Adds a monthly row each call, like insertWeeklyAverage.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("monthly_avg", avg);
            values.put("monthly_min", minLevel);
            values.put("monthly_max", maxLevel);
            values.put("monthly_date", date);
            values.put("monthly_month", month);

            db.insertWithOnConflict("monthlyGlucoseAvg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete rows older than the given date from the given table
    public void deleteTableByDate(String table, int date) {
        // Deletes rows dated before the given int from the table named by the key; any key not
        // listed deletes nothing. A verbose log row is written first.
        try {
            addLogEntry("DB delete query run from daily receiver.");
            SQLiteDatabase db = getWritableDatabase();

            String whereClause = "";

            switch (table) {
                case "GlucoseHistory":
                    // Only readings already accepted by the server (PostStatus 1) are removed, so
                    // pending ones survive pruning.
                    whereClause = "Date < '" + date + "'" + " AND PostStatus = 1";
                    db.delete("GlucoseData", whereClause, null);
                    break;
                case "dailyGlucoseAvg":
                    whereClause = "daily_date < '" + date + "'";
                    db.delete("dailyGlucoseAvg", whereClause, null);
                    break;
                case "weeklyGlucoseAvg":
                    whereClause = "weekly_date < '" + date + "'";
                    db.delete("weeklyGlucoseAvg", whereClause, null);
                    break;
                case "monthlyGlucoseAvg":
                    whereClause = "monthly_date < '" + date + "'";
                    db.delete("monthlyGlucoseAvg", whereClause, null);
                    break;
                case "errorsLogs":
                    whereClause = "date < '" + date + "'";
                    db.delete("errorsLogs", whereClause, null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a "postReading" response for a batch with a known id range: an ADDED message marks
     * only readings with GlucoseId in [startId, lastId] as sent. With the 0 and 0 that
     * sendGlucoseToServer passes for smaller batches the range matches no row, since AUTOINCREMENT
     * ids start at 1.
     */
    public void updatePostStatusBasedonGlucoseId(Context mContext, JSONObject response, String url, String startId, String lastId) {
        try {
            if ("postReading".equals(url)) {
                if (response.has("msg")) {
                    String msg = response.optString("msg");

                    if (msg.startsWith("ADDED")) {
                        /*To tell Service not to synch this Data anymore as it has been added in server*/
                        updateReadingPostStatusOfSpecificDate(Integer.parseInt(startId), Integer.parseInt(lastId));
                    }
                } else {
                    // Reached only when "msg" is absent. The issue is logged, and updateSettings
                    // still runs.
                    addLogEntry("Issue while sending Glucose to server. DatabaseHelper");
                }
                // Runs after any postReading response, so pending settings are posted whether or
                // not the readings were accepted.
                updateSettings(mContext);
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    /**
     * Both bounds are inclusive, and rows already at 1 are left out by the PostStatus test.
     */
    private void updateReadingPostStatusOfSpecificDate(int startId, int lastId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("GlucoseData", values, "PostStatus = 0 AND GlucoseId BETWEEN " + "'" + startId + "'"
                    + " AND " + "'" + lastId + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports readings fetched from the server. Entries are sorted by reading_time, entries
     * without a usable reading are skipped, and each remaining one is inserted only when no row
     * has its timestamp. A missing key or a non-numeric time throws, which is logged and ends the
     * import.
     */
    public void setPatientReadingResponse(JSONArray array) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ArrayList<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    jsonValues.add(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The sort compares reading_time as text, which matches numeric order only while all
            // values have the same number of digits, as millisecond timestamps of one era do.
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject, JSONObject jsonObject1) {
                    try {
                        String s1 = jsonObject.getString("reading_time");
                        String s2 = jsonObject1.getString("reading_time");
                        return s1.compareTo(s2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            JSONArray sortedJsonArray = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }
            for (int i = 0; i < sortedJsonArray.length(); i++) {
                JSONObject object = sortedJsonArray.getJSONObject(i);
                String timestamp = object.getString("reading_time");
                String GlucoseValue = object.getString("reading");
                String XGlucoseValue = object.getString("calibrated_value");
                String GlucoseMeasurement = object.getString("glucose_unit");
                String glucoseHexByte = object.getString("glucoseHexByte");
                String isCalibrated = object.getString("isCalibrated");
                String PatchName = object.getString("sensor_serial_no");
                String patchInfoHexByte = object.getString("patch_info_hex");

                // An empty reading, the text "null" or "NA" in any case skips the entry entirely.
                if (GlucoseValue.isEmpty() || GlucoseValue.equals("null") || GlucoseValue.equalsIgnoreCase("NA")) {
                    continue;
                }
                String query = "SELECT  * FROM GlucoseData WHERE Timestamp = ?";

                Cursor cursor = database.rawQuery(query, new String[]{timestamp});
                if (cursor != null) {

                    ContentValues values = new ContentValues();
                    values.put("GlucoseValue", GlucoseValue);

                    // A missing calibrated value is stored as -1, which fails every "above 0"
                    // test, so the raw value is used for this row.
                    if (XGlucoseValue.isEmpty() || XGlucoseValue.equals("null") || XGlucoseValue.equalsIgnoreCase("NA")) {
                        values.put("XGlucoseValue", -1);    //initially pass -ve
                    } else {
                        values.put("XGlucoseValue", XGlucoseValue);
                    }
                    values.put("GlucoseValue", GlucoseValue);
                    values.put("temperatureValue", -1);    //initially pass -ve
                    values.put("Timestamp", timestamp);
                    values.put("Time", UIUtil.longTo24Hour(Long.parseLong(timestamp)));
                    values.put("Date", UIUtil.longToDateGraph(Long.parseLong(timestamp)));
                    values.put("GlucoseMeasurement", GlucoseMeasurement);
                    values.put("isCalibrated", isCalibrated);
                    values.put("PatchName", PatchName);
                    values.put("patchInfoHexaByte", patchInfoHexByte);
                    values.put("glucoseHexByte", glucoseHexByte);
                    values.put("historyTime14", 0);
                    // PostStatus 1 keeps these readings from being sent back to the server, while
                    // PostNightScoutStatus 0 queues them for the night-scout upload.
                    values.put("PostStatus", 1);
                    values.put("PostNightScoutStatus", 0);

                    // The values are built before this test but only inserted when the timestamp
                    // is new, so existing rows are never overwritten.
                    if (!cursor.moveToFirst()) {
                        database.insertWithOnConflict("GlucoseData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    cursor.close();
                }
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    /**
     * Adds a finger-prick row with the value, a date int and a time string derived from the given
     * milliseconds.
     */
    public void setFingerPrickValue(float value, long currentTimeMillis) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("fingerPrickValue", value);
            values.put("fingerPrickDate", UIUtil.longToDateGraph(currentTimeMillis));
            values.put("fingerPrickTime", UIUtil.longToTime(currentTimeMillis));

            database.insertWithOnConflict("fingerPrickData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }


    /**
     * Returns every finger-prick row in SQLite's row order; errors are printed rather than logged.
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
                        // The value is read with getInt, so a stored 120.7 comes back as 120.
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
     * Walks back from the newest reading and collects up to count entries, newest first. Example:
     * count 3 with ten rows returns the three newest; fewer rows than count returns them all.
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
                        // The check comes after the add, so a count of 0 or less still returns one
                        // entry when the table has rows.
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

    /**
     * Adds a calibration row with the type, value, patch name, exact time in milliseconds and a
     * date int derived from it.
     */
    public void setCalibrationValue(String type, float value, long date, String PatchName) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("calibrationType", type);
            contentValues.put("calibrationValue", value);
            contentValues.put("calibrationDate", UIUtil.longToDateGraph(date));
            contentValues.put("calibrationTime", date);
            contentValues.put("PatchName", PatchName);

            db.insertWithOnConflict("calibrationData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns readings of the given Date whose isCalibrated text is exactly 'true', newest first.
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
            addLogError(e);
        }

        return glucoseEntries;
    }


    /**
     * Returns every calibration row in SQLite's row order; getNoteList merges them into the notes
     * timeline.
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
     * True when the patch has at least one calibration row; the ordering and the jump to the last
     * row only serve as an existence test.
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
     * Builds the notes screen list: non-deleted notes as item type 1 and calibrations as item type
     * 0, each with its month, day and year split from a formatted date, then sorted newest first
     * by date and time.
     */
    public List<NotesListItem> getNoteList(Context context) {
        List<NotesListItem> notesListItems = new ArrayList<>();

        try {
            ArrayList<NoteEntry> noteEntries = getNoteEntry();
            ArrayList<Calibration> calibrations = getCalibrationValue();


            Locale current = Locale.getDefault();
            // The pattern gives a month abbreviation, a two-digit day and a four-digit year joined
            // by "/", in the device locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM/dd/yyyy", current);
            formatter.setTimeZone(TimeZone.getDefault());

            // item type 1: note entries
            for (int i = 0; i < noteEntries.size(); i++) {
                String date = formatter.format(new Date(noteEntries.get(i).getDateAndTime()));
                // The split yields three parts, in the order month abbreviation, day, year.
                String parts[] = date.split("/");
                notesListItems.add(new NotesListItem(context, 1, parts[0], parts[1], parts[2], noteEntries.get(i)));
            }

            // item type 0: calibrations
            for (int i = calibrations.size() - 1; i >= 0; i--) {
                // The reverse walk does not affect the result, since the full list is sorted
                // afterwards.
                String date = formatter.format(new Date(calibrations.get(i).getTimeStamp()));
                String parts[] = date.split("/");

                notesListItems.add(new NotesListItem(0, parts[0], parts[1], parts[2], calibrations.get(i)));

            }


            // newest first
            Collections.sort(notesListItems, new Comparator<NotesListItem>() {
                // Arguments are swapped in Long.compare, so larger times come first and the newest
                // item heads the list.
                @Override
                public int compare(NotesListItem lhs, NotesListItem rhs) {
                    return Long.compare(rhs.getDateAndTime(), lhs.getDateAndTime());
                }
            });


        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return notesListItems;
    }


    /**
     * Stores the sensor's initial data and, when sendToServer is set, online and logged in, posts
     * it under "sendFactoryData". Only the id is unique and it is not supplied, so each call adds
     * a row. Errors are printed rather than logged.
     */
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

            db.insertWithOnConflict("initialData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);


            // The login token has to be non-empty; success() has no case for "sendFactoryData", so
            // the response changes nothing locally.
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
            new HttpsRequestTask(MyApplication.appContext, false, this, "sendFactoryData", requestBody).execute();


            }
            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when initial data exists for the serial number saved in preferences, not for a passed
     * one.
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
     * Returns the first row for the serial number, or a default object when none exists;
     * exceptions are dropped silently.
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


    /**
     * Adds a new event with PostStatus 0 so that a later sendEventLogToServer picks it up; errors
     * are printed rather than logged.
     */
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
            contentValues.put("PostStatus", 0);

            db.insertWithOnConflict("eventsData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a server copy of an event: existing rows with the same event_id are deleted first,
     * then the copy is inserted with its own id and PostStatus 1, so it is not uploaded again.
     */
    public void addEventDataSynch(EventData eventData) {
        try {
            DeleteExistingEvent_BeforeSynch(eventData.getEvent_id());
        } catch (Exception r) {
            r.printStackTrace();
        }

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            // Supplying the id means the replace strategy overwrites any row that already holds
            // it.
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

            contentValues.put("PostStatus", 1);

            db.insertWithOnConflict("eventsData", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every event row with this event_id; a null id becomes the text "null" and matches
     * nothing.
     */
    public void DeleteExistingEvent_BeforeSynch(String event_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE  FROM eventsData WHERE event_id = ?", new Object[]{String.valueOf(event_id)});
        } catch (Exception ex) {
            addLogError(ex);
        }
    }

    /**
     * Sets the end time of the event row with this id, which moves it from running to finished,
     * then uploads every pending event when online with a logged-in user; otherwise one verbose
     * log line records why not.
     */
    public void addEventDataEndTime(int eventRow, long endTime) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("eventEndTimestamp", endTime);

            db.update("eventsData", contentValues, "id = " + eventRow, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals("")) {
            sendEventLogToServer(MyApplication.appContext, eventRow);
        } else if (!UIUtil.isNetworkAvailable()) {
            this.addLogEntry("Error while update Food Log: " + "Internet Not available");
        } else if (SharedPrefsHelper.getString("user_id", "").equals("")) {
            this.addLogEntry("Error while update Food Log: " + "Guest Login");
        }

    }

    /**
     * Posts each pending event as its own "save-events" request; the network is checked before
     * each one. success() only logs, so rows stay at PostStatus 0.
     */
    private void sendEventLogToServer(Context mContext, int recordInserted) {
        try {
            List<EventData> eventData = getEventsData_All_Offline();

            if (eventData.size() > 0) {

                for (EventData data : eventData) {
                    if (UIUtil.isNetworkAvailable()) {

                        // The glucose_avg sent is what getEventsData_All_Offline put into
                        // setGlucose_avg, which it reads from the eventLastGlucose column.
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
     * Renames the event row with this id; an id matching no row changes nothing.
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
    /**
     * Sets the heart rate score of one event row by id.
     */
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
    /**
     * Sets the heart rate of one event row by id.
     */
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


    /**
     * Sets the time-in-range score of one event row by id.
     */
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

    /**
     * Sets the a1c score of one event row by id.
     */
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

    /**
     * Sets the last glucose value of one event row by id.
     */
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

    /**
     * Sets the step total of one event row by id.
     */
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

    /**
     * Sets the activity score of one event row by id.
     */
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
     * Writes last glucose, steps and heart rate of one event row in a single update.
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


    /**
     * Returns finished events (end time above 0) or running ones (0 or less), newest eventDateTime
     * first, with all stored fields mapped.
     */
    public ArrayList<EventData> getEventsData(boolean isCompleted) {
        ArrayList<EventData> arrEventsData = new ArrayList<>();

        try {
            String selectQuery;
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
                        eventData.setA1c_score(cursor.getDouble(cursor.getColumnIndexOrThrow("a1c_score")));
                        eventData.setTime_in_range_score(cursor.getDouble(cursor.getColumnIndexOrThrow("time_in_range_score")));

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
     * Returns every event at PostStatus 0, finished or running, newest first, for
     * sendEventLogToServer.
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
                        // glucose_avg is filled from the eventLastGlucose column here, not from
                        // the glucose_avg column.
                        eventData.setGlucose_avg(cursor.getFloat(cursor.getColumnIndexOrThrow("eventLastGlucose")));
                        eventData.setEventLastGlucose(cursor.getFloat(cursor.getColumnIndexOrThrow("eventLastGlucose")));
                        eventData.setKEY_POST_STATUS(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        eventData.setEventTotalSteps(cursor.getInt(cursor.getColumnIndexOrThrow("eventTotalSteps")));
                        eventData.setEventHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRate")));
                        eventData.setEventHeartRateScore(cursor.getInt(cursor.getColumnIndexOrThrow("eventHeartRateScore")));
                        eventData.setActivity_score(cursor.getInt(cursor.getColumnIndexOrThrow("activity_score")));
                        eventData.setEventDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("eventDateTime")));
                        eventData.setA1c_score(cursor.getDouble(cursor.getColumnIndexOrThrow("a1c_score")));
                        eventData.setTime_in_range_score(cursor.getDouble(cursor.getColumnIndexOrThrow("time_in_range_score")));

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
     * Same split as getEventsData(boolean), limited to names containing the title; fewer fields
     * are mapped, so scores, averages and status stay at defaults.
     */
    public ArrayList<EventData> getEventsData(boolean isCompleted, String title) {
        ArrayList<EventData> arrEventsData = new ArrayList<>();

        try {
            String selectQuery;
            if (isCompleted) {
                // The title is wrapped in % and bound as a parameter; SQLite's LIKE ignores ASCII
                // case, and a % or _ inside the title acts as a wildcard.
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
     * True when at least one event has an end time of 0 or less.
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
     * Reads every battery calibration row at PostStatus 0 and writes each one to the Android log
     * as it goes.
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
                        bcEntry.setCreatedDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createdDateTime")));
                        bcEntry.setUpdatedDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("updatedDateTime")));
                        bcEntry.setPoststatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));

                        // Add Data to ArrayList
                        batteryCalibrationList.add(bcEntry);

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
     * True when any row exists for the serial number; with LIMIT 1 and no ORDER BY the query stops
     * at the first match.
     */
    public boolean hasBatteryCalibration(String serialNo) {
        try {
            String selectQuery = "SELECT  * FROM batteryCalibrationData WHERE nrSerialNo = ? limit 1";

            SQLiteDatabase db = this.getReadableDatabase();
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
     * Returns the first row for the serial number without its PostStatus, or a default object when
     * none exists.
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
                    batteryCalibrationEntry.setCreatedDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createdDateTime")));
                    batteryCalibrationEntry.setUpdatedDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("updatedDateTime")));
                }

                cursor.close();
            }
        } catch (Exception ex) {
            addLogError(ex);
        }

        return batteryCalibrationEntry;
    }

    /**
     * Adds a calibration row stamped with one time as both created and updated, then, online with
     * a login token, posts every unsent row under "sendBatteryCalibrationData". Errors are logged.
     */
    public void addBatteryCalibration(BatteryCalibration batteryCalibrationEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            if (batteryCalibrationEntry != null) {
                // One read of the clock gives both time columns the same value.
                long currentMilliSeconds = System.currentTimeMillis();

                // The stored firmware name takes precedence over the entry's serial number
                String blueConFirmwareFullName = SharedPrefsHelper.getString("BlueconFirmwareFullName", "");
                if (blueConFirmwareFullName.isEmpty()) {
                    values.put("nrSerialNo", batteryCalibrationEntry.getNrSerialNo());
                } else {
                    values.put("nrSerialNo", blueConFirmwareFullName);
                }

                values.put("batteryCalibrationValue", batteryCalibrationEntry.getBatteryCalibrationValue());
                values.put("createdDateTime", currentMilliSeconds);
                values.put("updatedDateTime", currentMilliSeconds);

                // The id is not supplied, so each call adds a row; getBatteryCalibration then
                // returns whichever row for the serial SQLite yields first.
                db.insertWithOnConflict("batteryCalibrationData", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                // As addInitialData sends what it stores, the unsent rows go to the server, online
                // and with a non-empty login token; success() marks them sent.
                if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getLoginToken().equals("")) {
                    JSONArray calibrations = new JSONArray();
                    for (BatteryCalibration unsent : getBatteryCalibrationEntriesForServer()) {
                        calibrations.put(new JSONObject().put("serial_no", unsent.getNrSerialNo())
                                .put("battery_calibration_value", unsent.getBatteryCalibrationValue())
                                .put("created_date_time", unsent.getCreatedDateTime())
                                .put("updated_date_time", unsent.getUpdatedDateTime()));
                    }
                    RequestBody requestBody = new FormEncodingBuilder()
                            .add("token", SharedPrefsHelper.getLoginToken())
                            .add("platform_name", "android")
                            .add("battery_calibration", calibrations.toString())
                            .build();
                    new HttpsRequestTask(context, false, this, "sendBatteryCalibrationData", requestBody).execute();
                }
            }
        } catch (Exception ex) {
            addLogError(ex);
        }
    }
}
