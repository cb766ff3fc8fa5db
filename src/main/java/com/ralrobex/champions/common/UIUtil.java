/*
 * Static helpers for a glucose app's screens. They convert readings between mg/dL and mmol/L
 * according to the stored wear reading unit, format timestamps, build dialogs and toasts, and map
 * sensor, battery, trend and note values to text or drawable resources. Sensor state travels as a
 * tagged string: getPatchStatus or getPatchStatusForNotLiveSensor produces it, and
 * getpatchStatusString turns it into localized text. Battery state from HomePageFragment passes
 * through getBatteryStatus into getBatteryIcon as a two-character code. The only shared state is
 * two static formatters and two unit label strings.
 */
package com.ralrobex.champions.common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.fragment.HomePageFragment;
import com.ralrobex.champions.models.NoteEntry;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.TimeZone;

public class UIUtil {

    /**
     * Created once at class load with the default locale of that moment, and shared by every
     * caller of toShortTimeString.
     */
    private static DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private static DateFormat mDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Unit labels are plain public statics, but isMMOL compares against its own "mmol/L" literal
     * rather than reading this field.
     */
    public static String MMOL_L = "mmol/L";
    public static String MG_DL = "mg/dL";
    /**
     * In mmol/L mode the value is scaled and rounded to one decimal, e.g. 100 → 100 × 0.0555 ≈
     * 5.5499 → ×10 = 55.499 → round 55 → 5.5. In mg/dL mode the fraction is truncated, e.g. 123.9
     * → 123.
     */
    public static float toUnits(float mgdl) {
        if (isMMOL()) {
            return (float) (Math.round(mgdl * 0.0554994394556615 * 10) / 10d);
        } else
            return (int)mgdl;
    }

    /**
     * Inverse of toUnits for user-entered values, e.g. 5.5 mmol/L × 18.0182 ≈ 99.1 mg/dL. In mg/dL
     * mode the input is returned unchanged, without rounding.
     */
    public static float unitsToMGDL(float units){
        if (isMMOL()){
            return (float) (units * 18.0182);
        }
        return units;
    }

    /**
     * The content view must be set before the lookup, because the design_bottom_sheet frame is
     * found only after BottomSheetDialog has installed its layout. The sheet is then forced fully
     * expanded instead of peeking.
     */
    public static BottomSheetDialog getBottomSheetDialog(Context context, int layout) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(layout);
        BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet))
                .setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    /**
     * Reads the preference on every call, so a unit change takes effect on the next conversion
     * without restarting. The comparison ignores case.
     */
    private static boolean isMMOL() {
        if (SharedPrefsHelper.getWearReadingUnit().equalsIgnoreCase("mmol/L"))
            return true;
        else
            return false;
    }

    /**
     * mmol/L values keep their one decimal through String.valueOf (5.5 → "5.5"). mg/dL values are
     * printed with no decimals (123.0 → "123").
     */
    public static String getValueString(float mgdl){
        if (isMMOL()){
            return String.valueOf(toUnits(mgdl));
        }else {
            return String.format("%.0f", toUnits(mgdl));
        }
    }
    /**
     * Only the first two dot-separated parts are used: "8.75" → 8.75 ≥ 8.7 → true, and "1.2.3"
     * parses "1.2". A string with no dot, such as "9", leaves f at 0 and returns false, as does
     * null. A non-numeric part makes parseFloat throw NumberFormatException.
     */
    public static boolean isBatteryVoltageSupported(String value){
        if (value==null) {
            return false;
        }
        float f = 0.0f;
        String[] splitedValue = value.trim().split("\\.");
        if (splitedValue.length>1) {
            f = Float.parseFloat(splitedValue[0] + "." + splitedValue[1]);
        }
        if (f < 8.7f )
            return false;
        else
            return true;
    }

    /**
     * Goes through the shared short time formatter, so the output follows the locale captured at
     * class load.
     */
    public static String toShortTimeString(long timestamp) {
        return mTimeFormat.format(new Date(timestamp));
    }


    /**
     * Scans every running service the system reports and matches the class name without regard to
     * case.
     */
    public static boolean isMyServiceRunning(Context mContext, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equalsIgnoreCase(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the largest nonzero unit is reported, with a leading space. For example, 1500 minutes →
     * 25 hours → 1 day gives " 1 days", 90 gives " 1 hours", 45 gives " 45 minutes", and zero or
     * negative input gives "0 minutes" with no leading space.
     */
    public static String calculateRemainingTime14(long totalminutes) {

        String lefttime = "";
        long totalhours = totalminutes / 60;
        long totaldays = totalhours / 24;

        if (totaldays > 0) {
            lefttime =  " " + totaldays + " days";
        }
        else if (totalhours > 0) {
            lefttime = " " + totalhours%24 + " hours";
        }
        else if (totalminutes > 0) {
            lefttime = " " + totalminutes%60 + " minutes";
        } else {
            lefttime = "0 minutes";
        }
        return lefttime;
    }

    /**
     * Negative differences mean not started and values above 20880 mean shut down. Anything else
     * becomes "Ends In : " followed by the remaining time, e.g. 90 → "Ends In :  1 hours" with two
     * spaces. getpatchStatusString depends on these exact prefixes.
     */
    public static String getPatchStatus(long timeDiff) {

        try {
            if (timeDiff < 0){
                return "Sensor|Not Yet Started";
            }
            else if (timeDiff > 20880) {
                return "Sensor|Shutdown";
            }
            else {
                return "Ends In : " +calculateRemainingTime14(timeDiff) ;
            }
        } catch (Exception e) {
            return "Sensor|Unknown";
        }
    }

    /**
     * Takes the codes produced by getBatteryStatus. Any other code, including its default "88",
     * keeps the unknown icon. A null argument throws NullPointerException from the string switch.
     */
    public static int getBatteryIcon(String patchBat) {

        int liveBatteryIcon = R.mipmap.battery_unknown;

        switch (patchBat) {
            case "aa":	liveBatteryIcon = R.mipmap.battery_filled; break;
            case "02":	liveBatteryIcon = R.mipmap.battery_low; break;
            case "db":	liveBatteryIcon = R.mipmap.battery_empty; break;
        }

        return liveBatteryIcon;
    }

    /**
     * Only the string "1" counts as connected; every other value shows the broken-connection icon.
     */
    public static int getConnectionIcon(String connectionState) {

        int connectionStateIcon = R.mipmap.blu_con_status_broken;
        switch (connectionState) {
            case "1": connectionStateIcon = R.mipmap.blu_con_status_connected; break;
        }
        return connectionStateIcon;
    }

    /**
     * Formats the current moment in the default time zone with a 24-hour clock, and returns "NA"
     * if formatting throws.
     */
    public static String getCurrentDateTime24Hour() {

        try {
            SimpleDateFormat simpleDateFormatime = new SimpleDateFormat("dd MMM yy @ HH:mm:ss");
            simpleDateFormatime.setTimeZone(TimeZone.getDefault());
            String currentDateTimeString = simpleDateFormatime.format(new Date(System.currentTimeMillis()));
            return currentDateTimeString;
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * The caller supplies the pattern, and a malformed one throws IllegalArgumentException out of
     * the constructor. Formatting uses the device's default zone and locale.
     */
    public static String getDate(long newDate, String dateFormat) {

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(newDate);
        return sdf.format(cal.getTime());
    }

    /**
     * On API 22 and above the dialog uses the platform Material light dialog theme. Any exception
     * is caught silently, so the result may be only partly configured, or null if construction
     * itself failed.
     */
    public static Dialog setDialog(Context context, int layout, String title) {
        Dialog dialog = null;
        try {
            if (Build.VERSION.SDK_INT >= 22) {
                dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog);
            } else {
                dialog = new Dialog(context);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            dialog.setTitle(title);
        } catch (Exception e) {
        }
        return dialog;
    }

    public static void showToastMessage(Context context, String readingMessage) {
        Toast.makeText(context, readingMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so OK is the only way out. The
     * empty listener still closes it, because AlertDialog buttons dismiss by default.
     */
    public static void displayAlertDialog(Context mContext, String title, String message) {
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception e) {
        }
    }

    /**
     * Formats in UTC with millisecond precision and a literal 'Z' suffix, giving an ISO-8601
     * instant string independent of the device zone.
     */
    public static String longToNightScoutTime(long timeInMillis) {
        SimpleDateFormat simplifiedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simplifiedDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = simplifiedDateFormat.format(new Date(timeInMillis));
        return s;
    }

    /**
     * Packs local hour and minute into one int, e.g. 14:05 → "1405" → 1405. 00:07 → "0007" → 7, so
     * leading zeros are lost.
     */
    public static int longTo24Hour(long time) {
        SimpleDateFormat simpleDateFormat24Hour = new SimpleDateFormat("HHmm");
        simpleDateFormat24Hour.setTimeZone(TimeZone.getDefault());
        int time24Hour = Integer.parseInt(simpleDateFormat24Hour.format(new Date(time)));
        return time24Hour;
    }

    /**
     * Produces an eight-digit int in yyyyMMdd order in the local zone, so comparing two results
     * numerically also orders them by calendar day.
     */
    public static int longToDateGraph(long time) {
        SimpleDateFormat simpleDateFormat24Hour = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat24Hour.setTimeZone(TimeZone.getDefault());
        int time24Hour = Integer.parseInt(simpleDateFormat24Hour.format(new Date(time)));
        return time24Hour;
    }

    /**
     * Twelve-hour local time with an AM/PM marker whose text follows the default locale.
     */
    public static String longTo12Hour(long time) {
        SimpleDateFormat simpleDateFormat12Hour = new SimpleDateFormat("hh:mm aa");
        simpleDateFormat12Hour.setTimeZone(TimeZone.getDefault());
        String time12Hour = simpleDateFormat12Hour.format(new Date(time));
        return time12Hour;
    }

    /**
     * Local 24-hour time including seconds, built with a fresh formatter on each call like the
     * other long-to-string helpers.
     */
    public static String longToTimewithSeconds(long time) {
        SimpleDateFormat simplifiedDateFormat = new SimpleDateFormat("HH:mm:ss");
        simplifiedDateFormat.setTimeZone(TimeZone.getDefault());
        String s = simplifiedDateFormat.format(new Date(time));
        return s;
    }

    /**
     * Reads the stream to the end with the platform default charset. Each line terminator is
     * replaced by a single '\r', so a final newline also leaves a trailing '\r'. The reader, and
     * through it the stream, is closed only when reading succeeds.
     */
    public static String getResponse(InputStream is) throws Exception {
        String line = "";
        StringBuffer response = new StringBuffer();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        while ((line = rd.readLine()) != null) {
            response.append(line);
            response.append('\r');
        }
        rd.close();
        return response.toString();
    }

    /**
     * Uses the application-wide context, so it works without a caller's context. It reports true
     * only when an active network exists and is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the status byte as its two-digit hex text, e.g. 170 = 0xaa → "aa" and 219 = 0xdb →
     * "db". Any other value becomes "88", which getBatteryIcon treats as unknown.
     */
    public static String getBatteryStatus() {
        switch (HomePageFragment.mBluconBatteryStatus) {
            case 2:
                return "02";
            case 170:
                return "aa";
            case 219:
                return "db";
            default:
                return "88";
        }
    }

    /**
     * Uses the same thresholds as getArrowImage: −1 to 1 is "Flat", exactly ±2 is "Slide
     * up"/"Slide down", and beyond ±2 is "Up"/"Down". A missing preference reads as 0, which gives
     * "Flat".
     */
    public static String getDirection(){
        int differencePerMinute = SharedPrefsHelper.getInt("differencePerMinute", 0);

        if (differencePerMinute == 0){

            return "Flat";
        }
        else if (Math.abs(differencePerMinute) == 1){

            return "Flat";
        } else if (differencePerMinute == 2){

            return "Slide up";
        } else if (differencePerMinute == -2){

            return "Slide down";
        } else if (differencePerMinute < -2){

            return "Down";
        } else if (differencePerMinute > 2){

            return "Up";
        } else {

            return "Flat";
        }
    }

    /**
     * Each two-hex-digit pair becomes one char, e.g. "4142" → "AB". An odd-length string makes the
     * final substring throw StringIndexOutOfBoundsException, and non-hex digits throw
     * NumberFormatException.
     */
    public static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    /**
     * Every byte is written as "0x" plus two lowercase hex digits and a space, e.g. {1, -1} →
     * "0x01 0xff ", trailing space included. Negative bytes print as their unsigned value because
     * Formatter adds 256 for Byte arguments.
     */
    public static String byteArrayToHex(byte[] a) {
        if(a == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(a.length * 2);
            byte[] bytes = a;
            int length = a.length;

            for(int i = 0; i < length; ++i) {
                byte b = bytes[i];
                sb.append(String.format("0x%02x ", new Object[]{Byte.valueOf(b)}));
            }

            return sb.toString();
        }
    }

    /**
     * Compares only the common prefix, so {1,2} and {1,2,3} match, and an empty array matches
     * anything. Null arrays throw NullPointerException.
     */
    public static boolean comparePartialByteArray(byte[] a, byte[] b) {
        int minLen = Math.min(a.length, b.length);

        for(int i = 0; i < minLen; ++i) {
            if(a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes comma-separated numbers in any form Byte.decode accepts, e.g. "0x1A, 10, -5" → {26,
     * 10, -5}. A single bad or out-of-range entry such as "0x80" (128) makes the whole result null
     * instead of a partial array.
     */
    public static byte[] stringToByte(String dataVals) {
        String[] byteVals = dataVals.split(",");
        byte[] bytes = new byte[byteVals.length];

        for (int i=0, len=bytes.length; i<len; i++){
            try {
                bytes[i] = Byte.decode(byteVals[i].trim());

            } catch(NumberFormatException e){
                return null;
            }
        }
        return bytes;
    }

    /**
     * The buffer is sized from the file length before the file is opened. A missing file yields
     * null, and so does a read that ends early, because readFully then throws EOFException, an
     * IOException.
     */
    public static byte[] readBinaryFile(String fileName) {

        if (fileName==null) {
            return null;
        }

        File file = new File(fileName);

        byte[] bytesArray = new byte[(int) file.length()];

        DataInputStream in;
        try {
            in = new DataInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e1) {
            return null;
        }

        try {
            in.readFully(bytesArray);
            in.close();
        } catch (IOException e) {
            return null;
        }

        return bytesArray;
    }

    /**
     * Same hex digits as byteArrayToHex but packed with no prefix or separator, e.g. {1, -1} →
     * "01ff". An empty array gives "".
     */
    public static String byteArrayToString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    public static Dialog getDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Builds picker labels starting at one step. With half units there are 201 entries, "0.5"
     * through "100.5"; without them there are 101 entries, "1" through "101".
     */
    public static String[] getValueForInsulin(boolean halfUnitEnable) {
        int length;
        if (halfUnitEnable) {
            length = 201;
        } else {
            length = 101;
        }
        String[] insulinArray = new String[length];
        for (int i = 1; i <= length; i++) {
            if (halfUnitEnable) {
                insulinArray[i - 1] = String.valueOf(i / 2.0f);
            } else {
                insulinArray[i - 1] = String.valueOf(i);
            }
        }
        return insulinArray;
    }

    /**
     * Produces 21 labels in 50 mL steps, "50ML" through "1050ML".
     */
    public static String[] getValueForDrink() {
        int length = 21;
        String[] drinkArray = new String[length];
        int value = 1;
        for (int i = 0; i < length; i++) {
            drinkArray[i] = String.valueOf(value * 50) + "ML";
            value++;
        }
        return drinkArray;
    }

    /**
     * An empty list sums to 0. The int total wraps on overflow, and a null element throws
     * NullPointerException when unboxed.
     */
    public static int getValuesSum(ArrayList<Integer> tmp) {
        int sum = 0;
        for (int i = 0; i < tmp.size(); i++) {
            sum = sum + tmp.get(i);
        }
        return sum;
    }
    /**
     * Parses pairs of hex digits, e.g. "0aff" → {10, -1}. An odd trailing character is ignored,
     * because the length is halved with integer division.
     */
    public static byte[] haxStringToByteArray(String str) {
        byte[] val = new byte[str.length() / 2];
        for (int i = 0; i < val.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(str.substring(index, index + 2), 16);
            val[i] = (byte) j;
        }
        return val;
    }
    /**
     * Builds the subtitle for a note by its type. Exercise uses the exercise label plus its time,
     * comments and medicine show their text, food shows its name plus a localized word and the
     * food label, and drink shows only the name. Types 1, 2, 5 and any unlisted type give "".
     */
    public static String getNoteDetail(Context context,NoteEntry note){
        String description = "";
        switch (note.getNote()) {
            case 1:
            case 2:
                description ="";
                break;
            case 3:
                description=getExerciseValue(note.getExcercise(),context)+" "+note.getExcTime();
                break;
            case 4:
                description=note.getComments();
                break;
            case 5:
                description="";
                break;
            case 6:
                description=note.getMedicine();
                break;
            case 7:
                description=note.getFoodName()+" "+context.getResources().getString(R.string.in)+getFoodValue(note.getFood(),context);
                break;
            case 8:
                //DRINK
                description=note.getFoodName();
                break;
        }
 return description;
    }

    /**
     * Options 0–2 map to resource array entries 1–3, so entry 0 of note_exercise_item is never
     * returned here. Any other option gives "".
     */
    private static String getExerciseValue(int option,Context context) {
        String value = "";
        switch (option) {
            case 0:
                value = context.getResources().getStringArray(R.array.note_exercise_item)[1];
                break;
            case 1:
                value = context.getResources().getStringArray(R.array.note_exercise_item)[2];
                break;
            case 2:
                value = context.getResources().getStringArray(R.array.note_exercise_item)[3];
                break;
        }
        return value;
    }

    /**
     * Options 0–3 map to the same indices of note_food_item, and any other option gives "".
     */
    private static String getFoodValue(int option,Context context) {
        String value = "";
        switch (option) {
            case 0:
                value = context.getResources().getStringArray(R.array.note_food_item)[0];
                break;
            case 1:
                value = context.getResources().getStringArray(R.array.note_food_item)[1];
                break;
            case 2:
                value = context.getResources().getStringArray(R.array.note_food_item)[2];
                break;
            case 3:
                value = context.getResources().getStringArray(R.array.note_food_item)[3];
                break;
        }
        return value;
    }

    /**
     * Matches prefixes of the device id in order and returns "unknown" when none fits. Within the
     * "760939" group, the longer "76093902" prefix is tested first to separate the two regional
     * labels.
     */
    public static String getSensorTypeStr(String deviceIds) {
        String sensorTypeStr = "unknown";
        if (deviceIds.startsWith("df0000") || deviceIds.startsWith("a20800")) {
            sensorTypeStr = "Libre";
        }
        else if (deviceIds.startsWith("9d0830")) {
            sensorTypeStr = "Libre 2 Europe";
        }
        else if(deviceIds.startsWith("e50003")){
            sensorTypeStr = "Libre 14 days";
        }
        else if(deviceIds.startsWith("700010")){
            sensorTypeStr = "Libre Pro H";
        }
        else if(deviceIds.startsWith("760939")){
            if (deviceIds.startsWith("76093902")) {
                sensorTypeStr = "Libre 2 US";
            }else {
                sensorTypeStr = "Libre 2 CA/AUS";
            }
        }
        return sensorTypeStr;
    }

    /**
     * The first six uid bytes are unpacked into ten 5-bit groups, each masked with 0x1F so sign
     * extension of negative bytes has no effect. Each group indexes the 32-symbol lookup table,
     * after a leading type character. The result is always 11 chars. A uid shorter than 12 hex
     * digits throws ArrayIndexOutOfBoundsException.
     */
    public static String getSerialFromPatchUid(final String patchUid, final String sensorType) {
        byte[] uid = haxStringToByteArray(patchUid);

        int[] values = new int[10];
        char[] sensorSerial = new char[11];
        char[] lookupTable = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

        values[9] = ((uid[0] & 0x07) << 2) & 0x1F;
        values[8] = (uid[0] >> 3) & 0x1F;
        values[7] = uid[1] & 0x1F;
        values[6] = ((uid[2] & 0x03) << 3 | ((uid[1] & 0xFF) >> 5)) & 0x1F;
        values[5] = (uid[2] >> 2) & 0x1F;
        values[4] = ((uid[3] & 0x0F) << 1 | ((uid[2] & 0xFF) >> 7)) & 0x1F;
        values[3] = ((uid[4] & 0x01) << 4 | ((uid[3] & 0xFF) >> 4)) & 0x1F;
        values[2] = (uid[4] >> 1) & 0x1F;
        values[1] = ((uid[5] & 0x7) << 2 | ((uid[4] & 0xFF) >> 6)) & 0x1F;
        values[0] = (uid[5] >> 3) & 0x1F;

        // Unrecognized sensor types fall into the last branch and get the same leading '3' as the
        // Libre 2 variants.
        if (sensorType.equalsIgnoreCase("Libre")) {     //L1
            sensorSerial[0] = '0';
        } else if (sensorType.equalsIgnoreCase("Libre Pro H") ||sensorType.equalsIgnoreCase("Libre 14 days")) { // Pro / H
            sensorSerial[0] = '1';
        } else if (sensorType.equalsIgnoreCase("Libre 2 Europe") ||sensorType.equalsIgnoreCase("Libre 2 CA/AUS") ||sensorType.equalsIgnoreCase("Libre 2 US") ) { // L2
            sensorSerial[0] = '3';
        } else  {
            sensorSerial[0] = '3';
        }

        for (int i=0; i < 10; i++) {
            int index = values[i];
            sensorSerial[i+1] = lookupTable[index];
        }
        return new String(sensorSerial);
    }
    /**
     * Note types without their own image, such as 1, 2 and 5, return 0 rather than a resource id.
     * Types 0 and 7 share the food image.
     */
    public static int getNoteImage(int noteType) {
        switch (noteType) {
            case 0:
                return R.mipmap.food_round;
            case 3:
                return R.mipmap.exercise_round;
            case 4:
                return R.mipmap.comments_round;
            case 6:
                return R.mipmap.medicine_round;
            case 7:
                return R.mipmap.food_round;
            case 8:
                return R.mipmap.drink_round;

        }
        return 0;
    }

    /**
     * Colors follow the same bands as getDirection: green for −1 to 1, orange for exactly ±2, red
     * beyond ±2. These branches already cover every int value.
     */
    public static int getGlobeColor(int differencePerMinute) {
        if (differencePerMinute == 0){
            return R.mipmap.bg_glucose_circle_green;
        }
        else if (Math.abs(differencePerMinute) == 1){

            return R.mipmap.bg_glucose_circle_green;
        } else if (differencePerMinute == 2){

            return R.mipmap.bg_glucose_circle_orange;
        } else if (differencePerMinute == -2){

            return R.mipmap.bg_glucose_circle_orange;
        } else if (differencePerMinute < -2){

            return R.mipmap.bg_glucose_circle_red;
        } else if (differencePerMinute > 2){

            return R.mipmap.bg_glucose_circle_red;
        }
        return 0;
    }

    /**
     * The arrow resource for each band matches the text getDirection returns for the same
     * difference.
     */
    public static int getArrowImage(int differencePerMinute) {
        if (differencePerMinute == 0){

            return R.mipmap.arrow_slide_normal;
        }
        else if (Math.abs(differencePerMinute) == 1){

            return R.mipmap.arrow_slide_normal;
        } else if (differencePerMinute == 2){

            return R.mipmap.arrow_slide_up;
        } else if (differencePerMinute == -2){

            return R.mipmap.arrow_slide_down;
        } else if (differencePerMinute < -2){

            return R.mipmap.arrow_down;
        } else if (differencePerMinute > 2){

            return R.mipmap.arrow_up;
        } else {

            return 0;
        }
    }

    /**
     * Matching uses prefixes of the tagged strings built by getPatchStatus and
     * getPatchStatusForNotLiveSensor. For the "Ends In : " case the prefix is swapped for the
     * localized ready text, and the remaining time, with its leading space, is kept. Unrecognized
     * strings, including "Sensor|Unknown", show the unknown text.
     */
    public static String getpatchStatusString(String patchStatus, Context context) {

        if (patchStatus.startsWith("Sensor|Not Yet Started")) {
            return context.getResources().getString(R.string.sensorNotYetStarted);
        } else if (patchStatus.startsWith("Sensor|Starting")) {
            return context.getResources().getString(R.string.sensorStarting);
        }
        else if (patchStatus.startsWith("warmUP")) {
            return context.getResources().getString(R.string.sensorWarmUp);
        }
        else if (patchStatus.startsWith("Sensor|Expired")) {
            return context.getResources().getString(R.string.sensorExpired);
        }
        else if (patchStatus.startsWith("Sensor|Failure")) {
            return context.getResources().getString(R.string.sensorFailure);
        }
        else if (patchStatus.startsWith("Sensor|Shutdown")) {
            return context.getResources().getString(R.string.sensorShutdown);
        }
        else if (patchStatus.startsWith("Ends In : ")) {
            return patchStatus.replace("Ends In : ", context.getResources().getString(R.string.sensorReady));
        }
        else  {
            return context.getResources().getString(R.string.sensorUnknown);
        }
    }

    /**
     * Maps the two recognized error numbers onto the same tagged strings getPatchStatus produces,
     * so getpatchStatusString can localize them. Every other number is unknown.
     */
    public static String getPatchStatusForNotLiveSensor(int errorNumber) {
        try {
            switch (errorNumber) {
                case 502: return "Sensor|Shutdown";
                case 503: return "Sensor|Not Yet Started";
                default: return "Sensor|Unknown";
            }
        } catch (Exception e) {
            return "Sensor|Unknown";
        }
    }

    /**
     * Note types 0 and 7 both show the food title, and any type outside 0–8 gives an empty title.
     */
    public static String getNoteTitle(int type, Context context){
        String title = "";
        switch (type) {
            case 0:
                title = context.getResources().getString(R.string.food);
                break;
            case 1:
                title = context.getResources().getString(R.string.rapidActingInsulin);
                break;
            case 2:
                title = context.getResources().getString(R.string.longActingInsulin);
                break;
            case 3:
                title = context.getResources().getString(R.string.exercise);
                break;
            case 4:
                title = context.getResources().getString(R.string.comment);
                break;
            case 5:
                title = context.getResources().getString(R.string.blood_glucose);
                break;
            case 6:
                title = context.getResources().getString(R.string.medicine);
                break;
            case 7:
                title = context.getResources().getString(R.string.food);
                break;
            case 8:
                title = context.getResources().getString(R.string.drink);
                break;
        }
        return title;
    }
}
