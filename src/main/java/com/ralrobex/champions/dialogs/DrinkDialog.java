/*
 * Shows a bottom sheet for typing a drink on a new or an existing note. Done is enabled only while
 * the text is non-empty, except in edit mode, where the field is prefilled and done starts
 * enabled. Pressing done stores note type 8, the text and the current time in the NoteEntry, then
 * calls addDrinkEntry or updateDrinkEntry with true as the last argument. It then dismisses the
 * sheet and reloads fragment 8 of the MainActivity.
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

public class DrinkDialog {

    public DrinkDialog(final Activity activity, boolean isEdit, final NoteEntry noteEntry)  {

        final BottomSheetDialog dialog= UIUtil.getBottomSheetDialog(activity,R.layout.dialog_drink);
        dialog.show();
        final BluConDataBaseHelper mBluConDataBaseHelper= BluConDataBaseHelper.getInstance();
        final EditText noteDrink = (EditText) dialog.findViewById(R.id.txtDrink);
        final Button doneDrink = (Button) dialog.findViewById(R.id.doneDrink);
        if(!isEdit) {
            doneDrink.setAlpha((float) 0.3);
            doneDrink.setEnabled(false);
        }else {
            // The prefill reads the medicine field, which is where the click handler writes the
            // drink text, so an edited drink comes back unchanged.
            if(noteEntry!=null)
                noteDrink.setText(noteEntry.getMedicine());
            doneDrink.setAlpha(1);
            doneDrink.setEnabled(true);
            }
            doneDrink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBluConDataBaseHelper.addLogEntry("Drink Done Clicked.");
                    if (noteEntry != null) {
                        noteEntry.setNote(8);
                        // The drink text is saved in the medicine field, which the edit prefill,
                        // the note details and addDrinkEntry/updateDrinkEntry (isMedicine) read.
                        noteEntry.setMedicine(noteDrink.getText().toString());
                        noteEntry.setCurrentDateTime(System.currentTimeMillis());
                    }
                    // isEdit chooses between add and update, and both receive the same entry
                    // object filled above.
                    if (!isEdit)
                        mBluConDataBaseHelper.addDrinkEntry(noteEntry, activity, true);
                    else
                        mBluConDataBaseHelper.updateDrinkEntry(noteEntry, activity, true);
                    dialog.dismiss();
                    ((MainActivity) activity).loadCurrentFragment(8);
            }
        });
        noteDrink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check reads the field rather than s, and both hold the same text inside
                // onTextChanged. Empty text dims done to 0.3 alpha and disables it.
                if (noteDrink.getText().toString().equals("")) {
                    doneDrink.setAlpha((float) 0.3);
                    doneDrink.setEnabled(false);
                } else {
                    doneDrink.setAlpha(1);
                    doneDrink.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
