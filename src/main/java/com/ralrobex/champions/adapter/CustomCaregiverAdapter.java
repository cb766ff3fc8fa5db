/*
 * Lists the user's caregivers with an initials badge, names, email and invitation status, plus a
 * follow switch for accepted or unfollowed ones and a delete button. Toggling the switch posts
 * "actionFollow" through HttpsRequestTask with a callback from forRequest, which records the email
 * and action before handing the reply to success. Delete asks for confirmation, removes the row at
 * once and posts "deleteInvitations" with the adapter itself as callback. On success, the local
 * database is updated and refreshList reloads the rows from it; either request's failure shows a
 * session-expired toast and opens LoginActivity.
 */
package com.ralrobex.champions.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.LoginActivity;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.Caregiver;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomCaregiverAdapter extends BaseAdapter implements OnTaskComplition {
    /**
     * Starts as the caller's list and is replaced by the database result on each refreshList.
     */
    private ArrayList<Caregiver> data;
    /**
     * Used for inflating, dialogs and requests; the callbacks show results on the Context passed
     * to them instead.
     */
    private Context mContext;
    /**
     * One pair of fields for every row: success() applies what is stored here. A follow reply
     * stores its own request's values just before success() runs.
     */
    private String caregiverEmail, invitationStatus;
    private BluConDataBaseHelper helper;

    public CustomCaregiverAdapter(Context mContext, ArrayList<Caregiver> data) {
        this.mContext = mContext;
        this.data = data;
        helper = BluConDataBaseHelper.getInstance();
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
    public void success(Context context, JSONObject result, String WebserviceName) {
        try {
            switch (WebserviceName) {
                case "actionFollow":
                    // The has() check and optBoolean's false default both mean a missing or false
                    // "success" changes nothing.
                    if (result.has("success") && result.optBoolean("success")) {
                        // invitationStatus here is the "1" or "0" action string that the switch
                        // sent.
                        helper.updateCaregiverFollowStatus(caregiverEmail, invitationStatus);
                        refreshList();
                    }
                    break;
                case "deleteInvitations":
                    // "success" present and true deletes locally, refreshes and confirms. Present
                    // and false reloads the list from the database. When absent, "msg" is shown,
                    // and a missing "msg" throws into the catch.
                    if (result.has("success")) {
                        if (result.getBoolean("success")) {
                            helper.deleteCaregiverInvitation(caregiverEmail);
                            refreshList();
                            UIUtil.displayAlertDialog(context, context.getResources().getString(R.string.response), context.getResources().getString(R.string.invitationHasBeenDeleted));
                        } else {
                            refreshList();
                        }
                    } else {
                        UIUtil.displayAlertDialog(context, context.getResources().getString(R.string.response), " " + result.getString("msg"));
                    }
                    break;
            }
        } catch (JSONException e) {
            helper.addLogError(e);
        }
    }

    @Override
    public void failure(Context context, JSONObject result, String WebserviceName) {
        // Both services get the same handling; replies for any other service name are ignored.
        switch (WebserviceName) {
            case "actionFollow":
            case "deleteInvitations":
                Toast.makeText(context, mContext.getResources().getString(R.string.sessionExpiredMsg), Toast.LENGTH_LONG).show();
                context.startActivity(new Intent(context, LoginActivity.class));
                break;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater caregiverInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = caregiverInflater.inflate(R.layout.caregiver_list_items, null);
            ImageButton deleteImg = (ImageButton) convertView.findViewById(R.id.deleteImg);
            TextView txtFirstLastName = (TextView) convertView.findViewById(R.id.txtFirstLastName);
            TextView firstName = (TextView) convertView.findViewById(R.id.firstName);
            TextView lastName = (TextView) convertView.findViewById(R.id.lastName);
            TextView email = (TextView) convertView.findViewById(R.id.email);
            TextView invited = (TextView) convertView.findViewById(R.id.invited);
            final SwitchCompat followSwitch = (SwitchCompat) convertView.findViewById(R.id.followSwitch);

            // The badge background must be a GradientDrawable, or the cast throws into the catch;
            // nextInt(255) gives each channel 0 to 254 at alpha 150, and the color changes each
            // time the row is rebuilt.
            GradientDrawable bgShape = (GradientDrawable) txtFirstLastName.getBackground();
            Random rnd = new Random();
            bgShape.setColor(Color.argb(150, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));

            final Caregiver info = data.get(position);
            final String caregiver_email = info.getEmail();


            // Two non-empty names give two initials, for example "ann" and "lee" give "AL";
            // otherwise the first letter of the email is shown.
            if (!info.getFirstName().equals("") && !info.getLastName().equals("")) {
                String str = "";
                str = str + info.getFirstName().charAt(0) + info.getLastName().charAt(0);
                txtFirstLastName.setText(str.toUpperCase());
            } else {
                txtFirstLastName.setText(String.valueOf(info.getEmail().charAt(0)).toUpperCase());
            }
            firstName.setText(info.getFirstName());
            lastName.setText(info.getLastName());
            email.setText(info.getEmail());

            // "Accepted" and "Unfollow" hide the invited label and show the switch, checked only
            // when the patient action is "Follow"; "Unfollow" rows also get a red background. Any
            // other status is shown as text in the invited label.
            switch (info.getStatus()) {
                case "Accepted":
                    convertView.findViewById(R.id.invited).setVisibility(View.GONE);
                    convertView.findViewById(R.id.followSwitch).setVisibility(View.VISIBLE);
                    if (info.getPatient_action().equalsIgnoreCase("Follow")) {
                        followSwitch.setChecked(true);
                    } else {
                        followSwitch.setChecked(false);
                    }
                    break;
                case "Unfollow":
                    convertView.findViewById(R.id.invited).setVisibility(View.GONE);
                    convertView.findViewById(R.id.followSwitch).setVisibility(View.VISIBLE);
                    convertView.setBackgroundResource(R.color.colorRed);
                    if (info.getPatient_action().equalsIgnoreCase("Follow")) {
                        followSwitch.setChecked(true);
                    } else {
                        followSwitch.setChecked(false);
                    }
                    break;
                default:
                    invited.setText(info.getStatus());
                    break;
            }

            // Attached after setChecked, so binding a row posts nothing; with no network a dialog
            // is shown and no request is sent.
            followSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    helper.addLogEntry("Follow/Unfollow Changed.");
                    if (!UIUtil.isNetworkAvailable()) {
                        UIUtil.getBottomSheetDialog(mContext,R.layout.dialog_internet).show();
                    } else {
                        RequestBody requestBody = new FormEncodingBuilder()
                                .add("token", SharedPrefsHelper.getLoginToken())
                                .add("careGiver_email", caregiver_email)
                                .add("action", String.valueOf(isChecked ? 1 : 0))
                                .build();
                        // The same "1" or "0" goes into the form and into forRequest, so success
                        // stores exactly the action this request sent.
                        HttpsRequestTask httpsRequestTask = new HttpsRequestTask(mContext, true, forRequest(caregiver_email, String.valueOf(isChecked ? 1 : 0)), "actionFollow", requestBody);
                        httpsRequestTask.execute();
                    }
                }
            });


            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UIUtil.isNetworkAvailable()) {
                        UIUtil.getBottomSheetDialog(mContext,R.layout.dialog_internet).show();
                    } else {
                        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mContext, R.layout.dialog_skip_btn);
                        dialog.show();
                        TextView textHeader = dialog.findViewById(R.id.dialogSkipbtn);
                        textHeader.setText(R.string.deleteMsg);
                        Button yes = dialog.findViewById(R.id.continueDialog);
                        yes.setText(R.string.yesDialog);
                        dialog.findViewById(R.id.continueDialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helper.addLogEntry("Invitation Delete Ok Clicked.");
                                // Removes by the position captured when the row was bound, before
                                // the server replies; success later reloads the list from the
                                // database.
                                data.remove(position);
                                notifyDataSetChanged();
                                RequestBody requestBody = new FormEncodingBuilder()
                                        .add("token", SharedPrefsHelper.getLoginToken())
                                        .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                                        .add("caregiver_email", caregiver_email)
                                        .build();
                                // Set before execute because the delete reply goes straight to
                                // this adapter's success, which reads the field.
                                caregiverEmail = caregiver_email;
                                HttpsRequestTask httpsRequestTask = new HttpsRequestTask(mContext, true, CustomCaregiverAdapter.this, "deleteInvitations", requestBody);
                                httpsRequestTask.execute();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            helper.addLogError(e);
            return convertView;

        }
        return convertView;
    }

    /**
     * clear() empties the list object currently held, which until the first refresh is the one
     * passed to the constructor, before the reference is replaced with fresh database rows.
     */
    public void refreshList() {
        data.clear();
        data = helper.getCaregiverDetails();
        notifyDataSetChanged();
    }

    /**
     * Wraps this adapter so each follow reply carries its own email and action into the shared
     * fields just before the shared handlers run.
     */
    private OnTaskComplition forRequest(final String email, final String status) {
        return new OnTaskComplition() {
            @Override
            public void success(Context context, JSONObject result, String WebserviceName) {
                caregiverEmail = email;
                invitationStatus = status;
                CustomCaregiverAdapter.this.success(context, result, WebserviceName);
            }

            @Override
            public void failure(Context context, JSONObject result, String WebserviceName) {
                CustomCaregiverAdapter.this.failure(context, result, WebserviceName);
            }
        };
    }
}
