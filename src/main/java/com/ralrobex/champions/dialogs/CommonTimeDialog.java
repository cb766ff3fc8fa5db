/*
 * Shows a 12-hour time picker in a bottom sheet and writes the chosen time, formatted by
 * UIUtil.longTo12Hour, into the given TextView. The date fields are read from the clock when the
 * object is built. Each time change pins the calendar to that date before applying the hour and
 * minute, so the result always falls on that day.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrobex.champions.R;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;

public class CommonTimeDialog {

    private int currentYear= Calendar.getInstance().get(Calendar.YEAR);
    private int currentMonth= Calendar.getInstance().get(Calendar.MONTH);
    private int currentDay= Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Epoch milliseconds of the last picked time on the captured date. It stays 0 until the picker
     * reports a change.
     */
    private long noteTime;

   public CommonTimeDialog(final Activity activity, final TextView textView) {

        final Calendar c = Calendar.getInstance();
        final BottomSheetDialog dialog= UIUtil.getBottomSheetDialog(activity,R.layout.comon_timepicker);
        dialog.show();
        c.set(Calendar.YEAR, currentYear);
        c.set(Calendar.MONTH, currentMonth);
        c.set(Calendar.DAY_OF_MONTH, currentDay);
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialogTimePicker);
        timePicker.setIs24HourView(false);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {

                c.set(Calendar.YEAR, currentYear);
                c.set(Calendar.MONTH, currentMonth);
                c.set(Calendar.DAY_OF_MONTH, currentDay);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);

                // A time later than now is reset to the current time
                Calendar currentCalendar=Calendar.getInstance();
                // Example: at 14:30, choosing 16:00 gives a calendar after now, so the picker is
                // moved back to 14:30.
                if(c.after(currentCalendar)){
                    view.setCurrentHour(currentCalendar.get(Calendar.HOUR_OF_DAY));
                    view.setCurrentMinute(currentCalendar.get(Calendar.MINUTE));
                }
                noteTime = c.getTimeInMillis();
            }
        });

        dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If done is pressed without moving the picker, noteTime is still 0, so the
                // current time is shown instead.
                if (noteTime == 0)
                    noteTime = System.currentTimeMillis();
                textView.setText(UIUtil.longTo12Hour(noteTime));
            }
        });

    }




}
