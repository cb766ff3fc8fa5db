/*
 * Shows the app version and the connected BluCon's name and firmware version on an About screen.
 * The BluCon values are read from static getters on BluConService, once when the view is built and
 * again on every resume. While the fragment is resumed, a local broadcast receiver listens for
 * connect and disconnect actions and refreshes the two text views on the UI thread.
 */
package com.ralrobex.champions.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.BluConBLEHelper;

public class AboutFragment extends Fragment {
    /**
     * Set in onAttach and used by onPause and onResume to reach the LocalBroadcastManager; those
     * callbacks run only after attach, so it is set by then.
     */
    private Context mAppContext;

    private TextView mBluConNameTextView;
    private TextView mFwVersionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        TextView appVersionTextView = (TextView)v.findViewById(R.id.aboutAppVersion);
        // The version is a fixed literal passed as the format argument of the about_app_version
        // string resource, so it must be edited here for each release.
        appVersionTextView.setText(this.getString(R.string.about_app_version, "1.3.2"));

        mBluConNameTextView = (TextView)v.findViewById(R.id.aboutBluConName);
        mFwVersionTextView = (TextView)v.findViewById(R.id.aboutBluConFwVersion);

        // Called only after both text views are found, because updateFields writes to them
        // directly.
        updateFields();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts update the screen only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(BluConStatusChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(BluConStatusChangedReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());
        // Refreshes again because the BluCon may have connected or disconnected while the fragment
        // was paused and the receiver was unregistered.
        updateFields();
    }


    private void updateFields() {
        mBluConNameTextView.setText(this.getString(R.string.about_connected_blucon, BluConService.getBluConName()));
        mFwVersionTextView.setText(this.getString(R.string.about_fw_version, BluConService.getBluConFwVersion()));
    }

    /**
     * Refreshes the BluCon name and firmware version when the BluCon connects or disconnects.
     */
    private final BroadcastReceiver BluConStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent filter may deliver other actions; only these two, compared ignoring case,
            // trigger a refresh, and a null action is ignored.
            if (action != null && (action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLUCON_CONNECTED") || action.equalsIgnoreCase("com.ralrobex.champions.ACTION_BLUCON_DISCONNECTED"))) {
                // updateFields touches views, so it is posted to the UI thread through the host
                // activity.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        updateFields();
                    }
                });
            }
        }
    };
}
