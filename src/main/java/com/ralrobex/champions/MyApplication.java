package com.ralrobex.champions;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.champions.receiver.DeleteAlarmReceiver;

/**
 * Holds the application context for classes that have none of their own (SharedPrefsHelper,
 * the database helpers, UIUtil). It is set before any activity starts.
 */
public class MyApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The daily averages job: now, then once a day (the same PendingIntent replaces the alarm).
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 0, new Intent(this, DeleteAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE));
    }
}
