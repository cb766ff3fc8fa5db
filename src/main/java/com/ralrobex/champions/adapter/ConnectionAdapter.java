/*
 * Fills a Fragment's list with DBPatient connection entries and sends the user's accept, reject
 * and follow choices to the "acknowledge-connect-request" service. Each row is inflated fresh and
 * shows the name, rounded distance, picture and, when details exist, service icon, diabetes type,
 * sensor and cost. The buttons and the follow switch all call sendAcknowledgment, which posts a
 * form through HttpsRequestTask with this adapter as the callback. On a non-empty reply, success
 * shows the server message and asks the hosting DiaBuddyFragment to reload the connections;
 * failure does nothing.
 */
package com.ralrobex.champions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.fragments.DiaBuddyFragment;
import com.ralrobex.champions.model.DBPatient;
import com.ralrobex.champions.model.DBPatientDetailsJson;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionAdapter extends BaseAdapter implements OnTaskComplition {
    /**
     * Supplies the Context for inflating, images and requests, and must be a DiaBuddyFragment
     * because success casts it.
     */
    private Fragment mFragment;
    /**
     * Held by reference, so rows show whatever the list holds when getView runs.
     */
    private ArrayList<DBPatient> data;
    private BluConDataBaseHelper dbHelper = BluConDataBaseHelper.getInstance();


    public ConnectionAdapter(Fragment mFragment, ArrayList<DBPatient> data) {
        this.data = data;
        this.mFragment = mFragment;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final DBPatient dbPatient = data.get(position);
        DBPatientDetailsJson details = dbPatient.getDetails_json();
        try {
            View v = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.db_connect_list_item, null, false);
            TextView nickName = (TextView) v.findViewById(R.id.nickName);
            TextView distance = (TextView) v.findViewById(R.id.distance);
            TextView sensorType = (TextView) v.findViewById(R.id.sensorType);
            TextView sensorCost = (TextView) v.findViewById(R.id.sensorCost);
            ImageView imageDB = (ImageView) v.findViewById(R.id.imageDB);
            ImageView userTypeIcon = (ImageView) v.findViewById(R.id.userTypeIcon);
            LinearLayout acceptDeclineLayout = (LinearLayout) v.findViewById(R.id.acceptDeclineLayout);
            Button accept = (Button) v.findViewById(R.id.accept);
            Button reject = (Button) v.findViewById(R.id.reject);
            SwitchCompat switchFollow = (SwitchCompat) v.findViewById(R.id.switchFollow);
            LinearLayout followLayout = (LinearLayout) v.findViewById(R.id.followLayout);

            ImageView imgDbType = (ImageView) v.findViewById(R.id.imgDbType);

            nickName.setText(dbPatient.getNick_name());

            // Multiplying by 10.0 and dividing by 10.0 cancels out, so this rounds to whole miles:
            // "12.46" gives 12 and "12.5" gives 13. A null or non-numeric distance leaves the
            // distance blank.
            try {
                long miles = Math.round(Float.parseFloat(dbPatient.getDistance()) * 10.0 / 10.0);
                distance.setText(" (" + miles + " mi)");
            } catch (NumberFormatException | NullPointerException e) {
                distance.setText("");
            }

            String image = dbPatient.getProfile_picture();
            // A non-empty picture string is decoded as base64; an empty value or the literal text
            // "null" in any case uses the default image.
            if (image != null && !image.equalsIgnoreCase("") && !image.equalsIgnoreCase("null")) {
                imageDB.setImageBitmap(UIUtil.base64toImage(image));
            } else {
                imageDB.setImageBitmap(UIUtil.getDefaultImage(mFragment.getContext()));
            }

            // "Pending" shows accept and decline; "Accepted" or "Unfollow" hide them and show the
            // follow switch; other statuses hide both. A null status leaves both as inflated.
            if (dbPatient.getStatus() != null) {
                if (dbPatient.getStatus().equalsIgnoreCase("Pending")) {
                    acceptDeclineLayout.setVisibility(View.VISIBLE);
                } else {
                    acceptDeclineLayout.setVisibility(View.GONE);
                    if (dbPatient.getStatus().equalsIgnoreCase("Accepted") || dbPatient.getStatus().equalsIgnoreCase("Unfollow")) {
                        followLayout.setVisibility(View.VISIBLE);
                    } else {
                        followLayout.setVisibility(View.GONE);
                    }
                }
            }

            // With null details the row keeps only name, distance and picture, and no click or
            // switch listener is attached.
            if (details != null) {
                if (details.getDiabuddy_service() != null) {
                    String serviceRequestName = details.getDiabuddy_service();
                    // Stays 0 for an unknown service name, and setImageResource(0) leaves the icon
                    // empty; "Moral support" gets its icon without the tint.
                    int imagePath = 0;
                    if (serviceRequestName.equalsIgnoreCase("Moral support")) {
                        imagePath = R.mipmap.care;
                    } else if (serviceRequestName.equalsIgnoreCase("Help in following Readings")) {
                        imagePath = R.mipmap.new_caregiver;
                        userTypeIcon.setColorFilter(ContextCompat.getColor(mFragment.getContext(), R.color.main_color_4));
                    } else if (serviceRequestName.equalsIgnoreCase("Seller")) {
                        imagePath = R.mipmap.seller;
                        userTypeIcon.setColorFilter(ContextCompat.getColor(mFragment.getContext(), R.color.main_color_4));
                    } else if (serviceRequestName.equalsIgnoreCase("Buyer")) {
                        imagePath = R.mipmap.buyer;
                        userTypeIcon.setColorFilter(ContextCompat.getColor(mFragment.getContext(), R.color.main_color_4));
                    }
                    userTypeIcon.setImageResource(imagePath);

                }

                // Only the diabetes type is checked for null; sensor type and cost are passed on
                // as they are.
                if (details.getDiabatic_type() != null)
                    imgDbType.setImageResource(UIUtil.getDBTypeImage(details.getDiabatic_type()));
                sensorType.setText(UIUtil.getSensorType(details.getDiabuddy_sensor()));
                sensorCost.setText(details.getDiabuddy_costOfSensor());

                // The checked state is set before the listener is attached, so binding a row sends
                // no request. A null status leaves the switch unchecked.
                switchFollow.setChecked("Accepted".equalsIgnoreCase(dbPatient.getStatus()));

                // Each listener captures this row's DBPatient, so a click acts on that entry even
                // if positions change later.
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendAcknowledgment(dbPatient, "Accepted");
                    }
                });
                reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendAcknowledgment(dbPatient, "Rejected");
                    }
                });

                switchFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checked sends "Accepted" and unchecked sends "Unfollow", the two
                        // statuses that show this switch.
                        sendAcknowledgment(dbPatient, b ? "Accepted" : "Unfollow");
                    }
                });
            }
            return v;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends the chosen status with the login token, the stored "user_id" (empty if unset) as
     * receiver and this entry's patient id as sender.
     */
    private void sendAcknowledgment(DBPatient dbPatient, String status) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", SharedPrefsHelper.getLoginToken())
                .add("platform_name", "android")
                .add("receiver_id", SharedPrefsHelper.getString("user_id", ""))
                .add("sender_id", dbPatient.getPatient_id())
                .add("status", status)
                .build();
        // The service name doubles as the tag that success and failure switch on.
        HttpsRequestTask httpsRequestTask = new HttpsRequestTask(mFragment.getContext(), true, this, "acknowledge-connect-request", requestBody);
        httpsRequestTask.execute();
    }

    @Override
    public void success(Context context, JSONObject result, String WebserviceName) {
        try {
            switch (WebserviceName) {
                case "acknowledge-connect-request":
                    // A non-empty reply shows "msg" when present and reloads the list either way;
                    // an empty JSON object shows a generic toast and does not reload.
                    if (result.length() > 0) {
                        if (result.has("msg")) {
                            Toast.makeText(context, result.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                        ((DiaBuddyFragment) mFragment).getConnectionAPICall();
                    } else {
                        Toast.makeText(mFragment.getContext(), "Something is wrong, Please try after some time.", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (JSONException e) {
            // Only getString can throw here, and has("msg") guards it, so the error is only
            // logged.
            dbHelper.addLogError(e);
        }
    }

    @Override
    public void failure(Context context, JSONObject result, String WebserviceName) {
    }
}
