/*
 * Shows a bottom sheet where the user names a food and enters its carbohydrate amount, then saves
 * it as a food note. A text watcher keeps the Done button disabled and dimmed to 0.3 alpha until
 * the amount is non-empty and within the limit for the unit stored in SharedPrefsHelper. The click
 * handler fills the passed NoteEntry, then adds or updates it through BluConDataBaseHelper
 * depending on isEdit. It then closes this sheet and any open DefaultFoodDialog sheet and reloads
 * fragment 8.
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
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FoodDialog {

    /**
     * @param activity The current activity.
     * @param noteEntry The note from the database.
     */
    public FoodDialog(final Activity activity, final boolean isEdit, final NoteEntry noteEntry) {

        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(activity, R.layout.dialog_food);
        dialog.show();

        final BluConDataBaseHelper mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();

        final EditText editText = (EditText)dialog.findViewById(R.id.noteServingsValue);
        final EditText foodName = (EditText)dialog.findViewById(R.id.foodName);
        final TextView errorServings = (TextView)dialog.findViewById(R.id.noteServingsValueError);

        final TextView unitText = dialog.findViewById(R.id.noteTexViewUnit);
        // The unit label shows the stored carbohydrate unit text as is; the same string chooses
        // between the 20 and 200 limits in the watcher below.
        unitText.setText(SharedPrefsHelper.getCarboSelection());

        final Button doneFoodDialog = (Button)dialog.findViewById(R.id.doneFoodDialog);

        try {

            // A new entry starts with Done disabled because the amount field is empty. An edit
            // starts with Done enabled and fills the amount with UIUtil.toServing of the stored
            // carbs, so noteEntry must be non-null whenever isEdit is true.
            if (!isEdit) {
                //First time dialog not edit
                doneFoodDialog.setAlpha(.3f);
                doneFoodDialog.setEnabled(false);

            } else {
                //Editing Food Dialog
                doneFoodDialog.setAlpha(1);
                doneFoodDialog.setEnabled(true);
                editText.setVisibility(View.VISIBLE);
                unitText.setVisibility(View.VISIBLE);
                editText.setText((String.valueOf(UIUtil.toServing(noteEntry.getCarbsServings()))));
            }

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Empty text only disables Done; no error message is set on this path.
                    if (editText.getText().toString().equals("")) {

                        doneFoodDialog.setAlpha(.3f);
                        doneFoodDialog.setEnabled(false);

                    } else if (SharedPrefsHelper.getCarboSelection().equalsIgnoreCase("servings")) {

                        // For the servings unit, a lone "." or a number above 20 disables Done and
                        // shows the error. For example, "25" shows the pleaseType text, the unit
                        // string and the valueBelow20 text, while "20" or "1.5" hides the error
                        // and enables Done.
                        if (s.toString().equals(".") || Float.parseFloat(s.toString()) > 20) {
                            doneFoodDialog.setAlpha(.3f);
                            doneFoodDialog.setEnabled(false);
                            errorServings.setVisibility(View.VISIBLE);
                            String errorString = activity.getResources().getString(R.string.pleaseType) + SharedPrefsHelper.getCarboSelection() + activity.getResources().getString(R.string.valueBelow20);
                            errorServings.setText(errorString);

                        } else {

                            errorServings.setVisibility(View.GONE);
                            doneFoodDialog.setAlpha(1);
                            doneFoodDialog.setEnabled(true);
                        }

                    } else if (s.toString().equals(".") || Float.parseFloat(s.toString()) > 200) {
                        doneFoodDialog.setAlpha(.3f);
                        doneFoodDialog.setEnabled(false);
                        errorServings.setVisibility(View.VISIBLE);
                        String errorString = activity.getResources().getString(R.string.pleaseType) + SharedPrefsHelper.getCarboSelection() + activity.getResources().getString(R.string.valueBelow200);
                        errorServings.setText(errorString);      //WHEN GRAMS
                    } else {
                        errorServings.setVisibility(View.GONE);
                        doneFoodDialog.setAlpha(1);
                        doneFoodDialog.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            doneFoodDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mBluConDataBaseHelper.addLogEntry("Food Done Clicked.");
                    String text = foodName.getText().toString();
                    // Records the save moment through setCurrentDateTime and marks the note as
                    // type 0; the note time set through setDateAndTime is not changed here.
                    noteEntry.setCurrentDateTime(System.currentTimeMillis());
                    noteEntry.setNote(0);
                    noteEntry.setFoodName(text);
                    // The save path converts the typed number with UIUtil.toGrams, where the
                    // pre-fill used UIUtil.toServing.
                    noteEntry.setCarbsServings(UIUtil.toGrams(Float.parseFloat(editText.getText().toString())));

                    // isEdit decides whether the same NoteEntry is inserted as a new row or used
                    // to update the existing one.
                    if (!isEdit) {
                        mBluConDataBaseHelper.addFoodEntry(noteEntry, activity);

                    } else {
                        mBluConDataBaseHelper.updateFoodEntry(noteEntry, activity);
                    }

                    dialog.dismiss();
                    // Also closes the shared DefaultFoodDialog sheet; an edit from the notes list
                    // may come before any DefaultFoodDialog was opened in this run.
                    if (DefaultFoodDialog.dialog != null) DefaultFoodDialog.dialog.dismiss();

                    ((MainActivity)activity).loadCurrentFragment(8);

                }
            });
        } catch (Exception exception) {

            // Only failures while building the sheet and wiring the listeners land here; the
            // watcher and click code run later, outside this try.
            mBluConDataBaseHelper.addLogError(exception);

        }

    }
}
