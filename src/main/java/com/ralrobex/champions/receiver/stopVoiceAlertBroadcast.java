/*
 * Dismisses the alarm outright. It sets the stopAlarm and AlarmDismissed flags, asks the running
 * service to refresh the speech icon, sends an open SnoozeActivity the dismiss broadcast, removes
 * notification 999 and stops the alarm. Unlike the snooze receiver, it leaves the sound setting
 * alone and starts no timer.
 */
package com.ralrobex.champions.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrobex.champions.activity.SnoozeActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.AlarmUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;

public class stopVoiceAlertBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            SharedPrefsHelper.setBoolean("stopAlarm",true);
            SharedPrefsHelper.setBoolean("AlarmDismissed",true);


            // With no running service, the icon update is skipped.
            final BluConService bluConService=BluConService.instance;
                if(bluConService!=null)
                bluConService.broadcastUpdate("com.ralrobex.champions.ACTION_UPDATE_SPEECH_ICON");



            if(SnoozeActivity.isSnoozeActivityStart){
                Intent intentNew = new Intent("com.ralrobex.champions.DismissSnoozeActivity");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentNew);

            }
            manager.cancel(999);
            AlarmUtil.stopAlarm();
        } catch(Exception e){
            // Any failure is logged via the database helper rather than thrown out of onReceive.
            BluConDataBaseHelper.getInstance().addLogError(e);
        }
    }
}
