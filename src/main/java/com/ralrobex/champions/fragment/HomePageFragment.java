/*
 * Shows the home screen: the latest glucose reading with its unit, trend arrow and time, battery
 * and connection icons, a 24-hour chart, a status banner and a button that starts or ends an
 * event. onCreateView binds the views, loads the newest event from WatchDataBaseHelper, sets up
 * the chart and fills everything through reloadData, which reads stored values from
 * SharedPrefsHelper and history from the database. A local broadcast receiver turns service
 * broadcasts into connection, battery, error and reload updates. A static list guards against
 * registering that receiver twice; it is registered in onCreateView, onStart or onResume and
 * unregistered in onDestroy. Connection and battery state are kept both in static fields and in
 * shared preferences.
 */
package com.ralrobex.champions.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.common.Defines;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.common.BluConBLEHelper;
import com.ralrobex.champions.common.OnTaskComplition;
import com.ralrobex.champions.common.SharedPrefsHelper;
import com.ralrobex.champions.common.UIUtil;
import com.ralrobex.champions.database.WatchDataBaseHelper;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.service.BluConService;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The OnTaskComplition callbacks success and failure have empty bodies here, so network results
 * passed to this fragment have no effect.
 */
public class HomePageFragment extends Fragment implements OnTaskComplition {

    /**
     * Last battery code given to updateBatteryStatus; onBluConConnected and onBluConDisconnected
     * pass it back in to redraw the icon. Being static, it is shared by every instance of this
     * fragment.
     */
    public static int mBluconBatteryStatus;
    /**
     * Last value given to updateConnectionStatus, 1 or 0 from the calls in this class.
     */
    public static int mBluconConnectionStatus;
    /**
     * Assigned from WatchDataBaseHelper.getInstance() in onCreateView and again in reloadData
     * before the latest entry is read.
     */
    private static WatchDataBaseHelper mWatchDataBaseHelper;
    public static String CURRENT_TAG;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the broadcast
     * registration in onCreateView can use it.
     */
    private Context mAppContext;
    private View mViewHomePage = null;
    TextView mReading, mLastUpdatedTime, textViewConnectStatus, mReadingUnit;
    ImageView mGlucoseDiff, mBatteryStatus, mConnectionStatus, notes;
    TextView mAppName;
    private LineChart mChart;
    Button btn_connected, btn_end_event;
    RelativeLayout connection;
    LinearLayout linearLayoutBluConStatusUpdateTime;
    TextView refreshTime, lastUpdatedTime, cTime;
    GoogleSignInAccount googleAccount;

    boolean eventState = false;
    /**
     * Starts as a fresh EventData so the label check in onCreateView still has an object when the
     * database has no events and get(0) throws.
     */
    EventData eventData = new EventData();
    ArrayList<EventData> eventList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home_activity, container, false);

        // The check against the static receivers list stops the same receiver being registered
        // again when onStart and onResume repeat this step.
        if (!isReceiverRegistered(BluConStatusChangedReceiver)) {
            LocalBroadcastManager.getInstance(mAppContext).registerReceiver(
                    BluConStatusChangedReceiver,
                    BluConBLEHelper.makeBluConUpdateIntentFilter());
            receivers.add(BluConStatusChangedReceiver);
        }

        mViewHomePage = rootView;

        textViewConnectStatus = (TextView) rootView.findViewById(R.id.textViewBluConStatus);
        linearLayoutBluConStatusUpdateTime = (LinearLayout) rootView.findViewById(R.id.linearLayoutBluConStatusUpdateTime);

        mAppName = (TextView) rootView.findViewById(R.id.appName);
        notes = (ImageView) rootView.findViewById(R.id.notes);
        mReading = (TextView) rootView.findViewById(R.id.txtReading);
        mReadingUnit = (TextView) rootView.findViewById(R.id.txtReadingUnit);
        mLastUpdatedTime = (TextView) rootView.findViewById(R.id.refreshTi);
        mGlucoseDiff = (ImageView) rootView.findViewById(R.id.imgGlucoseDiff);
        mBatteryStatus = (ImageView) rootView.findViewById(R.id.imgBattery);
        mConnectionStatus = (ImageView) rootView.findViewById(R.id.imgConnection);
        connection = (RelativeLayout) rootView.findViewById(R.id.connectionLayout);
        mChart = (LineChart) rootView.findViewById(R.id.graphLayout);
        refreshTime = (TextView) rootView.findViewById(R.id.refreshTime);
        btn_connected = (Button) rootView.findViewById(R.id.btn_connected);
        btn_end_event = (Button) rootView.findViewById(R.id.btn_end_event);
        lastUpdatedTime = (TextView) rootView.findViewById(R.id.lastUpdatedTime);
        cTime = (TextView) rootView.findViewById(R.id.cTime);
        // cTime shows the clock time at view creation only, for example "3:07 PM"; it is not
        // refreshed afterwards.
        try {
            // Create DateFormat object with format like H:MM AM/PM
            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
            // Create a Calendar instance
            Calendar calendar = Calendar.getInstance();
            // Get current Date object using Calendar object
            Date date = calendar.getTime();
            // Format calendar time(Date) to String using the dateFormat
            String dateText = dateFormat.format(date);
            cTime.setText(dateText + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWatchDataBaseHelper = WatchDataBaseHelper.getInstance();
        try {
            // The first element of the offline event list is treated as the current event. An
            // empty list throws, the exception is logged, and eventData keeps its previous object.
            eventList = mWatchDataBaseHelper.getEventsData_All_Offline();
            eventData = eventList.get(0);
        } catch (Exception e) {
            Log.e("TAGG", e.toString());
        }


        setupGraphView();
        reloadData();

        // Acts only when getWearScan is 1. If the BluCon is marked connected, the tap records a
        // user disconnect in preferences, shows the disconnected state and stops BluConService.
        // Otherwise it asks MainActivity to load fragment 1. Any other scan mode shows the
        // mobileSelected toast.
        btn_connected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefsHelper.getWearScan() == 1) {
                    if (SharedPrefsHelper.getBlucon_connection_state()) {
                        SharedPrefsHelper.setBlucon_connection_state(false);
                        SharedPrefsHelper.setDisconnectClicked(true);
                        updateConnectionStatus(0);

                        Intent serviceIntent = new Intent(mAppContext, BluConService.class);
                        getActivity().stopService(serviceIntent);
                    } else {
                        ((MainActivity) getActivity()).loadCurrentFragment(1);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.mobileSelected), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Tapping the connection area follows the same steps as the connect button.
        connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefsHelper.getWearScan() == 1) {
                    if (SharedPrefsHelper.getBlucon_connection_state()) {
                        SharedPrefsHelper.setBlucon_connection_state(false);
                        SharedPrefsHelper.setDisconnectClicked(true);
                        updateConnectionStatus(0);

                        Intent serviceIntent = new Intent(mAppContext, BluConService.class);
                        getActivity().stopService(serviceIntent);
                    } else {
                        ((MainActivity) getActivity()).loadCurrentFragment(1);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.mobileSelected), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A KEY_BUTTON_STATUS of 0 on the newest event means none is running, so the button offers
        // to start one.
        if (eventData.getKEY_BUTTON_STATUS() == 0) {
            btn_end_event.setText("Start Event");
        } else {
            btn_end_event.setText("End Event");
        }
        // The newest event is reloaded on every tap, so the choice between ending and starting
        // follows the database rather than the state loaded at creation.
        btn_end_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    eventList = mWatchDataBaseHelper.getEventsData_All_Offline();
                    eventData = eventList.get(0);
                } catch (Exception e) {
                    Log.e("TAGG", e.toString());
                }
                // A running event is closed by storing the current time as the end time against
                // its id.
                if (eventData.getKEY_BUTTON_STATUS() == 1) {
                    btn_end_event.setText("Start Event");
                    Toast.makeText(mAppContext, "Event Finished ", Toast.LENGTH_SHORT).show();

                    long currentMilis = System.currentTimeMillis();
                    mWatchDataBaseHelper.addEventDataEndTime(eventData.getId(), currentMilis);

                } else {
                    btn_end_event.setText("End event");
                    Toast.makeText(mAppContext, "New Event Started ", Toast.LENGTH_SHORT).show();

                    // A new event is named with the current 24-hour date-time, and its start and
                    // date-time fields are both set to now. It is written through addEventData,
                    // reusing the eventData object loaded above.
                    String EventName = UIUtil.getCurrentDateTime24Hour();
                    long currentMilis = System.currentTimeMillis();

                    eventData.setEventName(EventName);

                    eventData.setEventStartTimestamp(currentMilis);

                    eventData.setEventDateTime(System.currentTimeMillis());

                    mWatchDataBaseHelper.addEventData(eventData);
                }
            }
        });

        // Chart taps open fragment 2 and the notes icon opens fragment 8 through
        // MainActivity.loadCurrentFragment.
        mChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadCurrentFragment(2);
            }
        });

        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadCurrentFragment(8);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isReceiverRegistered(BluConStatusChangedReceiver)) {
            LocalBroadcastManager.getInstance(mAppContext).registerReceiver(BluConStatusChangedReceiver,
                    BluConBLEHelper.makeBluConUpdateIntentFilter());
            receivers.add(BluConStatusChangedReceiver);
        }

    }
    /**
     * The receivers list is static and shared, but each fragment instance owns its own receiver
     * object, so this only reports whether this instance's receiver is registered.
     */
    public boolean isReceiverRegistered(BroadcastReceiver receiver) {
        return receivers.contains(receiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the receiver from the list along with unregistering lets a later instance or
        // lifecycle pass register it again.
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(BluConStatusChangedReceiver);
        receivers.remove(BluConStatusChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isReceiverRegistered(BluConStatusChangedReceiver)) {
            LocalBroadcastManager.getInstance(mAppContext).registerReceiver(BluConStatusChangedReceiver,
                    BluConBLEHelper.makeBluConUpdateIntentFilter());
            receivers.add(BluConStatusChangedReceiver);
        }

        // The connection state is re-read from the service only in wear scan mode; otherwise the
        // icons keep the values drawn by reloadData.
        if (SharedPrefsHelper.getWearScan() == 1) {
            updateUI();

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void updateUI() {
        // Chooses between the connected and disconnected paths from
        // BluConBLEHelper.isBluConServiceConnected, which sync preferences and icons.
        if (BluConBLEHelper.isBluConServiceConnected(getActivity())) {
            onBluConConnected();
        } else {
            onBluConDisconnected();
        }
    }

    /**
     * Records the connection as "1" and true in preferences, sets the connected icon and redraws
     * the battery from the last known code. Any exception is printed, so the receiver that calls
     * this keeps running.
     */
    private void onBluConConnected() {
        try {
            SharedPrefsHelper.setWearConnectionStatus("1");
            SharedPrefsHelper.setBlucon_connection_state(true);
            updateConnectionStatus(1);
            updateBatteryStatus(mBluconBatteryStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBluConDisconnected() {
        try {
            SharedPrefsHelper.setWearConnectionStatus("0");
            // The stored connection state is cleared only when it is currently set.
            if (SharedPrefsHelper.getBlucon_connection_state()) {
                SharedPrefsHelper.setBlucon_connection_state(false);
            }
            updateConnectionStatus(0);
            updateBatteryStatus(mBluconBatteryStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the description and legend, uses viewport offsets of 0 and 1 so the plot fills the
     * view, hides the x-axis labels, pins the left axis at 0 and turns off the right axis.
     */
    private void setupGraphView() {

        mChart = (LineChart) mViewHomePage.findViewById(R.id.graphLayout);

        mChart.getDescription().setEnabled(false);

        mChart.setViewPortOffsets(0, 1, 0, 1);

        mChart.setTouchEnabled(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);

        // The axis top follows the stored unit: 22.2 for mmol/L, which matches 400 mg/dL at the
        // usual factor of 18, and 400 otherwise.
        if (SharedPrefsHelper.getWearReadingUnit().equalsIgnoreCase("mmol/L")) {
            leftAxis.setAxisMaximum(22.2f);
            leftAxis.setGranularity(0.01f);
        } else {
            leftAxis.setAxisMaximum(400);
            leftAxis.setGranularity(1f);
        }

        mChart.getAxisRight().setEnabled(false);

        // This text is what the chart shows while no data has ever been set on it.
        mChart.setNoDataText(getResources().getString(R.string.noGlucoseReadings));

        reloadData();

        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    @Override
    public void success(Context context, JSONObject jsonResponse, String url) {

    }

    @Override
    public void failure(Context context, String errorMessage) {

    }

    /**
     * Refreshes the header values, then rebuilds the chart from the last 24 hours. The status
     * banner is set last, and later steps overwrite text set by earlier ones.
     */
    private void reloadData() {
        mAppName.setText(getString(R.string.app_name));
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        float reading = 0;
        // In wear scan mode the stored reading is converted with UIUtil.toUnits, otherwise it is
        // used as stored. A non-numeric stored string makes parseFloat throw
        // NumberFormatException, which this method does not catch.
        if (SharedPrefsHelper.getWearScan() == 1) {
            reading = UIUtil.toUnits(Float.parseFloat(SharedPrefsHelper.getWearReading()));
        } else {
            reading = Float.parseFloat(SharedPrefsHelper.getWearReading());
        }
        // The thresholds go through toUnits so they compare in the same units as the reading. HI
        // is tested first. LO needs a positive reading at or below the converted 40, so zero goes
        // on to the NA test.
        if (reading >= UIUtil.toUnits(400)) {

            mReading.setText(getResources().getString(R.string.HI));
        } else if (reading <= UIUtil.toUnits(40) && reading > 0.0f) {

            mReading.setText(getResources().getString(R.string.LO));
        } else if (reading <= UIUtil.toUnits(0)) {

            mReading.setText(getResources().getString(R.string.NA));
        } else {
            mReading.setText(UIUtil.getValueString(reading));
        }

        mReadingUnit.setText(SharedPrefsHelper.getWearReadingUnit());
        mLastUpdatedTime.setText(UIUtil.getDate(SharedPrefsHelper.getWearReadingTime(), "hh:mm aa"));
        lastUpdatedTime.setText(UIUtil.getDate(SharedPrefsHelper.getWearReadingTime(), "hh:mm aa"));
        mGlucoseDiff.setImageResource(UIUtil.getArrowImage(SharedPrefsHelper.getWearReadingDiff()));
        mBatteryStatus.setImageResource(UIUtil.getBatteryIcon(SharedPrefsHelper.getWearBatteryStatus()));
        mConnectionStatus.setImageResource(UIUtil.getConnectionIcon(SharedPrefsHelper.getWearConnectionStatus()));
        ArrayList<GlucoseEntry> newGlucoseRecordArrayList = mWatchDataBaseHelper.getGlucoseReadingHistoryForLast24Hours();

        // Sorted by timestamp in ascending order because LineChart entries are expected in
        // increasing x order; each x value is the raw timestamp.
        Collections.sort(newGlucoseRecordArrayList, new Comparator<GlucoseEntry>() {
            @Override
            public int compare(GlucoseEntry obj1, GlucoseEntry obj2) {
                // ## Ascending order
                return Long.compare(obj1.getTimeStamp(), obj2.getTimeStamp());

            }
        });

        // With an empty history setData is not called, so the chart keeps its earlier data or
        // shows the no-data text.
        if (newGlucoseRecordArrayList.size() > 0)
        {
            // One circle colour per point, in the same order as entries: red at or below the
            // converted HYPO_GLYCEMIA, orange at or above HYPER_GLYCEMIA, blue otherwise.
            int[] xGraphColors = new int[newGlucoseRecordArrayList.size()];

            List<Entry> entries = new ArrayList<>();
            List<Entry> entries2 = new ArrayList<>();
            for (int i = 0; i < newGlucoseRecordArrayList.size(); i++) {

                // Set the entry for the current glucose entry
                GlucoseEntry entry = newGlucoseRecordArrayList.get(i);
                float tvalue = UIUtil.toUnits(entry.getGlucoseValue());
                float tcalibratedValue = UIUtil.toUnits(entry.getxGlucoseCalibrated());
                entries.add(new Entry(entry.getTimeStamp(), tvalue));

                if (tvalue <= UIUtil.toUnits(Defines.HYPO_GLYCEMIA))
                    xGraphColors[i] = ContextCompat.getColor(getActivity(), R.color.colorRed);
                else if (tvalue >= UIUtil.toUnits(Defines.HYPER_GLYCEMIA))
                    xGraphColors[i] = ContextCompat.getColor(getActivity(), R.color.lightOrangeBar);
                else
                    xGraphColors[i] = ContextCompat.getColor(getActivity(), R.color.colorBlue);

                // Calibrated values of zero or less are left out, so entries2 can be shorter than
                // entries and lack some timestamps.
                if(tcalibratedValue>0)
                    entries2.add(new Entry(entry.getTimeStamp(), tcalibratedValue));
            }

            // The main line and its value text are drawn in white, and the circles carry the
            // per-point colours.
            int bgColor = ContextCompat.getColor(getActivity(), R.color.white);

            // Set the graph values
            LineDataSet mainDataSet = new LineDataSet(entries, null);
            mainDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            mainDataSet.setColor(bgColor);
            mainDataSet.setValueTextColor(bgColor); // styling, ...
            mainDataSet.setLineWidth(1.5f);
            mainDataSet.setDrawCircles(true);
            mainDataSet.setCircleColors(xGraphColors);
            mainDataSet.setDrawValues(false);
            mainDataSet.setDrawCircleHole(true);

            // The magenta calibrated line is drawn only when a calibration difference is stored
            // and at least one calibrated point exists. It is added before the main set in the
            // list.
            if(SharedPrefsHelper.getCalibrationDiff() != 0 && entries2.size()>0){
                LineDataSet calirateDataSet = new LineDataSet(entries2, null);
                calirateDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                calirateDataSet.setLineWidth(1.5f);
                calirateDataSet.setDrawCircles(true);
                calirateDataSet.setDrawValues(false);
                calirateDataSet.setColor(Color.MAGENTA);
                calirateDataSet.setFillColor(Color.MAGENTA);
                calirateDataSet.setCircleColors(new int[]{Color.MAGENTA});
                dataSets.add(calirateDataSet); // add the data sets
            }


            dataSets.add(mainDataSet); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data and control the graph view
            mChart.setData(data);
            // Replays a 2000 ms horizontal animation on every reload, including reloads caused by
            // incoming readings.
            mChart.animateX(2000);
        }
        // When BluConService flags the patch as not live, the banner shows the text stored under
        // "senorStatusForNotLive" on red. The connection checks below can overwrite it.
        if (BluConService.isPatchNotLive) {
            textViewConnectStatus.setText(SharedPrefsHelper.getString("senorStatusForNotLive", ""));
            linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_rounded_top, null));
        }

        if (SharedPrefsHelper.getString("sensorType", "None").equalsIgnoreCase("Libre")) {
            int timeElaspsed = SharedPrefsHelper.getInt("timeElapsed", 0);
            // For a Libre sensor with an elapsed count from 1 to 59, the banner shows what remains
            // of 60; for example, 45 gives "Warming up in: 15".
            if ((timeElaspsed > 0) && (timeElaspsed < 60)) {
                textViewConnectStatus.setText("Warming up in: " + (60 - timeElaspsed));
            }
        }
        mWatchDataBaseHelper = WatchDataBaseHelper.getInstance();
        GlucoseEntry glucoseEntry = mWatchDataBaseHelper.getLatestGlucoseEntry();


        // This expects getLatestGlucoseEntry to return an entry whose patch status is not null,
        // because isEmpty is called on it.
        String patchStatus = glucoseEntry.getPatchStatus();
        if (BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) {
            // While connected, an empty patch status leaves both the banner and the timer
            // unchanged.
            if (!patchStatus.isEmpty()) {
                // A status containing "ENDS" in any case goes on a blue banner, and any other
                // status goes on red. For "Libre Pro H" with elapsed time from 1 to 60, the
                // warm-up string is shown instead of the status.
                if (patchStatus.toUpperCase().contains("ENDS")) {
                    int timeElaspsed = 0;
                    try {
                        timeElaspsed = BluConService.instance.getTimeElpJNI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (SharedPrefsHelper.getString("sensorType", "None").equals("Libre Pro H") && timeElaspsed > 0 && timeElaspsed <= 60)
                        textViewConnectStatus.setText(UIUtil.getpatchStatusString("warmUP", mAppContext));
                    else {
                        textViewConnectStatus.setText(UIUtil.getpatchStatusString(patchStatus, mAppContext));
                    }
                    linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_blue_rounded_top, null));
                } else {
                    textViewConnectStatus.setText((UIUtil.getpatchStatusString((patchStatus), mAppContext)));
                    linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_rounded_top, null));
                }

                // Time left until the next reading is due, five minutes after the latest one
                long glucoseEntryTime = glucoseEntry.getTimeStamp();
                if (glucoseEntryTime > 0) {
                    // Example: an entry 120000 ms old gives 300000 - 120000 = 180000 ms for
                    // startTimer. An entry older than five minutes gives a negative value. A zero
                    // timestamp gives the full 300000.
                    glucoseEntryTime = 300000 - (System.currentTimeMillis() - glucoseEntry.getTimeStamp());
                } else {
                    glucoseEntryTime = 300000;
                }
                BluConService.startTimer(glucoseEntryTime);
            }
        } else {
            // When not connected, the countdown is stopped and the disconnected text on red
            // replaces any earlier banner text.
            BluConService.stopTimer();
            textViewConnectStatus.setText(R.string.strBluConDisconnected);
            linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_rounded_top, null));
        }
    }

    public static void updateCountDownText(boolean update, long time) {

    }

    private void updateBatteryStatus(int status) {
        // The code is stored before the icon is chosen. Codes other than the four listed keep the
        // current icon. Preferences are then written from UIUtil.getBatteryStatus(), not from the
        // status argument.
        mBluconBatteryStatus = status;

        // BluCon battery status codes: 170 full, 2 low, 219 empty, 136 unknown
        if (status == 170) {
            mBatteryStatus.setImageResource(R.mipmap.battery_filled);
        } else if (status == 2) {
            mBatteryStatus.setImageResource(R.mipmap.battery_low);
        } else if (status == 219) {
            mBatteryStatus.setImageResource(R.mipmap.battery_empty);
        } else if (status == 136) {
            mBatteryStatus.setImageResource(R.mipmap.battery_unknown);
        }
        SharedPrefsHelper.setWearBatteryStatus(UIUtil.getBatteryStatus());
    }

    private void updateConnectionStatus(int status) {
        // The status is saved in preferences as a string. 1 changes only the icon. 0 also sets the
        // disconnected banner text and its red background. Other values are only stored.
        mBluconConnectionStatus = status;
        SharedPrefsHelper.setWearConnectionStatus(String.valueOf(status));
        if (mBluconConnectionStatus == 1) {

            mConnectionStatus.setImageResource(R.mipmap.blu_con_status_connected);
        } else if (mBluconConnectionStatus == 0) {
            mConnectionStatus.setImageResource(R.mipmap.blu_con_status_broken);
            textViewConnectStatus.setText(R.string.strBluConDisconnected);
            linearLayoutBluConStatusUpdateTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_rounded_top, null));
        }
    }

    private void notifyBluConError(int code) {
        // A code of 0 is treated as no error and shows nothing. Other codes are turned into a
        // message by BluConBLEHelper and shown in an alert dialog.
        if (code != 0) {
            String errorMessage = BluConBLEHelper.getErrorMessage(mAppContext, code);

            UIUtil.displayAlertDialog(mAppContext, getResources().getString(R.string.errorOccurred),
                    errorMessage);
        }
    }

    /**
     * Static, so it outlives individual fragment instances and is shared by all of them.
     */
    private static List<BroadcastReceiver> receivers = new ArrayList<>();

    /**
     * Each action is tested in its own if with equalsIgnoreCase. The connect and disconnect
     * handlers go through getActivity().runOnUiThread, while reading, battery, error and support
     * actions run directly in onReceive.
     */
    private final BroadcastReceiver BluConStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLUCON_CONNECTED")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBluConConnected();
                    }
                });
            }

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLUCON_DISCONNECTED")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBluConDisconnected();
                    }
                });
            }

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_READING_AVAILABLE")) {
                reloadData();
            }

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BATTERY_STATUS_CHANGED")) {
                // A missing extra falls back to 170, which updateBatteryStatus draws as a full
                // battery.
                int status = intent.getIntExtra("com.ralrobex.champions.EXTRA_DATA", 170);
                updateBatteryStatus(status);
            }

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_UPDATE_SPEECH_ICON")) {
            }

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLE_ERROR")) {
                String errorMessage = intent.getStringExtra("com.ralrobex.champions.EXTRA_DATA");
                int errorId = -1;
                // The known error strings map to ids 0 to 3, and any other string keeps -1, so
                // nothing happens. A null extra makes the string switch throw
                // NullPointerException.
                switch (errorMessage) {

                    case "com.ralrobex.champions.ERROR_CONNECT":
                        errorId = 0;
                        break;
                    case "com.ralrobex.champions.ERROR_BLUCON_NOT_FOUND":
                        errorId = 1;
                        break;
                    case "com.ralrobex.champions.ERROR_BLE_DISABLED":
                        errorId = 2;
                        break;
                    case "com.ralrobex.champions.ERROR_PROTOCOL":
                        errorId = 3;
                        break;
                }
                // Protocol errors are only reported while the BluCon is not connected
                if (errorId == 3) {
                    if (BluConService.getConnectionState() != BluConService.BluConConnectionState.STATE_CONNECTED) {
                        // The int extra replaces the id as the code to report. It defaults to 0,
                        // which notifyBluConError ignores.
                        errorId = intent.getIntExtra("com.ralrobex.champions.EXTRA_CODE", 0);
                        notifyBluConError(errorId);
                    }
                }

            }
            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_DEVICE_NOT_SUPPORTED")) {
                // Reports with a long toast that the device is not supported; no other state
                // changes here.
                Toast.makeText(getActivity(), getResources().getString(R.string.deviceNotSupportedMsg), Toast.LENGTH_LONG).show();

            }
        }
    };

    private void DoTheWork() {

    }

}
