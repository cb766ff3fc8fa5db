package com.ralrobex.champions.database;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import com.ralrobex.champions.utility.OnTaskComplition;

public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition{

    /**
     * Renaming this creates a new, empty database file. The existing file would stay on disk, and
     * its data would no longer be read.
     */
    private static final String BLUCON_DATABASE_NAME = "BluConGlucoseDataBase.db";

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. Raising it makes
     * existing installs run onUpgrade. Lowering it makes them run onDowngrade, which by default
     * throws. Any change to a create statement below only reaches existing users through such a
     * bump.
     */
    private static final int BLUCON_DATABASE_VERSION = 31;
    /**
     * Holds one helper per process, so every caller uses the same open file and connection.
     */
    private static BluConDataBaseHelper sInstance;

    // Table Names
    private final String TABLE_GLUCOSE_DATA = "GlucoseData";
    /**
     * The notes, calibration and glucose tables all reuse KEY_PATCH_NAME, so the same column name
     * appears in each.
     */
    private final String TABLE_NOTES_DB = "NotesDB";
    private final String TABLE_CAREGIVER_INVITATION = "caregiverInvitation";

    /**
     * The daily, weekly and monthly tables share one shape: an average, a minimum, a maximum and
     * an INT date. The weekly and monthly tables add a week or month number.
     */
    private final String TABLE_DAILY_GLUCOSE_AVG = "dailyGlucoseAvg";
    private final String TABLE_WEEKLY_GLUCOSE_AVG = "weeklyGlucoseAvg";
    private final String TABLE_MONTHLY_GLUCOSE_AVG = "monthlyGlucoseAvg";
    private final String TABLE_LOG_ERROR = "errorsLogs";
    private final String TABLE_GLUCOSE_RAW_DATA = "glucoseRawData";
    private final String TABLE_FINGER_PRICK_DATA = "fingerPrickData";
    private final String TABLE_CALIBRATION_DATA = "calibrationData";
    private final String TABLE_FOOD_LOG = "foodLog";

    private final String TABLE_BLUCON_DEVICE_DATA = "bluconDeviceData";
    private final String TABLE_INITIAL_DATA = "initialData";
    private final String TABLE_EVENTS_DATA = "eventsData";

    private final String TABLE_BATTERY_CALIBRATION_DATA = "batteryCalibrationData";


    // Common column names
    private final String KEY_GLUCOSE_ID = "GlucoseId";
    private final String KEY_GLUCOSE_VALUE = "GlucoseValue";
    private final String KEY_XGLUCOSE_VALUE = "XGlucoseValue";
    private final String KEY_TEMPERATURE_VALUE = "temperatureValue";

    private final String KEY_TIMESTAMP = "Timestamp";
    /**
     * In GlucoseData this column defaults to -1, so rows inserted without a date hold -1 rather
     * than NULL. Date filters should expect that value.
     */
    private final String KEY_DATE = "Date";
    /**
     * Also defaults to -1 in GlucoseData when no time is supplied.
     */
    private final String KEY_TIME = "Time";
    private final String KEY_GLUCOSE_MEASUREMENT = "GlucoseMeasurement";

    private final String KEY_PATCH_NAME = "PatchName";
    private final String KEY_PATCH_STATUS = "PatchStatus";
    /**
     * This column is INTEGER DEFAULT 0 in most tables, but TEXT with no default in foodLog. Code
     * that reads or filters on it must allow for both.
     */
    private final String KEY_POST_STATUS = "PostStatus";
    private final String KEY_POST_NIGHTSCOUT_STATUS = "PostNightScoutStatus";


    //Set Calibration
    private final String KEY_BG_IS_CALIBRATED = "isCalibrated";

    private final String KEY_PATCH_INFO_HEXA_BYTE = "patchInfoHexaByte";
    private final String KEY_GLUCOSE_HEX_BYTE = "glucoseHexByte";

    /**
     * Defaults to 0 in GlucoseData when the insert leaves it out.
     */
    private final String KEY_HISTORY_TIME_14 = "historyTime14";

    //notes table
    private final String KEY_NOTE = "Note";
    /**
     * The notes table's own autoincrement key. NoteUUID is a separate TEXT column with no
     * constraint.
     */
    private final String KEY_NOTE_ID = "NoteId";
    private final String KEY_NOTE_UUID = "NoteUUID";
    /**
     * Declared LONG, which gives NUMERIC affinity, as do CurrentDateTime and the other LONG
     * timestamp columns.
     */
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
    private final String KEY_IS_DELETED = "isDeleted";
    private final String KEY_FOOD_NAME = "foodName";
    private final String KEY_CALORIES = "calories";
    /**
     * This key is not final, so it is not a compile-time constant. It is read when the instance's
     * fields are initialized, in textual order. It must stay declared above the create statements
     * that use it, or those statements would see null and build a column named "null".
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
    /**
     * The only INT column in the error log besides date; all other log fields are TEXT.
     */
    private final String KEY_LOG_ERROR_LINE_NUMBER = "errorLineNumber";


    //raw data
    private final String KEY_RAW_ID = "id";
    private final String KEY_RAW_DATE = "date";
    private final String KEY_RAW_TIME = "time";
    private final String KEY_RAW = "raw_data";
    /**
     * Raw rows keep the glucose reading as TEXT, unlike the FLOAT value columns in GlucoseData.
     */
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
    /**
     * FLOAT column; calibrationTime beside it is LONG while calibrationDate is INT.
     */
    private final String KEY_CALIBRATION_VALUE = "calibrationValue";

    //Food LOg data

    private final String KEY_ID = "id";
    private final String KEY_IMAGE = "image";
    private final String KEY_DESCRIPTION = "description";
    private final String KEY_INGREDIENTS = "ingredients";
    private final String KEY_FOODRATE = "food_rate";
    private final String KEY_MEAL_TYPE = "mealType";
    private final String KEY_UUID = "UUID";
    /**
     * LONG column, next to dateTime. mealDate is INT and mealTime is TEXT.
     */
    private final String KEY_MEAL_TIME_MILIES = "mealTimeMilies";
    private final String KEY_MEAL_TIME = "mealTime";
    private final String KEY_MEAL_DATE = "mealDate";
    private final String KEY_MEAL_CARBS = "mealCarbs";
    private final String KEY_DATE_TIME = "dateTime";

    //Blucon Device Data
    private final String KEY_DEVICE_ID = "id";
    private final String KEY_SERIAL_NO = "serialNo";
    private final String KEY_DEVICE_PASSCODE = "passcode";
    /**
     * Declared LONG in bluconDeviceData but INT in initialData. Both still store 64-bit integers.
     */
    private final String KEY_TIME_STAMP = "timestamp";

    private final String KEY_INIT_DATA = "initData";
    /**
     * The stored column name is "Page4Data". Renaming the constant leaves the column as it is.
     */
    private final String KEY_4Th_PAGE_DATA = "Page4Data";
    /**
     * Together with initData and Page4Data, this is stored per serial number in initialData.
     * Nothing in the create statement makes the serial number unique.
     */
    private final String KEY_SENSOR_TYPE = "sensorType";

    //Battery calibration data
    private final String KEY_BC_ID = "id";
    private final String KEY_BC_NR_SERIAL_NO = "nrSerialNo";
    /**
     * INT column in batteryCalibrationData, whose PostStatus defaults to 0.
     */
    private final String KEY_BC_VALUE = "batteryCalibrationValue";
    private final String KEY_BC_CREATED_DATE_TIME = "createdDateTime";
    private final String KEY_BC_UPDATED_DATE_TIME = "updatedDateTime";
    /**
     * This resolves to the same column name as KEY_POST_STATUS, so queries written with either key
     * match the same battery calibration column.
     */
    private final String KEY_BC_POST_STATUS = "PostStatus";


    //Events data
    private final String KEY_EVENT_ID = "id";
    /**
     * This column is separate from the autoincrement id. Its create statement has no UNIQUE
     * constraint, so repeated values are stored as separate rows.
     */
    private final String KEY_EVENT_ID_UNIQE = "event_id";
    private final String KEY_EVENT_NAME = "eventName";
    private final String KEY_EVENT_START_TIMESTAMP = "eventStartTimestamp";
    private final String KEY_EVENT_END_TIMESTAMP = "eventEndTimestamp";
    private final String KEY_EVENT_LAST_GLUCOSE = "eventLastGlucose";
    private final String KEY_EVENT_TOTAL_STEPS = "eventTotalSteps";
    private final String KEY_EVENT_HEART_RATE = "eventHeartRate";
    private final String KEY_EVENT_DATE_TIME = "eventDateTime";
    /**
     * This is the only public key. Its value is also used as a column of the events table.
     */
    public final String KEY_EVENT_HEART_RATE_SCORE = "eventHeartRateScore";
    private final String KEY_EVENT_GLUCOSE_AVG = "glucose_avg";
    private final String KEY_EVENT_OXYGEN_AVG = "oxygen_avg";
    /**
     * Declared double, giving REAL affinity, as is the time in range score. The other event scores
     * are INT.
     */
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
     * SQLite accepts any declared type name and derives an affinity from it. LONG matches no
     * affinity rule, so its columns get NUMERIC affinity. FLOAT and double get REAL, and INT or
     * INTEGER get INTEGER. Millisecond values still store as 64-bit integers under NUMERIC.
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
     * The constructor is private, so instances come only from inside this class, and sInstance can
     * hold a shared one. SQLiteOpenHelper does not open the file here; it opens on the first
     * getReadableDatabase or getWritableDatabase call. The null factory means the default cursor
     * factory is used.
     */
    private BluConDataBaseHelper(Context context) {
        super(context, BLUCON_DATABASE_NAME, null, BLUCON_DATABASE_VERSION);
    }

}
