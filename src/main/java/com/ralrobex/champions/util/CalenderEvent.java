/*
 * Writes the latest glucose reading into the device calendar as a one-second event, keeping a
 * single event whose row id is stored in shared preferences under "calEventId". If a stored id
 * exists, that event is updated; if the update changes no rows, or no id is stored, a new event is
 * inserted and its id is saved for next time. Every failure is caught, so a reading never throws
 * from here.
 */
package com.ralrobex.champions.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.common.SharedPrefsHelper;
import com.ralrobex.champions.utility.GlucoseUtil;

import java.util.TimeZone;

public class CalenderEvent {
    public CalenderEvent(float glucose){
        try{
            ContentValues event = new ContentValues();
            // The target calendar is fixed to id 1.
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            event.put(CalendarContract.Events.TITLE, "Glucose: " +
                    GlucoseUtil.toUnits(glucose) + " " + SharedPrefsHelper.getGlucoseUnits());
            event.put(CalendarContract.Events.DESCRIPTION, "");
            event.put(CalendarContract.Events.EVENT_LOCATION, "");
            long timToInsert = System.currentTimeMillis();
            event.put(CalendarContract.Events.DTSTART, timToInsert);
            // The end is 1000 ms after the start; for example, a start of 5,000 gives an end of
            // 6,000.
            event.put(CalendarContract.Events.DTEND, timToInsert + 1000);
            event.put(CalendarContract.Events.STATUS, 0);
            event.put(CalendarContract.Events.HAS_ALARM, 0);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            // Reuse the previously stored event if possible, otherwise create a new one
            Long eventid = SharedPrefsHelper.getLong("calEventId", -5L);
            // The default of -5 stands for "no event stored yet", so only a positive id tries an
            // update.
            if(eventid > 0){
                // A result of 0 means no row matched, for example after the event was deleted, or
                // the update threw; either way a fresh event is inserted instead.
                if( updateEvent(event) <=0){
                    insertEvent("content://com.android.calendar/events", event);
                }
            }else{
                insertEvent("content://com.android.calendar/events", event);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void insertEvent(String cCalUri, ContentValues event) {
        try{
            Uri uri = MyApplication.appContext.getContentResolver().insert(Uri.parse(cCalUri), event);
            // The returned URI ends in the new row id; if insert returns null, the exception is
            // swallowed and no id is saved, so the next call inserts again.
            SharedPrefsHelper.setLong("calEventId", Long.parseLong(uri.getLastPathSegment()));
        }catch (Exception e ){
        }
    }

    private int updateEvent(ContentValues event) {
        int update = 0;
        try{
            // Reads the same "calEventId" key as the constructor, so the caller's positive-id
            // check applies here too.
            Uri eventUpdateuri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                    SharedPrefsHelper.getLong("calEventId", -5L));
            update = MyApplication.appContext.getContentResolver().update(eventUpdateuri, event, null, null);
        }catch (Exception e){
        }
        return update;
    }
}
