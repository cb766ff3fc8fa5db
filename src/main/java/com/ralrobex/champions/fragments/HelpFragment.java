/*
 * Builds the help page: a list of rows that open an icon and status screen, two swipeable slide
 * tutorials, an export of stored finger-prick and raw glucose rows shared as a zip by email, and a
 * diagnostic report of device state, settings and stored log entries written to a
 * password-protected PDF and shared by email. Each sub-screen replaces the children of the
 * fragment's root view, and its back control calls showHelpMainPage, which inflates the row list
 * again and runs setupHelpRows so the row listeners are attached anew. Both tutorials use the same
 * mViewPager, mLinearLayoutDots, mTextViewDots and page-change listener, so only the tutorial on
 * screen is tracked. onAttach must run before onCreateView, because the string arrays are read
 * through mAppContext and later fill the pager pages by index, next to the static image arrays.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.FingerPrick;
import com.ralrobex.champions.model.GlucoseRawData;
import com.ralrobex.champions.model.LogEntry;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {
    /**
     * Set in onAttach and null until then; onCreateView, both pager adapters and the share intents
     * read resources, services and the package manager through it.
     */
    private Context mAppContext = null;
    /**
     * Loaded from string-array resources in onCreateView. The captions array sets the page count
     * of the getting-started pager and the number of dots for both tutorials. The two description
     * arrays are read by page position.
     */
    private String[] mGettingStartedCaptions, mGettingStartedDescription, mConnectionWatchDescription;
    /**
     * Reassigned each time a tutorial is shown, because every tutorial inflates a new layout with
     * its own pager and dot row.
     */
    private ViewPager mViewPager;
    private LinearLayout mLinearLayoutDots;
    /**
     * Database helper singleton, assigned in onCreateView. It logs clicks and errors and supplies
     * the stored rows that are exported.
     */
    private BluConDataBaseHelper helper;
    /**
     * One dot per caption, rebuilt by addBottomDots. setBottomDot recolors these dots, so they
     * always belong to the tutorial built most recently.
     */
    private TextView[] mTextViewDots;

    /**
     * Seven slides. Entry i is shown with caption i and description i. The adapter indexes this
     * array by page position up to the caption count, so there must be at least as many images as
     * captions.
     */
    private static final int[] mGettingStartedImages = {
            R.mipmap.blu_con_getting_started_1,
            R.mipmap.blu_con_getting_started_2,
            R.mipmap.blu_con_getting_started_3_2,
            R.mipmap.blu_con_getting_started_4_2,
            R.mipmap.blu_con_getting_started_5_2,
            R.mipmap.blu_con_getting_started_6,
            R.mipmap.blu_con_getting_started_7_2};

    /**
     * Read by WatchConnectionHelpPagerAdapter at the same position as mConnectionWatchDescription.
     * It must have at least as many entries as that array.
     */
    private static final int[] mConnectionWatchImages = {
            R.mipmap.help_con_wat_1,
            R.mipmap.help_con_wat_2,
            R.mipmap.help_con_wat_4,
            R.mipmap.help_con_wat_5_5,
            R.mipmap.help_con_wat_6_6,
            R.mipmap.help_con_wat_7,
            R.mipmap.help_con_wat_8,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // Listeners are attached before helper is assigned. They read helper only when a row is
        // clicked, and by then it is set.
        setupHelpRows(view);
        setHasOptionsMenu(true);
        helper = BluConDataBaseHelper.getInstance();
        // mAppContext comes from onAttach, which runs before onCreateView, so it is non-null here.
        mGettingStartedCaptions = mAppContext.getResources().getStringArray(R.array.mGettingStartedCaptions);
        mGettingStartedDescription = mAppContext.getResources().getStringArray(R.array.mGettingStartedDescription);
        mConnectionWatchDescription = mAppContext.getResources().getStringArray(R.array.mConnectionWatchDescription);

        return view;
    }

    /**
     * Clears the plain files in ROOT_PATH and EXPORT_FILE, then attaches click listeners to the
     * five help rows of the given root. It runs for the first inflation and again each time
     * showHelpMainPage inflates the list, so every visit to the main page also deletes those files
     * again. An exception anywhere in this method is caught and logged through addLogError.
     */
    private void setupHelpRows(View rootView) {

        try {

            /**Delete old file from home directory
             *
             *
             */

            String filesList[] = new File(Defines.ROOT_PATH).list();
            // list() returns null when the path is missing or is not a readable directory, so the
            // loop runs only over a real listing. delete() returns false for a directory that is
            // not empty, and such directories stay.
            if (filesList != null && filesList.length > 0) {
                for (String s : filesList) {
                    // The full path is built by string concatenation, so ROOT_PATH has to end with
                    // a path separator.
                    new File(Defines.ROOT_PATH + s).delete();
                }
            }

            /**Delete old file from export directory
             *
             *
             */
            String fileList[] = new File(Defines.EXPORT_FILE).list();
            // Same clearing for the export folder. The export row clears this folder again before
            // every export.
            if (fileList != null && fileList.length > 0) {
                for (String s : fileList) {
                    // Relies on EXPORT_FILE ending with a separator, just as ROOT_PATH does above.
                    new File(Defines.EXPORT_FILE + s).delete();
                }
            }


            // show icons status.
            rootView.findViewById(R.id.help_layout_row_blucon_icons_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row click writes a log entry first. That entry then appears in later
                    // diagnostic reports.
                    helper.addLogEntry("Icon and Status Clicked.");
                    ShowIconAndStatusScreen();
                }
            });

            // Show getting started
            rootView.findViewById(R.id.help_layout_row_blucon_getting_started).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.addLogEntry("Getting Started Clicked.");
                    showHelpScreens();
                }
            });

            // show connection steps for watch
            rootView.findViewById(R.id.help_layout_row_connection_watch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.addLogEntry("Steps of Connection on Watch Clicked.");
                    showConnectionWatchHelpScreens();
                }
            });


            /**
             * share raw data on email
             *
             *
             */

            rootView.findViewById(R.id.help_layout_row_export_raw_data).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The export writes one heading and then one line per stored row through
                    // UIUtil.exportRawDataOnSD. It then zips whatever files EXPORT_FILE holds and
                    // offers the zip to a mail app.
                    helper.addLogEntry("Export Raw Data Clicked.");
                    // A new export starts from an empty folder, so no earlier rows or zip go in.
                    UIUtil.deleteAllFiles(new File(Defines.EXPORT_FILE));

                    String fingerPrickHeading = "   FINGER PRICK INFORMATION  " + "\n";
                    // The finger-prick heading is passed first, so it comes before the
                    // finger-prick lines and before the raw-data section.
                    UIUtil.exportRawDataOnSD(fingerPrickHeading);
                    //get values from fingerPricksTable

                    ArrayList<FingerPrick> fingerPricksList = helper.getFingerPrickValue();
                    // getFingerPrickValue must return a list, not null. An empty list just leaves
                    // the heading with no rows under it.
                    if (fingerPricksList.size() > 0) {
                        for (int i = 0; i < fingerPricksList.size(); i++) {
                            // Rows are numbered by their stored id, unlike the raw rows below. An
                            // example line reads "12 Date : <date> <time>  FingerPrick Value :
                            // 110".
                            UIUtil.exportRawDataOnSD("" + fingerPricksList.get(i).getId() + " Date : " + fingerPricksList.get(i).getDate() + " " + fingerPricksList.get(i).getTime() + "  FingerPrick Value : " + fingerPricksList.get(i).getBloodGlucose());
                        }

                    }

                    // The two leading newlines separate the raw section from the finger-prick
                    // lines above it.
                    String rawHeading = "\n\n" + "   RAW DATA INFORMATION  " + "\n";
                    UIUtil.exportRawDataOnSD(rawHeading);
                    //get values from getRawDataEntry

                    ArrayList<GlucoseRawData> rawDataList = helper.getRawDataEntry();
                    if (rawDataList.size() > 0) {
                        for (int i = 0; i < rawDataList.size(); i++) {
                            // Raw rows are numbered by list position starting at 1, so the first
                            // line begins "1 Date :", whatever ids the stored rows have.
                            UIUtil.exportRawDataOnSD("" + (i + 1) + " Date : " + rawDataList.get(i).getDate() + " " + rawDataList.get(i).getTime() + "  Glucose : " + rawDataList.get(i).getGlucose() + "  RAW DATA : " + rawDataList.get(i).getRawData());
                        }

                    }
                    //zip and open dialog to send email.

                    String filesList[] = new File(Defines.EXPORT_FILE).list();
                    // If the folder is missing or empty, nothing is zipped and no mail app is
                    // started.
                    if (filesList != null && filesList.length > 0) {
                        for (int i = 0; i < filesList.length; i++) {
                            // list() gives bare file names, and UIUtil.zip is given full paths, so
                            // each name gets the folder prefixed.
                            filesList[i] = Defines.EXPORT_FILE + filesList[i];
                        }
                        // The zip is written into the same folder. The listing was taken before
                        // this call, so the zip does not pack itself.
                        UIUtil.zip(filesList, Defines.EXPORT_FILE + "Champions_Export_Summary.zip");

                        //intent for sharing email

                        Uri uri = FileProvider.getUriForFile(mAppContext, mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider", new File(Defines.EXPORT_FILE + "Champions_Export_Summary.zip"));
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("application/zip");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.exportRawData));
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        // Lets the receiving app open the content URI without any storage
                        // permission of its own.
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.findAttachment));
                        //for gmail
                        final PackageManager pm = mAppContext.getPackageManager();
                        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

                        ResolveInfo best = null;
                        // The loop has no break, so when several activities qualify, the last one
                        // in the list wins.
                        for (final ResolveInfo info : matches)
                            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                                best = info;
                        if (best != null)

                            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

                        // Started from the clicked view's context, since the click happens while
                        // the row is attached to the activity.
                        view.getContext().startActivity(emailIntent);
                    }

                }
            });

            /** report issue
             *
             */
            rootView.findViewById(R.id.help_layout_row_report_issue).setOnClickListener(new View.OnClickListener() {
                // Builds a text header of device, user, connection and settings state in sb. It
                // then writes that header and every stored log entry to an encrypted PDF in
                // ROOT_PATH, and after a fixed wait offers the file to a mail app. Any exception
                // thrown in this handler is caught and dropped.
                @Override
                public void onClick(View view) {

                    try {
                        // Clear logs from device before five days.
                        int startLogDateString = UIUtil.longToDateGraph(System.currentTimeMillis());
                        // Both values are dates in the integer form that longToDateGraph returns.
                        // getDateOfBeforeDays steps that value back by the given number of days,
                        // and the result is the cutoff handed to deleteTableByDate.
                        int startLongDate = UIUtil.getDateOfBeforeDays(startLogDateString, 5);
                        helper.deleteTableByDate("errorsLogs", startLongDate);

                        // Everything appended to sb becomes the first paragraph of the PDF, ahead
                        // of the log entries.
                        StringBuilder sb = new StringBuilder();
                        String content = "LOGS & ERRORS";
                        String deviceName = android.os.Build.MODEL;
                        String deviceOS = android.os.Build.VERSION.RELEASE;
                        // Fixed text rather than a version read from the package, so it has to be
                        // changed here by hand.
                        String appVersion = "1.3.2";
                        String userFirstName = SharedPrefsHelper.getFirstName();
                        String userLastName = SharedPrefsHelper.getLastName();
                        String userCountryName = SharedPrefsHelper.getCountry();
                        String userEmailAddress = SharedPrefsHelper.getEmail();

                        String sensorSerialName = SharedPrefsHelper.getSerialNumber();


                        // Read from the service's static state. UIUtil turns it into a readable
                        // label for the report.
                        BluConService.BluConConnectionState connectionState = BluConService.getConnectionState();

                        String connectionStatus = UIUtil.getBlutoothStateString(connectionState);

                        // The same stored device name also starts the PDF file name further down.
                        String bluConDeviceName = SharedPrefsHelper.getString("ble_device_name", "");
                        String bluconBatteryStatus = UIUtil.getBatteryStatusString();

                        String targetRange = SharedPrefsHelper.getGlucoseRange();
                        String connectivityOption = SharedPrefsHelper.getScanningOption();

                        sb.append("\n" + "Champions" + " " + content + ", " + "Generated On: " + UIUtil.longToDateGraph(System.currentTimeMillis()) + " " + UIUtil.longToTimewithSeconds(System.currentTimeMillis()));
                        sb.append("\n" + "\n");
                        sb.append("Device Name : " + deviceName);
                        sb.append("\n");
                        sb.append("Device OS : " + deviceOS);
                        sb.append("\n");
                        sb.append("Champions Version : " + appVersion);
                        sb.append("\n");
                        sb.append("User First Name : " + userFirstName);
                        sb.append("\n");
                        sb.append("User Last Name : " + userLastName);
                        sb.append("\n");
                        sb.append("User Country Name : " + userCountryName);
                        sb.append("\n");
                        sb.append("User Email Id : " + userEmailAddress);
                        sb.append("\n");
                        sb.append("Sensor Name : " + sensorSerialName);
                        sb.append("\n");
                        // The stored sensorType is used as is unless it equals "None", compared
                        // without case. "None" is also the default when the key is unset. In that
                        // case the isPro flag picks one of two fixed labels.
                        String mSensorType = SharedPrefsHelper.getString("sensorType", "None");
                        if (mSensorType.equalsIgnoreCase("None")) {
                            if (SharedPrefsHelper.getBoolean("isPro", false)) {
                                mSensorType = "Libre Pro H";
                            } else {
                                mSensorType = "Libre";
                            }
                        } else {
                            mSensorType = SharedPrefsHelper.getString("sensorType", "None");
                        }
                        sb.append("Sensor Type " + mSensorType);
                        sb.append("\n");
                        sb.append("Connection status : " + connectionStatus);
                        sb.append("\n");
                        sb.append("Blucon Device Name : " + bluConDeviceName);
                        sb.append("\n");
                        sb.append("Blucon Battery Status : " + bluconBatteryStatus);
                        sb.append("\n");
                        sb.append("Blucon Firmware version : " + BluConService.getBluConFwVersion());
                        sb.append("\n" + "\n");

                        sb.append("User Settings" + " " + "\n");
                        sb.append("Target Range : " + targetRange);
                        sb.append("\n");
                        sb.append("Connectivity Options : " + connectivityOption);
                        sb.append("\n" + "\n");

                        sb.append("Location enabled : " + !UIUtil.isLocationDisabled());
                        sb.append("\n" + "\n");

                        // Each permission check is printed as Yes or No rather than true or false.
                        sb.append("Storage permission allowed : " + (UIUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? "Yes" : "No"));
                        sb.append("\n");
                        sb.append("Access Fine Location permission allowed : " + (UIUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ? "Yes" : "No"));
                        sb.append("\n");
                        sb.append("Access Coarse Location permission allowed : " + (UIUtil.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ? "Yes" : "No"));
                        sb.append("\n");

                        // PowerManager.isIgnoringBatteryOptimizations exists only from API 23, so
                        // older devices get a fixed note instead.
                        if (Build.VERSION.SDK_INT < 23) {
                            sb.append("Battery optimization permission allowed : " + "Not Needed below marshmallow version");
                            sb.append("\n" + "\n");
                        } else {
                            try {
                                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                                // The report prints "No" when the app is still subject to battery
                                // optimization, and "Yes" when it is exempt.
                                sb.append("Battery optimization permission allowed : " + (!powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName()) ? "No" : "Yes"));
                                sb.append("\n" + "\n");
                            } catch (Exception e) {
                                sb.append("Battery optimization permission allowed : " + "Error While getting battery optimization status.");
                                sb.append("\n" + "\n");
                            }
                        }

                        try {
                            // Reports only whether each of the three sound files exists under
                            // MP3_ROOT_PATH, without reading them.
                            File beepFile = new File(Defines.MP3_ROOT_PATH + "beep.mp3");
                            sb.append("beep sound copied to sd card: " + (beepFile.exists() ? "yes" : "no"));
                            sb.append("\n");
                            File alarmFile = new File(Defines.MP3_ROOT_PATH + "alarm.mp3");
                            sb.append("alarm1 sound copied to sd card: " + (alarmFile.exists() ? "yes" : "no"));
                            sb.append("\n");
                            File alarm2File = new File(Defines.MP3_ROOT_PATH + "alarm2.mp3");
                            sb.append("alarm2 sound copied to sd card: " + (alarm2File.exists() ? "yes" : "no"));
                            sb.append("\n" + "\n");
                        } catch (Exception e) {
                            sb.append("Error while checking mp3 files.");
                            sb.append("\n" + "\n");
                        }

                        sb.append("Alarms" + " " + "\n");
                        sb.append("Sound On : " + SharedPrefsHelper.isSoundOn());
                        sb.append("\n");
                        sb.append("Speech Alert : " + SharedPrefsHelper.getBoolean("speechAlert", false));
                        sb.append("\n");
                        // Puts the configured snooze time next to the stored remaining snooze
                        // time, which reads 0 when unset.
                        sb.append("Snooze Speech Alert : " + SharedPrefsHelper.getSnoozeTime() + " ~ " + "Remaining Soonze Time : " + SharedPrefsHelper.getInt("remainingSnoozeTime", 0));
                        sb.append("\n" + "\n");

                        // Alarm flags default to false when unset, while the notification flags
                        // below default to true. An unset key therefore shows as off for alarms
                        // and on for notifications.
                        sb.append("isFastDropAlarmOn : " + SharedPrefsHelper.getBoolean("alarmFastDrop", false));
                        sb.append("\n");

                        sb.append("isFastRiseAlarmOn : " + SharedPrefsHelper.getBoolean("alarmFastRise", false));
                        sb.append("\n");

                        sb.append("isAboveHighAlarmOn : " + SharedPrefsHelper.getBoolean("alarmAboveHigh", false));
                        sb.append("\n");

                        sb.append("isBelowLowAlarmOn : " + SharedPrefsHelper.getBoolean("alarmBelowLow", false));
                        sb.append("\n");

                        sb.append("isAbove250AlarmOn : " + SharedPrefsHelper.getBoolean("alarmAbove250", false));
                        sb.append("\n");

                        sb.append("isBelow70AlarmOn : " + SharedPrefsHelper.getBoolean("alarmBelow70", false));
                        sb.append("\n");

                        sb.append("isAlarmDismissed : " + SharedPrefsHelper.getBoolean("AlarmDismissed", false));
                        sb.append("\n" + "\n");

                        sb.append("Notifications" + " " + "\n");
                        sb.append("isFastRiseNotify : " + SharedPrefsHelper.getBoolean("notifyFastRise", true));
                        sb.append("\n");

                        sb.append("isFastDropNotify : " + SharedPrefsHelper.getBoolean("notifyFastDrop", true));
                        sb.append("\n");

                        sb.append("isAboveHighNotify : " + SharedPrefsHelper.getBoolean("notifyAboveHigh", true));
                        sb.append("\n");

                        sb.append("isBelowLowNotify : " + SharedPrefsHelper.getBoolean("notifyBelowLow", true));
                        sb.append("\n");

                        sb.append("isAbove250Notify : " + SharedPrefsHelper.getBoolean("notifyAbove250", true));
                        sb.append("\n");

                        sb.append("isBelow70Notify : " + SharedPrefsHelper.getBoolean("notifyBelow70", true));
                        sb.append("\n");

                        sb.append("isDisconnectionNotify : " + SharedPrefsHelper.getBoolean("notifyDisconnection", true));
                        sb.append("\n");

                        sb.append("isNoReading20MinNotify : " + SharedPrefsHelper.getBoolean("notifyNoReading20Min", true));
                        sb.append("\n" + "\n");

                        // Remote-upload settings. The URL is printed as stored, while the secret
                        // below is reduced to a marker.
                        sb.append("NightScout" + " " + "\n");
                        sb.append("NightScout Enabled : " + SharedPrefsHelper.getBoolean("nightScoutEnabled", false));
                        sb.append("\n");

                        sb.append("NightScout URL : " + SharedPrefsHelper.getString("nightScoutURL", ""));
                        sb.append("\n");

                        // the secret itself is masked; only whether one is set gets reported
                        String nightScoutSecret = SharedPrefsHelper.getString("nightScoutApiSecret", "");
                        sb.append("NightScout API_Secret : " + (nightScoutSecret == null || nightScoutSecret.isEmpty() ? "" : "****"));
                        sb.append("\n" + "\n");

                        sb.append("Glucose selected : " + SharedPrefsHelper.getString("baseValue", "glucoseValue"));
                        sb.append("\n");

                        sb.append("Calender sync: " + SharedPrefsHelper.getBoolean("showOnCalender", false));
                        sb.append("\n");

                        sb.append("Media Volume: " + UIUtil.getMusicVolume());

                        sb.append("\n"+"\n");

                        // Each check takes a package name, and the report records whether that app
                        // is installed.
                        sb.append("xDrip installed: " + UIUtil.appInstalledOrNot("com.eveningoutpost.dexdrip"));
                        sb.append("\n"+"\n");
                        sb.append("Libre Activate installed: " + UIUtil.appInstalledOrNot("com.libre.activatelibre"));
                        sb.append("\n"+"\n");
                        sb.append("Glimp installed: " + UIUtil.appInstalledOrNot("it.ct.glicemia"));
                        sb.append("\n" + "\n");

                        sb.append("Glimp S installed: " + UIUtil.appInstalledOrNot("it.ct.glicemia_starter"));
                        sb.append("\n" + "\n");

                        sb.append("Google Fit installed: " + UIUtil.appInstalledOrNot("com.google.android.apps.fitness"));
                        sb.append("\n" + "\n");

                        sb.append("Log Summary Clicked.");


                        //check log directory in sd card and clear old files
                        File f = new File(Defines.ROOT_PATH);
                        // Deletes the plain files already in ROOT_PATH, or creates the folder if
                        // it is missing. After this, the folder holds at most the PDF written
                        // below, plus any subfolders.
                        updateHomeDirectory(f);

                        String nowDate = String.valueOf(System.currentTimeMillis());
                        // Each part goes through UIUtil.getDummyString before joining, giving a
                        // name shaped like "<device>-<first>-<last>-<millis>.pdf". The millisecond
                        // timestamp keeps names from repeating between reports.
                        String fileName = UIUtil.getDummyString(SharedPrefsHelper.getString("ble_device_name", "")) + "-" + UIUtil.getDummyString(SharedPrefsHelper.getFirstName()) + "-" + UIUtil.getDummyString(SharedPrefsHelper.getLastName()) + "-" + nowDate + ".pdf";

                        File pdfFile = new File(Defines.ROOT_PATH + fileName);

                        ArrayList<LogEntry> appLogs = helper.getLogEntry();
                        // With no stored log entries, no PDF is written, and the listing below
                        // finds whatever is left in ROOT_PATH.
                        if (appLogs.size() > 0) {
                            FileOutputStream fos = new FileOutputStream(pdfFile);
                            Document doc = new Document();
                            PdfWriter writer = PdfWriter.getInstance(doc, fos);
                            String pdfPassword = "PDF_USER_PASSWORD";
                            String ownerPassword = "PDF_OWNER_PASSWORD";
                            // Passes the two strings' bytes as user and owner passwords, together
                            // with the numeric encryption type and permission arguments.
                            // Encryption and XMP metadata have to be set on the writer before
                            // doc.open, so these calls must stay ahead of it.
                            writer.setEncryption(pdfPassword.getBytes(), ownerPassword.getBytes(), 16, 0);
                            writer.createXmpMetadata();
                            doc.open();
                            // A single 10-point Times Roman font is used for the header and for
                            // every entry.
                            Font font = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
                            Paragraph t = new Paragraph(sb.toString(), font);
                            doc.add(t);
                            for (int i = 0; i < appLogs.size(); i++) {
                                // An entry counts as an error only when its type equals
                                // "logError", compared without case.
                                boolean isError = appLogs.get(i).getType().equalsIgnoreCase("logError");
                                String log = appLogs.get(i).getMessage();
                                // A null app version drops the "V <version>" part, and a date of 0
                                // is printed as a space. With both missing, the entry starts with
                                // three spaces, then the time, three more spaces and the message.
                                String entry = (appLogs.get(i).getAppVersion() == null ? "" : "V " + appLogs.get(i).getAppVersion()) + " " + (appLogs.get(i).getDate() == 0 ? " " : appLogs.get(i).getDate()) + " " + appLogs.get(i).getTime() + "   " + log;
                                if (isError) {
                                    // Error entries get four extra lines: exception text, class,
                                    // method and line number. A blank line is added before and
                                    // after, so they stand apart from plain entries in the PDF.
                                    String errorEntry = entry + "\nException : " + appLogs.get(i).getErrorMessage() + "\nException Class Name : " + appLogs.get(i).getClassName() + "\nException Method Name : " + appLogs.get(i).getMethodName() + "\nException Line Number : " + appLogs.get(i).getLineNumber() + "\n" + "\n";
                                    entry = "\n" + errorEntry;

                                }
                                Paragraph s = new Paragraph(entry, font);
                                doc.add(s);

                            }
                            // Closing the document writes out the finished PDF. The share step
                            // further down reads this file.
                            doc.close();
                        }

                        //open dialog to send email
                        String directorySource = Defines.ROOT_PATH;
                        // After updateHomeDirectory, this listing holds the new PDF if one was
                        // written. A null or empty listing leads to the not-found alert instead.
                        String filesList[] = new File(directorySource).list();

                        if (filesList != null && filesList.length > 0) {
                            //progressBar to wait till file get complete
                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
                            // The wait dialog cannot be dismissed by touching outside it, so it
                            // stays up for the whole delay.
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            // 5000 ms total with 1000 ms ticks. onTick does nothing, so the share
                            // simply starts five seconds after the dialog appears.
                            CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {

                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    progressDialog.cancel();
                                    // A page left during the wait no longer shares.
                                    if (!isAdded()) return;
                                    // pdfFile is captured from the click handler, so the share
                                    // always points at the file named above.
                                    Uri uri = FileProvider.getUriForFile(mAppContext, mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider", pdfFile);

                                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    emailIntent.setType("application/pdf");
                                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.championsReports));
                                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.findAttachment));

                                    // Same mail app preference as in the raw-data export: the last
                                    // activity that matches ".gm" or "gmail" wins, and with no
                                    // match the intent stays implicit.
                                    final PackageManager pm = mAppContext.getPackageManager();
                                    final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

                                    ResolveInfo best = null;
                                    for (final ResolveInfo info : matches)
                                        if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                                            best = info;
                                    if (best != null)
                                        emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                                    // Started through the host activity. The isAdded check above
                                    // keeps this from running after the fragment has left.
                                    getActivity().startActivity(emailIntent);
                                }
                            };
                            countDownTimer.start();
                        } else {
                            // Shown when ROOT_PATH lists nothing, so there is no file to share.
                            UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.fileNotfound), getResources().getString(R.string.filenotinstorage));
                        }


                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            helper.addLogError(e);
        }

    }

    /**
     * Makes sure the report folder exists and holds no plain files. Every regular file is deleted
     * and the result of each deletion is logged, while subfolders are left alone. A missing folder
     * is created with mkdirs, and that result is logged too.
     */
    private void updateHomeDirectory(File f) {
        if (f.exists()) {
            File[] allFiles;
            allFiles = f.listFiles();
            // listFiles is only called when the folder exists. It returns null if the directory
            // cannot be read, and the loop assumes an array.
            for (File f1 : allFiles) {
                if (!f1.isDirectory()) {

                    boolean result = f1.delete();
                    helper.addLogEntry("Old log file : " + f1.getName() + " Deleted : " + "result : " + result);
                }
            }
        } else {
            boolean result = f.mkdirs();
            helper.addLogEntry("Log Directory created : " + "result : " + result);

        }
    }

    /**
     * Swaps the help list for the icon and status layout and sets the toolbar title. Its back
     * control restores the main page through showHelpMainPage.
     */
    private void ShowIconAndStatusScreen() {

        updateToolbarTitle(getResources().getString(R.string.help_icon));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so any layout_ attributes on the layout's root are not applied
        // when it is added to the fragment view.
        View layOutIconDetails = inflater.inflate(R.layout.help_icon_detail_layout, null);

        // add click listener
        layOutIconDetails.findViewById(R.id.backToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpMainPage();
            }
        });

        // show event icon screen and details on help fragment.
        ViewGroup parent = (ViewGroup) getView();
        // getView is null before onCreateView returns or after the view is destroyed. In that case
        // nothing is swapped in.
        if (parent != null) {
            parent.removeAllViews();
            parent.addView(layOutIconDetails);
        }
    }

    /**
     * Shows the getting-started tutorial. The layout is added to the fragment view first, then the
     * pager and dot row are looked up in it. The dots are built before the adapter is set, because
     * the adapter starts on page 0, which addBottomDots marks as current. The shared listener
     * keeps the dots in step as pages change.
     */
    private void showHelpScreens() {

        updateToolbarTitle(getResources().getString(R.string.help_getting_started));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup parent = (ViewGroup) getView();
        View gettingStartLayout = inflater.inflate(R.layout.help_blucon_getting_started, null);
        // add click listener
        gettingStartLayout.findViewById(R.id.backToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpMainPage();
            }
        });
        if (parent != null) {
            parent.removeAllViews();
            parent.addView(gettingStartLayout);
        }

        mViewPager = (ViewPager) gettingStartLayout.findViewById(R.id.viewPagerHelp);
        mLinearLayoutDots = (LinearLayout) gettingStartLayout.findViewById(R.id.linearLayoutHelpPageDots);

        // Keeps up to two pages on each side of the current one alive, so nearby slides are not
        // inflated again while swiping.
        mViewPager.setOffscreenPageLimit(2);
        addBottomDots();
        changeStatusBarColor();

        HelpViewPagerAdapter helpViewPagerAdapter = new HelpViewPagerAdapter();
        mViewPager.setAdapter(helpViewPagerAdapter);


        // A new layout, and so a new ViewPager, is inflated on each call. The listener is
        // therefore added once to each pager and never stacks on the same one.
        mViewPager.addOnPageChangeListener(mViewPagerPageChangeListener);

    }


    //  Making notification bar transparent

    private void changeStatusBarColor() {
        // Applies only from API 22 up. Drawing system bar backgrounds has to be enabled for
        // setStatusBarColor to take effect. The change applies to the whole activity window.
        if (Build.VERSION.SDK_INT >= 22) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    // Adds bottom dots.............................................................................

    private void addBottomDots() {

        // The dot count always comes from the getting-started captions, including when the watch
        // tutorial is shown.
        mTextViewDots = new TextView[mGettingStartedCaptions.length];

        mLinearLayoutDots.removeAllViews();
        for (int i = 0; i < mTextViewDots.length; i++) {
            mTextViewDots[i] = new TextView(getContext());
            // The HTML entity renders as a bullet character. Gray marks the inactive dots.
            mTextViewDots[i].setText(Html.fromHtml("&#8226;"));
            mTextViewDots[i].setTextSize(35);
            mTextViewDots[i].setTextColor(Color.GRAY);
            mLinearLayoutDots.addView(mTextViewDots[i]);
        }

        // Page 0 is the first page shown, so its dot starts dark. This needs at least one caption,
        // or index 0 is out of range.
        mTextViewDots[0].setTextColor(Color.DKGRAY);
    }

    /**
     * Recolors every dot gray, then darkens the one at position. For 7 dots and position 3, the
     * fourth dot turns dark. If the dots are not built or position is past the last dot, nothing
     * changes.
     */
    private void setBottomDot(int position) {
        if (mTextViewDots != null && mTextViewDots.length > position) {
            for (TextView mTextViewDot : mTextViewDots) {
                mTextViewDot.setTextColor(Color.GRAY);
            }
            mTextViewDots[position].setTextColor(Color.DKGRAY);
        }
    }

    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    //  View Pager Change Listener.......................................................................
    ViewPager.OnPageChangeListener mViewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setBottomDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    //  View Pager Adapter for getting started section in help
    private class HelpViewPagerAdapter extends PagerAdapter {

        /**
         * Inflates one slide per position and adds it to the container. It fills the caption,
         * description and image from the three arrays at the same index. The view itself is
         * returned as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater inflater = (LayoutInflater) mAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.help_blucon_getting_started_slides, container, false);
            container.addView(view);

            TextView textViewWatch = (TextView) view.findViewById(R.id.getting_started_watch_demo);
            // Lets links inside this text view respond to taps.
            textViewWatch.setMovementMethod(LinkMovementMethod.getInstance());
            TextView caption = (TextView) view.findViewById(R.id.getting_started_caption);
            TextView description = (TextView) view.findViewById(R.id.getting_started_description);
            ImageView image = (ImageView) view.findViewById(R.id.getting_started_image_view);
            caption.setText(mGettingStartedCaptions[position]);
            description.setText(mGettingStartedDescription[position]);
            image.setImageResource(mGettingStartedImages[position]);

            return view;
        }

        @Override
        public int getCount() {
            // The captions set the page count, so the description and image arrays must hold at
            // least this many entries.
            return mGettingStartedCaptions.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added once the pager drops it from its
            // kept range.
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so checking identity is enough to
            // match a view to its key.
            return view == object;
        }
    }

    /**
     * The toolbar lives in the activity layout, so this needs an attached activity with that
     * toolbar and title view.
     */
    private void updateToolbarTitle(String title) {
        Toolbar toolbar = getActivity().findViewById(R.id.tool_bar_main_page);
        TextView toolbarTitle = toolbar.findViewById(R.id.main_page_toolbar_title);
        toolbarTitle.setText(title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for reading resources and services later, including in pager adapters that run
        // after onCreateView.
        mAppContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows the watch connection tutorial in the same way as showHelpScreens, using the watch
     * layout and adapter. Here the dot row is looked up before the layout is added to the fragment
     * view, which works because the lookup searches the inflated layout itself.
     */
    private void showConnectionWatchHelpScreens() {
        updateToolbarTitle(getResources().getString(R.string.help_connection_steps));

        LayoutInflater inflater = (LayoutInflater) mAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.help_connection_watch, null);
        mLinearLayoutDots = (LinearLayout) view.findViewById(R.id.linearLayoutHelpPageDots);

        // add click listener
        view.findViewById(R.id.backToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpMainPage();
            }
        });

        // show watch connection steps on help fragment.
        ViewGroup parent = (ViewGroup) getView();
        if (parent != null) {
            parent.removeAllViews();
            parent.addView(view);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.viewPagerHelp);
        mViewPager.setOffscreenPageLimit(2);

        changeStatusBarColor();
        // addBottomDots sizes the dots from the getting-started captions, not from
        // mConnectionWatchDescription.
        addBottomDots();
        WatchConnectionHelpPagerAdapter watchConnectionPagerAdapter = new WatchConnectionHelpPagerAdapter();
        mViewPager.setAdapter(watchConnectionPagerAdapter);


        mViewPager.addOnPageChangeListener(mViewPagerPageChangeListener);
    }

    /**
     * Returns to the row list by inflating fragment_help again into the fragment's root. Calling
     * setupHelpRows attaches the listeners anew and also clears ROOT_PATH and EXPORT_FILE again.
     */
    private void showHelpMainPage() {
        updateToolbarTitle(getResources().getString(R.string.nav_help));
        LayoutInflater inflater = (LayoutInflater) mAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View helpMainLayout = inflater.inflate(R.layout.fragment_help, null);
        ViewGroup parent = (ViewGroup) getView();
        if (parent != null) {
            parent.removeAllViews();
            parent.addView(helpMainLayout);
        }
        // Runs even when getView is null. In that case the listeners are attached to a layout that
        // was never shown.
        setupHelpRows(helpMainLayout);
    }

    //  View Pager Adapter for connection steps in watch
    private class WatchConnectionHelpPagerAdapter extends PagerAdapter {
        /**
         * Reassigned on every instantiateItem call, so it only ever holds the inflater used most
         * recently.
         */
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) mAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.help_connection_watch_slides, container, false);
            container.addView(view);
            TextView description = (TextView) view.findViewById(R.id.getting_started_description);
            ImageView image = (ImageView) view.findViewById(R.id.getting_started_image_view);
            description.setText(mConnectionWatchDescription[position]);
            image.setImageResource(mConnectionWatchImages[position]);

            return view;
        }

        @Override
        public int getCount() {
            // The description count sets the page count, so mConnectionWatchImages needs at least
            // this many entries.
            return mConnectionWatchDescription.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is its own key, so keys are matched to views by identity.
            return view == object;
        }
    }
}
