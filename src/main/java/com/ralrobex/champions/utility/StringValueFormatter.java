/*
 * Chart value formatter that drops the fractional part of each value, truncating toward zero, and
 * appends a fixed suffix; 72.9 with the suffix " bpm" gives "72 bpm".
 */
package com.ralrobex.champions.utility;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class StringValueFormatter implements IValueFormatter {

    private String s = "";

    public StringValueFormatter(String s)
    {
        this.s = s;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return ((int)value + s);
    }
}
