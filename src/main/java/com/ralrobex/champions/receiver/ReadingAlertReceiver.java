/*
 * Raises a reading reminder when the newest stored glucose entry is over 20 minutes old while the
 * sensor service still reports a connection.
 */
package com.ralrobex.champions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.service.BluConService;
import com.ralrobex.champions.utility.AppNotification;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

public class ReadingAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BluConDataBaseHelper dataBaseHelper=BluConDataBaseHelper.getInstance();
        // Both conditions must hold, so a stale reading with a disconnected service raises
        // nothing.
        if(DateUtils.MINUTE_IN_MILLIS * 20 < (System.currentTimeMillis()-dataBaseHelper.getLatestGlucoseEntry().getTimeStamp()) &&  BluConService.getConnectionState()==BluConService.BluConConnectionState.STATE_CONNECTED) {

            String[] readingAlerts=new String[]{context.getString(R.string.readingAlert1),context.getString(R.string.readingAlert2),context.getString(R.string.readingAlert3)};
            // The flag is saved in preferences before the notification is shown.
            SharedPrefsHelper.setBoolean("isReadingAlertReceiver",true);
            // Both branches pass the same three alert strings; with location off the message is
            // the location error text, otherwise it is a single space.
            if(UIUtil.isLocationDisabled()){
                AppNotification appNotification=new AppNotification(context);
                appNotification.updateReadingNotification(context.getString(R.string.enableLocationErrorMsg),readingAlerts);
            }else{
                AppNotification appNotification=new AppNotification(context);
                appNotification.updateReadingNotification(" ",readingAlerts);
            }
        }

    }
}
