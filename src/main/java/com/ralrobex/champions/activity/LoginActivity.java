/*
 * Runs the app's account entry screen: sign-in, sign-up, password reset and skipping sign-in, all
 * on one activity that swaps layouts with setContentView. Every button routes through the single
 * onClick dispatcher, which validates input and either shows a dialog or starts an
 * HttpsRequestTask tagged "signIn", "signUp" or "forgetPassword". The task reports back through
 * success, which switches on that tag, saves the server's user data into SharedPrefsHelper through
 * storeResponseData, and moves on to the device-connect page or MainActivity. A successful sign-up
 * immediately sends a sign-in request, so the plain password is held in mPendingPassword between
 * the two calls rather than in preferences.
 */
package com.ralrobex.champions.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ralrobex.champions.R;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.fragments.ScanFragment;
import com.ralrobex.champions.receiver.BlueToothReceiver;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.BluConBLEHelper;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every screen it shows and as the callback for the HTTPS tasks
 * it starts, so onClick and success both switch on a tag to tell the cases apart.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnTaskComplition {
    /**
     * Sign-in inputs, bound by showLoginPage; they point at views of the login layout only.
     */
    private EditText mSignInUserName;
    private EditText mSignInPassword;
    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there keeps the two
     * calls paired.
     */
    private BlueToothReceiver blueToothReceiver;
    /**
     * Sign-up inputs, bound only once showSignUpPage runs; before that they are null, so the
     * doneSignUp click case relies on the sign-up layout being shown.
     */
    private EditText txtFirstName;
    private EditText txtLastName;
    private EditText txtEmail;
    private EditText txtDOB;
    private EditText txtCountry;
    private EditText txtPassword;
    /**
     * Shared database helper used for log entries, guest data counts and clearing data when
     * another user takes over.
     */
    private BluConDataBaseHelper helper;
    /**
     * Plain password kept in memory between a sign-up request and the sign-in request sent after
     * it succeeds; the stored "password" preference is blanked instead.
     */
    private String mPendingPassword;

    /**
     * Shows the login layout, then gets the database helper, registers the receiver and asks for
     * the body sensors permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the content view and binds listeners; it does not touch helper, so running before
        // helper is assigned is fine.
        showLoginPage();

        helper = BluConDataBaseHelper.getInstance();

        // The receiver listens for connectivity changes; it must be unregistered in onDestroy to
        // avoid leaking it.
        blueToothReceiver = new BlueToothReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(blueToothReceiver, filter);

        // The permission result is delivered asynchronously, and the login screen does not wait
        // for it.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.BODY_SENSORS},
                5);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in onCreate; a second registerReceiver without this
     * would leave the old one attached to a dead activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blueToothReceiver != null) {
            unregisterReceiver(blueToothReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /************************************SIGN IN METHODS*****************************************/

    private void showLoginPage() {
        // Replaces whatever layout is showing with the login page and binds the five clickable
        // views to onClick, which tells them apart by id.
        setContentView(R.layout.activity_login);
        mSignInUserName = (EditText) findViewById(R.id.editTextSignInUserName);
        mSignInPassword = findViewById(R.id.editTextSignInPassword);
        findViewById(R.id.buttonSignIn).setOnClickListener(this);
        findViewById(R.id.textViewSkipSignIn).setOnClickListener(this);
        findViewById(R.id.signUp).setOnClickListener(this);
        findViewById(R.id.textViewForgotPassword).setOnClickListener(this);
        findViewById(R.id.textViewNoAccount).setOnClickListener(this);
    }

    /*********************************SIGN UP METHODS********************************************/

    private void showSignUpPage() {
        // Assumes signup_page_layout is already the content view, as the signUp click case sets it
        // just before; with another layout the lookups return null and the resulting exception is
        // caught and logged.
        try {
            txtFirstName = findViewById(R.id.firstName);
            txtLastName = findViewById(R.id.lastName);
            txtEmail = findViewById(R.id.email);
            txtCountry = findViewById(R.id.countryOfResidence);
            txtDOB = findViewById(R.id.dateOfBirth);
            txtPassword = findViewById(R.id.password);

            findViewById(R.id.doneSignUp).setOnClickListener(this);
            findViewById(R.id.signInBack).setOnClickListener(this);
            findViewById(R.id.backToHome).setOnClickListener(this);

            // The country names are sorted alphabetically once, and the same adapter is reused
            // each time the country dialog opens.
            String[] countryList = getResources().getStringArray(R.array.country_list);
            Arrays.sort(countryList);
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Arrays.asList(countryList));

            // Opens a year picker instead of the keyboard; only the year is collected, and
            // "-01-01" is added when the sign-up is submitted.
            txtDOB.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // Reacting on ACTION_UP only opens one dialog per tap rather than one for each
                    // touch event.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(LoginActivity.this, R.layout.dialog_yearpicker);
                        dialog.show();

                        final NumberPicker numPicker = dialog.findViewById(R.id.dialogDatePicker);
                        // The year range is 1900 to the current year, starting at 1990; choosing
                        // 1985 writes "1985" into the field.
                        numPicker.setMinValue(1900);
                        numPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
                        numPicker.setValue(1990);

                        dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                txtDOB.setText(String.valueOf(numPicker.getValue()));
                            }
                        });
                    }
                    // Returning false leaves the touch unconsumed, so the EditText still gets its
                    // normal focus handling.
                    return false;
                }
            });
            // Opens a list dialog of sorted countries; tapping a row writes that country into the
            // field and closes the dialog.
            txtCountry.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        final Dialog dialog = UIUtil.setDialog(v.getContext(), R.layout.dialog_country,
                                LoginActivity.this.getResources().getString(R.string.selectCountryMsg));

                        ListView countryList = dialog.findViewById(R.id.countryList);
                        countryList.setAdapter(dataAdapter);

                        dialog.show();

                        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                                dialog.dismiss();
                                txtCountry.setText(adapterView.getAdapter().getItem(j).toString());
                            }
                        });
                    }
                    return false;
                }
            });

            // Checks the email when the field loses focus; an empty field shows no alert here,
            // because the submit step reports it instead.
            txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        String email = txtEmail.getText().toString().trim();

                        // This only warns; submission is still checked again in the doneSignUp
                        // click case.
                        if (!email.isEmpty() && !UIUtil.isEmailValid(email))
                            UIUtil.displayAlertDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.alertMsg)
                                    , LoginActivity.this.getResources().getString(R.string.enterValidEmailMsg));
                    }
                }
            });
            // Checks password length when the keyboard's Next or Done key is pressed.
            txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                        String password = txtPassword.getText().toString().trim();

                        // Allowed length is 6 to 12 characters after trimming, so "abc12" (5) or a
                        // 13-character value shows the alert; an empty value is left to the submit
                        // check.
                        if (!password.isEmpty() && (password.length() < 6 || password.length() > 12)) {
                            UIUtil.displayAlertDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.alertMsg)
                                    , LoginActivity.this.getResources().getString(R.string.passwordLengthMsg));
                        }
                        // Marking the action handled keeps the keyboard from moving focus or
                        // closing on Next/Done.
                        handled = true;
                    }
                    return handled;
                }
            });
            // Runs the same length check when focus leaves the field, which covers users who tap
            // elsewhere instead of using the keyboard keys.
            txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        String password = txtPassword.getText().toString().trim();
                        if (!password.isEmpty() && (password.length() < 6 || password.length() > 12)) {
                            UIUtil.displayAlertDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.alertMsg)
                                    , LoginActivity.this.getResources().getString(R.string.passwordLengthMsg));
                        }
                    }
                }
            });
        } catch (Exception e) {
            helper.addLogError(e);
        }
    }

    /**
     * CLEAR_TOP removes any activities above MainActivity in the stack, and finish closes this
     * screen so Back does not return to login.
     */
    private void goToMainActivity() {
        Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //to clear activity stack
        startActivity(myIntent);
        finish();
    }

    /**
     * Swaps in the container layout and hosts ScanFragment in it; both a successful connection and
     * a skip lead to MainActivity.
     */
    private void displayBluConConnectPage() {
        setContentView(R.layout.activity_login_container);

        // Posting the transaction defers it until after the current message, once the new layout
        // with the frame container has been set.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                ScanFragment fragobj = new ScanFragment();
                fragobj.setScanFragmentCallbackInterface(new ScanFragment.ScanFragmentCallbackInterface() {
                    @Override
                    public void onSuccessfulConnection() {
                        goToMainActivity();
                    }

                    @Override
                    public void onSkipConnection() {
                        goToMainActivity();
                    }
                });
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayoutConnectPageMain, fragobj, LoginActivity.this.getString(R.string.connectBlucon));
                // commitAllowingStateLoss lets the transaction go through even if the activity
                // state has already been saved, for example when this runs from a network
                // callback.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Saves the email, keeps the password in memory only, and sends the sign-in request; the reply
     * arrives in success under the "signIn" tag.
     */
    private void doneLogin(String email, String password) {
        SharedPrefsHelper.setEmail(email);
        mPendingPassword = password;
        // Overwrites any stored password with an empty string so that no password stays in
        // preferences.
        SharedPrefsHelper.setString("password", "");

        boolean isAvailable = UIUtil.isNetworkAvailable();

        // With no network, only the internet dialog is shown and no request is made; the email
        // saved above is kept.
        if (!isAvailable) {
            UIUtil.getBottomSheetDialog(this, R.layout.dialog_internet).show();
        } else {
            // The password is sent only after passing through UIUtil.convertMD5, and the user type
            // is fixed to Patient for this form.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("hashkey", "HASHKEY_PLACEHOLDER")
                    .add("email", email)
                    .add("password", UIUtil.convertMD5(password))
                    .add("user_type", "Patient")
                    .build();

            new HttpsRequestTask(LoginActivity.this, true, LoginActivity.this, "signIn", formBody).execute();
        }
    }

    /**
     * Stores the profile fields locally before the request, then sends the sign-up form; success
     * handles the "signUp" reply and starts a sign-in with the same credentials.
     */
    private void doneSignUp(String firstName, String lastName, String email, String dob, String country, String password) {
        SharedPrefsHelper.setFirstName(firstName);
        SharedPrefsHelper.setLastName(lastName);
        SharedPrefsHelper.setEmail(email);
        SharedPrefsHelper.setDob(dob);
        SharedPrefsHelper.setCountry(country);
        mPendingPassword = password;
        SharedPrefsHelper.setString("password", "");

        boolean isAvailable = UIUtil.isNetworkAvailable();

        if (!isAvailable) {
            UIUtil.getBottomSheetDialog(this, R.layout.dialog_internet).show();
        } else {
            // A new random app_id is generated for each sign-up attempt, and device_id comes from
            // the value already stored in preferences.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("hashkey", "HASHKEY_PLACEHOLDER")
                    .add("app_id", UUID.randomUUID().toString())
                    .add("device_id", SharedPrefsHelper.getDeviceId())
                    .add("first_name", firstName)
                    .add("last_name", lastName)
                    .add("email", email)
                    .add("dob", dob)
                    .add("password", UIUtil.convertMD5(password))
                    .add("phone1", "8888888888")
                    .add("country", country)
                    .build();

            new HttpsRequestTask(LoginActivity.this, true, LoginActivity.this, "signUp", formBody).execute();
        }
    }

    /**
     * One dispatcher for every button on the login, sign-up and reset layouts; any exception
     * inside is caught and logged, so a failed step leaves the current screen as it is.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        try {
            switch (v.getId()) {
                // Both back buttons restart this activity, which runs onCreate again and shows the
                // login layout fresh.
                case R.id.signInBack:
                case R.id.backToHome:
                    helper.addLogEntry("Back to Home Clicked.");
                    finish();
                    // CLEAR_TOP with this class clears anything above an existing LoginActivity in
                    // the stack, and finish has already closed this instance.
                    Intent myIntent = new Intent(LoginActivity.this, LoginActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //to clear activity stack
                    startActivity(myIntent);
                    break;
                // Checks run in order: network, then email format, then a non-empty password; the
                // first failure shows its alert and stops there.
                case R.id.buttonSignIn:
                    helper.addLogEntry("SignIn Clicked.");
                    final String loginUser = mSignInUserName.getText().toString().trim();
                    final String loginPass = mSignInPassword.getText().toString().trim();

                    inputMethodManager.hideSoftInputFromWindow(mSignInUserName.getWindowToken(), 0);
                    inputMethodManager.hideSoftInputFromWindow(mSignInPassword.getWindowToken(), 0);

                    // This network check happens before the field checks, so with no network the
                    // input is never checked.
                    boolean isAvailable = UIUtil.isNetworkAvailable();

                    if (!isAvailable) {
                        UIUtil.getBottomSheetDialog(this, R.layout.dialog_internet).show();
                    } else if (loginUser.isEmpty() || !UIUtil.isEmailValid(loginUser)) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg),
                                getResources().getString(R.string.enterValidEmailMsg));
                    } else if (loginPass.isEmpty())
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterPasswordMsg));
                    else {
                        // The stored email decides whether this is the same user signing in again;
                        // an empty stored email never matches, because the entered one has already
                        // been checked as non-empty.
                        final String email = SharedPrefsHelper.getEmail();
                        if (email.equalsIgnoreCase(loginUser))
                            doneLogin(loginUser, loginPass);
                        else {
                            final Dialog dialog = UIUtil.getBottomSheetDialog(this, R.layout.dialog_skip_btn);
                            dialog.show();

                            TextView skip = dialog.findViewById(R.id.dialogSkipbtn);
                            TextView title = dialog.findViewById(R.id.title);
                            title.setText(R.string.titleOtherUser);

                            // The guest wording is used when nobody was signed in or guest glucose
                            // entries exist, for example a stored email of "" or three guest
                            // readings.
                            if (email.equals("") || helper.getGuestGlucoseEntries() > 0) {
                                skip.setText(R.string.skipGuestLogin);
                            } else {
                                skip.setText(R.string.skipLogin);
                            }

                            // Continuing wipes the stored preferences and local user data through
                            // onSkipContinue before signing in, so the new account starts without
                            // the previous user's data.
                            dialog.findViewById(R.id.continueDialog).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPrefsHelper.clearSharedPrefrence();
                                    helper.onSkipContinue();
                                    LoginActivity.this.doneLogin(loginUser, loginPass);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    break;
                // Sign-up needs the network before its layout is shown; setContentView must come
                // before showSignUpPage so that its view lookups find the sign-up fields.
                case R.id.signUp:
                    helper.addLogEntry("SignUp Clicked.");
                    boolean isAvailable2 = UIUtil.isNetworkAvailable();

                    if (!isAvailable2) {
                        UIUtil.getBottomSheetDialog(this, R.layout.dialog_internet).show();
                    } else {
                        setContentView(R.layout.signup_page_layout);
                        showSignUpPage();
                    }
                    break;
                // Fields are checked in order (first name, last name, email, year, password,
                // country), and only the first missing one is reported.
                case R.id.doneSignUp:
                    helper.addLogEntry("Done SignUp Clicked.");
                    final String mFirstName = txtFirstName.getText().toString().trim();
                    final String mLastName = txtLastName.getText().toString().trim();
                    final String mEmail = txtEmail.getText().toString().trim();
                    final String mDOB = txtDOB.getText().toString().trim();
                    final String mCountry = txtCountry.getText().toString().trim();
                    final String mPassword = txtPassword.getText().toString().trim();

                    // Password length is not checked here, only that the field is not empty; the 6
                    // to 12 character rule is shown only as a warning while typing.
                    if (mFirstName.isEmpty()) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterFirstNameMsg));

                    } else if (mLastName.isEmpty()) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterLastNameMsg));
                    } else if (mEmail.isEmpty() || !UIUtil.isEmailValid(mEmail)) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterValidEmailMsg));
                    } else if (mDOB.isEmpty()) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterYOBMsg));
                    } else if (mPassword.isEmpty()) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterPasswordMsg));
                    } else if (mCountry.isEmpty()) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterCountryMsg));
                    } else {
                        // Sign-up goes straight through only on a clean device, meaning no stored
                        // email and no guest glucose entries; otherwise the user must confirm that
                        // the existing data will be cleared.
                        final String email = SharedPrefsHelper.getEmail();
                        final int guestGlucose = helper.getGuestGlucoseEntries();
                        if (email.equals("") && guestGlucose == 0) {
                            // The chosen year becomes a full date, so 1990 is sent as
                            // "1990-01-01".
                            doneSignUp(mFirstName, mLastName, mEmail, mDOB + "-01-01", mCountry, mPassword);
                        } else {
                            final Dialog dialog = UIUtil.getBottomSheetDialog(this, R.layout.dialog_skip_btn);
                            dialog.show();

                            TextView title = dialog.findViewById(R.id.title);
                            title.setText(R.string.titleOtherUser);

                            TextView skip = dialog.findViewById(R.id.dialogSkipbtn);
                            // Reaching this dialog means either an email is stored or guest
                            // entries exist, and the wording is chosen to match.
                            if (email.equals("") || guestGlucose > 0) {
                                skip.setText(R.string.skipGuestLogin);
                            } else {
                                skip.setText(R.string.skipLogin);
                            }

                            // Clears the old preferences and data before doneSignUp, which then
                            // stores the new profile fields.
                            dialog.findViewById(R.id.continueDialog).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPrefsHelper.clearSharedPrefrence();
                                    helper.onSkipContinue();
                                    LoginActivity.this.doneSignUp(mFirstName, mLastName, mEmail, mDOB + "-01-01", mCountry, mPassword);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    break;
                // Shows the reset layout and binds its back and reset buttons; the reset case
                // below depends on this layout being the current one.
                case R.id.textViewForgotPassword:
                    helper.addLogEntry("Forget Password Clicked.");
                    boolean isAvailable3 = UIUtil.isNetworkAvailable();

                    if (!isAvailable3) {
                        UIUtil.getBottomSheetDialog(this, R.layout.dialog_internet).show();
                    } else {
                        setContentView(R.layout.forget_password_page);
                        findViewById(R.id.backToHome).setOnClickListener(this);
                        findViewById(R.id.reset).setOnClickListener(this);
                    }
                    break;
                // Checks the email before the network; an empty field and a badly formatted one
                // show alerts with different titles.
                case R.id.reset:
                    helper.addLogEntry("Reset Clicked.");
                    final EditText t1 = findViewById(R.id.forgetEmail);
                    final String emailId = t1.getText().toString().trim();
                    if (emailId.isEmpty()) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.alertMsg)
                                , getResources().getString(R.string.enterValidEmailMsg));
                    } else if (!UIUtil.isEmailValid(emailId)) {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.invalidEmail)
                                , getResources().getString(R.string.enterValidEmailMsg));
                    } else {
                        boolean isAvailable4 = UIUtil.isNetworkAvailable();

                        if (!isAvailable4) {
                            UIUtil.getBottomSheetDialog(this, R.layout.dialog_internet).show();
                        } else {
                            // The reset request carries only the email, with no hash key, and its
                            // reply comes back under the "forgetPassword" tag.
                            RequestBody formBody = new FormEncodingBuilder()
                                    .add("email", emailId)
                                    .build();

                            new HttpsRequestTask(LoginActivity.this, true, LoginActivity.this, "forgetPassword", formBody).execute();
                        }
                    }
                    break;
                // Skipping sign-in asks once for confirmation, then a second time if a previous
                // user's email is stored, before showing the getting-started message and the
                // connect page.
                case R.id.textViewSkipSignIn:
                    helper.addLogEntry("Skip SignIn Clicked.");
                    final String emailCheck = SharedPrefsHelper.getEmail();
                    final Dialog dialog = UIUtil.getBottomSheetDialog(this, R.layout.dialog_skip_btn);
                    dialog.show();

                    TextView title = dialog.findViewById(R.id.title);
                    title.setText(R.string.alertMsg);

                    TextView skip = dialog.findViewById(R.id.dialogSkipbtn);
                    skip.setText(R.string.skipLoginMsg);

                    // The stored email was read when the button was tapped, so the choice between
                    // the two paths uses that snapshot.
                    dialog.findViewById(R.id.continueDialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // With a stored email, the second dialog warns that the previous
                            // user's data will be cleared; without one, the flow goes straight to
                            // getting started.
                            if (!emailCheck.equals("")) {
                                final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(LoginActivity.this, R.layout.dialog_skip_btn);
                                dialog.show();

                                TextView title = dialog.findViewById(R.id.title);
                                title.setText(R.string.titleOtherUser);

                                TextView skip = dialog.findViewById(R.id.dialogSkipbtn);
                                skip.setText(R.string.skipLogin);

                                // Clears preferences and local data, then shows the
                                // getting-started alert, whose OK button opens the connect page.
                                dialog.findViewById(R.id.continueDialog).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SharedPrefsHelper.clearSharedPrefrence();
                                        helper.onSkipContinue();
                                        dialog.dismiss();
                                        try {
                                            // Creating the dialog is wrapped so that a failure,
                                            // such as the activity already closing, is logged
                                            // instead of crashing the click handler.
                                            new AlertDialog.Builder(LoginActivity.this)
                                                    .setTitle(LoginActivity.this.getResources().getString(R.string.gettingStarted))
                                                    .setMessage(R.string.gettingStartedMsg)
                                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            displayBluConConnectPage();
                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        } catch (Exception e) {
                                            helper.addLogError(e);
                                        }
                                    }
                                });

                            } else {
                                try {
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle(LoginActivity.this.getResources().getString(R.string.gettingStarted))
                                            .setMessage(R.string.gettingStartedMsg)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    displayBluConConnectPage();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                } catch (Exception e) {
                                    helper.addLogError(e);
                                }
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // Catches anything thrown by the cases above, including null views when a case runs on
            // a layout it does not belong to.
            helper.addLogError(e);
        }
    }

    /**
     * Handles replies by their request tag; a JSONException from a missing "msg" is caught and
     * logged, which leaves the screen unchanged with no alert.
     */
    @Override
    public void success(Context context, JSONObject result, String url) {
        try {
            switch (url) {
                case "signIn":
                    // An empty JSON object is treated as a server problem and only shows a toast;
                    // a non-empty reply without user_id is treated as a rejected sign-in.
                    if (result.length() > 0) {
                        if (result.has("user_id")) {
                            // Profile data is saved before the token and before navigating, so the
                            // next screen reads the new user's values.
                            storeResponseData("signIn", result);
                            SharedPrefsHelper.setLoginToken(result.optString("token"));     //token for signIn User
                            // Goes straight to MainActivity only when the device service is
                            // running and already connected; otherwise it opens the connect page
                            // first.
                            if (BluConBLEHelper.isBluConServiceRunning(context)
                                    && BluConService.getConnectionState() == BluConService.BluConConnectionState.STATE_CONNECTED) {
                                goToMainActivity();
                            } else {
                                displayBluConConnectPage();
                            }
                        } else {
                            // A rejected sign-in clears the saved email and password so that a
                            // later attempt is not treated as the same user.
                            SharedPrefsHelper.setEmail("");
                            SharedPrefsHelper.setString("password", "");
                            UIUtil.displayAlertDialog(LoginActivity.this,
                                    LoginActivity.this.getResources().getString(R.string.error),
                                    " " + result.getString("msg"));
                        }

                    } else {
                        Toast.makeText(LoginActivity.this, "Something is wrong, Please try after some time.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "signUp":
                    // After sign-up, signs in using the email that storeResponseData just saved
                    // from the server and the password kept in mPendingPassword, both sent through
                    // convertMD5, so the new user ends up on the same path as a normal sign-in.
                    if (result.has("user_id")) {
                        try {
                            storeResponseData("signUp", result);
                            RequestBody formBody = new FormEncodingBuilder()
                                    .add("hashkey", "HASHKEY_PLACEHOLDER")
                                    .add("email", SharedPrefsHelper.getEmail())
                                    .add("password", UIUtil.convertMD5(mPendingPassword))
                                    .build();

                            // The follow-up request reports back to this activity under "signIn",
                            // so its reply is handled by the case above.
                            new HttpsRequestTask(context, true, LoginActivity.this, "signIn", formBody).execute();
                        } catch (Exception e) {
                            helper.addLogError(e);
                        }
                    } else {
                        // optString returns an empty string when "msg" is missing, which selects
                        // the generic error text rather than the email-in-use text.
                        String msg = result.optString("msg");
                        SharedPrefsHelper.setEmail("");
                        SharedPrefsHelper.setString("password", "");
                        // A server message that begins with the somethingWentWrongMsg resource
                        // text is shown to the user as the email-already-used error.
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.Error)
                                , msg.startsWith(getResources().getString(R.string.somethingWentWrongMsg)) ? getResources().getString(R.string.emailAlreadyUsed)
                                        : getResources().getString(R.string.somethingWentWrong));
                    }
                    break;
                case "forgetPassword":
                    // Any reply with a "msg" is shown as either not-registered or
                    // check-your-email; a reply without "msg" shows the generic try-again alert.
                    if (result.has("msg")) {

                        // The check ignores case, so a message such as "Email not found." is
                        // treated as an unregistered address.
                        if (result.getString("msg").toUpperCase().contains("EMAIL NOT FOUND")) {
                            try {
                                new AlertDialog.Builder(context)
                                        .setTitle(getResources().getString(R.string.error))
                                        .setMessage(getResources().getString(R.string.emailNotRegistered))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // OK restarts this activity from its own intent with
                                                // CLEAR_TOP, bringing the user back to the login
                                                // layout.
                                                Intent myIntent = getIntent();
                                                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //to clear activity stack
                                                startActivity(myIntent);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } catch (Exception e) {
                                helper.addLogError(e);
                            }
                        } else {
                            try {
                                new AlertDialog.Builder(context)
                                        .setTitle(getResources().getString(R.string.success))
                                        .setMessage(getResources().getString(R.string.checkEmailForReset))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = getIntent();
                                                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //to clear activity stack
                                                startActivity(myIntent);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } catch (Exception e) {
                                helper.addLogError(e);
                            }

                        }
                    } else {
                        UIUtil.displayAlertDialog(this, getResources().getString(R.string.error)
                                , getResources().getString(R.string.pleaseTryAgain));
                    }
                    break;
            }
        } catch (JSONException e) {
            helper.addLogError(e);
        }
    }

    @Override
    public void failure(Context context, JSONObject result, String url) {

    }

    /**
     * Copies one server reply into preferences. Sign-in uses optString, so missing keys become
     * empty strings; sign-up uses getString, so a missing key throws, is logged, and stops the
     * copy part-way.
     */
    private void storeResponseData(String url, JSONObject result) {
        try {
            switch (url) {
                case "signIn":
                    // Marks settings as changed so that code reading this flag knows the stored
                    // settings were replaced.
                    SharedPrefsHelper.setString("user_id", result.optString("user_id"));
                    SharedPrefsHelper.setBoolean("setting_change", true);
                    SharedPrefsHelper.setDeviceId(result.optString("device_id"));
                    SharedPrefsHelper.setEmail(result.optString("email"));
                    SharedPrefsHelper.setUserType(result.optString("user_type"));
                    SharedPrefsHelper.setFirstName(result.optString("first_name"));
                    SharedPrefsHelper.setLastName(result.optString("last_name"));

                    // Boolean.valueOf is true only for "true" in any case, so a gender of "1" or
                    // "male" is stored as false.
                    SharedPrefsHelper.setGender(Boolean.valueOf(result.optString("gender")));
                    SharedPrefsHelper.setDob(result.optString("dob"));
                    SharedPrefsHelper.setCity(result.optString("city"));
                    SharedPrefsHelper.setState(result.optString("state"));

                    SharedPrefsHelper.setZipCode(result.optString("zip_code"));
                    SharedPrefsHelper.setAddress(result.optString("address"));
                    SharedPrefsHelper.setAvatar(result.optString("avatar"));
                    SharedPrefsHelper.setCountry(result.optString("country"));
                    SharedPrefsHelper.setString("profile_picture", result.optString("profile_picture"));

                    SharedPrefsHelper.setPhone(result.optString("phone1"));

                    // A non-empty settings_json that is not the text "null" is stored as it is;
                    // otherwise each setting is read from its own field.
                    if (result.has("settings_json")) {
                        // Servers can send JSON null as the string "null", which is why that text
                        // is excluded as well as the empty string.
                        if (!result.optString("settings_json").isEmpty() && !result.optString("settings_json").equalsIgnoreCase("null"))
                            SharedPrefsHelper.setSettingsJson(result.optString("settings_json"));
                        else {
                            SharedPrefsHelper.setGlucoseUnits(result.optString("glucose_unit"));
                            SharedPrefsHelper.setGlucoseRange(result.optString("target_range"), false);
                            SharedPrefsHelper.setCarboSelection(result.optString("carbohydrate_unit"));
                            // optDouble falls back to 0 when the field is missing or not numeric,
                            // so a missing insulin_dose is stored as 0.0.
                            SharedPrefsHelper.setInsulinValue((float) result.optDouble("insulin_dose", 0));
                            SharedPrefsHelper.setServingsValue((float) result.optDouble("servings", 0));
                            SharedPrefsHelper.setSoundOn(Boolean.parseBoolean(result.optString("voice_alert")));
                            // A single notifications value controls both the low and high alerts,
                            // so "1" turns both on and anything else turns both off.
                            SharedPrefsHelper.setBoolean("notifyBelowLow", result.optString("notifications").equals("1"));
                            SharedPrefsHelper.setBoolean("notifyAboveHigh", result.optString("notifications").equals("1"));
                            SharedPrefsHelper.setHealthkitAccess(Boolean.valueOf(result.optString("healthkit_access")));
                            SharedPrefsHelper.setBoolean("setting_change", true);

                            // Writes back the settings JSON as SharedPrefsHelper reports it once
                            // the individual fields above have been set.
                            SharedPrefsHelper.setSettingsJson(SharedPrefsHelper.getSettingsJson());
                        }
                    } else {
                        // Without settings_json the same individual fields are applied, but the
                        // settings JSON itself is not written back here.
                        SharedPrefsHelper.setGlucoseUnits(result.optString("glucose_unit"));
                        SharedPrefsHelper.setGlucoseRange(result.optString("target_range"), false);
                        SharedPrefsHelper.setCarboSelection(result.optString("carbohydrate_unit"));
                        SharedPrefsHelper.setInsulinValue((float) result.optDouble("insulin_dose", 0));
                        SharedPrefsHelper.setServingsValue((float) result.optDouble("servings", 0));
                        SharedPrefsHelper.setSoundOn(Boolean.parseBoolean(result.optString("voice_alert")));
                        SharedPrefsHelper.setBoolean("notifyBelowLow", result.optString("notifications").equals("1"));
                        SharedPrefsHelper.setBoolean("notifyAboveHigh", result.optString("notifications").equals("1"));
                        SharedPrefsHelper.setHealthkitAccess(Boolean.valueOf(result.optString("healthkit_access")));
                    }
                    break;

                case "signUp":
                    // Sign-up keeps only identity and profile fields; the rest of the user data is
                    // filled in by the sign-in reply that follows.
                    SharedPrefsHelper.setString("user_id", result.getString("user_id"));
                    SharedPrefsHelper.setBoolean("setting_change", true);
                    SharedPrefsHelper.setUserType(result.getString("user_type"));

                    SharedPrefsHelper.setFirstName(result.getString("first_name"));
                    SharedPrefsHelper.setLastName(result.getString("last_name"));
                    SharedPrefsHelper.setEmail(result.getString("email"));

                    SharedPrefsHelper.setDob(result.getString("dob"));
                    SharedPrefsHelper.setCountry(result.getString("country"));
                    break;
            }
        } catch (Exception e) {
            helper.addLogError(e);
        }
    }

    /**
     * Builds a copy of the configuration with fontScale set to 1, so the system font size setting
     * does not resize this screen's text.
     */
    @Override
    protected void attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1;
        // The override must be applied before super.attachBaseContext, or the base context would
        // keep the device's font scale.
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
    }
}
