/*
 * Shows stored glucose readings and notes as one newest-first list. It lets the user pull past
 * readings from the server one day at a time, and it exports the list to a CSV file that it sends
 * with a send intent. Each pull starts one HttpsRequestTask per day, and success handles every
 * reply: a readings reply is stored through BluConDataBaseHelper, refreshes the list and starts an
 * events request, and an events reply becomes EventData rows that use local figures when the
 * server sends "0". ReloadDataTask rebuilds the list off the main thread on resume and whenever a
 * local broadcast announces a new reading. The static beginDate and endDate carry the pull range
 * from the dialog to the reply handler, and helpers read heart rate, heart points and steps from
 * the fitness history API through googleAccount.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.adapter.HistoryListViewAdapter;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.HistoryListItem;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.BluConBLEHelper;
import com.ralrobex.champions.utility.CsvWriter;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the pull and export buttons and as the OnTaskComplition
 * callback of every HttpsRequestTask it starts, so success and failure get both readings and
 * events replies and tell them apart only by request name.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener, OnTaskComplition {

    /**
     * Holds the latest heart rate score computed inside the heart rate success listener; its value
     * is copied into finalRoundOfHeartRateScore.
     */
    float temp;
    /**
     * Written later by the heart rate listener as the whole-number part of the summary value;
     * getAverageHeartRate returns whatever it holds at the moment the method returns.
     */
    float finalHeartRate;
    float finalRoundOfHeartRateScore;
    /**
     * Static, so the goal read in getActivityPoints is shared by every instance and can be read by
     * the static FormulaForActivityScore.
     */
    static float heartRateGoal;
    /**
     * A one-element array so the lambdas in getActivityPoints can store into it; it holds the
     * heart points of the last matching data point.
     */
    static float[] heartRatePoint = {0};
    /**
     * The activity score last computed from heartRatePoint and heartRateGoal; getActivityPoints
     * returns it.
     */
    int x = 0;

    /**
     * Account used for every fitness read here; it stays null until googleFitSignIn runs.
     */
    GoogleSignInAccount googleAccount ;

    /**
     * Disabled while a pull is in progress; only the dialog's cancel button or a readings reply
     * enables it again.
     */
    private Button btnPullHistory;
    private BluConDataBaseHelper mBluConDataBaseHelper = null;

    private Context mAppContext;

    private ListView mHistoryListView;

    private HistoryListViewAdapter mHistoryListViewAdapter;
    /**
     * Written both by ReloadDataTask's background step and by the readings success path; each
     * writer replaces the whole list before it is pushed into the adapter.
     */
    private List<HistoryListItem> historyListItemsList;

    /**
     * Set in onCreateView; reloadData does nothing while it is null, so ReloadDataTask never looks
     * up the spinner before the layout exists.
     */
    private View mPageView = null;
    BluConDataBaseHelper bluConDataBaseHelper = BluConDataBaseHelper.getInstance();

    /**
     * Start of the picked day in epoch milliseconds, as a string; it is sent as start_date of
     * every events request of the pull.
     */
    public static String beginDate;
    /**
     * Recomputed from today's date on each pull step and sent as end_date of the events request.
     */
    public static String endDate;

    /**
     * Epoch milliseconds of the next day to request; 0 means no date has been picked, and the get
     * history button refuses to run in that case.
     */
    private long time = 0;

    /**
     * Inflates the layout, points both buttons at this fragment and binds an empty adapter; rows
     * arrive later through reloadData in onResume. mAppContext is already set here, because
     * onAttach runs before onCreateView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        this.btnPullHistory = view.findViewById(R.id.btnPullHistory);
        this.btnPullHistory.setOnClickListener(this);
        view.findViewById(R.id.bg_export).setOnClickListener(this);
        this.mPageView = view;
        this.mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        ArrayList<HistoryListItem> items = new ArrayList<>();
        this.mHistoryListView = view.findViewById(R.id.listViewHistory);
        this.mHistoryListViewAdapter = new HistoryListViewAdapter(this.mAppContext, R.layout.history_row_layout, items);
        this.mHistoryListView.setAdapter(this.mHistoryListViewAdapter);
        setHasOptionsMenu(true);
        return view;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context for the adapter, the broadcast manager, the file provider and the
        // fitness clients.
        this.mAppContext = context;
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no reload is triggered while the fragment is
        // paused.
        LocalBroadcastManager.getInstance(this.mAppContext).unregisterReceiver(this.BluConStatusChangedReceiver);
    }

    public void onResume() {
        super.onResume();
        // Registering here and reloading right after means readings saved while the fragment was
        // paused still show up.
        LocalBroadcastManager.getInstance(this.mAppContext).registerReceiver(this.BluConStatusChangedReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());

        this.reloadData();
    }


    /**
     * Handles the pull button, which opens the date dialog, and the export button. Both need a
     * non-empty first and last name, and the pull also needs a network connection.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnPullHistory:
                if (UIUtil.isNetworkAvailable()) {
                    if (!SharedPrefsHelper.getFirstName().isEmpty() && !SharedPrefsHelper.getLastName().isEmpty()) {
                        // Disabled before the dialog opens, so a second pull cannot start until
                        // this one is cancelled or answered.
                        this.btnPullHistory.setEnabled(false);
                        // Each dialog starts with no date picked, so an earlier pull's time is not reused.
                        time = 0;
                        Dialog dialog = UIUtil.setDialogWithoutTitle(getActivity(), R.layout.dialog_pull_history);
                        dialog.show();
                        TextView mTxtDate = dialog.findViewById(R.id.txtDate);
                        mTxtDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_datepicker);
                                dialog.show();

                                DatePicker datePicker = dialog.findViewById(R.id.dialogDatePicker);
                                // Limits the choice to the last 30 days up to now, which bounds
                                // how many daily requests the get history button sends.
                                datePicker.setMinDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
                                datePicker.setMaxDate(System.currentTimeMillis());
                                dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // DatePicker months count from 0, so one is added; with
                                        // the zero padding below, day 5 of month index 2 becomes
                                        // 05-03 followed by the year.
                                        int selectedMonth = datePicker.getMonth()+1;
                                        String date = ((datePicker.getDayOfMonth() < 10) ? ("0" + datePicker.getDayOfMonth()) : (datePicker.getDayOfMonth())) + "-" + ((selectedMonth < 10) ? ("0" + selectedMonth) : (selectedMonth)) + "-" + datePicker.getYear();
                                        mTxtDate.setText(date);

                                        // Parsing the dd-MM-yyyy string gives midnight of the
                                        // picked day in the default time zone. If the parse fails,
                                        // time stays at 0, and the get history button treats that
                                        // as no date picked.
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                                        try {
                                            Date mDate = formatter.parse(date);
                                            time = mDate.getTime();
                                        } catch (ParseException e) {}

                                        // beginDate is derived from the same day with a time part
                                        // added, and it stays the start of the events range for
                                        // every reply of this pull.
                                        DateFormat outputFormat1 = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                                        Date dateD = null;
                                        try {
                                            dateD = outputFormat1.parse(date + " " + "00:00:00");
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(dateD);
                                            beginDate =  String.valueOf(cal.getTimeInMillis());

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                        // Cancelling is the only way out of the dialog that enables the pull
                        // button again without waiting for a server reply.
                        dialog.findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                btnPullHistory.setEnabled(true);
                            }
                        });

                        dialog.findViewById(R.id.getHistory).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: if the picked midnight is 50 hours before now, requests
                                // start 0, 24 and 48 hours after it, because 48 is still before
                                // now. That makes three requests, and the last one ends in the
                                // future.
                                if (time > 0) {
                                    // one request per day from the selected date up to now
                                    while (time < System.currentTimeMillis()) {
                                        long newTime = time + TimeUnit.HOURS.toMillis(24);
                                        RequestBody formBody = new FormEncodingBuilder().add("token", SharedPrefsHelper.getLoginToken()).add("patient_id", SharedPrefsHelper.getString("user_id", "")).add("begin_date", String.valueOf(time)).add("end_date", String.valueOf(newTime)).build();
                                        // Each request runs on its own task with this fragment as
                                        // callback, so replies may arrive in any order and success
                                        // handles each one separately.
                                        new HttpsRequestTask(getActivity(), false, HistoryFragment.this, "getPatientReadings", formBody).execute();
                                        // Moving time forward by a day is what ends the loop; the
                                        // range of the next request starts where this one ended.
                                        time = newTime;

                                        // endDate does not depend on the loop variable, so every
                                        // pass recomputes the same value from today's date.
                                        DateFormat outputFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                        SimpleDateFormat formatterr = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            Date dateD = outputFormat1.parse(formatterr.format(new Date()) + " " + "24:00:00");
                                            cal.setTime(dateD);

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        endDate = String.valueOf(cal.getTimeInMillis());
                                    }
                                    // The dialog closes once all requests are queued; the pull
                                    // button stays disabled until a readings reply comes back.
                                    dialog.dismiss();
                                } else {
                                    // Shown when no date has been picked; the dialog stays open so
                                    // the user can pick one.
                                    UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), getString(R.string.pleaseSelectDate));
                                }
                            }
                        });
                    } else {
                        UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), getString(R.string.youHaveToLogin));
                    }
                } else {
                    UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), getString(R.string.internetMsg));
                }
                break;

            case R.id.bg_export:
                // Export needs a logged-in name and at least one row already in the adapter.
                if (!SharedPrefsHelper.getFirstName().isEmpty() && !SharedPrefsHelper.getLastName().isEmpty()) {
                    if (this.mHistoryListViewAdapter.getCount() > 0) {
                        // Up to API 22 permissions are granted at install time, so the export runs
                        // at once. Newer versions first ask for storage write access, and the
                        // export then runs from onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            exportToCsv();
                        } else {
                            // This request code has to match the one checked in
                            // onRequestPermissionsResult.
                            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21845);
                        }
                    } else {
                        UIUtil.displayAlertDialog(getActivity(), "  ", getString(R.string.noHistoryToExport));
                    }
                } else {
                    UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), getString(R.string.youHaveToLogin));
                }
        }

    }

    /**
     * Runs the export once for each permission in the result that came back as 0, and shows a
     * toast for every other result. Only one permission is requested here, so there is at most one
     * export.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 21845) {
            int count = permissions.length;

            for(int i = 0; i < count; ++i) {
                if (grantResults[i] == 0) {
                    exportToCsv();
                } else {
                    UIUtil.showToastMessage(this.getActivity(), "Storage permission needed to perform this.");
                }
            }
        }

    }

    /**
     * Writes a CSV with the sensor serial, the glucose rows and the note rows, then hands the file
     * to a send intent. Any exception, including a failed write or URI lookup, is logged through
     * the database helper, and the user sees no message.
     */
    private void exportToCsv() {
        try {
            // Rows come from a freshly merged list rather than from the adapter, so the file
            // follows the newest-first order of getNoteAndHistoryList.
            List notesList = getNoteAndHistoryList();
            List history = this.mBluConDataBaseHelper.getGlucoseEntries();
            File home = new File(Defines.ROOT_PATH);
            UIUtil.updateHomeDirectory(home);
            // Any older file at the same path is deleted first, so the writer starts from an empty
            // file.
            File csvFile = new File(Defines.FILE_NAME);
            if (csvFile.exists()) {
                csvFile.delete();
            }

            CsvWriter csvWriter = new CsvWriter(new FileWriter(Defines.FILE_NAME, false), ',');
            if (history.size() > 0) {
                csvWriter.write("Sensor Serial #");
                csvWriter.endRecord();
                // The serial row uses the patch name of the first entry the helper returns.
                csvWriter.write(((GlucoseEntry)history.get(0)).getPatchName());
                csvWriter.endRecord();
            }

            // Both sections depend only on the merged list not being empty; a list that holds only
            // notes still writes the glucose header, with no rows under it.
            if (notesList.size() > 0) {
                csvWriter.endRecord();
                csvWriter.write("Date");
                csvWriter.write("Time");
                csvWriter.write("Glucose reading");
                csvWriter.write("Calibrated Glucose");
                csvWriter.write("Is Calibrated");
                csvWriter.endRecord();

                for(int i = 0; i < notesList.size(); ++i) {
                    // Type 0 rows are glucose readings; type 1 rows are notes and go in the second
                    // section.
                    if (((HistoryListItem)notesList.get(i)).gethType() == 0) {
                        // The date is written as day/month/year from the row's own strings.
                        csvWriter.write(((HistoryListItem)notesList.get(i)).getmDayStr() + "/" + ((HistoryListItem)notesList.get(i)).getmMonthStr() + "/" + ((HistoryListItem)notesList.get(i)).getmYearStr());
                        csvWriter.write(((HistoryListItem)notesList.get(i)).getmTimeStr());
                        String glucose, xGlucoseValueString;
                        // Calibrated rows format both values with getValueStringCal and other rows
                        // use getValueStringForHome; the row's unit is appended to each value.
                        if (((HistoryListItem)notesList.get(i)).getIsCalibrated() != null && ((HistoryListItem)notesList.get(i)).getIsCalibrated().equalsIgnoreCase("true")) {
                            glucose = GlucoseUtil.getValueStringCal(((HistoryListItem)notesList.get(i)).getmGlucoseValueStr());
                            xGlucoseValueString = GlucoseUtil.getValueStringCal(((HistoryListItem)notesList.get(i)).getxGlucoseValueStr());

                        } else {

                            glucose = GlucoseUtil.getValueStringForHome(((HistoryListItem)notesList.get(i)).getmGlucoseValueStr());
                            xGlucoseValueString = GlucoseUtil.getValueStringForHome(((HistoryListItem)notesList.get(i)).getxGlucoseValueStr());

                        }
                        csvWriter.write(glucose + " " + ((HistoryListItem)notesList.get(i)).getmGlucoseMeasurementStr());
                        // The calibrated glucose column is left blank when the second value is 0
                        // or less, so the five columns stay aligned.
                        if (((HistoryListItem)notesList.get(i)).getxGlucoseValueStr() > 0.0F) {
                            csvWriter.write(xGlucoseValueString + " " + ((HistoryListItem)notesList.get(i)).getmGlucoseMeasurementStr());
                        } else {
                            csvWriter.write("");
                        }
                        // The Is Calibrated column holds the word Calibrated only when the flag
                        // reads true, ignoring case, and is blank otherwise, including when the
                        // flag is null.
                        if (((HistoryListItem)notesList.get(i)).getIsCalibrated() != null && ((HistoryListItem)notesList.get(i)).getIsCalibrated().equalsIgnoreCase("true")) {
                            csvWriter.write("Calibrated ");
                        } else {
                            csvWriter.write("");
                        }
                        csvWriter.endRecord();
                    }
                }
            }

            if (notesList.size() > 0) {
                csvWriter.endRecord();
                csvWriter.write("Date");
                csvWriter.write("Time");
                csvWriter.write("NoteName");
                csvWriter.write("NoteContent");
                csvWriter.endRecord();

                for(int i = 0; i < notesList.size(); ++i) {
                    // A second pass over the same list picks out the note rows.
                    if (((HistoryListItem)notesList.get(i)).gethType() == 1) {
                        csvWriter.write(((HistoryListItem)notesList.get(i)).getmDayStr() + "/" + ((HistoryListItem)notesList.get(i)).getmMonthStr() + "/" + ((HistoryListItem)notesList.get(i)).getmYearStr());
                        csvWriter.write(((HistoryListItem)notesList.get(i)).getmTimeStr());
                        csvWriter.write(((HistoryListItem)notesList.get(i)).getmNoteName());
                        csvWriter.write(((HistoryListItem)notesList.get(i)).getmNoteContent());
                        csvWriter.endRecord();
                    }
                }
            }

            // The writer is closed before the URI is built, so the shared file is complete.
            csvWriter.close();
            // The authority is the package name plus a fixed suffix. It has to match a provider
            // declared for the app, or getUriForFile throws and the export ends in the catch
            // below.
            Uri uri = FileProvider.getUriForFile(this.mAppContext, this.mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider", new File(Defines.FILE_NAME));
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/csv");
            intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.last30dayshistory));
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.addFlags(1);
            intent.putExtra("android.intent.extra.TEXT", this.getResources().getString(R.string.findAttachment));
            // Lists every activity that can take the send intent. The loop keeps the last one
            // whose package ends in .gm or whose activity name contains gmail.
            List resInfo = this.mAppContext.getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo gmailPackage = null;
            Iterator packageInfo = resInfo.iterator();

            // prefer Gmail when it is installed
            while(packageInfo.hasNext()) {
                ResolveInfo ri = (ResolveInfo)packageInfo.next();
                if (ri.activityInfo.packageName.endsWith(".gm") || ri.activityInfo.name.toLowerCase().contains("gmail")) {
                    gmailPackage = ri;
                }
            }

            // With no match the intent stays implicit, and the system picks the app or asks the
            // user to choose.
            if (gmailPackage != null) {
                intent.setClassName(gmailPackage.activityInfo.packageName, gmailPackage.activityInfo.name);
            }

            this.startActivity(intent);
        } catch (Exception e) {
            this.mBluConDataBaseHelper.addLogError(e);
        }

    }


    /**
     * Routes replies by request name. Readings replies are stored and then chained into an events
     * request, and events replies become EventData rows. A JSONException in the readings branch
     * ends the method without any message.
     */
    public void success(Context context, JSONObject response, String requestName) {
        try {
            // -1 stands for an unknown name. Each case also compares the name with equals, so only
            // the two exact names reach the branches below.
            byte requestType = -1;
            switch(requestName.hashCode()) {
                case -1180741802:
                    if (requestName.equals("getPatientReadings")) {
                        requestType = 0;
                    }
                    break;
                case -636162192:
                    if (requestName.equals("get-events")) {
                        requestType = 1;
                    }
            }

            switch(requestType) {
            case 0:
                // A reply without a true success flag still enables the pull button again and
                // still goes on to the events request.
                if (response.has("success") && response.optBoolean("success")) {
                    if ("getPatientReadings".equals(requestName)) {
                        // A reply with no data array throws here, which skips the refresh, the
                        // button and the events request.
                        this.mBluConDataBaseHelper.setPatientReadingResponse(response.getJSONArray("data"));
                        // The list is refreshed here only when MainActivity.CURRENT_TAG is 2;
                        // otherwise the reload in the next onResume picks up the stored readings.
                        if (MainActivity.CURRENT_TAG == 2) {
                            this.historyListItemsList = this.getNoteAndHistoryList();
                            // Clearing before addAll replaces the rows instead of appending
                            // duplicates.
                            this.mHistoryListViewAdapter.clear();
                            this.mHistoryListViewAdapter.addAll(this.historyListItemsList);
                            this.mHistoryListViewAdapter.notifyDataSetChanged();
                        }
                        this.btnPullHistory.setEnabled(true);
                    }
                } else {
                    this.btnPullHistory.setEnabled(true);
                }
                // Sent after every readings reply, so a pull of three days leads to three events
                // requests, all with the same beginDate and endDate.
                RequestBody jsonBody = new FormEncodingBuilder()
                        .add("start_date", beginDate)
                        .add("end_date", endDate)
                        .add("token", SharedPrefsHelper.getLoginToken())
                        .build();
                new HttpsRequestTask(mAppContext, true, this, "get-events", jsonBody).execute();
                return;

            case 1:
                try{
                    // An events reply without a true success flag, or with an empty data array,
                    // stores nothing.
                    if (response.has("success") && response.optBoolean("success")) {
                        JSONArray eventList = response.getJSONArray("data");
                        if (eventList != null && eventList.length() > 0) {
                            for (int i = 0; i < eventList.length(); i++) {
                                JSONObject object = eventList.getJSONObject(i);
                                EventData mEventData = new EventData();

                                Log.e("TAGGG", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<DIVIDER>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                                Log.e("TAGGG", "ID :- " + object.getString("event_id"));
                                Log.e("TAGGG", "ID :- " + object.getString("start_time"));
                                Log.e("TAGGG", "ID :- " + object.getString("end_time"));
                                Log.e("TAGGG", "ID :- " + object.getString("glucose_avg"));
                                Log.e("TAGGG", "ID :- " + object.getString("heart_rate_avg"));
                                Log.e("TAGGG", "ID :- " + object.getString("event_name"));
                                Log.e("TAGGG", "ID :- " + object.getString("total_steps"));
                                Log.e("TAGGG", "ID :- " + object.getString("activity_avg"));
                                Log.e("TAGGG", "oxygen :- " + object.getString("oxygen_avg"));
                                Log.e("TAGGG", "a1c :- " + object.getString("a1c_score"));
                                Log.e("TAGGG", "time_in_range :- " + object.getString("time_in_range_score"));
                                Log.e("TAGGG", "actvity_score :- " + object.getString("activity_score"));

                                // Numeric fields arrive as strings and are parsed with Integer,
                                // Long and Double. A non-numeric value throws
                                // NumberFormatException, which neither catch here handles, so it
                                // leaves success.
                                mEventData.setId(Integer.parseInt(object.getString("id")));
                                mEventData.setEvent_id(object.getString("event_id"));
                                mEventData.setEventStartTimestamp(Long.parseLong(object.getString("start_time")));
                                mEventData.setEventEndTimestamp(Long.parseLong(object.getString("end_time")));
                                // start_time and end_time are read again as longs to bound the
                                // local glucose lookup below.
                                long sTime = object.getLong("start_time");
                                long eTime = object.getLong("end_time");

                                // A glucose_avg of "0" means the server has no value, so the
                                // figure from getLastGlucoseReading over the event's own start and
                                // end is used instead.
                                if (object.getString("glucose_avg").equals("0")) {

                                    float avgGlucose = BluConDataBaseHelper.getInstance().getLastGlucoseReading(sTime, eTime);
                                    // Converting the float through its string keeps the short
                                    // decimal form: 5.1f is stored as 5.1, not 5.099999904632568.
                                    mEventData.setGlucose_avg(Double.parseDouble(String.valueOf(avgGlucose)));
                                    Log.e("TAGGG", "<<<<<<<<<<<glucose value>>>>>>>>>>> :- " + avgGlucose);
                                } else {
                                    mEventData.setGlucose_avg(Double.parseDouble(object.getString("glucose_avg")));
                                    Log.e("TAGGG", "<<<<<<<<<<<glucose value>>>>>>>>>>> try something else:- " );

                                }

                                // Parsed as an integer, so a decimal value such as 72.5 throws.
                                mEventData.setEventHeartRate(Integer.parseInt(object.getString("heart_rate_avg")));
                                // The server keeps no heart rate score. The event list scores the Fit heart rate.
                                mEventData.setEventHeartRateScore(0);
                                mEventData.setEventDateTime(Long.parseLong(object.getString("start_time")));
                                mEventData.setEventName(object.getString("event_name"));
                                mEventData.setEventTotalSteps(object.getInt("total_steps"));
                                mEventData.setActivity_avg(Double.parseDouble(object.getString("activity_avg")));
                                mEventData.setOxygen_avg(Double.parseDouble(object.getString("oxygen_avg")));


                                // When the server sends "0", A1C and time in range are computed
                                // from every stored glucose entry, not only the entries within the
                                // event's time span.
                                if (object.getString("a1c_score").equals("0")) {

                                    String avgGlucose = GlucoseUtil.getEstimatedA1C(new ArrayList<>(BluConDataBaseHelper.getInstance().getGlucoseEntries()));
                                    mEventData.setA1c_score(Double.parseDouble(avgGlucose));
                                    Log.e("TAGGG", "<<<<<<<<<<<a1c>>>>>>>>>>> :- " + avgGlucose);
                                } else {
                                    mEventData.setA1c_score(Double.parseDouble(object.getString("a1c_score")));
                                    Log.e("TAGGG", "<<<<<<<<<<<a1c>>>>>>>>>>> :- " + "try something else");

                                }

                                if (object.getString("time_in_range_score").equals("0")) {

                                    String avgGlucose = GlucoseUtil.getTimeInTarget(new ArrayList<>(BluConDataBaseHelper.getInstance().getGlucoseEntries()));
                                    // getTimeInTarget may return NA, which is stored as 0 instead
                                    // of being parsed.
                                    mEventData.setTime_in_range_score(avgGlucose.equals("NA") ? 0 : Double.parseDouble(avgGlucose));
                                    Log.e("TAGGG", "<<<<<<<<<<time_in_range>>>>>>>>>> :- " + avgGlucose);
                                } else {
                                    mEventData.setTime_in_range_score(Double.parseDouble(object.getString("time_in_range_score")));
                                    Log.e("TAGGG", "<<<<<<<<<<time_in_range>>>>>>>>>> :-"+" Try Something else." );
                                }

                                mEventData.setActivity_score(Double.parseDouble(object.getString("activity_score")));

                                Log.e("TAGGGGG", "success-Saved--getevents:" + mEventData);

                                // Each event is saved as soon as it is parsed, so events that come
                                // before a failing one are already stored.
                                this.mBluConDataBaseHelper.addEventDataSynch(mEventData);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // Case 1 runs on into this return; no other request name needs handling.
            default:
                return;
            }

        } catch (JSONException e) {
            return;
        }

    }

    /**
     * No action is taken when a request of either kind fails.
     */
    public void failure(Context context, JSONObject response, String requestName) {
    }


    /**
     * Requests the heart rate summary between sTime and eTime in one-day buckets. The success
     * listener runs after readData completes, so the method returns finalHeartRate as it stood
     * before this read; the listener updates it and finalRoundOfHeartRateScore later.
     * googleAccount has to be set by googleFitSignIn first.
     */
    private float getAverageHeartRate(int i, long sTime, long eTime) {
        float[] heartRate = {0};
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_HEART_RATE_BPM, DataType.AGGREGATE_HEART_RATE_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .enableServerQueries()
                .setTimeRange(sTime, eTime, TimeUnit.MILLISECONDS )
                .build();
        Fitness.getHistoryClient(mAppContext, googleAccount )
                .readData(readRequest)
                .addOnSuccessListener ( response -> {
                    for (int j = 0; j < response.getBuckets().size(); j++) {
                        Bucket mBucket = response.getBuckets().get(j);
                        // Only the first data set of each bucket is read; across several buckets
                        // the last matching point wins.
                        DataSet mDataSet = mBucket.getDataSets().get(0);
                        for (DataPoint mDataPoint : mDataSet.getDataPoints()) {
                            if (mDataPoint.getDataType().getName().equalsIgnoreCase("com.google.heart_rate.summary")) {
                                // The first field of the summary type is taken as the heart rate
                                // value.
                                Field mField = mDataPoint.getDataType().getFields().get(0);
                                heartRate[0] = mDataPoint.getValue(mField).asFloat();
                                // A rate of zero skips scoring, so finalRoundOfHeartRateScore
                                // keeps its earlier value.
                                if (heartRate[0] != 0.0) {
                                    temp = getHeartRateScore(heartRate[0]);
                                    finalRoundOfHeartRateScore = temp;

                                }
                                // The cast drops the fraction: 72.8 is stored as 72.0.
                                finalHeartRate = (int) heartRate[0];
                            }
                        }
                    }
                })
                .addOnFailureListener(e -> {
                });
        return finalHeartRate;
    }

    // Maps the average heart rate to 0..6 points by age band, scaled to 100..200.
    private float getHeartRateScore(float heartRateAvg) {
        // Example: age 25 and an average of 172 give 5 points; 5/6*100 is about 83.3, so the
        // result is about 183.3.
        int points = 0;
        int age = getAge();
        // An age of 0 means no readable birth date and returns 0 instead of a score. Ages of 19 or
        // less, and rates at or below the lowest band, leave points at 0, which still returns 100.
        if (age != 0) {
            if (age > 19 && age <= 30) {
                if (heartRateAvg > 100 && heartRateAvg <= 170) {
                    points = 6;
                } else if (heartRateAvg > 170 && heartRateAvg <= 175) {
                    points = 5;
                } else if (heartRateAvg > 175 && heartRateAvg <= 180) {
                    points = 4;
                } else if (heartRateAvg > 180 && heartRateAvg <= 185) {
                    points = 3;
                } else if (heartRateAvg > 185 && heartRateAvg <= 190) {
                    points = 2;
                }else if (heartRateAvg > 190 && heartRateAvg <= 195) {
                    points = 1;
                }else if (heartRateAvg > 195) {
                    points = 0;
                }
            } else if (age > 30 && age <= 35) {
                if (heartRateAvg > 95 && heartRateAvg <= 162) {
                    points = 6;
                } else if (heartRateAvg > 162 && heartRateAvg <= 168) {
                    points = 5;
                } else if (heartRateAvg > 168 && heartRateAvg <= 173) {
                    points = 4;
                } else if (heartRateAvg > 173 && heartRateAvg <= 178) {
                    points = 3;
                } else if (heartRateAvg > 178 && heartRateAvg <= 183) {
                    points = 2;
                }else if (heartRateAvg > 183 && heartRateAvg <= 198) {
                    points = 1;
                }else if (heartRateAvg > 198) {
                    points = 0;
                }
            } else if (age > 35 && age <= 40) {
                if (heartRateAvg > 93 && heartRateAvg <= 157) {
                    points = 6;
                } else if (heartRateAvg > 157 && heartRateAvg <= 162) {
                    points = 5;
                } else if (heartRateAvg > 162 && heartRateAvg <= 167) {
                    points = 4;
                } else if (heartRateAvg > 167 && heartRateAvg <= 172) {
                    points = 3;
                } else if (heartRateAvg > 172 && heartRateAvg <= 176) {
                    points = 2;
                }else if (heartRateAvg > 176 && heartRateAvg <= 180) {
                    points = 1;
                }else if (heartRateAvg > 180) {
                    points = 0;
                }
            } else if (age > 40 && age <= 45) {
                if (heartRateAvg > 90 && heartRateAvg <= 153) {
                    points = 6;
                } else if (heartRateAvg > 153 && heartRateAvg <= 158) {
                    points = 5;
                } else if (heartRateAvg > 158 && heartRateAvg <= 163) {
                    points = 4;
                } else if (heartRateAvg > 163 && heartRateAvg <= 168) {
                    points = 3;
                } else if (heartRateAvg > 168 && heartRateAvg <= 173) {
                    points = 2;
                }else if (heartRateAvg > 173 && heartRateAvg <= 178) {
                    points = 1;
                }else if (heartRateAvg > 178) {
                    points = 0;
                }
            } else if (age > 45 && age <= 50) {
                if (heartRateAvg > 88 && heartRateAvg <= 149) {
                    points = 6;
                } else if (heartRateAvg > 149 && heartRateAvg <= 152) {
                    points = 5;
                } else if (heartRateAvg > 152 && heartRateAvg <= 156) {
                    points = 4;
                } else if (heartRateAvg > 156 && heartRateAvg <= 160) {
                    points = 3;
                } else if (heartRateAvg > 160 && heartRateAvg <= 164) {
                    points = 2;
                }else if (heartRateAvg > 164 && heartRateAvg <= 168) {
                    points = 1;
                }else if (heartRateAvg > 168) {
                    points = 0;
                }
            } else if (age > 50 && age <= 60) {
                if (heartRateAvg > 85 && heartRateAvg <= 145) {
                    points = 6;
                } else if (heartRateAvg > 145 && heartRateAvg <= 149) {
                    points = 5;
                } else if (heartRateAvg > 149 && heartRateAvg <= 152) {
                    points = 4;
                } else if (heartRateAvg > 152 && heartRateAvg <= 156) {
                    points = 3;
                } else if (heartRateAvg > 156 && heartRateAvg <= 160) {
                    points = 2;
                }else if (heartRateAvg > 160 && heartRateAvg <= 164) {
                    points = 1;
                }else if (heartRateAvg > 164) {
                    points = 0;
                }
            } else if (age > 60) {
                if (heartRateAvg > 80 && heartRateAvg <= 136) {
                    points = 6;
                } else if (heartRateAvg > 136 && heartRateAvg <= 140) {
                    points = 5;
                } else if (heartRateAvg > 140 && heartRateAvg <= 144) {
                    points = 4;
                } else if (heartRateAvg > 144 && heartRateAvg <= 148) {
                    points = 3;
                } else if (heartRateAvg > 148 && heartRateAvg <= 152) {
                    points = 2;
                }else if (heartRateAvg > 152 && heartRateAvg <= 156) {
                    points = 1;
                }else if (heartRateAvg > 156) {
                    points = 0;
                }
            }
            Log.e("DOB", "Heartratescore :- " + points);
            // The 6f keeps the division in float; integer division would turn every score below 6
            // points into 0.
            float result = (points / 6f) * 100;
            return 100 + result;

        }
        return 0;
    }

    /**
     * Builds today's range from the current date and reads heart points in one-day buckets; for
     * each match it reads the current heart points goal, whose listener sets heartRateGoal and x.
     * Both reads finish after the method has returned, so the x it returns comes from earlier
     * calls.
     */
    private float getActivityPoints(int i, long sTime, long eTime, TextView tvHealthTracker) {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = df.format(currentTime);
        DateFormat outputFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date dateD = null;
        Date dateD1 = null;
        Calendar cal =null;
        Calendar cal1=null;
        long startDate = 0;
        long endDate = 0;
        try {
            // If parsing fails, startDate and endDate stay at 0.
            dateD = outputFormat1.parse(formattedDate + " " + "00:00:00");
            dateD1 = outputFormat1.parse(formattedDate + " " + "24:00:00");
            cal = Calendar.getInstance();
            cal.setTime(dateD);
            startDate = cal.getTimeInMillis();
            cal1 = Calendar.getInstance();
            cal1.setTime(dateD1);
            endDate = cal1.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_HEART_POINTS, DataType.AGGREGATE_HEART_POINTS)
                .bucketByTime(1, TimeUnit.DAYS)
                .enableServerQueries()
                .setTimeRange(startDate, endDate, TimeUnit.MILLISECONDS )
                .build();
        Fitness.getHistoryClient(mAppContext, googleAccount )
                .readData(readRequest)
                .addOnSuccessListener (response -> {
                    for (int j = 0; j < response.getBuckets().size(); j++) {
                        Bucket mBucket = response.getBuckets().get(j);
                        DataSet mDataSet = mBucket.getDataSets().get(0);
                        for (DataPoint mDataPoint : mDataSet.getDataPoints()) {
                            if (mDataPoint.getDataType().getName().equalsIgnoreCase("com.google.heart_minutes.summary")) {
                                Field mField = mDataPoint.getDataType().getFields().get(0);
                                // Stored in the static array so FormulaForActivityScore can read
                                // it once the goal arrives.
                                heartRatePoint[0] = mDataPoint.getValue(mField).asFloat();

                                GoalsReadRequest readRequest1 = new GoalsReadRequest.Builder()
                                        .addDataType(DataType.TYPE_HEART_POINTS)
                                        .build();
                                Fitness.getGoalsClient(mAppContext, googleAccount )
                                        .readCurrentGoals(readRequest1)
                                        .addOnSuccessListener ( list ->  {
                                            // Only the first goal returned is used; with no goal,
                                            // heartRateGoal and x keep their earlier values.
                                            Optional<Goal> value = list.stream().findFirst();
                                            if (value.isPresent()) {
                                                heartRateGoal = (float) value.get().getMetricObjective().getValue();
                                                x = FormulaForActivityScore();
                                            }


                                        })
                                        .addOnFailureListener(e -> {

                                        });

                            }
                        }
                    }
                })
                .addOnFailureListener(e -> {
                });

        return x;


    }

    /**
     * Example: 30 heart points against a goal of 150 give 30/150*100+100 = 120, and 200 points
     * against a goal of 100 give 300, which is capped to 200. A goal of 0 returns 0, so the
     * division never runs.
     */
    private static int FormulaForActivityScore() {
        int val = 0;
        if (heartRateGoal != 0.0) {
            val = (int) (heartRatePoint[0] / heartRateGoal * 100 + 100);
            if (val >= 200) val = 200;
        }
        return val;
    }

    /**
     * Adds up the steps field of every step delta point in all one-day buckets between sTime and
     * eTime, using a one-element array that the lambda can write. The sum is added when readData
     * succeeds, after the method has already returned the array's value.
     */
    private int getTotalSteps(int i, long sTime, long eTime) {
        int[] totalSteps = {0};

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(sTime, eTime, TimeUnit.MILLISECONDS)
                .build();

        Fitness.getHistoryClient(mAppContext, googleAccount)
                .readData(readRequest)
                .addOnSuccessListener(response -> {
                    DataSet dataSet = null;
                    Log.e("KKK", "onSuccess: size :- " + response.getBuckets());
                    Log.e("TAG_F", "onSuccess: size " + response.getBuckets().size());
                    for (int j = 0; j < response.getBuckets().size(); j++) {
                        Bucket mBucket = response.getBuckets().get(j);
                        Log.e("DEEP", "onSuccess:  bucket.getDataSets().size() " + mBucket.getDataSets().toString());
                        // Only the first data set of each bucket is summed.
                        dataSet = mBucket.getDataSets().get(0);

                        for (DataPoint mDataPoint : dataSet.getDataPoints()) {
                            if (mDataPoint.getDataType().getName().equalsIgnoreCase("com.google.step_count.delta")) {
                                for (Field mField : mDataPoint.getDataType().getFields()) {
                                    if (mField.getName().equalsIgnoreCase("steps")) {
                                        // Once the field named steps is found, its value is read
                                        // through Field.FIELD_STEPS.
                                        int steps = mDataPoint.getValue(Field.FIELD_STEPS).asInt();
                                        totalSteps[0] += steps;

                                    }
                                }
                            }
                        }
                    }

                })
                .addOnFailureListener(e -> {
                });

        return totalSteps[0];
    }

    /**
     * Asks for read access to steps, heart rate, the heart rate summary and heart points, and
     * stores the matching account in googleAccount for the three fitness helpers.
     */
    private void googleFitSignIn() {
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_HEART_POINTS, FitnessOptions.ACCESS_READ)
                .build();

        googleAccount = GoogleSignIn.getAccountForExtension(mAppContext,
                fitnessOptions);
    }

    /**
     * Age is the present year minus the birth year, ignoring month and day: birth year Y and
     * present year Y+35 give 35 even before the birthday. A birth date that does not parse as
     * yyyy-MM-dd returns 0, which getHeartRateScore treats as unknown.
     */
    private int getAge() {
        String birthday = SharedPrefsHelper.getDob();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(birthday);
        } catch (ParseException ignored) {
        }

        int DOByear;
        int presentYear;
        if (date != null) {
            // Date.getYear counts from 1900, so 1900 is added to both years.
            DOByear = date.getYear() + 1900;
            presentYear = new Date().getYear() + 1900;

            return presentYear - DOByear;
        }
        return 0;
    }

    /**
     * Merges notes as type 1 and glucose entries as type 0 into one list sorted newest first. On
     * any exception the error is logged and the list built so far is returned, which may be
     * unsorted or empty.
     */
    private List<HistoryListItem> getNoteAndHistoryList() {
        List<HistoryListItem> listViewHisDate = new ArrayList();

        try {
            List<GlucoseEntry> glucoseList = this.mBluConDataBaseHelper.getGlucoseEntries();
            ArrayList<NoteEntry> notesList = this.mBluConDataBaseHelper.getNoteEntryMix();

            for (int i = 0; i < notesList.size(); ++i) {
                listViewHisDate.add(new HistoryListItem(this.mAppContext, 1, notesList.get(i)));
            }

            // Glucose entries are added from last to first; the sort below decides the final
            // order, and this order only matters for equal timestamps.
            for (int i = glucoseList.size() - 1; i >= 0; i--) {

                listViewHisDate.add(new HistoryListItem(0, glucoseList.get(i)));
            }

            // sorting list, newest first
            Collections.sort(listViewHisDate, new Comparator<HistoryListItem>() {
                @Override
                public int compare(HistoryListItem historyListItem, HistoryListItem t1) {
                    // The arguments are swapped to sort in descending order, so timestamps 200 and
                    // 100 put the 200 item first. Collections.sort is stable, so items with equal
                    // timestamps keep their insertion order, with notes before glucose entries.
                    return Long.compare(t1.getTimeStamp(), historyListItem.getTimeStamp());
                }

            });
        } catch (Exception e) {
            this.mBluConDataBaseHelper.addLogError(e);
        }

        return listViewHisDate;
    }

    private void reloadData() {
        if (this.mPageView != null) {
            (new ReloadDataTask()).execute();
        }

    }

    /**
     * Reloads only on the reading-available action; it is registered in onResume and removed in
     * onPause.
     */
    private final BroadcastReceiver BluConStatusChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase("com.ralrobex.champions.ACTION_READING_AVAILABLE")) {
                HistoryFragment.this.reloadData();
            }

        }
    };

    /**
     * Rebuilds the list off the main thread: a spinner replaces the list before the work, and the
     * adapter is refilled after it.
     */
    private class ReloadDataTask extends AsyncTask<Void, Void, Void> {
        ProgressBar spinner;

        private ReloadDataTask() {
        }

        protected void onPreExecute() {
            this.spinner = HistoryFragment.this.mPageView.findViewById(R.id.historyLoadingSpinner);
            this.spinner.setVisibility(View.VISIBLE);
            HistoryFragment.this.mHistoryListView.setVisibility(View.INVISIBLE);
        }

        protected Void doInBackground(Void... params) {
            // Only the database read runs on the background thread; the adapter is changed in
            // onPostExecute on the main thread.
            HistoryFragment.this.historyListItemsList = HistoryFragment.this.getNoteAndHistoryList();
            return null;
        }

        protected void onPostExecute(Void result) {
            // Clearing before addAll makes each reload replace the rows rather than append to
            // them.
            HistoryFragment.this.mHistoryListViewAdapter.clear();
            HistoryFragment.this.mHistoryListViewAdapter.addAll(HistoryFragment.this.historyListItemsList);
            HistoryFragment.this.mHistoryListViewAdapter.notifyDataSetChanged();
            this.spinner.setVisibility(View.INVISIBLE);
            HistoryFragment.this.mHistoryListView.setVisibility(View.VISIBLE);
        }
    }
}
