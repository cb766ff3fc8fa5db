/*
 * Saves a food log entry to the database off the UI thread while a progress dialog is shown.
 * onPreExecute shows the dialog, doInBackground updates the entry when isEdit is set and adds it
 * otherwise, and onPostExecute closes both the progress dialog and the caller's mainDialog.
 */
package com.ralrobex.champions.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.FoodLogEntry;

public class SavePhoto extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private ProgressDialog dialog;
    FoodLogEntry foodLogEntry;
    Dialog mainDialog;
    boolean isEdit;

    public SavePhoto(Activity activity, boolean isEdit, FoodLogEntry foodLogEntry, Dialog mainDialog) {
        this.activity = activity;
        this.foodLogEntry = foodLogEntry;
        this.mainDialog = mainDialog;
        this.isEdit = isEdit;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }

        mainDialog.dismiss();
        // In edit mode the activity must be a MainActivity, or the cast throws; fragment 16 is
        // then loaded.
        if(isEdit)
            ((MainActivity) activity).loadCurrentFragment(16);

    }

    @Override
    protected void onPreExecute() {

        // A new dialog is only created when none is already showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(true);
            dialog.setMessage(activity.getString(R.string.pleaseWait));
            //showing the dialog
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        if(isEdit)
            BluConDataBaseHelper.getInstance().updateFoodLogEntry(foodLogEntry);
        else
            BluConDataBaseHelper.getInstance().addFoodLogEntry(foodLogEntry);
        return null;
    }
}
