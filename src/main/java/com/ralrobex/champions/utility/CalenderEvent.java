/*
 * Writes a glucose reading into the device calendar as a one-second event titled with the
 * converted value and the user's glucose units. The id of the created event is kept in shared
 * preferences under "calEventId", so later readings update that event in place. When no id is
 * stored, or the update changes no rows, a new event is inserted and its id replaces the stored
 * one. Exceptions are caught and never reach the caller.
 */
package com.ralrobex.champions.utility;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ralrobex.champions.MyApplication;

import java.util.TimeZone;

public class CalenderEvent
{
    public CalenderEvent(float value)
    {
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.TITLE,"Glucose: " + GlucoseUtil.toUnits(value) +
                    " " + SharedPrefsHelper.getGlucoseUnits());
            values.put(CalendarContract.Events.DESCRIPTION, "");
            values.put(CalendarContract.Events.EVENT_LOCATION, "");
            long unixTime = System.currentTimeMillis();
            values.put(CalendarContract.Events.DTSTART, unixTime);
            // The event ends 1000 ms after it starts, so it spans one second at the moment of the
            // reading.
            values.put(CalendarContract.Events.DTEND, unixTime + 1000);
            values.put(CalendarContract.Events.STATUS, 0);
            values.put(CalendarContract.Events.HAS_ALARM, 0);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            // The default of -5 is not positive, so a missing key takes the insert path.
            if (SharedPrefsHelper.getLong("calEventId", -5) > 0) {
                // The update returns the number of changed rows; zero means no event matched the
                // stored id, so a new one is created instead.
                if (updateEvent(values) <= 0) {
                    insertEvent("content://com.android.calendar/events", values);
                }
            } else {
                insertEvent("content://com.android.calendar/events", values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void insertEvent(String eventsUriStr, ContentValues values) {
        try {
            Uri eventsUri = Uri.parse(eventsUriStr);
            Uri url = MyApplication.appContext.getContentResolver().insert(eventsUri, values);
            // The inserted event's id is the last path segment of the returned URI, so a URI
            // ending in /events/42 stores 42.
            SharedPrefsHelper.setLong("calEventId", Long.parseLong(url.getLastPathSegment()));
        } catch (Exception ex) {
        }
    }

    private int updateEvent(ContentValues values) {
        try {
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, SharedPrefsHelper.getLong("calEventId", -5));
            return MyApplication.appContext.getContentResolver().update(updateUri, values, null, null);
        } catch (Exception ex) {
        }
        // Reporting zero on failure makes the constructor fall back to inserting.
        return 0;
    }
}
