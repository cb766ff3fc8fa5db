/*
 * Builds a tabbed pager of six report pages and creates each report fragment on demand from its
 * position. TabLayout takes the tab labels from getPageTitle, so TITLES sets both the tab count
 * and their order. The folder the reports write to is created before any page can run.
 */
package com.ralrobex.champions.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.fragments.reports.DailyGraphFragment;
import com.ralrobex.champions.fragments.reports.DailyPatternFragment;
import com.ralrobex.champions.fragments.reports.DataReportFragment;
import com.ralrobex.champions.fragments.reports.EstimatedA1cFragment;
import com.ralrobex.champions.fragments.reports.LowGlucoseEventFragment;
import com.ralrobex.champions.fragments.reports.TimeInTargetFragment;
import com.ralrobex.champions.utility.Defines;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

/**
 * Reports page: one tab for each report fragment.
 */
public class ReportsFragment extends Fragment {

    /**
     * Tab labels in page order; index i must match case i in getItem, and the array length is the
     * page count.
     */
    private static final int[] TITLES = {R.string.dailyGraphTitle, R.string.dailyPatternTitle, R.string.timeInTargetTitle,
            R.string.lowGlucoseEventsTitle, R.string.reportsEstimatedA1cTitle, R.string.dataRportsTitle};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reports, container, false);
        // The reports write their PDFs into ROOT_PATH.
        new File(Defines.ROOT_PATH).mkdirs();
        ViewPager viewPager = v.findViewById(R.id.reportsPager);
        // The pages live inside this fragment, so they belong to the child fragment manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 4 map one to one, and the default branch serves position 5, the
                // data report, as well as any other position.
                switch (position) {
                    case 0:
                        return new DailyGraphFragment();
                    case 1:
                        return new DailyPatternFragment();
                    case 2:
                        return new TimeInTargetFragment();
                    case 3:
                        return new LowGlucoseEventFragment();
                    case 4:
                        return new EstimatedA1cFragment();
                    default:
                        return new DataReportFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // getString resolves the resource id from TITLES for the tab at that position.
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) v.findViewById(R.id.reportsTabs)).setupWithViewPager(viewPager);
        return v;
    }
}
