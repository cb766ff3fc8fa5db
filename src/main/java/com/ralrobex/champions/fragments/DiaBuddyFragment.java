/*
 * Finds nearby users on a Google map and in a list, lets the user edit their own sensor and
 * purchase details, and shows connection invitations and sent requests. Each server call goes
 * through HttpsRequestTask with a type tag. The reply comes back to success or failure, which
 * switch on that tag to update the map, the lists or the open dialogs. Position, radius, login
 * token and the user's own profile are read from SharedPrefsHelper when each request is built, so
 * a request carries the values stored at that moment. Markers can be drawn only after onMapReady
 * stores the map, and the context saved in onAttach is used by every dialog and request.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.adapter.ConnectionAdapter;
import com.ralrobex.champions.adapter.DiaBuddyAdapter;
import com.ralrobex.champions.adapter.SensorListAdapter;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.DBPatient;
import com.ralrobex.champions.model.DBPatientDetailsJson;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mynameismidori.currencypicker.CurrencyPicker;
import com.mynameismidori.currencypicker.CurrencyPickerListener;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the map callback and the request listener, so passing this to getMapAsync and
 * HttpsRequestTask routes the map and every reply back here.
 */
public class DiaBuddyFragment extends Fragment implements OnMapReadyCallback, OnTaskComplition {

    /**
     * Null until onMapReady runs; updateMap checks it and skips markers while it is null.
     */
    private GoogleMap mMap;
    /**
     * Set in onAttach and used for dialogs, toasts and requests; it is cast to MainActivity in the
     * disabled dialog, so the fragment expects to be attached to that activity.
     */
    private Context mAppContext;
    private ListView listDiaBuddies, listInvitations, listRequests;
    /**
     * Each list is rebuilt from the latest reply and read by position in the item click handlers,
     * so it has to match the adapter currently on its ListView.
     */
    private ArrayList<DBPatient> dataList, connectionList, requestsList;
    private BluConDataBaseHelper dbHelper;
    /**
     * Kept as a field so success can close it once the server accepts the saved details.
     */
    Dialog sensorDialog;
    /**
     * Holds the full sensor name shown in the editor; on save it is turned back into a short name
     * with UIUtil.getSensorShortName.
     */
    String sensorFullName = "None";
    /**
     * Starts as USD and is replaced by the stored code or by the picker's choice.
     */
    String currencyCode = "USD";
    /**
     * Set from the service spinner's selected entry and stored on save.
     */
    String userType = "None";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dia_buddy, container, false);

        // Needed by success to log JSON errors.
        dbHelper = BluConDataBaseHelper.getInstance();

        Button buttonList = view.findViewById(R.id.listView);
        final ImageView ivConnectionList = view.findViewById(R.id.connect_list);
        Button buttonMap = view.findViewById(R.id.mapView);
        listDiaBuddies = view.findViewById(R.id.listDiaBuddies);
        listInvitations = view.findViewById(R.id.listInvitations);
        listRequests = view.findViewById(R.id.listRequests);
        final RelativeLayout diaBuddyLayout = view.findViewById(R.id.diaBuddyLayout);
        final ScrollView connectionLayout = view.findViewById(R.id.connectionLayout);
        // The map sits in a child fragment of this layout, so it is looked up through the child
        // fragment manager rather than the activity's.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // Shows the connections panel and asks the server for received and sent requests; success
        // then fills listInvitations and listRequests from the reply.
        ivConnectionList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionLayout.setVisibility(View.VISIBLE);
                getConnectionAPICall();
            }
        });

        // The list and map buttons differ only in which layout stays visible; both reload nearby
        // users with the stored radius, which defaults to 2000.
        buttonList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaBuddyLayout.setVisibility(View.VISIBLE);
                connectionLayout.setVisibility(View.GONE);
                getNearbyAPICall(SharedPrefsHelper.getInt("dbRadius", 2000));
            }
        });
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaBuddyLayout.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.GONE);
                getNearbyAPICall(SharedPrefsHelper.getInt("dbRadius", 2000));
            }
        });

        view.findViewById(R.id.searchInMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchDialog();
            }
        });
        // Nearby search needs the feature enabled and a stored latitude and longitude; if any of
        // them is missing, only the disabled dialog is shown and neither the map nor the nearby
        // request is started.
        if (!SharedPrefsHelper.getBoolean("dbEnabled", false) ||
                SharedPrefsHelper.getString("dbLat", "").isEmpty() ||
                SharedPrefsHelper.getString("dbLong", "").isEmpty()) {
            showDisableDialog();
        } else {
            // The nearby request starts right after the async map request, so its reply can arrive
            // before onMapReady; updateMap then still builds the list but draws no markers.
            mapFragment.getMapAsync(this);
            getNearbyAPICall(SharedPrefsHelper.getInt("dbRadius", 2000));
        }
        return view;
    }

    /**
     * Fills the bottom sheet from the stored profile. On save it writes the fields back to
     * preferences and sends the whole profile to the server under the addDiaBuddyPatient tag.
     */
    private void openSensorDialog() {
        sensorDialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_sensor_details);
        sensorDialog.show();
        final Spinner spinner = sensorDialog.findViewById(R.id.dropDownDBService);
        final TextView currency = sensorDialog.findViewById(R.id.currency);
        final TextView sensorName = sensorDialog.findViewById(R.id.sensorName);
        TextView title = sensorDialog.findViewById(R.id.title);
        EditText edtDBInfo = sensorDialog.findViewById(R.id.edtDBInfo);

        // Choosing a currency updates both the field and the label, then closes the picker.
        final CurrencyPicker picker = CurrencyPicker.newInstance("Select Currency");
        picker.setListener(new CurrencyPickerListener() {
            @Override
            public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {
                currencyCode = code;
                currency.setText(code);
                picker.dismiss();
            }
        });
        final TextView edtSensorPrice = sensorDialog.findViewById(R.id.edtSensorPrice);
        final TextView edtPurchaseDetails = sensorDialog.findViewById(R.id.edtPurchaseDetails);
        // Stored sensor values are short names, shown here in full form.
        sensorFullName = UIUtil.getSensorFullName(SharedPrefsHelper.getString("Diabuddy_sensor", "None"));
        sensorName.setText(sensorFullName);
        edtSensorPrice.setText(SharedPrefsHelper.getString("Diabuddy_costOfSensor", ""));
        title.setText(SharedPrefsHelper.getString("dbNickName", ""));
        edtPurchaseDetails.setText(SharedPrefsHelper.getString("Diabuddy_purchasedFrom", ""));
        edtDBInfo.setText(SharedPrefsHelper.getString("Diabuddy_info", ""));

        // An empty stored code falls back to USD, just as a missing one does through the default.
        String code = SharedPrefsHelper.getString("Diabuddy_currencyCode", "USD");
        currencyCode = !code.equalsIgnoreCase("") ? code : "USD";
        currency.setText(currencyCode);

// Apply the adapter to the spinner
        spinner.setAdapter(
                ArrayAdapter.createFromResource(
                        getActivity(),
                        R.array.diabuddy_service,
                        R.layout.spinner_text_1));
        // Preselects the stored service by its position in the same resource array the spinner is
        // built from.
        spinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.diabuddy_service)).indexOf(SharedPrefsHelper.getString("Diabuddy_service", "None")));

        currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens as its own dialog above the bottom sheet.
                picker.show(getFragmentManager(), "CURRENCY_PICKER");
            }
        });
        sensorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the label so the list dialog can show the chosen name on it directly.
                openSensorListDialog(sensorName);
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int pos,
                    long id) {
                // Reads the same resource array by position, so the spinner entries and userType
                // stay in step.
                String[] stringArray = getResources().getStringArray(R.array.diabuddy_service);
                userType = stringArray[pos];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sensorDialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the sheet; anything picked in it, such as a currency or
                // sensor, stays in the fields but is not stored.
                sensorDialog.dismiss();
            }
        });

        sensorDialog.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Price and purchase details are required; if either is empty a toast is shown and
                // nothing is stored or sent.
                if (edtSensorPrice.getText().toString().isEmpty()) {
                    Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.sensorPriceNotEmpty), Toast.LENGTH_LONG).show();
                    return;
                }
                if (edtPurchaseDetails.getText().toString().isEmpty()) {
                    Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.PurchaseDetailsNotEmpty), Toast.LENGTH_LONG).show();
                    return;
                }
                // now adding sensor details into shared preferences
                SharedPrefsHelper.setString("Diabuddy_sensor", UIUtil.getSensorShortName(sensorFullName));
                SharedPrefsHelper.setString("Diabuddy_costOfSensor", edtSensorPrice.getText().toString());
                SharedPrefsHelper.setString("Diabuddy_purchasedFrom", edtPurchaseDetails.getText().toString());
                SharedPrefsHelper.setString("Diabuddy_currencyCode", currencyCode);
                SharedPrefsHelper.setString("Diabuddy_service", userType);
                SharedPrefsHelper.setString("Diabuddy_info", edtDBInfo.getText().toString());

                // now sending update diabuddy request to server
                JsonObject details = new JsonObject();
                // The details JSON is built from preferences after they were written above, so it
                // carries the values just entered together with profile fields saved elsewhere.
                details.addProperty("country_code", SharedPrefsHelper.getString("DBCountryCode", ""));
                details.addProperty("country_name", SharedPrefsHelper.getString("DBCountryName", ""));
                details.addProperty("phone_no", SharedPrefsHelper.getString("dbPhoneNo", ""));
                details.addProperty("diabatic_type", SharedPrefsHelper.getString("dbDiabeticType", ""));
                details.addProperty("address", SharedPrefsHelper.getString("dbAddress", ""));
                // The verified flag is sent as the text 1 or 0, not as a JSON boolean.
                details.addProperty("is_phone_no_verified", SharedPrefsHelper.getBoolean("dbPhoneVerified", false) ? "1" : "0");
                details.addProperty("Diabuddy_info", SharedPrefsHelper.getString("Diabuddy_info", ""));
                details.addProperty("Diabuddy_service", SharedPrefsHelper.getString("Diabuddy_service", ""));
                details.addProperty("Diabuddy_sensor", SharedPrefsHelper.getString("Diabuddy_sensor", ""));
                details.addProperty("Diabuddy_costOfSensor", SharedPrefsHelper.getString("Diabuddy_costOfSensor", ""));
                details.addProperty("Diabuddy_purchasedFrom", SharedPrefsHelper.getString("Diabuddy_purchasedFrom", ""));
                details.addProperty("Diabuddy_currencyCode", SharedPrefsHelper.getString("Diabuddy_currencyCode", ""));
                details.addProperty("Diabuddy_info", SharedPrefsHelper.getString("Diabuddy_info", ""));
                details.addProperty("Diabuddy_service", SharedPrefsHelper.getString("Diabuddy_service", ""));

                // details_json goes as a JSON string inside one form field, next to the position
                // and nickname from preferences; enabled is always sent as 1.
                RequestBody body = new FormEncodingBuilder()
                        .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                        .add("nick_name", SharedPrefsHelper.getString("dbNickName", ""))
                        .add("latitude", SharedPrefsHelper.getString("dbLat", ""))
                        .add("longitude", SharedPrefsHelper.getString("dbLong", ""))
                        .add("platform_name", "android")
                        .add("enabled", "1")
                        .add("details_json", details.toString())
                        .add("token", SharedPrefsHelper.getLoginToken())
                        .add("profile_picture", SharedPrefsHelper.getString("db_profile_picture", ""))
                        .build();
                // The reply reaches success under addDiaBuddyPatient, which closes this sheet and
                // reloads nearby users.
                new HttpsRequestTask(mAppContext, true, DiaBuddyFragment.this, "addDiaBuddyPatient", body).execute();
            }
        });
    }

    /**
     * Lists sensors under one header per maker, built from string arrays. Picking a sensor sets
     * sensorFullName and the given label, but nothing is stored until the sensor sheet is saved.
     */
    private void openSensorListDialog(final TextView textView) {
        final Dialog dialog = new Dialog(mAppContext, android.R.style.Theme_Material_DialogWhenLarge_NoActionBar);
        dialog.setContentView(R.layout.dialog_sensor_list);
        dialog.show();
        ListView sensorList = dialog.findViewById(R.id.sensorList);
        final SensorListAdapter mAdapter = new SensorListAdapter(getActivity());
        mAdapter.addSectionHeaderItem("None");
        addArrayItem(mAdapter, R.array.sensor_list_none);
        mAdapter.addSectionHeaderItem("Dexcom(DX)");
        addArrayItem(mAdapter, R.array.sensor_list_DX);
        mAdapter.addSectionHeaderItem("FreeStyle Libre");
        addArrayItem(mAdapter, R.array.sensor_list_FS);
        mAdapter.addSectionHeaderItem("Glucometer(GM)");
        addArrayItem(mAdapter, R.array.sensor_list_GM);
        mAdapter.addSectionHeaderItem("Medtronic");
        addArrayItem(mAdapter, R.array.sensor_list_MED);
        mAdapter.addSectionHeaderItem("Eversense");
        addArrayItem(mAdapter, R.array.sensor_list_ES);

        sensorList.setAdapter(mAdapter);

        sensorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int ItemViewType = mAdapter.getItemViewType(position);
                // Only rows with view type 0 count as a choice; a click on any other row, such as
                // a section header, leaves the dialog open.
                if (ItemViewType == 0) {
                    sensorFullName = mAdapter.getItem(position);
                    textView.setText(sensorFullName);
                    dialog.cancel();

                }
            }
        });
        dialog.show();
    }

    /**
     * Adds each entry of the string array resource in order, below the header added just before
     * the call.
     */
    private void addArrayItem(SensorListAdapter mAdapter, int listId) {
        String[] item = getResources().getStringArray(listId);
        for (int i = 0; i < item.length; i++) {
            mAdapter.addItem(item[i]);
        }
    }

    /**
     * Shows the stored radius, default 2000, in an editable field and applies a new value on done.
     */
    private void openSearchDialog() {
        final BottomSheetDialog bottomSheetDialog = UIUtil.getBottomSheetDialog(mAppContext, R.layout.dialog_radius);

        Button okButton = bottomSheetDialog.findViewById(R.id.doneRadius);
        final EditText editTextRadius = bottomSheetDialog.findViewById(R.id.editTextRadius);
        editTextRadius.setText(String.valueOf(SharedPrefsHelper.getInt("dbRadius", 2000)));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String valueRadius = editTextRadius.getText().toString();

                // The entry must be non-empty and at most 2000. With 1500 the radius is stored,
                // nearby users are reloaded and the sheet closes; with 2500 a toast is shown and
                // the sheet stays open.
                if (!valueRadius.equalsIgnoreCase("") && Integer.parseInt(valueRadius) <= 2000) {
                    int radius = Integer.parseInt(editTextRadius.getText().toString());
                    SharedPrefsHelper.setInt("dbRadius", radius);
                    getNearbyAPICall(radius);
                    bottomSheetDialog.dismiss();
                } else {
                    Toast.makeText(mAppContext, getResources().getString(R.string.pleaseEnterValueMiles), Toast.LENGTH_LONG).show();
                }

            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Asks for users within the radius of the stored position; the reply is handled under
     * getNearByDiaBuddy, which redraws the map and the list.
     */
    public void getNearbyAPICall(int radius) {

        RequestBody body = new FormEncodingBuilder()
                .add("token", SharedPrefsHelper.getLoginToken())
                .add("platform_name", "android")
                .add("latitude", SharedPrefsHelper.getString("dbLat", ""))
                .add("longitude", SharedPrefsHelper.getString("dbLong", ""))
                .add("radius", String.valueOf(radius))
                .build();

        new HttpsRequestTask(mAppContext, true, DiaBuddyFragment.this, "getNearByDiaBuddy", body).execute();

    }

    /**
     * sender_id is the logged-in user's id; the reply carries received_request and sent_request
     * arrays for the two connection lists.
     */
    public void getConnectionAPICall() {

        RequestBody body = new FormEncodingBuilder()
                .add("token", SharedPrefsHelper.getLoginToken())
                .add("platform_name", "android")
                .add("sender_id", SharedPrefsHelper.getString("user_id", ""))
                .add("latitude", SharedPrefsHelper.getString("dbLat", ""))
                .add("longitude", SharedPrefsHelper.getString("dbLong", ""))
                .build();

        new HttpsRequestTask(mAppContext, true, DiaBuddyFragment.this, "get-diabuddy-connection-request", body).execute();

    }

    /**
     * Shown when the feature is off or has no stored position. Cancel switches MainActivity to
     * fragment 0. OK first needs a login email, then a location permission, and only then switches
     * to fragment 19 and closes.
     */
    private void showDisableDialog() {
        final Dialog dialog = new Dialog(mAppContext, android.R.style.Theme_Material_DialogWhenLarge_NoActionBar);
        dialog.setContentView(R.layout.dialog_dia_buddy_disabled);
        dialog.show();
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mAppContext).loadCurrentFragment(0);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefsHelper.getEmail().isEmpty()) {
                    UIUtil.displayAlertDialog(getActivity(), getResources().getString(R.string.alertMsg), getResources().getString(R.string.youHaveToLogin));
                } else if (ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Either fine or coarse location is enough to go on; only when both are
                    // missing is fine location requested, and the dialog stays open.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4369);

                } else {
                    ((MainActivity) getActivity()).loadCurrentFragment(19);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so that dialogs and requests started from onCreateView have a context.
        this.mAppContext = context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers are drawn only by later updateMap calls; nothing is redrawn when the map
        // arrives.
        mMap = googleMap;
    }

    @Override
    public void success(Context mContext, JSONObject result, String type) {
        // Dispatches on the tag given to HttpsRequestTask, and an unknown tag does nothing. A
        // JSONException, for example from a missing msg or array, is logged through dbHelper
        // instead of being thrown.
        try {
            switch (type) {
                case "getNearByDiaBuddy":
                    // An empty reply object shows an error toast; a non-empty reply without a true
                    // success is dropped without a message.
                    if (result.length() > 0) {
                        if (result.has("success") && result.optBoolean("success")) {
                            updateMap(result);
                        }
                    } else {
                        Toast.makeText(mAppContext, "Something is wrong, Please try after some time.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "addDiaBuddyPatient":
                    // Success is judged by the reply's "success" value. The nearby list is only
                    // refreshed when the sensor dialog is still open, and that dialog is closed
                    // first.
                    if (result.optBoolean("success")) {
                        if (sensorDialog != null && sensorDialog.isShowing()) {
                            sensorDialog.dismiss();
                            getNearbyAPICall(SharedPrefsHelper.getInt("dbRadius", 2000));
                        }
                    } else {
                        Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                    break;
                case "get-diabuddy-connection-request":
                    // Success here is judged by the text true appearing anywhere in the reply, and
                    // each array is read only if its key is present.
                    if (result.toString().contains("true")) {
                        if (result.has("received_request")) {
                            setConnectIonList(result.getJSONArray("received_request"));
                        }
                        if (result.has("sent_request")) {
                            setRequestList(result.getJSONArray("sent_request"));
                        }
                    } else {
                        Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                    break;
                case "report-diabuddy-user":
                    // Shows the server message for a report whenever the reply text mentions msg.
                    if (result.toString().contains("msg")) {
                        Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (JSONException e) {
            dbHelper.addLogError(e);
        }
    }

    /**
     * Builds a DBPatient with Gson from each array element and puts the result on listInvitations;
     * the list height is adjusted only when there are entries.
     */
    private void setConnectIonList(JSONArray receivedRequest) {
        try {

            // The list is rebuilt on every call. With an empty array the ListView gets an empty
            // adapter.
            connectionList = new ArrayList<>();
            for (int i = 0; i < receivedRequest.length(); i++) {
                Gson gson = new Gson();
                DBPatient patients = gson.fromJson(receivedRequest.getJSONObject(i).toString(), DBPatient.class);
                connectionList.add(patients);
            }
            if (connectionList.size() > 0) {
                ConnectionAdapter customAdapter = new ConnectionAdapter(this, connectionList);
                listInvitations.setAdapter(customAdapter);
                UIUtil.setListViewHeightBasedOnChildren(listInvitations);
            } else {
                listInvitations.setAdapter(new ConnectionAdapter(this, connectionList));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like setConnectIonList for listRequests, but an empty array replaces requestsList
     * without setting a new adapter.
     */
    private void setRequestList(JSONArray sentRequest) {
        try {

            requestsList = new ArrayList<>();
            for (int i = 0; i < sentRequest.length(); i++) {
                Gson gson = new Gson();
                DBPatient patients = gson.fromJson(sentRequest.getJSONObject(i).toString(), DBPatient.class);
                requestsList.add(patients);
            }
            if (requestsList.size() > 0) {
                DiaBuddyAdapter customAdapter = new DiaBuddyAdapter(this, requestsList);
                listRequests.setAdapter(customAdapter);
                UIUtil.setListViewHeightBasedOnChildren(listRequests);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(Context mContext, JSONObject result, String type) {
        // Every failed request shows the same toast, whatever its tag, and changes no state, so an
        // open sensor sheet stays open.
        Toast.makeText(mAppContext, "Something is wrong, Please try after some time.", Toast.LENGTH_LONG).show();
    }

    /**
     * Expects users.count and users.users in the reply. The map is cleared first; when count is
     * zero nothing else changes and the list views keep their previous adapters. Any parse error
     * ends the update with a stack trace and leaves the markers drawn so far.
     */
    public void updateMap(JSONObject obj) {
        try {
            JSONObject objUsers = obj.getJSONObject("users");
            String count = objUsers.getString("count");
            if (mMap != null) {
                mMap.clear();
            }
            if (Integer.parseInt(count) > 0) {
                JSONArray array = objUsers.getJSONArray("users");
                dataList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objUser = array.getJSONObject(i);
                    Gson gson = new Gson();
                    DBPatient patients = gson.fromJson(objUser.toString(), DBPatient.class);

                    // Distance is rounded to one decimal place: 3.46 becomes 34.6, rounds to 35
                    // and gives 3.5.
                    float distance = Float.parseFloat(patients.getDistance());
                    double roundOff = Math.round( distance * 10.0 ) / 10.0;
                    String milesAway = getResources().getString(R.string.milesAway);

                    DBPatientDetailsJson details_json = patients.getDetails_json();
                    String snippet = "";
                    if (details_json != null){

                        // Only users whose diabetic type passes UIUtil.isChampions go into the
                        // list, while map markers are drawn for users whether they pass or not.
                        if (details_json.getDiabatic_type() != null) {
                            if (UIUtil.isChampions(mAppContext, details_json.getDiabatic_type())) {
                                dataList.add(patients);
                            }
                        }
                        // The snippet holds one labelled line per profile field and is shown in
                        // the marker's info window; users without details get an empty snippet.
                        snippet = getResources().getString(R.string.diabeticType) + ": " + details_json.getDiabatic_type() + "\n" +
                                getResources().getString(R.string.service) + ": " + details_json.getDiabuddy_service() + "\n" +
                                getResources().getString(R.string.info) + ": " + details_json.getDiabuddy_info() + "\n" +
                                getResources().getString(R.string.sensor) + ": " + UIUtil.getSensorFullName(details_json.getDiabuddy_sensor()) + "\n" +
                                getResources().getString(R.string.sensorCost) + ": " + details_json.getDiabuddy_costOfSensor()+" "+details_json.getDiabuddy_currencyCode() + "\n" +
                                getResources().getString(R.string.purchaseLinkOrAddress) + ": " + details_json.getDiabuddy_purchasedFrom() + "\n";
                    }
                    // With no map yet, the loop still filters users into dataList but draws
                    // nothing.
                    if (mMap == null) {
                        continue;
                    }
                    // Latitude and longitude arrive as strings; a value that does not parse ends
                    // the whole update through the catch below.
                    double latitude1 = Double.parseDouble(patients.getLatitude());
                    double longitude1 = Double.parseDouble(patients.getLongitude());
                    LatLng patientPosition = new LatLng(latitude1, longitude1);

                    // Other users get a blue marker with their nickname and details. The current
                    // user, matched to the stored user_id ignoring case, gets a red You marker,
                    // and the camera moves there.
                    if (!patients.getPatient_id().equalsIgnoreCase(SharedPrefsHelper.getString("user_id", ""))) {
                        mMap.addMarker(new MarkerOptions().position(patientPosition).title(patients.getNick_name()).snippet(snippet)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                        // The same adapter is set again for each marker; it builds its contents
                        // from whichever marker is tapped, so one adapter serves all of them.
                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            // Use default InfoWindow frame
                            @Override
                            public View getInfoWindow(Marker arg0) {
                                // Returning null keeps the default window frame and lets
                                // getInfoContents supply the inside.
                                return null;
                            }

                            // Defines the contents of the InfoWindow
                            @Override
                            public View getInfoContents(Marker arg0) {

                                // Builds the contents by hand: a bold, centred, black title above
                                // the grey snippet text, which keeps its line breaks.
                                LinearLayout info = new LinearLayout(mAppContext);
                                info.setOrientation(LinearLayout.VERTICAL);

                                TextView title = new TextView(mAppContext);
                                title.setTextColor(Color.BLACK);
                                title.setGravity(Gravity.CENTER);
                                title.setTypeface(null, Typeface.BOLD);
                                title.setText(arg0.getTitle());

                                TextView snippet = new TextView(mAppContext);
                                snippet.setTextColor(Color.GRAY);
                                snippet.setText(arg0.getSnippet());

                                info.addView(title);
                                info.addView(snippet);

                                // Returning the view containing InfoWindow contents
                                return info;

                            }
                        });
                    } else {

                        mMap.addMarker(new MarkerOptions().position(patientPosition)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title("You"));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(patientPosition));
                    }
                }
                // The adapter is replaced with one built from dataList, empty when no user passed
                // the filter. The click handler below reads dataList by position, so it relies on
                // the adapter having been built from this same list.
                listDiaBuddies.setAdapter(new DiaBuddyAdapter(this, dataList));
                listDiaBuddies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tapping your own entry opens the editor for your sensor details; tapping
                        // anyone else opens the details sheet with Report available.
                        DBPatient data = dataList.get(i);
                        if (data.getPatient_id().equalsIgnoreCase(SharedPrefsHelper.getString("user_id", ""))) {
                            openSensorDialog();
                        } else {
                            openDetailsDialog(data, false);
                        }
                    }
                });
                // These two handlers are attached only here, so they exist only after a nearby
                // reply with users. They read the lists filled by the connection request, and
                // their details sheets hide Report.
                listInvitations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        DBPatient data = connectionList.get(i);
                        openDetailsDialog(data, true);
                    }
                });
                listRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        DBPatient data = requestsList.get(i);
                        openDetailsDialog(data, true);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the details sheet from the patient; with a null patient the title is empty and the
     * fields keep their layout values. hideReport removes the Report button.
     */
    private void openDetailsDialog(final DBPatient dbPatient, boolean hideReport) {
        String title = "";
        if (dbPatient != null) {
            title = dbPatient.getNick_name();
        }
        final BottomSheetDialog bottomSheetDialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_db_user);

        TextView titleView = bottomSheetDialog.findViewById(R.id.title);
        titleView.setText(title);

        TextView type = bottomSheetDialog.findViewById(R.id.type);
        TextView distance = bottomSheetDialog.findViewById(R.id.distanceDialog);
        TextView service = bottomSheetDialog.findViewById(R.id.dbService);
        TextView info = bottomSheetDialog.findViewById(R.id.dbInfo);
        ImageView userImage = bottomSheetDialog.findViewById(R.id.userImage);
        TextView sensor = bottomSheetDialog.findViewById(R.id.sensor);
        TextView costOfSensor = bottomSheetDialog.findViewById(R.id.costOfSensor);
        TextView currencyCodeView = bottomSheetDialog.findViewById(R.id.currencyCode);
        TextView purchasedFrom = bottomSheetDialog.findViewById(R.id.purchasedFrom);
        Button buttonOk = bottomSheetDialog.findViewById(R.id.buttonOk);
        Button buttonReport = bottomSheetDialog.findViewById(R.id.buttonReport);
        if (hideReport){
            buttonReport.setVisibility(View.GONE);
        }
        if (dbPatient != null) {
            // Uses the same one-decimal rounding as updateMap, so a distance of 0.84 shows as 0.8
            // followed by the milesAway text.
            float distance1 = Float.parseFloat(dbPatient.getDistance());
            double roundOff = Math.round( distance1 * 10.0 ) / 10.0;
            String milesAway = getResources().getString(R.string.milesAway);
            distance.setText(roundOff + " " + milesAway);

            String profileImage = dbPatient.getProfile_picture();
            // A missing, empty or literal null picture falls back to the default image; otherwise
            // the string is decoded as base64.
            if (profileImage!=null && !profileImage.equalsIgnoreCase("") && !profileImage.equalsIgnoreCase("null")){
                userImage.setImageBitmap(UIUtil.base64toImage(profileImage));
            }else{
                userImage.setImageBitmap(UIUtil.getDefaultImage(getActivity()));
            }

            DBPatientDetailsJson details_json = dbPatient.getDetails_json();
            // The currency code goes in its own view rather than in the cost line.
            if (details_json != null && !details_json.toString().isEmpty()) {

                type.setText(getResources().getString(R.string.diabeticType) + ": " + details_json.getDiabatic_type());
                service.setText(getResources().getString(R.string.service) + ": " + details_json.getDiabuddy_service());
                info.setText(getResources().getString(R.string.info) + ": " +details_json.getDiabuddy_info());
                sensor.setText(getResources().getString(R.string.sensor) + ": " + UIUtil.getSensorFullName(details_json.getDiabuddy_sensor()));
                costOfSensor.setText(getResources().getString(R.string.sensorCost) + ": " + details_json.getDiabuddy_costOfSensor());
                purchasedFrom.setText(getResources().getString(R.string.purchaseLinkOrAddress) + ": " + details_json.getDiabuddy_purchasedFrom());
                currencyCodeView.setText( details_json.getDiabuddy_currencyCode());
            }
        }

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report dialog opens on top of this sheet, which stays open underneath.
                openReportDialog(dbPatient);
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Sends the typed reason, which may be empty, with the reported and reporting user ids; the
     * reply is handled under report-diabuddy-user.
     */
    private void openReportDialog(final DBPatient dbPatient) {
        final BottomSheetDialog innerDialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_report_user);
        innerDialog.show();

        TextView title = innerDialog.findViewById(R.id.title);
        final EditText edtReportReason = innerDialog.findViewById(R.id.edtReportReason);
        Button buttonCancel = innerDialog.findViewById(R.id.buttonCancel);
        Button buttonReport = innerDialog.findViewById(R.id.buttonReport);

        // The title names the reported user by nickname, taken from the patient passed in by the
        // details sheet.
        title.setText("Report "+dbPatient.getNick_name()+"?");

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                innerDialog.dismiss();
            }
        });
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RequestBody body = new FormEncodingBuilder()
                        .add("token", SharedPrefsHelper.getLoginToken())
                        .add("platform_name", "android")
                        .add("reported_id", dbPatient.getPatient_id())
                        .add("reason", edtReportReason.getText().toString())
                        .add("reported_by", SharedPrefsHelper.getString("user_id", ""))
                        .build();

                new HttpsRequestTask(mAppContext, true, DiaBuddyFragment.this, "report-diabuddy-user", body).execute();

                // The dialog closes right after the request starts, without waiting for the reply.
                innerDialog.dismiss();

            }
        });
    }


}
