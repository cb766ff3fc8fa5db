/*
 * Holds app-wide constants that other classes read: glucose limits and unit conversion factors,
 * request and notification codes, device error and battery codes, time spans in milliseconds, API
 * and wearable key names, fragment tags, sensor type names and hex-encoded sample sensor data.
 * There is no state or behaviour; BluConBLEHelper, for one, switches on the error codes here to
 * pick a message.
 */
package com.ralrobex.champions.common;

/**
 * Every member is a static final primitive or String set from a literal, so each is a compile-time
 * constant: users get the value copied in when they are built, and a change here only reaches them
 * once they are rebuilt.
 */
public class Defines {
    public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
    public static final String NONE = "None";
    public static final String mobile = "Mobile";
    public static final String watch = "Android Watch";
    public static final int HYPER_GLYCEMIA = 170, HYPO_GLYCEMIA = 70;
    public static final String OOPALGO ="oopAlgo";
    /**
     * CODE_SUCCESS shares the value 0 with LOW, BREAKFAST, FOOD and TYPE_HISTORY; they belong to
     * separate groups, so compare each only against its own group.
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 0x1111 is hex, 4369 in decimal, so it does not equal TEST_NOTIF, which is decimal 1111.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 0x1111;
    public static final String NOTE = "note";
    public static final String SCAN = "scan";
    public static final String HOME = "home";
    public static final String HISTORY = "history";
    public static final String CALIBRATEDVALUE = "calibratedValue";
    public static final String GLUCOSEVALUE = "glucoseValue";
    /**
     * Level codes run LOW 0, MEDIUM 1, HIGH 2, though declared out of that order.
     */
    public static final int MEDIUM = 1;
    public static final int HIGH = 2;
    public static final int LOW = 0;
    /**
     * ERR_NXP_CONFIG belongs with the error codes further down; codes used as case labels in one
     * switch must stay distinct, because Java rejects duplicate labels.
     */
    public static final int ERR_NXP_CONFIG = 4;
    /**
     * 505 follows straight after the sensor state codes 501 to 504 declared below.
     */
    public static final int NOT_DETERMINED = 505;
    public static final String NEWNOTE = "newNote";
    public static final String ENTRIES = "entries";
    public static final int UPDATE_NIGHTRIDER = 1006;
    public static final int DO_CALIBRATION               = 1005;

    // notification ids
    public static final int OUT_RANGE_NOTI_ID            = 1234 ;
    /**
     * With OUT_RANGE_NOTI_ID these ids run 1234 to 1239; Android replaces a shown notification
     * that has the same id, so each kind keeps its own number to appear alongside the others.
     */
    public static final int DEVICE_POS_NOTI_ID           = 1235 ;
    public static final int DISCONNECT_NOTI_ID           = 1236;
    public static final int LESS_THAN_70_NOTI_ID         = 1237;
    public static final int RAPID_CHANGE_NOTI_ID         = 1238;
    public static final int TRYING_TO_READ_WAIT          = 1239;
    /**
     * TEST_NOTIF is decimal 1111, outside the 1234 to 1239 run and unequal to
     * PERMISSION_REQUEST_LOCATION.
     */
    public static final int TEST_NOTIF                   = 1111;
    public static final double LOWESTMMOL1 = 0.0;
    /**
     * Two mg/dL bound pairs, 59 to 117 and 100 to 256, which overlap from 100 to 117.
     */
    public static final int LOWESTMGDL1 = 59;
    public static final int HIGHESTMGDL1 = 117;
    public static final int LOWESTMGDL2 = 100;
    public static final int HIGHESTMGDL2 = 256;
    /**
     * mg/dL = mmol/L × 18.0182, so 5.5 mmol/L gives about 99.1 mg/dL.
     */
    public static final double MMOLL_TO_MGDL = 18.0182;
    /**
     * The reciprocal of MMOLL_TO_MGDL: 18.0182 × 0.0554994394556615 ≈ 1.0000, and 100 mg/dL × this
     * ≈ 5.55 mmol/L.
     */
    public static final double MGDL_TO_MMOLL = 0.0554994394556615;
    public static final int BREAKFAST = 0;
    public static final int LUNCH = 1;
    public static final int DINNER = 2;
    public static final int FOOD = 0;
    /**
     * EXERCISE and SNACK both equal 3, so a switch cannot hold a case for each and a stored 3
     * cannot tell them apart by value alone.
     */
    public static final int EXERCISE = 3;
    public static final int SNACK = 3;
    public static final int BLOOD_GLUCOSE = 5;
    public static final int COMMENTS = 4;
    /**
     * Path constants begin with a slash, so they are joined to a base without adding one.
     */
    public static final String SEND_HISTORY_PATH = "/send-history";
    public static final String HISTORY_DATA_PATH = "/historydata";
    public static final String NOTESHISTORY_DATA_PATH = "/noteshistorydata";
    public static final String GRAMS = "grams";
    public static final int CALORIEKING = 7;
    public static final int MEDICINE = 6;
    public static final int DRINK = 8;
    public static final int TYPE_HISTORY = 0;
    public static final int TYPE_NOTE = 1;

    // sensor actions
    public static final String FATAL_ERROR_BAD_ARGUMENTS =
            "FATAL_ERROR_BAD_ARGUMENTS";
    /**
     * Each sensor action string equals its own constant name, so a received action matches with
     * equals on these values.
     */
    public static final String RESCAN_SENSOR_BAD_CRC =
            "RESCAN_SENSOR_BAD_CRC";
    public static final String TERMINATE_SENSOR_CORRUPT_PAYLOAD =
            "TERMINATE_SENSOR_CORRUPT_PAYLOAD";
    public static final String TERMINATE_SENSOR_ERROR_TERMINATED_STATE =
            "TERMINATE_SENSOR_ERROR_TERMINATED_STATE";
    public static final String TERMINATE_SENSOR_NORMAL_TERMINATED_STATE =
            "TERMINATE_SENSOR_NORMAL_TERMINATED_STATE";
    public static final String RESTART_SENSOR_STORAGE_STATE =
            "RESTART_SENSOR_STORAGE_STATE";
    // error codes
    public static final int ERR_NXP_START_DISC            = 5;
    public static final int ERR_NXP_UNKNOWN_TARGET        = 6;
    public static final int ERR_NXP_WRONG_DISC            = 7;
    public static final int ERR_PROT_UNKNOWN_COMMAND      = 8;
    public static final int ERR_PROT_OUT_OF_ORDER_COMMAND = 9;
    public static final int ERR_TOO_MANY_CMDS             = 10;
    public static final int ERR_PATCH_NOT_FOUND           = 15;
    public static final int ERR_PATCH_READ_ERR            = 17;
    public static final int ERR_PROTO_SECURITY_RX_ERR     = 18;
    public static final int ERR_PROTO_SECURITY_TX_ERR     = 19;
    public static final int ERR_PROTO_TIMEOUT_ERR         = 20;
    /**
     * Declared last but lowest of the error codes at 3.
     */
    public static final int ERR_NXP_CONNECT = 3;

    public static final int SPEAK_CODE = 126;

    // battery status responses
    public static final int    RSP_CMD_BATTERY_LOW     = 2;
    /**
     * Battery codes mix decimal 2 with hex 0xDB (219), 0xAA (170) and 0x88 (136); all are plain
     * int values.
     */
    public static final int RSP_CMD_BATTERY_DEAD    = 0xDB;
    public static final int RSP_CMD_BATTERY_GOOD    = 0xAA;
    public static final int RSP_CMD_BATTERY_UNKNOWN = 0x88;

    // device states
    public static final int SENSOR_LIVE = 501;
    /**
     * With SENSOR_LIVE these states run 501 to 504, and NOT_DETERMINED takes 505.
     */
    public static final int SENSOR_EXPIRED = 502;
    public static final int SENSOR_NOT_STARTED = 503;
    public static final int SENSOR_UNKNOWN = 504;

    /**
     * 86399999 is 24 × 3,600,000 − 1, one millisecond short of a full day, unlike the exact spans
     * below.
     */
    public static final long miliesfor24Hours = 86399999;
    /**
     * 6 × 3,600,000; the 12-hour span below is twice this.
     */
    public static final long millisecondsFor6hour = 21600000;
    public static final long millisecondsFor12hour = 43200000;
    public static final String validateToken = "validateToken";
    public static final String postReading = "postReading";
    public static final String postNotes = "postNotes";
    /**
     * Unlike the camelCase API names around it, this value is hyphenated as "save-events".
     */
    public static final String saveevents = "save-events";
    public static final String getBatteryCalibrationData = "getBatteryCalibrationData";
    public static final String updateProfile = "updateProfile";

    // default dummy sensor data
    public static final String dummyBytes="0ad54551b380c28c903ece3a43e0f7c661f9a6d93f153df9af7a02843a7c57721b057d18c06d2b2a295f00eae1af74663fc6ba8beb5c4643c80d1fe580aeb355273eac7976386dd39dc0e6c7e05ea41bbda3ec2228c7bfa094971f143eaf93c447a490cb4c1cc46cd1b479bb196420161175f256f48f342fd412a636f1901f3d573eaf25f7f4cedd6363531f95329f96b1a3aab638c6a13a3e896da18e2bb16aaef111875a30def2c2ba1857ae57fb94e16be9b3449fe381b5ff64e219bdaf8cd603b78e57c0e6390091bdff5f95424190519551b252f77860de4475ae565df01b1d03f6a16d2382e346101482858bcebd02e86134764cad0815100fe1d278fdae5ae5d3b3b3ac7d2142ef05d8d168f901c34ce36c38bd0e7eec3ae8e50c7fc9665a7b6b51bd8c90b1cc8f1a0c472918e40c9750e02ca823b5e6c196d72fdf2fdf084f3222793c3ee9e501c694100f820c43e56db6bb3177";
    /**
     * The UID holds 16 hex digits (8 bytes) and the info 12 (6 bytes); dummyLibreSN repeats the
     * same 12-digit string as dummyPatchInfo.
     */
    public static final String dummyPatchUid ="7ac1880400a007e0";
    public static final String dummyPatchInfo ="e5000302100b";
    public static final String dummyLibreSN ="e5000302100b";

    // Libre 2 Europe dummy data
    public static final String dummyLibre2EuropeBytes = "8c0d09b89ec37817333b0ad76ea34d5dc2fc623412568762ff39235ef85a831831b583d5d8abb49c00e5e759bb8385da5fe4174cf67ad243a2bdee28d0e02ee30a8403066f14a06ff5904800e7783815941327ef30ad62160817604d3008bfd8bf48e6e693b19a64203edd9c1efb77007ef5c56ffa281f336c70d31bb83d0137878777c277f3355983d7a7ab1db11e1fa836575a814c5312312eab3c7f68ce4ec55c91b766f363dbc40d16c39e9accd46ecccc2eb5805ca59650e40aa07edda3d098ff1a6309d13d0d36d861aea6bd6544e3159d4891b8487927b9994ac1ef36caa4c01561e8d90685f5e4584a062341e4a9148dfde1be7559acc5f761790d79c5f351c9b43052ed38e35de9ec42da971e7af118ecc3c78a2d45a272bca72de5e2eb6be5e11eba1c3d6d479edde0583ceca70f46b686a40e31cb1e180c8c200b2fdcbb4962ee44dbe251c6bee0876a6713f822ddc654749a";
    public static final String dummyLibre2EuropePatchUid = "ebc1630000a407e0";
    public static final String dummyLibre2EuropePatchInfo = "9d083001b415";
    /**
     * This serial is alphanumeric rather than hex like the other fields of the set.
     */
    public static final String dummyLibre2EuropeLibreSN = "1MH000RY1XD";

    // dummy data for Libre 14 days sensor
    public static final String dummyLibre14Bytes = "0ad54551b380c28c903ece3a43e0f7c661f9a6d93f153df9af7a02843a7c57721b057d18c06d2b2a295f00eae1af74663fc6ba8beb5c4643c80d1fe580aeb355273eac7976386dd39dc0e6c7e05ea41bbda3ec2228c7bfa094971f143eaf93c447a490cb4c1cc46cd1b479bb196420161175f256f48f342fd412a636f1901f3d573eaf25f7f4cedd6363531f95329f96b1a3aab638c6a13a3e896da18e2bb16aaef111875a30def2c2ba1857ae57fb94e16be9b3449fe381b5ff64e219bdaf8cd603b78e57c0e6390091bdff5f95424190519551b252f77860de4475ae565df01b1d03f6a16d2382e346101482858bcebd02e86134764cad0815100fe1d278fdae5ae5d3b3b3ac7d2142ef05d8d168f901c34ce36c38bd0e7eec3ae8e50c7fc9665a7b6b51bd8c90b1cc8f1a0c472918e40c9750e02ca823b5e6c196d72fdf2fdf084f3222793c3ee9e501c694100f820c43e56db6bb3177";
    /**
     * The 14-day UID, info and serial repeat the values of the default set above.
     */
    public static final String dummyLibre14PatchUid = "7ac1880400a007e0";
    public static final String dummyLibre14PatchInfo = "e5000302100b";
    public static final String dummyLibre14LibreSN = "e5000302100b";

    // Libre 2 US dummy data
    public static final String dummyLibre2USBytes = "4c4c101a03000000000000000000000000000000000000003fd602174604000858033704001c5803a704001819039404000419038a0408321903830400681903730400441903660400341903610400f058035c0408ba5803540400ac58034d04009c58034904007c58034504006458033d04084a58033504004458035103002c9c026803001c9c02960300c4da02610400ac19031605006c19033c05008cda02c104008c1903ec04004c57035f0500245803bc0500f4570341060070570353060020da02170600541903290600ac570399060004da022206009cda02610500f01803dc040090da02410400389b020f040812da027d04006c1903ea0400589703630400f058039a0300f4da028b030070da02b80300989b023204003c9c029c040078da028204004c9c02600400f05c02d70300f45c028b0300705d0242030000517c3902870a0e51140396805a00cda606631a0000e2b968";
    public static final String dummyLibre2USPatchUid = "bcef500100a407e0";
    /**
     * This set defines bytes, UID and info but has no serial constant.
     */
    public static final String dummyLibre2USPatchInfo = "760939023312";
    // EC2 emulator api
    public static final String sendBytes = "send-bytes";
    public static final String getResponse = "get-response";
    /**
     * SECOND_IN_MS is an int while the spans are long; an int product overflows past 2,147,483,647
     * ms, about 24.8 days, so a longer span built from it needs a long operand.
     */
    public static final int SECOND_IN_MS = 1000; //second
    /**
     * 60 × 1000; the 5-minute value is 5 × 60,000 and the hour 60 × 60,000.
     */
    public static final long millisecondsFor1Minutes = 60000;
    public static final long millisecondsFor5Minutes = 300000;
    public static final long millisecondsFor1hour = 3600000;
    // log
    public static final String LOG_VERBOSE = "logVerbose";
    public static final String LOG_ERROR = "logError";
    /**
     * 3 × 3,600,000.
     */
    public static final long millisecondsFor3hour = 10800000;
    public static final String LIBRE = "Libre";
    /**
     * Sensor type names carry spaces and, for LIBRE2CAAUS, a slash, so anything matched against
     * them needs the exact text.
     */
    public static final String LIBRE14 = "Libre 14 days";
    public static final String LIBRE2 = "Libre 2";
    public static final String LIBREPRO = "Libre Pro H";
    public static final String LIBRE2US = "Libre 2 US";
    public static final String LIBRE2EU = "Libre 2 Europe";
    public static final String LIBRE2CAAUS = "Libre 2 CA/AUS";
    public static final String MMOL_L = "mmol/L";
    public static final String hashKey = "YOUR_HASH_KEY";
    /**
     * Tag strings for the note dialog fragments.
     */
    public static final String FOODDIALOGFG = "FoodDialogFg";
    public static final String DRINKDIALOGFRAGMENT = "DrinkDialogFragment";
    public static final String MEDICINEDIALOGFRAGMENT = "MedicineDialogFragment";
    public static final String COMMENTDIALOGFRAGMENT = "CommentDialogFragment";
    /**
     * Most status strings join two parts with '|'; sensorReady, which ends in a space after the
     * colon, and sensorWarmUp have none.
     */
    public static final String sensorReady = "Ends In : ";
    public static final String sensorStarting = "Sensor|Starting";
    public static final String sensorExpired = "Sensor|Expired";
    public static final String sensorFailure = "Sensor|Failure";
    public static final String sensorUnknown = "Sensor|Unknown";
    public static final String sensorWarmUp = "warmUP";
    public static final String sensorNotYetStarted = "Sensor|Not Yet Started";
    public static final String sensorShutdown ="Sensor|Shutdown";

    /**
     * 20 × 60,000; the 30-minute span below is 30 × 60,000.
     */
    public static final long millisecondsFor20Minutes = 1200000;
    public static final int RAI = 1;
    public static final int LAI = 2;


    public static final long millisecondsFor30Minutes = 1800000;
    /**
     * Id, description and name strings for one notification channel.
     */
    public static final String channel_id = "wear_my_package_channel_1";
    public static final String channel_description = "wear_my_package_first_channel";
    public static final String channel_name = "wear_my_package_channel";


    // patch type
    public static final char RAPID = 'R';
    /**
     * Patch types are single chars, 'R' with RAPID and 'L' here, so they compare with == on a
     * char.
     */
    public static final char LONG = 'L';

    // wear data keys
    public static final String wearEmail = "email";
    /**
     * Key values differ from the constant names, e.g. wearReading is "glucoseReading";
     * wearReadingUnit ("glucoseReadingUnit") and wearGlucoseUnit ("glucoseUnit") are two separate
     * keys.
     */
    public static final String wearToken = "token";
    public static final String wearConnectionStatus = "connectionStatus";
    public static final String wearBatteryStatus = "batteryStatus";
    public static final String wearReading = "glucoseReading";
    public static final String wearReadingUnit = "glucoseReadingUnit";
    public static final String wearReadingTime = "glucoseReadingTime";
    public static final String wearCalibrationDiff = "calibrationDiff";
    public static final String wearReadingDiff = "glucoseReadingDiff";
    public static final String wearTargetRange = "targetRange";
    public static final String wearNotification = "notification";
    public static final String wearHistoryData = "historyData";
    public static final String wearGlucoseUnit = "glucoseUnit";
    public static final String wearScan = "wearScan";

}
