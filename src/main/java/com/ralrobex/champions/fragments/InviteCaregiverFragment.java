/*
 * Shows the user's invited caregivers from the local database, refreshes their invitation status
 * from the server, and lets the user invite up to five caregivers through a dialog. onCreateView
 * sends a "getInvitation" request, binds the list adapter and builds the coloured warning text.
 * The add button opens the invite dialog, which checks the fields, looks for an earlier invite in
 * the database, stores the name and email in shared preferences and sends "sendInvitation". Both
 * requests answer through success or failure, keyed by that request string, and a successful
 * invite rebuilds the caregiver from the stored preferences before clearing them.
 */
package com.ralrobex.champions.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.LoginActivity;
import com.ralrobex.champions.adapter.CustomCaregiverAdapter;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.Caregiver;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCaregiverFragment extends Fragment implements OnTaskComplition {
    /**
     * Set in onAttach, which runs before onCreateView, so the dialogs, requests and adapter built
     * there receive the attached context.
     */
    private Context mContext = null;
    /**
     * Created in onCreateView; its row count enforces the five-caregiver cap, and success
     * refreshes it after each server update.
     */
    private CustomCaregiverAdapter adapter;
    private BluConDataBaseHelper dataBaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_caregiver, container, false);
        // Any exception while building the screen is caught below and logged, and the view is
        // still returned.
        try {
            dataBaseHelper = BluConDataBaseHelper.getInstance();

            //Network request
            if (!UIUtil.isNetworkAvailable()) {
                Dialog mDialog = UIUtil.getBottomSheetDialog(mContext, R.layout.dialog_internet);
                mDialog.show();
            } else {
                // The form carries the trimmed login token; the reply comes back through success
                // or failure under the tag "getInvitation".
                RequestBody formBody = new FormEncodingBuilder()
                        .add("token", SharedPrefsHelper.getLoginToken().trim())
                        .add("hashkey", "HASH_KEY_PLACEHOLDER")
                        .build();
                new HttpsRequestTask(mContext, true, this, "getInvitation", formBody).execute();
            }
            // The adapter starts from the stored rows, before the server replies; success later
            // updates the database through updateInvitationResponse and calls refreshList.
            adapter = new CustomCaregiverAdapter(mContext, dataBaseHelper.getCaregiverDetails());
            ListView view1 = view.findViewById(R.id.listviewCaregiver);
            view1.setAdapter(adapter);

            // Builds the warning as HTML from six string resources, alternating a base colour and
            // an accent colour, each part followed by a space. Html.fromHtml turns the font tags
            // into styled text.
            String spannableString = ("<font color=#1B1D21>" + getResources().getString(R.string.cWarning1) + " </font>") +
                    ("<font color=#F46963>" + getResources().getString(R.string.cWarning2) + " </font>") +
                    ("<font color=#1B1D21>" + getResources().getString(R.string.cWarning3) + " </font>") +
                    ("<font color=#F46963>" + getResources().getString(R.string.cWarning4) + " </font>") +
                    ("<font color=#1B1D21>" + getResources().getString(R.string.cWarning5) + " </font>") +
                    ("<font color=#F46963>" + getResources().getString(R.string.cWarning6) + " </font>");

            // A stored theme value of 222, which is also the default when none is saved, swaps the
            // base colour for a light one and keeps the accent; any other value keeps the first
            // text.
            int themeutility = SharedPrefsHelper.getInt("theme", 222);
            if (themeutility == 222) {
                spannableString = ("<font color=#F2F2F2>" + getResources().getString(R.string.cWarning1) + " </font>") +
                        ("<font color=#F46963>" + getResources().getString(R.string.cWarning2) + " </font>") +
                        ("<font color=#F2F2F2>" + getResources().getString(R.string.cWarning3) + " </font>") +
                        ("<font color=#F46963>" + getResources().getString(R.string.cWarning4) + " </font>") +
                        ("<font color=#F2F2F2>" + getResources().getString(R.string.cWarning5) + " </font>") +
                        ("<font color=#F46963>" + getResources().getString(R.string.cWarning6) + " </font>");
            }

            TextView textView = view.findViewById(R.id.warningMsg);
            textView.setText(Html.fromHtml(spannableString));

            view.findViewById(R.id.addCaregiver).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cap counts the rows the adapter shows now: with four listed the dialog
                    // opens, and with five the limit alert appears instead.
                    if (adapter.getCount() < 5) {
                        // Each click builds a new dialog with its own listeners; the handlers
                        // capture this dialog to read its fields and dismiss it.
                        final Dialog dialog = new Dialog(mContext, R.style.CustomAlertDialog);
                        dialog.setContentView(R.layout.dialog_invite_caregiver);
                        dialog.show();
                        dialog.findViewById(R.id.cancleDialogCaregiver).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dataBaseHelper.addLogEntry("Invite Add Caregiver Cancel Clicked.");
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.doneDialogCaregiver).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dataBaseHelper.addLogEntry("Invite Add Caregiver Done Clicked.");
                                EditText email = dialog.findViewById(R.id.email);
                                String firstName = ((EditText) dialog.findViewById(R.id.firstName)).getText().toString().trim();
                                String lastName = ((EditText) dialog.findViewById(R.id.lastName)).getText().toString().trim();
                                String Email = email.getText().toString().trim();

                                // An empty email passes this check and is caught by the
                                // completeness check below. Only a non-empty, invalid address gets
                                // the email alert, and the dialog stays open in both cases so the
                                // user can correct the input.
                                if (!Email.isEmpty() && !UIUtil.isEmailValid(Email)) {
                                    UIUtil.displayAlertDialog(getActivity(), mContext.getResources().getString(R.string.alertMsg), mContext.getResources().getString(R.string.enterValidEmailMsg));
                                    return;
                                }
                                if (!firstName.isEmpty() && !lastName.isEmpty() && !Email.isEmpty()) {

                                    //check if invite is already sent
                                    boolean invited_email_check = dataBaseHelper.emailCheck(Email);

                                    // The dialog closes only when all three fields are filled and
                                    // the email is new to the local database; a duplicate email
                                    // leaves it open with the alreadyInvite alert.
                                    if (!invited_email_check) {
                                        dialog.dismiss();
                                        // save invited caregiver  in shareprefs
                                        SharedPrefsHelper.setString("caregiver_f_name", firstName);
                                        SharedPrefsHelper.setString("caregiver_l_name", lastName);
                                        SharedPrefsHelper.setString("caregiver_email", Email);

                                        //Network request
                                        if (!UIUtil.isNetworkAvailable()) {
                                            Dialog mDialog = UIUtil.getBottomSheetDialog(mContext, R.layout.dialog_internet);
                                            mDialog.show();
                                        } else {
                                            RequestBody formBody = new FormEncodingBuilder()
                                                    .add("caregiver_first_name", firstName.trim())
                                                    .add("caregiver_last_name", lastName.trim())
                                                    .add("careGiver_email", Email.trim())
                                                    .add("hashkey", "HASH_KEY_PLACEHOLDER")
                                                    .add("token", SharedPrefsHelper.getLoginToken())
                                                    .build();
                                            // InviteCaregiverFragment.this is passed because a
                                            // plain this here would be the click listener, not the
                                            // OnTaskComplition callback.
                                            new HttpsRequestTask(mContext, true, InviteCaregiverFragment.this, "sendInvitation", formBody).execute();
                                        }
                                    } else {
                                        UIUtil.displayAlertDialog(getActivity(), mContext.getResources().getString(R.string.alertMsg), mContext.getResources().getString(R.string.alreadyInvite));
                                    }
                                } else {
                                    UIUtil.displayAlertDialog(getActivity(), mContext.getResources().getString(R.string.alertMsg), mContext.getResources().getString(R.string.fillAllDetails));
                                }
                            }
                        });
                    } else {
                        UIUtil.displayAlertDialog(getActivity(), mContext.getResources().getString(R.string.alertMsg), mContext.getResources().getString(R.string.reachMaxLimit));
                    }
                }
            });

        } catch (Exception e) {
            // Logs any setup failure; the view is returned either way, so the fragment is still
            // shown.
            dataBaseHelper.addLogError(e);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs, toasts and requests; it is null only before the fragment is attached.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dispatches on the tag given to HttpsRequestTask. For getInvitation, a reply that has a
     * "success" key goes to inActiveData whatever its value, and only a true value leads to "msg"
     * being parsed for its "data" array. A reply without "success" shows its "msg" in an alert.
     */
    @Override
    public void success(Context context, JSONObject jsonObject, String message) {
        try {
            switch (message) {
                case "getInvitation":
                    if (jsonObject.has("success")) {
                        dataBaseHelper.inActiveData(jsonObject.toString());
                        if (jsonObject.optBoolean("success")) {
                            String response = jsonObject.optString("msg");
                            // "msg" holds JSON text, so it is parsed a second time; text that is
                            // not JSON throws JSONException, which is logged and leaves the list
                            // as it was.
                            JSONObject obj = new JSONObject(response);
                            JSONArray dataArray = obj.getJSONArray("data");
                            dataBaseHelper.updateInvitationResponse(dataArray);
                            adapter.refreshList();
                        }
                    } else {
                        UIUtil.displayAlertDialog(getActivity(), context.getResources().getString(R.string.response), " " + jsonObject.getString("msg"));
                    }
                    break;

                case "sendInvitation":
                    if (jsonObject.has("success")) {
                        if (jsonObject.optBoolean("success")) {
                            // The caregiver is built from the values saved by the invite dialog,
                            // and those keys are then blanked, so the next invite starts from
                            // empty values.
                            dataBaseHelper.addCaregiver(setCaregiverDetails());
                            SharedPrefsHelper.setString("caregiver_f_name", "");
                            SharedPrefsHelper.setString("caregiver_l_name", "");
                            SharedPrefsHelper.setString("caregiver_email", "");
                            adapter.refreshList();
                        }
                        // When "success" is false, the server's "msg" is shown as it is. Otherwise the
                        // text depends on an exact, case-insensitive match of "msg". A missing
                        // "msg" throws and is only logged.
                        if (!jsonObject.optBoolean("success"))
                            UIUtil.displayAlertDialog(getActivity(), context.getResources().getString(R.string.response), " " + jsonObject.getString("msg"));
                        else if (jsonObject.getString("msg").equalsIgnoreCase("Invitation_Sent_To_Exists_Caregiver."))
                            UIUtil.displayAlertDialog(getActivity(), context.getResources().getString(R.string.response), context.getResources().getString(R.string.invitationSentToExisting));
                        else
                            UIUtil.displayAlertDialog(getActivity(), context.getResources().getString(R.string.response), context.getResources().getString(R.string.invitationSentToNonExisting));
                    } else {
                        // A reply with no "success" key gets a generic no-data error instead of
                        // server text.
                        UIUtil.displayAlertDialog(getActivity(), context.getResources().getString(R.string.Error), context.getResources().getString(R.string.noDataResponse));
                    }
                    break;

            }
        } catch (JSONException e) {
            // Only JSONException is caught here; it is logged and no alert is shown.
            dataBaseHelper.addLogError(e);
        }
    }

    /**
     * Treats every failure as an expired session: whatever the tag or payload, it shows a long
     * toast and starts LoginActivity from the attached context.
     */
    @Override
    public void failure(Context context, JSONObject jsonObject, String message) {
        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.sessionExpiredMsg),
                Toast.LENGTH_LONG).show();
        Intent i = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(i);
    }
    /**
     * Reads the three saved preferences, each defaulting to an empty string, so a call with
     * nothing saved gives a caregiver with a blank name and email.
     */
    private Caregiver setCaregiverDetails(){
        Caregiver caregiver = new Caregiver() ;

        caregiver.setFirstName(SharedPrefsHelper.getString("caregiver_f_name", ""));
        caregiver.setLastName(SharedPrefsHelper.getString("caregiver_l_name", ""));
        caregiver.setEmail(SharedPrefsHelper.getString("caregiver_email", ""));

        return caregiver ;
    }

}
