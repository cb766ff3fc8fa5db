/*
 * Turns a list of glucose entries into history rows, one inflated patient_reading_list view per
 * position, with the row's reading circle background chosen from the entry's glucose value. The
 * constructor keeps the same list it hands to ArrayAdapter, so getView reads the entry at a
 * position straight from it.
 */
package com.ralrobex.champions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.ralrobex.champions.R;
import com.ralrobex.champions.common.Defines;
import com.ralrobex.champions.common.UIUtil;
import com.ralrobex.champions.model.GlucoseEntry;

import java.util.List;

public class HistoryCustomAdapter extends ArrayAdapter<GlucoseEntry> {
    private List<GlucoseEntry> glucoseEntryList;
    private Context mContext;

    public HistoryCustomAdapter(Context context, int resource, List<GlucoseEntry> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.glucoseEntryList = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GlucoseEntry glucoseEntry = glucoseEntryList.get(position);
        // convertView is not consulted, so every call inflates a new row with no parent attached.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.patient_reading_list, null);
        if (glucoseEntry != null) {
            LinearLayout readingGlobe = (LinearLayout) view.findViewById(R.id.readingGlobe);

            String readingPoint = mContext.getResources().getString(R.string.readingPoint);

            String dateTime = "";
            if (glucoseEntry.getTimeStamp() != 0) {
                dateTime = UIUtil.getDate(glucoseEntry.getTimeStamp(), "MMM dd HH:mm");
            }

            // Starts from the colour UIUtil gives for LOW; only readings that reach either limit
            // below replace it.
            int globeColor = UIUtil.getGlobeColor(Defines.LOW);

            float avg = UIUtil.toUnits(glucoseEntry.getGlucoseValue());
            // Both limits pass through toUnits just as the reading does, so raw 400 and 40 are
            // compared in the same unit as avg; a reading at or past either limit gets the red
            // circle, and readings in between keep the default.
            if (avg >= UIUtil.toUnits(400.0F)) {
                // HIGH
                globeColor = R.mipmap.bg_glucose_circle_red;
            } else if (avg <= UIUtil.toUnits(40.0F)) {
                // LOW
                globeColor = R.mipmap.bg_glucose_circle_red;
            }
            readingGlobe.setBackgroundResource(globeColor);
        }
        return view;
    }

}
