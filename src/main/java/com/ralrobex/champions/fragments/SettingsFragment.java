/*
 * Builds the settings screen, where each row opens a bottom-sheet dialog that edits one preference
 * through SharedPrefsHelper. Each dialog updates the matching summary text on the screen, and some
 * of them log through the shared BluConDataBaseHelper. Changes that a watch needs (units, target
 * range and scanning mode) reconnect the GoogleApiClient and register a connection listener. When
 * that listener fires, startWearableActivityTask finds the connected wearable nodes on a
 * background thread, messages each one and hands the key to the database helper's sendData.
 * onAttach must run before onCreateView because the context and helper it stores are used there
 * and by every dialog.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.GoogleApiHelper;
import com.ralrobex.champions.utility.LocaleHelper;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SettingsFragment extends Fragment implements View.OnClickListener {


    private TextView mTextViewMeasurementUnits;
    private TextView textViewSettingsValue;
    private TextView mTextViewTargetGlucoseRange;
    private TextView mTextViewCarboHydrateUnits;
    private TextView mTextViewInsulin;
    private TextView textViewTheme;
    private TextView textViewLang;
    /**
     * Context from onAttach, used to build the API helper, the dialogs and the Wearable clients;
     * it stays null until the fragment is attached.
     */
    private Context mAppContext = null;
    private TextView carboCalculation;
    private TextView insulinDetails;
    /**
     * Grams per serving being edited in the carbohydrate dialog, in half-gram steps taken from the
     * seek bar; it is persisted only by that dialog's Save button.
     */
    private float servingsValue = 0;
    private BluConDataBaseHelper helper;
    /**
     * Insulin increment held at twice its real size, so that it matches the seek bar's integer
     * progress; Save divides it by 2 before storing it.
     */
    private float insulinValue = 0;
    /**
     * Carbohydrate unit chosen in the open dialog; it is filled from preferences and then replaced
     * by the checked radio button's label text.
     */
    private String carboSelection = "";
    private GoogleApiHelper googleApiHelper;
    /**
     * Client shared by every watch-sync handler and read again inside their onConnected callbacks;
     * it keeps its last value when the helper reports no client.
     */
    private GoogleApiClient googleClient;
    /**
     * Kept as a field so the seek bar listeners can reset its progress from inside their
     * callbacks.
     */
    private SeekBar carboSeekBar = null;


    /**
     * Language label last reported by the spinner in the language dialog; the Done button turns it
     * into a language code.
     */
    String item = "";

    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    /**
     * Inflates the layout, routes every row click to onClick and fills each summary TextView from
     * the stored preferences, so the screen shows the saved state before any dialog opens.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // mAppContext is already set here because onAttach runs before onCreateView in the
        // fragment lifecycle.
        googleApiHelper = new GoogleApiHelper(mAppContext);

        rootView.findViewById(R.id.settings_layout_theme_selection).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_diaBuddy).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_lang_selection).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_row_units_measurements).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_row_base_value).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_row_target_glucose_range).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_row_carbohydrate_unit).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_row_insulin_dose).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_alarm).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_notification).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_scanning_option).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_share).setOnClickListener(this);

        mTextViewMeasurementUnits = rootView.findViewById(R.id.textViewSettingsUnits);
        textViewSettingsValue = rootView.findViewById(R.id.textViewSettingsValue);
        mTextViewTargetGlucoseRange = rootView.findViewById(R.id.textViewSettingsTargetGlucoseUnits);
        mTextViewCarboHydrateUnits = rootView.findViewById(R.id.textViewSettingsCarbohydrateUnits);
        mTextViewInsulin = rootView.findViewById(R.id.textViewSettingsInsulinDoseUnits);
        textViewTheme = rootView.findViewById(R.id.textViewTheme);
        // Theme 222 means dark and 111 means light; the default of 222 makes an unset preference
        // show as dark, and any value other than 222 shows as light.
        textViewTheme.setText(SharedPrefsHelper.getInt("theme", 222) == 222 ? getResources().getString(R.string.dark) : getResources().getString(R.string.light));

        textViewLang = rootView.findViewById(R.id.textViewLang);
        // UIUtil.getLangPos gives an index into the same language_list array that the language
        // spinner uses, so the label here matches the spinner's selection.
        textViewLang.setText(getResources().getStringArray(R.array.language_list)[UIUtil.getLangPos()]);


        // An empty stored unit means no choice has been made yet, so both unit names are shown.
        mTextViewMeasurementUnits.setText((!SharedPrefsHelper.getGlucoseUnits().isEmpty()) ? SharedPrefsHelper.getGlucoseUnits() : "mg/dL and mmol/L");
        // Only the exact value "calibratedValue" selects the calibrated label; the default
        // "glucoseValue" and any other value show the Libre glucose label.
        textViewSettingsValue.setText(getString(SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") ? R.string.calibratedValue : R.string.libreGlucose));
        mTextViewTargetGlucoseRange.setText(SharedPrefsHelper.getGlucoseRange());
        mTextViewCarboHydrateUnits.setText(UIUtil.getCarboString(SharedPrefsHelper.getCarboSelection(), mAppContext));
        // A positive stored increment shows as "in increment of X units"; zero or less shows the
        // prompt text instead.
        mTextViewInsulin.setText(SharedPrefsHelper.getInsulinValue() > 0 ? getString(R.string.inIncrementOf) + SharedPrefsHelper.getInsulinValue() + getString(R.string.units) : getResources().getString(R.string.insulinCalculation));

        setHasOptionsMenu(true);
        return rootView;
    }

    public GoogleApiHelper getGoogleApiHelperInstance() {
        return this.googleApiHelper;
    }

    /**
     * Both accessors return the same field, which onCreateView sets, so calling them before the
     * view exists gives null.
     */
    public GoogleApiHelper getGoogleApiHelper() {
        return getGoogleApiHelperInstance();
    }

    @Override
    public void onAttach(@NonNull Context appContext) {
        super.onAttach(appContext);
        mAppContext = appContext;
        helper = BluConDataBaseHelper.getInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.settings_layout_row_units_measurements:
                    showUnitsMeasurementDialog();
                    break;
                case R.id.settings_layout_row_base_value:
                    showBaseValueDialog();
                    break;
                case R.id.settings_layout_row_target_glucose_range:
                    showTargetGlucoseRangeDialog();
                    break;
                case R.id.settings_layout_row_carbohydrate_unit:
                    showCarboHydrateDialog();
                    break;

                case R.id.settings_layout_row_insulin_dose:
                    showInsulinDialog();
                    break;

                case R.id.settings_layout_lang_selection:
                    showLanguageSelectionDialog();
                    break;

                case R.id.settings_layout_theme_selection:
                    showThemeSelectionDialog();
                    break;

                case R.id.settings_layout_scanning_option:
                    showScanningOptionDialog();
                    break;

                case R.id.settings_layout_alarm:
                    ((MainActivity) getActivity()).loadCurrentFragment(12);
                    break;

                case R.id.settings_layout_notification:
                    ((MainActivity) getActivity()).loadCurrentFragment(13);
                    break;
                case R.id.settings_layout_share:
                    ((MainActivity) getActivity()).loadCurrentFragment(14);
                    break;

                case R.id.settings_layout_diaBuddy:
                    try {
                        // The diaBuddy screen needs fine location first. Without it, the
                        // permission is requested with code 0x1111 and the result path continues
                        // in onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0x1111);
                        } else {
                            // With permission held, an empty stored email means no login, so an
                            // alert is shown instead of loading fragment 19.
                            if (SharedPrefsHelper.getEmail().isEmpty()) {
                                UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg), getResources().getString(R.string.youHaveToLogin));
                            } else {
                                ((MainActivity) getActivity()).loadCurrentFragment(19);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        } catch (Exception e) {
            helper.addLogError(e);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x1111) {
            // Each permission in the result that was granted repeats the check. The first one that
            // finds no login shows the alert and returns; a logged-in user loads fragment 19.
            for (int i = 0, len = permissions.length; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (SharedPrefsHelper.getEmail().isEmpty()) {
                        UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg), getResources().getString(R.string.youHaveToLogin));
                        return;
                    } else {
                        ((MainActivity) getActivity()).loadCurrentFragment(19);
                    }
                }
            }
        }
    }


    /**
     * Lets the user choose whether readings use the raw Libre glucose value or the calibrated
     * value. Both buttons persist "baseValue", raise the "setting_change" flag, update the summary
     * and close the sheet.
     */
    private void showBaseValueDialog() {
        helper.addLogEntry("Base value selection settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_base_value);
        dialog.findViewById(R.id.button_glucose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("base value -> glucose value Selected.");
                SharedPrefsHelper.setString("baseValue", "glucoseValue");
                SharedPrefsHelper.setBoolean("setting_change", true);
                textViewSettingsValue.setText(getString(R.string.libreGlucose));
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.button_calibrated).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("base value -> calibrated value Selected.");
                // The warning only informs the user: the calibrated choice is still saved even
                // when the helper finds no calibration for the stored patch name.
                if (!helper.hasCalibratedValue(SharedPrefsHelper.getString("patchName", ""))) {
                    String msg = getString(R.string.addCalibrationMessage);
                    UIUtil.displayAlertDialog(getActivity(), getString(R.string.addCalibration), msg);
                }
                SharedPrefsHelper.setString("baseValue", "calibratedValue");
                SharedPrefsHelper.setBoolean("setting_change", true);
                textViewSettingsValue.setText(getString(R.string.calibratedValue));
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Switches the glucose unit between mmol/L and mg/dL. The stored range is re-read right after
     * each change because getGlucoseRange is expected to render in the current unit; when watch
     * scanning is on, the watch is notified as well.
     */
    private void showUnitsMeasurementDialog() {
        helper.addLogEntry("Measurement settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_glucose_measurement);
        dialog.findViewById(R.id.button_mmol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Measurement is " + GlucoseUtil.MMOL_L + " Selected.");
                SharedPrefsHelper.setGlucoseUnits(GlucoseUtil.MMOL_L);
                mTextViewMeasurementUnits.setText(GlucoseUtil.MMOL_L);
                mTextViewTargetGlucoseRange.setText(SharedPrefsHelper.getGlucoseRange());
                // wearScan is 1 only after the watch option was saved in the scanning dialog, so
                // phone-only users skip the reconnect entirely.
                if (SharedPrefsHelper.getInt("wearScan", 0) == 1) {
                    // When the helper reports a client, the field is refreshed; otherwise the
                    // client kept from an earlier call, if any, is reused.
                    if (getGoogleApiHelper().isGoogleApiClient()) {
                        googleClient = getGoogleApiHelper().getGoogleApiClient();
                    }
                    // A connected client is disconnected and reconnected so that a fresh
                    // onConnected arrives; connect is asynchronous, so the listener registered
                    // just after it is expected to receive that callback.
                    if (googleClient != null && googleClient.isConnected()) {
                        googleClient.disconnect();
                        googleClient.connect();
                    } else if (googleClient != null) {
                        googleClient.connect();
                    }

                    getGoogleApiHelper().setConnectionListener(new GoogleApiHelper.ConnectionListener() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // Notifies the watch with "/settings-changed" only while the client is
                            // still connected when the callback arrives.
                            if (googleClient.isConnected()) {
                                startWearableActivityTask("/settings-changed");
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }

                        @Override
                        public void onConnectionFailed(ConnectionResult result) {

                        }
                    });
                }
                dialog.dismiss();
            }
        });
        // Mirrors the mmol/L handler with MG_DL, including the same reconnect and
        // "/settings-changed" notification.
        dialog.findViewById(R.id.button_mg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Measurement is " + GlucoseUtil.MG_DL + " Selected.");
                SharedPrefsHelper.setGlucoseUnits(GlucoseUtil.MG_DL);
                mTextViewMeasurementUnits.setText(GlucoseUtil.MG_DL);
                mTextViewTargetGlucoseRange.setText(SharedPrefsHelper.getGlucoseRange());

                if (SharedPrefsHelper.getInt("wearScan", 0) == 1) {
                    if (getGoogleApiHelper().isGoogleApiClient()) {
                        googleClient = getGoogleApiHelper().getGoogleApiClient();
                    }
                    if (googleClient != null && googleClient.isConnected()) {
                        googleClient.disconnect();
                        googleClient.connect();
                    } else if (googleClient != null) {
                        googleClient.connect();
                    }

                    getGoogleApiHelper().setConnectionListener(new GoogleApiHelper.ConnectionListener() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            if (googleClient.isConnected()) {
                                startWearableActivityTask("/settings-changed");
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }

                        @Override
                        public void onConnectionFailed(ConnectionResult result) {

                        }
                    });
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Switches between light (stored as 111) and dark (stored as 222).
     * AppCompatDelegate.setDefaultNightMode applies the mode to the whole app.
     */
    private void showThemeSelectionDialog() {
        helper.addLogEntry("Measurement settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_theme_selection);
        dialog.findViewById(R.id.button_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Theme Light Selected.");
                SharedPrefsHelper.setInt("theme", 111);
                textViewTheme.setText(getResources().getString(R.string.light));
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_dark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Theme Dark Selected.");
                SharedPrefsHelper.setInt("theme", 222);
                textViewTheme.setText(getResources().getString(R.string.dark));
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Edits the target glucose range with two number pickers whose scale depends on the current
     * unit; Done checks that min does not exceed max before saving.
     */
    private void showTargetGlucoseRangeDialog() {
        helper.addLogEntry("Target range settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_target_glucose_range);
        final NumberPicker npMin = (NumberPicker) dialog.findViewById(R.id.numPickMin);
        final NumberPicker npMax = (NumberPicker) dialog.findViewById(R.id.numPickMax);

        // In mmol/L the pickers hold indices into the displayed-value arrays (0..83 for min, 0..95
        // for max), so each max value must be the last index of its array.
        if (GlucoseUtil.isMMOL()) {
            npMin.setMinValue(0);
            npMin.setMaxValue(83);
            npMin.setDisplayedValues(GlucoseUtil.minMMOLValues);

            npMax.setMinValue(0);
            npMax.setMaxValue(95);
            npMax.setDisplayedValues(GlucoseUtil.maxMMOLValues);

            // GlucoseUtil converts the stored min and max into positions in those arrays, so the
            // pickers open on the saved range.
            npMin.setValue(GlucoseUtil.getMinPostion(SharedPrefsHelper.getMinGlucose()));
            npMax.setValue(GlucoseUtil.getMaxPostion(SharedPrefsHelper.getMaxGlucose()));


        } else {
            // In mg/dL the picker value is the glucose value itself: min 50..200 and max 100..270;
            // the stored floats are truncated to int to fit.
            npMin.setMinValue(50);
            npMin.setMaxValue(200);


            npMax.setMinValue(100);
            npMax.setMaxValue(270);

            npMin.setValue((int) SharedPrefsHelper.getMinGlucose());
            npMax.setValue((int) SharedPrefsHelper.getMaxGlucose());

        }


        // The Done listener is attached after show(); findViewById still finds it because the
        // sheet's content view is already set.
        dialog.show();
        dialog.findViewById(R.id.targetDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Target range changed using Done button.");
                if (GlucoseUtil.isMMOL()) {
                    // Compares the parsed displayed values rather than the indices, because index
                    // n of the min array and index n of the max array need not be the same value.
                    // Equal min and max pass; min above max shows an alert and keeps the dialog
                    // open.
                    if (Float.parseFloat(GlucoseUtil.minMMOLValues[npMin.getValue()]) > Float.parseFloat(GlucoseUtil.maxMMOLValues[npMax.getValue()])) {
                        String msg = getString(R.string.wrongTargetRangeSelected);
                        UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), msg);
                        return;
                    }
                    // Stored as "min - max", with each side passed through Float.valueOf, so the
                    // text always has a decimal part such as 4.0.
                    SharedPrefsHelper.setGlucoseRange(Float.valueOf(GlucoseUtil.minMMOLValues[npMin.getValue()]) + " - " + Float.valueOf(GlucoseUtil.maxMMOLValues[npMax.getValue()]), true);
                } else {
                    // For example, min 180 and max 150 fail here and nothing is saved, while 70
                    // and 180 are stored as "70 - 180".
                    if (npMin.getValue() > npMax.getValue()) {
                        String msg = getString(R.string.wrongTargetRangeSelected);
                        UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), msg);
                        return;
                    }
                    SharedPrefsHelper.setGlucoseRange(npMin.getValue() + " - " + npMax.getValue(), true);
                }
                // The range is already saved at this point, so the watch notification below only
                // tells the watch to pick up the new value.
                if (SharedPrefsHelper.getInt("wearScan", 0) == 1) {

                    if (getGoogleApiHelper().isGoogleApiClient()) {
                        googleClient = getGoogleApiHelper().getGoogleApiClient();
                    }
                    if (googleClient != null && googleClient.isConnected()) {
                        googleClient.disconnect();
                        googleClient.connect();
                    } else if (googleClient != null) {
                        googleClient.connect();
                    }

                    getGoogleApiHelper().setConnectionListener(new GoogleApiHelper.ConnectionListener() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            if (googleClient.isConnected()) {
                                startWearableActivityTask("/settings-changed");
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }

                        @Override
                        public void onConnectionFailed(ConnectionResult result) {

                        }
                    });


                }
                // The summary is read back from preferences, so it shows whatever format
                // setGlucoseRange stored.
                mTextViewTargetGlucoseRange.setText(SharedPrefsHelper.getGlucoseRange());

                dialog.dismiss();
            }
        });
    }

    /**
     * Picks an app language from a spinner. Done stores the language code, applies the locale and
     * restarts MainActivity so every screen reloads its strings.
     */
    private void showLanguageSelectionDialog() {
        helper.addLogEntry("Language settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_language_selection);


        Spinner spinLanguage = (Spinner) dialog.findViewById(R.id.spinLanguage);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.language_list, R.layout.spinner_text);
        adapter.setDropDownViewResource(R.layout.spinner_text);

        spinLanguage.setAdapter(adapter);

        // Preselects the current language; the label is rewritten from the same array index so the
        // summary matches the spinner.
        spinLanguage.setSelection(UIUtil.getLangPos());
        adapter.notifyDataSetChanged();

        textViewLang.setText(getResources().getStringArray(R.array.language_list)[UIUtil.getLangPos()]);

        spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only records the label; nothing is saved until Done is pressed.
                item = parent.getItemAtPosition(position).toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dialog.findViewById(R.id.targetDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Converts the selected display label into the code that is stored and passed to
                // LocaleHelper.
                String langItem = UIUtil.getLangCode(item);
                SharedPrefsHelper.setString("languageCode", langItem);
                LocaleHelper.setLocale(getActivity(), langItem);

                textViewLang.setText(item);
                // CLEAR_TOP plus finish() replaces the running activity, so resources inflated
                // under the old locale are dropped.
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Chooses whether sensors are scanned by the phone or by a watch. The radio group only
     * previews the choice; Done persists it, sets wearScan and tells the watch to connect or
     * disconnect.
     */
    private void showScanningOptionDialog() {
        helper.addLogEntry("Connection (Mobile/phone) selection settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_scanning_options);
        final RadioGroup scanningGroup = (RadioGroup) dialog.findViewById(R.id.scanningGroup);
        // Any stored option other than "Android Watch" (ignoring case) starts with the mobile
        // button checked.
        scanningGroup.check(SharedPrefsHelper.getScanningOption().equalsIgnoreCase("Android Watch") ? R.id.rb_android_watch_scan : R.id.rb_mobile_scan);
        scanningGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the watch shows an explanatory alert; choosing mobile is only logged.
                switch (checkedId) {
                    case R.id.rb_android_watch_scan:
                        helper.addLogEntry("Scanning option WATCH radio button clicked.");
                        String msg = getString(R.string.itWillAllowToConnectWithWatch);
                        UIUtil.displayAlertDialog(getActivity(), getString(R.string.alertMsg), msg);
                        break;
                    case R.id.rb_mobile_scan:
                        helper.addLogEntry("Scanning option MOBILE radio button clicked.");
                        break;
                }
            }
        });
        dialog.findViewById(R.id.scanDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Scanning option Changes saved using Done button.");
                // The option text and the wearScan flag are written separately, so other code can
                // read either one.
                SharedPrefsHelper.setScanningOption(scanningGroup.getCheckedRadioButtonId() == R.id.rb_android_watch_scan ? "Android Watch" : "Mobile");


                switch (scanningGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_android_watch_scan:
                        // Sets wearScan to 1 before reconnecting; the onConnected callback then
                        // sends "/connection" to the watch.
                        SharedPrefsHelper.setInt("wearScan", 1);

                        if (getGoogleApiHelper().isGoogleApiClient()) {
                            googleClient = getGoogleApiHelper().getGoogleApiClient();
                        }
                        if (googleClient != null && googleClient.isConnected()) {
                            googleClient.disconnect();
                            googleClient.connect();
                        } else if (googleClient != null) {
                            googleClient.connect();
                        }

                        getGoogleApiHelper().setConnectionListener(new GoogleApiHelper.ConnectionListener() {
                            @Override
                            public void onConnected(Bundle connectionHint) {
                                if (googleClient.isConnected()) {
                                    startWearableActivityTask("/connection");
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {

                            }

                            @Override
                            public void onConnectionFailed(ConnectionResult result) {

                            }
                        });

                        break;
                    case R.id.rb_mobile_scan:
                        // Clears wearScan but still reconnects, so the watch can be sent
                        // "/disconnection".
                        SharedPrefsHelper.setInt("wearScan", 0);
                        if (getGoogleApiHelper().isGoogleApiClient()) {
                            googleClient = getGoogleApiHelper().getGoogleApiClient();
                        }
                        if (googleClient != null && googleClient.isConnected()) {
                            googleClient.disconnect();
                            googleClient.connect();
                        } else if (googleClient != null) {
                            googleClient.connect();
                        }

                        getGoogleApiHelper().setConnectionListener(new GoogleApiHelper.ConnectionListener() {
                            @Override
                            public void onConnected(Bundle connectionHint) {
                                if (googleClient.isConnected()) {
                                    startWearableActivityTask("/disconnection");
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {

                            }

                            @Override
                            public void onConnectionFailed(ConnectionResult result) {

                            }
                        });

                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Runs on a new thread because getNodes and sendStartActivityMessage block on Play Services
     * tasks, which must not happen on the main thread. Each connected node gets the start message,
     * and sendData is then called once for each node.
     */
    public void startWearableActivityTask(final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty collection, whether from no watch or from a failed lookup, means
                // nothing is sent.
                Collection<String> nodes = getNodes();
                for (String node : nodes) {
                    sendStartActivityMessage(node, key);
                }
            }
        }).start();
    }

    /**
     * Returns the IDs of the connected wearable nodes, with duplicates removed by the HashSet. A
     * failed or interrupted lookup is swallowed and yields an empty set.
     */
    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<>();

        Task<List<Node>> nodeListTask =
                Wearable.getNodeClient(mAppContext).getConnectedNodes();

        // Block on a task and get the result synchronously (because this is on a background
        // thread).
        try {
            // Tasks.await blocks until the node list arrives or the task fails.
            List<Node> nodes = Tasks.await(nodeListTask);

            for (Node node : nodes) {
                results.add(node.getId());
            }

        } catch (ExecutionException exception) {
        } catch (InterruptedException exception) {
        }

        return results;
    }

    /**
     * Sends "/start-activity" with an empty payload to one node and waits for delivery; only after
     * that succeeds is the key passed to helper.sendData.
     */
    private void sendStartActivityMessage(String node, String key) {

        try {
            // The awaited result is unused; waiting on it makes sure the message is delivered
            // before the data is sent. A failure skips sendData and is logged by the catch.
            Integer result = Tasks.await(
                    Wearable.getMessageClient(mAppContext).sendMessage(
                            node,
                            "/start-activity",
                            new byte[0]));


            // Only the three known keys reach sendData; any other key sends the start message and
            // nothing more.
            switch (key) {
                case "/connection":
                    helper.sendData(mAppContext, "/connection");
                    break;

                case "/disconnection":
                    helper.sendData(mAppContext, "/disconnection");
                    break;

                case "/settings-changed":
                    helper.sendData(mAppContext, "/settings-changed");
                    break;

            }


        } catch (Exception e) {
            helper.addLogError(e);
        }
    }


    /**
     * Edits the carbohydrate unit, grams or servings, and the grams per serving. The seek bar
     * works in half-gram steps from 1 to 20 grams, and Save persists both values.
     */
    private void showCarboHydrateDialog() {
        helper.addLogEntry("Carbo selection settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_carbohydrate_units);
        carboSeekBar = dialog.findViewById(R.id.chSeek);
        carboCalculation = dialog.findViewById(R.id.carboCalculation);
        final RadioGroup group = dialog.findViewById(R.id.radioGroup);

        // Loads both values up front so that pressing Save without changes writes back what was
        // stored.
        carboSelection = SharedPrefsHelper.getCarboSelection();
        servingsValue = SharedPrefsHelper.getServingsValue();

        // Grams hides the serving controls; any other stored selection is shown as servings.
        if (carboSelection.equalsIgnoreCase("grams")) {
            group.check(R.id.rbGram);
            carboSeekBar.setVisibility(View.GONE);
            carboCalculation.setVisibility(View.GONE);
        } else {
            group.check(R.id.rbServings);
            carboSeekBar.setVisibility(View.VISIBLE);
            carboCalculation.setVisibility(View.VISIBLE);

            servingsValue = SharedPrefsHelper.getServingsValue();

            // A maximum of 40 half-steps allows up to 20 grams per serving.
            carboSeekBar.setMax(40);

            // Stored values of 1 or less start at progress 2 (1 gram); otherwise progress is twice
            // the value, so 7.5 grams becomes 15.
            if (servingsValue <= 1) {
                carboSeekBar.setProgress(2);
                carboCalculation.setText("1 servings = 1 grams");
            } else {
                int progress = (int) (servingsValue * 2);
                carboSeekBar.setProgress(progress);
                carboCalculation.setText("1 servings = " + servingsValue + " grams");
            }

            carboSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 or 1 is pushed back to 2. That setProgress fires
                    // onProgressChanged again with 2, which sets servingsValue to 1.0, so the
                    // minimum is 1 gram.
                    if (progress <= 1) {
                        carboSeekBar.setProgress(2);
                        carboCalculation.setText("1 servings = 1 grams");
                    } else {
                        // Converts half-steps to grams: progress 7 gives 3.5 grams per serving.
                        servingsValue = ((float) progress) / 2;
                        carboCalculation.setText("1 servings = " + servingsValue + " grams");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }


        // Switching units re-reads the stored servings value, so seek bar moves made before
        // switching to grams and back are discarded.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The stored selection becomes the checked button's visible label text rather than
                // a fixed key.
                RadioButton rb = (RadioButton) dialog.findViewById(group.getCheckedRadioButtonId());
                carboSelection = String.valueOf(rb.getText());
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rbGram:
                        helper.addLogEntry("Grams in Carbo selected.");
                        carboSeekBar.setVisibility(View.GONE);
                        carboCalculation.setVisibility(View.GONE);
                        break;

                    case R.id.rbServings:
                        helper.addLogEntry("Servings in Carbo selected.");
                        carboCalculation.setVisibility(View.VISIBLE);
                        // Repeats the initial servings setup, because the seek bar was hidden and
                        // has no listener when the dialog opened in grams mode.
                        servingsValue = SharedPrefsHelper.getServingsValue();

                        carboSeekBar.setVisibility(View.VISIBLE);
                        carboSeekBar.setMax(40);

                        if (servingsValue <= 1) {
                            carboSeekBar.setProgress(2);
                            carboCalculation.setText("1 servings = 1 grams");
                        } else {
                            int progress = (int) (servingsValue * 2);
                            carboSeekBar.setProgress(progress);
                            carboCalculation.setText("1 servings = " + servingsValue + " grams");
                        }

                        carboSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (progress <= 1) {
                                    carboSeekBar.setProgress(2);
                                    carboCalculation.setText("1 servings = 1 grams");
                                } else {
                                    servingsValue = ((float) progress) / 2;
                                    carboCalculation.setText("1 servings= " + servingsValue + " grams");
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });
                        break;
                }
            }
        });
        // Saves both fields even in grams mode, so the last servings value is kept for the next
        // time servings is chosen.
        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Carbo saved using Save button.");
                SharedPrefsHelper.setCarboSelection(carboSelection);
                SharedPrefsHelper.setServingsValue(servingsValue);
                // The summary shows the raw stored text here, while onCreateView formats it
                // through UIUtil.getCarboString.
                mTextViewCarboHydrateUnits.setText(SharedPrefsHelper.getCarboSelection());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Chooses the insulin dose increment. The seek bar has three positions, but position 0 is
     * rejected, so only 0.5 or 1 unit can be saved.
     */
    private void showInsulinDialog() {
        helper.addLogEntry("Insulin selection settings Dialog Opened.");
        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.settings_insulin_dose_increment);
        // Starts insulinValue at twice the stored increment so it matches the seek bar's scale; an
        // unset value stays 0 until the bar moves.
        insulinValue = SharedPrefsHelper.getInsulinValue() * 2;
        final SeekBar insulinSeekBar = dialog.findViewById(R.id.insulinSeek);
        // Progress 1 means 0.5 units and progress 2 means 1 unit.
        insulinSeekBar.setMax(2);
        insulinDetails = dialog.findViewById(R.id.insulinDetails);
        // A stored 1.0 becomes progress 2 and shows "in increment of 1.0 units"; a stored 0.5
        // becomes progress 1.
        if (SharedPrefsHelper.getInsulinValue() > 0) {
            int percent = (int) (SharedPrefsHelper.getInsulinValue() * 2);
            insulinSeekBar.setProgress(percent);
            insulinDetails.setText(getString(R.string.inIncrementOf) + SharedPrefsHelper.getInsulinValue() + getString(R.string.units));
        }

        insulinSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving to 0 bounces back to 1. The nested callback with progress 1 then sets
                // insulinValue to 1, which is 0.5 units.
                if (progress == 0) {
                    insulinSeekBar.setProgress(1);
                } else {
                    // Keeps the doubled value; the label divides by 2, so progress 2 reads as 1.0.
                    insulinValue = progress;
                    insulinDetails.setText(getString(R.string.inIncrementOf) + insulinValue / 2 + getString(R.string.units));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Insulin Saved using settings save button.");
                dialog.dismiss();
                // Stores the real increment by halving the doubled value, then rebuilds the
                // summary from the stored value.
                SharedPrefsHelper.setInsulinValue(insulinValue / 2);
                mTextViewInsulin.setText(getString(R.string.inIncrementOf) + SharedPrefsHelper.getInsulinValue() + getString(R.string.units));
            }
        });
        dialog.show();
    }
}
