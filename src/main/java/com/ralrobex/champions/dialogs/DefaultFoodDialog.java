/*
 * Opens a full-screen dialog where a food type is chosen from the note_food_item array, before
 * continuing to FoodDialog with the same NoteEntry and edit flag. The choice is kept as the
 * spinner position minus one and is written into the entry only when the continue button is
 * pressed. The back button only dismisses the dialog. The static dialog field lets other code
 * reach the open dialog, and a detach listener clears it when that window goes away.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;

public class DefaultFoodDialog implements View.OnClickListener {

    private Activity mContext;
    private NoteEntry noteEntry;
    private boolean isEdit;
    /**
     * Static, so it holds the dialog of the most recently created instance; creating another
     * instance replaces it, and it is cleared once that dialog's window is removed.
     */
    public static Dialog dialog;
    private int spinnerFood;
    private BluConDataBaseHelper dataBaseHelper;
    public DefaultFoodDialog(final Activity c, boolean isEdit, NoteEntry noteEntry){

        mContext = c;
        this.noteEntry = noteEntry;
        this.isEdit = isEdit;
        try{
            dataBaseHelper=BluConDataBaseHelper.getInstance();
            dialog = new Dialog(mContext, android.R.style.Theme_Material_DialogWhenLarge_NoActionBar);
            dialog.setContentView(R.layout.dialog_default_food);
            final Dialog shown = dialog;
            shown.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // This is an identity check: if a newer instance has already replaced the
                    // field, its dialog is left in place.
                    if (dialog == shown) {
                        dialog = null;
                    }
                }
            });
            dialog.show();

            Spinner spinnerFood = (Spinner) dialog.findViewById(R.id.noteSpinnerFoodSelection);
            ArrayAdapter<CharSequence> adapterFood = ArrayAdapter.createFromResource(c, R.array.note_food_item, R.layout.spinner_text);
            adapterFood.setDropDownViewResource(R.layout.spinner_text);
            spinnerFood.setAdapter(adapterFood);
            spinnerFood.setSelection(0);
            spinnerFood.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 becomes -1 and position 3 becomes 2. The field holds 0 until this
                    // callback runs.
                    DefaultFoodDialog.this.spinnerFood = position - 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(c, c.getResources().getString(R.string.notSelected), Toast.LENGTH_SHORT).show();
                }
            });
            dialog.findViewById(R.id.backToHome).setOnClickListener(this);
            dialog.findViewById(R.id.addFoodWithOutCalorieking).setOnClickListener(this);

        }catch (Exception e){
            dataBaseHelper.addLogError(e);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.backToHome) {
                dataBaseHelper.addLogEntry("Default Food Back Clicked.");
                dialog.dismiss();
            } else if (id == R.id.addFoodWithOutCalorieking) {
                dataBaseHelper.addLogEntry("Default Food withoutCalorieKing Clicked.");
                // The food value is set on the entry before FoodDialog opens with the same entry
                // and isEdit flag. This dialog is not dismissed at this point.
                noteEntry.setFood(spinnerFood);
                new FoodDialog(mContext,isEdit,noteEntry);
            }
        }catch (Exception e){
            dataBaseHelper.addLogError(e);
        }
    }
}
