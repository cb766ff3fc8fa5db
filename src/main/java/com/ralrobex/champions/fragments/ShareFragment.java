/*
 * Settings screen for sharing data: Nightscout credentials, showing data on the calendar, and
 * Google Fit with one switch per health data type. Every toggle is saved at once through
 * SharedPrefsHelper, and every change also sets the "setting_change" flag. onCreateView binds the
 * views, restores the stored states and attaches listeners. The sync dialog collects a begin and
 * end date within a 14-day window and hands the day list to GoogleFitCall. The Nightscout dialog
 * saves the URL and secret, then sends a "status" HttpsRequestTask whose success and failure
 * callbacks update this screen.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.GoogleFitCall;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShareFragment extends Fragment implements OnTaskComplition, CompoundButton.OnCheckedChangeListener {
    /**
     * Matched against the request code in onActivityResult.
     */
    final private static int REQUEST_OAUTH = 1;
    /**
     * Key read from the saved instance state into authInProgress.
     */
    final private static String AUTH_PENDING = "auth_state_pending";
    private static GoogleApiClient mApiClient;
    GoogleSignInAccount googleAccount;
    private boolean authInProgress = false;
    /**
     * Set in onAttach; used for permission checks and for building the bottom sheets.
     */
    private Context mAppContext;
    private View rootView;
    private Button nsAddEdit, gfSync;
    private TextView tvNSUrl, tvNSApiS;
    /**
     * Held in a field so that success() can dismiss the dialog after the server check passes.
     */
    private BottomSheetDialog nsDialog;

    /**
     * One switch per Google Fit data type, plus a master switch; each type maps to its own
     * preference key in onCheckedChanged.
     */
    SwitchCompat    switchAllData, switchSteps, switchDistance, switchCalories, switchHeartRate,
                    switchBmr, switchBodyFat, switchWeight, switchHydration, switchSleep,
                    switchExercise, switchNutrition;

    private BluConDataBaseHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups below read from this inflated layout, so it must come first.
        rootView = inflater.inflate(R.layout.fragment_share, container, false);

        helper = BluConDataBaseHelper.getInstance();

        SwitchCompat switchNightScout = rootView.findViewById(R.id.switchNightScout);
        SwitchCompat switchCalendar = rootView.findViewById(R.id.switchCalender);
        SwitchCompat switchGoogleFit = rootView.findViewById(R.id.switchGF);
        switchAllData = rootView.findViewById(R.id.switchAllData);
        switchSteps = rootView.findViewById(R.id.switchSteps);
        switchDistance = rootView.findViewById(R.id.switchDistance);
        switchCalories = rootView.findViewById(R.id.switchCalories);
        switchHeartRate = rootView.findViewById(R.id.switchHeartRate);
        switchBmr = rootView.findViewById(R.id.switchBmr);
        switchBodyFat = rootView.findViewById(R.id.switchBodyFat);
        switchWeight = rootView.findViewById(R.id.switchWeight);
        switchHydration = rootView.findViewById(R.id.switchHydration);
        switchSleep = rootView.findViewById(R.id.switchSleep);
        switchExercise = rootView.findViewById(R.id.switchExercise);
        switchNutrition = rootView.findViewById(R.id.switchNutrition);
        nsAddEdit = rootView.findViewById(R.id.nsAddEdit);
        gfSync = rootView.findViewById(R.id.gfSync);
        tvNSUrl = rootView.findViewById(R.id.tvNSUrl);
        tvNSApiS = rootView.findViewById(R.id.tvNSApiS);

        // The listeners are attached before the stored values are restored. Restoring a value that
        // differs from the layout's initial state therefore fires onCheckedChanged, which writes
        // the same value back and sets setting_change.
        switchSteps.setOnCheckedChangeListener(this);
        switchDistance.setOnCheckedChangeListener(this);
        switchCalories.setOnCheckedChangeListener(this);
        switchHeartRate.setOnCheckedChangeListener(this);
        switchBmr.setOnCheckedChangeListener(this);
        switchBodyFat.setOnCheckedChangeListener(this);
        switchWeight.setOnCheckedChangeListener(this);
        switchHydration.setOnCheckedChangeListener(this);
        switchSleep.setOnCheckedChangeListener(this);
        switchExercise.setOnCheckedChangeListener(this);
        switchNutrition.setOnCheckedChangeListener(this);

        // These keys must match the ones written in onCheckedChanged, or a toggle will not survive
        // recreation of the view.
        switchSteps.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierStepCount", false));
        switchDistance.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierDistanceWalkingRunning", false));
        switchCalories.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierDietaryFatTotal", false));
        switchHeartRate.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierHeartRate", false));
        switchBmr.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierBodyMass", false));
        switchBodyFat.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierBodyFatPercentage", false));
        switchWeight.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierWeight", false));
        switchHydration.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierHydration", false));
        switchSleep.setChecked(SharedPrefsHelper.getBoolean("HKCategoryTypeIdentifierSleepAnalysis", false));
        switchExercise.setChecked(SharedPrefsHelper.getBoolean("HKQuantityTypeIdentifierExerciseTime", false));
        switchNutrition.setChecked(SharedPrefsHelper.getBoolean("HKCorrelationTypeIdentifierFood", false));

        // Sets the Add/Edit label and the enabled state from the stored Nightscout values before
        // the Nightscout switch is restored.
        enableNSButton();

        updateNSData();

        // load stored values here
        switchNightScout.setChecked(SharedPrefsHelper.getBoolean("nightScoutEnabled", false));
        switchCalendar.setChecked(SharedPrefsHelper.getBoolean("showOnCalender", false));
        switchGoogleFit.setChecked(SharedPrefsHelper.getBoolean("googleFit", false));
        // The Sync button is shown only while Google Fit is on; the Google Fit listener keeps this
        // in step later.
        gfSync.setVisibility((SharedPrefsHelper.getBoolean("googleFit", false)) ? View.VISIBLE : View.GONE);

        // These three listeners are attached after their switches are restored, so restoring them
        // does not log or save again.
        switchNightScout.setOnCheckedChangeListener((buttonView, isChecked) -> {
            helper.addLogEntry("Nightscount enabled: " + isChecked);
            SharedPrefsHelper.setBoolean("nightScoutEnabled", isChecked);
            SharedPrefsHelper.setBoolean("setting_change", true);
            enableNSButton();
        });

        switchGoogleFit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            helper.addLogEntry("GOOGLEFIT enabled: " + isChecked);
            SharedPrefsHelper.setBoolean("googleFit", isChecked);
            SharedPrefsHelper.setBoolean("setting_change", true);
            if (isChecked) {
                // savedInstanceState is the bundle captured when this view was created, not the
                // state at the time of the toggle.
                if (savedInstanceState != null) {
                    authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
                }
                GoogleFitCall.getInstance(getActivity()).buildFitnessClient();
            }
            // Turning Google Fit off disables the master switch and unchecks every type switch,
            // and each of those saves false through onCheckedChanged.
            switchAllData.setEnabled(isChecked);
            checkAllSwitch(isChecked);
            gfSync.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        switchCalendar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                helper.addLogEntry("Show on calender enabled.");

                // Runtime permission checks apply only above API 22. Older devices grant the
                // permission at install, so the else branch stores the setting directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                        && ContextCompat.checkSelfPermission(mAppContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    // The setting is not stored here; onRequestPermissionsResult stores it from
                    // the user's answer, using the same request code.
                    requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 8738);
                } else {
                    // permission already available, store the setting directly
                    SharedPrefsHelper.setBoolean("showOnCalender", true);
                    SharedPrefsHelper.setBoolean("setting_change", true);
                }
            } else {
                helper.addLogEntry("Show on calender Disabled.");
                SharedPrefsHelper.setBoolean("showOnCalender", false);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        nsAddEdit.setOnClickListener(v -> openNsDialog());

        gfSync.setOnClickListener(v -> {
            if (savedInstanceState != null) {
                authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
            }

            // The sync dialog opens only when Google Fit is stored as enabled; otherwise an alert
            // is shown.
            if (SharedPrefsHelper.getBoolean("googleFit", false))
                openSyncDialog();
            else
                UIUtil.displayAlertDialog(getActivity(), "Error", "Please enable google fit first.");
        });

        // Attached last so that restoring the other switches above cannot cascade through
        // checkAllSwitch.
        switchAllData.setOnCheckedChangeListener(this);

        return rootView;
    }

    /**
     * Each setChecked fires onCheckedChanged for that switch when its state changes, so this both
     * updates the UI and saves every type key.
     */
    private void checkAllSwitch(boolean isChecked) {
        switchSteps.setChecked(isChecked);
        switchDistance.setChecked(isChecked);
        switchCalories.setChecked(isChecked);
        switchHeartRate.setChecked(isChecked);
        switchBmr.setChecked(isChecked);
        switchBodyFat.setChecked(isChecked);
        switchWeight.setChecked(isChecked);
        switchHydration.setChecked(isChecked);
        switchSleep.setChecked(isChecked);
        switchExercise.setChecked(isChecked);
        switchNutrition.setChecked(isChecked);
    }

    /**
     * Chosen sync range as yyyy-MM-dd strings; both must be non-null before a sync can start.
     */
    String beginDate = null, endDate = null;

    /**
     * Upper limit for the begin-date picker: now, or the chosen end date once one is picked.
     */
    long fromMaxDate = System.currentTimeMillis();
    /**
     * Lower and upper limits for the end-date picker, set from the chosen begin date.
     */
    long toMinDate = System.currentTimeMillis(), toMaxDate = System.currentTimeMillis();

    /**
     * The two pickers constrain each other through the fields above. Picking a begin date limits
     * the end picker to begin..begin+14 days, capped at now. Picking an end date becomes the begin
     * picker's maximum.
     */
    private void openSyncDialog() {
        Dialog dialog = UIUtil.setDialogWithoutTitle(getActivity(), R.layout.dialog_gf);
        dialog.show();

        TextView mTxtDate = dialog.findViewById(R.id.txtDate);
        mTxtDate.setOnClickListener(v -> {
            BottomSheetDialog innerDialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_datepicker);
            innerDialog.show();

            DatePicker datePicker = innerDialog.findViewById(R.id.dialogDatePicker);
            // Prevents a begin date later than today, or later than an end date already chosen.
            datePicker.setMaxDate(fromMaxDate);
            innerDialog.findViewById(R.id.doneDialogPicker).setOnClickListener(view -> {
                innerDialog.dismiss();
                // DatePicker months are zero-based, so 1 is added. Month and day are zero-padded,
                // so the fifth of March becomes "-03-05".
                int month = (datePicker.getMonth() + 1);

                String date = datePicker.getYear() + "-" + ((month < 10) ? "0" + month : month) + "-" + ((datePicker.getDayOfMonth() < 10) ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                mTxtDate.setText(date);

                // The parse uses the default time zone, so the millisecond limits below are local
                // midnight of the chosen day.
                DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date mDate = mFormat.parse(date);

                    beginDate = date;

                    toMinDate = mDate.getTime();
                    // Example: a begin date 20 days ago allows end dates up to 6 days ago. A begin
                    // date 5 days ago gives a limit 9 days ahead, which the end picker caps at
                    // now.
                    toMaxDate = mDate.getTime() + TimeUnit.DAYS.toMillis(14);

                    // A new begin date clears the end date and its label, so an end date must be
                    // picked again within the new window.
                    endDate = null;

                    TextView mTxtNow = dialog.findViewById(R.id.txtNow);
                    mTxtNow.setText("");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
        });

        TextView mTxtNow = dialog.findViewById(R.id.txtNow);
        mTxtNow.setOnClickListener(v -> {
            BottomSheetDialog innerDialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_datepicker);
            innerDialog.show();

            DatePicker datePicker = innerDialog.findViewById(R.id.dialogDatePicker);
            // The end picker cannot go before the begin date; with no begin date chosen, toMinDate
            // is the time it was last reset.
            datePicker.setMinDate(toMinDate);

            // The window end is capped at the current time so that no future day can be chosen.
            if (toMaxDate > System.currentTimeMillis())
                datePicker.setMaxDate(System.currentTimeMillis());
            else
                datePicker.setMaxDate(toMaxDate);

            innerDialog.findViewById(R.id.doneDialogPicker).setOnClickListener(view -> {
                innerDialog.dismiss();
                int month = (datePicker.getMonth() + 1);

                String date = datePicker.getYear() + "-" + ((month < 10) ? "0" + month : month) + "-" + ((datePicker.getDayOfMonth() < 10) ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                mTxtNow.setText(date);

                DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date mDate = mFormat.parse(date);
                    endDate = date;
                    // Limits later begin-date choices so that they cannot exceed this end date.
                    fromMaxDate = mDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
        });

        dialog.findViewById(R.id.cancelDialog).setOnClickListener(v -> {
            // Cancel restores the picker limits to now but leaves beginDate and endDate as they
            // are.
            fromMaxDate = System.currentTimeMillis();
            toMaxDate = System.currentTimeMillis();
            toMinDate = System.currentTimeMillis();
            dialog.dismiss();

        });

        // The sync starts only with both dates set; the full day list from UIUtil.getDates is
        // logged and passed to the fitness client.
        dialog.findViewById(R.id.getGFData).setOnClickListener(v -> {
            if (beginDate != null && endDate != null) {
                helper.addLogEntry("beginDate: " + beginDate);
                helper.addLogEntry("endDate: " + endDate);
                List<String> dates = UIUtil.getDates(beginDate, endDate);
                for (String date : dates)
                    helper.addLogEntry("date: " + date);

                GoogleFitCall.getInstance(getActivity()).buildFitnessClient(true, dates);
                // After starting the sync, the limits and dates are reset so that the next dialog
                // starts empty.
                fromMaxDate = System.currentTimeMillis();
                toMaxDate = System.currentTimeMillis();
                toMinDate = System.currentTimeMillis();
                beginDate = null;
                endDate = null;
                dialog.dismiss();
            } else
                UIUtil.displayAlertDialog(getActivity(), getString(R.string.error), getString(R.string.pleaseSelectDate));
        });
    }

    /**
     * The save button stays in the dialog until success() dismisses it; failure() only shows an
     * alert, so the user can correct the entries.
     */
    private void openNsDialog() {
        helper.addLogEntry("Open Nightscout settings dialog.");
        nsDialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_ns_data);

        EditText NSURL = nsDialog.findViewById(R.id.NSURL);
        EditText NSAPIS = nsDialog.findViewById(R.id.NSAPIS);

        // Prefills the stored values, with empty text when none are stored.
        NSURL.setText(SharedPrefsHelper.getString("nightScoutURL", ""));
        NSAPIS.setText(SharedPrefsHelper.getString("nightScoutApiSecret", ""));

        nsDialog.findViewById(R.id.saveNSData).setOnClickListener(v -> {
            helper.addLogEntry("Open Nightscout Save data clicked.");

            if (UIUtil.isNetworkAvailable()) {

                // The blank checks use the untrimmed text, while the stored values are trimmed.
                if (NSURL.getText().toString().isEmpty()) {
                    UIUtil.showToastMessage(getActivity(), "URL can't be blank");
                } else if (NSAPIS.getText().toString().isEmpty()) {
                    UIUtil.showToastMessage(getActivity(), "API secret can't be blank.");
                } else {
                    helper.addLogEntry("Open Nightscout Saved data successfully.");
                    SharedPrefsHelper.setString("nightScoutURL", NSURL.getText().toString().trim());
                    SharedPrefsHelper.setString("nightScoutApiSecret", NSAPIS.getText().toString().trim());
                    SharedPrefsHelper.setBoolean("setting_change", true);

                    // Checks the saved account with a "status" request; the result comes back to
                    // this fragment's success or failure method.
                    new HttpsRequestTask(getActivity(), true,
                            ShareFragment.this, "status", null).execute();
                }
            } else {
                // Without a network the entries are not saved; the dialog closes, and its dismiss
                // listener refreshes the labels.
                UIUtil.showToastMessage(getActivity(), "Enable internet to verify your Nightscout account");
                updateNSData();
                nsDialog.dismiss();
            }
        });

        // Every way of closing the dialog refreshes the shown URL and secret from storage.
        nsDialog.setOnDismissListener(dialog -> updateNSData());

        nsDialog.show();
    }

    /**
     * The label reads Add only when both the URL and the secret are empty; otherwise it reads
     * Edit. The button is enabled and fully opaque only while Nightscout is enabled, and otherwise
     * dimmed to half alpha.
     */
    public void enableNSButton() {
        if (SharedPrefsHelper.getString("nightScoutURL", "").isEmpty() &&
                SharedPrefsHelper.getString("nightScoutApiSecret", "").isEmpty())
            nsAddEdit.setText(getString(R.string.add));
        else
            nsAddEdit.setText(getString(R.string.edit));

        if (SharedPrefsHelper.getBoolean("nightScoutEnabled", false)) {
            nsAddEdit.setEnabled(true);
            nsAddEdit.setAlpha(1.0f);

        } else {
            nsAddEdit.setEnabled(false);
            nsAddEdit.setAlpha(0.5f);
        }
    }

    private void updateNSData() {
        // Shows the "na" string in place of an empty stored value; otherwise the stored text is
        // shown as is.
        tvNSUrl.setText(SharedPrefsHelper.getString("nightScoutURL", "").isEmpty() ? getString(R.string.na) : SharedPrefsHelper.getString("nightScoutURL", ""));
        tvNSApiS.setText(SharedPrefsHelper.getString("nightScoutApiSecret", "").isEmpty() ? getString(R.string.na) : SharedPrefsHelper.getString("nightScoutApiSecret", ""));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must match the code used in the calendar listener. Only WRITE_CALENDAR is requested, so
        // the loop stores that one result.
        if (requestCode == 8738) {
            for (int index = 0; index < permissions.length; index++) {
                SharedPrefsHelper.setBoolean("showOnCalender", grantResults[index] == PackageManager.PERMISSION_GRANTED);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        } else if (requestCode == 17476) {
            // A grant for this request code starts the Google Fit sign-in and data fetch.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                googleFitSignIn();
        }
    }

    /**
     * Requests read access to aggregated step count, then fetches Google Fit data for today's date
     * string.
     */
    private void googleFitSignIn() {
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build();
        googleAccount = GoogleSignIn.getAccountForExtension(mAppContext, fitnessOptions);

        GoogleFitCall.getInstance(getActivity()).fetchUserGoogleFitData(UIUtil.longToDateStr(System.currentTimeMillis()));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mAppContext = context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void success(Context context, JSONObject response, String tag) {
        // Only a response containing "settings" counts here; without it nothing changes and the
        // dialog stays open.
        if (response.has("settings")) {
            try {
                JSONObject innerContent = response.getJSONObject("settings");
                String units = innerContent.getString("units");

                // Units that start with "mmo", such as "mmol", set the flag to true; "mg/dl" sets
                // it to false.
                SharedPrefsHelper.setBoolean("nightScoutMMOL", units.toLowerCase().startsWith("mmo"));

                UIUtil.showToastMessage(getActivity(), getString(R.string.NSDetailsAddedSuccessfully));
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateNSData();
            enableNSButton();
            nsDialog.dismiss();
        }
    }

    @Override
    public void failure(Context context, JSONObject response, String tag) {
        UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg),
                getString(R.string.wrongDetailsMSG));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On success, the client connects only if it exists and is neither connected nor
        // connecting, and Google Fit is stored as enabled. On cancel, it is stored as disabled and
        // a toast is shown. Other result codes leave the preference unchanged.
        if (requestCode == REQUEST_OAUTH) {
            authInProgress = false;

            if (resultCode == Activity.RESULT_OK) {
                if (mApiClient != null && !mApiClient.isConnecting() && !mApiClient.isConnected()) {
                    mApiClient.connect();
                }
                SharedPrefsHelper.setBoolean("googleFit", true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                helper.addLogEntry("GoogleFit: RESULT_CANCELED");
                SharedPrefsHelper.setBoolean("googleFit", false);
                Toast.makeText(getActivity(), "Google fit connection failed.", Toast.LENGTH_LONG).show();
            }
        } else {
            helper.addLogEntry("GoogleFit: requestCode NOT request_oauth");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the master and type switches reach here; the Nightscout, calendar and Google Fit
        // switches have their own listeners. The master switch does not store its own state; it
        // only cascades to the others.
        switch (buttonView.getId()) {
            case R.id.switchAllData:
                checkAllSwitch(isChecked);
                break;
            case R.id.switchSteps:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierStepCount", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchDistance:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierDistanceWalkingRunning", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchCalories:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierDietaryFatTotal", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchHeartRate:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierHeartRate", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchBmr:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierBodyMass", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchBodyFat:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierBodyFatPercentage", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchWeight:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierWeight", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchExercise:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierExerciseTime", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchHydration:
                SharedPrefsHelper.setBoolean("HKQuantityTypeIdentifierHydration", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchNutrition:
                SharedPrefsHelper.setBoolean("HKCorrelationTypeIdentifierFood", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
            case R.id.switchSleep:
                SharedPrefsHelper.setBoolean("HKCategoryTypeIdentifierSleepAnalysis", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
                break;
        }
    }
}
