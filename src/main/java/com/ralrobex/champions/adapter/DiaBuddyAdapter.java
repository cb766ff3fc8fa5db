/*
 * Shows nearby DiaBuddy users as list rows inside a fragment. The signed-in user can send a
 * connect request or open an SMS to an accepted contact. Each row is built from a DBPatient and
 * its details JSON: nickname, distance, status, picture, service and diabetes-type icons, and
 * sensor info. Tapping connect posts a form through HttpsRequestTask with this adapter as the
 * callback. A non-empty reply makes success show any server message and ask the owning fragment,
 * which must be a DiaBuddyFragment, to reload nearby users.
 */
package com.ralrobex.champions.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class DiaBuddyAdapter extends BaseAdapter implements OnTaskComplition {

    /**
     * Held by reference and never changed here, so the caller owns its contents.
     */
    private ArrayList<DBPatient> data;
    private Fragment mFragment;
    private BluConDataBaseHelper dbHelper;

    public DiaBuddyAdapter(Fragment fragment, ArrayList<DBPatient> dataList) {
        dbHelper = BluConDataBaseHelper.getInstance();
        data = dataList;
        mFragment = fragment;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DBPatient dbPatient = data.get(position);
        // This may be null: the icon and sensor block checks for that, and the SMS handler catches
        // it.
        final DBPatientDetailsJson dbPatientDetailsJson = dbPatient.getDetails_json();

        try {
            // A new row is inflated on each call and convertView is not reused, so colours, tints
            // and visibility start from layout defaults.
            convertView = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.db_user_list_item, null);

            TextView nickName = (TextView) convertView.findViewById(R.id.nickName);
            TextView distance = (TextView) convertView.findViewById(R.id.distance);
            TextView sensorType = (TextView) convertView.findViewById(R.id.sensorType);
            TextView sensorCost = (TextView) convertView.findViewById(R.id.sensorCost);
            TextView status = (TextView) convertView.findViewById(R.id.status);

            ImageView imageDB = (ImageView) convertView.findViewById(R.id.imageDB);
            ImageView userTypeIcon = (ImageView) convertView.findViewById(R.id.userTypeIcon);
            ImageView openSMS = (ImageView) convertView.findViewById(R.id.openSMS);
            ImageView connect = (ImageView) convertView.findViewById(R.id.connect);
            ImageView imgDbType = (ImageView) convertView.findViewById(R.id.imgDbType);

            nickName.setText(dbPatient.getNick_name());
            status.setText(dbPatient.getStatus());
            // Distance rounded to one decimal place
            double dis = Math.round(Float.parseFloat(dbPatient.getDistance()) * 10.0) / 10.0;
            // For example, "3.46" becomes 34.6, rounds to 35 and shows as " (3.5 mi)". A null or
            // non-numeric distance throws, and the rest of the row keeps its layout defaults.
            String distanceStr = " ("+dis+" mi)";

            // The signed-in user's own row, matched by id ignoring case, is highlighted and shows
            // no distance, connect or SMS button.
            if (dbPatient.getPatient_id().equalsIgnoreCase(SharedPrefsHelper.getString("user_id",""))) {
                nickName.setTextColor(mFragment.getResources().getColor(R.color.main_blue_light));

                distance.setText("");
                connect.setVisibility(View.GONE);
                openSMS.setVisibility(View.GONE);

            }else {
                nickName.setTextColor(mFragment.getResources().getColor(R.color.main_color_4));
                distance.setText(distanceStr);

                // The status picks the action: "Accepted" offers SMS, an empty string offers
                // connect, and any other value, including null, shows the status text with no
                // button.
                if ((dbPatient.getStatus() != null) && (dbPatient.getStatus()).equalsIgnoreCase("Accepted")) {
                    connect.setVisibility(View.GONE);
                    openSMS.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                } else if ((dbPatient.getStatus() != null) && (dbPatient.getStatus()).equalsIgnoreCase("")) {
                    connect.setVisibility(View.VISIBLE);
                    openSMS.setVisibility(View.GONE);
                    status.setVisibility(View.GONE);
                } else {
                    connect.setVisibility(View.GONE);
                    openSMS.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                }
            }

            String image = dbPatient.getProfile_picture();

            // The literal text "null" is treated like a missing picture and gets the default
            // image.
            if ((image != null) && (!image.equalsIgnoreCase("")) && !image.equalsIgnoreCase("null")) {
                Bitmap ProfileImage = UIUtil.base64toImage(image);
                imageDB.setImageBitmap(ProfileImage);
            } else {
                imageDB.setImageBitmap(UIUtil.getDefaultImage(mFragment.getContext()));
            }

            if (dbPatientDetailsJson != null) {
                if (dbPatientDetailsJson.getDiabuddy_service() != null) {
                    String dbType = dbPatientDetailsJson.getDiabuddy_service();
                    // An unrecognised service leaves typeIcon at 0, which sets no image, and only
                    // the last three services also tint the icon.
                    int typeIcon = 0;
                    if (dbType.equalsIgnoreCase("Moral support")) {
                        typeIcon = R.mipmap.care;
                    } else if (dbType.equalsIgnoreCase("Help in following Readings")) {
                        typeIcon = R.mipmap.new_caregiver;
                        userTypeIcon.setColorFilter(ContextCompat.getColor(mFragment.getContext(), R.color.main_color_4));
                    } else if (dbType.equalsIgnoreCase("Seller")) {
                        typeIcon = R.mipmap.seller;
                        userTypeIcon.setColorFilter(ContextCompat.getColor(mFragment.getContext(), R.color.main_color_4));
                    } else if (dbType.equalsIgnoreCase("Buyer")) {
                        typeIcon = R.mipmap.buyer;
                        userTypeIcon.setColorFilter(ContextCompat.getColor(mFragment.getContext(), R.color.main_color_4));
                    }
                    userTypeIcon.setImageResource(typeIcon);
                }

                if (dbPatientDetailsJson.getDiabatic_type() != null) {
                    int dbType = UIUtil.getDBTypeImage(dbPatientDetailsJson.getDiabatic_type());
                    imgDbType.setImageResource(dbType);
                }
                sensorType.setText(UIUtil.getSensorType(dbPatientDetailsJson.getDiabuddy_sensor()));
                sensorCost.setText(dbPatientDetailsJson.getDiabuddy_costOfSensor());
            }
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sender is the stored user id and the receiver is this row's patient id,
                    // sent along with the login token.
                    RequestBody body = new FormEncodingBuilder()
                            .add("token", SharedPrefsHelper.getLoginToken())
                            .add("platform_name", "android")
                            .add("sender_id", SharedPrefsHelper.getString("user_id", ""))
                            .add("receiver_id", dbPatient.getPatient_id())
                            .build();

                    // The reply comes back to success or failure tagged "send-connect-request",
                    // which success switches on.
                    new HttpsRequestTask(mFragment.getContext(), true, DiaBuddyAdapter.this,
                            "send-connect-request", body).execute();
                }
            });
            openSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Builds an smsto URI from the trimmed country code and phone, so "+44 "
                        // and " 7000" give "smsto:+447000". A null field or missing details JSON
                        // throws and is only printed, so no SMS app opens.
                        String uriText = "smsto:" + (dbPatientDetailsJson.getCountry_code().trim()) + dbPatientDetailsJson.getPhone_no().trim();
                        Uri uri = Uri.parse(uriText);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        sendIntent.putExtra("sms_body", "Hello DiaBuddy!!");
                        mFragment.getContext().startActivity(sendIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void success(Context context, JSONObject jBody, String id) {
        try {
            switch (id) {
                case "send-connect-request":
                    // An empty JSON reply shows a generic toast and skips the reload, while a
                    // non-empty one reloads with the stored dbRadius, or 2000 if none is stored.
                    if (jBody.length() > 0) {

                        if (jBody.has("msg")){
                            Toast.makeText(context, jBody.getString("msg"), Toast.LENGTH_LONG).show();
                        }

                        ((DiaBuddyFragment) mFragment)
                                .getNearbyAPICall(SharedPrefsHelper.getInt("dbRadius", 2000));

                    } else {
                        Toast.makeText(mFragment.getContext(), "Something is wrong, Please try after some time.", Toast.LENGTH_LONG).show();
                    }
            }
        } catch (JSONException e) {
            // JSON read errors are logged through the database helper rather than shown.
            dbHelper.addLogError(e);
        }
    }

    /**
     * Failure callbacks take no action, so the list stays as it was shown.
     */
    @Override
    public void failure(Context context, JSONObject jBody, String id) {

    }
}
