/*
 * Shows a fixed plans layout and passes the back button to whatever listener the host registered.
 */
package com.ralrobex.champions.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;

/**
 * Subscription plans page. No plan can be bought here, so it only says so and offers a way back.
 */
public class PlansFragment extends Fragment {

    /**
     * The host implements this to leave the plans page.
     */
    public interface PlansCallbackInterface {
        void onBackButtonPressed();
    }

    private PlansCallbackInterface mCallback;

    /**
     * Must be called by the host; until then the back button does nothing.
     */
    public void setPlansCallbackInterface(PlansCallbackInterface callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plans, container, false);
        v.findViewById(R.id.plansBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check keeps a tap before registration from failing.
                if (mCallback != null)
                    mCallback.onBackButtonPressed();
            }
        });
        return v;
    }
}
