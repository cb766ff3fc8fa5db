/*
 * Copies glucose data and notes from a paired watch into the local database. onDataChanged handles
 * only changed data items. A history item stores the readings and the trend value, may raise a
 * threshold notification, and then asks the home screen to reload. A notes item is unpacked field
 * by field into NoteEntry objects, each saved separately.
 */
package com.ralrobex.champions.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.AppNotification;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;

/**
 * Receives wearable data. Glucose history and notes arrive on data paths; the watch's
 * send-history message is answered with the phone's history and pending notes.
 */
public class MobileListenerService extends WearableListenerService {
    /**
     * Paths are matched with equalsIgnoreCase, so a path differing only in letter case is still
     * handled.
     */
    private static final String HISTORY_DATA_PATH = "/historydata";
    private static final String SEND_HISTORY_PATH = "/send-history";
    /**
     * Used as the incoming data path for notes and as the path given to sendData when answering a
     * history request.
     */
    public static final String NOTESHISTORY_DATA_PATH = "/noteshistorydata";
    private GoogleApiClient apiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is connected on create and disconnected on destroy.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

        for (DataEvent dataEvent : dataEventBuffer) {

            // Deleted data items are skipped; only new or updated items are read.
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                String path = dataEvent.getDataItem().getUri().getPath();

                if (path.equalsIgnoreCase(HISTORY_DATA_PATH)) {
                    DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();

                    // The watch's reading difference is kept under the preference key
                    // differencePerMinute.
                    int glucoseReadingDiff = dataMap.getInt("glucoseReadingDiff");
                    SharedPrefsHelper.setInt("differencePerMinute",glucoseReadingDiff);
                    float lastGlucoseReadingVal = dataMap.getFloat("glucoseReading");
                    ArrayList<DataMap> dataMapArrayList = dataMap.getDataMapArrayList("glucoseHistory");
                    // The whole history list is stored before any alert check, so readings are
                    // saved even when no notification follows.
                    BluConDataBaseHelper.getInstance().insertGlucoseEntry(dataMapArrayList);

                    // Limits stored in the user's unit are converted to mg/dL, so the latest
                    // reading is compared as mg/dL and converted back with toUnits only for the
                    // message text.
                    float minThresholdInUnit = GlucoseUtil.unitsToMGDL(SharedPrefsHelper.getMinGlucose());
                    float maxThresholdInUnit = GlucoseUtil.unitsToMGDL(SharedPrefsHelper.getMaxGlucose());

                    // Any one of four checks raises the alert: below the user's low limit, above
                    // the user's high limit, below Defines.lowAlarmValue, or above
                    // Defines.highAlarmValue. Each check is gated by its own preference, which
                    // defaults to true.
                    if ((lastGlucoseReadingVal < minThresholdInUnit && SharedPrefsHelper.getBoolean("notifyBelowLow", true))
                            || (lastGlucoseReadingVal > maxThresholdInUnit && SharedPrefsHelper.getBoolean("notifyAboveHigh", true))
                            || (lastGlucoseReadingVal < Defines.lowAlarmValue && SharedPrefsHelper.getBoolean("notifyBelow70", true))
                            || (lastGlucoseReadingVal > Defines.highAlarmValue && SharedPrefsHelper.getBoolean("notifyAbove250", true))) {

                        // Notify when the latest reading crosses an enabled threshold
                        String message = getString(R.string.yourGlucoseMsg) + GlucoseUtil.getValueString(GlucoseUtil.toUnits(lastGlucoseReadingVal)) + " " + SharedPrefsHelper.getGlucoseUnits();
                        new AppNotification(getApplicationContext()).updateNotification(message, 1001);
                    }
                    // The reload broadcast goes out for every history item, whether or not an
                    // alert was raised.
                    Intent intent = new Intent("com.ralrobex.champions.wear.reload.home");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                }
                else if (path.equalsIgnoreCase(NOTESHISTORY_DATA_PATH)) {
                    DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
                    ArrayList<DataMap> dataMapArrayList = dataMap.getDataMapArrayList("NotesHistory");
                    for (DataMap dataMapConstants : dataMapArrayList
                    ) {
                        // Text fields set a NoteEntry field only when non-empty, and numeric ones
                        // are parsed from that text.
                        String note = dataMapConstants.getString("Note");
                        long dateAndTime = dataMapConstants.getLong("DateAndTime");
                        String food = dataMapConstants.getString("Food");
                        // RAI arrives as a float rather than text, so it is set with no empty
                        // check.
                        float RAI = dataMapConstants.getFloat("RAI");
                        String LAI = dataMapConstants.getString("LAI");
                        String excercise = dataMapConstants.getString("Excercise");
                        String excTime = dataMapConstants.getString("ExcTime");
                        String comments = dataMapConstants.getString("Comments");
                        String medicine = dataMapConstants.getString("Medicine");
                        String patientId = dataMapConstants.getString("PatientId");
                        String currentDateTime = dataMapConstants.getString("CurrentDateTime");
                        String bloodGlucose = dataMapConstants.getString("BloodGlucose");
                        String foodName = dataMapConstants.getString("foodName");
                        String calories = dataMapConstants.getString("calories");
                        String carbsServings = dataMapConstants.getString("CarbsServings");


                        NoteEntry noteEntry = new NoteEntry();
                        // The note keeps the watch's UUID, by which it is viewed, edited, deleted and posted.
                        noteEntry.setNoteUUID(dataMapConstants.getString("NoteId"));
                        // The note category travels as text and is stored as an int.
                        if(!note.isEmpty()) {
                            int noteCat = Integer.parseInt(note);
                            noteEntry.setNote(noteCat);
                        }

                        if(!carbsServings.isEmpty()){
                            noteEntry.setCarbsServings(Float.parseFloat(carbsServings));
                        }
                        if(!bloodGlucose.isEmpty())
                            noteEntry.setBloodGlucose(Float.parseFloat(bloodGlucose));
                        if(!food.isEmpty())
                        noteEntry.setFood(Integer.parseInt(food));
                        if(!foodName.isEmpty())
                         noteEntry.setFoodName(foodName);
                        if(!comments.isEmpty())
                            noteEntry.setComments(comments);
                        // Exceptions from the date and RAI setters are printed, and the note is
                        // still saved.
                        try {
                            noteEntry.setDateAndTime(dateAndTime);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            noteEntry.setRAI(RAI);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(!LAI.isEmpty())
                        noteEntry.setLAI(Float.parseFloat(LAI));
                        if(!excercise.isEmpty())
                        noteEntry.setExcercise(Integer.parseInt(excercise));
                        if(!excTime.isEmpty())
                        noteEntry.setExcTime(excTime);
                        if(!comments.isEmpty())
                        noteEntry.setComments(comments);

                        if(!medicine.isEmpty())
                            noteEntry.setMedicine(medicine);
                        if(!patientId.isEmpty())
                            noteEntry.setPatientId(patientId);
                        // CurrentDateTime is numeric text parsed as a long.
                        if(!currentDateTime.isEmpty())
                            noteEntry.setCurrentDateTime(Long.parseLong(currentDateTime));
                        if(!bloodGlucose.isEmpty())
                            noteEntry.setBloodGlucose(Float.parseFloat(bloodGlucose));
                        if(!food.isEmpty())
                            noteEntry.setFood(Integer.parseInt(food));
                        if(!calories.isEmpty())
                            noteEntry.setCalories(Float.parseFloat(calories));

                        try {
                            // A failed insert is printed, and the loop goes on to the next note.
                            BluConDataBaseHelper.getInstance().addNoteEntryReceivedFromWatch(noteEntry);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The watch's send-history request is answered with the phone's history and its pending
        // notes; messages on the notes-history path are consumed with no action. All other
        // messages go to the superclass.
        if (messageEvent.getPath().equalsIgnoreCase(SEND_HISTORY_PATH)) {
            BluConDataBaseHelper.getInstance().sendData(this, "/wearable");
            BluConDataBaseHelper.getInstance().sendData(this, NOTESHISTORY_DATA_PATH);
        } else if (!messageEvent.getPath().equalsIgnoreCase(NOTESHISTORY_DATA_PATH)) {
            super.onMessageReceived(messageEvent);
        }


    }

}
