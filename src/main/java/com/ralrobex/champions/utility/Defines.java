/*
 * Holds constants shared across the app: request and status texts, sensor state labels, screen,
 * notification and request ids, glucose limits and unit factors, language codes, storage paths and
 * time spans in milliseconds. The class has no methods, and callers read its public static final
 * fields directly. Most fields are compile-time constants that the compiler copies into each
 * caller, so changing one means rebuilding every user. The storage path fields are the exception:
 * they are computed when the class is initialized. Several int groups reuse the same numbers, so a
 * value alone does not show which group it belongs to.
 */
package com.ralrobex.champions.utility;

import android.os.Environment;

public class Defines {
    public static final String ENTRIES = "entries", CHECKNICKNAME = "checkNickName", ACCESS_TOKEN = "YOUR_ACCESS_TOKEN", USD = "USD";
    public static final String FATAL_ERROR_BAD_ARGUMENTS = "FATAL_ERROR_BAD_ARGUMENTS";

    /**
     * The four status texts are capitalized words, and String.equals is case-sensitive, so
     * "pending" would not match STATUS_PENDING. STATUS on its own is the lowercase key "status".
     */
    public static final String STATUS_PENDING = "Pending";
    public static final String STATUS_ACCEPTED = "Accepted";
    public static final String STATUS_REJECTED = "Rejected";
    public static final String STATUS_UNFOLLOW = "Unfollow";
    public static final String STATUS = "status";

    /**
     * Each value in this run equals its own field name, so the field and its text can be searched
     * interchangeably. The one exception is caregiver.
     */
    public static final String validateToken = "validateToken";
    public static final String signUp = "signUp";
    public static final String signIn = "signIn";
    public static final String forgetPassword = "forgetPassword";
    public static final String updateProfile = "updateProfile";
    public static final String checkFactoryData = "checkFactoryData";
    public static final String sendFactoryData = "sendFactoryData";
    public static final String getFactoryData = "getFactoryData";
    public static final String getDiaBuddyPatient = "getDiaBuddyPatient";
    public static final String getNearByDiaBuddy = "getNearByDiaBuddy";
    public static final String addHealthData = "addHealthData";
    public static final String getPatientReadings = "getPatientReadings";
    public static final String getBatteryCalibrationData = "getBatteryCalibrationData";
    public static final String sendBatteryCalibrationData = "sendBatteryCalibrationData";
    public static final String postReading = "postReading";
    public static final String postNotes = "postNotes";
    /**
     * Unlike its neighbours, this value "caregiverInvitation" differs from the field name, so
     * searching for the field name alone misses places that use the literal text.
     */
    public static final String caregiver = "caregiverInvitation";
    public static final String sendInvitation = "sendInvitation";
    public static final String getInvitation = "getInvitation";
    public static final String actionFollow = "actionFollow";
    public static final String addDiaBuddyPatient = "addDiaBuddyPatient";
    public static final String errorsLogs = "errorsLogs";
    public static final String weeklyGlucoseAvg = "weeklyGlucoseAvg";
    public static final String monthlyGlucoseAvg = "monthlyGlucoseAvg";
    public static final String dailyGlucoseAvg = "dailyGlucoseAvg";

    /**
     * Most labels here are a "Sensor|" prefix plus a state word. STARTING, READY and the others
     * further down repeat these exact texts. Equal string literals are interned, so the two sets
     * compare equal with both equals() and ==.
     */
    public static final String sensorUnknown = "Sensor|Unknown";
    public static final String sensorStarting = "Sensor|Starting";
    /**
     * This label has no "Sensor|" prefix and ends in a colon and a space, unlike the other sensor
     * labels.
     */
    public static final String sensorReady = "Ends In : ";
    public static final String sensorFailure = "Sensor|Failure";
    public static final String sensorNotYetStarted = "Sensor|Not Yet Started";
    public static final String sensorExpired = "Sensor|Expired";
    public static final String sensorShutdown = "Sensor|Shutdown";
    /**
     * This text is mixed case and has no prefix, so a case-sensitive comparison with "warmup"
     * fails.
     */
    public static final String sensorWarmUp = "warmUP";

    /**
     * This group holds lowercase hyphenated text, although the field names stay camelCase; for
     * example, getevents holds "get-events".
     */
    public static final String getDiabuddyConnectionRequest = "get-diabuddy-connection-request";
    public static final String reportDiabuddyUser = "report-diabuddy-user";
    public static final String sendConnectRequest = "send-connect-request";
    public static final String acknowledgeConnectRequest = "acknowledge-connect-request";
    public static final String sendBytes = "send-bytes";
    public static final String getResponse = "get-response";
    public static final String getevents = "get-events";
    public static final String saveevents = "save-events";

    public static final String getFoodByBrand = "getFoodByBrand";
    public static final String getFoodByFields = "getFoodByFields";
    public static final String getFoodLog = "getFoodLog";
    public static final String addFoodLog = "addFoodLog";
    public static final String updateFoodLog = "updateFoodLog";
    public static final String calorieKingToken = "YOUR_CALORIEKING_TOKEN";
    /**
     * The value "getCalorieFood" differs from this field's name, so a search for the field name
     * misses uses of the literal.
     */
    public static final String getCalorieKingFood = "getCalorieFood";
    public static final String deleteInvitations = "deleteInvitations";

    public static final String USERPASSWORD = "YOUR_USER_PASSWORD";
    public static final String OWNERPASSWORD = "YOUR_OWNER_PASSWORD";


    /**
     * The number 70 also appears as DEFAULTLOWESTMGDL1 and lowMGDL. These are separate fields, so
     * changing one leaves the others at 70.
     */
    public static final int HYPO_GLYCEMIA = 70;
    public static final int HYPER_GLYCEMIA = 170;

    /**
     * These category codes are not unique: DRINK and NOTE are both 8, SNACK and EXERCISE are both
     * 3, and MEDICINE and PLANS are both 6. One switch cannot use two of these with the same value
     * as case labels, and a stored number cannot tell such a pair apart.
     */
    public static final int DRINK = 8;
    public static final int SNACK = 3;
    public static final int MEDICINE = 6;
    /**
     * OTHER is a String among int codes, so it cannot be held in the same int variable or compared
     * with == against them.
     */
    public static final String OTHER = "Other";
    public static final int NOTE = 8;
    public static final int EXERCISE = 3;
    public static final int FOOD = 0;
    public static final int BLOOD_GLUCOSE = 5;
    public static final int COMMENTS = 4;
    public static final int PLANS = 6;
    public static final int CALORIEKING = 7;
    public static final String GRAMS = "grams";
    public static final String SERVINGS = "servings";
    /**
     * These meal names are capitalized texts, separate from the int meal codes BREAKFAST and
     * MEAL_BREAKFAST further down.
     */
    public static final String breakfast = "Breakfast";
    public static final String lunch = "Lunch";
    public static final String dinner = "Dinner";
    public static final String snack = "Snack";

    /**
     * These are single char codes, and == on a char is case-sensitive, so 'r' does not equal
     * RAPID.
     */
    public static final char RAPID = 'R', LONG = 'L';
    /**
     * HISTORY is 2, the same number as LAI in the navigation ids, while TYPE_HISTORY is a
     * different code, 0.
     */
    public static final int HISTORY = 2;
    public static final int TYPE_HISTORY = 0;
    //Bottom Navigation
    public static final int HOME = 0, CONNECT = 1;
    /**
     * The navigation ids are not all distinct: RAI and CONNECT are both 1, and LAI and HISTORY are
     * both 2. Code that maps a number back to a screen must know which group the number came from.
     */
    public static final int SETTINGS = 3, REPORTS = 10;
    /**
     * NOT_DETERMINED is 505, which follows the run from SENSOR_LIVE at 501 to SENSOR_UNKNOWN at
     * 504 declared further down.
     */
    public static final int ABOUT = 5, ALARM_SETTINGS = 12, LAI = 2, RAI = 1,NOT_DETERMINED=505, NOTIF_SETTINGS = 13, SHARE = 14;
    public static final int HELP = 4;
    public static final int SIGNOUT = 7, CAREGIVER = 9;
    public static final int NEWNOTE = 11;
    /**
     * This value is compared as exact text wherever it is used, so changing any character changes
     * what it matches.
     */
    public static final String XDRIP_PLUS_NS_EMULATOR = "com.eveningoutpost.dexdrip.NS_EMULATOR";

    /**
     * These are the same texts as the sensor* fields above, field for field: STARTING equals
     * sensorStarting, READY equals sensorReady, and so on. Editing one set without the other makes
     * them disagree.
     */
    public static final String STARTING = "Sensor|Starting", READY = "Ends In : ", EXPIRED = "Sensor|Expired",
            FAILURE = "Sensor|Failure",
            NOTYETSTARTED = "Sensor|Not Yet Started", UNKNOWN = "Sensor|Unknown", SHUTDOWN = "Sensor|Shutdown";

    //Bottom Navigation
    public static final int OOPALGO = 15, INSIGHTS = 16, PROFILE = 17, DIABUDDY = 18, DIABUDDYPROFILE = 19, TESTALGO = 20, ACTIVITY = 21,
            HEARTRATE = 22, SENSOR_ACTIVATE = 23;
    //Google fit permission
    public static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE_A1 = 11;
    /**
     * The _A1 request code is 11, the same number as NEWNOTE, while this code is a different and
     * much larger number. The two request codes must stay distinct from each other.
     */
    public static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1193046;

    // INTENSITIES
    public static final String medium = "Medium intensity", high = "High intensity", low = "Low intensity";
    /**
     * MGDL_TO_MMOLL is close to 1 / MMOLL_TO_MGDL (1 / 18.0182 ≈ 0.0554994), so the two factors
     * undo each other. For example, 100 × 0.0555 ≈ 5.55, and 5.55 × 18.0182 ≈ 100.
     */
    public static final double MGDL_TO_MMOLL = 0.0554994394556615;
    public static final double MMOLL_TO_MGDL = 18.0182;
    /**
     * These are two mg/dL ranges, 50–100 and 200–270. The mmol values below are stored on their
     * own rather than computed from these, so changing one unit leaves the other as it is.
     */
    public static final int LOWESTMGDL1 = 50;
    public static final int HIGHESTMGDL1 = 100;

    public static final int LOWESTMGDL2 = 200;
    public static final int HIGHESTMGDL2 = 270;
    public static final double LOWESTMMOL1 = 2.8;
    public static final double HIGHESTMMOL1 = 6.5;

    /**
     * The second mmol range, 5.5 to 14.2, overlaps the first range, 2.8 to 6.5, between 5.5 and
     * 6.5.
     */
    public static final double LOWESTMMOL2 = 5.5;
    public static final double HIGHESTMMOL2 = 14.2;

    /**
     * The defaults are given in both units. 70 × MGDL_TO_MMOLL ≈ 3.88, stored here as 3.9, and 120
     * × 0.0555 ≈ 6.66, stored as 6.7. Keep each pair in step by hand, because nothing derives one
     * from the other.
     */
    public static final int DEFAULTLOWESTMGDL1 = 70;
    public static final int DEFAULTLOWESTMGDL2 = 120;
    public static final double DEFAULTLOWESTMMOL1 = 3.9;
    public static final double DEFAULTLOWESTMMOL2 = 6.7;

    /**
     * These ids, together with SNOOZE_DISMISS_NOTIFY_ID 999, are all distinct. When two
     * notifications are posted through NotificationManager with the same id, the later one
     * replaces the earlier, so reusing a number makes one alert overwrite another.
     */
    public static final int READING_ALERT_NOTI_ID = 888;
    public static final int DEVICE_POS_NOTI_ID = 1003;
    public static final int DISCONNECT_NOTI_ID = 1004;
    public static final int DO_CALIBRATION = 1005;
    public static final int ABOVE_BELOW_NOTI_ID = 1001;
    public static final int RAPID_NOTI_ID = 1002;
    public static final int UPDATE_NIGHTRIDER = 1006;
    public static final int TEST_NOTIF = 1111;
    /**
     * The permission request codes are distinct ints. They only need to avoid colliding with each
     * other and with other request codes, such as 123 to 127 below.
     */
    public static final int PERMISSION_CALENDER = 8738;
    public static final int PERMISSION_REQUEST_CAMERA = 13107;
    public static final int PERMISSION_REQUEST_LOCATION = 4369;
    public static final int PERMISSION_REQUEST_STORAGE = 21845;
    public static final int PERMISSION_REQUEST_VITALS = 30583;
    public static final int PERMISSION_REQUEST_ACTIVITY = 17476;
    /**
     * Sport names, language display names and language codes are interleaved. Most codes have two
     * letters, but the Chinese codes also carry a region, "zh-TW" and "zh-CN".
     */
    public static final String AMERICAN_FOOTBALL = "American Football";
    public static final String CODE_SPANISH = "es";
    public static final String CODE_ENGLISH = "en";
    public static final String CYCLING = "Cycling";
    public static final String CRICKET = "Cricket";
    public static final String ENGLISH = "English";
    public static final String SPANISH = "Spanish";
    public static final String GREEK = "Greek";
    public static final String DANISH = "Danish";
    public static final String DUTCH = "Dutch";
    public static final String CODE_DUTCH = "nl";
    public static final String HUNGARIAN = "Hungarian";
    public static final String CODE_DANISH = "da";
    public static final String FINNISH = "Finnish";
    public static final String CODE_FINNISH = "fi";
    public static final String GERMAN = "German";
    public static final String CODE_GERMAN = "de";
    public static final String CODE_GREEK = "el";
    public static final String FRENCH = "French";
    public static final String RUSSIAN = "Russian";
    public static final String CODE_RUSSIAN = "ru";
    public static final String CODE_PORTUGESE = "pt";
    public static final String CODE_FRENCH = "fr";
    public static final String CODE_HUNGARIAN = "hu";
    /**
     * Comparisons must use these texts exactly as written, for example "Portugese" and "Italy".
     */
    public static final String PORTUGESE = "Portugese";
    public static final String ITALY = "Italy";
    public static final String CODE_ITALY = "it";
    public static final String POLISH = "Polish";
    public static final String TURKISH = "Turkish";
    public static final String CODE_TURKISH = "tr";
    public static final String CHINESE_TRADITIONAL = "Chinese_traditional";
    public static final String CODE_CHINESE_TRADITIONAL = "zh-TW";
    public static final String CHINESE_SIMPLIFIED = "Chinese_simplified";
    public static final String CODE_CHINESE_SIMPLIFIED = "zh-CN";
    public static final String JAPANESE = "Japanese";
    public static final String CODE_JAPANESE = "ja";
    /**
     * CODE_ARABIC has no display-name constant in this class, unlike CODE_MACEDONIAN next to it.
     */
    public static final String CODE_ARABIC = "ar";
    public static final String CODE_MACEDONIAN = "mk";
    public static final String MACEDONIAN = "Macedonian";
    /**
     * Every one of these path texts begins with "/". Being plain Strings, they match only
     * identical text, including case and trailing slashes.
     */
    public static final String WEARABLE_DATA_PATH = "/wearable";
    public static final String START_ACTIVITY_PATH = "/start-activity";
    public static final String WEARABLE_CONNECTION_PATH = "/connection";
    public static final String WEARABLE_DISCONNECTION_PATH = "/disconnection";
    public static final String WEARABLE_SETTINGS_CHANGED = "/settings-changed";
    /**
     * These are not compile-time constants. They call Environment.getExternalStorageDirectory()
     * when the class is initialized, so the directory is fixed at that moment, and reading any of
     * these fields triggers that initialization. For example, BLUCONDEVICEFILE becomes
     * <root>/Champions/bluconDeviceData.txt.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Champions/";
    public static final String MP3_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Champions_music/";
    public static final String STORAGEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
    /**
     * This is a bare file name, not prefixed with ROOT_PATH as BLUCONDEVICEFILE is.
     */
    public static final String BLUCONDEVICE = "Champions_do_not_delete.txt";
    public static final String BLUCONDEVICEFILE = ROOT_PATH + "bluconDeviceData.txt";
    public static final String FILE_NAME = ROOT_PATH + "Champions_History.csv";
    /**
     * EXPORT_FILE ends in "/", so it names a folder path under ROOT_PATH.
     */
    public static final String EXPORT_FILE = ROOT_PATH + "ChampionsExportRawData/";
    /**
     * ROOT_PATH already ends in "/", so these joins give strings such as
     * <root>/Champions//Graph_File.pdf/, with a slash on both sides of the name. Code that opens
     * them receives that exact string.
     */
    public static final String GRAPH_PDF_FILE = ROOT_PATH + "/Graph_File.pdf/";
    public static final String Daily_Graph = ROOT_PATH + "/Daily_Graph.pdf/";
    public static final String Daily_Pattern = ROOT_PATH + "/Daily_Pattern.pdf/";
    public static final String Estimated_A1c = ROOT_PATH + "/Estimated_A1c.pdf/";
    public static final String Low_Glucose_Event = ROOT_PATH + "/Low_Glucose_Event.pdf/";
    public static final String Time_In_Target = ROOT_PATH + "/Time_In_Target.pdf/";
    public static final String LINKBLUCON_STOP_SERVICE = "com.ralrobex.linkblucon.LINKBLUCON_STOP_SERVICE";
    /**
     * TYPE_NOTE is 1 and TYPE_HISTORY is 0, so the two type codes differ.
     */
    public static final int TYPE_NOTE = 1;
    /**
     * The sensor state codes run from 501 to 504, with NOT_DETERMINED at 505 above. They are ints,
     * separate from the "Sensor|..." label texts.
     */
    public static final int SENSOR_LIVE = 501;
    public static final int SENSOR_EXPIRED = 502;
    public static final int SENSOR_NOT_STARTED = 503;
    public static final int SENSOR_UNKNOWN = 504;
    /**
     * There are two meal numberings. BREAKFAST to DINNER count from 0, while MEAL_BREAKFAST to
     * MEAL_DESERT count from 1, so breakfast is 0 in one and 1 in the other, and the two must not
     * be mixed.
     */
    public static final int BREAKFAST = 0;
    public static final int LUNCH = 1;
    public static final int DINNER = 2;
    public static final int LIGHT = 111;
    public static final int DARK = 222;
    public static final int MEAL_BREAKFAST = 1;
    public static final int MEAL_LUNCH = 2;
    public static final int MEAL_DINNER = 3;
    public static final int MEAL_SNACK = 4;
    public static final int MEAL_DRINK = 5;
    public static final int MEAL_DESERT = 6;
    public static final String NONE = "None";
    /**
     * highMGDL and lowMGDL are floats, while HYPO_GLYCEMIA and HYPER_GLYCEMIA are ints. lowMGDL
     * equals HYPO_GLYCEMIA at 70.
     */
    public static final float highMGDL = 400;
    public static final int RSP_CMD_BATTERY_LOW = 2;
    public static final int RSP_CMD_BATTERY_GOOD = 170;
    public static final int RSP_CMD_BATTERY_DEAD = 219;
    public static final int RSP_CMD_BATTERY_UNKNOWN = 136;
    /**
     * These request codes, 123 to 127, are distinct from one another and from the permission codes
     * above.
     */
    public static final int TAKE_PHOTO_CODE = 123;
    public static final int OPEN_GALLERY = 124;
    public static final int PICKFILE_RESULT_CODE = 125;
    public static final int SPEAK_CODE = 126;
    public static final int SPEAK_INGREDIENTS_CODE = 127;
    /**
     * LOW, MEDIUM and HIGH rise from 0 to 2, so < and > follow the level. The texts low, medium
     * and high defined above are separate String labels.
     */
    public static final int LOW = 0;
    public static final int MEDIUM = 1;
    public static final int HIGH = 2;
    /**
     * This is the number of kilojoules in one kilocalorie, so dividing kilojoules by it gives
     * kilocalories; for example, 418.4 / 4.184 = 100.
     */
    public static final float kjtocalories = (4.184f);
    public static final float lowMGDL = 70;
    /**
     * Both radius values are 2000, so the default already equals the maximum.
     */
    public static final int defaultRadious = 2000;
    public static final int maxRadious = 2000;
    /**
     * lowAlarmValue is 56, below lowMGDL at 70. Its partner highAlarmValue, 250, is declared
     * further down.
     */
    public static final float lowAlarmValue = 56;
    public static final String PREDIABETIC = "Pre-diabetic";
    public static final String CODE_POLISH = "pl";
    /**
     * CODE_SUCCESS is an int, 0, unlike the text constants around it.
     */
    public static final int CODE_SUCCESS = 0;
    public static final String GESTATIONAL = "Gestational";
    public static final String MORALSUPPORT = "Moral support";
    public static final String TYPE1DIABETIC = "Type 1 Diabetic";
    public static final String TYPE2DIABETIC = "Type 2 Diabetic";
    public static final String OTHER_SPORTS = "Other Sports";
    public static final String HOCKEY = "Hockey";
    public static final String SOCCER = "Soccer";
    public static final String SWIMMING = "Swimming";
    public static final String TENNIS = "Tennis";
    public static final String TRIATHLON = "Triathlon";
    public static final String RUNNING = "Running";
    public static final String CROSSFIT_GYM_WEIGHT_TRAINING = "CrossFit/ Gym/ Weight Training";
    public static final String SELLER = "Seller";
    public static final String BUYER = "Buyer";
    /**
     * These are fixed hexadecimal texts held as plain Strings. Nothing in this class parses or
     * checks them.
     */
    public static final String dummyLibre2EuropePatchUid = "ebc1630000a407e0";
    public static final String dummyLibre2EuropePatchInfo = "9d083001b415";
    public static final String dummyLibre2EuropeLibreSN = "1MH000RY1XD";
    public static final String dummyLibre2EuropeBytes = "8c0d09b89ec37817333b0ad76ea34d5dc2fc623412568762ff39235ef85a831831b583d5d8abb49c00e5e759bb8385da5fe4174cf67ad243a2bdee28d0e02ee30a8403066f14a06ff5904800e7783815941327ef30ad62160817604d3008bfd8bf48e6e693b19a64203edd9c1efb77007ef5c56ffa281f336c70d31bb83d0137878777c277f3355983d7a7ab1db11e1fa836575a814c5312312eab3c7f68ce4ec55c91b766f363dbc40d16c39e9accd46ecccc2eb5805ca59650e40aa07edda3d098ff1a6309d13d0d36d861aea6bd6544e3159d4891b8487927b9994ac1ef36caa4c01561e8d90685f5e4584a062341e4a9148dfde1be7559acc5f761790d79c5f351c9b43052ed38e35de9ec42da971e7af118ecc3c78a2d45a272bca72de5e2eb6be5e11eba1c3d6d479edde0583ceca70f46b686a40e31cb1e180c8c200b2fdcbb4962ee44dbe251c6bee0876a6713f822ddc654749a";
    public static final String dummyLibre14PatchInfo = "e5000302100b";
    public static final String dummyLibre14PatchUid = "7ac1880400a007e0";
    public static final String dummyLibre14LibreSN = "e5000302100b";
    public static final String dummyLibre14Bytes = "0ad54551b380c28c903ece3a43e0f7c661f9a6d93f153df9af7a02843a7c57721b057d18c06d2b2a295f00eae1af74663fc6ba8beb5c4643c80d1fe580aeb355273eac7976386dd39dc0e6c7e05ea41bbda3ec2228c7bfa094971f143eaf93c447a490cb4c1cc46cd1b479bb196420161175f256f48f342fd412a636f1901f3d573eaf25f7f4cedd6363531f95329f96b1a3aab638c6a13a3e896da18e2bb16aaef111875a30def2c2ba1857ae57fb94e16be9b3449fe381b5ff64e219bdaf8cd603b78e57c0e6390091bdff5f95424190519551b252f77860de4475ae565df01b1d03f6a16d2382e346101482858bcebd02e86134764cad0815100fe1d278fdae5ae5d3b3b3ac7d2142ef05d8d168f901c34ce36c38bd0e7eec3ae8e50c7fc9665a7b6b51bd8c90b1cc8f1a0c472918e40c9750e02ca823b5e6c196d72fdf2fdf084f3222793c3ee9e501c694100f820c43e56db6bb3177";
    public static final String dummyLibre2USPatchUid = "bcef500100a407e0";
    public static final String dummyLibre2USPatchInfo = "760939023312";
    public static final String dummyLibre2USBytes = "4c4c101a03000000000000000000000000000000000000003fd602174604000858033704001c5803a704001819039404000419038a0408321903830400681903730400441903660400341903610400f058035c0408ba5803540400ac58034d04009c58034904007c58034504006458033d04084a58033504004458035103002c9c026803001c9c02960300c4da02610400ac19031605006c19033c05008cda02c104008c1903ec04004c57035f0500245803bc0500f4570341060070570353060020da02170600541903290600ac570399060004da022206009cda02610500f01803dc040090da02410400389b020f040812da027d04006c1903ea0400589703630400f058039a0300f4da028b030070da02b80300989b023204003c9c029c040078da028204004c9c02600400f05c02d70300f45c028b0300705d0242030000517c3902870a0e51140396805a00cda606631a0000e2b968";
    /**
     * These are dot-separated identifiers compared as exact text, so they match only an identical
     * string.
     */
    public static final String glimpSSign = "it.ct.glicemia_starter";
    public static final String libreActivateSign = "com.libre.activatelibre";
    public static final String glimpSign = "it.ct.glicemia";
    public static final String xDripSign = "com.eveningoutpost.dexdrip";
    public static final String googleFitSign = "com.google.android.apps.fitness";
    public static final String hashKey = "YOUR_HASH_KEY";
    public static final String mobile = "Mobile";
    public static final String watch = "Android Watch";
    public static final String GLUCOSEVALUE = "glucoseValue";
    /**
     * The direction words are lowercase: DIRECTIONNONE is "none", while NONE above is "None", and
     * equals() treats them as different.
     */
    public static final String DIRECTIONNEGATIVE = "negative", DIRECTIONPOSITIVE = "positive", DIRECTIONNONE = "none";
    public static final String HELPASFOLLOWER = "Help in following Readings";
    public static final int SNOOZE_DISMISS_NOTIFY_ID = 999;
    public static final int SENSORACTIVATIONTIME = 8;
    public static final String LIBRE = "Libre";
    public static final String LIBREPRO = "Libre Pro H";
    public static final String LIBRE2US = "Libre 2 US";
    public static final String LIBRE2 = "Libre 2";
    public static final String LIBRE14 = "Libre 14 days";
    public static final String LIBRE2EU = "Libre 2 Europe";
    public static final String LIBRE2CAAUS = "Libre 2 CA/AUS";
    public static final String Medtronic = "Medtronic";
    public static final String Dexcom = "Dexcom(DX)";
    public static final String Glucometer = "Glucometer(GM)";
    public static final String Eversense = "Eversense";
    public static final String FreeStyleLibre = "FreeStyle Libre";
    /**
     * If these are used as intent actions or extra keys, Android matches them by exact string, so
     * they must stay identical to the text the other side uses.
     */
    public static final String LIBRE_RECEIVER = "com.eveningoutpost.dexdrip.LIBRE_DATA";
    public static final String LIBRE_PATCH_UID_BUFFER = "com.eveningoutpost.dexdrip.LIBRE_PATCH_UID_BUFFER";
    public static final String LIBRE_PATCH_INFO_BUFFER = "com.eveningoutpost.dexdrip.LIBRE_PATCH_INFO_BUFFER";
    public static final String LIBRE_DATA_BUFFER = "com.eveningoutpost.dexdrip.Extras.DATA_BUFFER";
    public static final String LIBRE_SN = "com.eveningoutpost.dexdrip.Extras.LIBRE_SN";
    public static final String LIBRE_DATA_TIMESTAMP = "com.eveningoutpost.dexdrip.Extras.TIMESTAMP";
    public static final String LIBRE_ACTIVATE_STOP_SERVICE = "com.libre.activatelibre.LIBRE_ACTIVATE_STOP_SERVICE";
    public static final String LIBRE_ACTIVATE_PACKAGE = "com.libre.activatelibre";
    public static final String CHAMPIONS_STOP_SERVICE = "com.ralrobex.champions.CHAMPIONS_STOP_SERVICE";
    /**
     * LOG_ERROR and LOG_VERBOSE hold camelCase text that differs from their upper-case field
     * names.
     */
    public static final String LOG_ERROR = "logError";
    public static final String LOG_VERBOSE = "logVerbose";
    /**
     * Each of these five outcome texts equals its own field name.
     */
    public static final String RESCAN_SENSOR_BAD_CRC = "RESCAN_SENSOR_BAD_CRC";
    public static final String TERMINATE_SENSOR_CORRUPT_PAYLOAD = "TERMINATE_SENSOR_CORRUPT_PAYLOAD";
    public static final String RESTART_SENSOR_STORAGE_STATE = "RESTART_SENSOR_STORAGE_STATE";
    public static final String TERMINATE_SENSOR_ERROR_TERMINATED_STATE = "TERMINATE_SENSOR_ERROR_TERMINATED_STATE";
    public static final String TERMINATE_SENSOR_NORMAL_TERMINATED_STATE = "TERMINATE_SENSOR_NORMAL_TERMINATED_STATE";
    public static final String CALIBRATEDVALUE = "calibratedValue";
    /**
     * The values "NotesDB" and "GlucoseHistory" do not follow the field names, so search by value.
     */
    public static final String notes = "NotesDB";
    public static final String glucose = "GlucoseHistory";
    /**
     * These are bare .mp3 file names, with no folder prefix; MP3_ROOT_PATH above is a separate
     * folder path.
     */
    public static final String alarm1 = "alarm.mp3";
    public static final String alarm2 = "alarm2.mp3";
    public static final String beep = "beep.mp3";
    public static final float highAlarmValue = 250;

    //TIME CALCULATIONS
    public static final long millisecondsFor15seconds = 15 * 1000;
    /**
     * Every factor here is an int literal, so each product is computed in int and only then
     * widened to long. These products stay far below 2,147,483,647, but the same style for 30 days
     * (30 * 24 * 60 * 60 * 1000) would overflow before widening.
     */
    public static final long millisecondsFor1Minutes = 60 * 1000;
    public static final long millisecondsFor2Minutes = 120 * 1000;
    public static final long millisecondsFor5Minutes = 300 * 1000;
    public static final long millisecondsFor15Minutes = 900 * 1000;
    public static final long millisecondsFor20Minutes = 1200 * 1000;
    public static final long millisecondsFor1hour = 60 * 60 * 1000;

    /**
     * This is 86,400,000 − 1 = 86,399,999, one millisecond short of a day. The 48-hour value is
     * 172,800,000 − 2 = 172,799,998. millisecondsFor1Day below is exactly 86,400,000, so the two
     * day constants differ by 1.
     */
    public static final long millisecondsFor24Hours = 86400000 - 1;
    public static final long millisecondsFor48Hours = 86400000 * 2 - 2;
    /**
     * These multiply a long field, so the arithmetic is done in long; for example,
     * millisecondsFor1Day = 43,200,000 × 2 = 86,400,000.
     */
    public static final long millisecondsFor2hour = millisecondsFor1hour * 2;
    public static final long millisecondsFor3hour = millisecondsFor1hour * 3;
    public static final long millisecondsFor30Minutes = millisecondsFor1Minutes * 30;
    public static final long millisecondsFor6hour = millisecondsFor1hour * 6;
    public static final long millisecondsFor12hour = millisecondsFor1hour * 12;
    public static final long millisecondsFor1Day = millisecondsFor12hour * 2;
}
