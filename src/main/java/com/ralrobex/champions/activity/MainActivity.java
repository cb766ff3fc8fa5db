/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one content frame whose fragment
 * is chosen by an integer page tag. Drawer items, toolbar icons, back presses and fragment
 * callbacks set CURRENT_TAG and then call loadHomeFragment, which either lets the drawer close and
 * reload through onDrawerClosed or posts a fragment replace itself; each fragment is tagged with
 * its number, so a page already shown is not rebuilt. Connection, battery and error broadcasts
 * from the Bluetooth service update toolbar icons and drawer titles, and connect or disconnect
 * events restart the activity. It also checks the stored login token on creation, runs Firebase
 * phone-number verification through sendOtp and VerifyOTP, and offers sound, snooze and disconnect
 * dialogs.
 */
package com.ralrobex.champions.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.fragments.AboutFragment;
import com.ralrobex.champions.fragments.ActivityFragment;
import com.ralrobex.champions.fragments.AlarmSettingsFragment;
import com.ralrobex.champions.fragments.DiaBuddyFragment;
import com.ralrobex.champions.fragments.DiaBuddyProfileFragment;
import com.ralrobex.champions.fragments.FoodInsightsFragment;
import com.ralrobex.champions.fragments.HeartRateFragment;
import com.ralrobex.champions.fragments.HelpFragment;
import com.ralrobex.champions.fragments.HistoryFragment;
import com.ralrobex.champions.fragments.HomePageFragment;
import com.ralrobex.champions.fragments.InviteCaregiverFragment;
import com.ralrobex.champions.fragments.NewNoteFragment;
import com.ralrobex.champions.fragments.NoteFragment;
import com.ralrobex.champions.fragments.NotificationSettingsFragment;
import com.ralrobex.champions.fragments.PlansFragment;
import com.ralrobex.champions.fragments.ProfileFragment;
import com.ralrobex.champions.fragments.ReportsFragment;
import com.ralrobex.champions.fragments.ScanFragment;
import com.ralrobex.champions.fragments.SensorFragment;
import com.ralrobex.champions.fragments.SettingsFragment;
import com.ralrobex.champions.fragments.ShareFragment;
import com.ralrobex.champions.fragments.TestAlgorithmFragment;
import com.ralrobex.champions.oopalgorithm.OopFragment;
import com.ralrobex.champions.receiver.BlueToothReceiver;
import com.ralrobex.champions.receiver.SnoozeBroadcast;
import com.ralrobex.champions.receiver.stopVoiceAlertBroadcast;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.service.StickyService;
import com.ralrobex.champions.utility.BluConBLEHelper;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Receives the result of the token check started in onCreate through the success and failure
 * callbacks of OnTaskComplition, which tell replies apart by the method name string handed to the
 * request task.
 */
public class MainActivity extends AppCompatActivity implements OnTaskComplition {
    /**
     * Method name sent with the token request; success and failure compare the method argument
     * against it to pick their branch.
     */
    private final static String TOKEN_VALIDATE_METHOD = "validateToken";
    private DrawerLayout drawer;
    private static final String API_TAG_POST_ACTIVITY = "postReading";
    /**
     * Number of the page to show, read by the switch in getHomeFragment. It is public and static,
     * so it outlives the instance that set it; onCreate resets it to 0 on a fresh start, which is
     * why the restart after a connect or disconnect always lands on the home page.
     */
    public static int CURRENT_TAG = 0;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private Menu mMenu;
    private BluConDataBaseHelper helper;
    private BlueToothReceiver blueToothReceiver;
    FirebaseAuth auth;                          //Firebase auth object
    /**
     * Verification id saved by onCodeSent; VerifyOTP pairs it with the typed code, so a code can
     * only be checked after sendOtp has reached that callback.
     */
    private String verificationCode;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    CircularImageView img_profile;
    /**
     * Set false when a code is requested and true only after a successful sign-in with the
     * credential.
     */
    boolean isVerified = false;

    /**
     * Application context, kept so the sign-out path can stop the service after this activity has
     * already been told to finish.
     */
    private Context mAppContext = null;
    /**
     * Reloads the home page when the wear app asks for it
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered from onCreate to onDestroy, so it works even while the activity is
            // paused, unlike the status receiver. With tag 0 the home page is rebuilt only if no
            // fragment tagged "0" is present; otherwise the drawer is just closed.
            CURRENT_TAG = 0;
            loadHomeFragment();
        }
    };


    /**
     * Last battery code reported. It is static, so the level survives the activity restart done
     * after each connect, and it is stored even when the menu does not exist yet so
     * onBluConConnected can draw it later.
     */
    public static int mBluconBatteryStatus;

    /**
     * Board cast receiver to check the blucon connection status
     */
    private final BroadcastReceiver BluConStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only between onResume and onPause, so events sent while the activity is
            // in the background are not seen here; onResume calls updateUI to catch up. An intent
            // carries one action, so it matches at most one of the branches below.
            final String action = intent.getAction();

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLUCON_CONNECTED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a bonded device counts as connected; otherwise nothing changes.
                            // If the service instance or its GATT is not set, the exception is
                            // caught below, logged, and the screen stays as it is.
                            if (BluConService.instance.mBluetoothGatt.getDevice().getBondState()
                                    == BluetoothDevice.BOND_BONDED) {
                                onBluConConnected();
                                // Restarting with the same intent builds a fresh instance; its
                                // onCreate sees no saved state, resets the tag to 0 and loads the
                                // home page, so every view is rebuilt for the new connection
                                // state.
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            helper.addLogError(ex);
                        }
                    }
                });
            }

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLUCON_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Clears the flag that success sets when a postReading reply says
                            // ADDED.
                            SharedPrefsHelper.setBoolean("disconnect_post_api_call", false); // reset
                            helper.addLogEntry("BLUCON Device " + SharedPrefsHelper.getString("ble_device_name","") + " Disconnected.");
                            onBluConDisconnected();
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        } catch (Exception ex) {
                            helper.addLogError(ex);
                        }
                    }
                });
            }
            action.equalsIgnoreCase("com.ralrobex.champions.ACTION_READING_AVAILABLE");

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BATTERY_STATUS_CHANGED")) {
                // A missing extra defaults to 170, which updateBatteryStatus draws as a full
                // battery.
                mBluconBatteryStatus = intent.getIntExtra("com.ralrobex.champions.EXTRA_DATA", 170);
                updateBatteryStatus(mBluconBatteryStatus);
            }

            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLE_ERROR")) {
                final String error = intent.getStringExtra("com.ralrobex.champions.EXTRA_DATA");
                // Maps the error string to a code: 0 for connect, 1 for device not found, 2 for
                // Bluetooth disabled, 3 for protocol and -1 for anything else. Only code 2
                // produces visible feedback; the other codes leave the screen unchanged.
                int errorCode = -1;
                switch (error) {
                    case "com.ralrobex.champions.ERROR_BLE_DISABLED":
                        errorCode = 2;
                        break;
                    case "com.ralrobex.champions.ERROR_BLUCON_NOT_FOUND":
                        errorCode = 1;
                        break;
                    case "com.ralrobex.champions.ERROR_CONNECT":
                        errorCode = 0;
                        break;
                    case "com.ralrobex.champions.ERROR_PROTOCOL":
                        errorCode = 3;
                        break;
                    default:
                }
                switch (errorCode) {
                    case 2:
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.bluetoothDisabledMsg),Toast.LENGTH_LONG).show();
                        break;
                }
            }

            // Shown each time the service reports the device as unsupported; no state or icon
            // changes with it.
            if (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_DEVICE_NOT_SUPPORTED")) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.deviceNotSupportedMsg),Toast.LENGTH_LONG).show();
            }
        }
    };

    /*============================= LifeCycle ==========================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The connectivity receiver registered here lives until onDestroy, while the status
        // receiver follows onResume and onPause.
        super.onCreate(savedInstanceState);

        blueToothReceiver = new BlueToothReceiver();
        helper = BluConDataBaseHelper.getInstance();

        // Listens for the system connectivity-change broadcast; onDestroy unregisters it when
        // blueToothReceiver is set.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(blueToothReceiver, filter);

        // setup the layout
        setContentView(R.layout.activity_main);
        // setting the context

        mAppContext = this.getApplicationContext();

        //FormEncodingBuilder is a Request Body
        RequestBody formBody = new FormEncodingBuilder()
                .add("email", SharedPrefsHelper.getEmail())
                .add("token", SharedPrefsHelper.getLoginToken())
                .build();

        // Validating token
        new HttpsRequestTask(this, false, this, TOKEN_VALIDATE_METHOD, formBody).execute();

        // The email and token posted above are checked asynchronously; the reply arrives later in
        // success or failure, so nothing below waits for it.
        String mFirstName = SharedPrefsHelper.getFirstName();
        String mLastName = SharedPrefsHelper.getLastName();

        // Get the toolbar and set it a Action bar
        toolbar = findViewById(R.id.tool_bar_main_page);
        // The toolbar and the drawer must be looked up before setUpNavigationView, which builds
        // the drawer toggle from both.
        setSupportActionBar(toolbar);

        // Get the Drawer layout
        drawer = findViewById(R.id.drawer_layout);

        // Get the navigation view
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        // Header view 0 holds the name and picture views that are filled in below.
        View headerView = navigationView.getHeaderView(0);
        setUpNavigationView();


        TextView name = headerView.findViewById(R.id.name);
        img_profile = headerView.findViewById(R.id.img_profile);

        // The profile entry is shown only when at least one of the first or last name is stored.
        if (SharedPrefsHelper.getFirstName().isEmpty() && SharedPrefsHelper.getLastName().isEmpty()) {
            navigationView.getMenu().findItem(R.id.nav_profile).setVisible(false);
        } else {
        navigationView.getMenu().findItem(R.id.nav_profile).setVisible(true);}

        // With no stored user id the sign-out entry is retitled to sign in; its handler is
        // unchanged, so tapping it still runs the sign-out branch and opens the login screen.
        if (SharedPrefsHelper.getString("user_id", "").equals(""))
        {
            navigationView.getMenu().findItem(R.id.nav_signout).setTitle(getResources().getString(R.string.signIn));
        }
        // img_profile must be assigned before this call, which sets its bitmap.
        updateProfilePicture();
        // An empty first name shows the guest string; an empty last name still leaves the joining
        // space, so a first name alone is shown with a trailing space.
        name.setText((mFirstName.isEmpty() ? getResources().getString(R.string.guest) : mFirstName) + " " + (mLastName.isEmpty() ? "" : mLastName));


        // When the activity is recreated from saved state, the fragment manager restores the shown
        // fragment itself, so only a fresh start loads the home page here.
        if (savedInstanceState == null) {
            CURRENT_TAG = 0;
            loadHomeFragment();
        }

        // Counterpart of the unregister in onDestroy; the wear reload request is heard for the
        // whole life of this instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.ralrobex.champions.wear.reload.home"));


    }

    /**
     * Reads a Base64 picture from preferences and decodes it into the header image; a null value,
     * an empty string or the text "null" fall back to the default image. Called from onCreate and
     * public, so it can be run again to refresh the header.
     */
    public void updateProfilePicture() {
        String img = SharedPrefsHelper.getString("profile_picture", "");
        if (img == null || img.equalsIgnoreCase("") || img.equalsIgnoreCase("null")) {
            img_profile.setImageBitmap(UIUtil.getDefaultImage(this));
        } else {
            img_profile.setImageBitmap(UIUtil.base64toImage(img));
        }
    }

    /**
     * Firebase which is used for phone no verification starts here.
     *
     * @param phoneNoVerifyWarning
     * @param OTPLayout
     */
    private void StartFirebaseLogin(TextView phoneNoVerifyWarning, LinearLayout OTPLayout) {
        // Builds fresh callbacks on every call, so each sendOtp uses callbacks bound to the
        // warning text and OTP row passed with that call.
        auth = FirebaseAuth.getInstance();
        mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase can complete verification without the user typing a code; the
                // credential it hands over is then signed in directly.
                Toast.makeText(MainActivity.this, "verification completed", Toast.LENGTH_SHORT).show();
                signInWithPhoneAuthCredential(credential, phoneNoVerifyWarning, OTPLayout);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Toast.makeText(MainActivity.this, "verification failed", Toast.LENGTH_SHORT).show();
                // Only invalid-number and quota errors get a snackbar; any other failure shows
                // just the toast.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Snackbar.make(findViewById(android.R.id.content), "Invalid phone number.", Snackbar.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                super.onCodeSent(verificationId, token);
                // Stored for VerifyOTP; a later code request replaces it, so only the newest id is
                // kept.
                verificationCode = verificationId;
                Toast.makeText(MainActivity.this, "Code sent", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Must run before VerifyOTP, because it creates auth and the callbacks both rely on. The
     * number is passed on unchanged, and Firebase waits up to 60 seconds for automatic retrieval
     * of the code.
     */
    public void sendOtp(String phoneNo, TextView phoneNoVerifyWarning, LinearLayout OTPLayout) {
        StartFirebaseLogin(phoneNoVerifyWarning, OTPLayout);
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(auth)
                        .setPhoneNumber(phoneNo)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallback)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
        // isVerified drops back to false as soon as a new code is requested, although the stored
        // dbPhoneVerified flag keeps its old value until the next sign-in result.
        isVerified = false;
    }

    /**
     * Any exception while building the credential or starting the sign-in is shown as a wrong-code
     * toast; calling this before sendOtp leaves auth unset, and that exception is caught here too.
     * A code that Firebase rejects later is handled in signInWithPhoneAuthCredential instead.
     */
    public void VerifyOTP(String OTP, TextView phoneNoVerifyWarning, LinearLayout OTPLayout) {
        try {
            PhoneAuthCredential cred = PhoneAuthProvider.getCredential(verificationCode, OTP);
            signInWithPhoneAuthCredential(cred, phoneNoVerifyWarning, OTPLayout);
        } catch (Exception e) {
            Toast.makeText(this, "Wrong OTP: " + OTP, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The completion listener is bound to this activity, so the Tasks API removes it when the
     * activity stops and the views are not touched after that. Both outcomes write
     * dbPhoneVerified, so the preference reflects the last attempt.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential, TextView phoneNoVerifyWarning, LinearLayout OTPLayout) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            helper.addLogEntry("signInWithCredential:success");

                            task.getResult().getUser();
                            // The field and the dbPhoneVerified preference are set together, and
                            // the OTP entry row is hidden once the number is confirmed.
                            isVerified = true;
                            // Update UI
                            phoneNoVerifyWarning.setText(getResources().getString(R.string.phoneNoVerified));
                            OTPLayout.setVisibility(View.GONE);
                            SharedPrefsHelper.setBoolean("dbPhoneVerified", true);

                        } else {
                            helper.addLogError(task.getException());

                            // Sign in failed, display a message and update the UI
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                helper.addLogEntry("Invalid Code OTP verification.");
                            }
                            // Update UI
                            isVerified = false;
                            // The OTP row stays visible on failure, so another code can be typed
                            // and sent to VerifyOTP.
                            phoneNoVerifyWarning.setText(getResources().getString(R.string.incorrectOtp));

                            SharedPrefsHelper.setBoolean("dbPhoneVerified", false);
                        }
                    }
                });
    }

    /**
     * Firebase which is used for phone no verification ends here.
     */

    @Override
    protected void onPause() {
        // Pairs with the register in onResume, so the status receiver is never registered twice.
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(BluConStatusChangedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering and refreshing go together because local broadcasts sent while paused are
        // not queued; updateUI rereads the connection state from the service helper.
        try {
            // Register for broadcast update BluConService
            LocalBroadcastManager.getInstance(this).registerReceiver(BluConStatusChangedReceiver,
                    BluConBLEHelper.makeBluConUpdateIntentFilter());

            // Update the UI
            updateUI();
        } catch (Exception ex) {
            helper.addLogError(ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the connectivity receiver and the wear reload receiver registered in onCreate.
        super.onDestroy();

        if (blueToothReceiver != null) {
            unregisterReceiver(blueToothReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Records the connected state, cancels notification 1004 and, when the reading alert flag is
     * set, 888, then switches the toolbar and drawer to their connected form. The preference is
     * written before the menu check, so it is stored even if the options menu has not been created
     * yet.
     */
    private void onBluConConnected() {
        try {
            SharedPrefsHelper.setBoolean("blucon_connection_state", true);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1004);
            if (SharedPrefsHelper.getBoolean("isReadingAlertReceiver", false)) {
                mNotificationManager.cancel(888);
            }

            // mMenu exists only after onCreateOptionsMenu; until then the icon work is skipped,
            // and onPrepareOptionsMenu redoes it through updateUI.
            if (mMenu == null || navigationView == null) return;

            // Update the blucon icon
            MenuItem item = mMenu.findItem(R.id.mainPageMenuItemBluConIcon);
            if (item != null)
                item.setIcon(R.mipmap.blu_con_status_connected);

            //Set and show the battery icon
            item = mMenu.findItem(R.id.mainPageItemBatteryIcon);
            if (item != null) {
                item.setEnabled(true);
                item.setVisible(true);
            }

            // Enable and update the battery status
            updateBatteryStatus(mBluconBatteryStatus);

            // The drawer title set here is what the connect item and the toolbar icon compare
            // against to choose between opening the scan page and confirming a disconnect.
            item = navigationView.getMenu().findItem(R.id.nav_connect_blucon);
            if (item != null)
                item.setTitle(R.string.nav_disconnect_blucon);
        } catch (Exception ex) {
            helper.addLogError(ex);
        }
    }

    /**
     * Resets the warningDialog preference, shows the broken-link icon, hides and disables the
     * battery icon, retitles the drawer item to connect and stops StickyService. The service stop
     * comes after the menu check, so it runs only once the options menu exists.
     */
    private void onBluConDisconnected() {
        try {
            SharedPrefsHelper.setBoolean("warningDialog", false);

            if (mMenu == null || navigationView == null) return;

            // Update the blucon icon
            MenuItem item = mMenu.findItem(R.id.mainPageMenuItemBluConIcon);
            if (item != null)
                item.setIcon(R.mipmap.blu_con_status_broken);

            //hide the battery icon
            item = mMenu.findItem(R.id.mainPageItemBatteryIcon);
            if (item != null) {
                item.setEnabled(false);
                item.setVisible(false);
            }

            item = navigationView.getMenu().findItem(R.id.nav_connect_blucon);
            if (item != null)
                item.setTitle(R.string.nav_connect_blucon);

            item = navigationView.getMenu().findItem(R.id.nav_test_algo);
            item = navigationView.getMenu().findItem(R.id.nav_oopAlgo);
            Intent stickyService = new Intent(this, StickyService.class);
            stopService(stickyService);
        } catch (Exception ex) {
            helper.addLogError(ex);
        }
    }

    /**
     * Picks the speech icon from the sound preference; without a menu it does nothing, and
     * onCreateOptionsMenu calls it again once the menu exists.
     */
    public void setSpeechIcon() {
        // Update Speech Icon according to the sound setting
        int resoucrceID = R.mipmap.speech_off;
        if (SharedPrefsHelper.isSoundOn()) {
            resoucrceID = R.mipmap.speech_on;
        }

        if (mMenu != null)
            mMenu.findItem(R.id.mainPageMenuItemSpeechIcon).setIcon(resoucrceID);
    }

    /**
     * Set the toolbar title
     *
     * @param title
     */
    private void setToolbarTitle(String title) {
        // Set the Action bar title according to the page
        ((TextView) toolbar.findViewById(R.id.main_page_toolbar_title)).setText(title);
        // Every title change also refreshes the speech icon, so it follows the sound setting on
        // each page switch.
        setSpeechIcon();
    }

    /**
     * Update and take the new fragment tag and reload the fragment
     *
     * @param tag
     */
    public void loadCurrentFragment(int tag) {
        // update the CUR_TAB
        invalidateOptionsMenu();

        // The tag is stored before posting, and the runnable reads CURRENT_TAG when it runs rather
        // than the argument; if another call changes the tag first, the later page is the one
        // built. invalidateOptionsMenu above makes the system call onPrepareOptionsMenu, which
        // reruns updateUI for the icons.
        CURRENT_TAG = tag;

        // A Handler made on the main thread posts to its looper, so the fragment replace runs
        // after the current event, such as a drawer click, has finished.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getHomeFragment(CURRENT_TAG);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is tagged with its page number as a string, for example "2" for
                // history; loadHomeFragment and onDrawerClosed look it up by that tag to avoid
                // rebuilding a page already on screen.
                fragmentTransaction.replace(R.id.frameLayoutHomePage, fragment, String.valueOf(CURRENT_TAG));
                // Allowing state loss lets the replace go through even if the activity state was
                // saved before the posted runnable ran, instead of throwing.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Set the new fragment based on the current tag
     */
    private void loadHomeFragment() {
        // selecting appropriate nav menu item
        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer

        // Find if there is any earlier fragment and handel this here
        if (getSupportFragmentManager().findFragmentByTag(String.valueOf(CURRENT_TAG)) != null) {
            drawer.closeDrawers();
            return;
        }

        // With the drawer open, the load is left to onDrawerClosed. Example: choosing history sets
        // tag 2, the drawer closes, onDrawerClosed finds no fragment "2" and calls
        // loadCurrentFragment(2); with the drawer already shut the page is loaded at once.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            // Load the fragment based on current tag
            loadCurrentFragment(CURRENT_TAG);
        }
    }

    /**
     * Maps a page number to a new fragment and logs the choice; some cases also set the toolbar
     * title, others keep the title the caller set. Any number without a case, including negatives,
     * gives the home page. It runs inside the posted runnable on the main thread, so setting the
     * title here is allowed.
     */
    private Fragment getHomeFragment(int currentTag) {
        switch (currentTag) {

            case 0:
                // Main page
                helper.addLogEntry("Main Activity: getHomeFragment: Home Page");
                setToolbarTitle(getString(R.string.blu_con_home_page_title));
                return new HomePageFragment();

            case 1:
                // CONNECT TO BLUCON
                helper.addLogEntry("Main Activity: getHomeFragment: Scan Fragment");
                ScanFragment scanFragment = new ScanFragment();
                // Both outcomes of the scan page lead back to home. runOnUiThread runs the step at
                // once when already on the main thread and posts it otherwise.
                scanFragment.setScanFragmentCallbackInterface(new ScanFragment.ScanFragmentCallbackInterface() {
                    @Override
                    public void onSkipConnection() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CURRENT_TAG = 0;
                                setToolbarTitle(getString(R.string.blu_con_home_page_title));
                                loadHomeFragment();
                            }
                        });
                    }

                    @Override
                    public void onSuccessfulConnection() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CURRENT_TAG = 0;
                                setToolbarTitle(getString(R.string.blu_con_home_page_title));
                                loadHomeFragment();
                            }
                        });
                    }
                });
                return scanFragment;

            case 2:
                // Blucon history
                helper.addLogEntry("Main Activity: getHomeFragment: History Fragment");
                return new HistoryFragment();

            case 3:
                // Settings
                helper.addLogEntry("Main Activity: getHomeFragment: Settings Fragment");
                return new SettingsFragment();

            case 4:
                //Help
                helper.addLogEntry("Main Activity: getHomeFragment: Help Fragment");
                return new HelpFragment();

            case 5:
                // About
                helper.addLogEntry("Main Activity: getHomeFragment: About Fragment");
                return new AboutFragment();

            case 6:
                // Subscription Plans
                helper.addLogEntry("Main Activity: getHomeFragment: Plans Fragment");
                PlansFragment plansFragment = new PlansFragment();
                // The back button of the plans page returns to home in the same way as the scan
                // callbacks.
                plansFragment.setPlansCallbackInterface(new PlansFragment.PlansCallbackInterface() {
                    @Override
                    public void onBackButtonPressed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CURRENT_TAG = 0;
                                setToolbarTitle(getString(R.string.blu_con_home_page_title));
                                loadHomeFragment();
                            }
                        });
                    }
                });
                return plansFragment;

            case 7:
                // Sign out fragment
                helper.addLogEntry("Main Activity: getHomeFragment: Sign out clicked.");
                return null;

            case 8:
                helper.addLogEntry("Main Activity: getHomeFragment: Note Fragment");
                setToolbarTitle(getResources().getString(R.string.notes));
                return new NoteFragment();

            case 9:
                helper.addLogEntry("Main Activity: getHomeFragment: Invite Caregiver Fragment");
                return new InviteCaregiverFragment();

            case 10:
                helper.addLogEntry("Main Activity: getHomeFragment: Reports Fragment");
                return new ReportsFragment();

            case 11:
                helper.addLogEntry("Main Activity: getHomeFragment: New Note Fragment");
                setToolbarTitle(getResources().getString(R.string.notes));
                return new NewNoteFragment();

            case 12:
                helper.addLogEntry("Main Activity: getHomeFragment: Alarms settings Fragment");
                setToolbarTitle(getString(R.string.bgAlarmTitle));
                return new AlarmSettingsFragment();

            case 13:
                helper.addLogEntry("Main Activity: getHomeFragment: Text Notification Fragment");
                setToolbarTitle(getString(R.string.textNotification));
                return new NotificationSettingsFragment();

            case 14:
                helper.addLogEntry("Main Activity: getHomeFragment: Share Fragment");
                setToolbarTitle(getString(R.string.share));
                return new ShareFragment();

            case 15:
                helper.addLogEntry("Main Activity: getHomeFragment: OOP Algo Fragment");
                setToolbarTitle("OOP");
                return new OopFragment();

            case 16:
                helper.addLogEntry("Main Activity: getHomeFragment: Food Insights Fragment");
                return new FoodInsightsFragment();

            case 17:
                helper.addLogEntry("Main Activity: getHomeFragment: Profile Fragment");
                return new ProfileFragment();

            case 18:
                helper.addLogEntry("Main Activity: getHomeFragment: Diabuddy Fragment");
                setToolbarTitle(getResources().getString(R.string.champions));
                return new DiaBuddyFragment();

            case 19:
                helper.addLogEntry("Main Activity: getHomeFragment: Diabuddy Profile Fragment");
                setToolbarTitle(getResources().getString(R.string.diaBuddyProfile));
                return new DiaBuddyProfileFragment();

            case 20:
                helper.addLogEntry("Main Activity: getHomeFragment: Test Algorithm Fragment");
                setToolbarTitle("Test Algorithm");
                return new TestAlgorithmFragment();

            case 21:
                helper.addLogEntry("Main Activity: getHomeFragment: Activity Fragment");
                return new ActivityFragment();

            case 22:
                helper.addLogEntry("Main Activity: getHomeFragment: Heart Rate Fragment");
                return new HeartRateFragment();

            case 23:
                helper.addLogEntry("Main Activity: getHomeFragment: About Fragment");
                return new SensorFragment();

            default:
                helper.addLogEntry("Main Activity: getHomeFragment: Home page default.");
                return new HomePageFragment();
        }
    }

    /**
     * Set up the navigation drawer with item selection listener
     */
    private void setUpNavigationView() {

        // Set the Navigation item listener
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Control and process the selected item
                switch (menuItem.getItemId()) {
                    // Each case sets CURRENT_TAG and the toolbar title and breaks to the shared
                    // loadHomeFragment call at the end; cases that return true instead stop
                    // without loading a page. Returning true marks the item as selected.
                    case R.id.nav_home:
                        helper.addLogEntry("Home Clicked.");

                        CURRENT_TAG = 0;
                        setToolbarTitle(getString(R.string.blu_con_home_page_title));
                        break;

                    case R.id.nav_connect_blucon:
                        helper.addLogEntry("Scan Clicked.");

                        // A wearScan value other than 0 blocks scanning from the phone and only
                        // shows a toast.
                        if(SharedPrefsHelper.getInt("wearScan",0) == 0) {
                            MenuItem menuItem1 = navigationView.getMenu().findItem(R.id.nav_connect_blucon);
                            //Check weather it shows "connect blucon" or "disconnect blucon"
                            String selectedString = getString(R.string.nav_disconnect_blucon).trim();
                            // The title set by onBluConConnected or onBluConDisconnected records
                            // the current state: the disconnect title means a device is connected,
                            // so a confirmation is shown and no page loads yet.
                            if (menuItem1.getTitle().toString().equals(selectedString)) {
                                // take confirmation, if user is already connected
                                showConfirmDisconnectDialog();
                                return true;
                            } else {
                                CURRENT_TAG = 1;
                                setToolbarTitle(getString(R.string.connectBlucon));
                                // Cleared on the connect path; showConfirmDisconnectDialog sets it
                                // true on the disconnect path.
                                SharedPrefsHelper.setBoolean("isDisconnectClicked", false);
                            }
                        }
                        else
                        {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.watchSelectedMsg),Toast.LENGTH_LONG).show();
                            return true;
                        }
                        break;

                    case R.id.nav_heart_rate:
                        helper.addLogEntry("Heart Rate Clicked.");
                        // Pages that need an account are blocked only when both the stored email
                        // and password are empty; either one being set lets the page open. The
                        // dialog's OK finishes this activity and opens the login screen with
                        // CLEAR_TOP.
                        if (SharedPrefsHelper.getEmail().isEmpty() && SharedPrefsHelper.getString("password", "").isEmpty()) {
                            // Show Login Page
                            try {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.pleaseLogin))
                                        .setMessage("")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                                // Start new Activity
                                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } catch (Exception ex) {
                                helper.addLogError(ex);
                            }
                            return true;
                        }
                        CURRENT_TAG = 22;
                        setToolbarTitle(getString(R.string.nav_heart_rate));
                        break;

                    case R.id.nav_history:
                        helper.addLogEntry("History Clicked.");

                        CURRENT_TAG = 2;
                        setToolbarTitle(getString(R.string.nav_history));
                        break;

                    case R.id.nav_settings:
                        helper.addLogEntry("Settings Clicked.");

                        CURRENT_TAG = 3;
                        setToolbarTitle(getString(R.string.nav_settings));
                        break;

                    case R.id.nav_help:
                        helper.addLogEntry("Help Clicked.");

                        CURRENT_TAG = 4;
                        setToolbarTitle(getString(R.string.nav_help));
                        break;

                    case R.id.nav_about_us:
                        helper.addLogEntry("About Clicked.");

                        CURRENT_TAG = 5;
                        setToolbarTitle(getString(R.string.nav_about));
                        break;

                    case R.id.nav_signout:
                        helper.addLogEntry("SignOut Clicked.");

                        // Finished activity
                        finish();

                        // Marks the user as logged out and stores the same invalid-token text that
                        // a failed token check writes, then stops the service and opens login. The
                        // branch returns before loadHomeFragment, so no page is loaded, and it is
                        // also what failure triggers through performIdentifierAction.
                        SharedPrefsHelper.setBoolean("isLogOut", true);
                        SharedPrefsHelper.setString("validateToken", "Invalid Token.");


                        //Stopping  Service
                        Intent i = new Intent(mAppContext, BluConService.class);
                        // The stop request carries this action and goes through the application
                        // context saved in onCreate.
                        i.setAction("com.ralrobex.champions.INTENT_STOP_SERVICE");
                        mAppContext.stopService(i);

                        // Start new Activity
                        Intent loginActIntent = new Intent(MainActivity.this, LoginActivity.class);
                        loginActIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginActIntent);
                        return true;

                    case R.id.nav_plans:
                        helper.addLogEntry("Plans Clicked.");

                        CURRENT_TAG = 6;
                        setToolbarTitle(getString(R.string.nav_plans));
                        break;

                    case R.id.nav_test_algo:
                        helper.addLogEntry("Test Algorithm Clicked.");

                        CURRENT_TAG = 20;
                        setToolbarTitle(getString(R.string.nav_test_algo));
                        break;

                    case R.id.nav_oopAlgo:
                        helper.addLogEntry("OOP Algo Clicked.");

                        CURRENT_TAG = 15;
                        setToolbarTitle("OOP");
                        break;

                    case R.id.nav_food_insights:
                        helper.addLogEntry("Insights Clicked.");
                        // Same login check and dialog as the heart rate item.
                        if (SharedPrefsHelper.getEmail().isEmpty() && SharedPrefsHelper.getString("password", "").isEmpty()) {
                            // Show Login Page
                            try {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.pleaseLogin))
                                        .setMessage("")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                                // Start new Activity
                                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } catch (Exception ex) {
                                helper.addLogError(ex);
                            }
                            return true;
                        }
                        CURRENT_TAG = 16;
                        setToolbarTitle(getString(R.string.nav_food_insights));
                        break;

                    case R.id.nav_activity:
                        helper.addLogEntry("Insights Clicked.");
                        // Same login check and dialog as the heart rate item; the log text matches
                        // the food insights entry.
                        if (SharedPrefsHelper.getEmail().isEmpty() && SharedPrefsHelper.getString("password", "").isEmpty()) {
                            // Show Login Page
                            try {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.pleaseLogin))
                                        .setMessage("")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                                // Start new Activity
                                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } catch (Exception ex) {
                                helper.addLogError(ex);
                            }
                            return true;
                        }
                        CURRENT_TAG = 21;
                        setToolbarTitle(getString(R.string.nav_activity));
                        break;

                    case R.id.nav_reports:
                        helper.addLogEntry("Reports Clicked.");

                        CURRENT_TAG = 10;
                        setToolbarTitle(getString(R.string.nav_reports));
                        break;

                    case R.id.nav_dia_buddy:
                        helper.addLogEntry("Dia buddy Clicked.");
                        // Same login check and dialog as the heart rate item.
                        if (SharedPrefsHelper.getEmail().isEmpty() && SharedPrefsHelper.getString("password", "").isEmpty()) {
                            // Show Login Page
                            try {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.pleaseLogin))
                                        .setMessage("")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                                // Start new Activity
                                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } catch (Exception ex) {
                                helper.addLogError(ex);
                            }
                            return true;
                        }
                        CURRENT_TAG = 18;
                        setToolbarTitle(getString(R.string.nav_dia_buddy));
                        break;

                    case R.id.nav_invite_caregiver:
                        helper.addLogEntry("Invite Caregiver Clicked.");
                        // Same login check and dialog as the heart rate item.
                        if (SharedPrefsHelper.getEmail().isEmpty() && SharedPrefsHelper.getString("password", "").isEmpty()) {
                            // Show Login Page
                            try {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getResources().getString(R.string.pleaseLogin))
                                        .setMessage("")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                                // Start new Activity
                                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } catch (Exception ex) {
                                helper.addLogError(ex);
                            }
                            return true;
                        }
                        CURRENT_TAG = 9;
                        setToolbarTitle(getString(R.string.nav_coach));
                        break;

                    case R.id.nav_profile:
                        helper.addLogEntry("User Profile Clicked.");

                        CURRENT_TAG = 17;
                        setToolbarTitle(getString(R.string.nav_profile));
                        break;

                    case R.id.nav_sensor:
                        helper.addLogEntry("Sensor  Clicked.");

                        CURRENT_TAG = 23;
                        setToolbarTitle(getString(R.string.sensor));
                        break;

                    default:
                        // An unhandled item resets the tag to 0 but returns without loading, so
                        // the page on screen stays until the next load.
                        CURRENT_TAG = 0;
                        return true;
                }
                // After item got clicked, load the appropriate fragment
                loadHomeFragment();
                return true;
            }
        });

        // Reload the current fragment when the drawer is closed
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer-driven loads land here: after the close, the page for CURRENT_TAG is
                // built unless a fragment with that tag is already shown, so closing the drawer
                // without picking anything changes nothing.
                if (getSupportFragmentManager().findFragmentByTag(String.valueOf(CURRENT_TAG)) == null) {
                    loadCurrentFragment(CURRENT_TAG);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The stock indicator is turned off and replaced by a custom icon whose click opens the
        // drawer from the start side.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // A stored theme of 222, which is also the value read when nothing is stored, gets the
        // white toggle icon; any other value gets the regular one.
        if (SharedPrefsHelper.getInt("theme", 222) == 222)
            actionBarDrawerToggle.setHomeAsUpIndicator(R.mipmap.toggle_white);
        else
            actionBarDrawerToggle.setHomeAsUpIndicator(R.mipmap.toggle);

        // The toggle must be the drawer listener for onDrawerClosed to run.
        drawer.setDrawerListener(actionBarDrawerToggle);
    }

    /**
     * Show the battery status icon
     *
     * @param batteryStatus - battery level code reported by the BluCon:
     *                      170 full, 2 low, 219 empty, 136 unknown
     */
    private void updateBatteryStatus(int batteryStatus) {
        // The code is stored before the menu check, so a later onBluConConnected can draw it. A
        // code outside the four listed leaves the previous icon in place.
        MainActivity.mBluconBatteryStatus = batteryStatus;
        if (mMenu == null) return;
        MenuItem batteryMenuItem = mMenu.findItem(R.id.mainPageItemBatteryIcon);
        if (mBluconBatteryStatus == 170) {
            batteryMenuItem.setIcon(R.mipmap.battery_filled);
        } else if (mBluconBatteryStatus == 2) {
            batteryMenuItem.setIcon(R.mipmap.battery_low);
        } else if (mBluconBatteryStatus == 219) {
            batteryMenuItem.setIcon(R.mipmap.battery_empty);
        } else if (mBluconBatteryStatus == 136) {
            batteryMenuItem.setIcon(R.mipmap.battery_unknown);
        }
    }

    /**
     * Change menu icon(disconnect/connect), battery icon and tab true depending on the connection status to the blucon device.
     */
    private void updateUI() {
        // Called from onResume and from onPrepareOptionsMenu, so the icons and the drawer title
        // are rebuilt from the service state whenever the screen returns or the menu is prepared.
        if (BluConBLEHelper.isBluConServiceConnected(this))
            onBluConConnected();
        else
            onBluConDisconnected();
    }

    /*============================= Activity Overridden Method ==========================*/

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then on the home page asks before finishing, and on
        // any other page returns home.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        if (CURRENT_TAG == 0) {
            // The exit prompt reuses the confirm layout; confirm dismisses and finishes, cancel
            // only dismisses.
            final Dialog dialog = UIUtil.setDialog(this, R.layout.dialog_confirm_cancel_btn, getString(R.string.titleOtherUser));
            ((TextView) dialog.findViewById(R.id.tvConfirmCancelDialog)).setText(getString(R.string.exitWarning));

            dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            // Go to home page
            CURRENT_TAG = 0;
            // With tag 0 and the drawer closed, loadHomeFragment finds no fragment "0" while
            // another page is shown, so it loads home directly.
            loadHomeFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mainPageMenuItemBluConIcon:

                helper.addLogEntry("Main Connect/Disconnect Clicked.");

                if(SharedPrefsHelper.getInt("wearScan",0) == 0) {
                    // The tag becomes 1 only on the connect path; on the confirm-dialog path it
                    // changes only if the user confirms.
                    //Check weather it shows "connect blucon" or "disconnect blucon"
                    item = navigationView.getMenu().findItem(R.id.nav_connect_blucon);
                    String selectedString = getString(R.string.nav_disconnect_blucon).trim();
                    if (item.getTitle().toString().equals(selectedString)) {
                        // take confirmation, if user is already connected
                        showConfirmDisconnectDialog();
                    } else {
                        // Same connect path as the drawer item: clear the manual-disconnect flag,
                        // switch to page 1 and load the scan page.
                        SharedPrefsHelper.setBoolean("isDisconnectClicked", false);
                        // Change the current tag to blucon connection fragment
                        CURRENT_TAG = 1;
                        setToolbarTitle(getString(R.string.connectBlucon));
                        loadHomeFragment();
                    }
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.watchSelectedMsg),Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.mainPageMenuItemSpeechIcon:
                // While a voice alert is playing, the speech icon opens the snooze or stop dialog;
                // otherwise turning sound off needs confirmation and turning it on happens at
                // once.
                if (BluConService.PLAYAUDIO) {
                    showSnoozeDismissDialog();
                } else {
                    if (SharedPrefsHelper.isSoundOn()) {
                        showConfirmSoundAlertDialog();
                    } else {
                        helper.addLogEntry("Main Speech Clicked.");

                        SharedPrefsHelper.setSoundOn(!SharedPrefsHelper.isSoundOn());
                        setSpeechIcon();
                    }
                }
                break;
        }

        // The handled items break rather than return, so the superclass result is what is returned
        // for them as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers snooze or stop for the alert that is playing. The list of minutes depends on
     * isSnoozeLow, and both buttons reset that flag, so the next dialog starts from the default
     * list.
     */
    private void showSnoozeDismissDialog() {
        final Dialog dialog = UIUtil.setDialog(this, R.layout.activity_snooze, "");

        final TextView readingText = dialog.findViewById(R.id.txtReadingString);
        final TextView mSnoozeString = dialog.findViewById(R.id.txtSnoozeString);
        String txt = "";
        readingText.setText(txt);
        final Spinner spinner = dialog.findViewById(R.id.spinnerSnoozeTime);

        ArrayAdapter<CharSequence> adapter;

        if (SharedPrefsHelper.getBoolean("isSnoozeLow", false)) {
            adapter = ArrayAdapter.createFromResource(this, R.array.snooze_item_low, android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.snooze_item, android.R.layout.simple_spinner_item);
        }

        spinner.setAdapter(adapter);
        // The starting row comes from the stored snooze minutes through getSpinnerItem.
        spinner.setSelection(getSpinnerItem());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the chosen minutes between the two string resources whenever the row
                // changes.
                String selectSnoozeTime = parent.getItemAtPosition(position).toString();
                mSnoozeString.setText(getResources().getString(R.string.fors) + selectSnoozeTime + getResources().getString(R.string.minutes));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        dialog.findViewById(R.id.btnSnooze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                helper.addLogEntry("Act Snooze Clicked.");
                // The selected text is parsed as a whole number of minutes, so every entry of both
                // arrays must be a plain integer; the value is saved before SnoozeBroadcast is
                // sent.
                SharedPrefsHelper.setSnoozeTime(Integer.parseInt(String.valueOf(spinner.getSelectedItem())));

                // Notify the snooze receiver
                Intent intent = new Intent(getApplicationContext(), SnoozeBroadcast.class);
                getApplicationContext().sendBroadcast(intent);

                // If the snooze screen is open, it is told through a local broadcast to close.
                if (SnoozeActivity.isSnoozeActivityStart) {
                    Intent localIntent = new Intent("com.ralrobex.champions.DismissSnoozeActivity");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                }
                SharedPrefsHelper.setBoolean("isSnoozeLow", false);
            }
        });

        // Stop sends the stop-voice-alert broadcast instead of a snooze time, then closes the
        // snooze screen in the same way.
        dialog.findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                helper.addLogEntry("Act Cancel Clicked.");

                // Notify the receiver that stops the voice alert
                Intent intent = new Intent(getApplicationContext(), stopVoiceAlertBroadcast.class);
                getApplicationContext().sendBroadcast(intent);

                if (SnoozeActivity.isSnoozeActivityStart) {
                    Intent localIntent = new Intent("com.ralrobex.champions.DismissSnoozeActivity");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                }
                SharedPrefsHelper.setBoolean("isSnoozeLow", false);
            }
        });

        dialog.show();
    }

    /**
     * Turns stored minutes into a spinner row: 5 to 0, 10 to 1, 30 to 2, 45 to 3, 60 to 4, 90 to
     * 5, 120 to 6, and any other value to row 1. For example a stored 45 opens on row 3. The rows
     * assume the arrays list those minutes in that order.
     */
    private int getSpinnerItem() {
        switch (SharedPrefsHelper.getSnoozeTime()) {
            case 5:
                return 0;
            case 10:
            default:
                return 1;
            case 30:
                return 2;
            case 45:
                return 3;
            case 60:
                return 4;
            case 90:
                return 5;
            case 120:
                return 6;
        }
    }

    /**
     * Confirms turning sound off; it is shown only while sound is on, so the toggle on confirm
     * turns it off and refreshes the icon.
     */
    private void showConfirmSoundAlertDialog() {
        final Dialog dialog = UIUtil.setDialog(this, R.layout.dialog_confirm_cancel_btn, getString(R.string.titleOtherUser));
        ((TextView) dialog.findViewById(R.id.tvConfirmCancelDialog)).setText(getString(R.string.soundOffAlert));

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                helper.addLogEntry("Main Speech Clicked.");

                SharedPrefsHelper.setSoundOn(!SharedPrefsHelper.isSoundOn());
                setSpeechIcon();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirming only records the manual disconnect flag, logs it and opens the scan page; cancel
     * leaves everything unchanged.
     */
    private void showConfirmDisconnectDialog() {
        final Dialog dialog = UIUtil.setDialog(MainActivity.this, R.layout.dialog_confirm_cancel_btn, getString(R.string.titleOtherUser));
        ((TextView) dialog.findViewById(R.id.tvConfirmCancelDialog)).setText(getString(R.string.disconnectAlert));

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPrefsHelper.setBoolean("isDisconnectClicked", true);

                helper.addLogEntry("Blucon Device : " + SharedPrefsHelper.getString("ble_device_name", "") + " Disconnected Manually");

                // Change the current tag to blucon connection fragment
                CURRENT_TAG = 1;
                setToolbarTitle(getString(R.string.connectBlucon));
                loadHomeFragment();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after invalidateOptionsMenu in
        // loadCurrentFragment, so the icons match the current connection.
        updateUI();
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu: this adds items to the action bar if it is present
        // Menu inflator for Standard UI

        getMenuInflater().inflate(R.menu.main, menu);
        // Keeping the menu here lets the connect, battery and speech updates reach its items; they
        // return early until this has run.
        mMenu = menu;
        setSpeechIcon();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void success(Context context, JSONObject result, String method) {

        try {
            switch (method) {
                case API_TAG_POST_ACTIVITY:
                    if (result.getString("msg").equalsIgnoreCase("ADDED")) {
                        SharedPrefsHelper.setBoolean("disconnect_post_api_call", true);
                    } else
                        SharedPrefsHelper.setBoolean("disconnect_post_api_call", false);
                    // falls through to the token check
                case TOKEN_VALIDATE_METHOD:
                    // A reply without a success key changes nothing; success true stores the
                    // server's msg and clears isLogOut, false stores the invalid-token text.
                    // Example: a postReading reply with msg ADDED and success true sets the post
                    // flag, then stores ADDED as validateToken.
                    if (result.has("success")) {
                        if (result.optBoolean("success")) {
                            SharedPrefsHelper.setString("validateToken", result.getString("msg"));
                            SharedPrefsHelper.setBoolean("isLogOut", false);
                        } else {
                            SharedPrefsHelper.setString("validateToken", "Invalid Token.");
                        }
                    }
                    break;
                default:
            }
        } catch (Exception ex) {
            // A missing msg key throws from getString and is only logged; writes made before it
            // stay.
            helper.addLogError(ex);
        }
    }

    /**
     * A signed-in user's token that the server answers as invalid signs the user out to the
     * sign-in page. Any other failure, such as no answer, changes nothing.
     */
    @Override
    public void failure(Context context, JSONObject result, String method) {
        // performIdentifierAction runs the drawer listener's sign-out branch, so this logout takes
        // the same steps as the menu item. An empty reply object or a missing user id skips it.
        if (method.equals(TOKEN_VALIDATE_METHOD) && result.length() > 0 && !SharedPrefsHelper.getString("user_id", "").isEmpty())
            navigationView.getMenu().performIdentifierAction(R.id.nav_signout, 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The configuration is copied before fontScale is changed and is applied before
        // super.attachBaseContext, so this activity's resources see a scale of 1.0; with a system
        // setting of 1.3, text still draws at its layout size.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f; //disable the system font-scaling by forcing it to 1.0 here
        applyOverrideConfiguration(override);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TAGGGGG", "onActivityResult:-Main->" + resultCode);
        // The Google Fit sign-in progress dialog of HomePageFragment is dismissed for every result,
        // whatever the request code; it exists only once that sign-in was asked for (a camera or
        // speech result can come first). The view is refreshed only on RESULT_OK.
        if (HomePageFragment.dialog != null) HomePageFragment.dialog.dismiss();
        // Refresh the home page view on success
        if (resultCode == RESULT_OK) {
            HomePageFragment.UpdateView();
        }
        // The superclass forwards the result to any fragment that started its own request.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
