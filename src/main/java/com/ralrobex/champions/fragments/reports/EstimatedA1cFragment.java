/*
 * Shows an estimated A1c value computed from glucose readings taken since a start time 7, 14 or 30
 * days back. A tab choice only resets begunTime and calls getDataofSelectedDays, which queries the
 * readings, sorts them by timestamp, and writes the date range, the value, a percent sign and the
 * unit into the view. The first fill runs from setupDaysTab during onCreateView with the 7-day
 * default.
 */
package com.ralrobex.champions.fragments.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Control a sub view showing Estimated A1c
 */
public class EstimatedA1cFragment extends Fragment {
    /**
     * Root view; getDataofSelectedDays looks up its text views here each time it runs.
     */
    private View mViewHomePage = null;
    /**
     * Start of the range in ms, 7 days back by default to match the first tab.
     */
    private long begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
    private BluConDataBaseHelper bluConDataBaseHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         mViewHomePage = inflater.inflate(R.layout.fragment_estimated_a1c, container, false);
         bluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        setHasOptionsMenu(true);
        setupDaysTab();
        return mViewHomePage;
    }

    //Set the value to the days tabs on the bottom of the UI
    private void setupDaysTab() {
        // Tabs are added before the listener is attached, so adding them triggers no reload.
        TabLayout hrsTabLayout = (TabLayout) mViewHomePage.findViewById(R.id.hrsTabLayout);
        hrsTabLayout.addTab(hrsTabLayout.newTab().setText("7 Days"), 0);
        hrsTabLayout.addTab(hrsTabLayout.newTab().setText("14 Days"), 1);
        hrsTabLayout.addTab(hrsTabLayout.newTab().setText("30 Days"), 2);
        // First fill, before the listener exists, using the 7-day default.
        getDataofSelectedDays();
        hrsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CharSequence tabTitle = tab.getText();
                if (tabTitle != null) {
                    String sTitle = tabTitle.toString();
                    // The tab text picks the range; any text other than these three falls to the
                    // 7-day default.
                    switch (sTitle) {
                        case "7 Days":
                        default:
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
                            break;
                        case "14 Days":
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);

                            break;
                        case "30 Days":
                            begunTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
                            break;
                    }
                }
                // Runs even when the tab has no text, keeping the last begunTime but with a new
                // end date.
                getDataofSelectedDays();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //fetch the data from the database and show the value to the UI.
    private void getDataofSelectedDays() {
        TextView date = mViewHomePage.findViewById(R.id.date);
        TextView reading = mViewHomePage.findViewById(R.id.txtReading);
        TextView perentage = mViewHomePage.findViewById(R.id.txtPercent);
        TextView txtReadingUnit = mViewHomePage.findViewById(R.id.txtReadingUnit);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Fetched before the labels are reset; the list may be null, which the check below
        // handles.
        List<GlucoseEntry> glucoseReading = bluConDataBaseHelper.getGlucoseReading(begunTime);

        date.setText(simpleDateFormat.format(begunTime) + " - " + simpleDateFormat.format(System.currentTimeMillis()));
        // With a null or empty result, the reading shows NA, as the page first does, and the
        // percent and unit texts are left empty.
        reading.setText(R.string.reportNA);
        perentage.setText("");
        txtReadingUnit.setText("");
        if (glucoseReading != null) {
            // Sorted in place, oldest first, before the estimate is computed; Long.compare avoids
            // the overflow that subtracting timestamps could cause.
            Collections.sort(glucoseReading, new Comparator<GlucoseEntry>() {
                @Override
                public int compare(GlucoseEntry l, GlucoseEntry r) {
                    return Long.compare(l.getTimeStamp(), r.getTimeStamp());
                }
            });
            // An empty list keeps the NA text and empty labels set above.
            if (glucoseReading.size() > 0) {
                reading.setText(GlucoseUtil.getEstimatedA1C(glucoseReading));
                perentage.setText("%");
                // The unit setting is shown wrapped in parentheses.
                txtReadingUnit.setText("(" + SharedPrefsHelper.getGlucoseUnits() + ")");

            }
        }
    }
}
