/*
 * Lets the user configure glucose alarms: a master sound switch, a speech alert, six alarm
 * switches and a snooze length chosen from seven options. Every switch starts from its SharedPrefs
 * value and writes back through SharedPrefsHelper when toggled, logging each change through the
 * database helper. Turning sound off disables the other seven switches through updateView, which
 * also asks the host MainActivity to refresh its speech icon. Snooze rows share one click handler
 * that stores the minutes and moves the tick mark through updateTBSnooze.
 */
package com.ralrobex.champions.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;

public class AlarmSettingsFragment extends Fragment implements View.OnClickListener {

	SwitchCompat switchSound;
	SwitchCompat switchSpeech;
	SwitchCompat switchAbove250;
	SwitchCompat switchAboveHigh;
	SwitchCompat switchBelowLow;
	SwitchCompat switchBelow70;
	SwitchCompat switchFastRise;
	SwitchCompat switchFastDrop;
	LinearLayout snoozeLayout;
	ImageView min5Tick;
	ImageView min15Tick;
	ImageView min30Tick;
	ImageView min45Tick;
	ImageView min60Tick;
	ImageView min90Tick;
	ImageView min120Tick;

	/**
	 * Assigned in onCreateView; the switch listeners and onClick log through it, so they rely on
	 * the view having been created first.
	 */
	BluConDataBaseHelper helper = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_alarm, container, false);
		
		// Set up reference to the SQL helper singleton
		helper = BluConDataBaseHelper.getInstance();
		
		// Find switches
		switchSound = (SwitchCompat)v.findViewById(R.id.switchSound);
		switchSpeech = (SwitchCompat)v.findViewById(R.id.switchSpeech);
		switchAbove250 = (SwitchCompat)v.findViewById(R.id.switchAbove250);
		switchAboveHigh = (SwitchCompat)v.findViewById(R.id.switchAboveHigh);
		switchBelowLow = (SwitchCompat)v.findViewById(R.id.switchBelowLow);
		switchBelow70 = (SwitchCompat)v.findViewById(R.id.switchBelow70);
		switchFastRise = (SwitchCompat)v.findViewById(R.id.switchFastRise);
		switchFastDrop = (SwitchCompat)v.findViewById(R.id.switchFastDrop);
		snoozeLayout = (LinearLayout)v.findViewById(R.id.snoozeLayout);
		min5Tick = (ImageView)v.findViewById(R.id.min5Tick);
		min15Tick = (ImageView)v.findViewById(R.id.min15Tick);
		min30Tick = (ImageView)v.findViewById(R.id.min30Tick);
		min45Tick = (ImageView)v.findViewById(R.id.min45Tick);
		min60Tick = (ImageView)v.findViewById(R.id.min60Tick);
		min90Tick = (ImageView)v.findViewById(R.id.min90Tick);
		min120Tick = (ImageView)v.findViewById(R.id.min120Tick);
	
		String strAbove250,strBelow70;
		// In mmol/L the converted threshold is printed as returned, while other units round it
		// with Math.round, so a converted 180.4 would show as 180.
		if (SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L)) {
			strAbove250 = getString(R.string.above) + " " + GlucoseUtil.toUnits(Defines.highAlarmValue) + " " + SharedPrefsHelper.getGlucoseUnits();
			strBelow70 = getString(R.string.below) + " " + GlucoseUtil.toUnits(Defines.lowAlarmValue) + " " + SharedPrefsHelper.getGlucoseUnits();
		}
		else {
			strAbove250 = getString(R.string.above) + " " + Math.round(GlucoseUtil.toUnits(Defines.highAlarmValue)) + " " + SharedPrefsHelper.getGlucoseUnits();
			strBelow70 = getString(R.string.below) + " " + Math.round(GlucoseUtil.toUnits(Defines.lowAlarmValue)) + " " + SharedPrefsHelper.getGlucoseUnits();
		}
		((TextView)v.findViewById(R.id.tvAbove250)).setText(strAbove250);
		((TextView)v.findViewById(R.id.tvBelow70)).setText(strBelow70);
		
		// Set switch default positions from SharedPrefs
		switchSound.setChecked(SharedPrefsHelper.isSoundOn());
		// Each key is the same one its listener below writes, so the switches reopen in their
		// saved positions; an unset key reads as off.
		switchSpeech.setChecked(SharedPrefsHelper.getBoolean("speechAlert", false));
		switchAbove250.setChecked(SharedPrefsHelper.getBoolean("alarmAbove250", false));
		switchAboveHigh.setChecked(SharedPrefsHelper.getBoolean("alarmAboveHigh", false));
		switchBelowLow.setChecked(SharedPrefsHelper.getBoolean("alarmBelowLow", false));
		switchBelow70.setChecked(SharedPrefsHelper.getBoolean("alarmBelow70", false));
		switchFastRise.setChecked(SharedPrefsHelper.getBoolean("alarmFastRise", false));
		switchFastDrop.setChecked(SharedPrefsHelper.getBoolean("alarmFastDrop", false));
	    v.findViewById(R.id.snooze_5_min).setOnClickListener(this);
	    v.findViewById(R.id.snooze_15_min).setOnClickListener(this);
	    v.findViewById(R.id.snooze_30_min).setOnClickListener(this);
	    v.findViewById(R.id.snooze_45_min).setOnClickListener(this);
	    v.findViewById(R.id.snooze_60_min).setOnClickListener(this);
	    v.findViewById(R.id.snooze_90_min).setOnClickListener(this);
	    v.findViewById(R.id.snooze_120_min).setOnClickListener(this);
	    
	    // Shows the tick for the stored snooze time and applies the enabled state from the sound
	    // setting before any user input.
	    updateTBSnooze();
	    updateView(getActivity());
		// Set listeners
		switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Main Sound switch on: " + isChecked);
				// Unlike the other switches, this one does not set the setting_change flag; it
				// stores the value through setSoundOn and then re-applies the enabled state of the
				// dependent switches.
				SharedPrefsHelper.setSoundOn(isChecked);
		    	updateView(getActivity());
			}	});
		
		switchSpeech.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Speech alert switch on: " + isChecked);
				SharedPrefsHelper.setBoolean("speechAlert", isChecked);
				// Every speech and alarm toggle sets setting_change to true; this fragment only
				// ever sets it and never clears it.
				SharedPrefsHelper.setBoolean("setting_change", true);
            	updateView(getActivity());
			}	});
		
		switchAbove250.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Above 250 alarm switch on: " + isChecked);
				SharedPrefsHelper.setBoolean("alarmAbove250", isChecked);
				SharedPrefsHelper.setBoolean("setting_change", true);

			}	});
		
		switchAboveHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Above high alarm switch on: " + isChecked);
				SharedPrefsHelper.setBoolean("alarmAboveHigh", isChecked);
				SharedPrefsHelper.setBoolean("setting_change", true);
			}	});
		
		switchBelowLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Below Low alarm switch on: " + isChecked);
				SharedPrefsHelper.setBoolean("alarmBelowLow", isChecked);
				SharedPrefsHelper.setBoolean("setting_change", true);
			}	});
		
		switchBelow70.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Below 70 alarm switch on: " + isChecked);
				SharedPrefsHelper.setBoolean("alarmBelow70", isChecked);
				SharedPrefsHelper.setBoolean("setting_change", true);
			}	});
		
		switchFastRise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Fast rise alarm switch on: " + isChecked);
				SharedPrefsHelper.setBoolean("alarmFastRise", isChecked);
				SharedPrefsHelper.setBoolean("setting_change", true);
			}	});
		
		switchFastDrop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				helper.addLogEntry("Fast drop alarm switch on: " + isChecked);
				SharedPrefsHelper.setBoolean("alarmFastDrop", isChecked);
				SharedPrefsHelper.setBoolean("setting_change", true);
			}	});
	
		return v;
	}

	/**
	 * With sound off, the seven dependent switches are greyed out but keep their checked state, so
	 * the saved choices return when sound is turned back on. The cast requires the host activity
	 * to be MainActivity.
	 */
	private void updateView(Activity a) {
	    if (SharedPrefsHelper.isSoundOn()) {
	    	switchAboveHigh.setEnabled(true);
	    	switchAbove250.setEnabled(true);
	    	switchBelowLow.setEnabled(true);
	    	switchBelow70.setEnabled(true);
	    	switchFastDrop.setEnabled(true);
	    	switchFastRise.setEnabled(true);
	    	switchSpeech.setEnabled(true);
	    } else {
	    	switchAboveHigh.setEnabled(false);
	    	switchAbove250.setEnabled(false);
	    	switchBelowLow.setEnabled(false);
	    	switchBelow70.setEnabled(false);
	    	switchFastDrop.setEnabled(false);
	    	switchFastRise.setEnabled(false);
	    	switchSpeech.setEnabled(false);
	    }
		((MainActivity)a).setSpeechIcon();
	}

	@Override
	public void onClick(View v) {
	    // Each snooze row stores its minutes and redraws the ticks; clicks from any other view
	    // fall through to the empty default and change nothing.
	    switch (v.getId()) {
	    case R.id.snooze_5_min:
	    	helper.addLogEntry("Alarm snooze for 5 minute selected.");
	    	SharedPrefsHelper.setSnoozeTime(5);
	    	updateTBSnooze();
	        break;
	    case R.id.snooze_15_min:
	    	helper.addLogEntry("Alarm snooze for 15 minute selected.");
	    	SharedPrefsHelper.setSnoozeTime(15);
	    	updateTBSnooze();
	        break;
	    case R.id.snooze_30_min:
	    	helper.addLogEntry("Alarm snooze for 30 minute selected.");
	    	SharedPrefsHelper.setSnoozeTime(30);
	    	updateTBSnooze();
	        break;
	    case R.id.snooze_45_min:
	    	helper.addLogEntry("Alarm snooze for 45 minute selected.");
	    	SharedPrefsHelper.setSnoozeTime(45);
	    	updateTBSnooze();
	        break;
	    case R.id.snooze_60_min:
	    	helper.addLogEntry("Alarm snooze for 60 minute selected.");
	    	SharedPrefsHelper.setSnoozeTime(60);
	    	updateTBSnooze();
	        break;
	    case R.id.snooze_90_min:
	    	helper.addLogEntry("Alarm snooze for 90 minute selected.");
	    	SharedPrefsHelper.setSnoozeTime(90);
	    	updateTBSnooze();
	        break;
	    case R.id.snooze_120_min:
	    	helper.addLogEntry("Alarm snooze for 120 minute selected.");
	    	SharedPrefsHelper.setSnoozeTime(120);
	    	updateTBSnooze();
	        break;
	    default:
	    }
	}

	/**
	 * All seven ticks are hidden first so at most one is visible afterwards; for example, a stored
	 * 45 shows only min45Tick.
	 */
	private void updateTBSnooze() {
		min5Tick.setVisibility(View.INVISIBLE);
		min15Tick.setVisibility(View.INVISIBLE);
		min30Tick.setVisibility(View.INVISIBLE);
		min45Tick.setVisibility(View.INVISIBLE);
		min60Tick.setVisibility(View.INVISIBLE);
		min90Tick.setVisibility(View.INVISIBLE);
		min120Tick.setVisibility(View.INVISIBLE);
		// A stored value that matches none of the seven options leaves every tick hidden.
		switch (SharedPrefsHelper.getSnoozeTime()) {
		case 5:
			min5Tick.setVisibility(View.VISIBLE);
			break;
		case 15:
			min15Tick.setVisibility(View.VISIBLE);
			break;
		case 30:
			min30Tick.setVisibility(View.VISIBLE);
			break;
		case 45:
			min45Tick.setVisibility(View.VISIBLE);
			break;
		case 60:
			min60Tick.setVisibility(View.VISIBLE);
			break;
		case 90:
			min90Tick.setVisibility(View.VISIBLE);
			break;
		case 120:
			min120Tick.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Adds nothing beyond the superclass call; the database helper and views are obtained later,
	 * in onCreateView.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
}
