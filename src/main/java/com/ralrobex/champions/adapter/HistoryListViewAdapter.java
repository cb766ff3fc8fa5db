/*
 * Binds a list of history entries to list view rows, each row being either a note or a glucose
 * reading. getView reuses recycled rows through ViewHolder. It picks the icon, colours, text size
 * and text from the entry type, the calibration flag and a stored "baseValue" preference. It then
 * decides whether to show a sensor serial header by comparing the entry's patch name with its
 * neighbours in the list. Any exception while binding is logged through the database helper rather
 * than thrown.
 */
package com.ralrobex.champions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.HistoryListItem;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import java.util.List;

public class HistoryListViewAdapter extends ArrayAdapter<HistoryListItem> {
    private Context context;
    /**
     * The same list object given to the ArrayAdapter superclass; getView indexes it directly,
     * including the neighbours at position - 1 and position + 1.
     */
    private List<HistoryListItem> historyList;
    /**
     * Shared helper instance, used here only to log exceptions caught in getView.
     */
    private BluConDataBaseHelper helper;

    public HistoryListViewAdapter(Context context, int resourceId, List<HistoryListItem> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.historyList = objects;

        helper = BluConDataBaseHelper.getInstance();


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewHolder rowViewHolder = null;

        try {
            // A new row is inflated and its child views are looked up once. The holder stored as
            // the tag saves those lookups when the row is handed back for reuse.
            if (convertView == null) {

                rowViewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.history_row_layout, null);

                rowViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.textViewHistoryTime);
                rowViewHolder.dateTextView = (TextView) convertView.findViewById(R.id.textViewHistoryDate);
                rowViewHolder.glucoseValueTextView = (TextView) convertView.findViewById(R.id.textViewHistoryGlucoseValue);
                rowViewHolder.glucoseXdrip = (TextView) convertView.findViewById(R.id.textViewHistoryGlucoseValueXDRIP);
                rowViewHolder.historyIcon = (ImageView) convertView.findViewById(R.id.historyIcon);
                rowViewHolder.mPatchNameTxt = (TextView) convertView.findViewById(R.id.patchNameTxt);
                convertView.setTag(rowViewHolder);

            } else {

                rowViewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so each branch below resets every view property another branch
            // may have changed, such as icon, colour, text size and visibility.
            HistoryListItem currentHistoryListItem = historyList.get(position);

            rowViewHolder.timeTextView.setText(currentHistoryListItem.getmTimeStr());
            rowViewHolder.dateTextView.setText(currentHistoryListItem.getmMonthStr() + " " + currentHistoryListItem.getmDayStr() + " " + currentHistoryListItem.getmYearStr());

            // Type 1 marks a note entry. The note name goes in the large text, and the second line
            // shows the food name followed directly by the note content, with no separator.
            if(currentHistoryListItem.gethType() == 1){
                rowViewHolder.historyIcon.setImageResource(UIUtil.getNoteImage(currentHistoryListItem.getNoteType()));
                rowViewHolder.glucoseValueTextView.setTextColor(context.getResources().getColor(R.color.main_color_4));
                rowViewHolder.glucoseXdrip.setTextColor(context.getResources().getColor(R.color.main_color_4));
                rowViewHolder.glucoseValueTextView.setTextSize(24);
                rowViewHolder.glucoseValueTextView.setText(currentHistoryListItem.getmNoteName()+"");

                String note="";
                if(!TextUtils.isEmpty(currentHistoryListItem.getFoodName())){
                    note = currentHistoryListItem.getFoodName();
                }
                if(!TextUtils.isEmpty(currentHistoryListItem.getmNoteContent())){
                    note +=  currentHistoryListItem.getmNoteContent();
                }
                // Removes every literal "null" substring, so a food name of "null", or content
                // containing "null", is blanked out.
                note = note.replaceAll("null","");
                rowViewHolder.glucoseXdrip.setText(note+"");
            }else {

                // Clears any note icon left on a recycled row.
                rowViewHolder.historyIcon.setImageResource(0);
                float userValue = currentHistoryListItem.getmGlucoseValueStr();
                float xDripValue = currentHistoryListItem.getxGlucoseValueStr();

                // A calibrated reading swaps the two values: the large text shows the x value and
                // the second line shows the m value. Both go through getValueStringCal, in smaller
                // magenta text.
                if (currentHistoryListItem.getIsCalibrated() != null && currentHistoryListItem.getIsCalibrated().equalsIgnoreCase("true")) {

                    rowViewHolder.historyIcon.setImageResource(R.mipmap.blood_glucose);
                    rowViewHolder.glucoseValueTextView.setTextColor(context.getResources().getColor(R.color.main_magenta_dark));
                    rowViewHolder.glucoseValueTextView.setTextSize(16);
                    rowViewHolder.glucoseValueTextView.setText(GlucoseUtil.getValueStringCal(xDripValue) + "  " + currentHistoryListItem.getmGlucoseMeasurementStr() + "");
                    rowViewHolder.glucoseXdrip.setTextColor(context.getResources().getColor(R.color.main_magenta_dark));
                    rowViewHolder.glucoseXdrip.setText(GlucoseUtil.getValueStringCal(userValue) + "  " + currentHistoryListItem.getmGlucoseMeasurementStr() + "");
                } else {

                    rowViewHolder.glucoseValueTextView.setTextColor(context.getResources().getColor(R.color.main_color_4));
                    rowViewHolder.glucoseXdrip.setTextColor(context.getResources().getColor(R.color.main_color_4));

                    // Restores the size that the calibrated branch sets to 16.
                    rowViewHolder.glucoseValueTextView.setTextSize(24);
                    String baseValue = SharedPrefsHelper.getString("baseValue", "glucoseValue");

                    // With the preference set to "calibratedValue", the primary value becomes the
                    // x value when it is positive, else the m value, and the secondary becomes the
                    // m value or -1. Example: x 120 and m 110 give primary 120 and secondary 110.
                    // x 0 and m 110 give primary 110 and secondary -1, which leaves the second
                    // line blank.
                    if (baseValue.equals("calibratedValue")) {
                        userValue = currentHistoryListItem.getxGlucoseValueStr() > 0 ? currentHistoryListItem.getxGlucoseValueStr() : currentHistoryListItem.getmGlucoseValueStr();
                        xDripValue = currentHistoryListItem.getxGlucoseValueStr() > 0 ? currentHistoryListItem.getmGlucoseValueStr() : -1;
                    }

                    rowViewHolder.glucoseXdrip.setText("");
                    // The limits come from GlucoseUtil.toUnits(400) and toUnits(40). A primary
                    // value at or beyond either limit shows only HI or LO, and the second line
                    // stays empty.
                    if (userValue >= GlucoseUtil.toUnits(400)) {
                        rowViewHolder.glucoseValueTextView.setText(context.getResources().getString(R.string.HI));
                    } else if (userValue <= GlucoseUtil.toUnits(40)) {
                        rowViewHolder.glucoseValueTextView.setText(context.getResources().getString(R.string.LO));
                    } else {
                        rowViewHolder.glucoseValueTextView.setText(GlucoseUtil.getValueString(userValue) + "  " + currentHistoryListItem.getmGlucoseMeasurementStr() + "");

                        if (xDripValue >= GlucoseUtil.toUnits(400)) {
                            rowViewHolder.glucoseXdrip.setText(context.getResources().getString(R.string.HI));
                        } else if ((xDripValue <= GlucoseUtil.toUnits(40)) && (xDripValue > 0)) {
                            rowViewHolder.glucoseXdrip.setText(context.getResources().getString(R.string.LO));
                        } else if ((xDripValue > GlucoseUtil.toUnits(40)) && (xDripValue < GlucoseUtil.toUnits(400))) {
                            rowViewHolder.glucoseXdrip.setText(GlucoseUtil.getValueString(xDripValue) + "  " + currentHistoryListItem.getmGlucoseMeasurementStr() + "");
                        } else
                            rowViewHolder.glucoseXdrip.setText("");
                    }
                }
            }

            // The sensor serial header is shown on the first row and where the sensor changes
            boolean serialVisible = false;

            // The first row always shows the header. A middle row compares its patch name with the
            // previous entry only when both neighbours have a patch name. The last row compares
            // with the previous entry directly.
            if (position == 0) {
                serialVisible = true;
            } else if ( historyList.size() > 0  && (position != historyList.size() -1)) {
                if (historyList.get(position + 1).getmPatchName() != null && historyList.get(position - 1).getmPatchName() != null) {
                    serialVisible = currentHistoryListItem.getmPatchName() != null && !currentHistoryListItem.getmPatchName().equalsIgnoreCase(historyList.get(position - 1).getmPatchName());
                }
            } else {
                serialVisible = currentHistoryListItem.getmPatchName() != null && !currentHistoryListItem.getmPatchName().equalsIgnoreCase(historyList.get(position - 1).getmPatchName());
            }

            if (serialVisible) {

                String currentSerialNumber = currentHistoryListItem.getmPatchName();
                // When the serial starts with "0" and has "H" at index 2, the first "0" becomes
                // "1", so "00H12" is shown as "10H12".
                if(currentSerialNumber.startsWith("H", 2) && currentSerialNumber.startsWith("0")) {
                    currentSerialNumber = currentSerialNumber.replaceFirst("0","1");
                }
                rowViewHolder.mPatchNameTxt.setText( context.getResources().getString(R.string.sensorSerial) + currentSerialNumber );
                rowViewHolder.mPatchNameTxt.setVisibility(View.VISIBLE);
            } else {
                // Hides a header that a recycled row may still be showing.
                rowViewHolder.mPatchNameTxt.setText("");
                rowViewHolder.mPatchNameTxt.setVisibility(View.GONE);
            }

            return convertView;
        }catch (Exception e){
            helper.addLogError(e);
        }

        return convertView;
    }

    /**
     * Holds the child views of one row so that rebinding skips findViewById; it is stored as the
     * row view's tag.
     */
    public static class ViewHolder{

        TextView timeTextView;
        TextView dateTextView;
        TextView glucoseValueTextView;
        TextView glucoseXdrip;
        ImageView historyIcon;
        TextView mPatchNameTxt;

    }
}
