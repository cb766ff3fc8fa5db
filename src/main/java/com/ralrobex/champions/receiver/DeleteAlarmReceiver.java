/*
 * Runs as a daily job that fills in glucose averages up to today and then deletes old rows.
 * onReceive starts on the day after the last daily average, or on the first raw glucose date when
 * no average exists. It walks forward one day at a time: every day gets a daily average, a Monday
 * also averages the previous week, and the 1st of a month also averages the previous month. Dates
 * are yyyyMMdd integers, converted by helpers that share one Calendar and one SimpleDateFormat.
 * After the walk, four tables are trimmed by age, counted back from the date where the walk
 * stopped.
 */
package com.ralrobex.champions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.UIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeleteAlarmReceiver extends BroadcastReceiver {

    /**
     * Assigned in each onReceive; the date helpers log parse errors through it, so they expect
     * onReceive to have run first.
     */
    private BluConDataBaseHelper mBluConDataBaseHelper = null;
    /**
     * Shared scratch Calendar; every helper overwrites it with setTime first, so no helper depends
     * on state left by another.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * A date integer is turned into its decimal string, parsed here, then formatted back and read
     * with Integer.parseInt.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    @Override
    public void onReceive(Context context, Intent intent) {
        mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();
        mBluConDataBaseHelper.addLogEntry("DeleteAlarmReceiver daily called.");
        // Zero means no daily average has been stored yet.
        int lastGlucoseEntryDateFromDailyAvg = mBluConDataBaseHelper.getLastGlucoseEntryDateFromDailyAvg();
        int age, dateFromGlucoseData = 0;
        // Resuming on the next day keeps the last averaged day from being processed again; without
        // any average, the walk begins at the oldest raw reading.
        if (lastGlucoseEntryDateFromDailyAvg != 0) {
            dateFromGlucoseData = getNextDate(lastGlucoseEntryDateFromDailyAvg);
        } else {
            dateFromGlucoseData = mBluConDataBaseHelper.getFirstGlucoseEntryDateFromGlucoseData();
        }

        // Zero from both lookups skips the whole job, deletions included.
        if (dateFromGlucoseData != 0) {
            // Only days strictly before the value longToDateGraph gives for the current time are
            // averaged, so today itself is left out.
            while (dateFromGlucoseData < UIUtil.longToDateGraph(System.currentTimeMillis())) {
                mBluConDataBaseHelper.getGlucoseRecordsForAvg(dateFromGlucoseData);
                String dayOfWeek = getStringOfDay(dateFromGlucoseData);
                // A Monday closes the previous week: for a Monday on the 8th, the week starts on
                // the 1st (7 days back) and ends on the 7th (6 days later); the week number comes
                // from the start date.
                if (dayOfWeek != null && dayOfWeek.equalsIgnoreCase("MONDAY")) {
                    int weekStartDate = getPastWeekStartDate(dateFromGlucoseData);
                    int weekEndDate = getPastWeekEndDate(weekStartDate);
                    int yearOfWeek = getPastWeekNumber(weekStartDate);
                    mBluConDataBaseHelper.getGlucoseRecordsForWeeklyAvg(weekStartDate, weekEndDate, yearOfWeek);
                }
                // The day of the month is returned here, and day 1 triggers the average of the
                // month just ended.
                int month = getOnlyDate(dateFromGlucoseData);
                if (month == 1) {
                    // From the 1st of March, the start steps back to February and then to its 1st,
                    // the end is February's last day (28 or 29), and the month number is 2.
                    int monthStartDate = getPastMonthStartDate(dateFromGlucoseData);
                    int monthEndDate = getPastMonthEndDate(monthStartDate);
                    int yearOfMonth = getPastMonthNumber(monthStartDate);
                    mBluConDataBaseHelper.getGlucoseRecordsForMonthlyAvg(monthStartDate, monthEndDate, yearOfMonth);
                }
                dateFromGlucoseData = getNextDate(dateFromGlucoseData);
            }

            // Retention counts back from where the walk stopped: 90 days of raw history, 180 of
            // daily, 365 of weekly and 3650 of monthly averages.
            age = UIUtil.getDateOfBeforeDays(dateFromGlucoseData, 90);
            mBluConDataBaseHelper.deleteTableByDate("GlucoseHistory", age);

            age = UIUtil.getDateOfBeforeDays(dateFromGlucoseData, 180);
            mBluConDataBaseHelper.deleteTableByDate("dailyGlucoseAvg", age);

            age = UIUtil.getDateOfBeforeDays(dateFromGlucoseData, 365);
            mBluConDataBaseHelper.deleteTableByDate("weeklyGlucoseAvg", age);

            age = UIUtil.getDateOfBeforeDays(dateFromGlucoseData, 10 * 365);
            mBluConDataBaseHelper.deleteTableByDate("monthlyGlucoseAvg", age);
        }


    }

    /**
     * Adds one calendar day, carrying across month and year ends; on a parse failure it logs and
     * returns the input unchanged.
     */
    public int getNextDate(int dateInString) {
        int nextDate = dateInString;
        try {
            calendar.setTime(sdf.parse(String.valueOf(dateInString)));
            calendar.add(Calendar.DATE, 1);
            nextDate = Integer.parseInt(sdf.format(calendar.getTime()));
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return nextDate;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
     * the array; returns null if parsing fails.
     */
    private String getStringOfDay(int day) {
        String dayOfTheWeek = null;
        try {
            String[] days = new String[]{"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY",};
            calendar.setTime(sdf.parse(String.valueOf(day)));
            dayOfTheWeek = days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return dayOfTheWeek;
    }

    private int getPastWeekStartDate(int day) {
        int date = day;
        try {
            calendar.setTime(sdf.parse(String.valueOf(day)));
            calendar.add(Calendar.DATE, -7);
            date = Integer.parseInt(sdf.format(calendar.getTime()));
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return date;
    }

    /**
     * Six days after the start gives a seven-day inclusive range; on failure the start is
     * returned.
     */
    private int getPastWeekEndDate(int startdate) {
        int date = startdate;
        try {
            calendar.setTime(sdf.parse(String.valueOf(startdate)));
            calendar.add(Calendar.DATE, 6);
            date = Integer.parseInt(sdf.format(calendar.getTime()));
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return date;
    }

    /**
     * WEEK_OF_YEAR follows the default locale's week rules, since the Calendar comes from
     * Calendar.getInstance(); returns 0 on a parse failure.
     */
    private int getPastWeekNumber(int day) {
        int weekNumber = 0;
        try {
            calendar.setTime(sdf.parse(String.valueOf(day)));
            weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return weekNumber;
    }

    /**
     * Returns the day of the month (1 to 31), or 0 on a parse failure.
     */
    private int getOnlyDate(int date) {
        int day = 0;
        try {
            calendar.setTime(sdf.parse(String.valueOf(date)));
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return day;
    }

    /**
     * Stepping back one day before forcing day 1 moves a 1st-of-month input into the previous
     * month.
     */
    private int getPastMonthStartDate(int day) {
        int date = day;
        try {
            calendar.setTime(sdf.parse(String.valueOf(day)));
            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar
                    .getActualMinimum(Calendar.DAY_OF_MONTH));
            date = Integer.parseInt(sdf.format(calendar.getTime()));
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return date;
    }

    /**
     * DateFormat formats a Number as epoch milliseconds; unlike most helpers, this one returns 0
     * rather than the input on a parse failure.
     */
    private int getPastMonthEndDate(int startdate) {
        int date = 0;
        try {
            calendar.setTime(sdf.parse(String.valueOf(startdate)));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            date = Integer.parseInt(sdf.format(Long.valueOf(calendar.getTimeInMillis())));
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return date;
    }

    /**
     * Calendar.MONTH is zero-based, so one is added, and a parse failure therefore yields 1.
     */
    private int getPastMonthNumber(int day) {
        int monthNumber = 0;
        try {
            calendar.setTime(sdf.parse(String.valueOf(day)));
            monthNumber = calendar.get(Calendar.MONTH);
        } catch (ParseException e) {
            mBluConDataBaseHelper.addLogError(e);
        }
        return monthNumber + 1;
    }
}
