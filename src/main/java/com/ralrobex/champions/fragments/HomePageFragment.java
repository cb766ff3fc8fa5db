/*
 * Drives the app's home screen. It shows the sensor status banner, the Google Fit sign-in state,
 * and a searchable list of events. Tapping an event row fills a score card and animates four
 * gauges up to its scores. The floating buttons start the food-photo log, start a new event, or
 * open notes. A food log runs from openCamera, through onActivityResult and openFoodLogDialog, to
 * a rating sheet that hands a FoodLogEntry to SavePhoto. syncData posts a date range as
 * "get-events", and success stores the returned events. Several views, the adapter and the
 * database helper sit in static fields so that the static changeButton and UpdateView can reach
 * them, which requires onCreateView to have run first.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.LoginActivity;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.adapter.EventAdapter;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.dialogs.CommonTimeDialog;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.BluConBLEHelper;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.FitnessScorecheck;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SavePhoto;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.pawelkleczkowski.customgauge.CustomGauge;

/**
 * Our main fragment which displays the BluCon status, fitness scores and events,
 * depending on states of BluCon and based on its availability
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, OnTaskComplition {

    /**
     * We need to access resources and data from the parent activity we're housed in,
     * so we keep the context we get when we're attached to our parent activity
     */
    private Context mAppContext;
    /**
     * Static so the static changeButton can restyle them. They are assigned in onCreateView, so
     * changeButton must not run before a view has been inflated.
     */
    private static Button liveEvent;
    private static Button pastEvent;
    /**
     * Shared by the search watcher, changeButton and the row-click handler. It is rebuilt each
     * time the view is created.
     */
    private static EventAdapter eventAdapter;
    /**
     * Obtained through getInstance in onCreateView and closed in onDetach. Every database call in
     * this class goes through it.
     */
    private static BluConDataBaseHelper mBluConDataBaseHelper;
    /**
     * Set by both Google Fit sign-in methods and read by accessGoogleFit to build the history
     * client, so a sign-in method must run before any history read.
     */
    GoogleSignInAccount googleAccount;
    ImageButton btnFitAccess;
    /**
     * Static so that UpdateView and changeButton-style callers can swap the sign-in prompt for the
     * fitness panel without an instance.
     */
    static LinearLayout linearFitAccess, linearFitnessView;

    /**
     * Our main view for this tab
     */
    private View mViewHomePage = null;
    private Button breakFast;
    private Button lunch;
    private Button dinner;
    private Button snack;
    private Button desert;
    private Button drink;
    /**
     * Star count from the rating sheet, truncated to an int. It is reset to 0 after each save.
     */
    int rating = 0;
    /**
     * The Google Fit install prompt in onCreateView appears only while this is 0.
     */
    static int pointer;
    /**
     * Progress dialog that googleFitSignIn shows while the Google Fit permission request is
     * pending.
     */
    public static ProgressDialog dialog;
    /**
     * Meal codes used below: 1 breakfast, 2 lunch, 3 dinner, 4 snack, 5 drink, 6 dessert. Set to
     * the time-based default each time the food log dialog opens and changed when a meal button
     * is tapped.
     */
    private int mealType = UIUtil.getMealTypeTimeBased();
    /**
     * Date bounds for the sync dialog. fromMaxDate caps the start picker, while toMinDate and
     * toMaxDate bound the end picker. All three return to the current time when the dialog is
     * cancelled or submitted.
     */
    long fromMaxDate = System.currentTimeMillis();
    long toMinDate = System.currentTimeMillis();
    long toMaxDate = System.currentTimeMillis();
    /**
     * Epoch milliseconds, as strings, that syncData posts as start_date and end_date. The request
     * is sent only when both are non-null.
     */
    public static String beginDate;
    public static String endDate;
    /**
     * Each edit is passed to eventAdapter.sortList, which filters the event list.
     */
    EditText searchEvent;

    /**
     * Each animation thread counts its own step and passes a copy to the runnables it posts to
     * the UI thread; temp1 to temp4 hold the target score of each gauge.
     */
    CustomGauge gauge1, gauge2, gauge3, gauge4;
    int temp1, temp2, temp3, temp4;

    /**
     * Registered as a field initializer so registration happens while the fragment is being
     * constructed. The Activity Result API requires launchers to be registered before the fragment
     * reaches STARTED.
     */
    ActivityResultLauncher<Intent> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        result.getData();
                    }
                }
            });

    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown, and that is an Error that the Exception handlers in this
        // class do not catch.
        System.loadLibrary("native-blucon");
    }

    /**
     * access resources and data from the parent activity
     *
     * @param context our parent activity
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Used as the Context for dialogs, toasts and the local broadcast manager. The gauge
        // animation also casts it to MainActivity, so the host must be that activity.
        mAppContext = context;
    }

    /**
     * Builds the screen. It shows one-time sensor warnings, binds the views, prompts for Google
     * Fit, copies sound assets, gates Fit access on the activity-recognition permission, and sets
     * up the event list with its row-click score card.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.home_page, container, false);
        mViewHomePage = v;
        gauge1 = (CustomGauge) v.findViewById(R.id.gauge1);
        gauge2 = (CustomGauge) v.findViewById(R.id.gauge2);
        gauge3 = (CustomGauge) v.findViewById(R.id.gauge3);
        gauge4 = (CustomGauge) v.findViewById(R.id.gauge4);
        mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        try {
            // Warns about a sensor that has not started, but only while calibration_value is 0 and
            // the service reports STATE_CONNECTED. Once the warningDialog flag is set, neither
            // warning shows again from here.
            if (SharedPrefsHelper.getInt("calibration_value", 0) == 0 && BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) {
                // The status is upper-cased before matching, so letter case does not matter. "NOT
                // YET STARTED" is tested before "STARTING".
                if (SharedPrefsHelper.getString("patchStatus", "").toUpperCase().contains("NOT YET STARTED") && !SharedPrefsHelper.getBoolean("warningDialog", false)) {
                    UIUtil.displayAlertDialog(getActivity(), "", getResources().getString(R.string.notStartedMdg));
                    SharedPrefsHelper.setBoolean("warningDialog", true);
                } else if (SharedPrefsHelper.getString("patchStatus", "").toUpperCase().contains("STARTING") && !SharedPrefsHelper.getBoolean("warningDialog", false)) {
                    UIUtil.displayAlertDialog(getActivity(), "", getResources().getString(R.string.startingMsg));
                    SharedPrefsHelper.setBoolean("warningDialog", true);
                }
            }
            // If any step in this try block throws, the rest of the block is skipped and the
            // exception is written to the database log instead of crashing.
            textViewBluConStatus = mViewHomePage.findViewById(R.id.textViewBluConStatus);
            linearLayoutBluConStatusUpdateTime = mViewHomePage.findViewById(R.id.linearLayoutBluConStatusUpdateTime);
            liveEvent = (Button) v.findViewById(R.id.liveEvent);
            pastEvent = (Button) v.findViewById(R.id.pastEvent);
            linearFitAccess = (LinearLayout) v.findViewById(R.id.linearFitAccess);
            linearFitnessView = (LinearLayout) v.findViewById(R.id.linearFitnessView);
            btnFitAccess = (ImageButton) v.findViewById(R.id.btnFitAccess);
            txtFitnesscore = v.findViewById(R.id.txtFitnesscore);
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            txt3 = v.findViewById(R.id.txt3);
            txt5 = v.findViewById(R.id.txt5);
            txtevntDate = v.findViewById(R.id.txtevntDate);

            new ArrayList<>(BluConDataBaseHelper.getInstance().getGlucoseEntries());

            // Prompts whenever pointer is 0 and the Google Fit app is not installed, so the prompt
            // can appear every time the view is created until the app is installed.
            if (pointer == 0 && !UIUtil.appInstalledOrNot("com.google.android.apps.fitness")) {
                new AlertDialog.Builder(mAppContext)
                        .setTitle("Install Google fit")
                        .setMessage("This app requires Google fit App to collect fitness data")
                        .setPositiveButton("Install now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.fitness")));

                            }
                        })
                        .setNegativeButton("I Acknowledge", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(mAppContext, "App will not able to fetch all data without Google fit", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
            }
            searchEvent = (EditText) v.findViewById(R.id.searchEvent);
            v.findViewById(R.id.fabFoodImage).setOnClickListener(this);
            v.findViewById(R.id.fabEvents).setOnClickListener(this);
            v.findViewById(R.id.fabNotes).setOnClickListener(this);
            v.findViewById(R.id.clearSearch).setOnClickListener(this);
            liveEvent.setOnClickListener(this);
            pastEvent.setOnClickListener(this);

            // Only afterTextChanged does work. It hands the full current text to the adapter,
            // including the empty string that clearSearch sets.
            searchEvent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    eventAdapter.sortList(s.toString());
                }
            });

            setHasOptionsMenu(true);
            // Fills the status banner now. onResume calls it again when the fragment becomes
            // visible.
            reloadData();            //populate our central fields etc.
        } catch (Exception exception) {
            mBluConDataBaseHelper.addLogError(exception);
        }

        try {
            // Creates the sound directory if needed, then copies each of the three sound assets
            // only when its file is absent, so later launches skip copies that already exist.
            File f = new File(Defines.MP3_ROOT_PATH);
            if (!f.exists()) {
                boolean created = f.mkdirs();
                mBluConDataBaseHelper.addLogEntry("new Root directory created. " + created);
            }
            File beep = new File(Defines.MP3_ROOT_PATH + "beep.mp3");
            if (!beep.exists()) {
                UIUtil.copyAssets(requireActivity(), "beep.mp3");
            }
            File alarm = new File(Defines.MP3_ROOT_PATH + "alarm.mp3");
            if (!alarm.exists()) {
                UIUtil.copyAssets(requireActivity(), "alarm.mp3");
            }
            File alarm2 = new File(Defines.MP3_ROOT_PATH + "alarm2.mp3");
            if (!alarm2.exists()) {
                UIUtil.copyAssets(requireActivity(), "alarm2.mp3");
            }
        } catch (Exception ex) {
            mBluConDataBaseHelper.addLogError(ex);
        }
        // ACTIVITY_RECOGNITION is a runtime permission only from API 29. On API 23 to 28 the check
        // reports it as not granted, so those devices take the else branch and only update
        // visibility. Below API 23 nothing runs, and the Fit panels keep their layout defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                googleFitSignInVisibilityOnly();
            } else {
                if (Build.VERSION.SDK_INT >= 29) {
                    // Request code 17476 is matched in onRequestPermissionsResult, which calls
                    // googleFitSignIn once the permission is granted.
                    requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 17476);
                } else {
                    Log.e("TAGGGGG", "linearFitnessView  Visible");
                    googleFitSignInVisibilityOnly();
                }
            }
        }
        // Follows the same permission gate as above, but calls googleFitSignIn, which actually
        // launches the Fit consent flow. Below API 23 the tap does nothing.
        btnFitAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (requireActivity().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                        googleFitSignIn();
                    } else {
                        if (Build.VERSION.SDK_INT >= 29)
                            requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 17476);
                        else
                            googleFitSignIn();
                    }
                }
            }
        });
        final RecyclerView rv = (RecyclerView) v.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(mAppContext));

        // Past events are listed by default. When an event is running, the live list is loaded and
        // the live button is highlighted. The second argument, true, restyles the buttons without
        // touching the adapter, which is only created below.
        eventsList = mBluConDataBaseHelper.getEventsData(true);
        if (!mBluConDataBaseHelper.hasRunningEvent()) {
            changeButton(true, true);
        } else {
            changeButton(false, true);
            eventsList = mBluConDataBaseHelper.getEventsData(false);
        }
        eventAdapter = new EventAdapter(mAppContext, eventsList);
        // On row tap, fills the four score texts, the total and the event date, then animates the
        // gauges from 0 up to each score.
        eventAdapter.SetFitnessScorecheck(new FitnessScorecheck() {
            @Override
            public void rowClick(EventData eventData) {
                long startTime = eventData.getEventStartTimestamp();
                // An end timestamp of 0 or less marks an event that is still running, so the
                // current time is used as the end.
                long endTime = eventData.getEventEndTimestamp() <= 0 ? System.currentTimeMillis() : eventData.getEventEndTimestamp();
                GlucoseUtil.getValueString(mBluConDataBaseHelper.getLastGlucoseReading(startTime, endTime));

                // The three double scores are rounded for display, while the heart-rate score is
                // already an int. Each one is shown out of 25.
                txt1.setText(Math.round(eventData.getA1c_score()) + "/25");
                txt2.setText(Math.round(eventData.getTime_in_range_score()) + "/25");
                txt3.setText(eventData.getEventHeartRateScore() + "/25");
                txt5.setText(Math.round(eventData.getActivity_score()) + "/25");
                txtevntDate.setText(String.valueOf(UIUtil.getEventDateTime24Hour(startTime)));


                // The gauge targets use an int cast, which truncates. For example, an A1c score of
                // 18.6 shows as "19/25" in the text, but its gauge stops at 18.
                temp1 = (int) eventData.getA1c_score();
                temp2 = (int) eventData.getTime_in_range_score();
                temp3 = eventData.getEventHeartRateScore();
                temp4 = (int) eventData.getActivity_score();

                try {
                    int A1cScoreValue = (int) eventData.getA1c_score();
                    int TimeInRangeScore = (int) eventData.getTime_in_range_score();
                    int EventHeartRateScore = eventData.getEventHeartRateScore();
                    int ActivityScore = (int) eventData.getActivity_score();

                    // The four int values are added first, and only then concatenated with "",
                    // because Java evaluates left to right. For example, 18 + 20 + 0 + 12 displays
                    // "50".
                    txtFitnesscore.setText(A1cScoreValue+TimeInRangeScore+EventHeartRateScore+ActivityScore+"");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every gauge is set to a maximum of 25 and restarted from 0, so each row tap
                // replays the animation from empty.
                gauge1.setEndValue(25);
                gauge2.setEndValue(25);
                gauge3.setEndValue(25);
                gauge4.setEndValue(25);
                gauge1.setValue(0);
                gauge2.setValue(0);
                gauge3.setValue(0);
                gauge4.setValue(0);
                // animate the gauges up to their scores
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        int gaugestep = 1;
                        while (gaugestep <= 25) {
                            // The loop counter changes on every pass, so each posted runnable
                            // captures its own final copy of the step.
                            final int step = gaugestep;
                            try {

                                ((MainActivity) mAppContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (step <= temp1) {
                                            gauge1.setValue(step);
                                        }
                                        if (step <= temp2) {
                                            gauge2.setValue(step);
                                        }
                                        if (step <= temp3) {
                                            gauge3.setValue(step);
                                        }
                                        if (step <= temp4) {
                                            gauge4.setValue(step);
                                        }
                                    }
                                });
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The increment sits outside the try block, so an interrupt only skips
                            // one pause and never repeats or stalls a step.
                            gaugestep++;
                        }
                    }
                };
                thread.start();
            }
        });

        rv.setAdapter(eventAdapter);
        return v;
    }

    /**
     * Handles results from the activities this fragment starts itself: the camera (123),
     * description speech (126) and ingredient speech (127).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.e("TAGGGGG", "onActivityResult:-->" + resultCode);
        // Cancelled or failed results are dropped for every request code before any data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Code 123 is the camera capture from openCamera. The photo has already been written to
        // currentPhotoPath, and openFoodLogDialog decodes it from there.
        if (requestCode == 123) {
            openFoodLogDialog();
        } else if (requestCode == 126) {
            // Code 126 is speech for the description. The first recognized phrase is placed in the
            // description field, but only if a food log dialog has created that field.
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (edtFoodDescription != null)
                edtFoodDescription.setText(result.get(0));
        } else if (requestCode == 127) {
            // Code 127 is speech for ingredients. The first recognized phrase becomes a new chip
            // through addNewChip, which rejects an empty phrase.
            ArrayList<String> ingridiants = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            addNewChip(ingridiants.get(0));

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the Fit sign-in prompt and shows the fitness panel. It relies on both static layouts
     * having been bound by onCreateView.
     */
    public static void UpdateView() {
        linearFitAccess.setVisibility(View.GONE);
        linearFitnessView.setVisibility(View.VISIBLE);
    }

    TextView textViewBluConStatus;
    LinearLayout linearLayoutBluConStatusUpdateTime;
    TextView txtFitnesscore;
    TextView txt1, txt2, txt3, txt4, txt5, txtevntDate;
    ArrayList<EventData> eventsList;

    /**
     * Rebuilds the status banner from shared preferences, the latest glucose entry and the service
     * connection state. Later branches overwrite the text set by earlier ones, so the disconnected
     * case always wins. Any exception is logged to the database.
     */
    private void reloadData() {
        try {
            if (BluConService.isPatchNotLive) {
                textViewBluConStatus.setText(SharedPrefsHelper.getString("senorStatusForNotLive", ""));
                linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_rounded_top, null));
            }
            if (SharedPrefsHelper.getString("sensorType", "None").equalsIgnoreCase("Libre")) {
                int timeelp = SharedPrefsHelper.getInt("timeElapsed", 0);
                // Applies only when timeElapsed is between 1 and 59. For example, 15 shows the
                // warming-up text followed by 45.
                if (timeelp > 0 && timeelp < 60) {
                    textViewBluConStatus.setText(getString(R.string.warmingUpIn) + (60 - timeelp));
                }
            }

            GlucoseEntry gReadings = mBluConDataBaseHelper.getLatestGlucoseEntry();
            String time = UIUtil.toShortTimeString(gReadings.getTimeStamp());

            String mBluConConnectionStatus = gReadings.getPatchStatus();

            // These local lookups shadow the fields of the same name but find the same views.
            LinearLayout linearLayoutBluConStatusUpdateTime = mViewHomePage.findViewById(R.id.linearLayoutBluConStatusUpdateTime);
            TextView textViewBluConStatus = mViewHomePage.findViewById(R.id.textViewBluConStatus);

            if (BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) {
                // An empty patch status leaves the banner text as set earlier in this method.
                if (!mBluConConnectionStatus.isEmpty()) {
                    // Statuses containing "ENDS" get the blue background. A "Libre Pro H" sensor
                    // with an elapsed time of 1 to 60 shows the warm-up string instead of the
                    // status.
                    if (mBluConConnectionStatus.toUpperCase().contains("ENDS")) {
                        int time_elapsed = 0;
                        try {
                            // If the native call throws, time_elapsed stays 0 and the normal
                            // status text is used.
                            time_elapsed = BluConService.instance.getTimeElpJNI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (SharedPrefsHelper.getString("sensorType", "None").equals("Libre Pro H") && time_elapsed > 0 && time_elapsed <= 60) {
                            textViewBluConStatus.setText(UIUtil.getpatchStatusString("warmUP", mAppContext));
                            linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_blue_rounded_top, null));

                        } else {
                            textViewBluConStatus.setText(UIUtil.getpatchStatusString(mBluConConnectionStatus, mAppContext));
                            linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_blue_rounded_top, null));
                        }
                    } else {
                        textViewBluConStatus.setText(UIUtil.getpatchStatusString(mBluConConnectionStatus, mAppContext));
                        linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_rounded_top, null));
                    }
                }
            } else {
                // When the service is not connected, the banner always reads disconnected on red,
                // whatever was set above.
                textViewBluConStatus.setText(R.string.strBluConDisconnected);
                linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_rounded_top, null));
            }

            //Scanning value
            ImageView connectionIcon = mViewHomePage.findViewById(R.id.connectionIcon);
            // Shows the watch icon when the scanning option is "Android Watch" in any letter case,
            // and the phone icon otherwise.
            connectionIcon.setImageResource(SharedPrefsHelper.getScanningOption().equalsIgnoreCase("Android Watch") ? R.mipmap.watch : R.mipmap.mobile);

            TextView textViewLastUpdatedTime = mViewHomePage.findViewById(R.id.textViewLastUpdatedTime);
            // Shows the short time of the latest glucose reading.
            textViewLastUpdatedTime.setText(time);
        } catch (Exception exception) {
            mBluConDataBaseHelper.addLogError(exception);
        }
    }

    /**
     * Reloads whenever the com.ralrobex.champions.20minutes action is broadcast locally;
     * registered in onResume.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
        }
    };

    /**
     * Receiver for getting notifications of BluCon data updates and change in state
     */
    private final BroadcastReceiver BluConStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                // Each action is compared case-insensitively in its own if statement, so one
                // intent is checked against all three actions.
                if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_READING_AVAILABLE")) {
                    reloadData();
                }
                if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_UPDATE_SPEECH_ICON")) {
                    ((MainActivity) requireActivity()).setSpeechIcon();
                }
                if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLE_ERROR")) {
                    // Maps the error string to a code from 0 to 3, and anything unrecognized stays
                    // -1. The intent must carry EXTRA_DATA, because a switch on a null String
                    // throws NullPointerException.
                    String extraDataConnectionError = intent.getStringExtra("com.ralrobex.champions.EXTRA_DATA");
                    int errorCode = -1;
                    switch (extraDataConnectionError) {
                        case "com.ralrobex.champions.ERROR_CONNECT":
                            errorCode = 0;
                            break;
                        case "com.ralrobex.champions.ERROR_BLUCON_NOT_FOUND":
                            errorCode = 1;
                            break;
                        case "com.ralrobex.champions.ERROR_BLE_DISABLED":
                            errorCode = 2;
                            break;
                        case "com.ralrobex.champions.ERROR_PROTOCOL":
                            errorCode = 3;
                            break;
                    }
                    // Only a protocol error (code 3) received while the service is not connected
                    // leads to a user alert. Every other error is ignored here.
                    if (errorCode == 3 && BluConService.getConnectionState() != BluConService.BluConConnectionState.STATE_CONNECTED) {
                        // A missing EXTRA_CODE defaults to 0, and notifyBluConError shows nothing
                        // for 0.
                        int specificBleErrorCode = intent.getIntExtra("com.ralrobex.champions.EXTRA_CODE", 0);
                        notifyBluConError(specificBleErrorCode);
                    }
                }
            }
        }
    };

    /**
     * Unregisters both receivers registered in onResume, so broadcasts only reach this fragment
     * while it is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(BluConStatusChangedReceiver);
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(localReceiver);
    }

    /**
     * Registers the two receivers and reloads, so changes missed while paused show up as soon as
     * the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(BluConStatusChangedReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(localReceiver, new IntentFilter("com.ralrobex.champions.20minutes"));
        reloadData();   //fill our screen with fields etc.
    }

    /**
     * Shows an alert built from the helper's text for the given code. A code of 0 is taken to mean
     * no specific error, and nothing is shown.
     */
    private void notifyBluConError(int specificBleErrorCode) {
        if (specificBleErrorCode != 0) {
            String errorMessage = BluConBLEHelper.getErrorMessage(mAppContext, specificBleErrorCode);
            UIUtil.displayAlertDialog(getActivity(), getString(R.string.errorOccurred), errorMessage);
        }
    }

    /**
     * Closes the shared database helper when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mBluConDataBaseHelper != null) {
            mBluConDataBaseHelper.close();
        }
    }

    int counterOne, counterTwo, counterThree, counterFour;

    /**
     * Reads step, distance and heart-rate aggregates from one week before now until now, in
     * one-day buckets. The Task listeners run asynchronously. On success, the first data set of
     * each bucket goes to showDataSet. A failure is only logged.
     */
    private void accessGoogleFit() {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = cal.getTimeInMillis();


        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(DataType.AGGREGATE_STEP_COUNT_DELTA)
                .read(DataType.AGGREGATE_DISTANCE_DELTA)
                .read(DataType.AGGREGATE_HEART_RATE_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
        Fitness.getHistoryClient(mAppContext, googleAccount)
                .readData(readRequest)
                .addOnSuccessListener(
                        response -> {
                            Log.e("TAGGGGG", "A DR");
                            for (int i = 0; i < response.getBuckets().size(); i++) {
                                DataSet dataSet = response.getBuckets().get(i).getDataSets().get(0);
                                showDataSet(dataSet);
                            }
                        })
                .addOnFailureListener(e -> Log.e("TAGGGGG", "OnFailure() " + e));
    }

    private void showDataSet(DataSet dataSet) {
        DateFormat.getDateInstance();
        DateFormat.getTimeInstance();

        for (DataPoint dp : dataSet.getDataPoints()) {
            if (dp.getDataType().getName().equalsIgnoreCase("com.google.step_count.delta")) {
                for (Field field : dp.getDataType().getFields()) {
                    field.getName().equalsIgnoreCase("steps");
                }
            } else if (dp.getDataType().getName().equalsIgnoreCase("com.google.distance.delta")) {
                for (Field field : dp.getDataType().getFields()) {
                    field.getName().equalsIgnoreCase("distance");
                }
            } else if (dp.getDataType().getName().equalsIgnoreCase("com.google.heart_rate.bpm")) {
                for (Field field : dp.getDataType().getFields()) {
                    field.getName().equalsIgnoreCase("heart_rate");
                }
            }
        }
    }

    /**
     * Checks for Fit permission without prompting. Without it, the sign-in prompt is shown. With
     * it, the fitness panel is shown and the last week of history is read.
     */
    private void googleFitSignInVisibilityOnly() {
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                .build();
        // getAccountForExtension returns an account object tied to these options even when nobody
        // is signed in with Google. hasPermissions then reports whether these read scopes have
        // been granted.
        googleAccount = GoogleSignIn.getAccountForExtension(mAppContext, fitnessOptions);

        if (!GoogleSignIn.hasPermissions(googleAccount, fitnessOptions)) {
            linearFitAccess.setVisibility(View.VISIBLE);
            linearFitnessView.setVisibility(View.GONE);
        } else {
            linearFitAccess.setVisibility(View.GONE);
            linearFitnessView.setVisibility(View.VISIBLE);
            accessGoogleFit();
        }
    }

    /**
     * Like googleFitSignInVisibilityOnly, but when permission is missing it launches the consent
     * flow and shows a progress dialog. GoogleSignIn.requestPermissions starts that flow from the
     * activity, so its result with request code 11 goes to the activity, not to this fragment.
     */
    private void googleFitSignIn() {
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                .build();
        googleAccount = GoogleSignIn.getAccountForExtension(mAppContext, fitnessOptions);

        if (!GoogleSignIn.hasPermissions(googleAccount, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    requireActivity(),
                    11,
                    googleAccount,
                    fitnessOptions);
            linearFitAccess.setVisibility(View.VISIBLE);
            linearFitnessView.setVisibility(View.GONE);
            dialog = new ProgressDialog(mAppContext);
            dialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            linearFitAccess.setVisibility(View.GONE);
            linearFitnessView.setVisibility(View.VISIBLE);
            accessGoogleFit();
        }
    }

    /**
     * Gives the selected list button drawable button_3 and the other button_4. Only when
     * isEventDialog is false does it also tell the adapter to reload past or live events.
     * Resources come from the application context, so this static method needs no fragment
     * instance.
     */
    public static void changeButton(boolean isPastEvent, boolean isEventDialog) {


        if (isPastEvent) {
            pastEvent.setBackground(ResourcesCompat.getDrawable(MyApplication.appContext.getResources(), R.drawable.button_3, null));
            liveEvent.setBackground(ResourcesCompat.getDrawable(MyApplication.appContext.getResources(), R.drawable.button_4, null));
        } else {
            liveEvent.setBackground(ResourcesCompat.getDrawable(MyApplication.appContext.getResources(), R.drawable.button_3, null));
            pastEvent.setBackground(ResourcesCompat.getDrawable(MyApplication.appContext.getResources(), R.drawable.button_4, null));
        }
        if (!isEventDialog)
            eventAdapter.refreshList(isPastEvent);
    }


    @Override
    public void onClick(View view) {
        // While history is being fetched, every tap routed through this handler shows an alert and
        // does nothing else.
        if (BluConService.fetchingHistoryPro) {
            UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), getString(R.string.syncProHistoryMsg));
            return;
        }
        switch (view.getId()) {
            case R.id.fabFoodImage:
                mBluConDataBaseHelper.addLogEntry("EventFragment: Insights button clicked.");
                // The login prompt appears only when both the stored email and the stored password
                // are empty. Otherwise the camera opens.
                if (SharedPrefsHelper.getEmail().isEmpty() && SharedPrefsHelper.getString("password", "").isEmpty()) {
                    try {
                        new AlertDialog.Builder(mAppContext)
                                .setTitle(getResources().getString(R.string.pleaseLogin))
                                .setMessage("")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Finishes the current activity and opens the login screen
                                        // with FLAG_ACTIVITY_CLEAR_TOP.
                                        getActivity().finish();
                                        Intent i = new Intent(getActivity(), LoginActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } catch (Exception exception) {
                        mBluConDataBaseHelper.addLogError(exception);
                    }
                } else {
                    openCamera();
                }
                break;
            case R.id.fabEvents:
                // Only one event may run at a time. While one is running, a Snackbar is shown
                // instead of the start dialog.
                if (!mBluConDataBaseHelper.hasRunningEvent()) {
                    mBluConDataBaseHelper.addLogEntry("EventFragment: Start event dialog opening.");
                    showEventTrigger();
                } else {
                    mBluConDataBaseHelper.addLogEntry("EventFragment: Show Snackbar for running event.");
                    Snackbar.make(textViewBluConStatus, getString(R.string.eventAlreadyRunning), Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.fabNotes:
                ((MainActivity) getActivity()).loadCurrentFragment(8);
                mBluConDataBaseHelper.addLogEntry("EventFragment: Add note button clicked.");
                break;
            case R.id.clearSearch:
                mBluConDataBaseHelper.addLogEntry("EventFragment: clear Search button clicked.");
                // Setting empty text fires the search watcher, which resets the adapter's filter.
                searchEvent.setText("");
                UIUtil.hideKeyboardFrom(mAppContext, searchEvent);
                break;
            case R.id.liveEvent:
                mBluConDataBaseHelper.addLogEntry("EventFragment: Live Event button clicked.");
                changeButton(false, false);
                break;
            case R.id.pastEvent:
                mBluConDataBaseHelper.addLogEntry("EventFragment: Past Event button clicked.");
                changeButton(true, false);
                break;
        }
    }

    /**
     * Shows a dialog for picking a start date and an end date, each through a bottom-sheet date
     * picker, then posts the range as "get-events". Picking one date narrows the other picker
     * through the shared bound fields.
     */
    private void syncData() {
        mBluConDataBaseHelper.addLogEntry("EventFragment: Sync Button is clicked.");
        Dialog dialog = UIUtil.setDialogWithoutTitle(((MainActivity) getActivity()), R.layout.dialog_gf);
        dialog.show();
        TextView mTextDate = dialog.findViewById(R.id.txtDate);
        mTextDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BottomSheetDialog bs_dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_datepicker);
                bs_dialog.show();
                DatePicker datePicker = bs_dialog.findViewById(R.id.dialogDatePicker);
                datePicker.setMaxDate(fromMaxDate);
                bs_dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bs_dialog.dismiss();
                        // DatePicker months are zero-based, so 1 is added. The month and day are
                        // padded to two digits, so month 3 becomes "03" and day 7 becomes "07".
                        int m = datePicker.getMonth() + 1;
                        String sendDate = datePicker.getYear() + "-" + (m < 10 ? "0" + m : m) + "-" + (datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                        mTextDate.setText(sendDate);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        try {
                            Date date = sdf.parse(sendDate + " 00:00:00");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            // beginDate becomes the local-midnight millis of the chosen day.
                            beginDate = String.valueOf(cal.getTimeInMillis());
                            toMinDate = date.getTime();
                            // The end picker is bounded from the chosen start to 604800000 ms
                            // after it. endDate and the end text are cleared, so the end must be
                            // picked again after the start changes.
                            toMaxDate = date.getTime() + 604800000L;
                            endDate = null;
                            ((TextView) dialog.findViewById(R.id.txtNow)).setText("");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        TextView mTxtNow = dialog.findViewById(R.id.txtNow);
        mTxtNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BottomSheetDialog bs_dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_datepicker);
                bs_dialog.show();
                DatePicker datePicker = bs_dialog.findViewById(R.id.dialogDatePicker);
                datePicker.setMinDate(toMinDate);
                // The end picker's maximum is the earlier of toMaxDate and the current time.
                if (toMaxDate > System.currentTimeMillis()) {
                    datePicker.setMaxDate(System.currentTimeMillis());
                } else {
                    datePicker.setMaxDate(toMaxDate);
                }
                bs_dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bs_dialog.dismiss();
                        int m = datePicker.getMonth() + 1;
                        String sendDate = datePicker.getYear() + "-" + (m < 10 ? "0" + m : m) + "-" + (datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                        mTxtNow.setText(sendDate);
                        // With the default lenient parsing, hour 24 rolls over to the start of the
                        // next day, so the stored end covers the whole chosen day.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Calendar cal = Calendar.getInstance();
                        try {
                            Date date = sdf.parse(sendDate + " 24:00:00");
                            endDate = sendDate;
                            // Caps the start picker at this end day so the start cannot be picked
                            // after it.
                            fromMaxDate = date.getTime();
                            cal.setTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // This overwrites the date string set inside the try with millis. If
                        // parsing failed, cal still holds the current time, so endDate becomes
                        // now.
                        endDate = String.valueOf(cal.getTimeInMillis());
                    }
                });
            }
        });
        dialog.findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only the picker bounds. beginDate and endDate are static, so they keep
                // their last values into the next time the dialog opens.
                fromMaxDate = System.currentTimeMillis();
                toMaxDate = System.currentTimeMillis();
                toMinDate = System.currentTimeMillis();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.getGFData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates must have been picked. Otherwise an error alert is shown and no
                // request is made.
                if (beginDate == null || endDate == null) {
                    UIUtil.displayAlertDialog(getActivity(), getString(R.string.error), getString(R.string.pleaseSelectDate));
                } else {
                    fromMaxDate = System.currentTimeMillis();
                    toMaxDate = System.currentTimeMillis();
                    toMinDate = System.currentTimeMillis();
                    dialog.dismiss();
                    // Builds a form-encoded body with the start, the end and the login token.
                    // HttpsRequestTask reports back to this fragment's success or failure with the
                    // API type "get-events".
                    final RequestBody requestBody = new FormEncodingBuilder()
                            .add("start_date", beginDate)
                            .add("end_date", endDate)
                            .add("token", SharedPrefsHelper.getLoginToken())
                            .build();
                    HttpsRequestTask task = new HttpsRequestTask(mAppContext, true, HomePageFragment.this, "get-events", requestBody);
                    task.execute();                                    // execute thread
                }
            }
        });
    }


    /**
     * Opens a dialog that names the new event with the current date and time. Done stores an event
     * that starts now and has no end set, then switches the list to live events.
     */
    private void showEventTrigger() {
        final Dialog dialog = new Dialog(mAppContext, android.R.style.Theme_Material_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event_trigger);
        dialog.show();
        final String eventName = UIUtil.getCurrentDateTime24Hour();
        ((TextView) dialog.findViewById(R.id.eventName)).setText(eventName);

        dialog.findViewById(R.id.cancelDialog).setOnClickListener(v -> dialog.cancel());
        dialog.findViewById(R.id.doneDialog).setOnClickListener(v -> {
            EventData eventData = new EventData();
            eventData.setEventName(eventName);
            eventData.setEventStartTimestamp(System.currentTimeMillis());
            eventData.setEventDateTime(System.currentTimeMillis());
            mBluConDataBaseHelper.addEventData(eventData);
            // performClick goes through onClick, so the live list is refreshed and a log entry is
            // written, unless a history fetch is blocking taps.
            liveEvent.performClick();
            liveEvent.setPressed(true);
            dialog.cancel();
        });
    }

    /**
     * Handles the two permission requests made by this fragment: camera (13107) and activity
     * recognition (17476). A denial or an empty result leads to no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        Log.e("AAA", "success should update ui RR" + requestCode);
        if (requestCode == 13107) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission was granted, so the capture is retried. This time openCamera
                // takes its launch branch.
                openCamera();
            }
        } else if (requestCode == 17476) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                // Activity recognition was granted, so the Fit consent flow starts if Fit access
                // is still missing.
                googleFitSignIn();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("AAA", "success should update ui");
                        // The panels are switched only when the sign-in prompt is not visible,
                        // meaning googleFitSignIn found permission already granted.
                        if (linearFitAccess.getVisibility() != View.VISIBLE) {
                            linearFitAccess.setVisibility(View.GONE);
                            linearFitnessView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }


    String currentPhotoPath;

    /**
     * Requests the camera permission if needed. Otherwise it launches the camera into a fixed
     * file, so each capture replaces the previous photo. Below API 23, or when no camera app
     * resolves the intent, nothing happens.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mAppContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 13107);
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(mAppContext.getPackageManager()) != null) {
                    File image = new File(Defines.ROOT_PATH + "foodLogImage.jpg");
                    // The camera can only write the photo into a folder that exists.
                    image.getParentFile().mkdirs();
                    currentPhotoPath = image.getAbsolutePath();

                    // Get the content URI for the image file
                    Uri photoURI = FileProvider.getUriForFile(mAppContext,
                            mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider",
                            image);

                    //pass it to the intent as EXTRA_OUTPUT so the camera writes the full size image there
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    // The result comes back to onActivityResult with code 123, which opens the
                    // food log dialog.
                    startActivityForResult(takePictureIntent, 123);

                }
            }
        }
    }

    Bitmap theImage;
    EditText edtFoodDescription;

    /**
     * Builds the food log dialog around the captured photo. The photo is decoded into theImage
     * before its file is deleted, so only the in-memory bitmap remains. Save opens a rating sheet,
     * and only that sheet's done button builds and saves the entry.
     */
    private void openFoodLogDialog() {
        mBluConDataBaseHelper.addLogEntry("Save Food log details dialog opened.");
        final Dialog dialog = new Dialog(mAppContext, android.R.style.Theme_Material_DialogWhenLarge_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_food_log);
        dialog.show();
        RelativeLayout theImageGp = (RelativeLayout) dialog.findViewById(R.id.foodImage);
        edtFoodDescription = dialog.findViewById(R.id.edtFoodDescription);
        EditText edtFoodCarbs = dialog.findViewById(R.id.edtFoodCarbs);
        ImageView speak = dialog.findViewById(R.id.speak);
        ImageView speakIngredients = dialog.findViewById(R.id.speakIngredients);
        breakFast = dialog.findViewById(R.id.breakFast);
        lunch = dialog.findViewById(R.id.lunch);
        dinner = dialog.findViewById(R.id.dinner);
        desert = dialog.findViewById(R.id.desert);
        drink = dialog.findViewById(R.id.drink);
        snack = dialog.findViewById(R.id.snack);
        chpGrpIngredients = dialog.findViewById(R.id.chpGrpIngredients);
        // decodeFile returns null if the file is missing or unreadable. That case is caught at
        // save time with a toast.
        theImage = BitmapFactory.decodeFile(currentPhotoPath);
        File file = new File(currentPhotoPath);
        if (file.exists()) {
            boolean deleted = file.delete();
            mBluConDataBaseHelper.addLogEntry("File deleted : " + deleted);
        }

        final TextView mealTime = dialog.findViewById(R.id.txtMealTime);
        mealTime.setText(UIUtil.getCurrentTime12Hour());
        if (theImage != null) {
            theImage = UIUtil.updateBitmap(theImage);
            theImageGp.setBackground(new BitmapDrawable(getResources(), theImage));
        }
        // Each time the dialog opens, the meal type returns to the time-based default, whatever
        // was chosen last time.
        mealType = UIUtil.getMealTypeTimeBased();
        setButton(mealType);
        breakFast.setOnClickListener(v -> {
            mealType = 1;
            setButton(1);
        });
        lunch.setOnClickListener(v -> {
            mealType = 2;
            setButton(2);
        });
        dinner.setOnClickListener(v -> {
            mealType = 3;
            setButton(3);
        });
        snack.setOnClickListener(v -> {
            mealType = 4;
            setButton(4);
        });
        drink.setOnClickListener(v -> {
            mealType = 5;
            setButton(5);
        });
        desert.setOnClickListener(v -> {
            mealType = 6;
            setButton(6);
        });
        dialog.findViewById(R.id.doneFoodDialog).setOnClickListener(view -> {
            mBluConDataBaseHelper.addLogEntry("Food Log dialog: Save clicked.");
            String description = edtFoodDescription.getText().toString();

            BottomSheetDialog bs_dialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_rate_food);
            if (!bs_dialog.isShowing()) {
                bs_dialog.show();
            }
            TextView txtLoveIt = bs_dialog.findViewById(R.id.loveMsg);
            RatingBar ratingBar = bs_dialog.findViewById(R.id.ratingBar);
            if (!description.equals("")) {
                txtLoveIt.setText(getResources().getString(R.string.howMuchYouLove) + " " + description);
            } else {
                txtLoveIt.setText(getResources().getString(R.string.howMuchYouLove) + " this food");
            }

            bs_dialog.findViewById(R.id.done).setOnClickListener(view1 -> {
                if (ratingBar != null) {
                    // The rating is truncated to an int, so 3.5 stars are stored as 3.
                    rating = (int) ratingBar.getRating();
                }
                bs_dialog.dismiss();
                // Without a decoded photo the save stops here. The rating sheet is already
                // dismissed, but the food dialog stays open.
                if (theImage == null) {
                    Toast.makeText(mAppContext, "Photo could not be read, please take it again", Toast.LENGTH_LONG).show();
                    return;
                }
                // Height and width are capped at 100 separately, without keeping the aspect ratio.
                // For example, 400x300 becomes 400x100 and then 100x100, while 80x300 becomes
                // 80x100.
                if (theImage.getHeight() > 100) {
                    theImage = Bitmap.createScaledBitmap(theImage, theImage.getWidth(), 100, true);
                }
                if (theImage.getWidth() > 100) {
                    theImage = Bitmap.createScaledBitmap(theImage, 100, theImage.getHeight(), true);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                theImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] bArray = baos.toByteArray();
                // Base64.DEFAULT breaks the output into lines, so newlines and spaces are stripped
                // to produce a single-line string.
                String e64 = Base64.encodeToString(bArray, Base64.DEFAULT).replace(" ", "").replaceAll("\\n", "");

                FoodLogEntry foodLogEntry = new FoodLogEntry();
                foodLogEntry.setDescription(description);
                // The ingredients are the chip texts joined with commas, taken from getSelections.
                foodLogEntry.setIngredients(getSelections());
                foodLogEntry.setFood_rate(rating);
                foodLogEntry.setImage(e64);
                foodLogEntry.setMealType(mealType);
                foodLogEntry.setUUID(UUID.randomUUID().toString());
                foodLogEntry.setDateTime(System.currentTimeMillis());
                // The time shown in the dialog is parsed back into millis, and the stored date and
                // time strings are both derived from that one value.
                long mealTimeMilies = UIUtil.getMilliesFromTimeString(mealTime.getText().toString());
                foodLogEntry.setMealTimeMilies(mealTimeMilies);
                foodLogEntry.setMealDate(UIUtil.longToDateGraph(mealTimeMilies));
                foodLogEntry.setMealTime(UIUtil.longToTimewithSeconds(mealTimeMilies));
                foodLogEntry.setMealCarbs(edtFoodCarbs.getText().toString());
                foodLogEntry.setPostStatus(0);

                SavePhoto savePhoto = new SavePhoto(getActivity(), false, foodLogEntry, dialog);
                savePhoto.execute();
                // Cleared so the next entry does not inherit this rating.
                rating = 0;
            });
        });

        // Launches the camera, waits 500 ms on the UI thread, then closes this dialog. The new
        // photo comes back through request code 123, which opens a fresh dialog.
        dialog.findViewById(R.id.editFoodImage).setOnClickListener(view -> {
            openCamera();
            try {
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.backToHome).setOnClickListener(view -> {
            mBluConDataBaseHelper.addLogEntry("Food Log dialog: close clicked.");
            dialog.dismiss();
        });
        mealTime.setOnClickListener(v -> {
            mBluConDataBaseHelper.addLogEntry("Food Log dialog Change time clicked.");
            // The time dialog is given the mealTime view, and save reads that view's text.
            new CommonTimeDialog(getActivity(), mealTime);
        });
        // The two speech buttons differ only in their request code: 126 fills the description and
        // 127 adds an ingredient chip. Without a speech recognizer, a toast is shown instead.
        speak.setOnClickListener(view -> {
            Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(speechIntent, 126);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(getActivity(), "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        speakIngredients.setOnClickListener(view -> {
            Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(speechIntent, 127);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(getActivity(), "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deselects all six buttons, then selects the one for the code. Code 4, and any code outside 1
     * to 6, selects snack through the default branch.
     */
    private void setButton(int type) {
        breakFast.setSelected(false);
        lunch.setSelected(false);
        dinner.setSelected(false);
        drink.setSelected(false);
        snack.setSelected(false);
        desert.setSelected(false);
        switch (type) {
            case 1:
                breakFast.setSelected(true);
                break;
            case 2:
                lunch.setSelected(true);
                break;
            case 3:
                dinner.setSelected(true);
                break;
            case 5:
                drink.setSelected(true);
                break;
            case 6:
                desert.setSelected(true);
                break;
            default:
                snack.setSelected(true);
                break;
        }
    }

    ChipGroup chpGrpIngredients;

    /**
     * Rejects null or empty text with a toast. The chip is inflated against the group, for its
     * layout params, without being attached, then added explicitly. Its close icon removes it
     * again.
     */
    private void addNewChip(String text) {
        if (text == null || text.isEmpty()) {
            Toast.makeText(mAppContext, "Please enter the keyword!", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Chip chip = (Chip) LayoutInflater.from(mAppContext).inflate(R.layout.layout_chip_entry, chpGrpIngredients, false);
            chip.setText(text);
            chpGrpIngredients.addView(chip);
            chip.setOnCheckedChangeListener((button, isChecked) -> handleChipCheckChanged((Chip) button, isChecked));
            chip.setOnCloseIconClickListener(view -> handleChipCloseIconClicked((Chip) view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleChipCheckChanged(Chip chip, boolean isChecked) {
    }

    private void handleChipCloseIconClicked(Chip view) {
        // Removing the chip from its group also drops it from what getSelections returns.
        ChipGroup Parent = (ChipGroup) view.getParent();
        Parent.removeView(view);
    }

    /**
     * Joins the chip texts in group order. For example, chips "rice" and "beans" give
     * "rice,beans", and no chips give "".
     */
    private String getSelections() {
        String selections = "";
        int count = chpGrpIngredients.getChildCount();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < count; i++) {
            Chip chip = (Chip) chpGrpIngredients.getChildAt(i);
            if (sb.length() == 0) {
                sb = new StringBuilder(chip.getText().toString());
            } else {
                sb.append(",");
                sb.append(chip.getText().toString());
            }
        }
        selections = sb.toString();
        return selections;
    }

    /**
     * Handles only "get-events". Each record's fields arrive as strings and are parsed one by one.
     * A parse failure is caught by the outer handler and ignored, which ends the loop, while the
     * records stored before it stay in the database.
     */
    @Override
    public void success(Context requestContext, JSONObject response, String mApiType) {
        try {
            switch (mApiType) {
                case "get-events":
                    try {
                        if (response.has("success") && response.optBoolean("success")) {
                            JSONArray eventsArray = response.getJSONArray("data");
                            if (eventsArray.length() > 0) {
                                for (int i = 0; i < eventsArray.length(); i++) {
                                    JSONObject object = eventsArray.getJSONObject(i);
                                    EventData eventData = new EventData();
                                    eventData.setId(Integer.parseInt(object.getString("id")));
                                    eventData.setEvent_id(object.getString("event_id"));
                                    eventData.setEventStartTimestamp(Long.parseLong(object.getString("start_time")));
                                    eventData.setEventEndTimestamp(Long.parseLong(object.getString("end_time")));
                                    eventData.setGlucose_avg(Double.parseDouble(object.getString("glucose_avg")));
                                    eventData.setEventHeartRate(Integer.parseInt(object.getString("heart_rate_avg")));
                                    // The server keeps no heart rate score. The event list scores the Fit heart rate.
                                    eventData.setEventHeartRateScore(0);
                                    eventData.setEventDateTime(Long.parseLong(object.getString("start_time")));
                                    eventData.setEventName(object.getString("event_name"));
                                    // total_steps is read with getInt. Every other numeric field
                                    // is parsed from a string.
                                    eventData.setEventTotalSteps(object.getInt("total_steps"));
                                    eventData.setActivity_avg(Double.parseDouble(object.getString("activity_avg")));
                                    eventData.setOxygen_avg(Double.parseDouble(object.getString("oxygen_avg")));
                                    eventData.setA1c_score(Double.parseDouble(object.getString("a1c_score")));
                                    eventData.setTime_in_range_score(Double.parseDouble(object.getString("time_in_range_score")));
                                    eventData.setActivity_score(Double.parseDouble(object.getString("activity_score")));
                                    // The list and the button state are refreshed after every
                                    // record, with the past-events list selected.
                                    mBluConDataBaseHelper.addEventDataSynch(eventData);
                                    eventsList = mBluConDataBaseHelper.getEventsData(true);
                                    eventAdapter.notifyDataSetChanged();
                                    changeButton(true, false);
                                }
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }

                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the same toast for every API type and error response.
     */
    @Override
    public void failure(Context requestContext, JSONObject errorResponse, String mApiType) {
        Toast.makeText(mAppContext, "Something is wrong, Please try after some time.", Toast.LENGTH_LONG).show();
    }
}
