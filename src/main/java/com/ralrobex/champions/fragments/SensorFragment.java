/*
 * Shows the sensor details stored in SharedPrefsHelper (type, serial, status, patch UID and patch
 * info), each put into its own format string. The fields are filled on every resume and again on
 * each BluCon update broadcast. The receiver is registered in onResume and removed in onPause, so
 * updates only reach the page while it is resumed.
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
import com.ralrobex.champions.utility.BluConBLEHelper;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

/**
 * Sensor page: the details BluConService stored for the last sensor it read.
 */
public class SensorFragment extends Fragment {
    /**
     * Set in onAttach; used for the broadcast manager and the status text.
     */
    private Context mAppContext;
    private View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so setText can find the fields after onCreateView.
        mView = inflater.inflate(R.layout.fragment_sensor, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, and the immediate updateFields covers changes made
        // while the page was hidden.
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(mReceiver, BluConBLEHelper.makeBluConUpdateIntentFilter());
        updateFields();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(mReceiver);
    }

    private void updateFields() {
        // Before any sensor is read the type shows as "None" and the other fields show their
        // formats with blank values.
        setText(R.id.sensorPageType, R.string.sensorPageType, SharedPrefsHelper.getString(SharedPrefsHelper.SENSOR_TYPE, "None"));
        setText(R.id.sensorPageSerial, R.string.sensorPageSerial, SharedPrefsHelper.getString(SharedPrefsHelper.PATCH_NAME, ""));
        // The status is stored as a code and turned into display text by UIUtil.
        setText(R.id.sensorPageStatus, R.string.sensorPageStatus,
                UIUtil.getpatchStatusString(SharedPrefsHelper.getString(SharedPrefsHelper.PATCH_STATUS, ""), mAppContext));
        setText(R.id.sensorPagePatchUid, R.string.sensorPagePatchUid, SharedPrefsHelper.getString(SharedPrefsHelper.PATCH_UID, ""));
        setText(R.id.sensorPagePatchInfo, R.string.sensorPagePatchInfo, SharedPrefsHelper.getString(SharedPrefsHelper.PATCH_INFO, ""));
    }

    /**
     * formatId must take one string argument, and viewId must name a TextView in fragment_sensor.
     */
    private void setText(int viewId, int formatId, String value) {
        ((TextView) mView.findViewById(viewId)).setText(getString(formatId, value));
    }

    /**
     * Any BluCon update (a reading, a new sensor type, a connect or disconnect) refreshes the page.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFields();
        }
    };
}
