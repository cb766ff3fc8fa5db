/*
 * Dispatches each changed data item on its URI path, with one branch per path. Reading updates
 * fill the reading preferences, save the history to the database and refresh the complication.
 * Connection items store account and display settings and may open MainActivity, disconnection
 * items can stop BluConService, settings items update units, range and alerts, and notes history
 * items become NoteEntry rows. Messages on the start-activity path are consumed with no action
 * while others go to the base class, and deleted items are ignored.
 */
package com.ralrobex.champions.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.common.SharedPrefsHelper;
import com.ralrobex.champions.common.UIUtil;
import com.ralrobex.champions.database.WatchDataBaseHelper;
import com.ralrobex.champions.models.NoteEntry;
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
 * Receives data items sent from the phone over the Wearable data layer and copies them into
 * SharedPrefsHelper and the watch database. Screens learn of changes through the
 * "com.ralrobex.champions.wear.reload" local broadcast.
 */
public class ListenerService extends WearableListenerService {

    /**
     * Compared with equalsIgnoreCase, unlike the data paths below, which the string switch matches
     * exactly, including case.
     */
    private static final String START_ACTIVITY_PATH = "/start-activity";

    private static final String WEARABLE_CONNECTION_PATH = "/connection";
    private static final String WEARABLE_DISCONNECTION_PATH = "/disconnection";
    private static final String WEARABLE_DATA_PATH = "/wearable";
    private static final String WEARABLE_SETTINGS_CHANGED = "/settings-changed";

    /**
     * Connected in onCreate and disconnected in onDestroy, so it is valid only between those two
     * callbacks.
     */
    private GoogleApiClient googleClient;


    @Override
    public void onCreate() {
        super.onCreate();

        googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // connect() returns at once and finishes in the background; nothing here waits for it.
        googleClient.connect();
    }

    @Override
    public void onDestroy() {
        googleClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // When the path matches, the branch is empty, so the message is consumed with no effect;
        // any other path goes on to the base implementation.
        if (messageEvent.getPath().equalsIgnoreCase(START_ACTIVITY_PATH)) {

        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            // Only TYPE_CHANGED events are read. Each event is handled on its own, so one buffer
            // can update several stores in a single call.
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                String path = event.getDataItem().getUri().getPath();
                switch (path) {
                    // Preferences and the database are written before the reload broadcast and the
                    // complication refresh. This lets receivers and onComplicationUpdate read the
                    // new reading and difference; moving those two calls earlier would show stale
                    // values.
                    case WEARABLE_DATA_PATH:
                        DataMap data1 = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                        SharedPrefsHelper.setWearReading(data1.getString("glucoseReading"));
                        SharedPrefsHelper.setWearReadingUnit(data1.getString("glucoseReadingUnit"));
                        // The same unit string goes into both the reading unit and the general
                        // glucose unit setting.
                        SharedPrefsHelper.setGlucoseUnits(data1.getString("glucoseReadingUnit"));
                        SharedPrefsHelper.setWearReadingTime(data1.getLong("glucoseReadingTime"));
                        SharedPrefsHelper.setWearReadingDiff(data1.getInt("glucoseReadingDiff"));
                        SharedPrefsHelper.setWearBatteryStatus(data1.getString("batteryStatus"));
                        SharedPrefsHelper.setWearConnectionStatus(data1.getString("connectionStatus"));
                        SharedPrefsHelper.setCalibrationDiff(data1.getInt("calibrationDiff"));
                        // Passed unchanged to insertLast6HoursData.
                        ArrayList<DataMap> graphData = data1.getDataMapArrayList("historyData");

                        WatchDataBaseHelper.getInstance().insertLast6HoursData(graphData);

                        Intent intent1 = new Intent("com.ralrobex.champions.wear.reload");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);

                        CustomComplicationProviderService.refresh(getApplicationContext());

                        break;
                    // Stores units, target range, login token, email, alert setting, calibration
                    // difference and scan flag. A scan flag of 1 also brings MainActivity forward.
                    case WEARABLE_CONNECTION_PATH:
                        DataMap data2 = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                        SharedPrefsHelper.setGlucoseUnits(data2.getString("glucoseUnit"));
                        SharedPrefsHelper.setGlucoseRange(data2.getString("targetRange"));
                        SharedPrefsHelper.setLoginToken(data2.getString("token"));
                        SharedPrefsHelper.setEmail(data2.getString("email"));
                        SharedPrefsHelper.setOutRangeNotification(data2.getBoolean("notification"));
                        SharedPrefsHelper.setCalibrationDiff(data2.getInt("calibrationDiff"));
                        SharedPrefsHelper.setWearScan(data2.getInt("wearScan"));
                        // DataMap.getInt returns 0 for a missing key, so an item without wearScan
                        // stores 0 and opens nothing.
                        if (data2.getInt("wearScan") == 1) {
                            Intent intent = new Intent(this, MainActivity.class);
                            // CLEAR_TOP reuses an existing MainActivity by removing the activities
                            // above it. NEW_TASK is needed because a service, not an activity,
                            // starts it. The currentTag extra carries "scan" for MainActivity to
                            // read.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("currentTag", "scan");
                            startActivity(intent);
                        }
                        break;
                    case WEARABLE_DISCONNECTION_PATH:
                        DataMap data3 = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                        SharedPrefsHelper.setWearScan(data3.getInt("wearScan"));
                        // The shutdown runs only for a scan flag of 0, which a missing key also
                        // yields. In that case the reload broadcast is sent even if no BluCon
                        // connection was recorded.
                        if (data3.getInt("wearScan") == 0) {
                            if (SharedPrefsHelper.getBlucon_connection_state()) {
                                // The stored state is cleared before the service is stopped, and
                                // the stop is tried only if isMyServiceRunning reports the service
                                // running.
                                SharedPrefsHelper.setBlucon_connection_state(false);
                                if (UIUtil.isMyServiceRunning(getApplicationContext(), BluConService.class)) {
                                    Intent serviceIntent = new Intent(getApplicationContext(), BluConService.class);
                                    serviceIntent.setAction("com.ralrobex.champions.INTENT_STOP_SERVICE");
                                    getApplicationContext().stopService(serviceIntent);
                                }
                            }
                            Intent intent = new Intent("com.ralrobex.champions.wear.reload");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                        break;
                    // Updates only units, range and alert setting; unlike the reading path, it
                    // sends no reload broadcast and no complication refresh.
                    case WEARABLE_SETTINGS_CHANGED:
                        DataMap data4 = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                        SharedPrefsHelper.setGlucoseUnits(data4.getString("glucoseUnit"));
                        SharedPrefsHelper.setGlucoseRange(data4.getString("targetRange"));
                        SharedPrefsHelper.setOutRangeNotification(data4.getBoolean("notification"));
                        break;

                    case "/noteshistorydata":
                        DataMap noteTableDataMapItem = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

                        ArrayList<DataMap> noteDataMapArrayList = noteTableDataMapItem.getDataMapArrayList("NotesHistory");

                        // Each note map becomes a new NoteEntry and is stored one at a time. Every
                        // string key read below must be present, since isEmpty is called on each
                        // value.
                        for (DataMap noteDataMap : noteDataMapArrayList) {

                            String Note = noteDataMap.getString("Note");
                            String NoteId = noteDataMap.getString("NoteId");
                            long DateAndTime = noteDataMap.getLong("DateAndTime");
                            String Food = noteDataMap.getString("Food");

                            // RAI and DateAndTime are read as typed float and long values. Every
                            // other field arrives as a string and is parsed only when it is
                            // non-empty.
                            float RAI = noteDataMap.getFloat("RAI");
                            String LAI = noteDataMap.getString("LAI");
                            String Excercise = noteDataMap.getString("Excercise");
                            String ExcTime = noteDataMap.getString("ExcTime");
                            String Comments = noteDataMap.getString("Comments");
                            String Medicine = noteDataMap.getString("Medicine");
                            String patientId = noteDataMap.getString("PatientId");
                            String currentDateTime = noteDataMap.getString("CurrentDateTime");
                            String bloodGlucose = noteDataMap.getString("BloodGlucose");
                            String foodName = noteDataMap.getString("foodName");
                            String calories = noteDataMap.getString("calories");
                            String carbsServings = noteDataMap.getString("CarbsServings");


                            // A new entry keeps NoteEntry defaults for anything skipped: 0 for
                            // numbers, null for most strings and an empty patch name. noteId,
                            // noteUUID, postStatus and isDeleted are never set here.
                            NoteEntry entry = new NoteEntry();
                            if (!Note.isEmpty()) {
                                // Integer.parseInt throws NumberFormatException on text such as
                                // "2.5". That exception is not caught here, so it leaves
                                // onDataChanged and the remaining notes and events in the buffer
                                // are not processed.
                                entry.setNote(Integer.parseInt(Note));
                            }
                            if (!carbsServings.isEmpty()) {
                                entry.setCarbsServings(Float.parseFloat(carbsServings));
                            }
                            if (!NoteId.isEmpty()) {
                                // the note id is not taken over from the received data
                            }

                            if (!bloodGlucose.isEmpty()) {
                                entry.setBloodGlucose(Float.parseFloat(bloodGlucose));
                            }
                            if (!Food.isEmpty()) {
                                entry.setFood(Integer.parseInt(Food));
                            }
                            if (!foodName.isEmpty()) {
                                entry.setFoodName(foodName);
                            }
                            if (!Comments.isEmpty()) {
                                entry.setComments(Comments);
                            }

                            try {
                                entry.setDateAndTime(DateAndTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                entry.setRAI(RAI);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (!LAI.isEmpty()) {
                                entry.setLAI(Float.parseFloat(LAI));
                            }
                            if (!Excercise.isEmpty()) {
                                entry.setExcercise(Integer.parseInt(Excercise));
                            }
                            if (!ExcTime.isEmpty()) {
                                entry.setExcTime(ExcTime);
                            }
                            if (!Comments.isEmpty()) {
                                entry.setComments(Comments);
                            }
                            if (!Medicine.isEmpty()) {
                                entry.setMedicine(Medicine);
                            }

                            if (!patientId.isEmpty()) {
                                entry.setPatientId(patientId);
                            }
                            if (!currentDateTime.isEmpty()) {

                                // The timestamp arrives as text and is parsed with Long.parseLong,
                                // so "1000" becomes 1000L; DateAndTime, by contrast, is already a
                                // long.
                                entry.setCurrentDateTime(Long.parseLong(currentDateTime));
                            }
                            if (!bloodGlucose.isEmpty()) {
                                entry.setBloodGlucose(Float.parseFloat(bloodGlucose));
                            }
                            if (!Food.isEmpty()) {
                                entry.setFood(Integer.parseInt(Food));
                            }
                            if (!calories.isEmpty()) {
                                entry.setCalories(Float.parseFloat(calories));
                            }

                            try {
                                // Database errors are caught per entry, so a failed insert is
                                // printed and the loop goes on to the next note. The service
                                // itself is passed as the context.
                                WatchDataBaseHelper.getInstance().addNoteEntryReceivedFromMob(entry,this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        break;
                }

            } else if (event.getType() == DataEvent.TYPE_DELETED) {

            }
        }
    }
}
