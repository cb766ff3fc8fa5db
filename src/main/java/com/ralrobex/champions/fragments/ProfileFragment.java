/*
 * Lets the user edit a stored profile (first and last name, birth year, country and picture) and
 * send it to the server. onCreateView fills the fields from SharedPrefsHelper and wires up the
 * year picker, the country picker and the picture sheet. Pictures from the gallery or camera come
 * back in onActivityResult and are kept in theImage. The update button checks the fields, then
 * writes the edits and the Base64 picture back to SharedPrefsHelper. sendProfileUpdateToServer
 * then builds the whole form body from those preferences, so the writes must happen first; the
 * reply comes back through success or failure under the name "updateProfile".
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Acts as its own OnTaskComplition listener, so the HttpsRequestTask started here reports back to
 * success or failure below.
 */
public class ProfileFragment extends Fragment implements OnTaskComplition {
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter, dialogs and toasts created
     * later get a non-null context.
     */
    private Context mAppContext = null;
    private BluConDataBaseHelper helper;
    /**
     * The picture waiting to be saved; null means no picture was chosen or the user chose delete,
     * and saving then stores an empty profile_picture.
     */
    Bitmap theImage;
    RelativeLayout profileImage;
    /**
     * Set by openCamera just before the capture intent starts, and read back in onActivityResult
     * for request code 123 to decode the captured file.
     */
    String currentPhotoPath;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //opening Bottom Sheet
    private void openDialogImage() {
        // Shows a bottom sheet with three choices: gallery (request 124), camera (request 123) or
        // delete. Delete only clears the preview and theImage; nothing is stored until the update
        // button is pressed.
        final Dialog dialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_image_update);
        dialog.show();

        dialog.findViewById(R.id.textGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoFromGallary();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.textCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                try {
                    // Blocks the clicking thread for half a second after launching the camera and
                    // before dismissing the sheet; an interrupt is silently ignored.
                    Thread.sleep(500);
                } catch (Exception ex) {
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.textDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theImage = null;
                profileImage.setBackground(null);
                dialog.dismiss();
            }
        });
    }

    private void choosePhotoFromGallary() {
        // Request code 124 sends the picked image to the gallery branch of onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 124);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while wiring the views is caught at the end and logged, and the view is
        // still returned, so later listeners may be left unset.
        helper = BluConDataBaseHelper.getInstance();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.update_profile_layout, container, false);
        try {
            Button updateButton = (Button) view.findViewById(R.id.updateProfile);
            final EditText txtFirstName = (EditText) view.findViewById(R.id.firstName);
            final EditText txtLastName = (EditText) view.findViewById(R.id.lastName);
            final EditText txtEmail = (EditText) view.findViewById(R.id.email);
            final EditText txtCountry = (EditText) view.findViewById(R.id.countryOfResidence);
            final EditText txtDOB = (EditText) view.findViewById(R.id.dateOfBirth);
            final EditText txtPassword = (EditText) view.findViewById(R.id.password);
            profileImage = (RelativeLayout) view.findViewById(R.id.profileImage);
            View btnOpenDialog = view.findViewById(R.id.editProfileImage);
            btnOpenDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDialogImage();
                }
            });

            //Country array list resource
            String[] countries = getResources().getStringArray(R.array.country_list);
            // Sorts in natural String order, which is case-sensitive, before the list is wrapped
            // in the adapter the country dialog reuses each time it opens.
            Arrays.sort(countries);
            //Country Adapter
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mAppContext,
                    android.R.layout.simple_spinner_item, Arrays.asList(countries));

            txtFirstName.setText(SharedPrefsHelper.getFirstName());
            txtLastName.setText(SharedPrefsHelper.getLastName());
            txtEmail.setText(SharedPrefsHelper.getEmail());
            // The stored picture is a Base64 string decoded back to a bitmap. An empty string
            // leaves the background as it is. theImage is not filled from it, so saving without
            // choosing a new picture stores an empty profile_picture.
            String profile_picture = SharedPrefsHelper.getString("profile_picture", "");
            if (!profile_picture.isEmpty()) {
               profileImage.setBackground(new BitmapDrawable(getResources(), UIUtil.base64toImage(profile_picture)));
            }
            // Email and password are shown but disabled and dimmed to 0.2 alpha, and neither is
            // changed by the update button.
            txtEmail.setEnabled(false);
            txtEmail.setAlpha(0.2f);
            final String DOBStr = SharedPrefsHelper.getDob();
            // Only the year is shown: saving appends "-01-01" to the field's text.
            txtDOB.setText(DOBStr.split("-")[0]);
            txtPassword.setText(SharedPrefsHelper.getString("password", ""));
            txtPassword.setEnabled(false);
            txtPassword.setAlpha(0.2f);
            txtCountry.setText(SharedPrefsHelper.getCountry());

            // Opens the year picker when the finger lifts, so one tap opens one dialog. Returning
            // false below lets the EditText still handle the touch itself.
            txtDOB.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        final Dialog dialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_yearpicker);
                        dialog.show();
                        final NumberPicker numPicker = (NumberPicker) dialog.findViewById(R.id.dialogDatePicker);
                        // Years run from 1900 up to the current year on the device clock.
                        numPicker.setMinValue(1900);
                        numPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
                        int defaultYear = 1990;
                        // The starting value comes from the stored date, not from the field, so a
                        // year picked but not yet saved is not shown when the picker reopens. For
                        // example "1985-01-01" gives 1985, and an empty date gives 1990.
                        if (!DOBStr.equalsIgnoreCase("")) {
                            int index = DOBStr.indexOf("-");
                            defaultYear = Integer.parseInt(DOBStr.substring(0, index));
                        }
                        numPicker.setValue(defaultYear);
                        dialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Only the year goes into the field; saving turns "1985" into
                                // "1985-01-01".
                                txtDOB.setText(String.valueOf(numPicker.getValue()));
                            }
                        });
                    }
                    return false;
                }
            });

            // Same ACTION_UP pattern as the year field. Each tap builds a new dialog around the
            // shared sorted adapter.
            txtCountry.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        final Dialog dialog = UIUtil.setDialog(v.getContext(), R.layout.dialog_country,
                                getResources().getString(R.string.selectCountryMsg));
                        ListView listView = dialog.findViewById(R.id.countryList);
                        listView.setAdapter(dataAdapter);
                        dialog.show();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                dialog.dismiss();
                                // Reads the item from the adapter at the tapped position, so the
                                // text matches the sorted list.
                                txtCountry.setText(adapterView.getAdapter().getItem(i).toString());
                            }
                        });
                    }
                    return false;
                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.addLogEntry("Done Update Profile Clicked.");
                    // Checks fields in order: first name, last name, year, country. Only the first
                    // empty one raises an alert, and nothing is saved or sent.
                    if (txtFirstName.getText().toString().isEmpty()) {
                        UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg),
                                getResources().getString(R.string.enterFirstNameMsg));
                    } else if (txtLastName.getText().toString().isEmpty()) {
                        UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg),
                                getResources().getString(R.string.enterLastNameMsg));
                    } else if (txtDOB.getText().toString().isEmpty()) {
                        UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg),
                                getResources().getString(R.string.enterYOBMsg));
                    } else if (txtCountry.getText().toString().isEmpty()) {
                        UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg),
                                getResources().getString(R.string.enterCountryMsg));
                    } else {
                        // Without a network only the internet sheet is shown; nothing is written
                        // to preferences and nothing is sent.
                        if (!UIUtil.isNetworkAvailable()) {
                            Dialog mDialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_internet);
                            mDialog.show();
                        } else {
                            // These writes must come before sendProfileUpdateToServer, which reads
                            // every value back from SharedPrefsHelper rather than from the fields.
                            SharedPrefsHelper.setFirstName(txtFirstName.getText().toString());
                            SharedPrefsHelper.setLastName(txtLastName.getText().toString());
                            SharedPrefsHelper.setDob(txtDOB.getText().toString() + "-01-01");
                            SharedPrefsHelper.setCountry(txtCountry.getText().toString());
                            if (theImage != null) {
                                // Caps each side at 50 pixels separately, so the aspect ratio is
                                // not kept. For example 400x300 becomes 400x50, then 50x50, and
                                // 40x30 stays as it is.
                                if(theImage.getHeight()>50){
                                    theImage = Bitmap.createScaledBitmap(theImage, theImage.getWidth(),50, true);
                                }

                                if(theImage.getWidth()>50){
                                    theImage = Bitmap.createScaledBitmap(theImage, 50, theImage.getHeight(), true);
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // JPEG at quality 70 keeps the encoded string small, since the
                                // whole string goes into preferences and the request body.
                                theImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                byte[] byteArrayImage = baos.toByteArray();

                                // Base64.DEFAULT breaks lines every 76 characters; stripping
                                // newlines and spaces leaves one continuous string, the same form
                                // that is decoded in onCreateView.
                                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT).replace(" ", "").replaceAll("\\n", "");
                                SharedPrefsHelper.setString("profile_picture", encodedImage);
                            } else {
                                SharedPrefsHelper.setString("profile_picture", "");
                            }

                            ((MainActivity) getActivity()).updateProfilePicture();
                            // The success toast appears as soon as the request is queued, before
                            // any server reply. success only clears setting_change, and failure
                            // does nothing.
                            sendProfileUpdateToServer();
                            Toast.makeText(mAppContext, getResources().getString(R.string.profileUpdateSuccessfully), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Logs any exception from view setup through the database helper instead of letting it
            // crash the fragment.
            helper.addLogError(e);
        }
        return view;
    }

    private void sendProfileUpdateToServer() {
        // Sends the full stored profile, not only the edited fields. Booleans become "1" or "0".
        // notifications is "1" if either notifyAboveHigh or notifyBelowLow is true, and each
        // counts as true when unset.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", SharedPrefsHelper.getLoginToken())
                .add("user_id", SharedPrefsHelper.getString("user_id", ""))
                .add("device_id", SharedPrefsHelper.getDeviceId())
                .add("email", SharedPrefsHelper.getEmail())
                .add("user_type", SharedPrefsHelper.getUserType())
                .add("first_name", SharedPrefsHelper.getFirstName())
                .add("last_name", SharedPrefsHelper.getLastName())
                .add("gender", String.valueOf(SharedPrefsHelper.getGender()))
                .add("dob", SharedPrefsHelper.getDob())
                .add("city", SharedPrefsHelper.getCity())
                .add("state", SharedPrefsHelper.getState())
                .add("zip_code", SharedPrefsHelper.getZipCode())
                .add("address", SharedPrefsHelper.getAddress())
                .add("avatar", SharedPrefsHelper.getAvatar())
                .add("country", SharedPrefsHelper.getCountry())
                .add("phone1", SharedPrefsHelper.getPhone())
                .add("glucose_unit", SharedPrefsHelper.getGlucoseUnits())
                .add("target_range", SharedPrefsHelper.getGlucoseRange())
                .add("profile_picture", SharedPrefsHelper.getString("profile_picture", ""))
                .add("carbohydrate_unit", SharedPrefsHelper.getCarboSelection())
                .add("servings", String.valueOf(SharedPrefsHelper.getServingsValue()))
                .add("insulin_dose", String.valueOf(SharedPrefsHelper.getInsulinValue()))
                .add("voice_alert", SharedPrefsHelper.getBoolean("speechAlert", false) ? "1" : "0")
                .add("notifications", (SharedPrefsHelper.getBoolean("notifyAboveHigh", true) || SharedPrefsHelper.getBoolean("notifyBelowLow", true))
                        ? "1" : "0")
                .add("healthkit_access", SharedPrefsHelper.getHealthkitAccess() ? "1" : "0")
                .add("settings_json", SharedPrefsHelper.getSettingsJson())
                .build();
        // The "updateProfile" tag is the name success and failure switch on when the task
        // finishes.
        new HttpsRequestTask(mAppContext, false, this, "updateProfile", requestBody).execute();
    }

    private void openCamera() {
        // Only runs on API 23 (Marshmallow) and later; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = mAppContext.checkSelfPermission(Manifest.permission.CAMERA);

            // When the permission is missing, only the permission request (code 0x3333) is made
            // and no capture intent starts in this call.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // camera permision is not granted
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0x3333);

            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Continues only if some app can handle image capture. The photo always goes to
                // the same fixed file under Defines.ROOT_PATH, replacing any earlier one.
                if (takePictureIntent.resolveActivity(mAppContext.getPackageManager()) != null) {
                    // Create the File where the photo should go

                    File photoFile = new File(Defines.ROOT_PATH + "foodLogImage.jpg");
                    // Stored before launching, because the capture result carries the picture in
                    // this file rather than in the returned Intent.
                    currentPhotoPath = photoFile.getAbsolutePath();

                    // The authority built here must match a FileProvider authority the app
                    // declares, or getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(mAppContext,
                            mAppContext.getApplicationContext().getPackageName() + ".my.package.name.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 123);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped, so the preview and theImage keep their current
        // values.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // For the gallery, the picked content URI is loaded through the content resolver. A read
        // error shows a "Failed!" toast and leaves the preview as it is.
        if (requestCode == 124) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    theImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    theImage = UIUtil.updateBitmap(theImage);
                    if (theImage != null) {
                        profileImage.setBackground(new BitmapDrawable(getResources(), theImage));
                    }
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 123) {
            // For the camera, the file at currentPhotoPath is decoded. Both branches pass the
            // bitmap through UIUtil.updateBitmap and update the preview only for a non-null
            // result.
            theImage = BitmapFactory.decodeFile(currentPhotoPath);
            theImage = UIUtil.updateBitmap(theImage);
            if (theImage != null) {
                profileImage.setBackground(new BitmapDrawable(getResources(), theImage));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attach context for views, adapters and the request task.
        mAppContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void success(Context context, JSONObject jsonObject, String methodName) {
        try {
            switch (methodName) {
                case "updateProfile":
                    if (jsonObject.has("success")) {
                        // Only an explicit true success clears setting_change; a false value or a
                        // missing key leaves the flag as it is.
                        if (jsonObject.optBoolean("success")) {
                            SharedPrefsHelper.setBoolean("setting_change", false);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            helper.addLogError(ex);
        }
    }

    @Override
    public void failure(Context context, JSONObject jsonObject, String methodName) {
        // No action is taken on a failed update, so the preferences already written keep the
        // user's edits.
        switch (methodName) {
            case "updateProfile":
                break;
        }
    }
}
