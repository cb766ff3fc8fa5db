/*
 * Keeps the app's settings and device state in one private SharedPreferences file, named by
 * PREF_FILE, through static typed getters and setters, most of which are tied to a key constant
 * declared here. Every accessor except getSendByteID and setSendByteID reaches the file through
 * getSharedPreferences(), which needs MyApplication.appContext to be set first. Every write uses
 * apply(), so a getter sees a new value as soon as the setter returns. The profile setters also
 * raise the SETTING_CHANGE flag, and getSettingsJson() checks that flag to choose between
 * returning the JSON snapshot stored under SETTINGS_JSON and rebuilding it from the current
 * values. Glucose limits are stored as int after UIUtil.unitsToMGDL and read back through
 * UIUtil.toUnits.
 */
package com.ralrobex.champions.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralrobex.champions.MyApplication;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The static members keep no state of their own, because each getter reads the preferences file
 * again. The only instance member is the field tester, which can be reached only through an object
 * of this class.
 */
public class SharedPrefsHelper {
    /**
     * Key for the send byte ID. It is read with a default of -1, so -1 means nothing has been
     * stored.
     */
    private static final String SEND_BYTE_ID = "SendByteID";

    /**
     * Uses the caller's Context instead of MyApplication.appContext, but opens the same file with
     * the same mode, so it sees the same value as the generic getInt(SEND_BYTE_ID-style) path
     * would. Returns -1 until setSendByteID has run.
     */
    public static int getSendByteID(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(SEND_BYTE_ID, -1);
    }

    /**
     * Writes through the caller's Context, so this works even when MyApplication.appContext has
     * not been set yet.
     */
    public static void setSendByteID(Context context, int x) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putInt(SEND_BYTE_ID, x).apply();
    }

    /**
     * The single access point for every accessor that takes no Context. If
     * MyApplication.appContext is still null, the call throws NullPointerException, so these
     * helpers must not run before that field is assigned.
     */
    private static SharedPreferences getSharedPreferences() {
        return MyApplication.appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds a list written by setListInt by splitting the stored string on the same fixed
     * separator and parsing each piece. A missing key yields "", which TextUtils.split turns into
     * an empty array, so the result is an empty list. For example, a stored "3", separator, "17"
     * gives [3, 17].
     */
    public static ArrayList<Integer> getListInt(String key) {
        String[] tempList = TextUtils.split(getSharedPreferences().getString(key, ""), "‚‗‚");
        ArrayList<String> arrayToList =
                new ArrayList<String>(Arrays.asList(tempList));
        ArrayList<Integer> newList = new ArrayList<Integer>();

        for (String item : arrayToList) {
            // Nothing here catches NumberFormatException. A piece that is not a plain integer,
            // including an empty piece between two adjacent separators, aborts the whole read.
            newList.add(Integer.parseInt(item));
        }
        return newList;
    }

    /**
     * Inverse of getListInt, and the separator literal must stay identical in both methods. An
     * empty list is stored as "", which reads back as an empty list. A null list throws at
     * values.size().
     */
    public static void setListInt(String key, ArrayList<Integer> values) {
        Integer[] myIntList = values.toArray(new Integer[values.size()]);
        getSharedPreferences().edit().putString(key, TextUtils.join("‚‗‚", myIntList)).apply();
    }

    /**
     * The generic typed accessors share one key space with the named accessors. Reading a key with
     * a getter of a different type than the one it was written with makes SharedPreferences throw
     * ClassCastException.
     */
    public static void setBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {

        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {

        return getSharedPreferences().getInt(key, defaultValue);
    }



    /**
     * File name used by both access paths, the Context argument and MyApplication.appContext.
     * Changing it leaves every previously stored value in the old file, where these helpers no
     * longer read it.
     */
    private static final String PREF_FILE = "Champions";
    /**
     * The constant's name is camel-case, but it is a key string like the others and is used only
     * by getDisconnectClicked and setDisconnectClicked.
     */
    private static final String isDisconnectClicked = "isDisconnectClicked";
    public static final String ISLOGOUT = "isLogOut";
    public static final String ISSNOOZELOW = "isSnoozeLow";
    public static final String CALEVENTID = "calEventId";
    public static String ISPROMINENTDISCLOSURESHOWN = "isProminentDisclosureShown";
    private static final String DEVICE_ID = "device_id";
    private static final String HEALTHKIT_ACCESS = "healthkit_access";
    private static final String OUT_RANGE_NOTI = "outRange_notification";
    /**
     * Public, so other code can pass it to the generic accessors as well as to getLoginToken and
     * setLoginToken.
     */
    public static final String LOGIN_TOKEN = "token";
    private static final String WEAR_READING = "reading";
    private static final String WEAR_READING_UNIT = "reading_unit";
    private static final String WEAR_READING_TIME = "reading_time";
    private static final String WEAR_READING_DIFF = "reading_diff";
    private static final String WEAR_BATTERY_STATUS = "battery_status";
    private static final String WEAR_CONNECTION_STATUS = "connection_status";
    private static final String WEAR_SCAN = "wearScan";
    /**
     * Backs getCalibrationDiff and setCalibrationDiff, which store a plain int with a default of
     * 0.
     */
    private static final String calibrationValue = "calibration_value";

    /**
     * Backs setCurrentGlucose and getCurrentGlucose. The value is stored exactly as given, with no
     * unit conversion.
     */
    public static final String CURRENT_GLUCOSE = "current_glucose";

    /**
     * The patch keys hold plain strings, and their getters default to "".
     */
    public static final String  PATCH_INFO = "patchInfo";
    public static final String  PATCH_UID = "patchUid";
    public static final String  PATCH_NAME = "patchName";
    public static String  HEXFLAG = "hexFlag";

    /**
     * The key string is spelled exactly as shown. Changing the spelling would make values already
     * stored under it unreachable.
     */
    public static final String  SENORSTATUSFORNOTLIVE = "senorStatusForNotLive";
    private static final String PATCH_STATUS = "patchStatus";
    public static final String SENSOR_TYPE = "sensorType";

    private static final String LIBRE14_SEND_BYTE_ID = "libre14SendByteID";

    public static final String  BATTERYCALIBRATED = "batteryCalibrated";
    public static final String  BATTERYVOLTAGE = "batteryVoltage";

    private static final String GLUCOSESPACEFAILTRY = "glucoseSpaceFailTry";

    private static final String  FORCETOEMU = "forceToEmu";

    public static final String  BLUCONFIRMWAREFULLNAME = "BlueconFirmwareFullName";

    public static final String  BATTERYARRAYLIST = "batteryArrayList";

    public static final String  SNOOZETIME = "snoozeTime";

    public static final String  BASEVALUE = "baseValue";

    public static final String  DIFFERENCE = "difference";
    public static final String  DIFFERENCEPERMINUTE = "differencePerMinute";

    public static final String  TIMEELAPSED = "timeElapsed";

    public static final String  TOTALTIME = "totalTime";

    public static final String  ALARMABOVE250 = "alarmAbove250";
    public static final String  ALARMABOVEHIGH = "alarmAboveHigh";
    public static final String  ALARMBELOWLOW = "alarmBelowLow";
    public static final String  ALARMBELOW70 = "alarmBelow70";
    public static final String  SPEECHALERT = "speechAlert";
    public static final String ALARMFASTRISE = "alarmFastRise";
    public static final String ALARMFASTDROP = "alarmFastDrop";

    public static final String NOTIFYABOVE250 = "notifyAbove250";
    public static final String NOTIFYABOVEHIGH = "notifyAboveHigh";
    public static final String NOTIFYBELOWLOW = "notifyBelowLow";
    public static final String NOTIFYBELOW70 = "notifyBelow70";
    public static final String NOTIFYFASTRISE = "notifyFastRise";
    public static final String NOTIFYFASTDROP = "notifyFastDrop";
    public static final String NOTIFYDISCONNECTION = "notifyDisconnection";
    public static final String NOTIFYNOREADING20MIN = "notifyNoReading20Min";



    /**
     * There is no dedicated setter for this key. getSettingsJson reads it through getString, so it
     * must be written with setString for the JSON to carry a user ID.
     */
    public static final String USER_ID = "user_id";
    private static final String BLE_DEVICE_NAME = "ble_device_name";
    private static final String SETDRINKML = "setdrink_ml";
    private static final String ISPRO = "isPro";
    /**
     * GLUCOSE_MIN and GLUCOSE_MAX hold ints produced by UIUtil.unitsToMGDL. They are not the float
     * values that callers pass in.
     */
    private static final String GLUCOSE_MIN = "glucose_min";
    private static final String GLUCOSE_MAX = "glucose_max";
    /**
     * Holds the raw unit string that setGlucoseUnits stores. Readers compare it to UIUtil.MMOL_L
     * without regard to case.
     */
    private static final String GLUCOSE_UNIT = "glucose_unit";
    private static final String USER_TYPE = "user_type";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String DOB = "dob";
    private static final String GENDER = "gender";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String ZIP_CODE = "zip_code";
    private static final String ADDRESS = "address";
    private static final String AVATAR = "avatar";
    private static final String PHONE = "phone1";
    /**
     * The stored key is "phone1", not "phone". Renaming it would lose existing phone numbers.
     */
    private static final String COUNTRY = "country";
    private static final String SERIAL_NUMBER = "serialNumber";
    private static final String EMAIL = "email";
    /**
     * Read with a default of false, so an unset connection state counts as disconnected.
     */
    private static final String BLUCON_CONNECTION_STATE = "blucon_connection_state";






//    Keys of the profile settings, including the health data settings
    public static final String HEALTHDATA = "HealthData",
            BGALARMSETTINGS = "bgAlarmSettings",
            TARGETGLUCOSERANGE = "targetGlucoseRange",
            CARBOHYDRATE_UNIT = "carbohydrate_unit",
            INSULIN_DOSE = "insulin_dose",
            SCANNINGOPTION = "scanningOption",
            SHOWONCALENDER = "showOnCalender",
            TEXTNOTIFICATIONSETTINGS = "textNotificationSettings",
            SERVINGS = "servings",
            SETTING_CHANGE = "setting_change",
            SETTINGS_JSON = "settings_json",
            VOICE_ALERT = "voice_alert",
            NIGHTSCOUTENABLED = "nightScoutEnabled",
            NIGHTSCOUTURL = "nightScoutURL",
            NIGHTSCOUTMMOL = "nightScoutMMOL",
            NIGHTSCOUTAPISECRET = "nightScoutApiSecret",
            HKCorrelationTypeIdentifierBloodPressure = "HKCorrelationTypeIdentifierBloodPressure",
            HKQuantityTypeIdentifierHeartRate = "HKQuantityTypeIdentifierHeartRate",
            HKQuantityTypeIdentifierBodyFatPercentage = "HKQuantityTypeIdentifierBodyFatPercentage",
    HKQuantityTypeIdentifierBodyMass = "HKQuantityTypeIdentifierBodyMass",
    HKQuantityTypeIdentifierWeight = "HKQuantityTypeIdentifierWeight",
    HKQuantityTypeIdentifierStepCount = "HKQuantityTypeIdentifierStepCount",
    HKQuantityTypeIdentifierDistanceWalkingRunning = "HKQuantityTypeIdentifierDistanceWalkingRunning",
    HKQuantityTypeIdentifierHydration = "HKQuantityTypeIdentifierHydration",
    HKCategoryTypeIdentifierSleepAnalysis = "HKCategoryTypeIdentifierSleepAnalysis",
            HKQuantityTypeIdentifierDietaryFatTotal = "HKQuantityTypeIdentifierDietaryFatTotal",
            HKQuantityTypeIdentifierExerciseTime = "HKQuantityTypeIdentifierExerciseTime",
            HKCorrelationTypeIdentifierFood = "HKCorrelationTypeIdentifierFood",
            HKQuantityTypeIdentifierOxygenSaturation = "HKQuantityTypeIdentifierOxygenSaturation",
            HKDataTypeIdentifierElectrocardiogram = "HKDataTypeIdentifierElectrocardiogram",
    HKQuantityTypeIdentifierBasalEnergyBurned = "HKQuantityTypeIdentifierBasalEnergyBurned",
            HKQuantityTypeIdentifierBloodGlucose = "HKQuantityTypeIdentifierBloodGlucose",
            HKQuantityTypeIdentifierBodyTemperature = "HKQuantityTypeIdentifierBodyTemperature";
    

    /**
     * This is the only member that is not static, so it is separate for each object and is not
     * stored in the preferences file.
     */
    public boolean tester = true;

    /**
     * Generic float writer. getFloat reads the value back as a boxed Float.
     */
    public static void setFloat( String key,float value){
        getSharedPreferences().edit().putFloat(key, value).apply();

    }
    /**
     * Returns a Float boxed from the primitive that SharedPreferences returns, so the result is
     * never null.
     */
    public static Float getFloat( String key, float DefaultValue){
        return getSharedPreferences().getFloat(key, DefaultValue);
    }

    public static void setPatchInfo(String data) {
        getSharedPreferences().edit().putString(PATCH_INFO, data).apply();
    }

    public static String getPatchInfo() {
        return getSharedPreferences().getString(PATCH_INFO, "");
    }



    public static void setPatchUid(String data) {
        getSharedPreferences().edit().putString(PATCH_UID, data).apply();
    }

    public static String getPatchUid() {
        return getSharedPreferences().getString(PATCH_UID, "");
    }



    public static void setSenorStatusForNotLive(String data) {
        getSharedPreferences().edit().putString(SENORSTATUSFORNOTLIVE, data).apply();
    }

    public static String getSenorStatusForNotLive() {
        return getSharedPreferences().getString(SENORSTATUSFORNOTLIVE, "");
    }

    public static void setPatchStatus(String data) {
        getSharedPreferences().edit().putString(PATCH_STATUS, data).apply();
    }

    public static void setPatchName(String data) {
        getSharedPreferences().edit().putString(PATCH_NAME, data).apply();
    }

    public static String getPatchName() {
        return getSharedPreferences().getString(PATCH_NAME, "");
    }

    public static String getPatchStatus() {
        return getSharedPreferences().getString(PATCH_STATUS, "");
    }

    public static void setSensorType(String data) {
        getSharedPreferences().edit().putString(SENSOR_TYPE, data).apply();
    }

    /**
     * Defaults to the string "None" instead of "", so callers can tell an unset sensor type apart
     * from an empty one.
     */
    public static String getSensorType() {
        return getSharedPreferences().getString(SENSOR_TYPE, "None");
    }

    public static void setWearReading(String data) {
        getSharedPreferences().edit().putString(WEAR_READING, data).apply();
    }

    /**
     * The reading is kept as a String, and its default is "0" instead of "".
     */
    public static String getWearReading() {
        return getSharedPreferences().getString(WEAR_READING, "0");
    }

    public static void setWearReadingUnit(String data) {
        getSharedPreferences().edit().putString(WEAR_READING_UNIT, data).apply();
    }

    public static String getWearReadingUnit() {
        return getSharedPreferences().getString(WEAR_READING_UNIT, "");
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public static void setWearReadingTime(Long data) {
        getSharedPreferences().edit().putLong(WEAR_READING_TIME, data).apply();
    }

    /**
     * Returns 0 when no reading time has been stored.
     */
    public static Long getWearReadingTime() {
        return getSharedPreferences().getLong(WEAR_READING_TIME, 0);
    }

    public static void setWearReadingDiff(int data) {
        getSharedPreferences().edit().putInt(WEAR_READING_DIFF, data).apply();
    }

    /**
     * Boxed from an int, with 0 as the default. A zero difference and a missing value look the
     * same.
     */
    public static Integer getWearReadingDiff() {
        return getSharedPreferences().getInt(WEAR_READING_DIFF, 0);
    }

    public static void setWearBatteryStatus(String data) {
        getSharedPreferences().edit().putString(WEAR_BATTERY_STATUS, data).apply();
    }

    public static String getWearBatteryStatus() {
        return getSharedPreferences().getString(WEAR_BATTERY_STATUS, "");
    }

    public static void setWearConnectionStatus(String data) {
        getSharedPreferences().edit().putString(WEAR_CONNECTION_STATUS, data).apply();
    }

    public static String getWearConnectionStatus() {
        return getSharedPreferences().getString(WEAR_CONNECTION_STATUS, "");
    }

    public static void setIsPro(boolean data) {
        getSharedPreferences().edit().putBoolean(ISPRO, data).apply();
    }

    /**
     * Defaults to false, so a fresh install reads as not pro.
     */
    public static boolean getIsPro() {
        return getSharedPreferences().getBoolean(ISPRO, false);
    }


    public static void setCalibrationDiff(int data) {
        getSharedPreferences().edit().putInt(calibrationValue, data).apply();
    }

    public static int getCalibrationDiff() {
        return getSharedPreferences().getInt(calibrationValue, 0);
    }

    public static void setBleDeviceName(String data) {
        getSharedPreferences().edit().putString(BLE_DEVICE_NAME, data).apply();
    }

    public static String getBleDeviceName() {
        return getSharedPreferences().getString(BLE_DEVICE_NAME, "");
    }

    public static void setSerialNumber(String data) {
        getSharedPreferences().edit().putString(SERIAL_NUMBER, data).apply();
    }

    public static String getSerialNumber() {
        return getSharedPreferences().getString(SERIAL_NUMBER, "");
    }

    /**
     * Logs at error level with a fixed message only, so the token itself is not written to the
     * log.
     */
    public static void setLoginToken(String data) {
        getSharedPreferences().edit().putString(LOGIN_TOKEN, data).apply();
        Log.e("TAGGG", "VALUE INSIDE SHAREDPREFSs1 :- login token updated");
    }

    public static String getLoginToken() {
        return getSharedPreferences().getString(LOGIN_TOKEN, "");
    }

    public static void setEmail(String data) {
        getSharedPreferences().edit().putString(EMAIL, data).apply();
    }

    public static String getEmail() {
        return getSharedPreferences().getString(EMAIL, "");
    }

    /**
     * A value of 0 is ignored, so this setter can never store a zero limit. Any other value goes
     * through UIUtil.unitsToMGDL and is truncated by the int cast, so a converted 99.7 would be
     * stored as 99.
     */
    public static void setMinGlucose(float data) {
        if (data != 0)
            getSharedPreferences().edit().putInt(GLUCOSE_MIN, (int)UIUtil.unitsToMGDL(data)).apply();
    }

    /**
     * The stored int, or the default 59 when the key is missing, is passed through UIUtil.toUnits.
     * The result depends on that helper rather than being the raw stored number.
     */
    public static float getMinGlucose() {
        return UIUtil.toUnits(getSharedPreferences().getInt(GLUCOSE_MIN, 59));//TODO hardcoded
    }

    /**
     * Same rules as setMinGlucose: a value of 0 is ignored, and the converted value is truncated
     * to int.
     */
    public static void setMaxGlucose(float data) {
        if (data != 0)
            getSharedPreferences().edit().putInt(GLUCOSE_MAX, (int)UIUtil.unitsToMGDL(data)).apply();
    }

    /**
     * Falls back to 117 before conversion when no maximum has been stored.
     */
    public static float getMaxGlucose() {
        return UIUtil.toUnits(getSharedPreferences().getInt(GLUCOSE_MAX, 117));//TODO hardcoded
    }

    /**
     * Reads GLUCOSE_UNIT directly, with UIUtil.MG_DL as the default. In the mmol branch the floats
     * are concatenated as they are, so limits of 3.5 and 7.0 give "3.5 -  7.0 " followed by
     * UIUtil.MMOL_L. The other branch formats both numbers with UIUtil.getValueString. The
     * separator is always a space, a dash and two spaces.
     */
    public static String getGlucoseRange(){
        if (getSharedPreferences().getString(GLUCOSE_UNIT, UIUtil.MG_DL).equalsIgnoreCase(UIUtil.MMOL_L)){
            return getMinGlucose()+" -  "+getMaxGlucose()+" "+UIUtil.MMOL_L;
        }
        else
            return UIUtil.getValueString(getMinGlucose())+" -  "+UIUtil.getValueString(getMaxGlucose())+" "+UIUtil.MG_DL;
    }

    /**
     * Input without a dash is silently ignored. Otherwise only the text before the first dash and
     * between the first and second dash is used. "70 - 130" becomes min 70 and max 130. A unit
     * suffix, as in getGlucoseRange's output, makes Float.parseFloat throw NumberFormatException,
     * which is not caught. Zero limits are dropped by the setters it calls.
     */
    public static void setGlucoseRange(String data){
        if(data.contains("-")) {
            String min = data.split("-")[0];
            String max = data.split("-")[1];

            if (getSharedPreferences().getString(GLUCOSE_UNIT, UIUtil.MG_DL).equalsIgnoreCase(UIUtil.MMOL_L)) {
                setMinGlucose(Float.parseFloat(min.trim()));
                setMaxGlucose(Float.parseFloat(max.trim()));
            } else {
                setMinGlucose(Float.parseFloat(min.trim()));
                setMaxGlucose(Float.parseFloat(max.trim()));
            }
        }
    }

    /**
     * An empty string leaves the stored unit unchanged, and a null throws at isEmpty(). Only the
     * unit string changes here, while GLUCOSE_MIN and GLUCOSE_MAX keep their stored ints.
     */
    public static void setGlucoseUnits(String data) {
        if (!data.isEmpty())
            getSharedPreferences().edit().putString(GLUCOSE_UNIT, data).apply();
    }

    /**
     * Normalises the stored text to exactly UIUtil.MMOL_L or UIUtil.MG_DL, whatever its case. Any
     * exception, such as a ClassCastException when the key holds a non-string, also gives
     * UIUtil.MG_DL.
     */
    public static String getGlucoseUnits() {
        try {
            if (getSharedPreferences().getString(GLUCOSE_UNIT, UIUtil.MG_DL).equalsIgnoreCase(UIUtil.MMOL_L)) {
                return UIUtil.MMOL_L;
            } else {
                return UIUtil.MG_DL;
            }
        }catch (Exception e){
            return UIUtil.MG_DL;
        }
    }

    /**
     * Plain int storage with no conversion. getCurrentGlucose returns 0 when nothing has been
     * stored.
     */
    public static void setCurrentGlucose(int data) {
        getSharedPreferences().edit().putInt(CURRENT_GLUCOSE, data).apply();
    }

    public static int getCurrentGlucose() {
        return getSharedPreferences().getInt(CURRENT_GLUCOSE, 0);
    }


    public static void setDifference(int data) {
        getSharedPreferences().edit().putInt(DIFFERENCE, data).apply();
    }

    public static int getDifference() {
        return getSharedPreferences().getInt(DIFFERENCE, 0);
    }


    /**
     * Defaults to false.
     */
    public static boolean getBlucon_connection_state() {
        return getSharedPreferences().getBoolean(BLUCON_CONNECTION_STATE, false);
    }

    public static void setBlucon_connection_state(boolean state) {
        getSharedPreferences().edit().putBoolean(BLUCON_CONNECTION_STATE, state).apply();
    }

    /**
     * Plain int with a default of 0 on read.
     */
    public static void setWearScan(int data) {
        getSharedPreferences().edit().putInt(WEAR_SCAN, data).apply();
    }

    public static int getWearScan() {
        return getSharedPreferences().getInt(WEAR_SCAN, 0);
    }

    public static boolean getDisconnectClicked() {
        return getSharedPreferences().getBoolean(isDisconnectClicked, false);
    }

    public static void setDisconnectClicked(boolean data) {
        getSharedPreferences().edit().putBoolean(isDisconnectClicked, data).apply();
    }

    /**
     * The Boolean is unboxed for putBoolean, so null throws NullPointerException.
     */
    public static void setOutRangeNotification(Boolean data) {
        getSharedPreferences().edit().putBoolean(OUT_RANGE_NOTI, data).apply();
    }

    public static boolean getOutRangeNotification() {
        return getSharedPreferences().getBoolean(OUT_RANGE_NOTI, false);
    }


    // Units defined as ML
    public static void setDrink(int data) {
        // A value of 0 is ignored, so a zero drink size cannot be stored. When nothing has been
        // stored, reads return 100.
        if (data != 0)
            getSharedPreferences().edit().putInt(SETDRINKML, (int)(data)).apply();
    }

    public static int getDrink() {
        return getSharedPreferences().getInt(SETDRINKML, 100);//TODO hardcoded
    }

    /**
     * The generic long, string and int accessors apply no defaults or conversions of their own.
     * The caller supplies the key and the fallback.
     */
    public static void setLong(String key, long data) {
        getSharedPreferences().edit().putLong(key, data).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void setString(String key, String data) {
        getSharedPreferences().edit().putString(key, data).apply();
    }


    public static String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }


    /**
     * This and the profile setters that follow raise SETTING_CHANGE after writing their value.
     * That makes the next getSettingsJson call rebuild the snapshot instead of returning the
     * cached one.
     */
    public static void setDeviceId(String id) {
        getSharedPreferences().edit().putString(DEVICE_ID, id).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getDeviceId() {
        return getSharedPreferences().getString(DEVICE_ID, "");
    }

    public static void setUserType(String userType) {
        getSharedPreferences().edit().putString(USER_TYPE, userType).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getUserType() {
        return getSharedPreferences().getString(USER_TYPE, "");
    }

    public static void setFirstName(String firstName) {
        getSharedPreferences().edit().putString(FIRST_NAME, firstName).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getFirstName() {
        return getSharedPreferences().getString(FIRST_NAME, "");
    }

    public static void setLastName(String lastName) {
        getSharedPreferences().edit().putString(LAST_NAME, lastName).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getLastName() {
        return getSharedPreferences().getString(LAST_NAME, "");
    }

    public static void setDob(String data) {
        getSharedPreferences().edit().putString(DOB, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getDob() {
        return getSharedPreferences().getString(DOB, "");
    }

    /**
     * The Boolean is unboxed for putBoolean, so null throws NullPointerException. getGender
     * returns false when nothing has been stored.
     */
    public static void setGender(Boolean data) {
        getSharedPreferences().edit().putBoolean(GENDER, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static boolean getGender() {
        return getSharedPreferences().getBoolean(GENDER, false);
    }

    public static void setCity(String data) {
        getSharedPreferences().edit().putString(CITY, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getCity() {
        return getSharedPreferences().getString(CITY, "");
    }

    public static void setState(String data) {
        getSharedPreferences().edit().putString(STATE, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getState() {
        return getSharedPreferences().getString(STATE, "");
    }

    public static void setZipCode(String data) {
        getSharedPreferences().edit().putString(ZIP_CODE, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getZipCode() {
        return getSharedPreferences().getString(ZIP_CODE, "");
    }



    /**
     * Same pattern as the other profile fields: store the value, then raise SETTING_CHANGE.
     */
    public static void setAddress(String data) {
        getSharedPreferences().edit().putString(ADDRESS, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getAddress() {
        return getSharedPreferences().getString(ADDRESS, "");
    }

    public static void setAvatar(String data) {
        getSharedPreferences().edit().putString(AVATAR, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getAvatar() {
        return getSharedPreferences().getString(AVATAR, "");
    }

    public static void setPhone(String data) {
        getSharedPreferences().edit().putString(PHONE, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getPhone() {
        return getSharedPreferences().getString(PHONE, "");
    }


    public static void setCountry(String data) {
        getSharedPreferences().edit().putString(COUNTRY, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getCountry() {
        return getSharedPreferences().getString(COUNTRY, "");
    }


    /**
     * An empty value is not stored, but SETTING_CHANGE is raised anyway, so the next
     * getSettingsJson call still rebuilds. When nothing has been stored, reads return "grams".
     */
    public static void setCarboSelection(String data) {
        if (!data.isEmpty())
            getSharedPreferences().edit().putString(CARBOHYDRATE_UNIT, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getCarboSelection() {
        return getSharedPreferences().getString(CARBOHYDRATE_UNIT, "grams");
    }

    /**
     * Reads default to 1 serving when the key is unset.
     */
    public static void setServingsValue(float data) {
        getSharedPreferences().edit().putFloat(SERVINGS, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static float getServingsValue() {
        return getSharedPreferences().getFloat(SERVINGS, 1);
    }

    /**
     * Reads default to 0.1f when no insulin dose has been stored.
     */
    public static void setInsulinValue(float data) {
        getSharedPreferences().edit().putFloat(INSULIN_DOSE, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static float getInsulinValue() {
        return getSharedPreferences().getFloat(INSULIN_DOSE, 0.1f);
    }

    /**
     * Null throws NullPointerException during unboxing, before SETTING_CHANGE is raised.
     */
    public static void setHealthkitAccess(Boolean data) {
        getSharedPreferences().edit().putBoolean(HEALTHKIT_ACCESS, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static boolean getHealthkitAccess() {
        return getSharedPreferences().getBoolean(HEALTHKIT_ACCESS, false);
    }

    /**
     * When no option has been stored, reads return "Android Watch".
     */
    public static void setScanningOption(String option) {
        getSharedPreferences().edit().putString(SCANNINGOPTION, option).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getScanningOption() {
        return getSharedPreferences().getString(SCANNINGOPTION, "Android Watch");
    }

    /**
     * The snooze time defaults to 15 on read and is also copied into the alarm section of the
     * settings JSON.
     */
    public static void setSnoozeTime(int data) {
        getSharedPreferences().edit().putInt(SNOOZETIME, data).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static int getSnoozeTime() {
        return getSharedPreferences().getInt(SNOOZETIME, 15);
    }

    /**
     * When SETTING_CHANGE is false, returns the string cached under the literal "settings_json",
     * which equals SETTINGS_JSON, or "" if no snapshot was ever built. This method never clears
     * the flag, so once a profile setter raises it, every call rebuilds until other code sets it
     * back to false.
     */
    public static String getSettingsJson() {
        // Rebuilt only after a setting changed; otherwise the stored JSON is returned
        if (!(SharedPrefsHelper.getBoolean(SharedPrefsHelper.SETTING_CHANGE, false))){
            return SharedPrefsHelper.getString("settings_json", "");
        } else{
            JsonObject settingsJson = new JsonObject();
            // USER_ID has no dedicated setter, so this reads whatever setString stored, or "" when
            // nothing was stored.
            settingsJson.addProperty(USER_ID, getString(USER_ID, ""));
            // Goes through getGlucoseUnits, so the JSON always carries one of the two normalised
            // unit strings.
            settingsJson.addProperty(GLUCOSE_UNIT, getGlucoseUnits());
            settingsJson.addProperty(BASEVALUE, getString(BASEVALUE, "glucoseValue"));
            // Carries the formatted text from getGlucoseRange, including the unit suffix, rather
            // than two numbers.
            settingsJson.addProperty(TARGETGLUCOSERANGE, getGlucoseRange());
            settingsJson.addProperty(CARBOHYDRATE_UNIT, getCarboSelection());
            // Added as JSON numbers, not strings, so consumers receive 1 and 0.1 when these fields
            // are unset.
            settingsJson.addProperty(SERVINGS, getServingsValue());
            settingsJson.addProperty(INSULIN_DOSE, getInsulinValue());
            settingsJson.addProperty(SCANNINGOPTION, getScanningOption());
            settingsJson.addProperty(SHOWONCALENDER, getBoolean(SHOWONCALENDER, false));
            settingsJson.addProperty(NIGHTSCOUTENABLED, getBoolean(NIGHTSCOUTENABLED, false));
            settingsJson.addProperty(NIGHTSCOUTURL, getString(NIGHTSCOUTURL, ""));
            settingsJson.addProperty(NIGHTSCOUTAPISECRET, getString(NIGHTSCOUTAPISECRET, ""));

            // Alarm settings
            JsonObject bgAlarmSettingsJson = new JsonObject();
            // Every alarm flag defaults to false, so an unset alarm appears as disabled.
            bgAlarmSettingsJson.addProperty(VOICE_ALERT, getBoolean(VOICE_ALERT, false));
            bgAlarmSettingsJson.addProperty(ALARMABOVE250, getBoolean(ALARMABOVE250, false));
            bgAlarmSettingsJson.addProperty(ALARMABOVEHIGH, getBoolean(ALARMABOVEHIGH, false));
            bgAlarmSettingsJson.addProperty(ALARMBELOWLOW, getBoolean(ALARMBELOWLOW, false));
            bgAlarmSettingsJson.addProperty(ALARMBELOW70, getBoolean(ALARMBELOW70, false));
            bgAlarmSettingsJson.addProperty(SPEECHALERT, getBoolean(SPEECHALERT, false));
            bgAlarmSettingsJson.addProperty(ALARMFASTRISE, getBoolean(ALARMFASTRISE, false));
            bgAlarmSettingsJson.addProperty(ALARMFASTDROP, getBoolean(ALARMFASTDROP, false));
            bgAlarmSettingsJson.addProperty(SNOOZETIME, getSnoozeTime());
            settingsJson.add(BGALARMSETTINGS, bgAlarmSettingsJson);

            // Text notification settings
            JsonObject textNotificationSettingsJson = new JsonObject();
            // Unlike the alarm flags, every notification flag defaults to true, so a missing key
            // appears as enabled.
            textNotificationSettingsJson.addProperty(NOTIFYABOVE250, getBoolean(NOTIFYABOVE250, true));
            textNotificationSettingsJson.addProperty(NOTIFYABOVEHIGH, getBoolean(NOTIFYABOVEHIGH, true));
            textNotificationSettingsJson.addProperty(NOTIFYBELOWLOW, getBoolean(NOTIFYBELOWLOW, true));
            textNotificationSettingsJson.addProperty(NOTIFYBELOW70, getBoolean(NOTIFYBELOW70, true));
            textNotificationSettingsJson.addProperty(NOTIFYFASTRISE, getBoolean(NOTIFYFASTRISE, true));
            textNotificationSettingsJson.addProperty(NOTIFYFASTDROP, getBoolean(NOTIFYFASTDROP, true));
            textNotificationSettingsJson.addProperty(NOTIFYDISCONNECTION, getBoolean(NOTIFYDISCONNECTION, true));
            textNotificationSettingsJson.addProperty(NOTIFYNOREADING20MIN, getBoolean(NOTIFYNOREADING20MIN, true));
            settingsJson.add(TEXTNOTIFICATIONSETTINGS, textNotificationSettingsJson);


            // Each health-data flag is read under its own identifier key and defaults to false.
            JsonObject healthDataJson = new JsonObject();
            healthDataJson.addProperty(HKQuantityTypeIdentifierStepCount, getBoolean(HKQuantityTypeIdentifierStepCount, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierDistanceWalkingRunning, getBoolean(HKQuantityTypeIdentifierDistanceWalkingRunning, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierDietaryFatTotal, getBoolean(HKQuantityTypeIdentifierDietaryFatTotal, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierHeartRate, getBoolean(HKQuantityTypeIdentifierHeartRate, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierBodyMass, getBoolean(HKQuantityTypeIdentifierBodyMass, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierBodyFatPercentage, getBoolean(HKQuantityTypeIdentifierBodyFatPercentage, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierWeight, getBoolean(HKQuantityTypeIdentifierWeight, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierHydration, getBoolean(HKQuantityTypeIdentifierHydration, false));
            healthDataJson.addProperty(HKCategoryTypeIdentifierSleepAnalysis, getBoolean(HKCategoryTypeIdentifierSleepAnalysis, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierExerciseTime, getBoolean(HKQuantityTypeIdentifierExerciseTime, false));
            healthDataJson.addProperty(HKCorrelationTypeIdentifierFood, getBoolean(HKCorrelationTypeIdentifierFood, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierOxygenSaturation, getBoolean(HKQuantityTypeIdentifierOxygenSaturation, false));
            healthDataJson.addProperty(HKCorrelationTypeIdentifierBloodPressure, getBoolean(HKCorrelationTypeIdentifierBloodPressure, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierBloodGlucose, getBoolean(HKQuantityTypeIdentifierBloodGlucose, false));
            healthDataJson.addProperty(HKQuantityTypeIdentifierBodyTemperature, getBoolean(HKQuantityTypeIdentifierBodyTemperature, false));
            // These two entries are written as false whatever the preferences file holds for their
            // keys.
            healthDataJson.addProperty(HKDataTypeIdentifierElectrocardiogram, false);
            healthDataJson.addProperty(HKQuantityTypeIdentifierBasalEnergyBurned, false);

            settingsJson.add(HEALTHDATA, healthDataJson);
            // The snapshot is cached before it is returned, so a later call with SETTING_CHANGE
            // false returns this same string.
            setString(SETTINGS_JSON, settingsJson.toString());
            return settingsJson.toString();
        }
    }
}
