/*
 * Shows a bottom sheet with one text field for a medicine and saves it as a note of type 6. Done
 * starts disabled for a new entry, or enabled with the stored text for an edit. After that, a text
 * watcher enables it only while the field is non-empty. On Done the note is written through
 * BluConDataBaseHelper's comment methods with the flag true, then the sheet closes and fragment 8
 * is reloaded.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MedicineDialog {

    /**
     * @param activity The current activity.
     * @param noteEntry Note from database to to entered into the Database.
     */

    public MedicineDialog(final Activity activity, final boolean isEdit, final NoteEntry noteEntry) {

        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(activity, R.layout.dialog_medicine);
        dialog.show();

        final BluConDataBaseHelper mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();

        final EditText txtMedicine = (EditText)dialog.findViewById(R.id.txtMedicine);
        final Button doneMedicine = (Button)dialog.findViewById(R.id.doneMedicine);

        // In edit mode Done is enabled before any typing because the field already holds the
        // stored medicine text.
        if(isEdit) {
              if(noteEntry != null) txtMedicine.setText(noteEntry.getMedicine());
              doneMedicine.setAlpha(1);
              doneMedicine.setEnabled(true);
        }else {
               doneMedicine.setAlpha(.3f);
               doneMedicine.setEnabled(false);
        }

        doneMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBluConDataBaseHelper.addLogEntry("Medicine Done Clicked.");

                if  (noteEntry != null) {

                    // Type 6, the medicine text and the save time are set only when noteEntry is
                    // non-null.
                    noteEntry.setNote(6);
                    noteEntry.setMedicine(txtMedicine.getText().toString());
                    noteEntry.setCurrentDateTime(System.currentTimeMillis());

                }

                // Medicine notes use the comment insert and update methods; isEdit chooses between
                // them.
                if (!isEdit) {
                    mBluConDataBaseHelper.addCommentsEntry(noteEntry, activity, true);
                }else {
                    mBluConDataBaseHelper.updateCommentEntry(noteEntry, activity, true);
                }


                dialog.dismiss();
                ((MainActivity)activity).loadCurrentFragment(8);

            }
        });

        txtMedicine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text, even spaces, enables Done; only an empty field disables it.
                if (txtMedicine.getText().toString().equals("")) {

                    doneMedicine.setAlpha(.3f);
                    doneMedicine.setEnabled(false);

                }else {

                    doneMedicine.setAlpha(1);
                    doneMedicine.setEnabled(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
