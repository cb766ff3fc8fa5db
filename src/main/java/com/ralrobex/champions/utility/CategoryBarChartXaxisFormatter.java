/*
 * Turns bar chart x-axis positions into category labels by truncating the position to an index
 * into the given list, e.g. 2.7 shows the label at index 2; out-of-range positions get an empty
 * label.
 */
package com.ralrobex.champions.utility;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

public class CategoryBarChartXaxisFormatter implements IAxisValueFormatter
{

    private ArrayList<String> mValues;

    public CategoryBarChartXaxisFormatter(ArrayList<String> values) {
        this.mValues = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int val = (int) value;
        String label = "";
        if (val >= 0 && val < mValues.size()) {
            label = mValues.get(val);
        }
        return label;
    }
}
