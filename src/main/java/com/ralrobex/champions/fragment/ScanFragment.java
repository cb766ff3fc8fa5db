/*
 * Runs a screen that finds and connects a BluCon reader over Bluetooth LE through a bound
 * BluConService. Attaching binds the service, and once connected it is initialized, any existing
 * connection is dropped, and the service's local broadcasts are subscribed. The scan button checks
 * a disclosure flag, BLE support and adapter state, then asks for runtime permissions, and only a
 * full grant starts the search and opens a progress dialog. Service broadcasts then update or
 * close that dialog, retry the search, launch pairing or show errors, and outcomes reach the host
 * through a callback. The receiver follows onResume/onPause, and the binding and bond receiver are
 * released in onDetach.
 */
package com.ralrobex.champions.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.common.BluConBLEHelper;
import com.ralrobex.champions.common.SharedPrefsHelper;
import com.ralrobex.champions.common.UIUtil;
import com.ralrobex.champions.service.BluConService;

public class ScanFragment extends Fragment {

    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult matches it to report
     * the outcome and check the location provider.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set in onAttach and used for toasts, the local broadcast manager and starting activities, so
     * nothing that uses it may run before attach.
     */
    private Context mAppContext = null;

    /**
     * Null until the first permission grant opens it. It is dismissed on a reading, on errors and
     * in onPause, and the connected handler only updates text or checks pairing while it is
     * non-null.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Comes from the binder. It is cleared on service disconnect and on unbind, and while it is
     * null the broadcast receiver and scanLeDevice do nothing.
     */
    private BluConService mService = null;
    /**
     * Tracks registration with the local broadcast manager so onPause and onResume neither
     * unregister twice nor register twice.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Set only when bindService returned true, so unbinding is attempted only for a binding that
     * exists.
     */
    private boolean mServiceBound = false;
    /**
     * Bond-state receiver registered after the pairing prompt returns. Any previous one is
     * unregistered before it is replaced, and again in onDetach.
     */
    private DevicePairingHandler mPairReceiver = null;
    /**
     * Retry counter for not-found errors, raised by 30 per retry and reset to 0 on connect, on a
     * reading or on timeout. For example, after 12 retries it reaches 360, and the next not-found
     * error gives up instead of searching again.
     */
    private int seconds = 0;
    /**
     * Request code for the system pairing prompt. Its result registers the bond-state receiver.
     */
    private static final int REQUEST_PAIRING = 123;
    /**
     * BluCon Service takes care of BluCon connection setup
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Assumes the binder is the service's own binder class; any other binder type would
            // throw a ClassCastException here.
            mService = ((BluConService.BluConServiceBinder) service).getService();
            if (mService == null) {
                Toast.makeText(mAppContext, getString(R.string.failedToInitialize), Toast.LENGTH_LONG).show();
            } else {
                // initialize() returning false leaves the fragment with no usable service, so the
                // user is told and the binding is released.
                if (!mService.initialize()) {
                    Toast.makeText(mAppContext, getString(R.string.failedToInitialize), Toast.LENGTH_LONG).show();
                    // Unbinding works here because the binding is held.
                    // bluconServiceUnBind does nothing once the binding is released.
                    bluconServiceUnBind();
                } else {

                    // Any state other than disconnected counts as an existing link, which is
                    // closed so that the new search starts with nothing connected.
                    if (BluConService.getConnectionState() != BluConService.BluConConnectionState.STATE_DISCONNECTED) {
                        UIUtil.showToastMessage(getActivity(), getString(R.string.disconnectCurrentGlucose));
                        mService.disconnect();
                    }
                    /**
                     * Register receiver to handle Broadcast sent by BluCon service using LocalBroadcast Manager
                     */
                    LocalBroadcastManager.getInstance(mAppContext).registerReceiver(BluConStatusChangedReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());
                    // Marks the registration so that onPause will undo it.
                    mReceiverRegistered = true;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's process goes away, so the subscription and the stale
            // service reference are both dropped.
            LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(BluConStatusChangedReceiver);
            mReceiverRegistered = false;
            mService=null;
        }
    };

    /**
     * BluCon Broadcast receiver to process messages fired from BluConService  using localBroadcastManager
     */
    private final BroadcastReceiver BluConStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A null intent is ignored before any work is done.
            if (intent == null) {
                return;
            }
            try {
                // Broadcasts that arrive while no service is held are dropped, so after an unbind
                // or a failed initialize none of the cases below run.
                if (mService == null) {
                    return;
                }
                final String action = intent.getAction();

                if (action != null) {
                    switch (action) {
                        case "com.ralrobex.champions.ACTION_BLUCON_CONNECTED":
                            // Handled on the UI thread: it resets the retry counter and rewrites
                            // the dialog text around the EXTRA_DATA string.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seconds = 0;
                                    if (mProgressDialog != null) {
                                        mProgressDialog.setMessage(getResources().getString(R.string.connectedTo) + intent.getStringExtra("com.ralrobex.champions.EXTRA_DATA")+""+getResources().getString(R.string.waitingforData));
                                        // An unbonded GATT device launches the system pairing
                                        // prompt, whose result returns to onActivityResult as
                                        // REQUEST_PAIRING.
                                        if (mService.mBluetoothGatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDED)
                                            showPairDialog(context, mService.mBluetoothGatt.getDevice());
                                    }
                                }
                            });

                            break;
                        case "com.ralrobex.champions.ACTION_BLUCON_DISCONNECTED":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mAppContext, getResources().getString(R.string.bluconDisconnected), Toast.LENGTH_LONG).show();

                                }
                            });

                            break;

                        // A reading ends the scan flow: the dialog closes, a reload broadcast goes
                        // out locally, and the host is told the connection succeeded.
                        case "com.ralrobex.champions.ACTION_READING_AVAILABLE":
                            seconds = 0;
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            Intent intentWear;
                            // Sent through the same local broadcast manager, so only receivers
                            // registered in this process see it.
                            intentWear = new Intent("com.ralrobex.champions.wear.reload");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentWear);
                            if(mScanFragmentCallbackInterface!=null)
                                mScanFragmentCallbackInterface.onSuccessfulConnection();
                            break;

                        // An unsupported device is disconnected at once and the scan dialog is
                        // closed.
                        case "com.ralrobex.champions.ACTION_DEVICE_NOT_SUPPORTED":
                            UIUtil.showToastMessage(getActivity(), getResources().getString(R.string.deviceNotSupported));
                            mService.disconnect();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }

                            break;
                        case "com.ralrobex.champions.ACTION_BLE_ERROR":
                            // A missing EXTRA_DATA makes this String switch throw a
                            // NullPointerException, which the catch at the end only logs.
                            switch (intent.getStringExtra("com.ralrobex.champions.EXTRA_DATA")) {
                                case "com.ralrobex.champions.ERROR_CONNECT":
                                    UIUtil.showToastMessage(getActivity(), getResources().getString(R.string.errorConnecting));
                                    mService.disconnect();
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }

                                    break;
                                case "com.ralrobex.champions.ERROR_BLUCON_NOT_FOUND":
                                    // At 360 the retries stop and a timeout alert is shown. Below
                                    // it, each not-found error starts a new search and adds 30.
                                    if (seconds == 360) {
                                        seconds = 0;
                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                        }
                                        UIUtil.displayAlertDialog(getActivity(),getResources().getString(R.string.wearesorry), getResources().getString(R.string.bluconTimeout));
                                    } else {
                                        scanLeDevice(true);
                                        seconds = seconds + 30;
                                    }
                                    break;
                                // Closes the dialog, shows an alert and opens the enable prompt,
                                // whose result returns to onActivityResult as REQUEST_ENABLE_BT.
                                case "com.ralrobex.champions.ERROR_BLE_DISABLED":
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.bluetoothDisabled),getResources().getString(R.string.enableIt));
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                    break;
                                case "com.ralrobex.champions.ERROR_PROTOCOL":
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    mService.disconnect();
                                    // The code defaults to 0 when the extra is absent, and the
                                    // helper turns it into the message shown.
                                    int errCode = intent.getIntExtra("com.ralrobex.champions.EXTRA_CODE", 0);
                                    String errMsg = BluConBLEHelper.getErrorMessage(mAppContext, errCode);
                                    UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.errorOccure), errMsg);
                                    break;
                            }
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while handling a broadcast is logged and that broadcast is
                // dropped.
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets the host react to the user skipping or to a successful connection. Success is reported
     * on a reading and on a completed bond.
     */
    public interface ScanFragmentCallbackInterface{
        void onSkipConnection();
        void onSuccessfulConnection();
    }
    /**
     * Null until the host sets it, and every call site checks it for null first.
     */
    private ScanFragmentCallbackInterface mScanFragmentCallbackInterface = null;
    public void setScanFragmentCallbackInterface(ScanFragmentCallbackInterface instance) {
        mScanFragmentCallbackInterface = instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View searchfragmentView = inflater.inflate(R.layout.fragment_blucon_connect, container, false);
        // Runs at view creation, so a device without BLE sees the alert at once and a BLE device
        // has the service started. The return value is ignored here.
        checkBLE();
        Button scanButton = (Button)searchfragmentView.findViewById(R.id.buttonScan);
        TextView textViewSkip = (TextView) searchfragmentView.findViewById(R.id.textViewSkip);
        textViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mScanFragmentCallbackInterface!=null)
                    mScanFragmentCallbackInterface.onSkipConnection();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until the disclosure dialog has been cancelled once, each tap shows it again and
                // no scan starts.
                if(!SharedPrefsHelper.getBoolean(SharedPrefsHelper.ISPROMINENTDISCLOSURESHOWN,false))
                    showProminentDisclosureDialog();
                else {
                    // checkBLE also starts the service as a side effect, so each tap on a BLE
                    // device starts it again.
                    if (checkBLE()) {
                        // An enabled adapter goes straight to the permission request. Otherwise
                        // the enable prompt is shown and the user must tap again after it.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            scanBLE();
                        } else {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        }
                    }
                }
            }
        });
        setHasOptionsMenu(true);
        return searchfragmentView;
    }

    /**
     * Shows the disclosure layout. The flag that lets later taps scan is stored only when the
     * dialog is cancelled.
     */
    private void showProminentDisclosureDialog() {

        final Dialog dialog=new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_prominent_disclosure);
        // Lets a touch outside the dialog cancel it, which fires the listener below just as the
        // back key does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Set after show(), which still works because cancelling only happens after a later user
        // action.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPrefsHelper.setBoolean(SharedPrefsHelper.ISPROMINENTDISCLOSURESHOWN,true);
            }
        });
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Keep the attaching context for later use
        mAppContext = context;
        // Binding here pairs with the unbind in onDetach, so the service connection covers the
        // fragment's whole time attached.
        bluconServiceBind();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops listening, searching and showing progress while the screen is in the background.
        if (mService != null && mReceiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(BluConStatusChangedReceiver);
            mReceiverRegistered = false;
        }
        scanLeDevice(false);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-subscribes after a pause. On first resume the service is usually not yet connected,
        // so onServiceConnected does the first registration instead.
        if (mService != null && !mReceiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(BluConStatusChangedReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());
            mReceiverRegistered = true;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        bluconServiceUnBind();
        unregisterPairReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any running search when the screen is no longer visible.
        if (mService!=null) {
            scanLeDevice(false);
        }

    }

    private void scanBLE() {
        // From Android 12 on, BLE scanning and connecting need their own runtime permissions
        // beside location. Both branches use the request code that onRequestPermissionsResult
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.requestPermissions(
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.BLUETOOTH_SCAN,
                            android.Manifest.permission.BLUETOOTH_CONNECT
                    },
                    4369);
        } else {
            this.requestPermissions(
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    4369);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts and the progress dialog opens only when every requested permission
        // is granted.
        if (requestCode == 4369) {
            // An empty result means the request was interrupted, so nothing starts.
            if (grantResults.length == 0) {
                return;
            }
            // A single denied permission stops the flow without any message.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // The search starts before the dialog. If showing the dialog throws, the search keeps
            // running with no dialog, and the connected handler then skips its text update and
            // pairing check.
            scanLeDevice(true);
            try {
                mProgressDialog = ProgressDialog.show(getContext(), getString(R.string.pleaseWait), getString(R.string.scanningBluconAroundYou) +getString(R.string.thisCouldTakeUpto5Minutes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the service to start or stop the search, and does nothing while no service is
     * held.
     */
    private void scanLeDevice(boolean enable) {
        if (mService != null) {
            if (enable) {
                mService.searchForBluCons();
            } else {
                mService.stopSearchingForBluCons();
            }
        }
    }
    public boolean checkBLE() {
        // Without the BLE system feature, both dialog buttons relaunch MainActivity with the
        // activity stack cleared above it and close the dialog, and the method returns false.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            final Dialog dialog = UIUtil.setDialog(getActivity(), R.layout.dialog_skip_btn, getString(R.string.alert));
            dialog.show();
            TextView getTextview = dialog.findViewById(R.id.dialogSkipbtn);
            Button getButton = dialog.findViewById(R.id.continueDialog);
            getButton.setText(R.string.ok);
            getTextview.setText(R.string.ble_not_supported);
            dialog.findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mAppContext, MainActivity.class);
                    // NEW_TASK lets the stored context start the activity even when it is not an
                    // Activity, and CLEAR_TOP finishes anything above an existing MainActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mAppContext.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.continueDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mAppContext, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mAppContext.startActivity(intent);
                    dialog.dismiss();
                }
            });

            return false;
        } else {
            // With BLE present, the service is started so that the later binding talks to a
            // running service.
            BluConBLEHelper.startBluConService(mAppContext);
            return true;
        }
    }

    private boolean bluconServiceBind() {
        final Intent bluconServiceIntent = new Intent(getActivity(), BluConService.class);
        // BIND_AUTO_CREATE creates the service if needed. A false result shows a toast and leaves
        // mServiceBound false.
        final boolean bluConServiceBind = getActivity().bindService(bluconServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (!bluConServiceBind) {
            Toast.makeText(mAppContext, getString(R.string.failedToInitialize), Toast.LENGTH_LONG).show();
            return false;
        }
        mServiceBound = true;
        return true;
    }

    private void unregisterPairReceiver() {
        // Clears the field after unregistering, so a second call does nothing.
        if (mPairReceiver != null) {
            getActivity().unregisterReceiver(mPairReceiver);
            mPairReceiver = null;
        }
    }

    /**
     * Unbinds only while a binding is held, and clears the service so a second call
     * does nothing.
     */
    private void bluconServiceUnBind() {
        if (mServiceBound) {
            getActivity().unbindService(mServiceConnection);
            mServiceBound = false;
            mService = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Any result other than OK, including the user declining, only shows a toast.
                if (resultCode != Activity.RESULT_OK) {
                    UIUtil.showToastMessage(getActivity(), getString(R.string.problemTurningBluetoothOn));
                } else {
                    UIUtil.showToastMessage(getActivity(), getString(R.string.bluetoothTurnedOn));

                    // With Bluetooth on, the GPS provider is checked. If it is off, a dialog
                    // offers the location settings, and any exception is only logged.
                    LocationManager locationManager = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
                    try {
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.locationServiceNotActive));
                            builder.setMessage(getString(R.string.pleaseEnableLocationService));
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mAppContext.startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            // The pairing prompt's result code is not checked. A fresh bond-state receiver
            // replaces the previous one, and bonding outcomes then arrive through it.
            case REQUEST_PAIRING:
                try {
                unregisterPairReceiver();
                DevicePairingHandler pairReceiver = new DevicePairingHandler();
                IntentFilter intent = new IntentFilter();
                intent.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
                getActivity().registerReceiver(pairReceiver, intent);
                mPairReceiver = pairReceiver;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPairDialog(Context context,BluetoothDevice bluetoothDevice) {
        try {
            // Builds the system pairing request for the connected device with a variant extra of
            // 0. It is started for result so that REQUEST_PAIRING follows.
            final Intent intentClose = new Intent("android.bluetooth.device.action.PAIRING_REQUEST");
            intentClose.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
            intentClose.putExtra("android.bluetooth.device.extra.PAIRING_VARIANT", 0);
            intentClose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intentClose, REQUEST_PAIRING);
        } catch (Exception e) {
            // Failures, such as no activity handling the action, are only logged.
            e.printStackTrace();
        }

    }

    /**
     * Maps bond-state changes to outcomes: bonded reports success to the host, bonding waits for
     * the next change, and no bond disconnects the service.
     */
    public class DevicePairingHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Reads the device from the broadcast extra with no null check, so a broadcast without
            // it throws here.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDED:
                    if(mScanFragmentCallbackInterface!=null)
                        mScanFragmentCallbackInterface.onSuccessfulConnection();
                    break;
                case BluetoothDevice.BOND_BONDING:
                    break;
                case BluetoothDevice.BOND_NONE:
                    if (mService != null) {
                        mService.disconnect();
                    }
                    break;
            }

        }
    }


}
