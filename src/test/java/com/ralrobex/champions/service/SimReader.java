package com.ralrobex.champions.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.activity.SnoozeActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * A simulated BluCon for the tests, on Robolectric's Bluetooth shadows: the LE scanner reports it, a GATT
 * connection to it connects, offers one notifying characteristic with a CCC descriptor, and its messages
 * arrive as notifications in the format BluConService's class comment gives.
 */
final class SimReader {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    final BluetoothDevice device;
    final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    BluetoothGatt gatt;

    /** Puts a reader of this name in range (the scanner reports it), bonded, answering GATT connects. */
    SimReader(String name, String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(data);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(data);
            shadowOf(g).notifyConnection(address);
        });
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /**
     * The phone: BLE present and on, the permissions granted, and the BluConService that ScanFragment starts
     * and binds, created once, handed to bindService and listed as running.
     */
    static ServiceController<BluConService> host() {
        reset(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<BluConService> service = Robolectric.buildService(BluConService.class).create();
        ComponentName name = new ComponentName(app, BluConService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(null));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return service;
    }

    /** Ends the service and clears the static state the app keeps, which outlives a test in the sandbox. */
    static void reset(ServiceController<BluConService> service) {
        if (service != null) service.destroy();
        BluConService.PLAYAUDIO = BluConService.showBatteryLowNotif = BluConService.isPatchNotLive = false;
        MainActivity.CURRENT_TAG = 0;
        SnoozeActivity.isSnoozeActivityStart = false;
        ReflectionHelpers.setStaticField(BluConDataBaseHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // receivers of this test's pages
    }

    /** Sends one message: [type][length, 2 bytes big-endian][payload], split into 20-byte notifications. */
    void send(char type, byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(type);
        b.write(payload.length >> 8);
        b.write(payload.length);
        b.write(payload, 0, payload.length);
        byte[] all = b.toByteArray();
        for (int p = 0; p < all.length; p += 20) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, Arrays.copyOfRange(all, p, Math.min(all.length, p + 20)));
        }
    }

    /** A Libre sensor's 'S' payload: patch UID, patch info, sensor minutes, glucose mg/dL, 344 bytes of memory. */
    static byte[] sensor(int minutes, int mgdl) {
        byte[] s = new byte[362];
        byte[] head = {(byte) 0xa1, 0x2b, 0x3c, 0x4d, 0x5e, 0x00, (byte) 0xa0, (byte) 0xe0, (byte) 0xdf, 0, 0, 0x08, 0x12, 0x34,
                (byte) (minutes >> 8), (byte) minutes, (byte) (mgdl >> 8), (byte) mgdl};
        System.arraycopy(head, 0, s, 0, head.length);
        for (int i = 18; i < s.length; i++) s[i] = (byte) i;
        return s;
    }
}
