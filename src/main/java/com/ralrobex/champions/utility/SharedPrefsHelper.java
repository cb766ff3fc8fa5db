/*
 * Wraps one private SharedPreferences file in static typed getters and setters, keyed by the
 * string constants declared below. Most settings and profile setters also write true to
 * SETTING_CHANGE. getSettingsJson checks that flag to decide whether to rebuild a nested JSON
 * snapshot from the stored values or to return the last snapshot cached under SETTINGS_JSON.
 * setSettingsJson goes the other way: it caches an incoming JSON string and spreads its fields
 * back into single keys through the same setters. Glucose limits are stored after
 * GlucoseUtil.unitsToMGDL and read back through GlucoseUtil.toUnits, and a few keys get special
 * handling inside getString and setBoolean.
 */
package com.ralrobex.champions.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralrobex.champions.MyApplication;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Utility class to operate on shared preferences
 * Uses {@link SharedPreferences} to store key-value pairs of different primitive data types
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SharedPrefsHelper {

    // Name of the single preferences file. Every accessor here opens this same file in private
    // mode, including the Context-taking send-byte methods, so all keys below share one namespace
    // and one clear.
    private static final String PREF_FILE = "Champions";
    public static final String DIABUDDY_SERVICE = "Diabuddy_service";
    public static final String DIABUDDY_SENSOR = "Diabuddy_sensor";
    public static final String DIABUDDY_CURRENCYCODE = "Diabuddy_currencyCode";
    public static final String DIABUDDY_COSTOFSENSOR = "Diabuddy_costOfSensor";
    public static final String DIABUDDY_INFO = "Diabuddy_info";
    public static final String DIABUDDY_PURCHASEDFROM = "Diabuddy_purchasedFrom";

    // Theme is the only key that clearSharedPrefrence carries across a full clear; 222 is used
    // when none was stored.
    public static final String THEME = "theme";

    public static final String INSULIN_DOSE = "insulin_dose";
    public static final String SERVINGS = "servings";
    public static final String CARBOHYDRATE_UNIT = "carbohydrate_unit";
    public static final String GLUCOSE_UNIT = "glucose_unit";
    // GLUCOSE_MIN and GLUCOSE_MAX are private and written only through setGlucoseRange, which
    // stores them after GlucoseUtil.unitsToMGDL. They are read only through getMinGlucose and
    // getMaxGlucose, which apply GlucoseUtil.toUnits.
    private static final String GLUCOSE_MIN = "glucose_min";
    private static final String GLUCOSE_MAX = "glucose_max";
    public static final String SENSOR_TYPE = "sensorType";
    public static final String SNOOZETIME = "snoozeTime";
    public static final String SCANNINGOPTION = "scanningOption";
    public static final String TARGETGLUCOSERANGE = "targetGlucoseRange";
    // Read with the default "glucoseValue" when the settings JSON is built, and written back from
    // the JSON's BASEVALUE field in setSettingsJson.
    public static final String BASEVALUE = "baseValue";
    public static final String VALIDATE_TOKEN = "validateToken";
    public static final String ISSNOOZELOW = "isSnoozeLow";
    public static final String TIMEELAPSED = "timeElapsed";
    public static final String TOTALTIME = "totalTime";
    public static final String REMAINING_SNOOZE_TIME = "remainingSnoozeTime";
    public static final String GOOGLEFIT = "googleFit";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    private static final String GENDER = "gender";
    private static final String DOB = "dob";
    private static final String STATE = "state";
    public static final String STATUS_STR = "statusStr";
    private static final String ADDRESS = "address";
    private static final String COUNTRY = "country";
    private static final String USER_TYPE = "user_type";
    private static final String CITY = "city";
    public static final String USER_ID = "user_id";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String AVATAR = "avatar";
    public static final String PROFILE_PICTURE = "profile_picture";
    public static final String DB_PROFILE_PICTURE= "db_profile_picture";
    private static final String PHONE = "phone1";
    private static final String HEALTHKIT_ACCESS = "healthkit_access";
    // Dirty flag for the settings snapshot. Most setters in this class write true here after their
    // own write, setGlucoseRange writes whatever isSwitchValue it is given, and getSettingsJson
    // rebuilds only while the flag is true.
    public static final String SETTING_CHANGE = "setting_change";

    public static final String CALEVENTID = "calEventId";
    public static final String BATTERYARRAYLIST = "batteryArrayList";
    public static final String BATTERYCALIBRATED = "batteryCalibrated";
    public static final String BLE_DEVICE_NAME = "ble_device_name";
    // setSerialNumber resets this value to 0 whenever the stored serial number changes.
    public static final String CALIBRATIONVALUE = "calibration_value";
    // In this class this constant serves only as the name of a nested JSON object. Its eight
    // NOTIFY flags live under their own keys and default to true when absent.
    public static final String TEXTNOTIFICATIONSETTINGS = "textNotificationSettings";
    public static final String NOTIFYABOVE250 = "notifyAbove250";
    public static final String NOTIFYABOVEHIGH = "notifyAboveHigh";
    public static final String NOTIFYBELOWLOW = "notifyBelowLow";
    public static final String NOTIFYBELOW70 = "notifyBelow70";
    public static final String NOTIFYFASTRISE = "notifyFastRise";
    public static final String NOTIFYFASTDROP = "notifyFastDrop";
    public static final String NOTIFYDISCONNECTION = "notifyDisconnection";
    public static final String NOTIFYNOREADING20MIN = "notifyNoReading20Min";
    // Also used here only as a nested JSON object name, grouping VOICE_ALERT, the ALARM and
    // SPEECHALERT flags (defaulting to false) and SNOOZETIME.
    public static final String BGALARMSETTINGS = "bgAlarmSettings";
    public static final String ALARMABOVE250 = "alarmAbove250";
    public static final String ALARMABOVEHIGH = "alarmAboveHigh";
    public static final String ALARMBELOWLOW = "alarmBelowLow";
    public static final String ALARMBELOW70 = "alarmBelow70";
    public static final String ALARMFASTRISE = "alarmFastRise";
    public static final String ALARMFASTDROP = "alarmFastDrop";
    public static final String SPEECHALERT = "speechAlert";
    public static final String ISDISCONNECTCLICKED = "isDisconnectClicked";
    public static final String SHOWONCALENDER = "showOnCalender";
    public static final String NIGHTSCOUTENABLED = "nightScoutEnabled";
    // getString handles this key specially: it strips one trailing slash and ignores the caller's
    // default.
    public static final String NIGHTSCOUTURL = "nightScoutURL";
    public static final String NIGHTSCOUTAPISECRET = "nightScoutApiSecret";
    public static final String NIGHTSCOUTMMOL = "nightScoutMMOL";
    public static final String CAREGIVER_F_NAME = "caregiver_f_name";
    public static final String CAREGIVER_L_NAME = "caregiver_l_name";
    public static final String CAREGIVER_EMAIL = "caregiver_email";

    public static final String DBID = "dbId";
    public static final String DBPHONENO = "dbPhoneNo";
    public static final String DBPHONEVERIFIED = "dbPhoneVerified";
    public static final String DBCOUNTRYCODE = "DBCountryCode";
    public static final String DBCOUNTRYNAME = "DBCountryName";
    public static final String DBENABLED = "dbEnabled";
    public static final String DBADDRESS= "dbAddress";
    public static final String DBLAT = "dbLat";
    public static final String DBLONG = "dbLong";
    public static final String DBRADIUS = "dbRadius";
    public static final String DBNICKNAME = "dbNickName";
    public static final String DBDIABETICTYPE = "dbDiabeticType";

    public static final String PATCH_STATUS = "patchStatus";
    public static final String PATCH_NAME = "patchName";
    public static final String PATCH_UID = "patchUid";
    public static final String PATCH_INFO = "patchInfo";
    // Private key, reached only through setSendByteID and getSendByteID, which open the file via a
    // caller-supplied Context.
    private static final String SEND_BYTE_ID = "SendByteID";

    public static final String CURRENT_GLUCOSE = "current_glucose";

    public static final String DIFFERENCE = "difference";
    public static final String DIFFERENCEPERMINUTE = "differencePerMinute";
    // Private key whose setter compares the old and new values, so that a changed serial number
    // also resets CALIBRATIONVALUE.
    private static final String SERIAL_NUMBER = "serialNumber";
    public static final String NUMBEROFTIMEFORCEGLUCOSEFETCH = "numberOfTimeForceGlucoseFetch";
    public static final String DATEFORFORCEGLUCOSEBUTTON = "dateForForceGlucoseButton";
    public static final String STOPALARM = "stopAlarm";
    public static final String ISALARMON = "isAlarmOn";
    public static final String BUTTONDISABLETIME = "buttonDisableTime";
    public static final String ISPRO = "isPro";
    public static final String BLUCON_CONNECTION_STATE = "blucon_connection_state";
    public static final String BATTERYVOLTAGE = "batteryVoltage";
    public static final String NOTIFICATIONID = "notificationID";
    public static final String NOTIFICATIONMESSAGE = "notificationMessage";
    public static final String DISONNECT_POST_API_CALL = "disconnect_post_api_call";
    public static final String WEAR_SCAN = "wearScan";
    public static final String SENORSTATUSFORNOTLIVE = "senorStatusForNotLive";
    // Shared by setSoundOn, isSoundOn and the bgAlarmSettings JSON section. It is also forced to
    // false whenever ALARMDISMISSED is written through setBoolean.
    public static final String VOICE_ALERT = "voice_alert";
    public static final String WARNING_DIALOG = "warningDialog";
    // Writing this key through setBoolean has a side effect: it first turns VOICE_ALERT off,
    // whatever value is passed.
    public static final String ALARMDISMISSED = "AlarmDismissed";
    public static final String DISPLAYNOTIFICATION = "displayNotification";
    public static final String ISLOGOUT = "isLogOut";
    public static final String ISPROMINENTDISCLOSURESHOWN = "isProminentDisclosureShown";
    public static final String ISREADINGALERTRECEIVER = "isReadingAlertReceiver";
    private static final String ZIP_CODE = "zip_code";


    public static final String HEXFLAG = "hexFlag";
    // Holds the last JSON string produced by getSettingsJson or passed to setSettingsJson. It is
    // returned unchanged while SETTING_CHANGE is false.
    public static final String SETTINGS_JSON = "settings_json";
    public static final String LANGUAGECODE = "languageCode";
    // Name of the nested health JSON object. Each HK constant below is both a preferences key and
    // a property name inside that object.
    public static final String HEALTHDATA = "HealthData";
    public static final String HKQuantityTypeIdentifierBloodGlucose = "HKQuantityTypeIdentifierBloodGlucose";
    public static final String HKQuantityTypeIdentifierBasalEnergyBurned = "HKQuantityTypeIdentifierBasalEnergyBurned";
    public static final String HKQuantityTypeIdentifierBodyTemperature = "HKQuantityTypeIdentifierBodyTemperature";
    public static final String HKCorrelationTypeIdentifierBloodPressure = "HKCorrelationTypeIdentifierBloodPressure";
    public static final String HKDataTypeIdentifierElectrocardiogram = "HKDataTypeIdentifierElectrocardiogram";
    public static final String HKQuantityTypeIdentifierWeight = "HKQuantityTypeIdentifierWeight";
    public static final String HKQuantityTypeIdentifierBodyFatPercentage = "HKQuantityTypeIdentifierBodyFatPercentage";
    public static final String HKQuantityTypeIdentifierBodyMass = "HKQuantityTypeIdentifierBodyMass";
    public static final String HKQuantityTypeIdentifierHeartRate = "HKQuantityTypeIdentifierHeartRate";
    public static final String HKQuantityTypeIdentifierDietaryFatTotal = "HKQuantityTypeIdentifierDietaryFatTotal";
    public static final String HKQuantityTypeIdentifierDistanceWalkingRunning = "HKQuantityTypeIdentifierDistanceWalkingRunning";
    public static final String HKQuantityTypeIdentifierStepCount = "HKQuantityTypeIdentifierStepCount";
    public static final String HKQuantityTypeIdentifierOxygenSaturation = "HKQuantityTypeIdentifierOxygenSaturation";
    public static final String BLUCONFIRMWAREFULLNAME = "BlueconFirmwareFullName";
    public static final String HKCategoryTypeIdentifierSleepAnalysis = "HKCategoryTypeIdentifierSleepAnalysis";
    public static final String HKQuantityTypeIdentifierHydration = "HKQuantityTypeIdentifierHydration";

    public static final String HKQuantityTypeIdentifierExerciseTime = "HKQuantityTypeIdentifierExerciseTime";
    public static final String HKCorrelationTypeIdentifierFood = "HKCorrelationTypeIdentifierFood";
    /*
    Getting shared preference
     */
    private static SharedPreferences getSharedPreferences() {
        // Looks the file up on every call through MyApplication.appContext, so that context must
        // already be set before any helper here runs.
        return MyApplication.appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    // Returns the settings as a JSON string. When SETTING_CHANGE is true it reads the current
    // stored values into a fresh object with three nested groups and caches the result under
    // SETTINGS_JSON. Otherwise it returns that cache.
    public static String getSettingsJson() {
        // The flag defaults to false, so on a fresh file, before any setter has run, the cached
        // string (empty) is returned.
        boolean settings_changed = getBoolean(SETTING_CHANGE,false);
        if (settings_changed) {
            JsonObject jsObject = new JsonObject();
            // USER_ID goes into the output, but setSettingsJson never reads it back.
            jsObject.addProperty(USER_ID, getString(USER_ID, ""));
            jsObject.addProperty(SharedPrefsHelper.GLUCOSE_UNIT, SharedPrefsHelper.getGlucoseUnits());
            jsObject.addProperty(SharedPrefsHelper.BASEVALUE, SharedPrefsHelper.getString(SharedPrefsHelper.BASEVALUE, "glucoseValue"));
            // The range goes out as one string such as "70 - 120" from getGlucoseRange;
            // setSettingsJson parses this form again through setGlucoseRange.
            jsObject.addProperty(SharedPrefsHelper.TARGETGLUCOSERANGE, SharedPrefsHelper.getGlucoseRange());
            jsObject.addProperty(SharedPrefsHelper.CARBOHYDRATE_UNIT, SharedPrefsHelper.getCarboSelection());
            jsObject.addProperty(SharedPrefsHelper.SERVINGS, SharedPrefsHelper.getServingsValue());
            jsObject.addProperty(SharedPrefsHelper.INSULIN_DOSE, SharedPrefsHelper.getInsulinValue());
            jsObject.addProperty(SharedPrefsHelper.SCANNINGOPTION, SharedPrefsHelper.getScanningOption());
            jsObject.addProperty(SharedPrefsHelper.SHOWONCALENDER, SharedPrefsHelper.getBoolean(SharedPrefsHelper.SHOWONCALENDER, false));
            jsObject.addProperty(SharedPrefsHelper.NIGHTSCOUTENABLED, SharedPrefsHelper.getBoolean(SharedPrefsHelper.NIGHTSCOUTENABLED, false));
            jsObject.addProperty(SharedPrefsHelper.NIGHTSCOUTURL, SharedPrefsHelper.getString(SharedPrefsHelper.NIGHTSCOUTURL, ""));
            jsObject.addProperty(SharedPrefsHelper.NIGHTSCOUTAPISECRET, SharedPrefsHelper.getString(SharedPrefsHelper.NIGHTSCOUTAPISECRET, ""));

            // Alarm flags are read with false as the default, so a key that was never stored
            // appears as false in the JSON.
            JsonObject bgAlarmSettings = new JsonObject();
            bgAlarmSettings.addProperty(VOICE_ALERT, SharedPrefsHelper.getBoolean(VOICE_ALERT, false));
            bgAlarmSettings.addProperty(SharedPrefsHelper.ALARMABOVE250, SharedPrefsHelper.getBoolean(SharedPrefsHelper.ALARMABOVE250, false));
            bgAlarmSettings.addProperty(SharedPrefsHelper.ALARMABOVEHIGH, SharedPrefsHelper.getBoolean(SharedPrefsHelper.ALARMABOVEHIGH, false));
            bgAlarmSettings.addProperty(SharedPrefsHelper.ALARMBELOWLOW, SharedPrefsHelper.getBoolean(SharedPrefsHelper.ALARMBELOWLOW, false));
            bgAlarmSettings.addProperty(SharedPrefsHelper.ALARMBELOW70, SharedPrefsHelper.getBoolean(SharedPrefsHelper.ALARMBELOW70, false));
            bgAlarmSettings.addProperty(SharedPrefsHelper.SPEECHALERT, SharedPrefsHelper.getBoolean(SharedPrefsHelper.SPEECHALERT, false));
            bgAlarmSettings.addProperty(SharedPrefsHelper.ALARMFASTRISE, SharedPrefsHelper.getBoolean(SharedPrefsHelper.ALARMFASTRISE, false));
            bgAlarmSettings.addProperty(SharedPrefsHelper.ALARMFASTDROP, SharedPrefsHelper.getBoolean(SharedPrefsHelper.ALARMFASTDROP, false));
            // Snooze time comes from getSnoozeTime, so a missing value is sent as 15.
            bgAlarmSettings.addProperty(SharedPrefsHelper.SNOOZETIME, SharedPrefsHelper.getSnoozeTime());
            jsObject.add(SharedPrefsHelper.BGALARMSETTINGS, bgAlarmSettings);

            // Unlike the alarm group, every notification flag defaults to true when its key was
            // never stored.
            JsonObject textNotificationSettings = new JsonObject();
            textNotificationSettings.addProperty(NOTIFYABOVE250, SharedPrefsHelper.getBoolean(NOTIFYABOVE250, true));
            textNotificationSettings.addProperty(NOTIFYABOVEHIGH, SharedPrefsHelper.getBoolean(NOTIFYABOVEHIGH, true));
            textNotificationSettings.addProperty(NOTIFYBELOWLOW, SharedPrefsHelper.getBoolean(NOTIFYBELOWLOW, true));
            textNotificationSettings.addProperty(NOTIFYBELOW70, SharedPrefsHelper.getBoolean(NOTIFYBELOW70, true));
            textNotificationSettings.addProperty(NOTIFYFASTRISE, SharedPrefsHelper.getBoolean(NOTIFYFASTRISE, true));
            textNotificationSettings.addProperty(NOTIFYFASTDROP, SharedPrefsHelper.getBoolean(NOTIFYFASTDROP, true));
            textNotificationSettings.addProperty(NOTIFYDISCONNECTION, SharedPrefsHelper.getBoolean(NOTIFYDISCONNECTION, true));
            textNotificationSettings.addProperty(NOTIFYNOREADING20MIN, SharedPrefsHelper.getBoolean(NOTIFYNOREADING20MIN, true));
            jsObject.add(TEXTNOTIFICATIONSETTINGS, textNotificationSettings);

            // Each health flag is read from the preference of the same name, defaulting to false.
            JsonObject healthData = new JsonObject();
            healthData.addProperty(HKQuantityTypeIdentifierStepCount, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierStepCount, false));
            healthData.addProperty(HKQuantityTypeIdentifierDistanceWalkingRunning, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierDistanceWalkingRunning, false));
            healthData.addProperty(HKQuantityTypeIdentifierDietaryFatTotal, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierDietaryFatTotal, false));
            healthData.addProperty(HKQuantityTypeIdentifierHeartRate, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierHeartRate, false));
            healthData.addProperty(HKQuantityTypeIdentifierBodyMass, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierBodyMass, false));
            healthData.addProperty(HKQuantityTypeIdentifierBodyFatPercentage, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierBodyFatPercentage, false));
            healthData.addProperty(HKQuantityTypeIdentifierWeight, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierWeight, false));
            healthData.addProperty(HKQuantityTypeIdentifierHydration, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierHydration, false));
            healthData.addProperty(HKCategoryTypeIdentifierSleepAnalysis, SharedPrefsHelper.getBoolean(HKCategoryTypeIdentifierSleepAnalysis, false));
            healthData.addProperty(HKQuantityTypeIdentifierExerciseTime, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierExerciseTime, false));
            healthData.addProperty(HKCorrelationTypeIdentifierFood, SharedPrefsHelper.getBoolean(HKCorrelationTypeIdentifierFood, false));
            healthData.addProperty(HKQuantityTypeIdentifierOxygenSaturation, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierOxygenSaturation, false));
            healthData.addProperty(HKCorrelationTypeIdentifierBloodPressure, SharedPrefsHelper.getBoolean(HKCorrelationTypeIdentifierBloodPressure, false));
            healthData.addProperty(HKQuantityTypeIdentifierBloodGlucose, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierBloodGlucose, false));
            healthData.addProperty(HKQuantityTypeIdentifierBodyTemperature, SharedPrefsHelper.getBoolean(HKQuantityTypeIdentifierBodyTemperature, false));
            // Electrocardiogram and basal energy are written as the literal false, not read from
            // storage, even though setSettingsJson stores both when they arrive.
            healthData.addProperty(HKDataTypeIdentifierElectrocardiogram, false);
            healthData.addProperty(HKQuantityTypeIdentifierBasalEnergyBurned, false);

            jsObject.add(SharedPrefsHelper.HEALTHDATA, healthData);
            // The snapshot is cached before it is returned. SETTING_CHANGE is left as it is, so
            // each later call rebuilds again until the flag is set false.
            setString(SETTINGS_JSON, jsObject.toString());
            return jsObject.toString();
        }else{
            // Returns the cached snapshot, or "" if none was ever built or received, for example
            // right after clearSharedPrefrence.
            return getString(SETTINGS_JSON,"");
        }
    }

    // Applies a settings JSON string to the individual keys. The raw string is cached first, so it
    // stays stored even if parsing fails. Any exception, such as a missing required field or a
    // non-numeric value, is swallowed; writes made before the failure stay in place and the rest
    // are skipped.
    public static void setSettingsJson(String settings) {
        try {
            setString(SETTINGS_JSON, settings);
            JSONObject jsObject = new JSONObject(settings);
            // Units are written before the range is applied. Because apply() updates the in-memory
            // values at once, any unit lookup during setGlucoseRange sees the new unit.
            setGlucoseUnits(jsObject.getString(GLUCOSE_UNIT));
            setString(SharedPrefsHelper.BASEVALUE, jsObject.getString(SharedPrefsHelper.BASEVALUE));
            // Passing true makes setGlucoseRange set SETTING_CHANGE, so the next getSettingsJson
            // rebuilds from the values just stored.
            setGlucoseRange(jsObject.getString(TARGETGLUCOSERANGE), true);
            setCarboSelection(jsObject.getString(CARBOHYDRATE_UNIT));
            // org.json getString turns a numeric field into its string form, so a servings value
            // of 1.5 in the JSON becomes "1.5" and then 1.5f.
            setServingsValue(Float.parseFloat(jsObject.getString(SERVINGS)));
            setInsulinValue(Float.parseFloat(jsObject.getString(INSULIN_DOSE)));
            setScanningOption(jsObject.getString(SCANNINGOPTION));
            setBoolean(SHOWONCALENDER, jsObject.getBoolean(SHOWONCALENDER));
            setBoolean(NIGHTSCOUTENABLED, jsObject.getBoolean(NIGHTSCOUTENABLED));
            setString(NIGHTSCOUTURL, jsObject.getString(NIGHTSCOUTURL));
            setString(NIGHTSCOUTAPISECRET, jsObject.getString(NIGHTSCOUTAPISECRET));

            // Each nested group is optional and an absent group leaves its keys untouched. Inside
            // a present group every listed field is required, or the getter throws and the
            // remaining writes are skipped.
            if (jsObject.has(BGALARMSETTINGS)) {
                JSONObject bgAlarmSettings = jsObject.getJSONObject(BGALARMSETTINGS);
                setBoolean(VOICE_ALERT, bgAlarmSettings.getBoolean(VOICE_ALERT));
                setBoolean(ALARMABOVE250, bgAlarmSettings.getBoolean(ALARMABOVE250));
                setBoolean(ALARMABOVEHIGH, bgAlarmSettings.getBoolean(ALARMABOVEHIGH));
                setBoolean(ALARMBELOWLOW, bgAlarmSettings.getBoolean(ALARMBELOWLOW));
                setBoolean(ALARMBELOW70, bgAlarmSettings.getBoolean(ALARMBELOW70));
                setBoolean(SPEECHALERT, bgAlarmSettings.getBoolean(SPEECHALERT));
                setBoolean(ALARMFASTRISE, bgAlarmSettings.getBoolean(ALARMFASTRISE));
                setBoolean(ALARMFASTDROP, bgAlarmSettings.getBoolean(ALARMFASTDROP));
                // Snooze is stored with setInt directly, not through setSnoozeTime, so this line
                // does not touch SETTING_CHANGE.
                setInt(SNOOZETIME, bgAlarmSettings.getInt(SNOOZETIME));
            }

            if (jsObject.has(TEXTNOTIFICATIONSETTINGS)) {
                JSONObject textNotificationSettings = jsObject.getJSONObject(TEXTNOTIFICATIONSETTINGS);
                setBoolean(NOTIFYABOVE250, textNotificationSettings.getBoolean(NOTIFYABOVE250));
                setBoolean(NOTIFYABOVEHIGH, textNotificationSettings.getBoolean(NOTIFYABOVEHIGH));
                setBoolean(NOTIFYBELOWLOW, textNotificationSettings.getBoolean(NOTIFYBELOWLOW));
                setBoolean(NOTIFYBELOW70, textNotificationSettings.getBoolean(NOTIFYBELOW70));
                setBoolean(NOTIFYFASTRISE, textNotificationSettings.getBoolean(NOTIFYFASTRISE));
                setBoolean(NOTIFYFASTDROP, textNotificationSettings.getBoolean(NOTIFYFASTDROP));
                setBoolean(NOTIFYDISCONNECTION, textNotificationSettings.getBoolean(NOTIFYDISCONNECTION));
                setBoolean(NOTIFYNOREADING20MIN, textNotificationSettings.getBoolean(NOTIFYNOREADING20MIN));
            }

            if (jsObject.has(HEALTHDATA)) {
                JSONObject healthData = jsObject.getJSONObject(HEALTHDATA);
                setBoolean(HKQuantityTypeIdentifierStepCount, healthData.getBoolean(HKQuantityTypeIdentifierStepCount));
                setBoolean(HKQuantityTypeIdentifierDistanceWalkingRunning, healthData.getBoolean(HKQuantityTypeIdentifierDistanceWalkingRunning));
                setBoolean(HKQuantityTypeIdentifierDietaryFatTotal, healthData.getBoolean(HKQuantityTypeIdentifierDietaryFatTotal));
                setBoolean(HKQuantityTypeIdentifierHeartRate, healthData.getBoolean(HKQuantityTypeIdentifierHeartRate));
                setBoolean(HKQuantityTypeIdentifierBodyMass, healthData.getBoolean(HKQuantityTypeIdentifierBodyMass));
                setBoolean(HKQuantityTypeIdentifierBodyFatPercentage, healthData.getBoolean(HKQuantityTypeIdentifierBodyFatPercentage));
                setBoolean(HKQuantityTypeIdentifierWeight, healthData.getBoolean(HKQuantityTypeIdentifierWeight));
                setBoolean(HKCorrelationTypeIdentifierFood, healthData.getBoolean(HKCorrelationTypeIdentifierFood));
                setBoolean(HKQuantityTypeIdentifierBloodGlucose, healthData.getBoolean(HKQuantityTypeIdentifierBloodGlucose));
                // This group also reads the electrocardiogram and basal energy flags, which
                // getSettingsJson always sends as false.
                setBoolean(HKDataTypeIdentifierElectrocardiogram, healthData.getBoolean(HKDataTypeIdentifierElectrocardiogram));
                setBoolean(HKCorrelationTypeIdentifierBloodPressure, healthData.getBoolean(HKCorrelationTypeIdentifierBloodPressure));
                setBoolean(HKQuantityTypeIdentifierBodyTemperature, healthData.getBoolean(HKQuantityTypeIdentifierBodyTemperature));
                setBoolean(HKQuantityTypeIdentifierOxygenSaturation, healthData.getBoolean(HKQuantityTypeIdentifierOxygenSaturation));
                setBoolean(HKQuantityTypeIdentifierBasalEnergyBurned, healthData.getBoolean(HKQuantityTypeIdentifierBasalEnergyBurned));
                setBoolean(HKQuantityTypeIdentifierHydration, healthData.getBoolean(HKQuantityTypeIdentifierHydration));
                setBoolean(HKCategoryTypeIdentifierSleepAnalysis, healthData.getBoolean(HKCategoryTypeIdentifierSleepAnalysis));
                setBoolean(HKQuantityTypeIdentifierExerciseTime, healthData.getBoolean(HKQuantityTypeIdentifierExerciseTime));
            }
        } catch (Exception e) {

        }
    }
    // Reads an integer list stored as one string whose elements are joined by a fixed separator. A
    // missing key gives "", which TextUtils.split turns into an empty array and so an empty list.
    // For example, a stored "3", separator, "10" gives [3, 10].
    public static ArrayList<Integer> getListInt(String key){
        String[] myList = TextUtils.split(getSharedPreferences().getString(key, ""), "‚‗‚");
        ArrayList<String> arrayToList = new ArrayList<String>(Arrays.asList(myList));
        ArrayList<Integer> newList = new ArrayList<Integer>();

        // Integer.parseInt throws NumberFormatException on any piece that is not an integer, such
        // as a value stored under the key by other means.
        for(String item : arrayToList)
            newList.add(Integer.parseInt(item));

        return newList;
    }
    // Stores an integer list as a string, joining each element with the same separator getListInt
    // splits on, so [3, 10] reads back as [3, 10] and an empty list is stored as "".
    public static void setListInt(String key, ArrayList<Integer> intList) {
        Integer[] myIntList = intList.toArray(new Integer[intList.size()]);
        getSharedPreferences().edit().putString(key, TextUtils.join("‚‗‚", myIntList)).apply();
    }

    /**
     * Stores new long value to Shared Preferences file and applies changes
     * @param key Key string for new value
     * @param value long to be added to Shared Preferences
     */
    public static void setLong(String key, long value) {
        // apply() updates the in-memory map at once and writes the file in the background, so a
        // get right after any setter in this class already sees the new value.
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    // temp is the value returned when the key is absent.
    public static long getLong(String key, long temp) {
        return getSharedPreferences().getLong(key, temp);
    }

    /**
     * Stores new boolean value to Shared Preferences file and applies changes
     * @param key Key string for new value
     * @param value boolean to be added to Shared Preferences
     */
    public static void setBoolean(String key, boolean value) {
        // The ALARMDISMISSED branch first turns the voice alert off. That call sets SETTING_CHANGE
        // through setBoolean, which only recurses once because that key differs. The dismissed
        // flag itself is stored with the caller's value in both branches.
        if(SharedPrefsHelper.ALARMDISMISSED.equals(key)){
            SharedPrefsHelper.setSoundOn(false);
            getSharedPreferences().edit().putBoolean(key, value).apply();
        }else{
            getSharedPreferences().edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Returns stored boolean value using specified key or specified default value
     * @param key Key string for value to be returned
     * @param defaultValue boolean value to be returned if specified key does not exist
     * @return value stored in Shared Preferences file or defaultValue if key does not exist
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Stores new String value to Shared Preferences file and applies changes
     * @param key Key string for new value
     * @param value String to be added to Shared Preferences
     */
    public static void setString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * Returns stored String value using specified key or specified default value
     * @param key Key string for value to be returned
     * @param defaultValue string to be returned if specified key does not exist
     * @return value stored in Shared Preferences file or defaultValue if key does not exist
     */
    public static String getString(String key, String defaultValue) {
        // For the Nightscout URL the caller's defaultValue is ignored and "" is used instead, so a
        // missing URL always reads as "".
        if(SharedPrefsHelper.NIGHTSCOUTURL.equals(key)) {
            String url = getSharedPreferences().getString(SharedPrefsHelper.NIGHTSCOUTURL, "");
            // Only one trailing slash is removed: a stored "abc/" reads as "abc", and "abc//"
            // reads as "abc/". The value on disk is not changed.
            if(url != null && url.length() > 0 && url.substring(url.length()-1).equalsIgnoreCase("/"))
                url = url.substring(0,url.length()-1);
            return url;
        }else{
            return getSharedPreferences().getString(key, defaultValue);
        }
    }

    /**
     * Stores new int value to Shared Preferences file and applies changes
     * @param key Key string for new value
     * @param value int to be added to Shared Preferences
     */
    public static void setInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Returns stored int value using specified key or specified default value
     * @param key Key string for value to be returned
     * @param defaultValue int to be returned if specified key does not exist
     * @return int stored in Shared Preferences file or defaultValue if key does not exist
     */
    public static int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static void setFloat(String key, float value) {
        getSharedPreferences().edit().putFloat(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    // Stores the snooze minutes and marks the settings dirty. getSnoozeTime returns 15 until this
    // has been called.
    public static void setSnoozeTime(int mins){
        getSharedPreferences().edit().putInt(SNOOZETIME, mins).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static int getSnoozeTime(){
        return getSharedPreferences().getInt(SNOOZETIME, 15);
    }

    public static void setScanningOption(String scanningOption){
        getSharedPreferences().edit().putString(SCANNINGOPTION, scanningOption).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getScanningOption(){
        // "Mobile" is returned until a scanning option is stored.
        return getSharedPreferences().getString(SCANNINGOPTION, "Mobile");
    }

    // The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
    public static void setGender(Boolean value){
        getSharedPreferences().edit().putBoolean(GENDER, value).apply();
        // Like every profile setter below, this raises SETTING_CHANGE even though the field is not
        // part of the JSON built by getSettingsJson, so any profile edit makes the next
        // getSettingsJson call rebuild.
        setBoolean(SETTING_CHANGE,true);
    }

    public static boolean getGender(){
        return getSharedPreferences().getBoolean(GENDER, false);
    }

    public static void setCity(String value){
        getSharedPreferences().edit().putString(CITY, value).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getCity(){
        return getSharedPreferences().getString(CITY, "");
    }

    public static void setState(String value){
        getSharedPreferences().edit().putString(STATE, value).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getState(){
        return getSharedPreferences().getString(STATE, "");
    }

    public static void setZipCode(String value){
        getSharedPreferences().edit().putString(ZIP_CODE, value).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getZipCode(){
        return getSharedPreferences().getString(ZIP_CODE, "");
    }

    public static void setAddress(String value){
        getSharedPreferences().edit().putString(ADDRESS, value).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getAddress(){
        return getSharedPreferences().getString(ADDRESS, "");
    }

    public static void setAvatar(String value){
        getSharedPreferences().edit().putString(AVATAR, value).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getAvatar(){
        return getSharedPreferences().getString(AVATAR, "");
    }

    public static void setPhone(String value){
        getSharedPreferences().edit().putString(PHONE, value).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getPhone(){
        return getSharedPreferences().getString(PHONE, "");
    }

    // Boolean parameter, so a null argument fails on unboxing just as in setGender.
    public static void setHealthkitAccess(Boolean value){
        getSharedPreferences().edit().putBoolean(HEALTHKIT_ACCESS, value).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static boolean getHealthkitAccess(){
        return getSharedPreferences().getBoolean(HEALTHKIT_ACCESS, false);
    }

    public static void setGlucoseUnits(String value){
        // An empty string is stored as GlucoseUtil.MG_DL; a null value throws on isEmpty() before
        // anything is written.
        getSharedPreferences().edit().putString(GLUCOSE_UNIT, (value.isEmpty() ? GlucoseUtil.MG_DL : value)).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    // Normalises the stored unit. Only a case-insensitive match of GlucoseUtil.MMOL_L returns
    // MMOL_L; anything else, including a missing key, returns MG_DL.
    public static String getGlucoseUnits(){
        try {
            String str = getSharedPreferences().getString(GLUCOSE_UNIT, GlucoseUtil.MG_DL);
            if(str != null && str.equalsIgnoreCase(GlucoseUtil.MMOL_L))
                return GlucoseUtil.MMOL_L;
            else
                return GlucoseUtil.MG_DL;
        }catch (Exception ex){
            // A value stored under GLUCOSE_UNIT with a non-string type makes getString throw
            // ClassCastException, which lands here and falls back to MG_DL.
            return GlucoseUtil.MG_DL;
        }
    }

    // A zero argument is skipped, so a parsed bound of 0 leaves the old minimum in place. Non-zero
    // values are stored after unitsToMGDL.
    private static void setMinGlucose(float value){
        if(value != 0)
            getSharedPreferences().edit().putFloat(GLUCOSE_MIN, GlucoseUtil.unitsToMGDL(value)).apply();
    }

    public static float getMinGlucose(){
        try {
            // The default 70 goes through toUnits just like a stored value, so a never-set minimum
            // is reported on the same scale as a set one.
            return GlucoseUtil.toUnits(getSharedPreferences().getFloat(GLUCOSE_MIN, 70));
        }catch (ClassCastException ex){
            // If the key holds a non-float type, the same default of 70 is converted and returned.
            return GlucoseUtil.toUnits(70f);
        }
    }

    // Mirrors setMinGlucose: a zero argument leaves the stored maximum unchanged.
    private static void setMaxGlucose(float value){
        if(value != 0)
            getSharedPreferences().edit().putFloat(GLUCOSE_MAX, GlucoseUtil.unitsToMGDL(value)).apply();
    }

    public static float getMaxGlucose(){
        try {
            // The default maximum is 120 before conversion through toUnits.
            return GlucoseUtil.toUnits(getSharedPreferences().getFloat(GLUCOSE_MAX, 120));
        }catch (ClassCastException ex){
            return GlucoseUtil.toUnits(120f);
        }
    }

    // Builds the "min - max" text. Under MMOL_L the raw floats are concatenated; any other unit
    // formats both ends through GlucoseUtil.getValueString.
    public static String getGlucoseRange(){
        String str = getSharedPreferences().getString(GLUCOSE_UNIT, GlucoseUtil.MG_DL);
        if(str != null && str.equalsIgnoreCase(GlucoseUtil.MMOL_L))
            return getMinGlucose() + " - " + getMaxGlucose();
        else
            return GlucoseUtil.getValueString(getMinGlucose()) + " - " + GlucoseUtil.getValueString(getMaxGlucose());
    }

    // Always formats both ends through getValueString, whatever the stored unit.
    public static String getWearGlucoseRange(){
        return GlucoseUtil.getValueString(getMinGlucose()) + " - " + GlucoseUtil.getValueString(getMaxGlucose());
    }

    // Parses text such as "70 - 180 mg/dL" into the stored limits. Input without "-" returns with
    // nothing changed. The bounds are clamped on the unitsToMGDL scale, and a non-numeric part
    // throws NumberFormatException before any limit is written.
    public static void setGlucoseRange(String value, boolean isSwitchValue) {
        String[] range;
        if (value.contains("-")) {
            range = value.split("-");
        } else {
            return;
        }
        // With a single "-", "70 - 180 mg/dL" gives lower "70 " and higher " 180 mg/dL". Any parts
        // after a second "-" are ignored, and fewer than two parts (input ending in "-") throws
        // ArrayIndexOutOfBoundsException.
        String lower = range[0];
        String higher = range[1];

        // Only the upper part is stripped of a unit suffix: " 180 mg/dL" is trimmed and cut at the
        // first space to "180". The lower part is only trimmed later.
        if (higher.toLowerCase().contains("m"))
            higher = higher.trim().split(" ")[0];

        //checking value < 50
        if (GlucoseUtil.unitsToMGDL(Float.parseFloat(lower.trim())) < 50) {
            // If the lower value maps below 50 through unitsToMGDL, it is replaced by the text of
            // toUnits(50f), which is parsed again just below.
            lower = String.valueOf(GlucoseUtil.toUnits(50f));
        }

        //checking value > 270
        if (GlucoseUtil.unitsToMGDL(Float.parseFloat(higher.trim())) > 270) {
            // If the upper value maps above 270, it is replaced by the text of toUnits(270f).
            higher = String.valueOf(GlucoseUtil.toUnits(270f));
        }

        // Min is written before max, each through a setter that skips zero, so "0 - 150" updates
        // only the maximum.
        setMinGlucose(Float.parseFloat(lower.trim()));
        setMaxGlucose(Float.parseFloat(higher.trim()));
        // The flag takes the caller's value, so calling with false clears SETTING_CHANGE even if
        // other setters had set it.
        setBoolean(SETTING_CHANGE,isSwitchValue);
    }

    public static void setSoundOn(boolean isOn) {
        // Writes VOICE_ALERT directly rather than through setBoolean, which keeps this from
        // touching the ALARMDISMISSED branch.
        getSharedPreferences().edit().putBoolean(VOICE_ALERT, isOn).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static boolean isSoundOn() {
        return getSharedPreferences().getBoolean(VOICE_ALERT,false);
    }

    // Stores servings. The getter falls back to 1f when none is stored.
    public static void setServingsValue(float _servings) {
        getSharedPreferences().edit().putFloat(SERVINGS, _servings).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static float getServingsValue() {
        return getSharedPreferences().getFloat(SERVINGS,1f);
    }

    public static void setCarboSelection(String carboText) {
        // An empty string leaves the stored unit unchanged, but SETTING_CHANGE is still set. The
        // getter falls back to "grams".
        if (!carboText.isEmpty())
            getSharedPreferences().edit().putString(CARBOHYDRATE_UNIT, carboText).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static String getCarboSelection() {
        return getSharedPreferences().getString(CARBOHYDRATE_UNIT,"grams");
    }

    public static void setInsulinValue(float _insulin) {
        getSharedPreferences().edit().putFloat(INSULIN_DOSE, _insulin).apply();
        setBoolean(SETTING_CHANGE,true);
    }

    public static float getInsulinValue() {
        // Insulin dose falls back to 0.1f when none is stored.
        return getSharedPreferences().getFloat(INSULIN_DOSE,0.1f);
    }

    public static void setUserType(String value){
        getSharedPreferences().edit().putString(USER_TYPE, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getUserType(){
        return getSharedPreferences().getString(USER_TYPE, "");
    }


    public static void setFirstName(String value){
        getSharedPreferences().edit().putString(FIRST_NAME, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getFirstName(){
        return getSharedPreferences().getString(FIRST_NAME, "");
    }

    public static void setLastName(String value){
        getSharedPreferences().edit().putString(LAST_NAME, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getLastName(){
        return getSharedPreferences().getString(LAST_NAME, "");
    }

    public static void setEmail(String value){
        getSharedPreferences().edit().putString(EMAIL, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getEmail(){
        return getSharedPreferences().getString(EMAIL, "");
    }

    public static void setDob(String value){
        getSharedPreferences().edit().putString(DOB, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getDob(){
        return getSharedPreferences().getString(DOB, "");
    }

    public static void setCountry(String value){
        getSharedPreferences().edit().putString(COUNTRY, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getCountry(){
        return getSharedPreferences().getString(COUNTRY, "");
    }

    private static final String DEVICE_ID = "device_id";
    public static void setDeviceId(String value){
        getSharedPreferences().edit().putString(DEVICE_ID, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getDeviceId(){
        return getSharedPreferences().getString(DEVICE_ID, "");
    }

    public static void setLoginToken(String value){
        getSharedPreferences().edit().putString(LOGIN_TOKEN, value).apply();
        setBoolean(SETTING_CHANGE, true);
    }

    public static String getLoginToken(){
        return getSharedPreferences().getString(LOGIN_TOKEN, "");
    }

    // Stores the serial number. When it differs from the stored one (a missing value counts as
    // ""), CALIBRATIONVALUE is first reset to 0. Unlike most setters here, this one does not set
    // SETTING_CHANGE.
    public static void setSerialNumber(String value){
        try{
            // Any exception in the comparison, such as the key holding a non-string type, is
            // swallowed, and the new value is still stored below.
            if(!getSharedPreferences().getString(SERIAL_NUMBER, "").equals(value))
                setInt(CALIBRATIONVALUE, 0);
        }catch (Exception ex){}
        getSharedPreferences().edit().putString(SERIAL_NUMBER, value).apply();
    }

    public static String getSerialNumber(){
        return getSharedPreferences().getString(SERIAL_NUMBER, "");
    }


    /*
    WARNING!!!!
    Deletes all shared preferences data except the theme
     */
    public static void clearSharedPrefrence() {
        // The theme is read before the clear, because the clear also removes it; 222 is used if
        // none was stored.
        int theme = SharedPrefsHelper.getInt(THEME, 222);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // clear() wipes every key in the file, including SETTING_CHANGE and SETTINGS_JSON, so
        // getSettingsJson afterwards returns "".
        editor.clear();
        editor.apply();
        // Edits are applied in order, so this put lands after the clear and the theme survives.
        setInt(THEME, theme);
    }

    // Writes through the given Context instead of MyApplication.appContext, but with the same file
    // name and mode, so the value sits in the shared file and is removed by clearSharedPrefrence.
    public static void setSendByteID(Context context, int sendByteID) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        edit.putInt(SEND_BYTE_ID, sendByteID);
        edit.apply();
    }

    public static int getSendByteID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // -1 means no send byte ID has been stored since the last clear.
        return preferences.getInt(SEND_BYTE_ID, -1);
    }

}
