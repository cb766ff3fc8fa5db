/*
 * Shows a date picker in a bottom sheet, capped at today, and hands the picked date to the given
 * TimeDialog when done is pressed.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.ralrobex.champions.R;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

public class DateDialog{

    public DateDialog(final Activity activity, final TimeDialog timeDialog) {

        final BottomSheetDialog dialog= UIUtil.getBottomSheetDialog(activity,R.layout.dialog_datepicker);
        dialog.show();
        // Sets the process-wide default locale to the activity's configured locale. This affects
        // every later locale-dependent formatting call that uses the default.
        Locale.setDefault(activity.getResources().getConfiguration().locale);

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.dialogDatePicker);
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // DatePicker reports months zero-based, so January reaches setDate as 0.
                timeDialog.setDate(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
            }
        });
    }

}
