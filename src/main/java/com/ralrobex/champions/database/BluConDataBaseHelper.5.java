package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition {

    public void updateFoodLogEntry(FoodLogEntry foodLogEntry) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("image", foodLogEntry.getImage());
            values.put("description", foodLogEntry.getDescription());
            values.put("ingredients", foodLogEntry.getIngredients());
            values.put("food_rate", foodLogEntry.getFood_rate());
            values.put("mealType", foodLogEntry.getMealType());
            values.put("mealTimeMilies", foodLogEntry.getMealTimeMilies());
            values.put("mealTime", foodLogEntry.getMealTime());
            values.put("mealDate", foodLogEntry.getMealDate());
            values.put("dateTime", foodLogEntry.getDateTime());
            values.put("mealCarbs", foodLogEntry.getMealCarbs());
            values.put("PostStatus", foodLogEntry.getPostStatus());
            // The id is concatenated into the WHERE clause. If no row has this id, nothing is
            // updated and no error is raised.
            db.update("foodLog", values,
                    "id = " + foodLogEntry.getId(), null);

            // Upload needs both a network and a logged-in user. An empty user_id is treated as a
            // guest, and only a log line is written.
            if (UIUtil.isNetworkAvailable() && !SharedPrefsHelper.getString("user_id", "").equals(""))
                sendFoodLogToServer(MyApplication.appContext, true);
            else if (!UIUtil.isNetworkAvailable()) {
                addLogEntry("Error while update Food Log: Internet Not available");
            } else if (SharedPrefsHelper.getString("user_id", "").equals(""))
                addLogEntry("Error while update Food Log: Guest Login");

        } catch (Exception e) {
            addLogError(e);
        }
    }



    /**
     * Builds one batch from all unposted food log rows and posts it to "updateFoodLog" or
     * "addFoodLog", depending on isUpdate. The reply comes back through this object as the
     * OnTaskComplition callback.
     */
    private void sendFoodLogToServer(Context context, boolean isUpdate) {
        try {
            ArrayList<FoodLogEntry> foodLogEntries = getFoodLogEntryForServer();

            JSONObject jsonObjectPrincipale = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (FoodLogEntry foodLogEntry : foodLogEntries) {
                JSONObject jsonObjectAux = new JSONObject();
                jsonObjectAux.put("image", foodLogEntry.getImage());
                jsonObjectAux.put("description", foodLogEntry.getDescription());
                jsonObjectAux.put("ingredients", foodLogEntry.getIngredients());
                jsonObjectAux.put("food_rate", foodLogEntry.getFood_rate());
                jsonObjectAux.put("UUID", foodLogEntry.getUUID());
                jsonObjectAux.put("mealType", foodLogEntry.getMealType());
                jsonObjectAux.put("mealTimeMilies", foodLogEntry.getMealTimeMilies());
                jsonObjectAux.put("mealTime", foodLogEntry.getMealTime());
                jsonObjectAux.put("mealDate", foodLogEntry.getMealDate());
                jsonObjectAux.put("mealCarbs", foodLogEntry.getMealCarbs());
                jsonObjectAux.put("dateTime", foodLogEntry.getDateTime());
                jsonArray.put(jsonObjectAux);
            }

            jsonObjectPrincipale.put("foodlogs", jsonArray);

            String jsonString = jsonObjectPrincipale.toString();

            // The JSON is built even for an empty list, but it is sent only when there is at least
            // one row and the network is up.
            if (foodLogEntries.size() > 0 && UIUtil.isNetworkAvailable()) {
                RequestBody formBody = new FormEncodingBuilder()
                        .add("foodlogs", jsonString)
                        .add("platform_name", "android")
                        .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                        .add("token", SharedPrefsHelper.getLoginToken())
                        .build();
                if (isUpdate) {
                    new HttpsRequestTask(context, false, this, "updateFoodLog", formBody).execute();
                } else
                new HttpsRequestTask(context, false, this, "addFoodLog", formBody).execute();
            }

        } catch (JSONException e) {
            addLogError(e);
        }
    }

    /**
     * PostStatus 0 marks rows not yet posted. A failure partway through returns the rows read so
     * far rather than an empty list.
     */
    public ArrayList<FoodLogEntry> getFoodLogEntryForServer() {
        ArrayList<FoodLogEntry> foodLogEntries = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM foodLog where PostStatus = 0";
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FoodLogEntry foodLogEntry = new FoodLogEntry();
                        foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                        foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                        foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                        foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                        foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                        foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                        foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                        foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                        foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                        foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                        foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        foodLogEntries.add(foodLogEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntries;
    }

    /**
     * Never returns null. With no match, the result is a new FoodLogEntry with default fields.
     * With several matches, only the first row is used.
     */
    public FoodLogEntry getFoodLogEntry(int mealDate, int mealType) {
        FoodLogEntry foodLogEntry = new FoodLogEntry();

        try {
            String selectQuery = "SELECT  * FROM foodLog where mealDate = " + mealDate + " and mealType = " + mealType;
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                    foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                    foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                    foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                    foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                    foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                    foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                    foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                    foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                    foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                    foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntry;
    }

    /**
     * Filters on mealDate, not dateTime. BETWEEN includes both ends, so from 5 to 7 returns rows
     * with mealDate 5, 6 and 7.
     */
    public ArrayList<FoodLogEntry> getFoodLogEntryByDate(int fromDateTime, int toDateTime) {
        ArrayList<FoodLogEntry> foodLogEntries = new ArrayList<>();

        try {
            // The bounds are written as quoted literals, so they reach SQLite as text values
            // rather than integers.
            String selectQuery = "SELECT  * FROM foodLog where mealDate BETWEEN '" + fromDateTime + "' AND '" + toDateTime + "'";
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FoodLogEntry foodLogEntry = new FoodLogEntry();
                        foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                        foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                        foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                        foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                        foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                        foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                        foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                        foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                        foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                        foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                        foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        foodLogEntries.add(foodLogEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntries;
    }

    /**
     * Returns every row for that mealDate, of any meal type. The list is empty when there is no
     * match or the query fails.
     */
    public ArrayList<FoodLogEntry> getFoodLogEntry(int mealDate) {
        ArrayList<FoodLogEntry> foodLogEntries = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM foodLog where mealDate = " + mealDate;
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FoodLogEntry foodLogEntry = new FoodLogEntry();
                        foodLogEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        foodLogEntry.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                        foodLogEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        foodLogEntry.setIngredients(cursor.getString(cursor.getColumnIndexOrThrow("ingredients")));
                        foodLogEntry.setFood_rate(cursor.getInt(cursor.getColumnIndexOrThrow("food_rate")));
                        foodLogEntry.setMealType(cursor.getInt(cursor.getColumnIndexOrThrow("mealType")));
                        foodLogEntry.setUUID(cursor.getString(cursor.getColumnIndexOrThrow("UUID")));
                        foodLogEntry.setMealTimeMilies(cursor.getLong(cursor.getColumnIndexOrThrow("mealTimeMilies")));
                        foodLogEntry.setMealTime(cursor.getString(cursor.getColumnIndexOrThrow("mealTime")));
                        foodLogEntry.setMealDate(cursor.getInt(cursor.getColumnIndexOrThrow("mealDate")));
                        foodLogEntry.setMealCarbs(cursor.getString(cursor.getColumnIndexOrThrow("mealCarbs")));
                        foodLogEntry.setDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
                        foodLogEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                        foodLogEntries.add(foodLogEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            e.printStackTrace();
        }

        return foodLogEntries;
    }

    // Log Verbose
    public void addLogEntry(String message) {
        try {
            // The version recorded with each log row is fixed here and does not follow the build.
            String appVersion = "1.3.2";
            int logDate = UIUtil.longToDateGraph(System.currentTimeMillis());
            String logTime = UIUtil.longToTimewithSeconds(System.currentTimeMillis());
            String logType = "logVerbose";
            String logMessage = message;
            String errorClassName = "";
            String errorClassMethod = "";
            String errorMassage = "";
            int errorLineNumber = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Same guard as in addLogError: a zero date or an empty time means the message is
            // dropped without notice.
            if (logDate != 0 && !logTime.isEmpty()) {
                values.put("appVersion", appVersion);
                values.put("date", logDate);
                values.put("time", logTime);
                values.put("type", logType);
                values.put("message", logMessage);
                values.put("errorClassName", errorClassName);
                values.put("errorMethod", errorClassMethod);
                values.put("errorMassage", errorMassage);
                values.put("errorLineNumber", errorLineNumber);
                // 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that clashes with a unique
                // constraint replaces the existing one instead of failing.
                db.insertWithOnConflict("errorsLogs", null, values, 5);
            }
        } catch (Exception e) {
            addLogError(e);
        }
    }

    // Log Error
    public void addLogError(Exception exception) {
        // Swallows every failure, including its own. addLogEntry and the other methods fall back
        // to this on error, so a throw here would have nowhere to go.
        try {
            String appVersion = "1.3.2";
            int logDate = UIUtil.longToDateGraph(System.currentTimeMillis());
            String logTime = UIUtil.longToTimewithSeconds(System.currentTimeMillis());
            String logType = "logError";
            String logMessage = "";
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The row is written only when both the date and the time could be formatted.
            // Otherwise the error is dropped without notice.
            if (logDate != 0 && !logTime.isEmpty()) {
                // Reads the top stack frame. An exception with an empty stack trace throws here,
                // the catch below drops it, and nothing is written.
                String errorClassName = exception != null ? exception.getStackTrace()[0].getFileName() : "";
                String errorClassMethod = exception != null ? exception.getStackTrace()[0].getMethodName() : "";
                String errorMassage = exception != null ? exception.toString() : "";
                int errorLineNumber = exception != null ? exception.getStackTrace()[0].getLineNumber() : 0;
                values.put("appVersion", appVersion);
                values.put("date", logDate);
                values.put("time", logTime);
                values.put("type", logType);
                values.put("message", logMessage);
                values.put("errorClassName", errorClassName);
                values.put("errorMethod", errorClassMethod);
                values.put("errorMassage", errorMassage);
                values.put("errorLineNumber", errorLineNumber);
                db.insertWithOnConflict("errorsLogs", null, values, 5);
            }
        } catch (Exception e) {}
    }

    /**
     * Each add gives the note a fresh random NoteUUID, so a later update can find exactly this
     * row. The REPLACE conflict mode does not merge it with an earlier note.
     */
    public void addRAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("RAI", noteEntry.getRAI());
                // PatchName takes the serial number stored at the moment of saving, not one
                // carried by the note.
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            // Runs even when noteEntry is null and nothing was inserted, so the call still
            // triggers a send.
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    public void addLAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("LAI", noteEntry.getLAI());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    public void addExerciseEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                // A DateAndTime of 0 is replaced with the current time in milliseconds. The other
                // add methods store 0 as given.
                values.put("DateAndTime", noteEntry.getDateAndTime() == 0 ? (new Date()).getTime() : noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("Excercise", noteEntry.getExcercise());
                values.put("ExcTime", noteEntry.getExcTime());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    public void addCommentsEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                // Only one of Medicine or Comments is filled in. The other column keeps its
                // default.
                if (isMedicine)
                    values.put("Medicine", noteEntry.getMedicine());
                else
                    values.put("Comments", noteEntry.getComments());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    public void addDrinkEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                // Same as addCommentsEntry, plus foodName.
                values.put("foodName", noteEntry.getFoodName());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                if (isMedicine)
                    values.put("Medicine", noteEntry.getMedicine());
                else
                    values.put("Comments", noteEntry.getComments());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * noteEntry must not be null here. A null throws inside the try and is only logged.
     */
    public void updateDrinkEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // On update, CurrentDateTime is set to the device's current time, not taken from the
            // entry as the add methods do.
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("foodName", noteEntry.getFoodName());
            if (isMedicine)
                values.put("Medicine", noteEntry.getMedicine());
            else
                values.put("Comments", noteEntry.getComments());
            // Setting PostStatus back to 0 marks the edited row as not yet posted, which is the
            // value the pending queries in this class select on.
            values.put("PostStatus", 0);

            // Matches on the quoted NoteUUID. An unknown UUID updates no row, but the send below
            // still runs.
            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    public void addBloodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                UUID uuid = UUID.randomUUID();
                values.put("NoteUUID", uuid.toString());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Note", noteEntry.getNote());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("BloodGlucose", noteEntry.getBloodGlucose());
                values.put("PatchName", SharedPrefsHelper.getSerialNumber());
                db.insertWithOnConflict("NotesDB", null, values, 5);
            }
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Overwrites only Food and CarbsServings. The rest of the note stays as stored.
     */
    public void updateFoodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("Food", noteEntry.getFood());
            values.put("CarbsServings", noteEntry.getCarbsServings());
            values.put("PostStatus", 0);

            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Overwrites only RAI, along with the timestamp and the status reset.
     */
    public void updateRAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("RAI", noteEntry.getRAI());
            values.put("PostStatus", 0);

            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Overwrites only LAI, along with the timestamp and the status reset.
     */
    public void updateLAIEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("LAI", noteEntry.getLAI());
            values.put("PostStatus", 0);

            db.update("NotesDB", values, "NoteUUID = " + "'" + noteEntry.getNoteUUID() + "'" , null);
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }
}
