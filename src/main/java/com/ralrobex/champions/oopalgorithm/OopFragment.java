/*
 * Builds a status view once, when the page's view is created: the broadcast action, whether the
 * package manager finds any receiver for it, and the stored serial, patch UID and patch info.
 * Nothing is refreshed while the page stays open.
 */
package com.ralrobex.champions.oopalgorithm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.SharedPrefsHelper;

/**
 * OOP algorithm page: shows the hand-off LibreOOPAlgorithm makes for each live reading (the
 * broadcast, whether an installed app receives it, and the sensor serial, patch UID and patch
 * info it carries).
 */
public class OopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action name fills the oopAction format string.
        View v = inflater.inflate(R.layout.fragment_oop, container, false);
        ((TextView) v.findViewById(R.id.oopAction)).setText(getString(R.string.oopAction, Defines.LIBRE_RECEIVER));
        // An intent with only the action is matched against the receivers of all installed apps;
        // an empty list shows the missing text.
        boolean received = !requireContext().getPackageManager().queryBroadcastReceivers(new Intent(Defines.LIBRE_RECEIVER), 0).isEmpty();
        ((TextView) v.findViewById(R.id.oopReceiver)).setText(received ? R.string.oopReceiverFound : R.string.oopReceiverMissing);
        ((TextView) v.findViewById(R.id.oopSerial)).setText(getString(R.string.sensorPageSerial, SharedPrefsHelper.getString(SharedPrefsHelper.PATCH_NAME, "")));
        ((TextView) v.findViewById(R.id.oopPatchUid)).setText(getString(R.string.sensorPagePatchUid, SharedPrefsHelper.getString(SharedPrefsHelper.PATCH_UID, "")));
        ((TextView) v.findViewById(R.id.oopPatchInfo)).setText(getString(R.string.sensorPagePatchInfo, SharedPrefsHelper.getString(SharedPrefsHelper.PATCH_INFO, "")));
        // The three sensor fields reuse the sensor page formats, and blank values show before any
        // sensor is read.
        return v;
    }
}
