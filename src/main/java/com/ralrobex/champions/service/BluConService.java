/*
 * Finds a reader by BLE scan, holds one GATT link at a time, reassembles the messages the reader
 * notifies and turns sensor messages into stored entries, preferences, alerts and local
 * broadcasts. Control runs from scan to connect, service discovery, enabling notifications and the
 * descriptor write, and that write is what marks the link connected. Each GATT callback is posted
 * to the main thread, so mBluetoothGatt, mRx and the static state are all handled on one thread.
 * Connection state, reader name and firmware are static so screens can read them without binding,
 * and every state change redraws the ongoing notification.
 */
package com.ralrobex.champions.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.fragment.HomePageFragment;
import com.ralrobex.champions.model.BatteryCalibration;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.InitialData;
import com.ralrobex.champions.model.LibreOOPAlgorithm;
import com.ralrobex.champions.receiver.ReadingAlertReceiver;
import com.ralrobex.champions.utility.AlarmUtil;
import com.ralrobex.champions.utility.AppNotification;
import com.ralrobex.champions.utility.BluConBLEHelper;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads a BluCon: scans for a name passing BluConBLEHelper.isValidBluConName, connects over GATT and
 * enables notifications (CCC descriptor) on the reader's first notifying characteristic; it writes nothing.
 * The reader notifies messages [type][payload length, 2 bytes big-endian][payload], split over notifications:
 * 'F' firmware text; 'B' battery code (Defines.RSP_CMD_BATTERY_*) [+ millivolts, 2 bytes]; 'E' error code;
 * 'S' patch UID (8), patch info (6), sensor minutes (2, signed), glucose mg/dL (2), sensor memory (344).
 */
public class BluConService extends Service {

    /**
     * STATE_CONNECTED is set only once notifications are enabled, not when GATT reports a
     * connection.
     */
    public enum BluConConnectionState { STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED }

    /**
     * The prefix for every action and extra, and for the error names sent in EXTRA_DATA; e.g.
     * broadcastError("ERROR_CONNECT", 0) sends P + "ERROR_CONNECT".
     */
    private static final String P = "com.ralrobex.champions.";
    private static final String ACTION_BLUCON_CONNECTED = P + "ACTION_BLUCON_CONNECTED";
    private static final String ACTION_BLUCON_DISCONNECTED = P + "ACTION_BLUCON_DISCONNECTED";
    private static final String ACTION_READING_AVAILABLE = P + "ACTION_READING_AVAILABLE";
    private static final String ACTION_BATTERY_STATUS_CHANGED = P + "ACTION_BATTERY_STATUS_CHANGED";
    private static final String ACTION_BLE_ERROR = P + "ACTION_BLE_ERROR";
    private static final String ACTION_DEVICE_NOT_SUPPORTED = P + "ACTION_DEVICE_NOT_SUPPORTED";
    private static final String ACTION_SENSOR_TYPE_RECOGNISE = P + "ACTION_SENSOR_TYPE_RECOGNISE";
    private static final String EXTRA_DATA = P + "EXTRA_DATA";
    private static final String EXTRA_CODE = P + "EXTRA_CODE";
    private static final String INTENT_STOP_SERVICE = P + "INTENT_STOP_SERVICE";

    /**
     * Public list of the actions above, for building receiver filters.
     */
    public static final String[] BLUCON_SERVICE_ACTIONS = {ACTION_BLUCON_CONNECTED, ACTION_BLUCON_DISCONNECTED,
            ACTION_READING_AVAILABLE, ACTION_BATTERY_STATUS_CHANGED, ACTION_BLE_ERROR, ACTION_DEVICE_NOT_SUPPORTED,
            ACTION_SENSOR_TYPE_RECOGNISE, P + "ACTION_UPDATE_SPEECH_ICON"};

    // Bluetooth SIG Client Characteristic Configuration descriptor
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * If no matching name turns up within 30 s, the scan stops and ERROR_BLUCON_NOT_FOUND is sent.
     */
    private static final long SCAN_PERIOD = 30 * 1000;
    /**
     * A single id, so each notify replaces the ongoing notification and onDestroy can cancel it.
     */
    private static final int ONGOING_NOTI_ID = 1000;
    // Sensor minutes above this read as a sensor past its life, as UIUtil.getPatchStatus counts.
    private static final int SENSOR_LIFE_MINUTES = 20880;

    /**
     * Set in onCreate and cleared in onDestroy; other code reaches the running service through it.
     */
    public static BluConService instance = null;
    /**
     * While true, onReading starts no new sound alarm.
     */
    public static boolean PLAYAUDIO = false;
    /**
     * Set by each battery message: true only for the low and dead codes.
     */
    public static boolean showBatteryLowNotif = false;
    public static boolean isPatchNotLive = false;
    /**
     * True while part of a message waits in mRx and the stored sensor is a Pro.
     */
    public static boolean fetchingHistoryPro = false;
    private static BluConConnectionState sConnectionState = BluConConnectionState.STATE_DISCONNECTED;
    private static String sBluConName = "";
    private static String sFwVersion = "";
    /**
     * Only one countdown exists at a time, because startTimer cancels the previous one.
     */
    private static CountDownTimer sTimer;

    /**
     * The only GATT client callbacks are accepted from; calls from any other BluetoothGatt are
     * compared against it and dropped.
     */
    public BluetoothGatt mBluetoothGatt = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothLeScanner mScanner = null;
    private boolean mScanning = false;
    /**
     * Set by disconnect so the disconnect that follows is not treated as a lost link; connect
     * clears it.
     */
    private boolean mUserDisconnect = false;
    private int mSensorMinutes = 0;
    private String mPatchName = "";
    private BluConDataBaseHelper helper;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Notified bytes that do not yet form a whole message; it is cleared on each connect and
     * reconnect so a partial message is not joined to new data.
     */
    private final ByteArrayOutputStream mRx = new ByteArrayOutputStream();
    private final IBinder mBinder = new BluConServiceBinder();

    public class BluConServiceBinder extends Binder {
        public BluConService getService() {
            return BluConService.this;
        }
    }

    /**
     * Another app asking for the reader broadcasts Defines.CHAMPIONS_STOP_SERVICE.
     */
    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        // Registered as exported in onCreate, so broadcasts from other apps reach it.
        @Override
        public void onReceive(Context context, Intent intent) {
            helper.addLogEntry("BluConService: stop asked by another app.");
            stopSelf();
        }
    };

    /**
     * Posted for SCAN_PERIOD by searchForBluCons and removed by stopSearchingForBluCons.
     */
    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopSearchingForBluCons();
            broadcastError("ERROR_BLUCON_NOT_FOUND", 0);
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            // mScanning drops results delivered after the scan ended; the first valid name wins,
            // and the scan stops before connecting.
            if (mScanning && name != null && BluConBLEHelper.isValidBluConName(name)) {
                stopSearchingForBluCons();
                connect(result.getDevice());
            }
        }
    };

    /**
     * GATT calls arrive on a binder thread; their work is moved to the main thread, and calls from a
     * closed GATT are dropped.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(() -> {
                // Identity check: callbacks from a client closed by closeGatt or replaced by
                // connect are ignored.
                if (gatt != mBluetoothGatt) return;
                // Services must be discovered before notifications can be enabled, and a refused
                // discovery start fails the connect.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!gatt.discoverServices()) failConnect();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    onLinkLost();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) return;
                // Discovery success leads to subscribing; failure closes the client without a
                // retry.
                if (status == BluetoothGatt.GATT_SUCCESS) enableNotifications(gatt);
                else failConnect();
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failConnect();
                    return;
                }
                // A successful CCC write is the point where the link counts as connected: state,
                // the connected broadcast with the reader name and the no-reading alarm are all
                // set here.
                helper.addLogEntry("BluConService: connected to " + sBluConName);
                setState(BluConConnectionState.STATE_CONNECTED);
                LocalBroadcastManager.getInstance(BluConService.this).sendBroadcast(new Intent(ACTION_BLUCON_CONNECTED).putExtra(EXTRA_DATA, sBluConName));
                armReadingAlert();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The value is cloned because the posted work runs later on the main thread; the older
            // callback below reads the characteristic's stored value and clones it too.
            onNotified(gatt, value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null) onNotified(gatt, value.clone());
        }
    };

    /*============================= Service ==========================*/

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        helper = BluConDataBaseHelper.getInstance();
        // From API 33 the export flag is passed explicitly; exported so other apps' broadcasts
        // arrive.
        IntentFilter filter = new IntentFilter(Defines.CHAMPIONS_STOP_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mStopReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mStopReceiver, filter);
        }
        // The result is not checked here; a missing adapter shows later as ERROR_BLE_DISABLED from
        // searchForBluCons.
        initialize();
        updateOngoingNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop button of the ongoing notification starts the service with this action.
        if (intent != null && INTENT_STOP_SERVICE.equals(intent.getAction())) {
            helper.addLogEntry("BluConService: stop button pressed.");
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY lets the system recreate the service after its process is killed, calling
        // onStartCommand with a null intent, which the null check above allows.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // disconnect marks the loss as the user's, so shutting down does not start a reconnect,
        // and it also cancels any pending scan timeout.
        disconnect();
        unregisterReceiver(mStopReceiver);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ONGOING_NOTI_ID);
        instance = null;
        super.onDestroy();
    }

    /*============================= Callers ==========================*/

    public static BluConConnectionState getConnectionState() {
        return sConnectionState;
    }

    public static String getBluConName() {
        return sBluConName;
    }

    public static String getBluConFwVersion() {
        return sFwVersion;
    }

    public String getUpdatePatchName() {
        return mPatchName;
    }

    /**
     * Minutes since the sensor started, as the reader last reported them.
     */
    public int getTimeElpJNI() {
        // Negative for a sensor not yet started, because onSensor decodes the value signed; 0
        // until the first sensor message.
        return mSensorMinutes;
    }

    /**
     * Counts down to the next reading on the watch home page.
     */
    public static void startTimer(long millis) {
        stopTimer();
        // Ticks once a second, and each tick redraws the countdown text with the time left.
        sTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                HomePageFragment.updateCountDownText(true, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                HomePageFragment.updateCountDownText(false, 0);
            }
        }.start();
    }

    public static void stopTimer() {
        if (sTimer != null) sTimer.cancel();
        sTimer = null;
    }

    /**
     * Returns false on devices without Bluetooth; searchForBluCons checks the adapter again before
     * scanning.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public void searchForBluCons() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            broadcastError("ERROR_BLE_DISABLED", 0);
            return;
        }
        // Ends a running scan and its timeout first, so at most one timeout is pending.
        stopSearchingForBluCons();
        // The timeout is posted before startScan, so even a start that throws ends with
        // ERROR_BLUCON_NOT_FOUND after 30 s.
        mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
        try {
            mScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mScanning = true;
            mScanner.startScan(mScanCallback);
        } catch (Exception e) {
            helper.addLogError(e);
        }
    }

    public void stopSearchingForBluCons() {
        mHandler.removeCallbacks(mScanTimeout);
        try {
            // stopScan is only called while Bluetooth is on, and mScanning is cleared either way.
            if (mScanning && mBluetoothAdapter.isEnabled()) mScanner.stopScan(mScanCallback);
        } catch (Exception e) {
            helper.addLogError(e);
        }
        mScanning = false;
    }

    public void disconnect() {
        // Set before anything else so onLinkLost ignores the disconnect that follows.
        mUserDisconnect = true;
        stopSearchingForBluCons();
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
        closeGatt();
        // Leaving CONNECTED through setState cancels the reading alarm and sends the disconnected
        // broadcast.
        setState(BluConConnectionState.STATE_DISCONNECTED);
    }

    public void broadcastUpdate(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /*============================= Link ==========================*/

    private void connect(BluetoothDevice device) {
        // Only one client at a time: the old one is closed first, so its late callbacks fail the
        // identity check.
        closeGatt();
        mUserDisconnect = false;
        mRx.reset();
        sBluConName = device.getName();
        SharedPrefsHelper.setString("ble_device_name", sBluConName);
        setState(BluConConnectionState.STATE_CONNECTING);
        try {
            // autoConnect false makes a direct attempt whose result arrives in
            // onConnectionStateChange; a null or failed client fails the connect at once.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        } catch (Exception e) {
            helper.addLogError(e);
        }
        if (mBluetoothGatt == null) failConnect();
    }

    private void enableNotifications(BluetoothGatt gatt) {
        // Services are walked in order, and only the first characteristic that notifies, has a CCC
        // descriptor and accepts the subscription is written. A refused descriptor write moves on
        // to the next candidate; the write's callback continues the connect.
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                BluetoothGattDescriptor ccc = c.getDescriptor(CCC_DESCRIPTOR);
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && ccc != null
                        && gatt.setCharacteristicNotification(c, true)) {
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (gatt.writeDescriptor(ccc)) return;
                }
            }
        }
        // Nothing to listen to: not a reader this service can read.
        disconnect();
        // disconnect runs first, so a device without a usable characteristic ends disconnected
        // before the not-supported broadcast.
        broadcastUpdate(ACTION_DEVICE_NOT_SUPPORTED);
    }

    /**
     * Handles every failure before the link is up: the client is dropped and ERROR_CONNECT is
     * sent, with no retry.
     */
    private void failConnect() {
        closeGatt();
        setState(BluConConnectionState.STATE_DISCONNECTED);
        broadcastError("ERROR_CONNECT", 0);
    }

    /**
     * A lost link to a connected reader is reported and retried; GATT connect waits for the reader
     * to come back in range.
     */
    private void onLinkLost() {
        // A disconnect the user asked for is not reported or retried.
        if (mUserDisconnect) return;
        // A drop before notifications were enabled is a failed connect, not a lost link.
        if (sConnectionState != BluConConnectionState.STATE_CONNECTED) {
            failConnect();
            return;
        }
        setState(BluConConnectionState.STATE_CONNECTING);
        // The disconnect notification shows unless it is switched off or the disconnect was
        // clicked.
        if (SharedPrefsHelper.getBoolean("notifyDisconnection", true) && !SharedPrefsHelper.getBoolean("isDisconnectClicked", false)) {
            new AppNotification(this).generateDisconnectNotification();
        }
        // A message cut off by the drop is discarded.
        mRx.reset();
        mBluetoothGatt.connect();
    }

    private void closeGatt() {
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    private void setState(BluConConnectionState state) {
        // Only leaving CONNECTED counts as lost; e.g. CONNECTED to CONNECTING on a drop cancels
        // the alarm and broadcasts, while CONNECTING to DISCONNECTED after a failed connect does
        // neither.
        boolean lost = sConnectionState == BluConConnectionState.STATE_CONNECTED && state != BluConConnectionState.STATE_CONNECTED;
        sConnectionState = state;
        if (lost) {
            cancelReadingAlert();
            broadcastUpdate(ACTION_BLUCON_DISCONNECTED);
        }
        updateOngoingNotification();
    }

    /**
     * The code is 0 except for reader errors, which carry the reader's error byte.
     */
    private void broadcastError(String error, int code) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_BLE_ERROR)
                .putExtra(EXTRA_DATA, P + error).putExtra(EXTRA_CODE, code));
    }

    /*============================= Reader messages ==========================*/

    private void onNotified(final BluetoothGatt gatt, final byte[] value) {
        // Posted to the main thread, and dropped if the client has changed by the time it runs.
        mHandler.post(() -> {
            if (gatt == mBluetoothGatt) onData(value);
        });
    }

    /**
     * Appends the chunk and cuts out whole messages, keeping the rest for the next notification.
     * E.g. a buffer of 46 00 05 31 2E 32 2E 33 53 01 (10 bytes) has length 5 with 7 bytes after
     * the header, so 'F' gets "1.2.3" and p becomes 8. The 2 bytes left are fewer than a header,
     * so they stay in mRx.
     */
    private void onData(byte[] value) {
        mRx.write(value, 0, value.length);
        byte[] b = mRx.toByteArray();
        int p = 0;
        while (b.length - p >= 3) {
            int length = ((b[p + 1] & 0xFF) << 8) | (b[p + 2] & 0xFF);
            // The payload is not complete yet: stop and keep the bytes from this header on.
            if (b.length - p - 3 < length) break;
            try {
                // A message that throws is logged and skipped, and parsing goes on with the next
                // one.
                onMessage(b[p], Arrays.copyOfRange(b, p + 3, p + 3 + length));
            } catch (Exception e) {
                helper.addLogError(e);
            }
            p += 3 + length;
        }
        // mRx keeps only the unparsed tail, so bytes are never handled twice.
        mRx.reset();
        mRx.write(b, p, b.length - p);
        fetchingHistoryPro = mRx.size() > 0 && SharedPrefsHelper.getBoolean("isPro", false);
    }

    private void onMessage(byte type, byte[] data) {
        switch (type) {
            case 'F':
                // Firmware is ASCII text, trimmed; onBattery reads the voltage only if this
                // version supports it, so a 'B' that comes before any 'F' is judged against an
                // empty version.
                sFwVersion = new String(data, StandardCharsets.US_ASCII).trim();
                SharedPrefsHelper.setString("BlueconFirmwareFullName", sBluConName + " " + sFwVersion);
                helper.addLogEntry("BluConService: firmware " + sFwVersion);
                break;
            case 'B':
                onBattery(data);
                break;
            case 'E':
                // An empty payload makes data[0] throw, and onData then logs it and moves on.
                helper.addLogEntry("BluConService: reader error " + (data[0] & 0xFF));
                broadcastError("ERROR_PROTOCOL", data[0] & 0xFF);
                break;
            case 'S':
                onSensor(data);
                break;
            default:
                helper.addLogEntry("BluConService: unknown message " + UIUtil.byteArrayToString(new byte[]{type}));
        }
    }

    private void onBattery(byte[] data) {
        // Payload byte 0, read unsigned.
        int status = data[0] & 0xFF;
        showBatteryLowNotif = status == Defines.RSP_CMD_BATTERY_LOW || status == Defines.RSP_CMD_BATTERY_DEAD;
        // The voltage is read only when two more bytes are present and the firmware supports it;
        // e.g. 01 0C E4 gives 0x0CE4 = 3300 mV.
        if (data.length >= 3 && UIUtil.isBatteryVoltageSupported(sFwVersion)) {
            int millivolts = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
            SharedPrefsHelper.setInt("batteryVoltage", millivolts);
            // The first voltage a reader reports is kept as its calibration.
            String reader = SharedPrefsHelper.getString("BlueconFirmwareFullName", sBluConName);
            // The calibration key is the stored firmware full name, or the reader name if no 'F'
            // message has been stored yet.
            if (!helper.hasBatteryCalibration(reader)) {
                BatteryCalibration calibration = new BatteryCalibration();
                calibration.setNrSerialNo(reader);
                calibration.setBatteryCalibrationValue(millivolts);
                helper.addBatteryCalibration(calibration, this);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_BATTERY_STATUS_CHANGED).putExtra(EXTRA_DATA, status));
        updateOngoingNotification();
    }

    /**
     * Offsets: patch UID 0 to 7, patch info 8 to 13, minutes 14 to 15, glucose 16 to 17, memory 18
     * to 361.
     */
    private void onSensor(byte[] data) {
        // 8 + 6 + 2 + 2 + 344 = 362 bytes; shorter payloads are logged and dropped, and bytes
        // beyond 362 are ignored.
        if (data.length < 362) {
            helper.addLogEntry("BluConService: short sensor message " + data.length);
            return;
        }
        byte[] patchUid = Arrays.copyOfRange(data, 0, 8);
        byte[] patchInfo = Arrays.copyOfRange(data, 8, 14);
        byte[] memory = Arrays.copyOfRange(data, 18, 362);
        // The short cast makes the value signed: FF FF gives -1 (not started) and 00 3C gives 60.
        int minutes = (short) (((data[14] & 0xFF) << 8) | (data[15] & 0xFF));
        // Unsigned 16-bit value; e.g. 00 78 gives 120 mg/dL.
        float glucose = ((data[16] & 0xFF) << 8) | (data[17] & 0xFF);
        String uidHex = UIUtil.byteArrayToString(patchUid);
        String infoHex = UIUtil.byteArrayToString(patchInfo);
        String memoryHex = UIUtil.byteArrayToString(memory);

        // The type comes from the patch info; "unknown" stops the processing before anything is
        // stored.
        String sensorType = UIUtil.getSensorTypeStr(infoHex);
        if (sensorType.equals("unknown")) {
            broadcastError("ERROR_SENSOR_NOT_SUPPORTED", 0);
            return;
        }
        boolean isPro = sensorType.equals(Defines.LIBREPRO);
        // Only a change of type is saved and broadcast, not every reading.
        if (!sensorType.equals(SharedPrefsHelper.getString("sensorType", "None"))) {
            SharedPrefsHelper.setString("sensorType", sensorType);
            SharedPrefsHelper.setBoolean("isPro", isPro);
            broadcastUpdate(ACTION_SENSOR_TYPE_RECOGNISE);
        }
        mPatchName = UIUtil.getSerialFromPatchUid(uidHex, sensorType);
        mSensorMinutes = minutes;
        SharedPrefsHelper.setSerialNumber(mPatchName);
        SharedPrefsHelper.setString("patchName", mPatchName);
        SharedPrefsHelper.setString("patchUid", uidHex);
        SharedPrefsHelper.setString("patchInfo", infoHex);
        SharedPrefsHelper.setInt("timeElapsed", minutes);

        long now = System.currentTimeMillis();
        // The first memory read of a sensor is kept as its factory data; page 4 is its fifth 8-byte block.
        if (!helper.hasInitialData()) {
            // With two hex characters per byte, characters 64 to 79 are bytes 32 to 39. This runs
            // only while no initial data is stored at all.
            helper.addInitialData(new InitialData(mPatchName, memoryHex, memoryHex.substring(64, 80), sensorType, now), true);
        }

        // E.g. -1 minutes gives not yet started, 20881 gives shutdown, 30 on a non-Pro gives
        // starting, and 600 takes its status from the 20280 minutes left.
        isPatchNotLive = minutes < 0 || minutes > SENSOR_LIFE_MINUTES;
        // The replace stores the Defines.sensorReady constant in place of the localized ready
        // text.
        String patchStatus = minutes < 0 ? Defines.sensorNotYetStarted : minutes > SENSOR_LIFE_MINUTES ? Defines.sensorShutdown
                : (minutes < 60 && !isPro) ? Defines.sensorStarting
                : UIUtil.getPatchStatus(SENSOR_LIFE_MINUTES - minutes).replace(getString(R.string.sensorReady), Defines.sensorReady);
        SharedPrefsHelper.setString("patchStatus", patchStatus);
        if (isPatchNotLive) {
            SharedPrefsHelper.setString("senorStatusForNotLive", UIUtil.getPatchStatusForNotLiveSensor(minutes < 0 ? Defines.SENSOR_NOT_STARTED : Defines.SENSOR_EXPIRED));
        } else {
            // Only live sensors reach the algorithm hand-off, the database, the wearable and the
            // alerts.
            LibreOOPAlgorithm.SendData(memory, now, patchUid, patchInfo, mPatchName);
            int calibration = SharedPrefsHelper.getInt("calibration_value", 0);
            // The calibrated value is set only when a calibration is stored, and is 0 otherwise;
            // e.g. 120 with a calibration of 10 gives 130.
            GlucoseEntry entry = new GlucoseEntry(glucose, calibration != 0 ? glucose + calibration : 0, now, UIUtil.longTo24Hour(now),
                    UIUtil.longToDateGraph(now), GlucoseUtil.MG_DL, "false", mPatchName, patchStatus, infoHex, 0, minutes, -1, memoryHex);
            helper.addGlucoseEntry(entry, this, true);
            helper.sendData(this, Defines.WEARABLE_DATA_PATH);
            // Alerts use the stored current_glucose, and the raw reading only if none is stored.
            onReading(SharedPrefsHelper.getFloat("current_glucose", glucose));
        }
        // Sent for sensors that are not live too, so screens show their new status.
        broadcastUpdate(ACTION_READING_AVAILABLE);
        updateOngoingNotification();
    }

    /*============================= Alerts ==========================*/

    private void onReading(float mgdl) {
        // A new reading dismisses a pending no-reading notification.
        if (SharedPrefsHelper.getBoolean("isReadingAlertReceiver", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Defines.READING_ALERT_NOTI_ID);
            SharedPrefsHelper.setBoolean("isReadingAlertReceiver", false);
        }
        // Re-arms the alarm so the 21 minutes count from this reading.
        armReadingAlert();

        float value = GlucoseUtil.toUnits(mgdl);
        float min = SharedPrefsHelper.getMinGlucose(), max = SharedPrefsHelper.getMaxGlucose();
        int perMinute = SharedPrefsHelper.getInt("differencePerMinute", 0);
        String units = SharedPrefsHelper.getGlucoseUnits();
        // Same names as the notify* and alarm* settings; the first three are the low alerts.
        String[] names = {"Below70", "BelowLow", "FastDrop", "Above250", "AboveHigh", "FastRise"};
        // Indexes 0 to 2 are low alerts and 3 to 5 high alerts; e.g. differencePerMinute -3 hits
        // FastDrop and +3 hits FastRise.
        boolean[] hit = {mgdl < Defines.lowMGDL, value < min, perMinute < -2, mgdl >= Defines.highAlarmValue, value > max, perMinute > 2};
        float[] limits = {GlucoseUtil.toUnits(Defines.lowMGDL), min, 0, GlucoseUtil.toUnits(Defines.highAlarmValue), max, 0};
        String reading = getString(R.string.yourGlucoseMsg) + GlucoseUtil.getValueString(value) + " " + units + ", ";

        // Text notifications: one for the range, one for a fast change.
        int posted = 0;
        for (int i = 0; i < names.length; i++) {
            // Bit 1 is a range notification and bit 2 a fast change, so at most one of each is
            // posted. Earlier names win: if Below70 and BelowLow both hold, only Below70's text is
            // posted, unless its notify switch is off.
            int kind = (i == 2 || i == 5) ? 2 : 1;
            if (hit[i] && (posted & kind) == 0 && SharedPrefsHelper.getBoolean("notify" + names[i], true)) {
                posted |= kind;
                // Range texts say below for indexes 0 and 1 and above otherwise, with that alert's
                // limit; fast-change texts show the direction.
                new AppNotification(this).updateNotification(reading + (kind == 2 ? UIUtil.getDirection()
                        : getString(i < 2 ? R.string.below : R.string.above) + " " + GlucoseUtil.getValueString(limits[i]) + " " + units),
                        kind == 2 ? Defines.RAPID_NOTI_ID : Defines.ABOVE_BELOW_NOTI_ID);
            }
        }

        // Sound alarms and the spoken reading need the sound switch; a snooze turns it off.
        if (!SharedPrefsHelper.isSoundOn()) return;
        // Sound alarms use lowAlarmValue for Below70, while the other hits keep their notification
        // meaning.
        hit[0] = mgdl < Defines.lowAlarmValue;
        // PLAYAUDIO is checked before each alarm, so a sound already playing blocks the alarms
        // after it.
        for (int i = 0; i < names.length && !PLAYAUDIO; i++) {
            if (hit[i] && SharedPrefsHelper.getBoolean("alarm" + names[i], false)) {
                // Records whether the alarm now started is one of the low alerts, indexes 0 to 2.
                SharedPrefsHelper.setBoolean("isSnoozeLow", i < 3);
                new AlarmUtil(mgdl, "alarm" + names[i]);
            }
        }
        if (SharedPrefsHelper.getBoolean("speechAlert", false)) {
            Intent speak = new Intent(this, StickyService.class);
            // Stopping first makes the speech service start fresh for each reading.
            stopService(speak);
            startService(speak);
        }
    }

    /**
     * Wakes ReadingAlertReceiver 21 minutes after the latest reading, then every 20 minutes.
     */
    private void armReadingAlert() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one repeating alarm, since the same PendingIntent
        // matches.
        alarmManager.cancel(getReadingAlertIntent());
        if (SharedPrefsHelper.getBoolean("notifyNoReading20Min", true)) {
            // E.g. a reading at 10:00 gives wakes at 10:21, 10:41, 11:01 and so on, until the next
            // reading re-arms it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Defines.millisecondsFor20Minutes + Defines.millisecondsFor1Minutes,
                    Defines.millisecondsFor20Minutes, getReadingAlertIntent());
        }
    }

    private void cancelReadingAlert() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(getReadingAlertIntent());
    }

    private PendingIntent getReadingAlertIntent() {
        // From API 31 a mutability flag is needed; equal intents give the same PendingIntent, so
        // cancel finds the armed alarm.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, ReadingAlertReceiver.class),
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private void updateOngoingNotification() {
        try {
            // -1 means no glucose is stored yet, and the reading text is then empty.
            float glucose = SharedPrefsHelper.getFloat("current_glucose", -1);
            String reading = glucose < 0 ? "" : GlucoseUtil.getValueString(GlucoseUtil.toUnits(glucose)) + " " + SharedPrefsHelper.getGlucoseUnits();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(ONGOING_NOTI_ID,
                    new AppNotification(this).generateOngoingNotification(reading, UIUtil.getBlutoothStateString(sConnectionState)));
        } catch (Exception e) {
            // A notification failure is only logged, so the state change or reading that called
            // this still completes.
            helper.addLogError(e);
        }
    }
}
