/*
 * Shows a bottom sheet for logging an exercise type and a duration on a new or an existing note.
 * The first spinner entry is a placeholder: while it is selected, the duration pickers and done
 * are disabled. Any other entry enables them, stores the position minus one as the exercise index,
 * and attaches listeners that copy picker values into hour and min. Done writes note type 3, the
 * index, the duration as "hour:min" and the current time into the NoteEntry, then adds or updates
 * it, dismisses the sheet and reloads fragment 8 of the MainActivity.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ExcerciseDialog {

    /**
     * Exercise index as stored in the note, which is the spinner position minus one.
     */
    private int spinnerExercise;
    /**
     * Duration parts saved on done. They are reset to 0 on each construction, then overwritten by
     * the edit prefill or by picker changes.
     */
    private int hour;
    private int min;
    private BluConDataBaseHelper helper;

    public ExcerciseDialog(final Activity activity, boolean isEdit, final NoteEntry noteEntry) {
        try{
            final BottomSheetDialog dialog= UIUtil.getBottomSheetDialog(activity,R.layout.dialog_exercise);
            dialog.show();
            helper=BluConDataBaseHelper.getInstance();
            final Button doneExerciseDialog = (Button) dialog.findViewById(R.id.doneExerciseDialog);
            final Spinner spinnerExercise = (Spinner) dialog.findViewById(R.id.spinnerExercise);
            final ArrayAdapter<CharSequence> adapterExercise = ArrayAdapter.createFromResource(activity, R.array.note_exercise_item, R.layout.spinner_text);
            spinnerExercise.setAdapter(adapterExercise);
            adapterExercise.setDropDownViewResource(R.layout.spinner_text);
             final NumberPicker timeNumberHour = (NumberPicker) dialog.findViewById(R.id.hourNumber);
             final NumberPicker timeNumberMin = (NumberPicker) dialog.findViewById(R.id.minNumber);
            // Hours range from 0 to 12 and minutes from 0 to 60, both inclusive as NumberPicker
            // bounds.
            timeNumberHour.setMinValue(0);
             timeNumberHour.setMaxValue(12);
            timeNumberMin.setMinValue(0);
             timeNumberMin.setMaxValue(60);
            hour=0;
            min=0;
            if (isEdit) {
                if(noteEntry!=null) {
                                    // Adding one reverses the minus one applied on selection, so a
                                    // stored index of 2 selects position 3. The stored time needs
                                    // a colon with an integer on each side, such as "1:5", or
                                    // parsing throws and the catch below logs it.
                                    spinnerExercise.setSelection(noteEntry.getExcercise() + 1);
                                    String time = noteEntry.getExcTime();
                                    String[] timeVal = time.split(":");
                                    hour = Integer.parseInt(timeVal[0]);
                                    min = Integer.parseInt(timeVal[1]);
                                    timeNumberHour.setValue(hour);
                                    timeNumberMin.setValue(min);
                }
                        timeNumberHour.setEnabled(true);
                        timeNumberMin.setEnabled(true);

            }
            spinnerExercise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            if (position != 0) {
                                timeNumberHour.setEnabled(true);
                                timeNumberMin.setEnabled(true);
                                ExcerciseDialog.this.spinnerExercise = position - 1;
                                dialog.findViewById(R.id.timeExercise).setEnabled(true);
                                // The value listeners are replaced on every non-placeholder
                                // selection. Until one fires, hour and min keep their prefilled or
                                // zero values.
                                timeNumberHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                    @Override
                                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                        hour = newVal;
                                    }
                                });
                                timeNumberMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                    @Override
                                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                        min =newVal;
                                    }
                                });
                                doneExerciseDialog.setAlpha(1);
                                doneExerciseDialog.setEnabled(true);
                            } else {
                                timeNumberHour.setEnabled(false);
                                timeNumberMin.setEnabled(false);
                                dialog.findViewById(R.id.timeExercise).setEnabled(false);
                                doneExerciseDialog.setAlpha((float) 0.3);
                                doneExerciseDialog.setEnabled(false);
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });


            doneExerciseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.addLogEntry("Exercise Done Clicked.");
                    if(noteEntry!=null){
                        noteEntry.setCurrentDateTime(System.currentTimeMillis());
                        noteEntry.setNote(3);
                        noteEntry.setExcercise(ExcerciseDialog.this.spinnerExercise);
                        // There is no zero padding, so 1 hour 5 minutes is saved as "1:5". The
                        // edit prefill splits this same form on the colon.
                        noteEntry.setExcTime(hour+":"+min);
                    }
                    if(!isEdit)
                        helper.addExerciseEntry(noteEntry,activity);
                    else
                        helper.updateExerciseEntry(noteEntry,activity);
                    dialog.dismiss();
                    ((MainActivity) activity).loadCurrentFragment(8);
                }
            });
        }catch (Exception e){
            helper.addLogError(e);
        }
    }
}
