/*
 * Snoozes a sounding alarm. It marks the alarm stopped, mutes sound, removes notification 999,
 * stops the alarm and closes an open SnoozeActivity. A timer for the snooze minutes in preferences
 * turns sound back on, and the running service broadcasts a speech icon update both when muting
 * and when the timer ends.
 */
package com.ralrobex.champions.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.activity.SnoozeActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.AlarmUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;

import java.util.concurrent.TimeUnit;

public class SnoozeBroadcast extends BroadcastReceiver {

    /**
     * Static, so a new snooze from any receiver instance cancels the countdown already running,
     * leaving at most one timer.
     */
    private static CountDownTimer snoozeTimer;

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            SharedPrefsHelper.setBoolean("stopAlarm",true);
            SharedPrefsHelper.setSoundOn(false);
            // Captured once for both the immediate update and the timer's onFinish; both uses skip
            // it when no service is running.
            final BluConService bluConService=BluConService.instance;
            if(bluConService!=null)
                bluConService.broadcastUpdate("com.ralrobex.champions.ACTION_UPDATE_SPEECH_ICON");
            int snoozeTimePeriod=SharedPrefsHelper.getSnoozeTime();
            // A 15-minute snooze gives 900000 ms, counted down in 60000 ms ticks.
            long millisecond=snoozeTimePeriod * 60 * 1000;
            if(snoozeTimer!=null)
                snoozeTimer.cancel();
            snoozeTimer=new CountDownTimer(millisecond, 60000) {
                public void onTick(long millisUntilFinished) {
                    // Whole minutes left, truncated, so 839000 ms left is stored as 13.
                    SharedPrefsHelper.setInt("remainingSnoozeTime",(int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                }

                public void onFinish() {
                    SharedPrefsHelper.setSoundOn(true);
                    SharedPrefsHelper.setInt("remainingSnoozeTime",0);
                    if(bluConService!=null)
                        bluConService.broadcastUpdate("com.ralrobex.champions.ACTION_UPDATE_SPEECH_ICON");
                }
            }.start();
            // An open SnoozeActivity is sent the local dismiss broadcast.
            if(SnoozeActivity.isSnoozeActivityStart){
                Intent intentNew = new Intent("com.ralrobex.champions.DismissSnoozeActivity");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentNew);

            }

            manager.cancel(999);
            AlarmUtil.stopAlarm();
        } catch(Exception e){
            // Any failure in these steps is logged instead of leaving onReceive.
            BluConDataBaseHelper.getInstance().addLogError(e);
        }
    }
}
