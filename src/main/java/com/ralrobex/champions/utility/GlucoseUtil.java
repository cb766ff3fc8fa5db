package com.ralrobex.champions.utility;

import com.ralrobex.champions.model.GlucoseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Glucose units and statistics. Values are stored in mg/dL; the unit preference in
 * SharedPrefsHelper decides how they are shown. Statistics return "NA" when there is no reading.
 */
public class GlucoseUtil {

    public static final String MG_DL = "mg/dL";
    public static final String MMOL_L = "mmol/L";

    /**
     * Picker labels in mmol/L: the mg/dL pickers' ranges (50–200 and 100–270) through toUnits,
     * i.e. 2.8–11.1 and 5.5–15.0 in steps of 0.1 (84 and 96 entries).
     */
    public static final String[] minMMOLValues = mmolSteps(28, 111);
    public static final String[] maxMMOLValues = mmolSteps(55, 150);

    private static String[] mmolSteps(int from, int to) {
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf((from + i) / 10f);
        }
        return values;
    }

    public static boolean isMMOL() {
        return SharedPrefsHelper.getGlucoseUnits().equals(MMOL_L);
    }

    /**
     * mg/dL to the chosen unit: mmol/L rounded to one decimal, mg/dL truncated to a whole number.
     */
    public static float toUnits(float mgdl) {
        if (isMMOL()) {
            return (float) (Math.round(mgdl * Defines.MGDL_TO_MMOLL * 10) / 10d);
        }
        return (int) mgdl;
    }

    /**
     * Same as toUnits, but a calibrated mg/dL value is rounded, not truncated.
     */
    public static float toUnitsCal(float mgdl) {
        if (isMMOL()) {
            return toUnits(mgdl);
        }
        return Math.round(mgdl);
    }

    public static float unitsToMGDL(float units) {
        if (isMMOL()) {
            return (float) (units * Defines.MMOLL_TO_MGDL);
        }
        return units;
    }

    /**
     * Formats a value already in the chosen unit: one decimal for mmol/L, whole number for mg/dL.
     */
    public static String getValueString(float value) {
        if (isMMOL()) {
            return String.valueOf(Math.round(value * 10) / 10f);
        }
        return String.valueOf((int) value);
    }

    public static String getValueStringCal(float value) {
        if (isMMOL()) {
            return String.valueOf(Math.round(value * 10) / 10f);
        }
        return String.valueOf(Math.round(value));
    }

    public static String getValueStringForHome(float value) {
        return getValueString(value);
    }

    /**
     * Index of a mmol/L bound in minMMOLValues / maxMMOLValues, kept inside the array.
     */
    public static int getMinPostion(float value) {
        return position(value, 28, minMMOLValues.length);
    }

    public static int getMaxPostion(float value) {
        return position(value, 55, maxMMOLValues.length);
    }

    private static int position(float value, int first, int count) {
        return Math.max(0, Math.min(count - 1, Math.round(value * 10) - first));
    }

    /**
     * Mean of the readings in the chosen unit.
     */
    public static String getAverage(List<GlucoseEntry> entries) {
        List<Float> values = mgdlValues(entries);
        if (values.isEmpty()) {
            return "NA";
        }
        float mean = mean(values);
        return isMMOL() ? String.valueOf(toUnits(mean)) : String.valueOf(Math.round(mean));
    }

    /**
     * Estimated A1c in percent from the mean (ADAG): (mean mg/dL + 46.7) / 28.7, one decimal.
     */
    public static String getEstimatedA1C(List<GlucoseEntry> entries) {
        List<Float> values = mgdlValues(entries);
        if (values.isEmpty()) {
            return "NA";
        }
        double a1c = (mean(values) + 46.7) / 28.7;
        return String.valueOf(Math.round(a1c * 10) / 10d);
    }

    /**
     * Whole percentage of readings within the user's target range, bounds included.
     */
    public static String getTimeInTarget(List<GlucoseEntry> entries) {
        List<Float> values = mgdlValues(entries);
        if (values.isEmpty()) {
            return "NA";
        }
        float min = unitsToMGDL(SharedPrefsHelper.getMinGlucose());
        float max = unitsToMGDL(SharedPrefsHelper.getMaxGlucose());
        int inTarget = 0;
        for (float value : values) {
            if (value >= min && value <= max) {
                inTarget++;
            }
        }
        return String.valueOf(Math.round(inTarget * 100f / values.size()));
    }

    /**
     * mg/dL value of each reading: the calibrated one when it is the chosen base value and set.
     * Readings of 0 or less are left out.
     */
    private static List<Float> mgdlValues(List<GlucoseEntry> entries) {
        boolean calibrated = SharedPrefsHelper.getString(SharedPrefsHelper.BASEVALUE, "glucoseValue").equals("calibratedValue");
        List<Float> values = new ArrayList<>();
        if (entries != null) {
            for (GlucoseEntry entry : entries) {
                float value = calibrated && entry.getxGlucoseCalibrated() > 0 ? entry.getxGlucoseCalibrated() : entry.getGlucoseValue();
                if (value > 0) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    private static float mean(List<Float> values) {
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        return sum / values.size();
    }
}
