package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.ralrobex.champions.R;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.fragments.NoteFragment;
import com.ralrobex.champions.model.Caregiver;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store for readings, notes, food logs and caregiver invitations, and also the callback for
 * HttpsRequestTask. Success and failure are dispatched on the url tag given when the request was
 * made, so a new request tag needs its own case here.
 */
public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition {

    /**
     * mEmails is searched as one string, so a row is kept when its email appears anywhere inside
     * it. A null mEmails throws and is logged.
     */
    public void inActiveData(String mEmails) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            String sql = "SELECT  * FROM caregiverInvitation";

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));

                        if (!mEmails.contains(email)) {
                            db.execSQL("DELETE FROM caregiverInvitation WHERE email = ?", new Object[]{email});
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Rows with status 'Deleted' are left out. Returns an empty list when the table is empty or
     * the query fails.
     */
    public ArrayList<Caregiver> getCaregiverDetails() {
        ArrayList<Caregiver> caregivers = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT  * FROM caregiverInvitation where status != 'Deleted'";

            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Caregiver caregiver = new Caregiver();

                        caregiver.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
                        caregiver.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
                        caregiver.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
                        caregiver.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        caregiver.setInvitation_id(cursor.getInt(cursor.getColumnIndexOrThrow("invitation_id")));
                        caregiver.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
                        // The column is read as "patinet_action". A name that does not match makes
                        // getColumnIndexOrThrow throw, which ends the loop with only the rows read
                        // so far.
                        caregiver.setPatient_action(cursor.getString(cursor.getColumnIndexOrThrow("patinet_action")));
                        caregiver.setDatetime(cursor.getString(cursor.getColumnIndexOrThrow("datetime")));
                        caregivers.add(caregiver);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return caregivers;
    }


    @Override
    public void success(Context mContext, JSONObject response, String url) {
        try {
            switch (url) {
                case "postReading":
                    // Success marks every GlucoseData row still at PostStatus 0, not only the ones
                    // this request carried. "ADDED" is matched case-sensitively here, unlike in
                    // the food log branch.
                    if (response.has("msg")) {
                        String msg = response.optString("msg");
                        if (msg.startsWith("ADDED")) {
                            /*To tell Service not to synch this Data anymore as it has been added in server*/
                            updateReadingPostStatus();
                        }
                    } else {
                        addLogEntry("Issue while sending Glucose to server. DatabaseHelper");
                    }
                    break;
                case "updateProfile":
                    // Clearing setting_change stops updateSettings from sending the profile again.
                    if (response.has("success")) {
                        boolean success = response.optBoolean("success");
                        if (success) {
                            SharedPrefsHelper.setBoolean("setting_change", false);
                        }
                    }
                    break;
                // Order matters. deleteNotes only removes rows with PostStatus 1 and isDeleted 1,
                // so flagging the posted notes first lets notes deleted locally, and just sent, go
                // in the same pass.
                case "postNotes":
                    if (response.has("success")) {
                        boolean success = response.optBoolean("success");
                        if (success) {
                            updateNotesPostStatus();
                            deleteNotes();
                            /*When a Note is added successfully on server, Refresh list here if it is in visible state...*/
                            NoteFragment.refreshList();
                        }
                    } else {
                        addLogEntry("Issue while sending Notes to server. DatabaseHelper");
                    }
                    break;
                // Both food log tags mark every foodLog row still at PostStatus 0. "ADDED" or
                // "UPDATED" is matched ignoring case.
                case "addFoodLog":
                case "updateFoodLog":
                    if (response.has("msg")) {
                        String msg = response.optString("msg");
                        if (msg.toUpperCase().startsWith("ADDED") ||
                                msg.toUpperCase().toUpperCase().startsWith("UPDATED")) {
                            /*To tell Service not to synch this Data anymore as it has been added in server*/
                            updateFoodLogPostStatus();
                        }
                    } else {
                        addLogEntry("Issue while sending Food logs to server. DatabaseHelper");
                    }
                    break;
                // Marks every GlucoseData row with PostNightScoutStatus 0 without looking at the
                // response content.
                case "entries":
                    updateNighScoutPostStatus();
                    break;
                case "save-events":
                    if (response.has("success")) {
                        boolean success = response.optBoolean("success");
                        if (success) {
                            addLogEntry("saveevents Successfully Saved....!");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    private void updateReadingPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("GlucoseData", values, "PostStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNighScoutPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostNightScoutStatus", 1);

            db.update("GlucoseData", values, "PostNightScoutStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the profile only while setting_change is true. Without a network it shows the dialog
     * and returns with the flag still set, so a later call tries again. Booleans travel as "1" or
     * "0". notifications is "1" if either alert flag is on, and both default to on.
     */
    private void updateSettings(Context mContext) {
        boolean isUpdated = SharedPrefsHelper.getBoolean("setting_change", false);
        if (isUpdated) {
            if (!UIUtil.isNetworkAvailable()) {
                UIUtil.getBottomSheetDialog(mContext, R.layout.dialog_internet).show();
                return;
            }

            RequestBody formBody = new FormEncodingBuilder()
                    .add("token", SharedPrefsHelper.getLoginToken())
                    .add("user_id", SharedPrefsHelper.getString("user_id", ""))
                    .add("device_id", SharedPrefsHelper.getDeviceId())
                    .add("email", SharedPrefsHelper.getEmail())
                    .add("user_type", SharedPrefsHelper.getUserType())
                    .add("first_name", SharedPrefsHelper.getFirstName())
                    .add("last_name", SharedPrefsHelper.getLastName())
                    .add("gender", String.valueOf(SharedPrefsHelper.getGender()))
                    .add("dob", SharedPrefsHelper.getDob())
                    .add("city", SharedPrefsHelper.getCity())
                    .add("state", SharedPrefsHelper.getState())
                    .add("zip_code", SharedPrefsHelper.getZipCode())
                    .add("address", SharedPrefsHelper.getAddress())
                    .add("avatar", SharedPrefsHelper.getAvatar())
                    .add("country", SharedPrefsHelper.getCountry())
                    .add("phone1", SharedPrefsHelper.getPhone())
                    .add("glucose_unit", SharedPrefsHelper.getGlucoseUnits())
                    .add("target_range", SharedPrefsHelper.getGlucoseRange())
                    .add("carbohydrate_unit", SharedPrefsHelper.getCarboSelection())
                    .add("servings", String.valueOf(SharedPrefsHelper.getServingsValue()))
                    .add("insulin_dose", String.valueOf(SharedPrefsHelper.getInsulinValue()))
                    .add("voice_alert", SharedPrefsHelper.getBoolean("speechAlert", false) ? "1" : "0")
                    .add("notifications", (SharedPrefsHelper.getBoolean("notifyBelowLow", true) || SharedPrefsHelper.getBoolean("notifyAboveHigh", true)) ? "1" : "0")
                    .add("healthkit_access", SharedPrefsHelper.getHealthkitAccess() ? "1" : "0")
                    .add("settings_json", SharedPrefsHelper.getSettingsJson())
                    .build();

            new HttpsRequestTask(mContext, false, this, "updateProfile", formBody).execute();
        }

    }

    private void updateNotesPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("NotesDB", values, "PostStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFoodLogPostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("foodLog", values, "PostStatus = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete all those Notes which have poststatus=1 and isdeleted=1
    private void deleteNotes() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String deleteQuery = "PostStatus = 1 AND isDeleted = 1";
            db.delete("NotesDB", deleteQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is flagged on failure. Unsent rows keep PostStatus 0 and setting_change stays true,
     * so they remain eligible for the next send.
     */
    @Override
    public void failure(Context mContext, JSONObject errorObject, String url) {

        //to do on error
        switch (url) {
            case "postReading":
                break;
            case "updateProfile":
                break;
            case "postNotes":
                break;
            case "save-events":
                break;
            default:
                break;
        }
    }

    /**
     * Clears notes, caregiver invitations and glucose readings, including ones never posted. Food
     * logs, finger pricks and the average tables are left. An exception stops the remaining
     * deletes.
     */
    public void onSkipContinue() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String deleteQuery = "DELETE FROM NotesDB";
            db.execSQL(deleteQuery);

            String deleteQuery2 = "DELETE FROM caregiverInvitation";
            db.execSQL(deleteQuery2);

            String deleteQuery3 = "DELETE FROM GlucoseData";
            db.execSQL(deleteQuery3);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a non-deleted invitation with this email exists. False when none does or the query
     * fails.
     */
    public boolean emailCheck(String email) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectedRows = "SELECT * FROM caregiverInvitation WHERE email = ? and status != 'Deleted'";

            Cursor cursor = db.rawQuery(selectedRows, new String[]{String.valueOf(email)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    /*To check the cursor is empty or not, then it means mail is already present...*/
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Get date of the first row in GlucoseData table
    public int getFirstGlucoseEntryDateFromGlucoseData() {
        int lastEntryDate = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectedRows = "SELECT Date, GlucoseId FROM GlucoseData";

            Cursor cursor = db.rawQuery(selectedRows, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastEntryDate = cursor.getInt(cursor.getColumnIndexOrThrow("Date"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastEntryDate;
    }

    // Get date of the last row in daily average table
    public int getLastGlucoseEntryDateFromDailyAvg() {
        int lastEntryDate = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectedRows = "SELECT daily_date FROM dailyGlucoseAvg";

            Cursor cursor = db.rawQuery(selectedRows, null);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    lastEntryDate = cursor.getInt(cursor.getColumnIndexOrThrow("daily_date"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastEntryDate;
    }

    // Calculate Average Glucose of all records for given date
    public void getGlucoseRecordsForAvg(int date) {
        try {
            String selectedRows = "SELECT sum(XGlucoseValue) as Sum, " +
                    "count(XGlucoseValue) as Count, " +
                    "max(XGlucoseValue) as maxReading, " +
                    "min(XGlucoseValue) as minReading " +
                    "FROM GlucoseData" +
                    " WHERE Date = '" + date + "'" +
                    " ORDER BY Timestamp DESC ";

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectedRows, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    float sum = cursor.getFloat(cursor.getColumnIndexOrThrow("Sum"));
                    float count = cursor.getFloat(cursor.getColumnIndexOrThrow("Count"));
                    float avg = sum / count;

                    float minLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("minReading"));
                    float maxLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("maxReading"));

                    // An aggregate query always yields one row. With no readings on that date,
                    // Count is 0 and Sum is null, which is read as 0, so 0/0 gives NaN; this line
                    // resets it to 0. Min and max also come back as 0, and a daily row is still
                    // written. Example: readings 100, 120 and 140 give avg 120, min 100, max 140.
                    avg = count == 0 ? 0 : avg;
                    insertDailyAverage(date, avg, minLevel, maxLevel);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Insert daily average Glucose max/min level on Date
    private void insertDailyAverage(int date, float avg, float minLevel, float maxLevel) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("daily_avg", avg);
            values.put("daily_min", minLevel);
            values.put("daily_max", maxLevel);
            values.put("daily_date", date);

            // Rerunning a date replaces the earlier row only if dailyGlucoseAvg has a unique
            // constraint that the new row hits. Otherwise a second row for the same daily_date is
            // added.
            db.insertWithOnConflict("dailyGlucoseAvg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Calculate weekly Average of daily average records from given date to given week
    public void getGlucoseRecordsForWeeklyAvg(int date, int lastDate, int week) {
        try {
            String selectedRows = "SELECT sum(daily_avg) as Sum, " +
                    "count(daily_avg) as Count, " +
                    "max(daily_max) as maxReading, " +
                    "min(daily_min) as minReading " +
                    "FROM dailyGlucoseAvg" +
                    " WHERE daily_date BETWEEN '" + date + "' AND '" + lastDate + "'";

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectedRows, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    float sum = cursor.getFloat(cursor.getColumnIndexOrThrow("Sum"));
                    float count = cursor.getFloat(cursor.getColumnIndexOrThrow("Count"));
                    float avg = sum / count;

                    float minLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("minReading"));
                    float maxLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("maxReading"));

                    avg = count == 0 ? 0 : avg;
                    insertWeeklyAverage(lastDate, avg, minLevel, maxLevel, week);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Insert weekly average of daily average Glucose max/min on Date and save it to specific week
    private void insertWeeklyAverage(int date, float avg, float minLevel, float maxLevel, int week) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("weekly_avg", avg);
            values.put("weekly_min", minLevel);
            values.put("weekly_max", maxLevel);
            values.put("weekly_date", date);
            values.put("weekly_week", week);

            db.insertWithOnConflict("weeklyGlucoseAvg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Calculate monthly Average of daily average records from given date to given month
    public void getGlucoseRecordsForMonthlyAvg(int date, int lastDate, int month) {
        try {
            String selectedRows = "SELECT sum(daily_avg) as Sum, " +
                    "count(daily_avg) as Count, " +
                    "max(daily_max) as maxReading, " +
                    "min(daily_min) as minReading " +
                    "FROM dailyGlucoseAvg" +
                    " WHERE daily_date BETWEEN '" + date + "' AND '" + lastDate + "'";

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectedRows, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    float sum = cursor.getFloat(cursor.getColumnIndexOrThrow("Sum"));
                    float count = cursor.getFloat(cursor.getColumnIndexOrThrow("Count"));
                    float avg = sum / count;

                    float minLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("minReading"));
                    float maxLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("maxReading"));

                    avg = count == 0 ? 0 : avg;
                    insertMonthlyAverage(lastDate, avg, minLevel, maxLevel, month);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Insert monthly average of daily average Glucose max/min on Date and save it to specific month
    private void insertMonthlyAverage(int date, float avg, float minLevel, float maxLevel, int month) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("monthly_avg", avg);
            values.put("monthly_min", minLevel);
            values.put("monthly_max", maxLevel);
            values.put("monthly_date", date);
            values.put("monthly_month", month);

            db.insertWithOnConflict("monthlyGlucoseAvg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete rows older than the given date from the given table
    public void deleteTableByDate(String table, int date) {
        try {
            addLogEntry("DB delete query run from daily receiver.");
            SQLiteDatabase db = getWritableDatabase();

            String whereClause = "";

            switch (table) {
                case "GlucoseHistory":
                    whereClause = "Date < '" + date + "'" + " AND PostStatus = 1";
                    db.delete("GlucoseData", whereClause, null);
                    break;
                case "dailyGlucoseAvg":
                    whereClause = "daily_date < '" + date + "'";
                    db.delete("dailyGlucoseAvg", whereClause, null);
                    break;
                case "weeklyGlucoseAvg":
                    whereClause = "weekly_date < '" + date + "'";
                    db.delete("weeklyGlucoseAvg", whereClause, null);
                    break;
                case "monthlyGlucoseAvg":
                    whereClause = "monthly_date < '" + date + "'";
                    db.delete("monthlyGlucoseAvg", whereClause, null);
                    break;
                case "errorsLogs":
                    whereClause = "date < '" + date + "'";
                    db.delete("errorsLogs", whereClause, null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks only the GlucoseId range startId..lastId, both ends included, and then pushes any
     * pending profile settings. Non-numeric ids throw NumberFormatException, which is logged and
     * skips updateSettings.
     */
    public void updatePostStatusBasedonGlucoseId(Context mContext, JSONObject response, String url, String startId, String lastId) {
        try {
            if ("postReading".equals(url)) {
                if (response.has("msg")) {
                    String msg = response.optString("msg");

                    if (msg.startsWith("ADDED")) {
                        /*To tell Service not to synch this Data anymore as it has been added in server*/
                        updateReadingPostStatusOfSpecificDate(Integer.parseInt(startId), Integer.parseInt(lastId));
                    }
                } else {
                    // Reached only when "msg" is absent, so getString throws JSONException. The
                    // catch logs it, and updateSettings is not called.
                    addLogEntry(response.getString("msg"));
                }
                updateSettings(mContext);
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    private void updateReadingPostStatusOfSpecificDate(int startId, int lastId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("PostStatus", 1);

            db.update("GlucoseData", values, "PostStatus = 0 AND GlucoseId BETWEEN " + "'" + startId + "'"
                    + " AND " + "'" + lastId + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPatientReadingResponse(JSONArray array) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ArrayList<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    jsonValues.add(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // reading_time is compared as text, so numeric timestamps sort by time only when they
            // have the same number of digits: "999" sorts after "1000". An object without
            // reading_time compares equal to everything.
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject, JSONObject jsonObject1) {
                    try {
                        String s1 = jsonObject.getString("reading_time");
                        String s2 = jsonObject1.getString("reading_time");
                        return s1.compareTo(s2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            JSONArray sortedJsonArray = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }
            // Rows are inserted oldest first. A reading is skipped when its value is empty, "null"
            // or "NA", and it is only inserted when no GlucoseData row has the same Timestamp, so
            // existing rows are never overwritten. A missing key or a reading_time that is not a
            // long throws and ends the whole loop. Rows inserted before that stay, since there is
            // no transaction.
            for (int i = 0; i < sortedJsonArray.length(); i++) {
                JSONObject object = sortedJsonArray.getJSONObject(i);
                String timestamp = object.getString("reading_time");
                String GlucoseValue = object.getString("reading");
                String XGlucoseValue = object.getString("calibrated_value");
                String GlucoseMeasurement = object.getString("glucose_unit");
                String glucoseHexByte = object.getString("glucoseHexByte");
                String isCalibrated = object.getString("isCalibrated");
                String PatchName = object.getString("sensor_serial_no");
                String patchInfoHexByte = object.getString("patch_info_hex");

                if (GlucoseValue.isEmpty() || GlucoseValue.equals("null") || GlucoseValue.equalsIgnoreCase("NA")) {
                    continue;
                }
                String query = "SELECT  * FROM GlucoseData WHERE Timestamp = ?";

                Cursor cursor = database.rawQuery(query, new String[]{timestamp});
                if (cursor != null) {

                    ContentValues values = new ContentValues();
                    values.put("GlucoseValue", GlucoseValue);

                    if (XGlucoseValue.isEmpty() || XGlucoseValue.equals("null") || XGlucoseValue.equalsIgnoreCase("NA")) {
                        // -1 marks a missing calibrated value. Such rows still count in the daily
                        // sum, count and min, which are computed from XGlucoseValue.
                        values.put("XGlucoseValue", -1);    //initially pass -ve
                    } else {
                        values.put("XGlucoseValue", XGlucoseValue);
                    }
                    values.put("GlucoseValue", GlucoseValue);
                    values.put("temperatureValue", -1);    //initially pass -ve
                    values.put("Timestamp", timestamp);
                    values.put("Time", UIUtil.longTo24Hour(Long.parseLong(timestamp)));
                    values.put("Date", UIUtil.longToDateGraph(Long.parseLong(timestamp)));
                    values.put("GlucoseMeasurement", GlucoseMeasurement);
                    values.put("isCalibrated", isCalibrated);
                    values.put("PatchName", PatchName);
                    values.put("patchInfoHexaByte", patchInfoHexByte);
                    values.put("glucoseHexByte", glucoseHexByte);
                    values.put("historyTime14", 0);
                    // Rows downloaded from the server are marked posted so postReading does not
                    // send them back. PostNightScoutStatus 0 leaves them queued for the "entries"
                    // upload.
                    values.put("PostStatus", 1);
                    values.put("PostNightScoutStatus", 0);

                    if (!cursor.moveToFirst()) {
                        database.insertWithOnConflict("GlucoseData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    cursor.close();
                }
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }

    /**
     * The date and time columns come from the same millis, so they always agree.
     */
    public void setFingerPrickValue(float value, long currentTimeMillis) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("fingerPrickValue", value);
            values.put("fingerPrickDate", UIUtil.longToDateGraph(currentTimeMillis));
            values.put("fingerPrickTime", UIUtil.longToTime(currentTimeMillis));

            database.insertWithOnConflict("fingerPrickData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }
    }


}
