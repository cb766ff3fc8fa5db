/*
 * Binds eight notification switches to boolean preference keys, each defaulting to on, and records
 * every toggle in the database log. The two threshold labels are built from Defines values
 * converted to the user's glucose unit, so their text follows the unit setting rather than the
 * numbers in the view ids. Each listener writes its own key and also sets "setting_change" to
 * true.
 */
package com.ralrobex.champions.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;

public class NotificationSettingsFragment extends Fragment {
    /**
     * Found in onCreateView; each switch is paired with one preference key that sets its first
     * state and that its listener writes.
     */
    SwitchCompat switchDisconnect, switchNoReading20Min, switchAbove250, switchAboveHigh, switchBelowLow, switchBelow70, switchFastRise, switchFastDrop;
    /**
     * Database singleton, used here only to log switch changes.
     */
    BluConDataBaseHelper helper = null;
    public NotificationSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_notifications, container, false);
        helper = BluConDataBaseHelper.getInstance();
        switchDisconnect = view.findViewById(R.id.switchDisconnect);
        switchNoReading20Min = view.findViewById(R.id.switchNoReading20Min);
        switchAbove250 = view.findViewById(R.id.switchAbove250);
        switchAboveHigh = view.findViewById(R.id.switchAboveHigh);
        switchBelowLow = view.findViewById(R.id.switchBelowLow);
        switchBelow70 = view.findViewById(R.id.switchBelow70);
        switchFastRise = view.findViewById(R.id.switchFastRise);
        switchFastDrop = view.findViewById(R.id.switchFastDrop);

        // tmp1 and tmp2 become the labels for the above-high and below-low thresholds.
        String tmp1, tmp2;
        // In mmol/L the converted value is shown as it is, fraction included; in any other unit
        // Math.round makes it a whole number.
        if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L)) {
            tmp1 = getString(R.string.above) + " " + GlucoseUtil.toUnits(Defines.highAlarmValue) + " " + SharedPrefsHelper.getGlucoseUnits();
            tmp2 = getString(R.string.below) + " " + GlucoseUtil.toUnits(Defines.lowMGDL) + " " + SharedPrefsHelper.getGlucoseUnits();
        } else {
            tmp1 = getString(R.string.above) + " " + Math.round(GlucoseUtil.toUnits(Defines.highAlarmValue)) + " " + SharedPrefsHelper.getGlucoseUnits();
            tmp2 = getString(R.string.below) + " " + Math.round(GlucoseUtil.toUnits(Defines.lowMGDL)) + " " + SharedPrefsHelper.getGlucoseUnits();
        }

        ((TextView) view.findViewById(R.id.tvAbove250)).setText(tmp1);
        ((TextView) view.findViewById(R.id.tvBelow70)).setText(tmp2);

        // The first states are set before any listener is attached, so loading them writes no
        // preferences, does not set setting_change and adds no log entries.
        switchAbove250.setChecked(SharedPrefsHelper.getBoolean("notifyAbove250", true));
        switchAboveHigh.setChecked(SharedPrefsHelper.getBoolean("notifyAboveHigh", true));
        switchBelowLow.setChecked(SharedPrefsHelper.getBoolean("notifyBelowLow", true));
        switchBelow70.setChecked(SharedPrefsHelper.getBoolean("notifyBelow70", true));
        switchFastRise.setChecked(SharedPrefsHelper.getBoolean("notifyFastRise", true));
        switchFastDrop.setChecked(SharedPrefsHelper.getBoolean("notifyFastDrop", true));
        switchDisconnect.setChecked(SharedPrefsHelper.getBoolean("notifyDisconnection", true));
        switchNoReading20Min.setChecked(SharedPrefsHelper.getBoolean("notifyNoReading20Min", true));
        // Every listener follows the same order: log the new state, write its own key, then set
        // setting_change. This fragment only ever sets that flag to true and never clears it.
        switchNoReading20Min.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("20 minutes no reading notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyNoReading20Min", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        // Stores the disconnection choice under notifyDisconnection.
        switchDisconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("Disconnection notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyDisconnection", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        // Writes notifyAbove250, the key shown with the label built from Defines.highAlarmValue.
        switchAbove250.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("Above 250 notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyAbove250", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        // notifyAboveHigh and notifyBelowLow are keys separate from the two threshold switches, so
        // each pair can be turned on and off on its own.
        switchAboveHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("Above high notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyAboveHigh", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        switchBelowLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("Below low notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyBelowLow", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        // Writes notifyBelow70, the key shown with the label built from Defines.lowMGDL.
        switchBelow70.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("Blow 70 notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyBelow70", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        // The rise and drop switches below each keep their own key, notifyFastRise and
        // notifyFastDrop.
        switchFastRise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("Fast rise notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyFastRise", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        switchFastDrop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                helper.addLogEntry("Fast drop notification switch on: " + isChecked);
                SharedPrefsHelper.setBoolean("notifyFastDrop", isChecked);
                SharedPrefsHelper.setBoolean("setting_change", true);
            }
        });

        // The view is returned with every switch set from preferences and wired to its listener.
        return view;
    }
}
