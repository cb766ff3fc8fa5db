/*
 * Shows a glucose alert screen with the latest reading and a snooze-length picker. Snooze saves
 * the chosen minutes and sends a broadcast to SnoozeBroadcast, while Stop sends one to
 * stopVoiceAlertBroadcast. Both buttons clear the "isSnoozeLow" flag and return to MainActivity,
 * and a local "DismissSnoozeActivity" broadcast also returns there. The static
 * isSnoozeActivityStart flag is true from onStart or onResume until a pause or a button press. The
 * screen finishes itself whenever it is paused.
 */
package com.ralrobex.champions.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.receiver.SnoozeBroadcast;
import com.ralrobex.champions.receiver.stopVoiceAlertBroadcast;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;

public class SnoozeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the raw reading from the "extra" bundle, then is overwritten with the same value
     * converted to display units; it stays 0 when the bundle is absent.
     */
    private float glucose;
    Spinner spinner;
    /**
     * Static, so other code can read it without a reference to this screen.
     */
    public static boolean isSnoozeActivityStart;

    private BluConDataBaseHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = BluConDataBaseHelper.getInstance();
        setContentView(R.layout.activity_snooze);

        // The reading is read from a nested Bundle under the key "extra", not straight from the
        // intent extras.
        Bundle extra = getIntent().getBundleExtra("extra");
        if (extra != null) {
            glucose = extra.getFloat("glucose");
        }

        TextView txtYourReading = (TextView) findViewById(R.id.txtReadingString);
        final TextView snooseFor = (TextView) findViewById(R.id.txtSnoozeString);

        // Both the reading and the 400 and 40 limits pass through toUnits, so the comparison is
        // made in the user's units; both limits are inclusive.
        glucose = GlucoseUtil.toUnits(glucose);
        if (glucose >= (GlucoseUtil.toUnits(400.0f))) {
            txtYourReading.setText(getResources().getString(R.string.HI));
        } else if (glucose <= (GlucoseUtil.toUnits(40.0f))) {
            txtYourReading.setText(getResources().getString(R.string.LO));
        } else {
            txtYourReading.setText(getResources().getString(R.string.yourGlucoseMsg) + GlucoseUtil.getValueString(glucose) + " " + SharedPrefsHelper.getGlucoseUnits());
        }

        spinner = (Spinner) findViewById(R.id.spinnerSnoozeTime);

        ArrayAdapter<CharSequence> adapter;
        // Picks the low-glucose snooze list when "isSnoozeLow" is set; either button clears the
        // flag, so the next open uses the normal list unless it is set again.
        if (SharedPrefsHelper.getBoolean("isSnoozeLow", false)) {
            adapter = ArrayAdapter.createFromResource(this, R.array.snooze_item_low, android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.snooze_item, android.R.layout.simple_spinner_item);
        }
        spinner.setAdapter(adapter);
        // The index from getSpinnerItem is used directly as a position in whichever array was
        // loaded.
        spinner.setSelection(getSpinnerItem());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Rebuilds the "for N minutes" label from the item text each time the selection
            // changes, including the initial selection the Spinner reports after layout.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                snooseFor.setText(getResources().getString(R.string.fors) + selectedItem + getResources().getString(R.string.minutes));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.btnSnooze).setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);

        // Registered here and removed in onDestroy; only in-process LocalBroadcastManager senders
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.ralrobex.champions.DismissSnoozeActivity"));
    }

    /**
     * Maps the stored snooze minutes to a spinner position, for example 30 to 2 and 120 to 6; any
     * other stored value, such as 10, falls back to position 1.
     */
    private int getSpinnerItem() {
        int snoozeItem = SharedPrefsHelper.getSnoozeTime();
        switch (snoozeItem) {
            case 5:
                return 0;
            case 15:
                return 1;
            case 30:
                return 2;
            case 45:
                return 3;
            case 60:
                return 4;
            case 90:
                return 5;
            case 120:
                return 6;
        }
        return 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isSnoozeActivityStart = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSnoozeActivityStart = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means leaving the screen in any way dismisses it instead of
        // keeping it in the back stack.
        isSnoozeActivityStart = false;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSnooze:
                helper.addLogEntry("Act Snooze Clicked.");
                // The selected item's text must parse as a plain integer, or parseInt throws; the
                // saved value preselects the spinner next time.
                SharedPrefsHelper.setSnoozeTime(Integer.parseInt(String.valueOf(spinner.getSelectedItem())));
                isSnoozeActivityStart = false;
                Intent intent = new Intent(getApplicationContext(), SnoozeBroadcast.class);
                getApplicationContext().sendBroadcast(intent);
                SharedPrefsHelper.setBoolean("isSnoozeLow", false);
                callHome();
                break;
            case R.id.btnStop:
                helper.addLogEntry("Act Cancel Clicked.");
                isSnoozeActivityStart = false;
                Intent i = new Intent(getApplicationContext(), stopVoiceAlertBroadcast.class);
                getApplicationContext().sendBroadcast(i);
                SharedPrefsHelper.setBoolean("isSnoozeLow", false);
                callHome();
                break;
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops activities above
     * it; finish() ends this screen even if it was not above MainActivity.
     */
    public void callHome() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        callHome();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Copies the current configuration and pins fontScale at 1.0 so the system font-size
        // setting does not scale this screen; the override has to be applied before the resources
        // are first used.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(newBase);
    }

    /**
     * Any matching local broadcast sends the user home and closes this screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callHome();
        }
    };
}
