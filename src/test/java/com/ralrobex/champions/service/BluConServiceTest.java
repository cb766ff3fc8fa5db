/*
 * Checks BluConService against simulated BluCon readers. It covers scanning and connecting from
 * the Connect BluCon page; turning firmware, battery and sensor messages into stored readings and
 * status icons; pairing passcodes; scan timeouts; Bluetooth and permission problems; uploads for a
 * signed-in user; a database upgrade; and lost links. Each test builds a SimReader with a name and
 * address and drives the UI or the service. It then advances Robolectric's main looper and asserts
 * on dialogs, toasts, notifications, the database and the local test server. startMain swaps the
 * one MainActivity controller the class holds, because connect and disconnect start a new
 * MainActivity.
 */
package com.ralrobex.champions.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.LoginActivity;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.BatteryCalibration;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.InitialData;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.UIUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BluConServiceTest {
    private ServiceController<BluConService> service;
    /**
     * The MainActivity currently live, or null before the first startMain; lostLink pauses and
     * resumes it directly.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        service = SimReader.host();
    }

    @After
    public void tearDown() {
        SimReader.reset(service);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private MainActivity startMain(Intent intent) {
        // The previous activity is torn down first, so only one MainActivity is live at a time.
        if (main != null) main.pause().stop().destroy();
        // A null intent gives a plain launch; the intents passed later come from the connect and
        // disconnect restarts.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    /** The drawer's item, as the user taps it. */
    private static void drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static int icon(MainActivity activity, int item) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.tool_bar_main_page)).getMenu();
        // Gives the resource id the visible icon was created from, or 0 when the item is hidden,
        // so a hidden battery icon reads as 0.
        return menu.findItem(item).isVisible() ? shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId() : 0;
    }

    private static String dialogMessage() {
        // Reads android.R.id.message from whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void connectItemFindsTheReaderStoresItsReadingAndDisconnects() {
        SimReader reader = new SimReader("BLU00123", "C0:11:22:33:44:55");
        MainActivity activity = startMain(null);
        drawer(activity, R.id.nav_connect_blucon);
        activity.findViewById(R.id.buttonScan).performClick();
        idle();
        // The first Scan shows the prominent disclosure; once read and closed, Scan scans.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        activity.findViewById(R.id.buttonScan).performClick();
        idle();
        assertEquals(BluConService.BluConConnectionState.STATE_CONNECTED, BluConService.getConnectionState());
        assertEquals(text(R.string.connectedTo) + "BLU00123" + text(R.string.waitingforData),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // On connect MainActivity starts itself again; the new one shows the connected reader.
        activity = startMain(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.mipmap.blu_con_status_connected, icon(activity, R.id.mainPageMenuItemBluConIcon));
        reader.send('F', "8.7.1".getBytes());
        // Firmware and battery are sent before the sensor, so the battery icon can be checked
        // after one read.
        reader.send('B', new byte[]{2, 0x0b, (byte) 0xb8});
        // A Libre 14 days sensor whose UID bytes 1-4 are 0x80 or above: each is read unsigned for the serial.
        byte[] sensor = SimReader.sensor(3000, 123);
        // Only the first 11 bytes are overwritten; the rest of the simulated sensor message is
        // unchanged.
        System.arraycopy(UIUtil.haxStringToByteArray("3a9c8ef100a007e0e50003"), 0, sensor, 0, 11);
        reader.send('S', sensor);
        idle();
        assertEquals(R.mipmap.battery_low, icon(activity, R.id.mainPageItemBatteryIcon));
        GlucoseEntry reading = BluConDataBaseHelper.getInstance().getLatestGlucoseEntry();
        assertEquals(123f, reading.getGlucoseValue(), 0f);
        // The reading is tagged with the patch name the service holds for the current sensor.
        assertEquals(service.get().getUpdatePatchName(), reading.getPatchName());
        TextView status = activity.findViewById(R.id.textViewBluConStatus);
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(text(R.string.sensorReady)));
        drawer(activity, R.id.nav_sensor);
        // The unsigned UID bytes yield this serial; signed bytes would give a different one.
        assertEquals("Serial number: 1M00G33MW78", ((TextView) activity.findViewById(R.id.sensorPageSerial)).getText().toString());

        // Disconnect: the drawer item now disconnects after a confirmation.
        drawer(activity, R.id.nav_connect_blucon);
        // With a reader connected, the drawer item asks for confirmation before disconnecting.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(BluConService.BluConConnectionState.STATE_DISCONNECTED, BluConService.getConnectionState());
        // Disconnecting closes the GATT connection, not just the app's state.
        assertTrue(shadowOf(reader.gatt).isClosed());
        activity = startMain(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.mipmap.blu_con_status_broken, icon(activity, R.id.mainPageMenuItemBluConIcon));
        // 0 means the battery icon is hidden once disconnected.
        assertEquals(0, icon(activity, R.id.mainPageItemBatteryIcon));
    }

    @Test
    public void aReadersPasscodeIsKeptInTheAppsOwnFilesAndGivenAtItsNextRequest() throws Exception {
        SimReader reader = new SimReader("BLU00124", "C0:11:22:33:44:57");
        Context app = RuntimeEnvironment.getApplication();
        Intent pairing = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, reader.device);
        // A pairing request with no stored passcode opens the passcode dialog.
        app.sendBroadcast(pairing);
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtPassCode)).setText("4321");
        ShadowDialog.getLatestDialog().findViewById(R.id.saveData).performClick();
        // The passcode is written only once the bond state reports BOND_BONDED.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader.device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();
        // The passcode file lives under the app's getFilesDir.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "Champions_do_not_delete.txt").toPath())).contains("4321"));
        assertFalse("not on shared storage", new File(Environment.getExternalStorageDirectory(), "Champions_do_not_delete.txt").exists());

        // Clearing the pin lets the next assertion show that the stored passcode is what was
        // given.
        reader.device.setPin(new byte[0]);
        Dialog asked = ShadowDialog.getLatestDialog();
        app.sendBroadcast(pairing);
        idle();
        assertArrayEquals("4321".getBytes(), shadowOf(reader.device).getPin());
        // The same latest dialog means the second request was answered without asking again.
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingReaderGivesTheNotFoundMessageAfterSixAndAHalfMinutes() {
        // Named outside the BluCon pattern, so the scan must ignore it.
        new SimReader("OTHER-01", "C0:11:22:33:44:56");   // in range, but not a BluCon
        SharedPrefsHelper.setBoolean("isProminentDisclosureShown", true);
        // A message shown earlier on another page (as sign-in shows its errors) must not take later ones there.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The alert is shown on LoginActivity, which is then destroyed, so the timeout dialog must
        // attach to MainActivity instead.
        UIUtil.displayAlertDialog(login.get(), "", "");
        login.pause().stop().destroy();
        MainActivity activity = startMain(null);
        drawer(activity, R.id.nav_connect_blucon);
        activity.findViewById(R.id.buttonScan).performClick();
        // Each 30 s scan that finds nothing is repeated until 6 minutes have been counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // After 360 s of scanning, the progress dialog is still up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 s more, 390 s in all, gives the not-found message.
        assertEquals(text(R.string.bluconTimeout), dialogMessage());
        Context owner = ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(activity, owner);
        assertEquals(BluConService.BluConConnectionState.STATE_DISCONNECTED, BluConService.getConnectionState());
    }

    /** The Connect BluCon page with the disclosure already read, Scan tapped. */
    private MainActivity scan() {
        // Marks the disclosure as read so Scan scans at once.
        SharedPrefsHelper.setBoolean("isProminentDisclosureShown", true);
        MainActivity activity = startMain(null);
        drawer(activity, R.id.nav_connect_blucon);
        activity.findViewById(R.id.buttonScan).performClick();
        idle();
        return activity;
    }

    /** A form posted to the server stand-in, as another client would. */
    private static JSONObject post(StubServer server, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            // The form is sent as the raw request body of a POST.
            c.getOutputStream().write(form.getBytes());
            return new JSONObject(new String(c.getInputStream().readAllBytes()));
        } catch (Exception e) {
            // Failures are rethrown unchecked so the helper can be polled inside
            // TestSupport.await.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void signedInUsersSensorReadKeepsFactoryDataAndCalibrationAndReadingsUpload() throws Exception {
        StubServer server = TestSupport.server();
        // The account is registered directly with the password already passed through
        // UIUtil.convertMD5; the sign-in form below is given the plain password.
        String userId = post(server, "patient-registration/", "email=records@example.com&password=" + UIUtil.convertMD5("secret1")).getString("user_id");
        SimReader reader = new SimReader("BLU00124", "C0:11:22:33:44:57");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextSignInUserName)).setText("records@example.com");
        ((EditText) login.findViewById(R.id.editTextSignInPassword)).setText("secret1");
        login.findViewById(R.id.buttonSignIn).performClick();
        idle();
        // A user new to this phone sees a dialog first; Continue moves on to the scan page inside
        // LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.continueDialog).performClick();   // a new user on this phone
        // Sign-in completes off the test thread, so the scan button is polled for.
        TestSupport.await(() -> login.findViewById(R.id.buttonScan) != null);
        SharedPrefsHelper.setBoolean("isProminentDisclosureShown", true);
        login.findViewById(R.id.buttonScan).performClick();
        idle();
        reader.send('F', "8.7.1".getBytes());
        reader.send('B', new byte[]{(byte) 170, 0x0b, (byte) 0xb8});
        byte[] sensor = SimReader.sensor(3000, 123);
        reader.send('S', sensor);
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        // After the first sensor read, sign-in hands over to MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        // Bytes 18 to 361 of the sensor message, 344 bytes, are the memory kept as factory data.
        String serial = service.get().getUpdatePatchName(), memory = UIUtil.byteArrayToString(Arrays.copyOfRange(sensor, 18, 362));
        assertTrue(db.hasInitialData());
        InitialData initial = db.getInitialData(serial);
        assertEquals(memory, initial.getInitData());
        // Page 4 is characters 64 to 79 of that string.
        assertEquals(memory.substring(64, 80), initial.getPage4Data());
        assertEquals("Libre", initial.getSensorType());
        // The battery calibration is keyed by reader name and firmware joined by a space.
        assertEquals(3000, db.getBatteryCalibration("BLU00124 8.7.1").getBatteryCalibrationValue());
        TestSupport.await(() -> server.factoryData(serial) != null);
        assertEquals(memory, server.factoryData(serial).getString("factory_data"));
        // Waits until no calibration row is left with PostStatus 0, that is, until all have been
        // posted.
        TestSupport.await(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "batteryCalibrationData", "PostStatus = 0") == 0);
        JSONObject calibration = server.batteryCalibrations(userId).get(0);
        assertEquals("BLU00124 8.7.1", calibration.getString("serial_no"));
        assertEquals(3000, calibration.getInt("battery_calibration_value"));
        // The server's record was created within the last minute.
        assertTrue(System.currentTimeMillis() - calibration.getLong("created_date_time") < 60000);

        // On the main screen (its token check done) later reads keep the first records, and readings upload.
        startMain(next);
        // The default is true, so this waits until the token check has actually stored false.
        TestSupport.await(() -> !SharedPrefsHelper.getBoolean("isLogOut", true));
        reader.send('B', new byte[]{(byte) 170, 0x0a, 0x00});
        reader.send('S', SimReader.sensor(3005, 130));
        idle();
        assertEquals(130f, db.getLatestGlucoseEntry().getGlucoseValue(), 0f);
        // A later read keeps the first initial data; its timestamp is unchanged.
        assertEquals(initial.getTimeStamp(), db.getInitialData(serial).getTimeStamp());
        // The later battery message leaves the first calibration value unchanged.
        assertEquals(3000, db.getBatteryCalibration("BLU00124 8.7.1").getBatteryCalibrationValue());
        String latest = String.valueOf(db.getLatestGlucoseEntry().getTimeStamp());
        // Server readings are polled until they include the newest local timestamp.
        TestSupport.await(() -> post(server, "get-patient-reading/", "token=" + SharedPrefsHelper.getLoginToken()).toString().contains(latest));
        // Still one calibration on the server: the later read posted no second one.
        assertEquals(1, server.batteryCalibrations(userId).size());
    }

    @Test
    public void aDatabaseFromVersion28KeepsItsNotesAndGetsTheNewTables() {
        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        NoteEntry note = new NoteEntry();
        note.setNote(4);
        note.setComments("Before the update");
        note.setDateAndTime(System.currentTimeMillis());
        db.addNoteEntry(note);
        // An install at version 28 has no initial data, events or calibration tables yet.
        SQLiteDatabase old = db.getWritableDatabase();
        for (String table : new String[]{"initialData", "eventsData", "calibrationData", "batteryCalibrationData"}) {
            // Dropping these four tables rebuilds the layout of a version 28 database.
            old.execSQL("DROP TABLE " + table);
        }
        old.setVersion(28);
        db.close();
        // Clearing the singleton makes the next getInstance reopen the file and run the upgrade
        // from 28.
        ReflectionHelpers.setStaticField(BluConDataBaseHelper.class, "sInstance", null);

        db = BluConDataBaseHelper.getInstance();
        assertEquals("Before the update", db.getNoteEntry().get(0).getComments());
        BatteryCalibration calibration = new BatteryCalibration();
        calibration.setNrSerialNo("BLU00125 8.7.1");
        calibration.setBatteryCalibrationValue(3000);
        db.addBatteryCalibration(calibration, RuntimeEnvironment.getApplication());
        // The calibration table was recreated by the upgrade, so the round trip works.
        assertEquals(3000, db.getBatteryCalibration("BLU00125 8.7.1").getBatteryCalibrationValue());
    }

    @Test
    public void bluetoothOffPermissionsAndNoBleAreHandledOnTheScanPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity activity = scan();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Four permissions are asked for in one request.
        assertEquals(4, asked.requestedPermissions.length);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // new int[4] holds four zeros, and zero is PackageManager.PERMISSION_GRANTED, so all four
        // are granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[4]);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // Bluetooth turned off while scanning: the next scan asks to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The next 30 s scan finds Bluetooth off, shows enableIt, toasts bluetoothDisabledMsg and
        // starts ACTION_REQUEST_ENABLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(text(R.string.enableIt), dialogMessage());
        assertEquals(text(R.string.bluetoothDisabledMsg), ShadowToast.getTextOfLatestToast());
        Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Declining the request gives the problemTurningBluetoothOn toast.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(text(R.string.problemTurningBluetoothOn), ShadowToast.getTextOfLatestToast());

        // Scan with Bluetooth off asks too; turned on, the page says so.
        activity.findViewById(R.id.buttonScan).performClick();
        enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is switched on before the OK result, so the page reports it turned on.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        idle();
        assertEquals(text(R.string.bluetoothTurnedOn), ShadowToast.getTextOfLatestToast());

        // A phone without Bluetooth LE is told so when the page opens.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Reloading page 1 runs the Bluetooth LE feature check again.
        activity.loadCurrentFragment(1);
        idle();
        assertEquals(text(R.string.ble_not_supported), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogSkipbtn)).getText().toString());
    }

    @Test
    public void readerErrorsAndUnreadableSensorsStoreNoReading() {
        SimReader reader = new SimReader("BLU00125", "C0:11:22:33:44:58");
        MainActivity activity = scan();
        // An unknown message and a short sensor message are skipped; the firmware after them is read.
        reader.send('X', new byte[]{1, 2});
        // 20 bytes is too short for a sensor message, so it is skipped like the unknown 'X'.
        reader.send('S', new byte[20]);
        reader.send('F', "8.7.1".getBytes());
        byte[] unknown = SimReader.sensor(3000, 123);
        // Changing byte 8 alone makes the sensor unsupported.
        unknown[8] = 0x11;
        reader.send('S', unknown);
        idle();
        assertEquals("8.7.1", BluConService.getBluConFwVersion());
        assertEquals(text(R.string.sensorNotSupported), dialogMessage());
        // A reader error while waiting for data is shown and ends the connection.
        reader.send('E', new byte[]{15});
        idle();
        assertEquals(text(R.string.patchnotfound), dialogMessage());
        assertEquals(BluConService.BluConConnectionState.STATE_DISCONNECTED, BluConService.getConnectionState());

        // Scan again: a sensor not yet started, and one past its life, give a status but no reading.
        activity.findViewById(R.id.buttonScan).performClick();
        idle();
        // The sensor's status is stored in senorStatusForNotLive, and isPatchNotLive is set.
        reader.send('S', SimReader.sensor(-5, 123));
        idle();
        assertTrue(BluConService.isPatchNotLive);
        assertEquals(text(R.string.sensorNotYetStarted), SharedPrefsHelper.getString("senorStatusForNotLive", ""));
        reader.send('S', SimReader.sensor(20881, 123));
        idle();
        assertEquals(text(R.string.sensorShutdown), SharedPrefsHelper.getString("senorStatusForNotLive", ""));
        // A value of 0 means no reading was stored by any of these messages.
        assertEquals(0f, BluConDataBaseHelper.getInstance().getLatestGlucoseEntry().getGlucoseValue(), 0f);
    }

    @Test
    public void lostLinkIsReportedAndRetriedAndAFailedConnectIsAnError() {
        SimReader reader = new SimReader("BLU00126", "C0:11:22:33:44:59");
        MainActivity activity = scan();
        assertEquals(BluConService.BluConConnectionState.STATE_CONNECTED, BluConService.getConnectionState());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the app in the background the link drops; the shadow's connect() answers at once, as a
        // reader coming back into range would. Back in the app, the notice is cleared.
        main.pause();
        shadowOf(reader.gatt).notifyDisconnection(reader.device.getAddress());
        idle();
        assertEquals(text(R.string.bluconDevice) + "BLU00126" + text(R.string.isDisconnected),
                shadowOf(notifications).getNotification(1004).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BluConService.BluConConnectionState.STATE_CONNECTED, BluConService.getConnectionState());
        // Still one GATT: the reconnect reused the existing connection.
        assertEquals(1, shadowOf(reader.device).getBluetoothGatts().size());
        main.resume();
        // Resuming clears the disconnect notice.
        assertNull(shadowOf(notifications).getNotification(1004));

        // A link that drops before the reader is connected is a connect error.
        service.get().disconnect();
        // An interceptor that does nothing keeps connect() from succeeding, so the link can drop
        // before it connects.
        shadowOf(reader.device).setGattConnectionInterceptor(g -> { });
        service.get().searchForBluCons();
        // Status 133 with STATE_DISCONNECTED before connecting is reported as errorConnecting.
        shadowOf(reader.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(text(R.string.errorConnecting), ShadowToast.getTextOfLatestToast());
        assertEquals(BluConService.BluConConnectionState.STATE_DISCONNECTED, BluConService.getConnectionState());

        // A device with nothing to listen to is not a reader.
        shadowOf(reader.device).setGattConnectionInterceptor(g -> {
            // The connected device offers only a service with a random UUID, none the app listens
            // to.
            shadowOf(g).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            shadowOf(g).notifyConnection(reader.device.getAddress());
        });
        service.get().searchForBluCons();
        idle();
        assertEquals(text(R.string.deviceNotSupported), ShadowToast.getTextOfLatestToast());
        assertEquals(BluConService.BluConConnectionState.STATE_DISCONNECTED, BluConService.getConnectionState());

        // The ongoing notification's Stop ends the service.
        service.withIntent(new Intent("com.ralrobex.champions.INTENT_STOP_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
