/*
 * Edits and saves a user's DiaBuddy profile (nickname, phone, country, address, diabetic type,
 * picture and on/off switch), keeping every field in SharedPrefsHelper preference keys.
 * onCreateView fills the form from those keys and, when no nickname is stored yet, asks the server
 * for the saved profile; the reply reaches success(), which writes the keys and refreshes the
 * views. Phone verification goes through sendOtp and MainActivity. Save is refused until the
 * dbPhoneVerified flag is true for the entered number. Picture changes pass through
 * onActivityResult into theImage. Save then reads the last location, compresses theImage, stores
 * every field and posts them as a form.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.DBPatient;
import com.ralrobex.champions.model.DBPatientDetailsJson;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DiaBuddyProfileFragment extends Fragment implements OnTaskComplition {

    private EditText edtNickName, edtPhoneNo, edtAddress;
    private TextView nickNameWarning, phoneNoVerifyWarning;
    private LinearLayout OTPLayout;
    /**
     * Set in onAttach; the click handlers and toasts use it, so they rely on onAttach having run
     * before any click.
     */
    private Context mAppContext;
    private RelativeLayout profileImage;
    /**
     * Picked or captured picture awaiting save; null after delete or before any pick, and save
     * then substitutes the default image.
     */
    private Bitmap theImage;
    /**
     * Absolute path of the file the camera app writes to; onActivityResult decodes the picture
     * from this path for request 123.
     */
    private String currentPhotoPath;
    private BluConDataBaseHelper helper;
    /**
     * Diabetic type sent on save; replaced with the spinner's array entry whenever an item is
     * selected, so it holds this initial value only until the first selection event.
     */
    private String dbType = "Pre-diabetic";
    private CountryCodePicker ccp;
    private Button btnVerify;
    private Spinner dropDownDiabeticType;
    private SwitchCompat dbSwitch;
    /**
     * Number, without country code, that the latest OTP was sent to; save accepts this number as
     * well as the stored dbPhoneNo.
     */
    private String otpPhoneNo;
    /**
     * Public no-argument constructor the Fragment framework needs when it re-creates the fragment.
     */
    public DiaBuddyProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the views, fills them from stored preferences, and wires the listeners; the server
     * fetch, nickname check, OTP and save flows all start here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dia_buddy_profile, container, false);
        helper = BluConDataBaseHelper.getInstance();
        dbSwitch = view.findViewById(R.id.dbSwitch);
        edtNickName = (EditText) view.findViewById(R.id.edtNickName);
        edtPhoneNo = (EditText) view.findViewById(R.id.edtPhoneNo);
        edtAddress = (EditText) view.findViewById(R.id.edtAddress);
        nickNameWarning = (TextView) view.findViewById(R.id.nickNameWarning);
        phoneNoVerifyWarning = view.findViewById(R.id.phoneNoVerifyWarning);
        profileImage = (RelativeLayout) view.findViewById(R.id.profileImage);
        OTPLayout = (LinearLayout) view.findViewById(R.id.OTPLayout);
        ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
        ccp.showFullName(true);
        btnVerify = view.findViewById(R.id.btnVerify);
        final EditText editTextOtp = view.findViewById(R.id.editTextOtp);
        Button btnOtpConfirm = view.findViewById(R.id.btnOtpConfirm);
        Button buttonSave = view.findViewById(R.id.buttonSave);
        dropDownDiabeticType = view.findViewById(R.id.dropDownDiabeticType);
        // A verified flag left from an earlier session shows the verified label as soon as the
        // form opens.
        if (SharedPrefsHelper.getBoolean("dbPhoneVerified", false)) {
            phoneNoVerifyWarning.setVisibility(View.VISIBLE);
            phoneNoVerifyWarning.setText(getResources().getString(R.string.phoneNoVerified));
        }

        String profilePic = SharedPrefsHelper.getString("db_profile_picture", "");
        // The literal text "null" is treated like an empty value, since a missing server field can
        // be stored that way; either case falls back to the default image.
        if (profilePic != null && !profilePic.equalsIgnoreCase("") && !profilePic.equalsIgnoreCase("null")) {
            profileImage.setBackground(new BitmapDrawable(getResources(), UIUtil.base64toImage(profilePic)));
        } else {
            profileImage.setBackground(new BitmapDrawable(getResources(), UIUtil.getDefaultImage(getActivity())));
        }
        // With no stored code, the picker's default code gets a "+" prefix, so both branches below
        // parse digits only, e.g. "+44" becomes 44.
        String dbCountryCode = SharedPrefsHelper.getString("DBCountryCode", "");
        if (dbCountryCode.equalsIgnoreCase("")) {
            dbCountryCode = "+" + ccp.getDefaultCountryCode();
        }
        if (dbCountryCode.startsWith("+")) {
            ccp.setCountryForPhoneCode(Integer.parseInt(dbCountryCode.substring(1, dbCountryCode.length())));
        } else {
            ccp.setCountryForPhoneCode(Integer.parseInt(dbCountryCode));
        }

        dbSwitch.setChecked(SharedPrefsHelper.getBoolean("dbEnabled", false));

        // Every editable field follows the switch, so a disabled profile shows read-only values.
        edtNickName.setEnabled(dbSwitch.isChecked());
        edtPhoneNo.setEnabled(dbSwitch.isChecked());
        ccp.setEnabled(dbSwitch.isChecked());
        edtAddress.setEnabled(dbSwitch.isChecked());
        dropDownDiabeticType.setEnabled(dbSwitch.isChecked());

        String nickName = SharedPrefsHelper.getString("dbNickName", "");
        if (!nickName.isEmpty()) {
            // Once a nickname is stored the nickname box is locked, overriding the switch-based
            // enabling just above; the switch listener enables it again when toggled.
            edtNickName.setEnabled(false);

        }
        edtNickName.setText(nickName);
        edtPhoneNo.setText(SharedPrefsHelper.getString("dbPhoneNo", ""));
        edtAddress.setText(SharedPrefsHelper.getString("dbAddress", ""));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.db_type, R.layout.spinner_text_1);
        dropDownDiabeticType.setAdapter(adapter);
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.db_type));
        // indexOf returns -1 when the stored type is missing or not one of the db_type entries.
        dropDownDiabeticType.setSelection(list.indexOf(SharedPrefsHelper.getString("dbDiabeticType", "")));

        // Edit Profile Image for DiaBuddy
        view.findViewById(R.id.editProfileImage).setOnClickListener(view1 -> openDialogImage());

        // An empty OTP only shows a toast; otherwise MainActivity checks the code and updates the
        // label and OTP layout it is given.
        btnOtpConfirm.setOnClickListener(view12 -> {

            if (editTextOtp.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.enterOTP), Toast.LENGTH_LONG).show();
            } else {
                phoneNoVerifyWarning.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).VerifyOTP(editTextOtp.getText().toString(), phoneNoVerifyWarning, OTPLayout);
            }
        });

        // No stored nickname means the local copy is empty, so the profile is fetched; success()
        // under "getDiaBuddyPatient" writes the preferences and fills the views.
        if (SharedPrefsHelper.getString("dbNickName", "").equalsIgnoreCase("")) {
            RequestBody patientId = new FormEncodingBuilder()
                    .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                    .add("platform_name", "android")
                    .add("token", SharedPrefsHelper.getLoginToken())
                    .build();
            new HttpsRequestTask(getActivity(), true, this,
                    "getDiaBuddyPatient", patientId).execute();
        }

        // Availability is checked only when the box loses focus with a non-empty value that
        // differs from the stored nickname; the reply is handled under "checkNickName" in
        // success().
        edtNickName.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (!edtNickName.getText().toString().isEmpty()) {
                    if (!SharedPrefsHelper.getString("dbNickName", "").equalsIgnoreCase(edtNickName.getText().toString())) {
                        RequestBody nickName1 = new FormEncodingBuilder()
                                .add("nick_name", edtNickName.getText().toString())
                                .add("platform_name", "android")
                                .add("token", SharedPrefsHelper.getLoginToken())
                                .build();

                        new HttpsRequestTask(mAppContext, true, this,
                                "checkNickName", nickName1).execute();
                    } else {
                        nickNameWarning.setVisibility(View.GONE);
                    }
                } else {
                    nickNameWarning.setVisibility(View.GONE);
                }
            }
        });
        // Toggling the switch only changes which fields are editable; nothing is stored until
        // save.
        dbSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            edtNickName.setEnabled(isChecked);
            edtPhoneNo.setEnabled(isChecked);
            ccp.setEnabled(isChecked);
            edtAddress.setEnabled(isChecked);
            dropDownDiabeticType.setEnabled(isChecked);
        });

        // for spinner select listener
        dropDownDiabeticType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same db_type array the adapter was built from, so the
                // chosen label matches the shown text.
                dbType = getResources().getStringArray(R.array.db_type)[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Save Button
        buttonSave.setOnClickListener(view13 -> {

            // Checks run in order and stop at the first failure: nickname present, nickname
            // length, phone, address, then phone verification.
            if (edtNickName.getText().toString().isEmpty()) {
                Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.addNickName), Toast.LENGTH_LONG).show();
                return;
            }
            // Length must be 3 to 15 characters inclusive; "ab" (2) and a 16-character name both
            // fail.
            if (edtNickName.getText().toString().length() < 3 || edtNickName.getText().toString().length() > 15) {
                Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.wrongNickNameLength), Toast.LENGTH_LONG).show();
                return;
            }
            if (edtPhoneNo.getText().toString().isEmpty()) {
                Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.addPhoneNo), Toast.LENGTH_LONG).show();
                return;
            }
            if (edtAddress.getText().toString().isEmpty()) {
                Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.addAddress), Toast.LENGTH_LONG).show();
                return;
            }

            String enteredPhoneNo = edtPhoneNo.getText().toString();
            // Saving needs the verified flag and a number equal to either the stored dbPhoneNo or
            // the number last sent an OTP; e.g. with flag true, stored "5550100" and entered
            // "5550199", the save is refused.
            if (!SharedPrefsHelper.getBoolean("dbPhoneVerified", false)
                    || (!enteredPhoneNo.equals(SharedPrefsHelper.getString("dbPhoneNo", "")) && !enteredPhoneNo.equals(otpPhoneNo))) {
                Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.phoneNoNotVerified), Toast.LENGTH_LONG).show();
                return;
            }
            LocationManager locationManager = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
            // With no location service nothing is saved and no message is shown.
            if (locationManager != null) {
                if ((ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    // When neither location permission is held, only the fine location permission
                    // is requested and nothing is saved on this click; the user must tap save
                    // again.
                    ActivityCompat.requestPermissions(getActivity(), new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION}, 4369);
                } else {

                    // Uses the network provider's last known fix; when it is null the earlier
                    // dbLat and dbLong values stay and are still sent.
                    Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc != null) {

                        double latitude = loc.getLatitude();
                        double longitude = loc.getLongitude();
                        SharedPrefsHelper.setString("dbLat", String.valueOf(latitude));
                        SharedPrefsHelper.setString("dbLong", String.valueOf(longitude));
                    } else {
                        helper.addLogEntry("Location is null for DiaBuddy.");
                    }

                    if (theImage == null) {
                        theImage = UIUtil.getDefaultImage(getActivity());
                    }
                    // Height and width are capped separately, each without keeping the other's
                    // proportion: a 400x300 picture becomes 400x100, then 100x100.
                    if (theImage.getHeight() > 100) {
                        theImage = Bitmap.createScaledBitmap(theImage, theImage.getWidth(), 100, true);
                    }
                    if (theImage.getWidth() > 100) {
                        theImage = Bitmap.createScaledBitmap(theImage, 100, theImage.getHeight(), true);
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // JPEG at quality 70; Base64.DEFAULT inserts line breaks, which are stripped
                    // along with spaces so the stored string is one line.
                    theImage.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    SharedPrefsHelper.setString("db_profile_picture", Base64.encodeToString(byteArray, Base64.DEFAULT).
                            replace(" ", "").
                            replaceAll("\\n", ""));

                    // Save DB Data in storage
                    SharedPrefsHelper.setBoolean("dbEnabled", dbSwitch.isChecked());
                    SharedPrefsHelper.setString("dbNickName", edtNickName.getText().toString());
                    SharedPrefsHelper.setString("dbDiabeticType", dbType);
                    SharedPrefsHelper.setString("dbPhoneNo", edtPhoneNo.getText().toString());
                    SharedPrefsHelper.setString("dbAddress", edtAddress.getText().toString());
                    SharedPrefsHelper.setString("DBCountryName", ccp.getSelectedCountryName());
                    // The picker's code comes without "+", so it is added to keep the "+digits"
                    // form that onCreateView parses.
                    SharedPrefsHelper.setString("DBCountryCode", "+" + ccp.getSelectedCountryCode());

                    // Generate Details JSON Object
                    JsonObject detailsJson = new JsonObject();
                    // Values are read back from the keys just written, and the Diabuddy_* keys
                    // come from the last server fetch, so fields never fetched are sent as empty
                    // strings.
                    detailsJson.addProperty("country_code", SharedPrefsHelper.getString("DBCountryCode", ""));
                    detailsJson.addProperty("country_name", SharedPrefsHelper.getString("DBCountryName", ""));
                    detailsJson.addProperty("phone_no", SharedPrefsHelper.getString("dbPhoneNo", ""));
                    detailsJson.addProperty("diabatic_type", SharedPrefsHelper.getString("dbDiabeticType", ""));
                    detailsJson.addProperty("address", SharedPrefsHelper.getString("dbAddress", ""));
                    // The verified flag travels as "1" or "0", the same encoding success() reads
                    // back from is_phone_no_verified.
                    detailsJson.addProperty("is_phone_no_verified", SharedPrefsHelper.getBoolean("dbPhoneVerified", false) ? "1" : "0");
                    detailsJson.addProperty("Diabuddy_info", SharedPrefsHelper.getString("Diabuddy_info", ""));
                    detailsJson.addProperty("Diabuddy_service", SharedPrefsHelper.getString("Diabuddy_service", ""));
                    detailsJson.addProperty("Diabuddy_sensor", SharedPrefsHelper.getString("Diabuddy_sensor", ""));
                    detailsJson.addProperty("Diabuddy_costOfSensor", SharedPrefsHelper.getString("Diabuddy_costOfSensor", ""));
                    detailsJson.addProperty("Diabuddy_purchasedFrom", SharedPrefsHelper.getString("Diabuddy_purchasedFrom", ""));
                    detailsJson.addProperty("Diabuddy_currencyCode", SharedPrefsHelper.getString("Diabuddy_currencyCode", ""));
                    detailsJson.addProperty("Diabuddy_info", SharedPrefsHelper.getString("Diabuddy_info", ""));
                    detailsJson.addProperty("Diabuddy_service", SharedPrefsHelper.getString("Diabuddy_service", ""));

                    // Location and picture come from preferences, so a failed location read still
                    // sends the last stored coordinates.
                    RequestBody diaBuddyRequestBody = new FormEncodingBuilder()
                            .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                            .add("nick_name", SharedPrefsHelper.getString("dbNickName", ""))
                            .add("latitude", String.valueOf(SharedPrefsHelper.getString("dbLat", "")))
                            .add("longitude", String.valueOf(SharedPrefsHelper.getString("dbLong", "")))
                            .add("platform_name", "android")
                            .add("enabled", !dbSwitch.isChecked() ? "0" : "1")
                            .add("details_json", detailsJson.toString())
                            .add("token", SharedPrefsHelper.getLoginToken())
                            .add("profile_picture", SharedPrefsHelper.getString("db_profile_picture", ""))
                            .build();

                    // The save request's reply arrives later in success(); the branch below runs
                    // right away, without waiting for it.
                    new HttpsRequestTask(mAppContext, true, this,
                            "addDiaBuddyPatient", diaBuddyRequestBody).execute();
                    // With the profile enabled, MainActivity switches fragments; with it disabled,
                    // the profile is fetched again and this form is refreshed from the reply.
                    if (dbSwitch.isChecked()) {
                        ((MainActivity) getActivity()).loadCurrentFragment(18);
                    } else {
                        RequestBody patientId2 = new FormEncodingBuilder()
                                .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                                .add("platform_name", "android")
                                .add("token", SharedPrefsHelper.getLoginToken())
                                .build();
                        new HttpsRequestTask(getActivity(), true, this,
                                "getDiaBuddyPatient", patientId2).execute();
                    }
                }

            }
        });

        btnVerify.setOnClickListener(view14 -> {
            // An unchanged number that is already verified only shows the already-verified label;
            // a new or unverified number gets a fresh OTP.
            if (SharedPrefsHelper.getString("dbPhoneNo", "").equalsIgnoreCase(edtPhoneNo.getText().toString())) {

                if (!SharedPrefsHelper.getBoolean("dbPhoneVerified", false)) {
                    sendOtp();
                } else {
                    phoneNoVerifyWarning.setVisibility(View.VISIBLE);
                    phoneNoVerifyWarning.setText(getResources().getString(R.string.phoneNoAlreadyVerified));
                }
            } else {
                sendOtp();
            }

        });
        return view;
    }

    /**
     * Builds "+", the country code, then the number, e.g. code 44 and "7700900123" give
     * "+447700900123".
     */
    private void sendOtp() {
        String phoneNo = "+" + ccp.getSelectedCountryCode() + edtPhoneNo.getText().toString();
        otpPhoneNo = edtPhoneNo.getText().toString();
        // Clearing the flag blocks save until a later verification sets it again, so a number
        // change cannot reuse an old verification.
        SharedPrefsHelper.setBoolean("dbPhoneVerified", false);

        ((MainActivity) getActivity()).sendOtp(phoneNo, phoneNoVerifyWarning, OTPLayout);
        OTPLayout.setVisibility(View.VISIBLE);
        disableButton();
    }

    /**
     * Keeps the verify button disabled for 120 seconds to stop repeated OTP sends; the 60-second
     * ticks do nothing.
     */
    private void disableButton() {

        btnVerify.setEnabled(false);
        new CountDownTimer(120000, 60000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                btnVerify.setEnabled(true);
            }
        }.start();
    }

    /**
     * Gallery and camera results come back through onActivityResult; delete takes effect at once
     * on the view.
     */
    private void openDialogImage() {

        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_image_update);
        dialog.show();
        dialog.findViewById(R.id.textGallery).setOnClickListener(view -> {
            choosePhotoFromGallary();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.textCapture).setOnClickListener(view -> {
            openCamera();
            // Waits 500 ms on this thread after starting the camera before dismissing the sheet.
            try {
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.textDelete).setOnClickListener(view -> {
            // A null image makes the next save upload the default picture.
            theImage = null;
            profileImage.setBackground(null);
            dialog.dismiss();
        });
    }

    private void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 124 selects the gallery branch in onActivityResult.
        startActivityForResult(galleryIntent, 124);
    }

    /**
     * Works only on API level M and above; without the camera permission it just requests it, so
     * the user must tap capture again after granting.
     */
    private void openCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mAppContext.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        13107);
            } else {
                Intent fileIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (fileIntent.resolveActivity(mAppContext.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = new File(Defines.ROOT_PATH + "foodLogImage.jpg");
                    // Remember the path to decode the photo on result
                    currentPhotoPath = photoFile.getAbsolutePath();

                    // The authority must match a FileProvider declared in the app manifest,
                    // otherwise getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(mAppContext,
                            mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider",
                            photoFile);
                    fileIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Request code 123 selects the camera branch, which reads the file at
                    // currentPhotoPath.
                    startActivityForResult(fileIntent, 123);
                }
            }
        }

    }

    /**
     * A cancelled or failed result returns before anything changes, including the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 124) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    theImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    // The view is updated only when the processed bitmap is non-null; a null
                    // result still replaces theImage, so save then falls back to the default
                    // image.
                    theImage = UIUtil.updateBitmap(theImage);
                    if (theImage != null) {
                        profileImage.setBackground(new BitmapDrawable(getResources(), theImage));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 123) {
            theImage = BitmapFactory.decodeFile(currentPhotoPath);
            theImage = UIUtil.updateBitmap(theImage);
            if (theImage != null) {
                profileImage.setBackground(new BitmapDrawable(getResources(), theImage));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the host context, which the click handlers and camera code use before the view is
     * needed.
     */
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
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches each reply by the request type string passed to HttpsRequestTask; unknown types
     * fall through doing nothing.
     */
    @Override
    public void success(Context applicationContext, JSONObject postResult, String requestType) {

        switch (requestType) {
            case "addDiaBuddyPatient":
                try {
                    // The reply counts as success when its "success" value is true. Otherwise
                    // its "msg" is shown, and a missing "msg" is logged.
                    if (!postResult.optBoolean("success")) {
                        Toast.makeText(applicationContext, postResult.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    helper.addLogError(e);
                }
                break;
            case "checkNickName":
                try {
                    if (postResult.has("availability")) {
                        nickNameWarning.setVisibility(View.VISIBLE);
                        String nickNameExist = postResult.getString("availability");
                        // Availability is compared as text, so "true" in any case means free
                        // (green) and any other value means taken (red).
                        if (nickNameExist.equalsIgnoreCase("true")) {
                            nickNameWarning.setText(getResources().getString(R.string.nickNameAvailable));
                            nickNameWarning.setTextColor(Color.GREEN);
                        } else {
                            nickNameWarning.setText(getResources().getString(R.string.nickNameNotAvailable));
                            nickNameWarning.setTextColor(Color.RED);
                        }
                    } else {
                        nickNameWarning.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    helper.addLogError(e);
                }
                break;
            case "getDiaBuddyPatient":
                try {

                    // The reply is applied only when it is non-empty and its "success" value is
                    // true; otherwise views and preferences stay unchanged.
                    if (postResult.length() > 0 && postResult.has("success")) {
                        if (postResult.optBoolean("success")) {
                            JSONObject jObject = postResult.getJSONObject("data");
                            Gson gson = new Gson();
                            DBPatient dbPatient = gson.fromJson(jObject.toString(), DBPatient.class);
                            SharedPrefsHelper.setString("dbId", dbPatient.getId());
                            SharedPrefsHelper.setString("dbNickName", dbPatient.getNick_name());
                            SharedPrefsHelper.setString("db_profile_picture", dbPatient.getProfile_picture());
                            // Location and enabled values are wrapped separately, so a missing
                            // enabled value does not stop the details and picture from being
                            // applied.
                            try {
                                SharedPrefsHelper.setString("dbLat", dbPatient.getLatitude());
                                SharedPrefsHelper.setString("dbLong", dbPatient.getLongitude());
                                SharedPrefsHelper.setBoolean("dbEnabled", dbPatient.getEnabled().equalsIgnoreCase("1"));
                            } catch (Exception e) {
                            }
                            // Without details_json, the views keep their current values; only id,
                            // nickname, picture and the wrapped fields were written.
                            DBPatientDetailsJson details_json = dbPatient.getDetails_json();
                            if (details_json != null) {
                                SharedPrefsHelper.setString("dbDiabeticType", details_json.getDiabatic_type());
                                SharedPrefsHelper.setString("dbPhoneNo", details_json.getPhone_no());
                                SharedPrefsHelper.setString("dbAddress", details_json.getAddress());
                                SharedPrefsHelper.setBoolean("dbPhoneVerified", details_json.getIs_phone_no_verified().equalsIgnoreCase("1"));
                                // Country code is stored with a leading "+" whether or not the
                                // server sent one, matching what save writes.
                                SharedPrefsHelper.setString("DBCountryCode", details_json.getCountry_code().startsWith("+") ? details_json.getCountry_code() : "+" + details_json.getCountry_code());
                                SharedPrefsHelper.setString("DBCountryName", details_json.getCountry_name());
                                SharedPrefsHelper.setString("Diabuddy_service", details_json.getDiabuddy_service());
                                SharedPrefsHelper.setString("Diabuddy_info", details_json.getDiabuddy_info());
                                SharedPrefsHelper.setString("Diabuddy_sensor", details_json.getDiabuddy_sensor());
                                SharedPrefsHelper.setString("Diabuddy_costOfSensor", details_json.getDiabuddy_costOfSensor());
                                SharedPrefsHelper.setString("Diabuddy_purchasedFrom", details_json.getDiabuddy_purchasedFrom());
                                SharedPrefsHelper.setString("Diabuddy_currencyCode", details_json.getDiabuddy_currencyCode());

                                // Setting the switch also fires its listener, which enables or
                                // disables the fields to match the fetched state.
                                dbSwitch.setChecked(SharedPrefsHelper.getBoolean("dbEnabled", false));
                                edtNickName.setText(dbPatient.getNick_name());
                                edtPhoneNo.setText(details_json.getPhone_no());
                                edtAddress.setText(details_json.getAddress());

                                List<String> list = Arrays.asList(getResources().getStringArray(R.array.db_type));
                                dropDownDiabeticType.setSelection(list.indexOf(details_json.getDiabatic_type()));
                                String countryCode = details_json.getCountry_code();
                                // Strips an optional "+" before parsing, so "+91" and "91" both
                                // select 91; a non-numeric code throws and is logged below.
                                ccp.setCountryForPhoneCode(Integer.parseInt(countryCode.startsWith("+") ? countryCode.substring(1) : countryCode));
                            }


                            String profilePic = dbPatient.getProfile_picture();
                            if (profilePic != null && !profilePic.equalsIgnoreCase("") && !profilePic.equalsIgnoreCase("null")) {
                                profileImage.setBackground(new BitmapDrawable(getResources(), UIUtil.base64toImage(profilePic)));
                            } else {
                                profileImage.setBackground(new BitmapDrawable(getResources(), UIUtil.getDefaultImage(getActivity())));
                            }
                        }
                    }


                } catch (Exception e) {
                    // Any exception here is logged, but preferences already written before it stay
                    // written.
                    helper.addLogError(e);
                }
                break;

        }
    }

    /**
     * Failed requests leave views and stored fields unchanged.
     */
    @Override
    public void failure(Context applicationContext, JSONObject postResult, String requestType) {

    }
}
