/*
 * Shows a bottom sheet for typing a blood glucose reading on a new or an existing note, labelled
 * with the unit from SharedPrefsHelper. A text watcher enables done only while the text parses
 * into the range for the current unit: 50 to 400 when GlucoseUtil.isMMOL() is false, and 2.8 to 23
 * when it is true. Pressing done converts the text with GlucoseUtil.unitsToMGDL into the NoteEntry
 * and adds or updates it through BluConDataBaseHelper, depending on isEdit. It then dismisses the
 * sheet and reloads fragment 8 of the MainActivity.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BloodGlucoseDialog {

    public BloodGlucoseDialog(final Activity activity, boolean isEdit, final NoteEntry noteEntry) {

        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(activity, R.layout.dialog_blood_glucose);
        dialog.show();
        final BluConDataBaseHelper mBluConDataBaseHelper=BluConDataBaseHelper.getInstance();
        final Button doneBlood = dialog.findViewById(R.id.doneBlood);
        final TextView errorBlood = dialog.findViewById(R.id.noteBloodValueError);
        final EditText noteBloodValue = dialog.findViewById(R.id.noteBloodValue);
        TextView noteUnit = dialog.findViewById(R.id.noteTexViewUnit);
        noteUnit.setText(SharedPrefsHelper.getGlucoseUnits());

        // A new note starts with done dimmed to 0.3 alpha and disabled until valid text is typed.
        // An edit prefills the stored value after passing it through GlucoseUtil.toUnits, and
        // enables done at once without running the range check.
        if (!isEdit) {
            doneBlood.setAlpha((float) 0.3);
            doneBlood.setEnabled(false);
        }else{
            if(noteEntry!=null)
                noteBloodValue.setText(String.valueOf(GlucoseUtil.toUnits(noteEntry.getBloodGlucose())));
            doneBlood.setAlpha(1);
            doneBlood.setEnabled(true);
        }
        noteBloodValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and text starting with a dot disable done before any parsing, so a
                // lone "." never reaches Float.parseFloat. The error label keeps whatever state it
                // had.
                if (noteBloodValue.getText().toString().equals("") || noteBloodValue.getText().toString().startsWith(".")) {
                    doneBlood.setAlpha((float) 0.3);
                    doneBlood.setEnabled(false);
                } else {
                    try{
                        if(!GlucoseUtil.isMMOL()){
                            // Both bounds are inclusive, so "50" and "400" pass. "45" fails on 45
                            // < 50, which disables done and shows an error built from the string
                            // resources, the unit and the literal range.
                            if (Float.parseFloat(s.toString()) < 50 || Float.parseFloat(s.toString()) > 400) {
                                doneBlood.setAlpha((float) 0.3);
                                doneBlood.setEnabled(false);
                                errorBlood.setVisibility(View.VISIBLE);
                                String errorString = activity.getResources().getString(R.string.pleaseTypeValueOf)
                                        + SharedPrefsHelper.getGlucoseUnits()
                                        + activity.getResources().getString(R.string.betweenThe)
                                        + "50"
                                        + activity.getResources().getString(R.string.to400);
                                errorBlood.setText(errorString);
                            } else {
                                errorBlood.setVisibility(View.GONE);
                                doneBlood.setAlpha(1);
                                doneBlood.setEnabled(true);
                            }
                        }else {
                            // The same check applies for the mmol unit with bounds 2.8 and 23,
                            // both inclusive. For example, "2.5" fails on 2.5 < 2.8 and "23.5"
                            // fails on 23.5 > 23.
                            if (s.toString().equals(".") || Float.parseFloat(s.toString()) > 23 || Float.parseFloat(s.toString()) < 2.8f) {
                                doneBlood.setAlpha((float) 0.3);
                                doneBlood.setEnabled(false);
                                errorBlood.setVisibility(View.VISIBLE);
                                String errorString = activity.getResources().getString(R.string.pleaseTypeValueOf)
                                        + SharedPrefsHelper.getGlucoseUnits()
                                        + activity.getResources().getString(R.string.betweenThe)
                                        + "2.8"
                                        + activity.getResources().getString(R.string.to23);
                                errorBlood.setText(errorString);
                            } else {
                                errorBlood.setVisibility(View.GONE);
                                doneBlood.setAlpha(1);
                                doneBlood.setEnabled(true);
                     }
                    }
                        }catch (Exception e){
                        mBluConDataBaseHelper.addLogError(e);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        doneBlood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBluConDataBaseHelper.addLogEntry("Blood Glucose Note Done Clicked.");
                // Note type 5, the parsed value passed through unitsToMGDL and the current time
                // are written only when noteEntry is non-null. The add or update call below runs
                // in both cases.
                if (noteEntry != null) {
                    noteEntry.setNote(5);
                    noteEntry.setBloodGlucose(GlucoseUtil.unitsToMGDL(Float.parseFloat(noteBloodValue.getText().toString())));
                    noteEntry.setCurrentDateTime(System.currentTimeMillis());
                }
                if (!isEdit)
                    mBluConDataBaseHelper.addBloodEntry(noteEntry,activity);
                else
                    mBluConDataBaseHelper.updateBloodEntry(noteEntry,activity);
                // The sheet is dismissed before the reload. The cast needs the activity to be a
                // MainActivity, otherwise it throws ClassCastException.
                dialog.dismiss();
                ((MainActivity) activity).loadCurrentFragment(8);
            }
        });
    }

}
