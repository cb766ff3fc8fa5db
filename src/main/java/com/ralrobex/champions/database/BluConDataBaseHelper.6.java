package com.ralrobex.champions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.ralrobex.champions.model.Caregiver;
import com.ralrobex.champions.model.GlucoseRawData;
import com.ralrobex.champions.model.LogEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.OnTaskComplition;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database helper class to manage states of records
 */
public class BluConDataBaseHelper extends SQLiteOpenHelper implements OnTaskComplition {

    /**
     * Column name for the mobile post status: 0 added locally, 1 handled, 3 received from the
     * watch.
     */
    private String KEY_MOBILE_POST_STATUS;

    /**
     * This method is for updating existing note for exercise type
     *
     * @param noteEntry: note entry to update in DB
     * @return void
     */
    public void updateExerciseEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only CurrentDateTime is moved to now. DateAndTime is untouched, so the note keeps
            // its place in lists ordered by DateAndTime.
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("Excercise", noteEntry.getExcercise());
            values.put("ExcTime", noteEntry.getExcTime());
            // PostStatus goes back to 0 before sendNotesToServer, so the edited row counts as not
            // yet posted.
            values.put("PostStatus", 0);
            String WHERE_CLAUSE = "NoteUUID = ?";
            // If no row has this NoteUUID, the update changes nothing and raises no error.
            // sendNotesToServer still runs.
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method is for updating existing note for blood type
     *
     * @param noteEntry: note entry to update in DB
     * @return void
     */
    public void updateBloodEntry(NoteEntry noteEntry, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            values.put("BloodGlucose", noteEntry.getBloodGlucose());
            values.put("PostStatus", 0);
            String WHERE_CLAUSE = "NoteUUID = ?";
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method is for updating existing note for comment type
     *
     * @param noteEntry: note entry to update in DB
     * @return void
     */
    public void updateCommentEntry(NoteEntry noteEntry, Context context, boolean isMedicine) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CurrentDateTime", System.currentTimeMillis());
            // isMedicine picks which single column is written. The other text column keeps its
            // stored value.
            if(isMedicine)
                values.put("Medicine", noteEntry.getMedicine());
            else
                values.put("Comments", noteEntry.getComments());
            values.put("PostStatus", 0);
            String WHERE_CLAUSE = "NoteUUID = ?";
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteEntry.getNoteUUID())});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method marks the note with the matched uuid as deleted
     *
     * @param noteUuid uuid of the note to delete
     */
    public void deleteNote(String noteUuid, Context context) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Clearing PostStatus lets the deletion be posted like any other change.
            values.put("PostStatus", 0);
            // This is a soft delete: the row stays with isDeleted = 1. Both getNoteEntry overloads
            // skip it, but getNote and getNoteEntryMix do not filter on isDeleted, so it can still
            // come back from them.
            values.put("isDeleted", 1);
            String WHERE_CLAUSE = "NoteUUID = ?";
            db.update("NotesDB", values, WHERE_CLAUSE, new String[]{String.valueOf(noteUuid)});
            sendNotesToServer(context);
        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * This method is for adding a new note entry to local database
     *
     * @param noteEntry: note entry to add in DB
     * @return void
     */
    public void addNoteEntry(NoteEntry noteEntry) {
        // A null noteEntry writes nothing. A database failure is logged, not rethrown.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                values.put("NoteUUID", noteEntry.getNoteUUID());
                values.put("Note", noteEntry.getNote());
                values.put("BloodGlucose", noteEntry.getBloodGlucose());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Food", noteEntry.getFood());
                values.put("CarbsServings", noteEntry.getCarbsServings());
                values.put("RAI", noteEntry.getRAI());
                values.put("LAI", noteEntry.getLAI());
                values.put("Excercise", noteEntry.getExcercise());
                values.put("ExcTime", noteEntry.getExcTime());
                values.put("Comments", noteEntry.getComments());
                values.put("Medicine", noteEntry.getMedicine());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("isDeleted", noteEntry.getIsDeleted());
                values.put("PatchName", noteEntry.getPatchName());
                values.put("foodName", noteEntry.getFoodName());
                values.put("calories", noteEntry.getCalories());
                // Locally added notes start at mobile post status 0. The watch path writes 3
                // instead, and getNoteEntryMix returns rows in either state.
                values.put(KEY_MOBILE_POST_STATUS, 0);
                values.put("PostStatus", noteEntry.getPostStatus());
                // With CONFLICT_REPLACE, SQLite deletes the conflicting row and inserts this one.
                // Any column not put here takes its default rather than keeping its old value.
                db.insertWithOnConflict("NotesDB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

        } catch (Exception e) {
          addLogError(e);
        }
    }

    /**
     * This matches addNoteEntry except that the mobile post status is 3, which marks the note as
     * received from the watch.
     */
    public void addNoteEntryReceivedFromWatch(NoteEntry noteEntry) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (noteEntry != null) {
                values.put("NoteUUID", noteEntry.getNoteUUID());
                values.put("Note", noteEntry.getNote());
                values.put("BloodGlucose", noteEntry.getBloodGlucose());
                values.put("DateAndTime", noteEntry.getDateAndTime());
                values.put("Food", noteEntry.getFood());
                values.put("CarbsServings", noteEntry.getCarbsServings());
                values.put("RAI", noteEntry.getRAI());
                values.put("LAI", noteEntry.getLAI());
                values.put("Excercise", noteEntry.getExcercise());
                values.put("ExcTime", noteEntry.getExcTime());
                values.put("Comments", noteEntry.getComments());
                values.put("Medicine", noteEntry.getMedicine());
                values.put("PatientId", noteEntry.getPatientId());
                values.put("CurrentDateTime", noteEntry.getCurrentDateTime());
                values.put("isDeleted", noteEntry.getIsDeleted());
                values.put("PatchName", noteEntry.getPatchName());
                values.put("foodName", noteEntry.getFoodName());
                values.put("calories", noteEntry.getCalories());
                // Status 3 marks a note that came from the watch. updateNotesMobilePostStatus
                // moves only 0 to 1, so these rows stay at 3 and keep showing up in
                // getNoteEntryMix.
                values.put(KEY_MOBILE_POST_STATUS, 3);
                values.put("PostStatus", noteEntry.getPostStatus());
                db.insertWithOnConflict("NotesDB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

        } catch (Exception e) {
            addLogError(e);
        }
    }

    /**
     * Moves notes with mobile post status 0 to mobile post status 1
     *
     */
    private void updateNotesMobilePostStatus() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_MOBILE_POST_STATUS, 1);
            // Only rows still at 0 move to 1. Rows at 3 are left as they are, and exceptions here
            // are printed, not sent to addLogError.
            db.update("NotesDB", values, KEY_MOBILE_POST_STATUS + " = 0", null);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * This method is to retrieve notes object list
     *
     * @return arraylist of notes
     */
    public ArrayList<NoteEntry> getNoteEntry() {
        ArrayList<NoteEntry> noteEntryList = new ArrayList<>();
        NoteEntry noteEntry;
        try {
            // Select all notes that are not deleted
            String selectQuery = "SELECT  * FROM NotesDB WHERE isDeleted = 0 ORDER BY DateAndTime DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // A null cursor or an empty result gives an empty list, never null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        noteEntry = new NoteEntry();
                        // The list readers do not set PostStatus. Only getNote reads it back.
                        noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndexOrThrow("NoteId")));
                        noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndexOrThrow("NoteUUID")));
                        noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndexOrThrow("BloodGlucose")));
                        noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndexOrThrow("DateAndTime")));
                        noteEntry.setFood(cursor.getInt(cursor.getColumnIndexOrThrow("Food")));
                        noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndexOrThrow("CarbsServings")));
                        noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndexOrThrow("RAI")));
                        noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndexOrThrow("LAI")));
                        noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndexOrThrow("Excercise")));
                        noteEntry.setExcTime(cursor.getString(cursor.getColumnIndexOrThrow("ExcTime")));
                        noteEntry.setComments(cursor.getString(cursor.getColumnIndexOrThrow("Comments")));
                        noteEntry.setMedicine(cursor.getString(cursor.getColumnIndexOrThrow("Medicine")));
                        noteEntry.setPatientId(cursor.getString(cursor.getColumnIndexOrThrow("PatientId")));
                        noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("CurrentDateTime")));
                        noteEntry.setNote(cursor.getInt(cursor.getColumnIndexOrThrow("Note")));
                        noteEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        noteEntry.setFoodName(cursor.getString(cursor.getColumnIndexOrThrow("foodName")));
                        noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndexOrThrow("calories")));
                        noteEntryList.add(noteEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
           addLogError(e);
        }
        return noteEntryList;
    }

    /**
     * Returns notes added locally (status 0) or received from the watch (status 3), whether or not
     * they are deleted. The list is empty when nothing matches.
     */
    public ArrayList<NoteEntry> getNoteEntryMix() {
        ArrayList<NoteEntry> noteEntryList = new ArrayList<>();
        NoteEntry noteEntry;
        try {
            // Notes with mobile post status 0 (added locally) or 3 (received from watch)
            String selectQuery = "SELECT  * FROM NotesDB WHERE " + KEY_MOBILE_POST_STATUS + " = 0 " +
                    " OR " + KEY_MOBILE_POST_STATUS + " = 3 ORDER BY DateAndTime DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        noteEntry = new NoteEntry();
                        // getColumnIndex returns -1 for an unknown column instead of throwing as
                        // getColumnIndexOrThrow does.
                        noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndex("NoteId")));
                        noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndex("NoteUUID")));
                        noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndex("BloodGlucose")));
                        noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndex("DateAndTime")));
                        noteEntry.setFood(cursor.getInt(cursor.getColumnIndex("Food")));
                        noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndex("CarbsServings")));
                        noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndex("RAI")));
                        noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndex("LAI")));
                        noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndex("Excercise")));
                        noteEntry.setExcTime(cursor.getString(cursor.getColumnIndex("ExcTime")));
                        noteEntry.setComments(cursor.getString(cursor.getColumnIndex("Comments")));
                        noteEntry.setMedicine(cursor.getString(cursor.getColumnIndex("Medicine")));
                        noteEntry.setPatientId(cursor.getString(cursor.getColumnIndex("PatientId")));
                        noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndex("CurrentDateTime")));
                        noteEntry.setNote(cursor.getInt(cursor.getColumnIndex("Note")));
                        noteEntry.setPatchName(cursor.getString(cursor.getColumnIndex("PatchName")));
                        noteEntry.setFoodName(cursor.getString(cursor.getColumnIndex("foodName")));
                        noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndex("calories")));
                        noteEntryList.add(noteEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return noteEntryList;
    }

    /**
     * This method is to retrieve notes object list of notes from a given date on
     *
     * @param dateTimeInMillis earliest date of requested notes
     * @return arraylist of notes
     */
    public ArrayList<NoteEntry> getNoteEntry(final long dateTimeInMillis) {
        ArrayList<NoteEntry> noteEntryList = new ArrayList<>();
        NoteEntry noteEntry;
        try {
            // Select not deleted notes from the given date on
            String selectQuery = "SELECT  * FROM NotesDB WHERE DateAndTime >= '" + dateTimeInMillis + "'"
                    + "AND isDeleted = 0 ORDER BY DateAndTime DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        noteEntry = new NoteEntry();
                        noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndexOrThrow("NoteId")));
                        noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndexOrThrow("NoteUUID")));
                        noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndexOrThrow("BloodGlucose")));
                        noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndexOrThrow("DateAndTime")));
                        noteEntry.setFood(cursor.getInt(cursor.getColumnIndexOrThrow("Food")));
                        noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndexOrThrow("CarbsServings")));
                        noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndexOrThrow("RAI")));
                        noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndexOrThrow("LAI")));
                        noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndexOrThrow("Excercise")));
                        noteEntry.setExcTime(cursor.getString(cursor.getColumnIndexOrThrow("ExcTime")));
                        noteEntry.setComments(cursor.getString(cursor.getColumnIndexOrThrow("Comments")));
                        noteEntry.setMedicine(cursor.getString(cursor.getColumnIndexOrThrow("Medicine")));
                        noteEntry.setPatientId(cursor.getString(cursor.getColumnIndexOrThrow("PatientId")));
                        noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("CurrentDateTime")));
                        noteEntry.setNote(cursor.getInt(cursor.getColumnIndexOrThrow("Note")));
                        noteEntry.setPatchName(cursor.getString(cursor.getColumnIndexOrThrow("PatchName")));
                        noteEntry.setFoodName(cursor.getString(cursor.getColumnIndexOrThrow("foodName")));
                        noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndexOrThrow("calories")));
                        noteEntryList.add(noteEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return noteEntryList;
    }

    /**
     * This method is to retrieve logs object list
     *
     * @return arraylist of logs
     */
    public ArrayList<LogEntry> getLogEntry() {
        ArrayList<LogEntry> logEntryList = new ArrayList<>();
        LogEntry logEntry;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + "errorsLogs ";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        logEntry = new LogEntry();
                        logEntry.setAppVersion(cursor.getString(cursor.getColumnIndexOrThrow("appVersion")));
                        // The date is read as an int, so a stored value outside int range will not
                        // survive.
                        logEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("date")));
                        logEntry.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
                        logEntry.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                        logEntry.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                        logEntry.setClassName(cursor.getString(cursor.getColumnIndexOrThrow("errorClassName")));
                        logEntry.setMethodName(cursor.getString(cursor.getColumnIndexOrThrow("errorMethod")));
                        logEntry.setErrorMessage(cursor.getString(cursor.getColumnIndexOrThrow("errorMassage")));
                        logEntry.setLineNumber(cursor.getInt(cursor.getColumnIndexOrThrow("errorLineNumber")));
                        logEntryList.add(logEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
            // The failure is both written to the log store and printed.
            e.printStackTrace();
        }
        return logEntryList;
    }



    /**
     * This method is to retrieve existing data objects list
     *
     * @return arraylist of data objects
     */
    public ArrayList<GlucoseRawData> getRawDataEntry() {
        ArrayList<GlucoseRawData> rawDataEntryList = new ArrayList<>();
        GlucoseRawData rawDataEntry;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + "glucoseRawData ";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        rawDataEntry = new GlucoseRawData();
                        // Rows come back in the table's natural order, since this query has no
                        // ORDER BY.
                        rawDataEntry.setDate(cursor.getInt(cursor.getColumnIndexOrThrow("date")));
                        rawDataEntry.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
                        rawDataEntry.setRawData(cursor.getString(cursor.getColumnIndexOrThrow("raw_data")));
                        rawDataEntry.setGlucose(cursor.getString(cursor.getColumnIndexOrThrow("glucose_reading")));
                        rawDataEntryList.add(rawDataEntry);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return rawDataEntryList;
    }

    /**
     * Returns the first row with this NoteUUID, or null when none matches or reading fails.
     * Soft-deleted notes are included.
     */
    public NoteEntry getNote(String noteUUID) {
        NoteEntry noteEntry;
        try {
            String selectQuery = "SELECT  * FROM NotesDB WHERE NoteUUID = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(noteUUID)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    noteEntry = new NoteEntry();
                    // Unlike the list readers, this fills PostStatus but not PatchName.
                    noteEntry.setNoteId(cursor.getInt(cursor.getColumnIndexOrThrow("NoteId")));
                    noteEntry.setNoteUUID(cursor.getString(cursor.getColumnIndexOrThrow("NoteUUID")));
                    noteEntry.setDateAndTime(cursor.getLong(cursor.getColumnIndexOrThrow("DateAndTime")));
                    noteEntry.setFood(cursor.getInt(cursor.getColumnIndexOrThrow("Food")));
                    noteEntry.setCarbsServings(cursor.getFloat(cursor.getColumnIndexOrThrow("CarbsServings")));
                    noteEntry.setRAI(cursor.getFloat(cursor.getColumnIndexOrThrow("RAI")));
                    noteEntry.setBloodGlucose(cursor.getInt(cursor.getColumnIndexOrThrow("BloodGlucose")));
                    noteEntry.setLAI(cursor.getFloat(cursor.getColumnIndexOrThrow("LAI")));
                    noteEntry.setExcercise(cursor.getInt(cursor.getColumnIndexOrThrow("Excercise")));
                    noteEntry.setExcTime(cursor.getString(cursor.getColumnIndexOrThrow("ExcTime")));
                    noteEntry.setComments(cursor.getString(cursor.getColumnIndexOrThrow("Comments")));
                    noteEntry.setMedicine(cursor.getString(cursor.getColumnIndexOrThrow("Medicine")));
                    noteEntry.setPatientId(cursor.getString(cursor.getColumnIndexOrThrow("PatientId")));
                    noteEntry.setCurrentDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("CurrentDateTime")));
                    noteEntry.setNote(cursor.getInt(cursor.getColumnIndexOrThrow("Note")));
                    noteEntry.setPostStatus(cursor.getInt(cursor.getColumnIndexOrThrow("PostStatus")));
                    noteEntry.setFoodName(cursor.getString(cursor.getColumnIndexOrThrow("foodName")));
                    noteEntry.setCalories(cursor.getFloat(cursor.getColumnIndexOrThrow("calories")));
                    // The cursor is closed here as well because this path returns before the close
                    // below.
                    cursor.close();
                    return noteEntry;
                }
                cursor.close();
            }
        } catch (Exception e) {
            addLogError(e);
        }
        return null;
    }

    /**
     * Adds a caregiver row in state "Invited" with blank server fields; updateInvitationResponse
     * fills those fields in later. A null caregiver writes nothing.
     */
    public void addCaregiver(Caregiver caregiver) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (caregiver != null) {
                // A null first name, last name or email makes isEmpty throw. The exception is
                // logged and no row is written.
                values.put("first_name", caregiver.getFirstName().isEmpty() ? "" : caregiver.getFirstName());
                values.put("last_name", caregiver.getLastName().isEmpty() ? "" : caregiver.getLastName());
                values.put("email", caregiver.getEmail().isEmpty() ? "" : caregiver.getEmail());
                values.put("status", "Invited");
                values.put("patinet_action", "");
                values.put("datetime", "");
                values.put("invitation_id", "");
                db.insertWithOnConflict("caregiverInvitation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e){
            addLogError(e);
        }
    }

    /**
     * For each server invitation, the matching non-deleted local row is updated by email; if there
     * is none, a new row is inserted. Only JSONException is caught.
     */
    public void updateInvitationResponse(JSONArray jsonArray) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A failing element stops the loop. Rows written for earlier elements remain.
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                String email = object.getString("receiver_user_email");
                // Names are optional and become "" when absent. The other keys are required, and
                // getString throws JSONException when one is missing.
                String firstName = object.optString("caregiver_first_name");
                String lastName = object.optString("caregiver_last_name");
                String status = object.getString("caregiver_status");
                String action = object.getString("patient_action");
                String invId = object.getString("invitation_id");
                String dateTime = object.getString("datetime");
                Cursor cursor = db.rawQuery("SELECT  * FROM caregiverInvitation" +
                        " WHERE email = ? and status != 'Deleted'", new String[]{email});
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        ContentValues values = new ContentValues();
                        // This writes back the id of the row that was found.
                        values.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                        values.put("invitation_id", invId);
                        values.put("status", status);
                        values.put("patinet_action", action);
                        values.put("datetime", dateTime);
                        values.put("first_name", firstName);
                        values.put("last_name", lastName);
                        // The WHERE clause matches every row with this email, including rows whose
                        // status is 'Deleted', not just the row found above.
                        db.update("caregiverInvitation", values, "email = ?", new String[]{email});
                    } else{
                        ContentValues values1 = new ContentValues();
                        values1.put("invitation_id", invId);
                        values1.put("status", status);
                        values1.put("patinet_action", action);
                        values1.put("datetime", dateTime);
                        values1.put("first_name", firstName);
                        values1.put("last_name", lastName);
                        values1.put("email", email);
                        db.insertWithOnConflict("caregiverInvitation", null, values1, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    cursor.close();
                }
            }

        } catch (JSONException e) {
            addLogError(e);
        }
    }

    /**
     * "0" stores "Unfollow", and any other value stores "Follow". A null followStatus throws, and
     * the exception is logged with nothing changed.
     */
    public void updateCaregiverFollowStatus(String email, String followStatus) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if(followStatus.equals("0")){
                values.put("patinet_action", "Unfollow");
            } else{
                values.put("patinet_action", "Follow");
            }
            db.update("caregiverInvitation", values, "email = ?", new String[]{String.valueOf(email)});
        }catch (Exception e){
            addLogError(e);
        }
    }

    /**
     * This is a hard delete of every row with this email, separate from rows kept with status
     * 'Deleted'.
     */
    public void deleteCaregiverInvitation(String email) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("caregiverInvitation", "email = ?", new String[]{String.valueOf(email)});
        } catch (Exception e) {
            addLogError(e);
        }
    }
}
