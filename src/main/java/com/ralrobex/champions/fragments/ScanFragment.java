/*
 * Lets the user search for a nearby BluCon and connect to it through BluConService, and handles
 * Bluetooth PIN requests for it. Attaching binds the service, and onServiceConnected drops any
 * existing connection and registers BluConStatusChangedReceiver. That receiver turns service
 * broadcasts into progress-dialog updates, alerts, search retries and the parent callbacks.
 * Lifecycle methods stop the search and toggle the receiver registration, which
 * mReceiverRegistered tracks. The static members answer pairing requests with a passcode saved by
 * device name in a JSON file in the app files directory, or ask for one in a shared dialog and
 * save it once bonding succeeds.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.BluConBLEHelper;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scan fragment for searching the BluCon around you.
 *
 */
public class ScanFragment extends Fragment {

	/**
	 * Request code shared by the Scan button and the ERROR_BLE_DISABLED branch; onActivityResult
	 * tells the system enable-Bluetooth result apart from REQUEST_PAIRING by it.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_PAIRING = 123;
	/**
	 * Set in onAttach; onCreate, binding and every receiver registration depend on it being
	 * non-null.
	 */
	private Context mAppContext = null;
	private BluConService mService = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Guards registration so the same receiver is not registered twice or unregistered when
	 * absent; onServiceConnected, onServiceDisconnected, onPause and onResume all update it.
	 */
	private boolean mReceiverRegistered = false;
	/**
	 * True only after bindService accepted the request, so bluconServiceUnBind unbinds only a
	 * binding that exists.
	 */
	private boolean mServiceBound = false;
	/**
	 * Static so the static PairingRequest receiver can see whether a passcode dialog is already
	 * showing and avoid opening a second one.
	 */
	static  Dialog passCodeDialog;
	/**
	 * Retry counter for the not-found case, raised by 30 on each retry and reset whenever the
	 * device connects, a reading arrives or a new scan starts.
	 */
	private int seconds = 0;
	/**
	 * Static and assigned in onAttach; every logging call in this class goes through it.
	 */
	private static BluConDataBaseHelper helper;
	protected ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// unregister the update receiver
			LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(BluConStatusChangedReceiver);
			mReceiverRegistered = false;
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Unwraps the binder to reach the running service; the null check below covers a
			// binder that yields no service.
			mService = ((BluConService.BluConServiceBinder) service).getService();

			if (mService == null) {
				helper.addLogEntry("Failed to initialize Bluetooth! Please try again! Service is null");
				Toast.makeText(mAppContext, getString(R.string.failedToInitialize), Toast.LENGTH_LONG).show();
				return;
			}

			// A failed initialize unbinds at once, so later calls see mService as null and
			// scanLeDevice does nothing.
			if (!mService.initialize()) {
				helper.addLogEntry("Failed to initialize Bluetooth! Please try again!");
				Toast.makeText(mAppContext, getString(R.string.failedToInitialize), Toast.LENGTH_LONG).show();
				bluconServiceUnBind();
				return;
			}

			// disconnect to any BluCon device
			if (BluConService.getConnectionState() != BluConService.BluConConnectionState.STATE_DISCONNECTED) {
				helper.addLogEntry("Disconnecting current BluCon...");
				UIUtil.showToastMessage(getActivity(), getString(R.string.disconnectCurrentGlucose));
				mService.disconnect();
			}

			// register the update receiver
			LocalBroadcastManager.getInstance(mAppContext).registerReceiver(BluConStatusChangedReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());
			mReceiverRegistered = true;

		}
	};

	/*
	 * Receives update with the current state of the BluCon service
	 */
	private final BroadcastReceiver BluConStatusChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts that arrive before the service is bound, or after it is lost, are
			// ignored.
			if (intent == null)
				return;

			if (mService == null)
				return;

			switch (intent.getAction()) {

			case "com.ralrobex.champions.ACTION_BLUCON_CONNECTED":

				// Only the dialog message changes here; the dialog stays open until
				// ACTION_READING_AVAILABLE or an error dismisses it.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						seconds = 0;
						if (mProgressDialog != null) {
							helper.addLogEntry("BLUCON Device " + SharedPrefsHelper.getString("ble_device_name", "") + " Successfully connected.");
							mProgressDialog.setMessage(getResources().getString(R.string.connectedTo) + intent.getStringExtra("com.ralrobex.champions.EXTRA_DATA")
									+ getResources().getString(R.string.waitingforData));
						}
					}
				});

				break;

			case "com.ralrobex.champions.ACTION_BLUCON_DISCONNECTED":

				// connection to BluCon has been lost!
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						helper.addLogEntry("BLUCON Device " + SharedPrefsHelper.getString("ble_device_name", "") + " Disconnected.");
						Toast.makeText(mAppContext,getResources().getString(R.string.bluconDisconnected),Toast.LENGTH_LONG).show();
					}
				});

				break;

			case "com.ralrobex.champions.ACTION_READING_AVAILABLE":

				// A reading means the connection is complete, so the progress dialog closes and
				// the parent is told through onSuccessfulConnection.
				seconds = 0;
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				helper.addLogEntry("Reading is available.");
				if (mScanFragmentCallbackInterface != null) {
					mScanFragmentCallbackInterface.onSuccessfulConnection();
				}

				break;

			case "com.ralrobex.champions.ACTION_BLE_ERROR":
				helper.addLogEntry("ACTION_BLE_ERROR");
				// The error kind travels in EXTRA_DATA; an unknown value falls to the empty
				// default branch.
				switch (intent.getStringExtra("com.ralrobex.champions.EXTRA_DATA")) {
				case "com.ralrobex.champions.ERROR_BLUCON_NOT_FOUND":
					// Each not-found report below 360 adds 30 and searches again; starting from 0
					// the value reaches 360 after 12 retries, and the 13th report shows the
					// timeout alert instead of searching.
					if (seconds  == 360) {
						seconds = 0;
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						helper.addLogEntry("BLUCON Device " + SharedPrefsHelper.getString("ble_device_name", "") + " Please try resetting your BluCon and tap on the Scan button again.");
						UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.wearesorry),
								getResources().getString(R.string.bluconTimeout));
					} else {
						seconds  = seconds + 30;
						scanLeDevice(true);
					}
					break;
					case "com.ralrobex.champions.ERROR_BLE_DISABLED":
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						helper.addLogEntry("BLUCON Device " + SharedPrefsHelper.getString("ble_device_name", "") + "Your Bluetooth is disabled.");
						UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.bluetoothDisabled), getResources().getString(R.string.enableIt));
						// Besides the alert, the system enable-Bluetooth prompt is started; its
						// result arrives in onActivityResult under REQUEST_ENABLE_BT.
						Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);

						break;
					case "com.ralrobex.champions.ERROR_CONNECT":

						UIUtil.showToastMessage(getActivity(), getResources().getString(R.string.errorConnecting));
						mService.disconnect();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						helper.addLogEntry("Error connecting to BluCon!");
						break;
					case "com.ralrobex.champions.ERROR_PROTOCOL":
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						mService.disconnect();

						helper.addLogEntry("ERROR_PROTOCOL");
						// EXTRA_CODE defaults to 0 when absent, and
						// BluConBLEHelper.getErrorMessage maps the code to the text shown.
						int errorCode = intent.getIntExtra("com.ralrobex.champions.EXTRA_CODE", 0);

						String errorMessage = BluConBLEHelper.getErrorMessage(mAppContext, errorCode);
						UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.errorOccure), errorMessage);
						break;
					case "com.ralrobex.champions.ERROR_SENSOR_NOT_SUPPORTED":
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}



						UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg),
														getResources().getString(R.string.sensorNotSupported));

						helper.addLogEntry("ERROR_SENSOR_NOT_SUPPORTED");
						break;
					default:
						break;
					}

					break;

				case "com.ralrobex.champions.ACTION_DEVICE_NOT_SUPPORTED":

					UIUtil.showToastMessage(getActivity(), getResources().getString(R.string.deviceNotSupported));
					mService.disconnect();
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					helper.addLogEntry("ACTION_DEVICE_NOT_SUPPORTED");
					break;
				case "com.ralrobex.champions.ACTION_SENSOR_TYPE_RECOGNISE":

					// Shows the sensor type stored in shared preferences, or "None" when nothing
					// is stored.
					UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg),
													SharedPrefsHelper.getString("sensorType", "None"));

					helper.addLogEntry("ACTION_SENSOR_TYPE_RECOGNISE");
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Parent listener for connection success or skip; left null until
		 * setScanFragmentCallbackInterface is called, and every use checks for null.
		 */
		private ScanFragmentCallbackInterface mScanFragmentCallbackInterface = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Relies on onAttach having already set mAppContext and helper; any exception thrown
			// here is only logged.
			super.onCreate(savedInstanceState);

			try {
				// Without the Bluetooth LE system feature the service is not started, and a bottom
				// sheet offers only a return to MainActivity.
				if (!mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					// BLE unsupported
					final BottomSheetDialog bottomSheetDialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_skip_btn);
					bottomSheetDialog.show();
					TextView title = bottomSheetDialog.findViewById(R.id.title);
					title.setText(R.string.titleOtherUser);
					TextView message = bottomSheetDialog.findViewById(R.id.dialogSkipbtn);

					Button ok = bottomSheetDialog.findViewById(R.id.continueDialog);
					ok.setText(R.string.ok);
					message.setText(R.string.ble_not_supported);
					helper.addLogEntry(getString(R.string.ble_not_supported));
					bottomSheetDialog.findViewById(R.id.continueDialog).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mAppContext, MainActivity.class);
							// NEW_TASK is needed because the activity is started from a Context,
							// and CLEAR_TOP returns to an existing MainActivity instance.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mAppContext.startActivity(intent);
							bottomSheetDialog.dismiss();
						}
					});
				} else {
					helper.addLogEntry("Start Blucon service.");
					// Starts the service so it keeps running apart from the binding made in
					// onAttach.
					BluConBLEHelper.startBluConService(mAppContext);
				}

			} catch (Exception ex) {
				helper.addLogError(ex);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View myView = inflater.inflate(R.layout.fragment_connect, container, false);
			final Button buttonScan = (Button) myView.findViewById(R.id.buttonScan);
			TextView textViewSkip = (TextView)myView.findViewById(R.id.textViewSkip);
			textViewSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					helper.addLogEntry("Skip button clicked.");
					if (mScanFragmentCallbackInterface != null) {
						mScanFragmentCallbackInterface.onSkipConnection();
					}
				}
			});
			// scan for devices
			buttonScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// show prominent disclosure
					if (!SharedPrefsHelper.getBoolean("isProminentDisclosureShown", false)) {
						showProminentDisclosureDialog(false);
					} else {
						// With the disclosure already seen but location off, the sheet is shown
						// again and its cancel handler then offers location settings.
						if(UIUtil.isLocationDisabled()) {
							showProminentDisclosureDialog(true);
						} else {
							helper.addLogEntry("Scan Button Clicked.");
							// With Bluetooth off, the enable prompt is shown instead and scanning
							// waits for another tap after the result.
							if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
								scanBLE();
							} else {
							Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
						}
					}
				}
			}});

			setHasOptionsMenu(true);

			return myView;
		}

		private void showProminentDisclosureDialog(final boolean askForLocation) {
			final BottomSheetDialog bottomSheetDialog= UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_prominent_disclosure);
			bottomSheetDialog.show();
			// Only cancelling the sheet, by back press or touching outside, marks the disclosure
			// as shown and leads to the location dialog.
			bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// set has prominent disclosure shown
					SharedPrefsHelper.setBoolean("isProminentDisclosureShown", true);
					if(askForLocation) {
						helper.addLogEntry("Location settings dialog open.");
						new AlertDialog.Builder(mAppContext)
								.setMessage(getString(R.string.locationErrorMsg))
								.setPositiveButton(getString(R.string.openLocationSettings), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										helper.addLogEntry("Open Location settings open.");
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										getActivity().startActivity(intent);
									}
								})
								.setNegativeButton(R.string.cancel, null)
								.show();
					}
				}
			});
		}

		private void scanBLE() {
			// API 22 and lower have no runtime permissions, so the search starts at once; newer
			// levels wait for onRequestPermissionsResult.
			if(Build.VERSION.SDK_INT<=22) {
				helper.addLogEntry("Scan Device.");
				scanLeDevice(true);
				seconds = 0;
				mProgressDialog = ProgressDialog.show(getContext(), getString(R.string.pleaseWait), getString(R.string.scanningBluconAroundYou)+getString(R.string.thisCouldTakeUpto5Minutes));
			} else if (Build.VERSION.SDK_INT>=31) {
				// The request code must match the check in onRequestPermissionsResult, which
				// starts the scan.
				requestPermissions(new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.BLUETOOTH_SCAN,
						Manifest.permission.BLUETOOTH_CONNECT
				},4369);
			} else {
				requestPermissions(new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				},4369);
			}
		}

		/**
		 * Does nothing while no service is bound, so calls from lifecycle methods or retries
		 * before binding are harmless.
		 */
		private void scanLeDevice(boolean enable) {
			if (mService != null) {
				if (enable) {
					helper.addLogEntry("Start Searching BLE.");
					mService.searchForBluCons();
				} else {
					helper.addLogEntry("Stop Searching BLE.");
					mService.stopSearchingForBluCons();
				}
			}
		}

		private boolean bluconServiceBind() {
			// bind to the BluCon service
			Intent gattServiceIntent = new Intent(getActivity(), BluConService.class);
			// BIND_AUTO_CREATE creates the service if it is not running; a refused bind shows a
			// toast and leaves mServiceBound false.
			if (!mAppContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
				Toast.makeText(mAppContext, getString(R.string.failedToInitialize), Toast.LENGTH_LONG).show();
				return false;
			}
			mServiceBound = true;
			return true;
		}

		private void bluconServiceUnBind() {
			// service should only be unbound through here
			if (mServiceBound) {
				mAppContext.unbindService(mServiceConnection);
				mServiceBound = false;
			}
			mService = null;
		}

		@Override
		public void onAttach(Context context)
		{
			super.onAttach(context);
			// Stored before binding because bluconServiceBind binds through this context.
			mAppContext = context;
			// bind BluConService
			bluconServiceBind();
			helper = BluConDataBaseHelper.getInstance();
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// unbind the BluConService
			bluconServiceUnBind();
		}

		@Override
		public void onPause() {
			super.onPause();

			// Stops broadcast handling while the fragment is not in front; onResume registers it
			// again.
			if ((mService != null) && mReceiverRegistered) {
				// unregister the BLE receiver
				LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(BluConStatusChangedReceiver);
				mReceiverRegistered = false;
			}

			// Any running search is stopped and the progress dialog closed, so a scan never
			// continues in the background from here.
			scanLeDevice(false);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// Registers again only when a service is bound and registration was dropped, for
			// example by onPause.
			if ((mService != null) && (!mReceiverRegistered)) {
				// register the BLE receiver
				LocalBroadcastManager.getInstance(mAppContext).registerReceiver(BluConStatusChangedReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());
				mReceiverRegistered = true;
			}
		}

		@Override
		public void onStop() {
			super.onStop();

			if (mService != null) {
				scanLeDevice(false);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (requestCode == 4369) {
				// Counts as granted only if the result array is non-empty and every entry is
				// granted; an interrupted request returns an empty array and is treated as
				// refused.
				boolean granted = grantResults.length > 0;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
					}
				}
				if (!granted) {
					helper.addLogEntry("Scan permissions not granted.");
					return;
				}

				// Starts the search and then shows the same progress dialog as the API 22 path; a
				// failure to show the dialog is logged and the search keeps running.
				scanLeDevice(true);
				try {
					helper.addLogEntry("Scan Device for 5 minutes.");
					mProgressDialog = ProgressDialog
							.show(getContext(), getString(R.string.pleaseWait), getString(R.string.scanningBluconAroundYou)+ getString(R.string.thisCouldTakeUpto5Minutes));
				} catch (Exception ex) {
					helper.addLogError(ex);
				}
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Registers DevicePairingHandler on the context so bond-state changes after pairing
			// reach this fragment.
			if (requestCode == REQUEST_PAIRING) {
				try {
					helper.addLogEntry("Pairing Request for Device.");
					DevicePairingHandler pairingRequest = new DevicePairingHandler();
					IntentFilter filter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
					mAppContext.registerReceiver(pairingRequest, filter);
				} catch (Exception ex) {
					helper.addLogError(ex);
				}

				return;
			} else if (requestCode == REQUEST_ENABLE_BT) {
				// A refused enable request only reports it; otherwise the fragment checks GPS and
				// may point the user to location settings, and in both cases scanning needs
				// another Scan tap.
				if (resultCode != Activity.RESULT_OK) {
					helper.addLogEntry("Problem turning Bluetooth on!");
					UIUtil.showToastMessage(getActivity(), getString(R.string.problemTurningBluetoothOn));
					return;
				} else {
					UIUtil.showToastMessage(getActivity(), getString(R.string.bluetoothTurnedOn));
					helper.addLogEntry("Bluetooth has been turned on!");
					LocationManager lm = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);

					try {
						// Only the GPS provider is checked; if the location manager call throws,
						// the error is logged and no dialog is shown.
						if(!(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
							helper.addLogEntry("Please enable location services.");
							AlertDialog.Builder builder = new AlertDialog.Builder(mAppContext);
							builder.setTitle(getString(R.string.locationServiceNotActive));
							builder.setMessage(getString(R.string.pleaseEnableLocationService));
							builder.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											// NEW_TASK is set because the settings screen is
											// started from the stored Context.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mAppContext.startActivity(intent);
										}
									});
							builder.show();
						}
					} catch (Exception ex) {
						helper.addLogError(ex);
					}

				}
			}
		}

		// set callback interface
		public void setScanFragmentCallbackInterface(ScanFragmentCallbackInterface scanFragmentCallbackInterface) {
			mScanFragmentCallbackInterface = scanFragmentCallbackInterface;
		}

		// callback from ScanFragment to pass messages to parent activity
		public interface ScanFragmentCallbackInterface {
			/**
			 * Called on ACTION_READING_AVAILABLE and when a bond reaches BOND_BONDED.
			 */
			void onSuccessfulConnection();
			void onSkipConnection();
		}

		public class DevicePairingHandler extends BroadcastReceiver
		{
			public DevicePairingHandler()
			{
			}

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Reads the device from the bond-state broadcast and reacts to its current bond
				// state.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				switch (device.getBondState())
				{
					case BluetoothDevice.BOND_BONDED:
						helper.addLogEntry("BOND_BONDED onSuccessfulConnection.");
						if (mScanFragmentCallbackInterface != null) {
							mScanFragmentCallbackInterface.onSuccessfulConnection();
						}
						break;
					case BluetoothDevice.BOND_BONDING:
						helper.addLogEntry("BOND_BONDING");
						break;
					// A lost or refused bond closes the service connection, if a service is still
					// bound.
					case BluetoothDevice.BOND_NONE:
						if (mService!=null){
							helper.addLogEntry("BOND_NONE service disconnect");
							mService.disconnect();
						}
						break;
					default:
						break;
				}
			}
		}
	/**
	 * Static receiver for system pairing requests; it uses only static members, so it does not
	 * need a fragment instance.
	 */
	public static class PairingRequest extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
				try {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Passcodes are looked up by device name, case-insensitively; an empty result
					// means none is saved.
					String pin = getBluConDeviceDataPassCode(device.getName());

					if (!(pin.equalsIgnoreCase(""))) {
						// The saved passcode is sent as UTF-8 bytes through setPin without asking
						// the user.
						byte[] pinBytes = pin.getBytes("UTF-8");
						device.setPin(pinBytes);
					} else {
						// A dialog already on screen is left open instead of stacking a second one
						// for repeated requests.
						if (!(passCodeDialog != null && passCodeDialog.isShowing())) {
							openPasscodeDialog(context,device);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private static void openPasscodeDialog(Context context,final BluetoothDevice device) {
		// The application context is kept for the bond receiver so it can outlive the dialog
		// context.
		final Context appContext = context.getApplicationContext();
		passCodeDialog = new Dialog (context, android.R.style.Theme_Dialog);
		passCodeDialog.setContentView(R.layout.dialog_device_data);
		passCodeDialog.show();
		Button saveData = passCodeDialog.findViewById(R.id.saveData);
		final EditText edtPassCode = passCodeDialog.findViewById(R.id.edtPassCode);
		TextView deviceNo = passCodeDialog.findViewById(R.id.deviceNo);
		deviceNo.setText("Blucon : "+device.getName());
		saveData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String password = edtPassCode.getText().toString();
					byte[] pinBytes = password.getBytes("UTF-8");
					// setPin returning false skips the bond listener, so the entered passcode is
					// not saved.
					if (device.setPin(pinBytes)) {
						appContext.registerReceiver(new BroadcastReceiver() {
							@Override
							public void onReceive(Context c, Intent i) {
								BluetoothDevice bondDevice = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
								// Bond broadcasts for other devices are ignored by comparing
								// hardware addresses.
								if (bondDevice == null || !bondDevice.getAddress().equals(device.getAddress())) {
									return;
								}
								int state = i.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
								// The passcode is stored only after the bond completes, so the
								// next PAIRING_REQUEST for this name can answer automatically.
								if (state == BluetoothDevice.BOND_BONDED) {
									writeToFile(device.getName(),password);
								}
								// The listener stays registered while bonding is in progress and
								// removes itself once the state becomes bonded or none.
								if (state != BluetoothDevice.BOND_BONDING) {
									appContext.unregisterReceiver(this);
								}
							}
						}, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog closes after every save tap, whether or not the PIN was accepted.
				passCodeDialog.dismiss();
			}
		});

	}

	/**
	 * Appends one entry holding device name, passcode and time to the JSON array in the file, then
	 * rewrites the whole file.
	 */
	private static void writeToFile(String deviceNo, String passCode) {
		try {
			JSONArray jsonArray;
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("deviceNo",deviceNo);
			jsonObject.addProperty("passcode",passCode);
			jsonObject.addProperty("timeStamp",System.currentTimeMillis());
			String jsonFromFile = readFromFile();
			// A missing or empty file reads as an empty string and becomes an empty array, so the
			// first save creates a one-element array.
			if (jsonFromFile.equalsIgnoreCase("")){
				jsonFromFile = "[]";
			}
			// Content that is not a valid JSON array throws here; the exception is printed and the
			// file is left unchanged.
			jsonArray= new JSONArray(jsonFromFile);
			jsonArray.put(jsonObject);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(MyApplication.appContext.getFilesDir(), "Champions_do_not_delete.txt")));
			outputStreamWriter.write(jsonArray.toString());
			outputStreamWriter.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Each line gets a leading newline, so stored text begins with one; a missing or unreadable
	 * file returns an empty string.
	 */
	private static String readFromFile() {
		String str="";
		try {
			InputStream inputStream = new FileInputStream(new File(MyApplication.appContext.getFilesDir(), "Champions_do_not_delete.txt"));
			InputStreamReader inputStreamReader =  new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader );
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();
			while ( (receiveString = bufferedReader.readLine()) != null ) {
				stringBuilder.append("\n").append(receiveString);
			}
			inputStream.close();
			str = stringBuilder.toString();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Returns the passcode of the first entry whose name matches, ignoring case; with duplicate
	 * names the oldest saved entry wins, since writeToFile appends.
	 */
	public static String getBluConDeviceDataPassCode(String deviceNo){
		String str = readFromFile();
		try {
			JSONArray jsonArray;
			// Text that UIUtil.isJSON rejects, including the empty string from a missing file,
			// gives an empty result.
			if(UIUtil.isJSON(str)) {
				jsonArray = new JSONArray(str);
				for (int i = 0; i< jsonArray.length(); i++){
					// Each element is read as text and parsed again into a JSONObject before its
					// deviceNo is compared.
					JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
					if (jsonObject.getString("deviceNo").equalsIgnoreCase(deviceNo)){
						return jsonObject.getString("passcode");
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// An empty string tells PairingRequest to ask the user through the passcode dialog.
		return "";
	}
}
