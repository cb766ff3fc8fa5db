/*
 * Lets the user choose the date and time of a new note, then opens the entry dialog matching
 * DIALOG_TAG with a fresh NoteEntry. The chosen date is held in currentYear, currentMonth and
 * currentDay. These start at today and change when DateDialog, opened from the date label, calls
 * setDate on this instance. noteTime holds the chosen moment in milliseconds and stays 0 until the
 * time picker or setDate sets it. If it is still 0 when Done is pressed, the current time is used.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrobex.champions.R;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;

/**
 * Time Dialog allowing user to select the time of a note entry.
 */

public class TimeDialog {

    private Activity activity;
    /**
     * Month is zero-based, as returned by Calendar.MONTH; the time listener combines these three
     * fields with the picked hour and minute.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    private int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * 0 means no date or time has been chosen yet.
     */
    private long noteTime;
    private TextView textDate;

    public TimeDialog(final Activity activity, final int DIALOG_TAG) {

        this.activity = activity;

        final Calendar c = Calendar.getInstance();

        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(activity, R.layout.dialog_timepicker);
        dialog.show();

        textDate = (TextView)dialog.findViewById(R.id.textDate);

        // At this point the fields still hold today's date, so the label first shows today.
        c.set(Calendar.YEAR, currentYear);
        c.set(Calendar.MONTH, currentMonth);
        c.set(Calendar.DAY_OF_MONTH, currentDay);

        final TimePicker picker = (TimePicker) dialog.findViewById(R.id.dialogTimePicker);

        textDate.setText(DateUtils.formatDateTime(activity, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DateDialog receives this instance so it can report the picked date back through
                // setDate.
                new DateDialog(activity, TimeDialog.this);

            }
        });

        picker.setIs24HourView(false);
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Rebuilds the moment from the stored date plus the picked hour and minute, so a
                // date chosen earlier through setDate is kept.
                c.set(Calendar.YEAR, currentYear);
                c.set(Calendar.MONTH, currentMonth);
                c.set(Calendar.DAY_OF_MONTH, currentDay);
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);

                final Calendar currentDate = Calendar.getInstance();

                // A moment later than now resets the picker to the current hour and minute. For
                // example, picking 18:00 at 15:30 today moves the picker back to 15:30.
                if (c.after(currentDate)) { //check to see if calendar date is in the future

                    view.setCurrentHour(currentDate.get(Calendar.HOUR_OF_DAY));
                    view.setCurrentMinute(currentDate.get(Calendar.MINUTE));

                }

                noteTime = c.getTimeInMillis();

            }
        });

        dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sheet closes before the next dialog opens.
                dialog.dismiss();

                if (noteTime == 0) {
                    noteTime = System.currentTimeMillis();
                }

                // The new entry carries the chosen moment and the patient id stored under
                // "user_id", which is empty if none is stored.
                NoteEntry noteEntry = new NoteEntry();
                noteEntry.setDateAndTime(noteTime);
                noteEntry.setPatientId(SharedPrefsHelper.getString("user_id", ""));

                // Tags map as follows: 0 food, 1 rapid insulin, 2 long insulin, 3 exercise, 4
                // comments, 5 blood glucose, 6 medicine and 8 drink. Each opens its dialog as a
                // new entry, and any other tag opens nothing.
                switch (DIALOG_TAG){

                    case 0:
                        new DefaultFoodDialog(activity, false, noteEntry);
                        break;

                    case 1:
                        new InsulinDialog(activity, 'R',false, noteEntry);
                        break;

                    case 2:
                        new InsulinDialog(activity, 'L', false, noteEntry);
                        break;

                    case 3:
                        new ExcerciseDialog(activity, false, noteEntry);
                        break;

                    case 4:
                        new CommentsDialog(activity, false, noteEntry);
                        break;

                    case 5:
                        new BloodGlucoseDialog(activity, false, noteEntry);
                        break;

                    case 6:
                        new MedicineDialog(activity, false, noteEntry);
                        break;

                    case 8:
                        new DrinkDialog(activity, false, noteEntry);
                        break;
                }

            }
        });

    }

    /**
     * Called back by DateDialog. The month is zero-based, as with Calendar.MONTH. noteTime gets
     * the new date with the time of day already picked, or the current time of day if none, so
     * pressing Done without touching the picker still uses the chosen date.
     */
    public void setDate(int currentYear, int currentMonth, int currentDay){

        // These fields are kept so that a later time pick in the picker listener combines with the
        // new date.
        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;

        Calendar calendar = Calendar.getInstance();
        if (noteTime != 0) {
            calendar.setTimeInMillis(noteTime);
        }
        calendar.set(Calendar.YEAR, this.currentYear);
        calendar.set(Calendar.DAY_OF_MONTH, this.currentDay);
        calendar.set(Calendar.MONTH, this.currentMonth);

        noteTime = calendar.getTimeInMillis();

        textDate.setText(DateUtils.formatDateTime(activity, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

    }

}
