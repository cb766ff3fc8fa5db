/*
 * Shows a number picker for a rapid ('R') or long ('L') acting insulin dose and saves it on the
 * given NoteEntry. When the insulin setting in SharedPrefsHelper is not 1, picker positions count
 * half units. In that mode an edit doubles the stored dose to find the position, and Done halves
 * the position back. Done adds or updates the entry through BluConDataBaseHelper depending on
 * isEdit, closes the sheet and reloads fragment 8.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Dialog for inputting Rapid and Long Acting Insulin information.
 */
public class InsulinDialog {

    public InsulinDialog(final Activity activity,
                         final char define, final boolean isEdit,
                         final NoteEntry noteEntry) {

        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(activity,
                R.layout.dialog_rapid_long_insulin);

        dialog.show();

        final BluConDataBaseHelper mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();

        final NumberPicker picker = dialog.findViewById(R.id.rapidAndLongPicker);
        final String[] valueForInsulin = UIUtil.
                getValueForInsulin(SharedPrefsHelper.getInsulinValue() != 1.0); //set picker values to 0.5 increments if not single div

        picker.setDisplayedValues(valueForInsulin);
        // Position 0 of the displayed values can never be selected because the minimum is 1; the
        // maximum is the last index of the array.
        picker.setMinValue(1);
        picker.setMaxValue(valueForInsulin.length - 1);

        if (isEdit && noteEntry != null) {

            float raiValue = noteEntry.getRAI();
            float laiValue = noteEntry.getLAI();

            // In half-unit mode a stored RAI of 2.5 becomes 5.0, which rounds to picker position
            // 5. With the setting at 1 the dose itself is the position, so 3 stays 3.
            if (SharedPrefsHelper.getInsulinValue() != 1) {
                raiValue = noteEntry.getRAI() * 2;        //multiply by 2
                laiValue = noteEntry.getLAI() * 2;

            }

            // define chooses which stored dose sets the picker; any char other than 'R' is treated
            // as long acting.
            picker.setValue(define == 'R' ? Math.round(raiValue) : Math.round(laiValue));

        }


        dialog.findViewById(R.id.doneRapidAndLongInsulin)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mBluConDataBaseHelper.addLogEntry("RAI/LAI Done Clicked.");

                        NumberPicker picker = dialog.findViewById(R.id.rapidAndLongPicker);
                        // The picker position is the dose: position 5 saves 5 units, or 2.5 after
                        // halving in half-unit mode.
                        float value = picker.getValue();
                        if (SharedPrefsHelper.getInsulinValue() != 1.0) {
                            value /= 2f;
                        }

                        // With a null noteEntry nothing is saved, but the sheet still closes and
                        // the fragment reloads.
                        if (noteEntry != null) {

                            noteEntry.setCurrentDateTime(System.currentTimeMillis());

                            // 'R' stores the value as RAI with note type 1; any other char stores
                            // it as LAI with note type 2.
                            if (define == 'R') {

                                noteEntry.setRAI(value);
                                noteEntry.setNote(1);

                                if (!isEdit) {
                                    mBluConDataBaseHelper.addRAIEntry(noteEntry, activity);

                                } else {
                                    mBluConDataBaseHelper.updateRAIEntry(noteEntry, activity);
                                }

                            } else {

                                noteEntry.setLAI(value);
                                noteEntry.setNote(2);

                                if (!isEdit) {
                                    mBluConDataBaseHelper.addLAIEntry(noteEntry, activity);

                                } else {
                                    mBluConDataBaseHelper.updateLAIEntry(noteEntry, activity);
                                }

                            }

                        }

                        dialog.dismiss();
                        ((MainActivity) activity).loadCurrentFragment(8);
                    }
                });
    }

}
