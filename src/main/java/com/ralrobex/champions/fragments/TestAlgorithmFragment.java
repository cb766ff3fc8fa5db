/*
 * Sends one test data set to the algorithm server in two chained requests. The send-bytes request
 * posts the memory, patch UID and patch info, and a reply that carries an "id" starts a
 * get-response request for that id. Both replies come back through OnTaskComplition, which tells
 * them apart by apiName. Every other reply, and every failure, is shown as JSON text.
 */
package com.ralrobex.champions.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

/**
 * Test algorithm page: sends the stored test data of one sensor type to the algorithm server
 * (send-bytes) and shows what it answers for them (get-response).
 */
public class TestAlgorithmFragment extends Fragment implements OnTaskComplition {
    /**
     * Name, sensor memory, patch UID and patch info of each test data set.
     */
    private static final String[][] SENSORS = {
            {Defines.LIBRE14, Defines.dummyLibre14Bytes, Defines.dummyLibre14PatchUid, Defines.dummyLibre14PatchInfo},
            {Defines.LIBRE2EU, Defines.dummyLibre2EuropeBytes, Defines.dummyLibre2EuropePatchUid, Defines.dummyLibre2EuropePatchInfo},
            {Defines.LIBRE2US, Defines.dummyLibre2USBytes, Defines.dummyLibre2USPatchUid, Defines.dummyLibre2USPatchInfo}};

    /**
     * Its positions index SENSORS, because the labels are built in the same order.
     */
    private Spinner mSensor;
    private TextView mResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_algorithm, container, false);
        // The spinner labels are column 0 of each row.
        String[] names = new String[SENSORS.length];
        for (int i = 0; i < SENSORS.length; i++)
            names[i] = SENSORS[i][0];
        mSensor = v.findViewById(R.id.testAlgoSensor);
        mSensor.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
        mResult = v.findViewById(R.id.testAlgoResult);
        v.findViewById(R.id.testAlgoSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected row's columns 1 to 3 become the form fields "bytes", "patchUid" and
                // "patchInfo".
                String[] sensor = SENSORS[mSensor.getSelectedItemPosition()];
                // Clears the previous answer so old text does not stay up while the new one is
                // pending.
                mResult.setText("");
                new HttpsRequestTask(getActivity(), true, TestAlgorithmFragment.this, Defines.sendBytes,
                        new FormEncodingBuilder().add("bytes", sensor[1]).add("patchUid", sensor[2]).add("patchInfo", sensor[3]).build()).execute();
            }
        });
        return v;
    }

    @Override
    public void success(Context context, JSONObject output, String apiName) {
        // A reply can arrive after the fragment has left its activity; then nothing is touched.
        if (!isAdded()) return;
        // Only a send-bytes reply with "id" is followed up; e.g. {"id":"42"} posts id=42 to
        // get-response. A send-bytes reply without an id is shown as if it were the answer.
        if (apiName.equals(Defines.sendBytes) && output.has("id")) {
            new HttpsRequestTask(getActivity(), true, this, Defines.getResponse,
                    new FormEncodingBuilder().add("id", output.optString("id")).build()).execute();
        } else {
            mResult.setText(output.toString());
        }
    }

    @Override
    public void failure(Context context, JSONObject output, String apiName) {
        if (!isAdded()) return;
        // An empty error object ({}) shows the generic error text.
        mResult.setText(output.length() > 0 ? output.toString() : getString(R.string.somethingWentWrong));
    }
}
