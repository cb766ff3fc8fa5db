/*
 * Static helpers shared across the app. They turn timestamps into many local string and integer
 * shapes (HHmm, yyyyMMdd, minutes of day), convert between hex text and bytes, and map stored
 * codes and labels to localized strings, drawables and short codes. They also build dialogs, chart
 * axes and a PDF report, and do small file tasks. The only state kept between calls is the two
 * DateFormat fields built in the static block and the last alert builder; most methods read
 * app-wide values through MyApplication.appContext, SharedPrefsHelper or
 * MainActivity.mBluconBatteryStatus. Many failures are caught and turned into a fallback such as
 * "", 0, "NA" or null, or logged through BluConDataBaseHelper. Some helpers feed others:
 * setUpChart calls setupXAxis and setupYAxis, getNotesString joins the date, note title and note
 * detail helpers, and getSerialFromPatchUid compares its type argument with the labels
 * getSensorTypeStr returns.
 */
package com.ralrobex.champions.utility;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.service.BluConService;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIUtil
{
    static final String TAG = "xOOPAlgorithm";
    /**
     * Builder of the most recent alert from displayAlertDialog; each call replaces it, so it never
     * carries title, message or buttons from an earlier alert.
     */
    static AlertDialog.Builder alertDialog;
    /**
     * Short-style time and date-time formatters, created once in the static block and shared by
     * toShortTimeString and toDateTimeString instead of being rebuilt per call.
     */
    private static DateFormat mTimeFormat;
    private static DateFormat mDateTimeFormat;

    public UIUtil() {

    }

    static {
        // Both use DateFormat.SHORT (style 3) in the default locale at class load; a later change
        // of locale does not reach these two formatters.
        UIUtil.mTimeFormat = DateFormat.getTimeInstance(3);
        UIUtil.mDateTimeFormat = DateFormat.getDateTimeInstance(3, 3);
    }

    /**
     * Shows a one-button alert titled with the coming-soon string. The empty click listener only
     * lets the button dismiss the dialog, and any failure, such as a context whose window is gone,
     * is logged instead of thrown.
     */
    public static void displayComingSoonDialog(final Context context) {
        try {
            new AlertDialog.Builder(context).setTitle((CharSequence)context.getResources().getString(R.string.commingsoon))
                    .setPositiveButton(17039370, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                        }
                    }).setIcon(17301543).show();
        }
        catch (Exception ex) {
            addLogEntryError(ex);
        }
    }

    /**
     * True when the first two dot-separated parts of the version string, read together as one
     * decimal number, are at least 8.7. "9.0.1" reads as 9.0 and passes; "8.10" reads as 8.1 and
     * fails, because the minor part becomes a fraction, not an integer. A string without a dot, or
     * null, gives false, and a non-numeric part throws NumberFormatException.
     */
    public static boolean isBatteryVoltageSupported(final String s) {
        boolean b = false;
        if (s == null) {
            return false;
        }
        String[] split;
        if (s.trim().split("\\.").length > 1) {
            split = s.trim().split("\\.");
        }
        else {
            split = null;
        }
        if (split != null) {
            if (Float.parseFloat(split[0] + "." + split[1]) >= 8.7f) {
                b = true;
            }
            return b;
        }
        return false;
    }

    /**
     * XORs two hex strings digit by digit and returns uppercase hex as long as s. s2 must be at
     * least that long or charAt throws, and any non-hex character throws IllegalArgumentException.
     * Example: "A5" with "0F" gives 10^0=10 and 5^15=10, so "AA".
     */
    public static String xorHex(final String s, final String s2) {
        final char[] array = new char[s.length()];
        for (int length = array.length, i = 0; i < length; ++i) {
            array[i] = toHex(fromHex(s.charAt(i)) ^ fromHex(s2.charAt(i)));
        }
        return new String(array);
    }

    /**
     * Accepts both upper- and lowercase hex letters; anything else throws
     * IllegalArgumentException.
     */
    private static int fromHex(final char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Only 0 to 15 map to a digit; the XOR of two hex digits always stays in that range.
     */
    private static char toHex(final int n) {
        if (n < 0 || n > 15) {
            throw new IllegalArgumentException();
        }
        return "0123456789ABCDEF".charAt(n);
    }

    /**
     * Current volume index of the music stream (AudioManager.STREAM_MUSIC, value 3) read through
     * the application context; the scale depends on the device's maximum for that stream.
     */
    public static int getMusicVolume() {
        return ((AudioManager)MyApplication.appContext.getSystemService("audio")).getStreamVolume(3);
    }

    /**
     * Looks the package up twice. The first lookup only logs the PackageInfo found or the error;
     * the second decides the result: true when found, false on NameNotFoundException.
     */
    public static boolean appInstalledOrNot(final String packageName) {
        final PackageManager packageManager = MyApplication.appContext.getPackageManager();
        try {
            Log.e("BoleanValue", "this " + packageManager.getPackageInfo(packageName, 1).toString());
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.e("BoleanValue", ex.toString());
        }
        try {
            packageManager.getPackageInfo(packageName, 1);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex2) {
            return false;
        }
    }

    /**
     * Shows a non-cancelable alert with the given title and message and one OK button that just
     * dismisses it. Any failure while building or showing is logged, not thrown.
     */
    public static void displayAlertDialog(final Context context, final String title, final String message) {
        try {
            // A new builder for each call: one kept from an earlier caller would show its dialog
            // on that caller's window, which fails once that activity has finished.
            UIUtil.alertDialog = new AlertDialog.Builder(context);
            UIUtil.alertDialog.setTitle((CharSequence)title);
            UIUtil.alertDialog.setMessage((CharSequence)message);
            UIUtil.alertDialog.setCancelable(false);
            UIUtil.alertDialog.setIcon(17301543);
            UIUtil.alertDialog.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            });
            UIUtil.alertDialog.show();
        }
        catch (Exception ex) {
            addLogEntryError(ex);
        }
    }

    /**
     * Posts the toast to the main looper, so it may be called from a background thread. The toast
     * uses the application context and the long duration, and errors while posting are ignored.
     */
    public static void displayToastFromLoop(final String message) {
        try {
            new Handler(Looper.getMainLooper()).post((Runnable)new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.appContext, (CharSequence)message, Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception ex) {}
    }

    /**
     * Same version test as isBatteryVoltageSupported with a threshold of 4.2: "4.2" and "5.0"
     * pass, "4.1" and "4" fail, and null gives false.
     */
    public static boolean isCustomCommandSupported(final String s) {
        boolean b = false;
        if (s == null) {
            return false;
        }
        String[] split;
        if (s.trim().split("\\.").length > 1) {
            split = s.trim().split("\\.");
        }
        else {
            split = null;
        }
        if (split != null) {
            if (Float.parseFloat(split[0] + "." + split[1]) >= 4.2f) {
                b = true;
            }
            return b;
        }
        return false;
    }

    /**
     * Time of day only, in the short locale style held by mTimeFormat.
     */
    public static String toShortTimeString(final long n) {
        return UIUtil.mTimeFormat.format(new Date(n));
    }

    /**
     * Reads the stream to its end, dropping the original line breaks and appending '\r' after
     * every line, the last one included, so "a\nb" becomes "a\rb\r". The reader, and with it the
     * stream, is closed only when reading finishes without an exception.
     */
    public static String getResponse(final InputStream inputStream) throws Exception {
        final StringBuffer sb = new StringBuffer();
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        while (true) {
            final String line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            sb.append(line);
            sb.append('\r');
        }
        bufferedReader.close();
        return sb.toString();
    }

    /**
     * Replaces an empty string with "XXX"; other strings come back unchanged, and null throws
     * NullPointerException.
     */
    public static String getDummyString(final String s) {
        String s2;
        if (s.isEmpty()) {
            s2 = "XXX";
        }
        else {
            s2 = s;
        }
        return s2;
    }

    /**
     * Timestamps later than today's local midnight show only the short time; earlier ones, and one
     * exactly at midnight, show the short date and time.
     */
    public static String toDateTimeString(final long n) {
        final Calendar instance = Calendar.getInstance();
        final Calendar instance2 = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        // Clears HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND (Calendar fields 11 to 14) of the
        // current time to get the start of today.
        instance2.set(11, 0);
        instance2.set(12, 0);
        instance2.set(13, 0);
        instance2.set(14, 0);
        if (n > instance2.getTimeInMillis()) {
            return toShortTimeString(n);
        }
        return UIUtil.mDateTimeFormat.format(new Date(n));
    }

    /**
     * Appends str, preceded by a newline, to a text file per day named RawData plus the date as
     * dd_MM_yyyy, so every call on one day adds to the same file. Failures are logged.
     */
    public static void exportRawDataOnSD(final String str) {
        try {
            // Written into EXPORT_FILE, the directory the help page zips and mails.
            final File file = new File(Defines.EXPORT_FILE);
            if (!file.exists()) {
                file.mkdirs();
            }
            final File file2 = new File(file, "RawData" + new SimpleDateFormat("dd_MM_yyyy").format(Calendar.getInstance().getTime()) + ".txt");
            final FileWriter fileWriter = new FileWriter(file2, true);
            fileWriter.append((CharSequence)("\n" + str));
            fileWriter.flush();
            fileWriter.close();
        }
        catch (Exception ex) {
            addLogEntryError(ex);
        }
    }

    /**
     * Writes every listed file into one zip at path s. Each entry is named by the part after the
     * last '/', so two files with the same name from different folders give entries with the same
     * name. Any error stops the work silently and can leave a partial archive.
     */
    public static void zip(final String[] array, final String s) {
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(s);
            final ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            // One 800000-byte buffer serves every file; each read copies up to that many bytes
            // straight into the current entry.
            final byte[] b = new byte[800000];
            for (int i = 0; i < array.length; ++i) {
                final FileInputStream fileInputStream = new FileInputStream(array[i]);
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 800000);
                // putNextEntry closes the previous entry first, so entries appear in the order of
                // the array.
                zipOutputStream.putNextEntry(new ZipEntry(array[i].substring(array[i].lastIndexOf("/") + 1)));
                int read;
                while (true) {
                    read = bufferedInputStream.read(b, 0, 800000);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(b, 0, read);
                }
                bufferedInputStream.close();
            }
            zipOutputStream.close();
        }
        catch (Exception ex) {}
    }

    /**
     * SHA-1 of the string's ISO-8859-1 bytes as 40 lowercase hex characters; any exception,
     * including null input, gives "". Characters outside ISO-8859-1 are replaced by '?' before
     * hashing, so different strings can share a hash key.
     */
    public static String stringToHashKey(String digest) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("SHA-1");
            final byte[] bytes = digest.getBytes("iso-8859-1");
            instance.update(bytes, 0, bytes.length);
            digest = convertToHex(instance.digest());
            return digest;
        }
        catch (Exception ex) {
            return "";
        }
    }

    // Two lowercase hex digits per byte, high nibble first.
    private static String convertToHex(final byte[] data) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : data) {
            // Starts with the high nibble; the loop body runs twice, the second time with the low
            // nibble set at the end of the first pass.
            int i = (b >>> 4 & 0xF);
            int j = 0;
            while (true) {
                // 48 is '0' and 97 is 'a', so 0 to 9 become '0' to '9' and 10 to 15 become 'a' to
                // 'f'; byte 0x3C yields '3' then 'c'.
                if (i >= 0 && i <= 9) {
                    i += 48;
                }
                else {
                    i -= 10;
                    i += 97;
                }
                sb.append((char)i);
                i = (b & 0xF);
                // j is 0 on the first check and 1 on the second, so the loop breaks once both
                // nibbles are written.
                if (j++ >= 1) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * True if the text parses as a JSON object, or else as a JSON array; bare values such as "5"
     * or a quoted string give false.
     */
    public static boolean isJSON(final String json) {
        try {
            new JSONObject(json);
            return true;
        }
        catch (JSONException ex) {
            try {
                new JSONArray(json);
                return true;
            }
            catch (JSONException ex2) {
                return false;
            }
        }
    }

    /**
     * 12-hour "hh:mm" without an am/pm marker, so 13:05 and 01:05 both give "01:05".
     */
    public static String longToTime(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(n));
    }

    /**
     * UTC timestamp with milliseconds and a literal 'Z' in the form yyyy-MM-ddTHH:mm:ss.SSSZ,
     * whatever the device time zone.
     */
    public static String longToNightScoutTime(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(n));
    }

    /**
     * Local calendar date as yyyy-MM-dd, the form getDates parses.
     */
    public static String longToDateStr(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(n));
    }

    /**
     * Lists every yyyy-MM-dd date from s to s2, both included, stepping one day (Calendar.DATE,
     * field 5) at a time. A start three days before the end gives four entries, and a start after
     * the end gives an empty list. A parse error is ignored, leaving a null date that
     * Calendar.setTime then rejects with NullPointerException.
     */
    public static List<String> getDates(final String s, final String s2) {
        final ArrayList<String> list = new ArrayList<String>();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parse = null;
        Date date2 = null;
        try {
            parse = simpleDateFormat.parse(s);
            date2 = simpleDateFormat.parse(s2);
        }
        catch (ParseException ex) {}
        final Calendar instance = Calendar.getInstance();
        instance.setTime(parse);
        final Calendar instance2 = Calendar.getInstance();
        instance2.setTime(date2);
        // Calendar arithmetic carries across month and year ends, so the list has no gaps.
        while (!instance.after(instance2)) {
            list.add(simpleDateFormat.format(instance.getTime()));
            instance.add(5, 1);
        }
        return list;
    }

    /**
     * Maps the stored per-minute change (preference differencePerMinute, 0 when unset) to a trend
     * word. -1 to 1 is Flat, exactly 2 or -2 is Slide up or Slide down, above 2 is Up and below -2
     * is Down. getArrowImage applies the same thresholds to pick an arrow drawable.
     */
    public static String getDirection() {
        final int int1 = SharedPrefsHelper.getInt("differencePerMinute", 0);
        String s;
        if (int1 == 0) {
            s = "Flat";
        }
        else if (Math.abs(int1) == 1) {
            s = "Flat";
        }
        else if (int1 == 2) {
            s = "Slide up";
        }
        else if (int1 == -2) {
            s = "Slide down";
        }
        else if (int1 < -2) {
            s = "Down";
        }
        else if (int1 > 2) {
            s = "Up";
        }
        else {
            s = "Flat";
        }
        return s;
    }

    /**
     * Local 24-hour time with seconds, such as "07:04:09".
     */
    public static String longToTimewithSeconds(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(n));
    }

    /**
     * n counts minutes, and only the largest non-zero unit is shown, with a leading space. 3000
     * gives n2=50 hours and n3=2 days, so " 2" plus the days suffix; 150 gives " 2" hours; 45
     * gives " 45" minutes; 0 or less gives the zero-minutes string alone.
     */
    private static String calculateRemainingTime14(final long n) {
        final long n2 = n / 60L;
        final long n3 = n2 / 24L;
        String string;
        if (n3 > 0L) {
            string = " " + n3 + MyApplication.appContext.getString(R.string._days);
        }
        else if (n2 > 0L) {
            // n2 is below 24 in this branch because n3 is 0, so the modulo changes nothing;
            // likewise n is below 60 in the next branch.
            string = " " + n2 % 24L + MyApplication.appContext.getString(R.string._hours);
        }
        else if (n > 0L) {
            string = " " + n % 60L + MyApplication.appContext.getString(R.string._minutes);
        }
        else {
            string = MyApplication.appContext.getString(R.string._minutes0);
        }
        return string;
    }

    /**
     * Negative n means not yet started, and values above 20880 mean shut down. Anything from 0 to
     * 20880 gives the ready text followed by the remaining-time suffix from
     * calculateRemainingTime14. A failure while building the text falls back to the unknown
     * string.
     */
    public static String getPatchStatus(final long n) {
        try {
            if (n < 0L) {
                return MyApplication.appContext.getString(R.string.sensorNotYetStarted);
            }
            if (n > 20880L) {
                return MyApplication.appContext.getString(R.string.sensorShutdown);
            }
            return MyApplication.appContext.getString(R.string.sensorReady) + calculateRemainingTime14(n);
        }
        catch (Exception ex) {
            return MyApplication.appContext.getString(R.string.sensorUnknown);
        }
    }

    /**
     * Status for a sensor that is not live: code 502 shows as shut down, 503 as not yet started,
     * and every other code as unknown.
     */
    public static String getPatchStatusForNotLiveSensor(final int n) {
        try {
            switch (n) {
                case 502: {
                    return MyApplication.appContext.getString(R.string.sensorShutdown);
                }
                case 503: {
                    return MyApplication.appContext.getString(R.string.sensorNotYetStarted);
                }
                default: {
                    return MyApplication.appContext.getString(R.string.sensorUnknown);
                }
            }
        }
        catch (Exception ex) {
            return MyApplication.appContext.getString(R.string.sensorUnknown);
        }
    }

    /**
     * Local date as day, full month name and four-digit year; getNotesString uses it for the PDF
     * note lines.
     */
    public static String longToPDFDate(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(n));
    }

    /**
     * Null-safe test against the platform email pattern; the whole string must match, not just
     * part of it.
     */
    public static boolean isEmailValid(final String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher((CharSequence)s).matches();
    }

    public static void showToastMessage(final Context context, final String s) {
        Toast.makeText(context, (CharSequence)s, Toast.LENGTH_SHORT).show();
    }

    /**
     * 12-hour time with an am/pm marker in the default locale; also the x-axis label text set up
     * in setupXAxis.
     */
    public static String longTo12Hour(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(n));
    }

    /**
     * Local time of day as the integer HHmm, so 09:05 gives 905 and 23:59 gives 2359; the leading
     * zero disappears in the int.
     */
    public static int longTo24Hour(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        sdf.setTimeZone(TimeZone.getDefault());
        return Integer.parseInt(sdf.format(new Date(n)));
    }

    /**
     * Just the local hour as two digits on the 24-hour clock.
     */
    public static String longToTimeGraph(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(n));
    }

    /**
     * Minutes elapsed since local midnight of the day containing n, truncated first to whole
     * seconds and then to whole minutes. 14:30:45 gives 52245 seconds, then 870 minutes.
     */
    public static int longToMinutesTillSOD(final long n) {
        final Calendar instance = Calendar.getInstance(new Locale(Locale.getDefault().getDisplayLanguage()));
        instance.setTime(new Date(n));
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        // The long division already truncates to whole seconds, so Math.round changes nothing
        // here.
        final int round = Math.round((n - instance.getTimeInMillis()) / 1000L);
        return round / 60;
    }

    /**
     * Same HHmm integer as longTo24Hour, used as a value on graphs.
     */
    public static int longToTimeGraphValue(final long n) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        sdf.setTimeZone(TimeZone.getDefault());
        return Integer.parseInt(sdf.format(new Date(n)));
    }

    /**
     * n is a minute of the day; integer division by 60 gives the hour, and only hours that are
     * multiples of 3 get a label. 0 and 24 give "12am", 12 gives "12pm", and 3, 6 and 9 give their
     * number in both halves of the day (900 minutes is hour 15, shown as "3"). Every other hour
     * gives "".
     */
    public static String reportsTimeValue(final long n) {
        try {
            // The cast applies to n before the division, so values beyond the int range wrap
            // before the hour is taken.
            final int n2 = (int)n / 60;
            if (n2 % 3 == 0) {
                if (n2 == 0 || n2 == 24) {
                    return "12am";
                }
                if (n2 == 12) {
                    return "12pm";
                }
                if (n2 > 0 && n2 < 12) {
                    return String.valueOf(n2);
                }
                if (n2 > 12 && n2 < 24) {
                    switch (n2) {
                        case 15: {
                            return "3";
                        }
                        case 18: {
                            return "6";
                        }
                        case 21: {
                            return "9";
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
        return "";
    }

    /**
     * Reads n as an HHmm clock value, keeps only the hour and labels it am or pm. 1530 gives 15,
     * so "3pm"; 1200 gives "12pm"; 0 and 2400 give "12am"; 1599 still gives "3pm" because the
     * division truncates before rounding.
     */
    public static String convert24HourTo12(final long n) {
        String string;
        try {
            final int round = Math.round(n / 100L);
            String s;
            if (round >= 12 && round != 24) {
                s = "pm";
            }
            else {
                s = "am";
            }
            final int n2 = round % 12;
            if (n2 == 0) {
                string = "12";
            }
            else {
                string = String.valueOf(n2);
            }
            return string + s;
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Left-pads n with zeros to four digits, parses it as HHmm and returns the two-digit hour, or
     * "" for hour 0. 930 becomes "0930" and gives "09"; 45 becomes "0045" and gives "". Values
     * with more than four digits are not padded and go to the parser as they are.
     */
    public static String longToTimeDisplayValue(final long lng) {
        try {
            String s = String.valueOf(lng);
            switch (s.length()) {
                case 3: {
                    s = "0" + s;
                    break;
                }
                case 2: {
                    s = "00" + s;
                    break;
                }
                case 1: {
                    s = "000" + s;
                    break;
                }
            }
            final String format = new SimpleDateFormat("HH").format(new SimpleDateFormat("HHmm").parse(s));
            final int int1 = Integer.parseInt(format);
            if (int1 == 0) {
                return "";
            }
            return format;
        }
        catch (ParseException ex) {
            return "";
        }
    }

    /**
     * Local date as the integer yyyyMMdd, the form the date helpers below take and return.
     */
    public static int longToDateGraph(final long n) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return Integer.parseInt(simpleDateFormat.format(new Date(n)));
    }

    /**
     * Treats n as a yyyyMMdd date and moves it back n2 days, with Calendar carrying across months
     * and years, then returns the result in the same form. Text that does not parse returns n
     * unchanged.
     */
    public static int getDateOfBeforeDays(final int n, final int n2) {
        try {
            final Calendar instance = Calendar.getInstance();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            instance.setTime(simpleDateFormat.parse(String.valueOf(n)));
            instance.add(5, -n2);
            return Integer.parseInt(simpleDateFormat.format(instance.getTime()));
        }
        catch (ParseException ex) {
            return n;
        }
    }

    /**
     * Today's local date as yyyyMMdd, or 0 if formatting fails; getMilliesFromTimeString prefixes
     * it to a time.
     */
    public static int getCurrentDate() {
        int n = 0;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(TimeZone.getDefault());
            n = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
            return n;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same as getDateOfBeforeDays but with the default locale set explicitly and 0, not n,
     * returned on any failure.
     */
    public static int getOlderDate(final int n, final int n2) {
        int n3 = 0;
        try {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            final Date parse = simpleDateFormat.parse(String.valueOf(n));
            final Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            instance.add(5, -n2);
            return Integer.parseInt(simpleDateFormat.format(instance.getTime()));
        }
        catch (Exception ex) {
            return (int)n3;
        }
    }

    /**
     * Forward counterpart of getOlderDate: n2 days are added, and any failure returns 0.
     */
    public static int getFutureDate(final int n, final int n2) {
        int n3 = 0;
        try {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            final Date parse = simpleDateFormat.parse(String.valueOf(n));
            final Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            instance.add(5, n2);
            return Integer.parseInt(simpleDateFormat.format(instance.getTime()));
        }
        catch (Exception ex) {
            return (int)n3;
        }
    }

    /**
     * Current local time as "MMM dd yyyy HH:mm:ss"; "NA" is returned only if formatting throws.
     */
    public static String getCurrentDateTime() {
        String format = "NA";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            format = sdf.format(new Date(System.currentTimeMillis()));
            return format;
        }
        catch (Exception ex) {
            return format;
        }
    }

    /**
     * Current local time as day, short month, two-digit year, "@", then 24-hour time with seconds.
     */
    public static String getCurrentDateTime24Hour() {
        String format = "NA";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy @ HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            format = sdf.format(new Date(System.currentTimeMillis()));
            return format;
        }
        catch (Exception ex) {
            return format;
        }
    }

    /**
     * Same pattern as getCurrentDateTime24Hour, for a given timestamp instead of now.
     */
    public static String getEventDateTime24Hour(final long n) {
        String format = "NA";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy @ HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            format = sdf.format(new Date(n));
            return format;
        }
        catch (Exception ex) {
            return format;
        }
    }

    /**
     * Current local time as "hh:mm aa", such as "07:30 PM" in an English locale;
     * getMilliesFromTimeString parses this same pattern.
     */
    public static String getCurrentTime12Hour() {
        String format = "NA";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            sdf.setTimeZone(TimeZone.getDefault());
            format = sdf.format(new Date(System.currentTimeMillis()));
            return format;
        }
        catch (Exception ex) {
            return format;
        }
    }

    /**
     * Current local time using only letters, digits and dashes, so it can be placed inside a file
     * name.
     */
    public static String getCurrentDateTimeFileName() {
        String format = "NA";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy-HH-mm-ss");
            sdf.setTimeZone(TimeZone.getDefault());
            format = sdf.format(new Date(System.currentTimeMillis()));
            return format;
        }
        catch (Exception ex) {
            return format;
        }
    }

    /**
     * Deletes each direct child of the directory by name. delete fails on a non-empty subfolder,
     * which stays. If the file is not a directory, list() returns null and the exception is
     * swallowed.
     */
    public static void deleteAllFiles(final File file) {
        try {
            final String[] list = file.list();
            for (int i = 0; i < list.length; ++i) {
                new File(file, list[i]).delete();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Day of the week (Calendar.DAY_OF_WEEK, field 7) in the default calendar: 1 for Sunday
     * through 7 for Saturday.
     */
    public static int dayFormat(final long n) {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(n));
        return instance.get(7);
    }

    /**
     * Local date and 24-hour time without seconds.
     */
    public static String longToDateTime(final long n) {
        String format = "NA";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            format = sdf.format(new Date(n));
            return format;
        }
        catch (Exception ex) {
            return format;
        }
    }

    /**
     * Short month name followed by the two-digit day.
     */
    public static String getDateMonthFromMilies(final long n) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(new Date(n));
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Two-digit day of the month only.
     */
    public static String getDateFromMilies(final long n) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd");
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(new Date(n));
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Local date as day, short month name and year; getDateFromString parses this same form back.
     */
    public static String getFullDateFromMillies(final long n) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(new Date(n));
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Parses "dd MMM yyyy" text in the default locale and returns it as the integer yyyyMMdd; any
     * failure gives 0. The month name must match the locale that was active when the text was
     * made.
     */
    public static long getDateFromString(final String s) {
        try {
            return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("dd MMM yyyy").parse(s)));
        }
        catch (Exception ex) {
            return 0L;
        }
    }

    /**
     * Turns a yyyyMMdd string into weekday, day, short month and year; "" if it does not parse.
     */
    public static String getStringFromDate(final String source) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(source));
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Parses a "hh:mm aa" time as a moment on today's local date. Strict parsing rejects values
     * such as hour 13, and failures give 0. "07:30 PM" gives today at 19:30 in epoch milliseconds.
     */
    public static long getMilliesFromTimeString(final String str) {
        try {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd hh:mm aa");
            simpleDateFormat.setLenient(false);
            return simpleDateFormat.parse(getCurrentDate() + " " + str).getTime();
        }
        catch (Exception ex) {
            return 0L;
        }
    }

    /**
     * Fully opaque color, with each channel drawn from 0 to 255.
     */
    public static int getRandomColor() {
        final Random random = new Random();
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Opaque color with every channel below 50, so it is always dark.
     */
    public static int getRandomDarkColor() {
        final Random random = new Random();
        return Color.argb(255, random.nextInt(50), random.nextInt(50), random.nextInt(50));
    }

    /**
     * Converts "hh:mm a" text to "HHmm", for example "07:30 PM" to "1930". Text that does not
     * parse leaves parse at the current time, so the current HHmm is returned instead.
     */
    public static String to24Hour(final String source) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
        final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("hh:mm a");
        Date parse = new Date();
        try {
            parse = simpleDateFormat2.parse(source);
        }
        catch (ParseException ex) {}
        return simpleDateFormat.format(parse);
    }

    /**
     * Note type codes: 0 and 7 both show the food title, 1 to 6 and 8 each have their own title,
     * and other codes give "". getNoteImage and getNoteDetail use the same codes.
     */
    public static String getNoteTitle(final int n, final Context context) {
        switch (n) {
            default: {
                return "";
            }
            case 0:
            case 7: {
                return context.getResources().getString(R.string.food);
            }
            case 1: {
                return context.getResources().getString(R.string.rapidActingInsulin);
            }
            case 2: {
                return context.getResources().getString(R.string.longActingInsulin);
            }
            case 3: {
                return context.getResources().getString(R.string.exercise);
            }
            case 4: {
                return context.getResources().getString(R.string.comment);
            }
            case 5: {
                return context.getResources().getString(R.string.blood_glucose);
            }
            case 6: {
                return context.getResources().getString(R.string.medicine);
            }
            case 8: {
                return context.getResources().getString(R.string.drink);
            }
        }
    }

    /**
     * Two lowercase hex characters of the stored battery status code: 219 is 0xdb, 170 is 0xaa and
     * 2 is 0x02; any other code reports "88".
     */
    public static String getBatteryStatus() {
        switch (MainActivity.mBluconBatteryStatus) {
            default: {
                return "88";
            }
            case 219: {
                return "db";
            }
            case 170: {
                return "aa";
            }
            case 2: {
                return "02";
            }
        }
    }

    /**
     * Text for the same status codes as getBatteryStatus, with "Unknown Battery" for anything
     * else.
     */
    public static String getBatteryStatusString() {
        switch (MainActivity.mBluconBatteryStatus) {
            default: {
                return "Unknown Battery";
            }
            case 219: {
                return "Dead Battery";
            }
            case 170: {
                return "Good Battery";
            }
            case 2: {
                return "Low Battery";
            }
        }
    }

    /**
     * When the carb unit is set to servings, multiplies by the stored servings value; otherwise
     * returns the value unchanged. With a servings value of 15, 2 gives 30.
     */
    public static float toGrams(final float a) {
        float n2 = a;
        if (SharedPrefsHelper.getCarboSelection().equalsIgnoreCase("servings")) {
            n2 = a * SharedPrefsHelper.getServingsValue();
        }
        return n2;
    }

    /**
     * Inverse of toGrams: divides by the stored servings value, so 30 gives 2 when it is 15. A
     * stored value of 0 yields Infinity, or NaN for an input of 0, because float division does not
     * throw.
     */
    public static float toServing(final float a) {
        float n = a;
        if (SharedPrefsHelper.getCarboSelection().equalsIgnoreCase("servings")) {
            n = a / SharedPrefsHelper.getServingsValue();
        }
        return n;
    }

    /**
     * MD5 of the string's bytes in the platform default charset, as 32 lowercase hex characters;
     * "" if MD5 is unavailable.
     */
    public static String convertMD5(final String s) {
        String string = "";
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and substring(1,3) drops the leading
                // 1, which keeps a leading zero: byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1, 3));
            }
            string = sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {}
        return string;
    }

    /**
     * Same thresholds as getDirection; returns the mipmap id of the matching trend arrow.
     */
    public static int getArrowImage() {
        final int int1 = SharedPrefsHelper.getInt("differencePerMinute", 0);
        int n;
        if (int1 == 0) {
            n = R.mipmap.arrow_slide_normal;
        }
        else if (Math.abs(int1) == 1) {
            n = R.mipmap.arrow_slide_normal;
        }
        else if (int1 == 2) {
            n = R.mipmap.arrow_slide_up;
        }
        else if (int1 == -2) {
            n = R.mipmap.arrow_slide_down;
        }
        else if (int1 < -2) {
            n = R.mipmap.arrow_down;
        }
        else if (int1 > 2) {
            n = R.mipmap.arrow_up;
        }
        else {
            n = 0;
        }
        return n;
    }

    /**
     * Walks the running services reported by ActivityManager and compares each class name with the
     * given class, ignoring case; the first match returns true.
     */
    public static boolean isMyServiceRunning(final Context context, final Class<?> clazz) {
        final Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager)context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();
        while (iterator.hasNext()) {
            if (clazz.getName().equalsIgnoreCase(iterator.next().service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a dialog with the given layout and title that does not close on an outside touch; API
     * 22 and up use the light Material dialog theme. Returns null if building fails, so callers
     * must check before calling show().
     */
    public static Dialog setDialog(final Context context, final int n, final String title) {
        Dialog dialog = null;
        try {
            Dialog dialog2;
            if (Build.VERSION.SDK_INT >= 22) {
                dialog2 = new Dialog(context, android.R.style.Theme_Material_Light_Dialog);
            }
            else {
                dialog2 = new Dialog(context);
            }
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setContentView(n);
            dialog2.setTitle((CharSequence)title);
            dialog = dialog2;
        }
        catch (Exception ex) {
            addLogEntryError(ex);
        }
        return dialog;
    }

    /**
     * Like setDialog, but with the title bar removed and no title set.
     */
    public static Dialog setDialogWithoutTitle(final Context context, final int n) {
        Dialog dialog = null;
        try {
            Dialog dialog2;
            if (Build.VERSION.SDK_INT >= 22) {
                dialog2 = new Dialog(context, android.R.style.Theme_Material_Light_Dialog);
            }
            else {
                dialog2 = new Dialog(context);
            }
            // FEATURE_NO_TITLE (value 1) has to be requested before setContentView, because
            // Android rejects window feature requests once content has been added.
            dialog2.requestWindowFeature(1);
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setContentView(n);
            dialog = dialog2;
        }
        catch (Exception ex) {
            addLogEntryError(ex);
        }
        return dialog;
    }

    /**
     * Both log helpers pass straight to the BluConDataBaseHelper singleton; errors raised there
     * are not caught here.
     */
    private static void addLogEntryError(final Exception ex) {
        BluConDataBaseHelper.getInstance().addLogError(ex);
    }

    private static void addLogEntry(final String s) {
        BluConDataBaseHelper.getInstance().addLogEntry(s);
    }

    /**
     * Builds a note's detail text from its type code. Food entries (0) show carbs, unit and food
     * label; insulin (1, 2) add the units suffix; exercise (3) shows the type label and time; 5
     * converts blood glucose to the chosen units through GlucoseUtil; 7 shows the food name; 6 and
     * 8 both show the medicine field. Unknown codes give "".
     */
    public static String getNoteDetail(final Context context, final NoteEntry noteEntry) {
        switch (noteEntry.getNote()) {
            default: {
                return "";
            }
            case 0: {
                return noteEntry.getCarbsServings() + " " + SharedPrefsHelper.getCarboSelection() + context.getResources().getString(R.string.in) + getFoodValue(noteEntry.getFood(), context);
            }
            case 1: {
                return noteEntry.getRAI() + context.getResources().getString(R.string.units);
            }
            case 2: {
                return noteEntry.getLAI() + context.getResources().getString(R.string.units);
            }
            case 3: {
                return getExerciseValue(noteEntry.getExcercise(), context) + " " + noteEntry.getExcTime();
            }
            case 4: {
                return noteEntry.getComments();
            }
            case 5: {
                return GlucoseUtil.toUnits(noteEntry.getBloodGlucose()) + " " + SharedPrefsHelper.getGlucoseUnits();
            }
            case 6: {
                return noteEntry.getMedicine();
            }
            case 7: {
                return noteEntry.getFoodName() + context.getResources().getString(R.string.in) + getFoodValue(noteEntry.getFood(), context);
            }
            case 8: {
                return noteEntry.getMedicine();
            }
        }
    }

    /**
     * Food code n returns element n+1 of note_food_item, so element 0 is never returned, and codes
     * outside 0 to 3 give "". getExerciseValue uses the same offset for codes 0 to 2.
     */
    private static String getFoodValue(final int n, final Context context) {
        switch (n) {
            default: {
                return "";
            }
            case 0: {
                return context.getResources().getStringArray(R.array.note_food_item)[1];
            }
            case 1: {
                return context.getResources().getStringArray(R.array.note_food_item)[2];
            }
            case 2: {
                return context.getResources().getStringArray(R.array.note_food_item)[3];
            }
            case 3: {
                return context.getResources().getStringArray(R.array.note_food_item)[4];
            }
        }
    }

    private static String getExerciseValue(final int n, final Context context) {
        switch (n) {
            default: {
                return "";
            }
            case 0: {
                return context.getResources().getStringArray(R.array.note_exercise_item)[1];
            }
            case 1: {
                return context.getResources().getStringArray(R.array.note_exercise_item)[2];
            }
            case 2: {
                return context.getResources().getStringArray(R.array.note_exercise_item)[3];
            }
        }
    }

    /**
     * True only when there is an active network that reports itself connected; this does not test
     * whether a given server can be reached.
     */
    public static boolean isNetworkAvailable() {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)MyApplication.appContext.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Connected and connecting have their own text; every other state, disconnected included, is
     * "Not Connected".
     */
    public static String getBlutoothStateString(final BluConService.BluConConnectionState bluConConnectionState) {
        String s;
        if (bluConConnectionState == BluConService.BluConConnectionState.STATE_CONNECTED) {
            s = "Connected";
        }
        else if (bluConConnectionState == BluConService.BluConConnectionState.STATE_CONNECTING) {
            s = "Trying to connect or Connecting";
        }
        else {
            s = "Not Connected";
            if (bluConConnectionState == BluConService.BluConConnectionState.STATE_DISCONNECTED) {
                s = "Not Connected";
            }
        }
        return s;
    }

    /**
     * Three-letter English month abbreviation, in any case, to a two-digit month number; anything
     * else gives "", and null throws.
     */
    public static String getMonth(final String s) {
        switch (s.toUpperCase()) {
            default: {
                return "";
            }
            case "JAN": {
                return "01";
            }
            case "FEB": {
                return "02";
            }
            case "MAR": {
                return "03";
            }
            case "APR": {
                return "04";
            }
            case "MAY": {
                return "05";
            }
            case "JUN": {
                return "06";
            }
            case "JUL": {
                return "07";
            }
            case "AUG": {
                return "08";
            }
            case "SEP": {
                return "09";
            }
            case "OCT": {
                return "10";
            }
            case "NOV": {
                return "11";
            }
            case "DEC": {
                return "12";
            }
        }
    }

    /**
     * Hides the soft keyboard through the window token of the given view; a view that is not
     * attached has no token, and then nothing is hidden.
     */
    public static void hideKeyboardFrom(final Context context, final View view) {
        ((InputMethodManager)context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Writes a one-page landscape PDF of 792 by 612 points to path s. It holds a two-column header
     * table with the title and logo, the user's name and email, then str2 as the report line, the
     * chart bitmap scaled to 700 by 400, and the target range. The same s is compared with the
     * Defines report names to pick optional parts: Daily_Graph omits the "last n days" suffix,
     * Daily_Graph and Daily_Pattern add a glucose-units caption, and Low_Glucose_Event adds the
     * event count n2. Document and IO errors are swallowed.
     */
    public static void exportToPDF(final Context context, final Bitmap bitmap, final String s, final String str, final String str2, final int n, final int n2) {
        final Rectangle rectangle = new Rectangle(792.0f, 612.0f);
        final Document document = new Document(rectangle);
        try {
            PdfWriter.getInstance(document, new FileOutputStream(s));
            document.open();
            // Title is 18 pt bold (style 1), body text 14 pt, and the units caption 12 pt bold.
            final Font font = new Font(Font.FontFamily.TIMES_ROMAN, 18.0f, 1);
            final Font font2 = new Font(Font.FontFamily.TIMES_ROMAN, 14.0f);
            final Font font3 = new Font(Font.FontFamily.TIMES_ROMAN, 12.0f, 1);
            final Paragraph paragraph = new Paragraph();
            addEmptyLine(paragraph, 1);
            final PdfPTable pdfPTable = new PdfPTable(2);
            final PdfPCell cell = new PdfPCell(new Phrase(str, font));
            cell.setBorder(0);
            // Negative left padding pulls the left-column text toward the page edge; every left
            // cell below uses the same -15 offset so they line up.
            cell.setPaddingLeft(-15.0f);
            cell.setPaddingTop(10.0f);
            cell.setHorizontalAlignment(0);
            pdfPTable.addCell(cell);
            // The logo is read from the app's assets, decoded, and re-encoded to PNG bytes that
            // iText's Image can load.
            final Bitmap decodeStream = BitmapFactory.decodeStream(context.getAssets().open("ralrobex_logo_100.png"));
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            decodeStream.compress(Bitmap.CompressFormat.PNG, 100, (OutputStream)byteArrayOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final Image instance = Image.getInstance(byteArray);
            instance.setAlignment(2);
            final PdfPCell cell2 = new PdfPCell();
            cell2.setBorder(0);
            cell2.setRowspan(1);
            cell2.setPaddingTop(5.0f);
            // The Chunk offsets move the logo 130 points right and 30 points down inside its cell,
            // and the true flag lets the line leading grow to fit the image.
            cell2.addElement((com.itextpdf.text.Element)new Chunk(instance, 130.0f, -30.0f, true));
            cell2.setHorizontalAlignment(2);
            pdfPTable.addCell(cell2);
            // completeRow fills any empty cells in the row, so the next cell starts a new row.
            pdfPTable.completeRow();
            final PdfPCell cell3 = new PdfPCell(new Phrase((SharedPrefsHelper.getFirstName() + " " + SharedPrefsHelper.getLastName()).toUpperCase(), font2));
            cell3.setBorder(0);
            cell3.setColspan(1);
            // Negative top padding pulls the name row up under the title.
            cell3.setPaddingTop(-30.0f);
            cell3.setPaddingLeft(-15.0f);
            cell3.setHorizontalAlignment(0);
            pdfPTable.addCell(cell3);
            final PdfPCell cell4 = new PdfPCell(new Phrase("", font2));
            cell4.setBorder(0);
            cell4.setRowspan(1);
            cell4.setHorizontalAlignment(0);
            pdfPTable.addCell(cell4);
            pdfPTable.completeRow();
            final PdfPCell cell5 = new PdfPCell(new Phrase(SharedPrefsHelper.getEmail(), font2));
            cell5.setBorder(0);
            cell5.setColspan(1);
            cell5.setPaddingLeft(-15.0f);
            cell5.setPaddingTop(-10.0f);
            cell5.setHorizontalAlignment(0);
            pdfPTable.addCell(cell5);
            final PdfPCell cell6 = new PdfPCell(new Phrase("", font2));
            cell6.setBorder(0);
            cell6.setRowspan(1);
            cell6.setHorizontalAlignment(0);
            pdfPTable.addCell(cell6);
            pdfPTable.completeRow();
            if (s.equalsIgnoreCase(Defines.Daily_Graph)) {
                final PdfPCell cell7 = new PdfPCell(new Phrase(str2, font2));
                cell7.setBorder(0);
                cell7.setColspan(1);
                cell7.setPaddingLeft(-15.0f);
                cell7.setPaddingTop(5.0f);
                cell7.setPaddingBottom(40.0f);
                cell7.setHorizontalAlignment(0);
                pdfPTable.addCell(cell7);
            }
            else {
                // Reports other than the daily graph add "last n days", built from the localized
                // strings around n.
                final PdfPCell cell8 = new PdfPCell(new Phrase(str2 + context.getResources().getString(R.string.last) + n + context.getResources().getString(R.string.days), font2));
                cell8.setBorder(0);
                cell8.setColspan(1);
                cell8.setPaddingLeft(-15.0f);
                cell8.setPaddingTop(5.0f);
                cell8.setPaddingBottom(40.0f);
                cell8.setHorizontalAlignment(0);
                pdfPTable.addCell(cell8);
            }
            final PdfPCell cell9 = new PdfPCell(new Phrase("", font2));
            cell9.setBorder(0);
            cell9.setHorizontalAlignment(0);
            pdfPTable.addCell(cell9);
            pdfPTable.completeRow();
            paragraph.add((Element)pdfPTable);
            if (s.equalsIgnoreCase(Defines.Daily_Graph) || s.equalsIgnoreCase(Defines.Daily_Pattern)) {
                final Paragraph paragraph2 = new Paragraph("(" + SharedPrefsHelper.getGlucoseUnits() + ")", font3);
                paragraph2.setAlignment(0);
                paragraph2.setIndentationLeft(85.0f);
                paragraph.add((Element)paragraph2);
            }
            document.add((Element)paragraph);
            final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            // Scaled to a fixed 700 by 400 whatever the source bitmap's aspect ratio, then
            // centered (alignment 1).
            Bitmap.createScaledBitmap(bitmap, 700, 400, true).compress(Bitmap.CompressFormat.PNG, 100, (OutputStream)byteArrayOutputStream2);
            final Image instance2 = Image.getInstance(byteArrayOutputStream2.toByteArray());
            instance2.setAlignment(1);
            document.add((Element)instance2);
            final Paragraph paragraph3 = new Paragraph();
            addEmptyLine(paragraph3, 1);
            final Paragraph paragraph4 = new Paragraph(context.getResources().getString(R.string.targetRange) + SharedPrefsHelper.getGlucoseRange() + " " + SharedPrefsHelper.getGlucoseUnits(), font2);
            paragraph4.setAlignment(1);
            paragraph3.add((Element)paragraph4);
            if (s.equalsIgnoreCase(Defines.Low_Glucose_Event)) {
                final Paragraph paragraph5 = new Paragraph(context.getResources().getString(R.string.totalEvents) + n2, font2);
                paragraph5.setAlignment(1);
                paragraph3.add((Element)paragraph5);
            }
            document.add((Element)paragraph3);
            // close() finishes the PDF file; if an exception is thrown earlier, it is never
            // reached.
            document.close();
        }
        catch (DocumentException | IOException ex) {}
    }

    /**
     * One bullet line for the PDF notes list: date, 12-hour time, note title, and the note detail
     * in parentheses.
     */
    public static String getNotesString(final NoteEntry noteEntry, final Context context) {
        return "     * " + longToPDFDate(noteEntry.getDateAndTime()) + " " + longTo12Hour(noteEntry.getDateAndTime()) + "  > " + getNoteTitle(noteEntry.getNote(), context) + " (" + getNoteDetail(context, noteEntry) + ")";
    }

    /**
     * Appends n single-space paragraphs that act as blank lines; n of 0 or less adds nothing.
     */
    public static void addEmptyLine(final Paragraph paragraph, final int n) {
        for (int i = 0; i < n; ++i) {
            paragraph.add((Element)new Paragraph(" "));
        }
    }

    /**
     * Same for a whole document; the first failed add ends the loop with no retry, so fewer than n
     * lines may be added.
     */
    public static void addEmptyLine(final Document document, final int n) {
        int i = 0;
        while (i < n) {
            try {
                document.add((Element)new Paragraph(" "));
                ++i;
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Localized unit label: "servings" maps to the servings string, and any other value, "grams"
     * included, to the gram string; null throws.
     */
    public static String getCarboString(final String s, final Context context) {
        String s2 = "";
        switch (s) {
            default: {
                s2 = context.getResources().getString(R.string.gram);
                break;
            }
            case "grams": {
                s2 = context.getResources().getString(R.string.gram);
                break;
            }
            case "servings": {
                s2 = context.getResources().getString(R.string.servings);
                break;
            }
        }
        return s2;
    }

    /**
     * Meal codes 1 to 6 map to breakfast, lunch, dinner, snack, drink and dessert, and any other
     * code also shows breakfast. getMealTypeTimeBased returns codes from this set.
     */
    public static String getMealType(final int n, final Context context) {
        switch (n) {
            default: {
                return context.getResources().getString(R.string.breakfast);
            }
            case 1: {
                return context.getResources().getString(R.string.breakfast);
            }
            case 2: {
                return context.getResources().getString(R.string.lunch);
            }
            case 3: {
                return context.getResources().getString(R.string.dinner);
            }
            case 4: {
                return context.getResources().getString(R.string.snack);
            }
            case 5: {
                return context.getResources().getString(R.string.drink);
            }
            case 6: {
                return context.getResources().getString(R.string.desert);
            }
        }
    }

    /**
     * Maps a status text to a localized string by its prefix. The checks run in order and the
     * first match wins. The "Ends In : " form keeps its remaining text, with the prefix replaced
     * by the ready string; unmatched text gives the unknown string.
     */
    public static String getpatchStatusString(final String s, final Context context) {
        if (s.startsWith("Sensor|Not Yet Started")) {
            return context.getResources().getString(R.string.sensorNotYetStarted);
        }
        if (s.startsWith("Sensor|Starting")) {
            return context.getResources().getString(R.string.sensorStarting);
        }
        if (s.startsWith("warmUP")) {
            return context.getResources().getString(R.string.sensorWarmUp);
        }
        if (s.startsWith("Sensor|Expired")) {
            return context.getResources().getString(R.string.sensorExpired);
        }
        if (s.startsWith("Sensor|Failure")) {
            return context.getResources().getString(R.string.sensorFailure);
        }
        if (s.startsWith("Sensor|Shutdown")) {
            return context.getResources().getString(R.string.sensorShutdown);
        }
        if (s.startsWith("Ends In : ")) {
            return s.replace("Ends In : ", context.getResources().getString(R.string.sensorReady));
        }
        return context.getResources().getString(R.string.sensorUnknown);
    }

    /**
     * Two lowercase hex digits per byte, with no separators. Formatter prints a negative byte as
     * its unsigned value, so -1 gives "ff".
     */
    public static String byteArrayToString(final byte[] array) {
        final Formatter formatter = new Formatter();
        final int length = array.length;
        int i = 0;
        while (i < length) {
            formatter.format("%02x", array[i]);
            ++i;
        }
        return formatter.toString();
    }

    /**
     * Reads pairs of hex digits into bytes and ignores a trailing odd character. "ff" becomes -1
     * after the byte cast, and a pair that is not hex throws NumberFormatException.
     */
    public static byte[] haxStringToByteArray(final String s) {
        final int n = s.length() / 2;
        final byte[] array = new byte[n];
        for (int i = 0; i < n; ++i) {
            array[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return array;
    }

    /**
     * True only when both the GPS and network providers are off; a provider whose check throws
     * counts as off.
     */
    public static boolean isLocationDisabled() {
        final LocationManager locationManager = (LocationManager)MyApplication.appContext.getSystemService("location");
        boolean b = false;
        try {
            b = locationManager.isProviderEnabled("gps");
        }
        catch (Exception ex) {}
        boolean b2 = false;
        try {
            b2 = locationManager.isProviderEnabled("network");
        }
        catch (Exception ex2) {}
        return !b && !b2;
    }

    /**
     * True when the app holds the permission; a result of 0 is PackageManager.PERMISSION_GRANTED.
     */
    public static boolean checkPermission(final String permission) {
        return ContextCompat.checkSelfPermission(MyApplication.appContext, permission) == 0;
    }

    /**
     * n is degrees Celsius in hundredths, and the result is floored, not rounded, to one decimal
     * place. 2500 is 25.0 °C, which gives 77.0.
     */
    public static float convertToFahrenheit(final int n) {
        return (float)(Math.floor((1.8f * (n / 100.0f) + 32.0f) * 10.0) / 10.0);
    }

    /**
     * Picks one element at random; an empty array makes nextInt throw IllegalArgumentException.
     */
    public static int getRandomColor(final int[] array) {
        return array[new Random().nextInt(array.length)];
    }

    /**
     * Lists the fields declared on the object's own class, statics included but inherited ones
     * not, one per line as "name: value". A field that cannot be read leaves only its name on the
     * line.
     */
    public static String objectToString(final Object obj) {
        if (obj == null) {
            return "{null}";
        }
        final StringBuilder sb = new StringBuilder();
        final String property = System.getProperty("line.separator");
        sb.append(obj.getClass().getName()).append(" Object {").append(property);
        for (final Field obj2 : obj.getClass().getDeclaredFields()) {
            sb.append("  ");
            try {
                sb.append(obj2.getName()).append(": ");
                // setAccessible lets private fields be read as well.
                obj2.setAccessible(true);
                sb.append(obj2.get(obj));
            }
            catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
            sb.append(property);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Each byte as "0x" plus two lowercase hex digits and a trailing space; null input gives null.
     */
    public static String byteArrayToHex(final byte[] array) {
        if (array == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(array.length * 2);
        for (int length = array.length, i = 0; i < length; ++i) {
            sb.append(String.format("0x%02x ", array[i]));
        }
        return sb.toString();
    }

    /**
     * Compares only the common prefix up to the shorter length, so an empty array matches anything
     * and {1,2} matches {1,2,3}.
     */
    public static boolean comparePartialByteArray(final byte[] array, final byte[] array2) {
        for (int min = Math.min(array.length, array2.length), i = 0; i < min; ++i) {
            if (array[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses comma-separated values with Byte.decode, which accepts decimal, 0x or # hex and
     * leading-zero octal, each within -128 to 127. "0x1A, 10" gives {26, 10}, while "200" or any
     * bad item returns null for the whole string.
     */
    public static byte[] stringToByte(final String s) {
        final String[] split = s.split(",");
        final byte[] array = new byte[split.length];
        int n = 0;
        while (n < split.length) {
            try {
                array[n] = Byte.decode(split[n].trim());
                ++n;
            }
            catch (NumberFormatException ex) {
                return null;
            }
        }
        return array;
    }

    /**
     * Reads the whole file into a buffer sized from its length; a missing file or a read error
     * gives null.
     */
    public static byte[] readBinaryFile(final String pathname) {
        if (pathname == null) {
            return null;
        }
        final File file = new File(pathname);
        final byte[] b = new byte[(int)file.length()];
        DataInputStream dataInputStream;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(file));
        }
        catch (FileNotFoundException ex) {
            return null;
        }
        try {
            dataInputStream.readFully(b);
            dataInputStream.close();
            return b;
        }
        catch (IOException ex2) {
            return null;
        }
    }

    /**
     * Writes the bytes to a file in the app's private files directory, named with s and the
     * current local time to the second. Null bytes create an empty file, and a second call within
     * the same second overwrites it. IO errors are ignored.
     */
    public static void writeToFile(final Context context, final String s, final byte[] b) {
        final String string = context.getFilesDir().getPath() + "/" + s + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".dat";
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(new File(string));
            if (b != null) {
                fileOutputStream.write(b);
            }
            fileOutputStream.close();
        }
        catch (IOException ex) {}
    }

    /**
     * Decodes base64 with the default flags, then decodes the image. Malformed base64 throws
     * IllegalArgumentException, and bytes that are not an image give null.
     */
    public static Bitmap base64toImage(final String s) {
        final byte[] decode = Base64.decode(s, 0);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    public static Bitmap getDefaultImage(final Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.blu_con_guest);
    }

    /**
     * Masks the night-mode bits of uiMode (0x30) and compares them with the night value (0x20).
     */
    public static boolean isUsingNightModeResources() {
        return (MyApplication.appContext.getResources().getConfiguration().uiMode & 0x30) == 0x20;
    }

    /**
     * Maps a display language name to a language code; any name not listed, including another
     * spelling, gives "en". getLangPos maps these codes back to list positions.
     */
    public static String getLangCode(final String s) {
        switch (s) {
            default: {
                return "en";
            }
            case "Danish": {
                return "da";
            }
            case "German": {
                return "de";
            }
            case "Greek": {
                return "el";
            }
            case "Spanish": {
                return "es";
            }
            case "Finnish": {
                return "fi";
            }
            case "French": {
                return "fr";
            }
            case "Hungarian": {
                return "hu";
            }
            case "Italy": {
                return "it";
            }
            case "Japanese": {
                return "ja";
            }
            case "Macedonian": {
                return "mk";
            }
            case "Dutch": {
                return "nl";
            }
            case "Polish": {
                return "pl";
            }
            case "Portugese": {
                return "pt";
            }
            case "Russian": {
                return "ru";
            }
            case "Turkish": {
                return "tr";
            }
            case "Chinese_simplified": {
                return "zh-CN";
            }
            case "Chinese_traditional": {
                return "zh-TW";
            }
        }
    }

    /**
     * Position of the stored language code, in the order getLangCode lists them; unknown codes
     * return 15, the same as "tr".
     */
    public static int getLangPos() {
        switch (SharedPrefsHelper.getString("languageCode", "en")) {
            case "en": {
                return 0;
            }
            case "da": {
                return 1;
            }
            case "de": {
                return 2;
            }
            case "el": {
                return 3;
            }
            case "es": {
                return 4;
            }
            case "fi": {
                return 5;
            }
            case "fr": {
                return 6;
            }
            case "hu": {
                return 7;
            }
            case "it": {
                return 8;
            }
            case "ja": {
                return 9;
            }
            case "mk": {
                return 10;
            }
            case "nl": {
                return 11;
            }
            case "pl": {
                return 12;
            }
            case "pt": {
                return 13;
            }
            case "ru": {
                return 14;
            }
            case "tr": {
                return 15;
            }
            case "zh-CN": {
                return 16;
            }
            case "zh-TW": {
                return 17;
            }
            default: {
                return 15;
            }
        }
    }

    /**
     * Maps a diabetes type label to its two-letter code by exact, case-sensitive match; other
     * labels give "".
     */
    public static String getDBType(final String s) {
        switch (s) {
            default: {
                return "";
            }
            case "Pre-diabetic": {
                return "PD";
            }
            case "Type 1 Diabetic": {
                return "T1";
            }
            case "Type 2 Diabetic": {
                return "T2";
            }
            case "Gestational": {
                return "GD";
            }
            case "Other": {
                return "OT";
            }
        }
    }

    /**
     * Case-insensitive match of the sport label to its icon; unknown labels give 0.
     */
    public static int getDBTypeImage(final String anotherString) {
        if (anotherString.equalsIgnoreCase("CrossFit/ Gym/ Weight Training")) {
            return R.mipmap.gym_100;
        }
        if (anotherString.equalsIgnoreCase("Triathlon")) {
            return R.mipmap.tri_100;
        }
        if (anotherString.equalsIgnoreCase("Running")) {
            return R.mipmap.running_100;
        }
        if (anotherString.equalsIgnoreCase("Cycling")) {
            return R.mipmap.cycle_100;
        }
        if (anotherString.equalsIgnoreCase("Swimming")) {
            return R.mipmap.swimming_100;
        }
        if (anotherString.equalsIgnoreCase("Soccer")) {
            return R.mipmap.soccer_100;
        }
        if (anotherString.equalsIgnoreCase("American Football")) {
            return R.mipmap.americal_football_100;
        }
        if (anotherString.equalsIgnoreCase("Tennis")) {
            return R.mipmap.tennis_100;
        }
        if (anotherString.equalsIgnoreCase("Hockey")) {
            return R.mipmap.hockey_100;
        }
        if (anotherString.equalsIgnoreCase("Cricket")) {
            return R.mipmap.cricket_100;
        }
        if (anotherString.equalsIgnoreCase("Other Sports")) {
            return R.mipmap.other_sports_100;
        }
        return 0;
    }

    /**
     * Returns the text between the first "(" and the first ")", so "G6(DXG6)" gives "DXG6". Text
     * without "(" comes back whole, and "(" with no ")" after it throws
     * StringIndexOutOfBoundsException.
     */
    public static String getSensorType(final String s) {
        String substring = s;
        if (s.contains("(")) {
            substring = s.substring(s.indexOf("(") + 1, s.indexOf(")"));
        }
        return substring;
    }

    /**
     * Maps an exact label to its short code; getSensorFullName is the inverse, and both fall back
     * to "None".
     */
    public static String getSensorShortName(final String s) {
        switch (s) {
            default: {
                return "None";
            }
            case "G4(DXG4)": {
                return "DXG4";
            }
            case "G5(DXG5)": {
                return "DXG5";
            }
            case "G6(DXG6)": {
                return "DXG6";
            }
            case "Eversense 90 days(E90)": {
                return "E90";
            }
            case "Eversense XL(E180)": {
                return "E180";
            }
            case "Libre 1(FSL1)": {
                return "FSL1";
            }
            case "Libre Pro(FSP)": {
                return "FSP";
            }
            case "Libre US 14 Day(FSD)": {
                return "FSD";
            }
            case "Libre 2 - Europe(FS2E)": {
                return "FS2E";
            }
            case "Libre 2 - Canada(FS2C)": {
                return "FS2C";
            }
            case "Libre 2 - USA(FS2U)": {
                return "FS2U";
            }
            case "Contour Next EZ(GCNE)": {
                return "GCNE";
            }
            case "Accu-Chek Aviva(GACA)": {
                return "GACA";
            }
            case "ReliON(GRO)": {
                return "GRO";
            }
            case "OneTouch Verio(GOTV)": {
                return "GOTV";
            }
            case "Abbott FreeStyle Lite(GAFL)": {
                return "GAFL";
            }
            case "True2Go(GT2G)": {
                return "GT2G";
            }
            case "OneTouch Ultra 2(GOTU)": {
                return "GOTU";
            }
            case "Nova Max Plus(GNMP)": {
                return "GNMP";
            }
            case "Accu-Chek Smartview(GACS)": {
                return "GACS";
            }
            case "Other(GOTH)": {
                return "GOTH";
            }
            case "Guardian Connect(MGC)": {
                return "MGC";
            }
            case "Guardian Sensor 3(MGS3)": {
                return "MGS3";
            }
        }
    }

    public static String getSensorFullName(final String shortName) {
        switch (shortName) {
            default: {
                return "None";
            }
            case "DXG4": {
                return "G4(DXG4)";
            }
            case "DXG5": {
                return "G5(DXG5)";
            }
            case "DXG6": {
                return "G6(DXG6)";
            }
            case "FSL1": {
                return "Libre 1(FSL1)";
            }
            case "FSP": {
                return "Libre Pro(FSP)";
            }
            case "FSD": {
                return "Libre US 14 Day(FSD)";
            }
            case "FS2E": {
                return "Libre 2 - Europe(FS2E)";
            }
            case "FS2C": {
                return "Libre 2 - Canada(FS2C)";
            }
            case "FS2U": {
                return "Libre 2 - USA(FS2U)";
            }
            case "GCNE": {
                return "Contour Next EZ(GCNE)";
            }
            case "GACA": {
                return "Accu-Chek Aviva(GACA)";
            }
            case "GRO": {
                return "ReliON(GRO)";
            }
            case "GOTV": {
                return "OneTouch Verio(GOTV)";
            }
            case "GAFL": {
                return "Abbott FreeStyle Lite(GAFL)";
            }
            case "GT2G": {
                return "True2Go(GT2G)";
            }
            case "GOTU": {
                return "OneTouch Ultra 2(GOTU)";
            }
            case "GNMP": {
                return "Nova Max Plus(GNMP)";
            }
            case "GACS": {
                return "Accu-Chek Smartview(GACS)";
            }
            case "GOTH": {
                return "Other(GOTH)";
            }
            case "MGC": {
                return "Guardian Connect(MGC)";
            }
            case "MGS3": {
                return "Guardian Sensor 3(MGS3)";
            }
            case "E90": {
                return "Eversense 90 days(E90)";
            }
            case "E180": {
                return "Eversense XL(E180)";
            }
        }
    }

    /**
     * Sets the layout on a bottom sheet dialog, then puts its behavior into the expanded state (3)
     * so it opens at full height instead of peeking.
     */
    public static BottomSheetDialog getBottomSheetDialog(final Context context, final int contentView) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(contentView);
        BottomSheetBehavior.from((FrameLayout)bottomSheetDialog.findViewById(R.id.design_bottom_sheet)).setState(3);
        return bottomSheetDialog;
    }

    /**
     * Four-digit, zero-padded code from a SecureRandom value between 0 and 9998; for example 42
     * gives "0042".
     */
    public static String getRandomOTP() {
        return new DecimalFormat("0000").format(new SecureRandom().nextInt(9999));
    }

    /**
     * Drops the top 20% of the bitmap and returns the bottom 80% at full width. A 500-pixel-high
     * image starts the crop at row 100 and keeps 400 rows. setDensity(0) clears the source
     * bitmap's density.
     */
    public static Bitmap updateBitmap(final Bitmap sourceBitmap) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = 1;
        sourceBitmap.setDensity(0);
        final int n = (int)(sourceBitmap.getHeight() * 0.8);
        return Bitmap.createBitmap(sourceBitmap, 0, (int)(sourceBitmap.getHeight() * 0.2), sourceBitmap.getWidth(), n);
    }

    /**
     * Sets the list's height to the sum of all item heights plus the dividers between them, so the
     * list needs no scrolling of its own; without an adapter nothing changes. Each item is built
     * through the adapter, reusing the previous view, and measured with no height limit.
     */
    public static void setListViewHeightBasedOnChildren(final ListView listView) {
        final ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), 0);
        View itemView = null;
        int measuredHeight = 0;
        for (int i = 0; i < adapter.getCount(); ++i) {
            itemView = adapter.getView(i, itemView, (ViewGroup)listView);
            if (i == 0) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(measureSpec, -2));
            }
            itemView.measure(measureSpec, 0);
            measuredHeight += itemView.getMeasuredHeight();
        }
        final ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // With n items there are n-1 dividers between them.
        layoutParams.height = measuredHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    /**
     * Picks a meal code from the current local HHmm. Up to 0400, and 1501 to 1700, give 4; 0401 to
     * 1100 give 1; 1101 to 1500 give 2; 1701 onward gives 3. The codes follow getMealType, and an
     * error is logged and yields 0.
     */
    public static int getMealTypeTimeBased() {
        try {
            int i = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
            if (i <= 400) {
                return 4;
            }
            else if (i <= 1100) {
                return 1;
            }
            else if (i <= 1500) {
                return 2;
            }
            else if (i <= 1700) {
                return 4;
            }
            else if (i < 2400) {
                return 3;
            }
            else {
                return 4;
            }
        }
        catch (Exception ex) {
            addLogEntryError(ex);
            return 0;
        }
    }

    /**
     * Copies one asset to Defines.MP3_ROOT_PATH under the same name. Open and copy errors are
     * logged, and both streams are closed in finally whatever happened.
     */
    public static void copyAssets(final Context context, final String s) {
        final AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = assets.open(s);
            outputStream = new FileOutputStream(Defines.MP3_ROOT_PATH + s);
            copyFile(inputStream, outputStream);
        }
        catch (IOException ex) {
            addLogEntryError(ex);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex2) {
                    addLogEntryError(ex2);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                }
                catch (IOException ex3) {
                    addLogEntryError(ex3);
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until the end of the stream; neither stream is closed here,
     * because the caller owns them.
     */
    public static void copyFile(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        final byte[] buffer = new byte[1024];
        while (true) {
            final int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * For an existing directory, deletes each plain file directly inside it and logs each result,
     * leaving subdirectories alone. A missing directory is created instead, and the mkdirs result
     * is logged.
     */
    public static void updateHomeDirectory(final File file) {
        if (file.exists()) {
            for (final File file2 : file.listFiles()) {
                if (!file2.isDirectory()) {
                    addLogEntry("Old log file : " + file2.getName() + " Deleted : result : " + file2.delete());
                }
            }
        }
        else {
            addLogEntry("Log Directory created : result : " + file.mkdirs());
        }
    }

    /**
     * Choices for an insulin picker: with half units, 201 values 0.5, 1.0 up to 100.5; otherwise
     * 101 whole values 1 up to 101.
     */
    public static String[] getValueForInsulin(final boolean b) {
        int n;
        if (b) {
            n = 201;
        }
        else {
            n = 101;
        }
        final String[] array = new String[n];
        for (int i = 1; i <= n; ++i) {
            if (b) {
                array[i - 1] = String.valueOf(i / 2.0f);
            }
            else {
                array[i - 1] = String.valueOf(i);
            }
        }
        return array;
    }

    /**
     * True when s exactly equals one of the entries of the db_type string array.
     */
    public static boolean isChampions(final Context context, final String s) {
        return Arrays.asList(context.getResources().getStringArray(R.array.db_type)).contains(s);
    }

    /**
     * Blood-glucose line on the left axis, drawn in opaque blue (0xFF0000FF) at width 5, with no
     * point circles and no value labels.
     */
    public static LineDataSet getDataSetDaily(final Context context, final List<Entry> values) {
        final LineDataSet set = new LineDataSet((List)values, context.getString(R.string.blood_glucose));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawIcons(false);
        set.setColor(-16776961);
        set.setLineWidth(5.0f);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        return set;
    }

    /**
     * Fixed chart view: touch stays on for highlighting, but dragging and scaling are off. Both
     * axes are set up, and b adds a right axis.
     */
    public static void setUpChart(final Context context, final CombinedChart combinedChart, final boolean b) {
        combinedChart.getDescription().setEnabled(false);
        combinedChart.setTouchEnabled(true);
        combinedChart.setDragDecelerationFrictionCoef(0.9f);
        combinedChart.setDragEnabled(false);
        combinedChart.setScaleEnabled(false);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setHighlightPerDragEnabled(true);
        combinedChart.setBackgroundColor(context.getResources().getColor(R.color.main_color_4));
        // The 700 by 400 minimum matches the size exportToPDF scales chart bitmaps to.
        combinedChart.setMinimumWidth(700);
        combinedChart.setMinimumHeight(400);
        combinedChart.setDrawBorders(true);
        combinedChart.setBorderWidth(1.0f);
        setupXAxis(context, combinedChart);
        setupYAxis(combinedChart, b);
        combinedChart.setAutoScaleMinMaxEnabled(true);
        combinedChart.setExtraBottomOffset(10.0f);
        combinedChart.setNoDataText(context.getString(R.string.noGlucoseReadings));
        combinedChart.getLegend().setEnabled(true);
    }

    /**
     * Six labels are forced evenly across the range and centered between grid lines. The formatter
     * treats each x value as epoch milliseconds and prints its 12-hour time.
     */
    private static void setupXAxis(final Context context, final CombinedChart combinedChart) {
        final XAxis xAxis = combinedChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10.0f);
        xAxis.setTextColor(context.getResources().getColor(R.color.main_color_4));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setLabelCount(6, true);
        xAxis.setGranularity(1.0f);
        xAxis.setGranularityEnabled(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            public String getFormattedValue(final float n, final AxisBase axisBase) {
                return UIUtil.longTo12Hour((long)n);
            }
        });
    }

    /**
     * The left axis range and label format follow the stored glucose unit: mg/dL gets 0 to 400
     * with whole-number labels, and any other unit gets 0 to 22.2 with two decimals. Five labels
     * are forced evenly, for example 0, 100, 200, 300, 400.
     */
    private static void setupYAxis(final CombinedChart combinedChart, final boolean b) {
        final YAxis axisLeft = combinedChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.removeAllLimitLines();
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setTextColor(Color.BLACK);
        axisLeft.setTextSize(10.0f);
        axisLeft.setTypeface(Typeface.DEFAULT_BOLD);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(true);
        axisLeft.setLabelCount(5, true);
        if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MG_DL)) {
            axisLeft.setAxisMinimum(0.0f);
            axisLeft.setAxisMaximum(400.0f);
            axisLeft.setGranularity(1.0f);
        }
        else {
            axisLeft.setAxisMinimum(0.0f);
            axisLeft.setAxisMaximum(22.2f);
            axisLeft.setGranularity(0.01f);
        }
        axisLeft.setGranularityEnabled(true);
        axisLeft.setValueFormatter((IAxisValueFormatter)new IAxisValueFormatter() {
            // The unit is read once, when the formatter is created, so a change of unit takes
            // effect only after setupYAxis runs again.
            private boolean inMMOLL = SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L);

            public String getFormattedValue(final float n, final AxisBase axisBase) {
                if (this.inMMOLL) {
                    return String.format("%.2f", n);
                }
                return String.format("%d", (int)n);
            }
        });
        // With b, a right axis starting at 0 shows whole-number labels; without it, the right axis
        // is hidden.
        if (b) {
            final YAxis axisRight = combinedChart.getAxisRight();
            axisRight.setEnabled(true);
            axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            axisRight.setTextColor(Color.BLACK);
            axisRight.setTextSize(10.0f);
            axisRight.setTypeface(Typeface.DEFAULT_BOLD);
            axisRight.setDrawGridLines(false);
            axisRight.setDrawLabels(true);
            axisRight.setLabelCount(5, true);
            axisRight.setAxisMinimum(0.0f);
            axisLeft.setGranularity(1.0f);
            axisRight.setGranularityEnabled(true);
            axisRight.setValueFormatter((IAxisValueFormatter)new IAxisValueFormatter() {
                public String getFormattedValue(final float n, final AxisBase axisBase) {
                    return String.format("%d", (int)n);
                }
            });
        }
        else {
            combinedChart.getAxisRight().setEnabled(false);
        }
    }

    /**
     * Plain sum; a null element throws on unboxing, and the total wraps past Integer.MAX_VALUE.
     */
    public static int getValuesSum(final ArrayList<Integer> list) {
        int n = 0;
        for (int i = 0; i < list.size(); ++i) {
            n += list.get(i);
        }
        return n;
    }

    /**
     * Turns each hex pair into one char with that code (0 to 255), so "4869" gives "Hi"; an odd
     * length throws at the last substring.
     */
    public static String hexToAscii(final String s) {
        final StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < s.length(); n += 2) {
            sb.append((char)Integer.parseInt(s.substring(n, n + 2), 16));
        }
        return sb.toString();
    }

    /**
     * Chooses a type label from the leading hex digits. The longer "76093902" prefix is tested
     * inside the "760939" branch so that case is told apart, and anything unmatched is "unknown".
     * These labels are the names getSerialFromPatchUid compares against.
     */
    public static String getSensorTypeStr(final String s) {
        String s2 = "unknown";
        if (s.startsWith("df0000") || s.startsWith("a20800")) {
            s2 = "Libre";
        }
        else if (s.startsWith("9d0830")) {
            s2 = "Libre 2 Europe";
        }
        else if (s.startsWith("e50003")) {
            s2 = "Libre 14 days";
        }
        else if (s.startsWith("700010")) {
            s2 = "Libre Pro H";
        }
        else if (s.startsWith("760939")) {
            if (s.startsWith("76093902")) {
                s2 = "Libre 2 US";
            }
            else {
                s2 = "Libre 2 CA/AUS";
            }
        }
        return s2;
    }

    /**
     * Builds an 11-character serial: one leading type digit, then ten characters picked from the
     * 32-symbol alphabet by 5-bit groups of the first six bytes of the hex UID s. s must hold at
     * least 12 hex digits, or the byte reads throw.
     */
    public static String getSerialFromPatchUid(final String s, final String anObject) {
        final byte[] haxStringToByteArray = haxStringToByteArray(s);
        final int[] array = new int[10];
        final char[] array2 = new char[11];
        // 32-symbol alphabet used for the printed serial (no B, I, O, S)
        final char[] serialAlphabet = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
        // Groups are filled from the end. Index 9 holds the low 3 bits of byte 0 shifted left by
        // 2, so its two lowest bits are always 0; each lower index takes the next 5 bits, spanning
        // byte boundaries where needed.
        array[9] = (haxStringToByteArray[0] & 0x7) << 2 & 0x1F;
        array[8] = haxStringToByteArray[0] >> 3 & 0x1F;
        array[7] = (haxStringToByteArray[1] & 0x1F);
        // The & 0xFF before a right shift keeps a negative byte's sign bits out of the group;
        // where the raw byte is shifted, the final & 0x1F removes them.
        array[6] = (((haxStringToByteArray[1] & 0xFF) >> 5 | (haxStringToByteArray[2] & 0x3) << 3) & 0x1F);
        array[5] = (haxStringToByteArray[2] >> 2 & 0x1F);
        array[4] = (((haxStringToByteArray[2] & 0xFF) >> 7 | (haxStringToByteArray[3] & 0xF) << 1) & 0x1F);
        array[3] = (((haxStringToByteArray[3] & 0xFF) >> 4 | (haxStringToByteArray[4] & 0x1) << 4) & 0x1F);
        array[2] = (haxStringToByteArray[4] >> 1 & 0x1F);
        array[1] = (((haxStringToByteArray[5] & 0x7) << 2 | (haxStringToByteArray[4] & 0xFF) >> 6) & 0x1F);
        array[0] = (haxStringToByteArray[5] >> 3 & 0x1F);
        // Leading digit: "Libre" gives '0', "Libre Pro H" and "Libre 14 days" give '1', and every
        // other type, the Libre 2 variants and "unknown" included, gives '3'. The comparison
        // ignores case.
        if (anObject.equalsIgnoreCase("Libre")) {
            array2[0] = '0';
        }
        else if (!anObject.equalsIgnoreCase("Libre Pro H") && !anObject.equalsIgnoreCase("Libre 14 days")) {
            if (anObject.equalsIgnoreCase("Libre 2 Europe") || anObject.equalsIgnoreCase("Libre 2 CA/AUS") || anObject.equalsIgnoreCase("Libre 2 US")) {
                array2[0] = '3';
            }
            else {
                array2[0] = '3';
            }
        }
        else {
            array2[0] = '1';
        }
        // Index 0 of the group array becomes the second serial character, so the high five bits of
        // byte 5 come first and the padded group from byte 0 comes last.
        for (int j = 0; j < 10; ++j) {
            array2[j + 1] = serialAlphabet[array[j]];
        }
        return new String(array2);
    }

    /**
     * Icon for a note type code, using the same codes as getNoteTitle; unknown codes give 0.
     */
    public static int getNoteImage(final int n) {
        switch (n) {
            default: {
                return 0;
            }
            case 0:
            case 7: {
                return R.mipmap.food;
            }
            case 1: {
                return R.mipmap.rai;
            }
            case 2: {
                return R.mipmap.lai;
            }
            case 3: {
                return R.mipmap.exercise;
            }
            case 4: {
                return R.mipmap.comments;
            }
            case 5: {
                return R.mipmap.blood_glucose;
            }
            case 6: {
                return R.mipmap.medicine;
            }
            case 8: {
                return R.mipmap.drink;
            }
        }
    }
}
