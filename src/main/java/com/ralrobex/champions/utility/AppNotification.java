/*
 * Builds and posts the app's notifications: a disconnect alert, a snooze and dismiss alert,
 * out-of-range messages, an inbox list of readings, and a persistent status notification that
 * generateOngoingNotification returns for the caller to post. On API 26 and later, every builder
 * path first creates the shared high-importance channel if it is missing; older devices instead
 * get high priority and, from API 22, the service category. Posted notifications use fixed ids
 * (1004, 999, 888) or the caller's id, so each call replaces the earlier one of that kind. The
 * remoteViews field is created by generateOngoingNotification and later edited by the two
 * wait-text methods.
 */
package com.ralrobex.champions.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.receiver.SnoozeBroadcast;
import com.ralrobex.champions.receiver.stopVoiceAlertBroadcast;
import com.ralrobex.champions.service.BluConService;

public class AppNotification {


    /**
     * Receives exceptions caught in the posting methods, so a failure is logged instead of
     * reaching the caller.
     */
    private BluConDataBaseHelper helper;
    /**
     * One channel id, name and description serve every notification; the channel is created on
     * first use, and later calls find it by id and keep whatever settings it already has.
     */
    private final String channel_name= "my_package_channel";
    private final String channel_id= "my_package_channel_1";
    private final String channel_description= "my_package_first_channel";
    /**
     * Null until generateOngoingNotification runs, so the wait-text methods need that call first.
     */
    RemoteViews remoteViews;


    private Context mAppContext;

    public AppNotification(Context appContext){
        this.mAppContext= appContext;
        helper= BluConDataBaseHelper.getInstance();
    }

    /**
     * Posted under id 1004, so repeated disconnects replace one notification, and setOnlyAlertOnce
     * keeps a replacement from vibrating again while the old one is still shown.
     */
    public void generateDisconnectNotification(){

        Notification notification= null;
        try {
            NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 vibration and importance come from the channel, fixed when it is first
            // created; below that the builder's setVibrate and setPriority take effect.
            if (android.os.Build.VERSION.SDK_INT >= 26) {

                NotificationChannel channel = manager.getNotificationChannel(channel_id);
                if (channel == null) {
                    channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(channel_description);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    manager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, channel_id)
                        .setContentTitle(mAppContext.getString(R.string.bluconDevice) + SharedPrefsHelper.getString("ble_device_name", "") + mAppContext.getString(R.string.isDisconnected))
                        .setSmallIcon(R.mipmap.champions_icon).setOngoing(false).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setContentText(UIUtil.isLocationDisabled() ? mAppContext.getString(R.string.enableLocationErrorMsg) : " ")
                        .setOnlyAlertOnce(true)
                        .setShowWhen(false);
                notification = builder.build();

            } else {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext)
                        .setContentTitle(mAppContext.getString(R.string.bluconDevice) + SharedPrefsHelper.getString("ble_device_name", "") + mAppContext.getString(R.string.isDisconnected))
                        .setSmallIcon(R.mipmap.champions_icon).setOngoing(false).setVibrate(new long[]{1000, 1000})
                        .setContentText(UIUtil.isLocationDisabled() ? mAppContext.getString(R.string.enableLocationErrorMsg) : " ")
                        .setOnlyAlertOnce(true)
                        .setShowWhen(false)
                        .setColor(mAppContext.getResources().getColor(R.color.colorRed))
                        .setPriority(Notification.PRIORITY_HIGH);
                // LOLLIPOP_MR1 is API 22; older builds skip the category and build plain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    notification = builder.setCategory(Notification.CATEGORY_SERVICE).build();
                } else {
                    notification = builder.build();
                }
            }
            manager.notify(1004, notification);

        }catch(Exception e){
            helper.addLogError(e);
        }

    }


    /**
     * Cancels notification 999 before posting it again, so the alert is new rather than an update
     * and setOnlyAlertOnce does not silence it.
     */
    public void updateNotificationButtons(){

        try {
            NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(999);
            // The collapsed custom layout wires its dismiss and snooze buttons to two broadcast
            // receivers; the same pending intents back the wearable actions built below.
            RemoteViews base = new RemoteViews(mAppContext.getPackageName(), R.layout.snooze_dismiss_notification);
            base.setImageViewResource(R.id.appIcon, R.mipmap.champions_icon);
            base.setOnClickPendingIntent(R.id.dismiss, getPendingDismissIntent());
            base.setOnClickPendingIntent(R.id.snooze, getPendingSnoozeIntent());

            // These actions are attached only through the wearable extender, and only when sound
            // is on.
            NotificationCompat.Action snoozeAction = new NotificationCompat.Action.Builder(R.drawable.snooze,
                    mAppContext.getString(R.string.snoozeFor15minutes), getPendingSnoozeIntent()).build();

            NotificationCompat.Action dismissAction = new NotificationCompat.Action.Builder(R.drawable.dismiss,
                    mAppContext.getString(R.string.dismissVoiceAlert), getPendingDismissIntent()).build();

            Notification notification = null;

            if (android.os.Build.VERSION.SDK_INT >= 26) {

                NotificationChannel channel = manager.getNotificationChannel(channel_id);
                if (channel == null) {
                    channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(channel_description);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    manager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, channel_id)
                        .setContentTitle(mAppContext.getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.champions_icon)
                        .setContentText("")
                        .setOngoing(false).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setOnlyAlertOnce(true)
                        .setShowWhen(true);

                // A wearScan value of 1 keeps the notification on this device and skips the custom
                // layout and wear actions. Any other value, including the default 0, shows the
                // layout, and adds the wear actions only when sound is on.
                int wearScanning= SharedPrefsHelper.getInt("wearScan", 0);
                if(wearScanning == 1){
                    builder.setLocalOnly(true);
                }else {
                    builder.setCustomContentView(base);
                    //Check Sound is ON or OFF
                    if (SharedPrefsHelper.isSoundOn()) {
                        builder.extend(new NotificationCompat.WearableExtender().addAction(snoozeAction).addAction(dismissAction));
                    }
                }

                notification= builder.build();

            } else {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext)
                        .setContentTitle(mAppContext.getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.champions_icon)
                        .setContentText("")
                        .setOngoing(false).setVibrate(new long[]{1000, 1000})
                        .setOnlyAlertOnce(true)
                        .setShowWhen(false)
                        .setPriority(Notification.PRIORITY_HIGH);

                // Same wearScan rule as the API 26 branch, applied to the pre-26 builder.
                int wearScanning= SharedPrefsHelper.getInt("wearScan", 0);
                if(wearScanning == 1){
                    builder.setLocalOnly(true);
                }else {
                    builder.setCustomContentView(base);
                    //Check Sound is ON or OFF
                    if (SharedPrefsHelper.isSoundOn()) {
                        builder.extend(new NotificationCompat.WearableExtender().addAction(snoozeAction).addAction(dismissAction));
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    notification = builder.setCategory(Notification.CATEGORY_SERVICE).build();
                } else {
                    notification = builder.build();
                }

            }
            // Reuses the id cancelled above, so at most one snooze and dismiss alert is showing.
            manager.notify(999, notification);

        }catch(Exception e){
            helper.addLogError(e);
        }

    }

    /**
     * Posts an out-of-range message under the caller's id; reusing an id replaces that
     * notification, while different ids stack side by side.
     */
    public void updateNotification(String title, int notifId){

        try {
            NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            RemoteViews base = new RemoteViews(mAppContext.getPackageName(), R.layout.out_of_range_notification);
            base.setImageViewResource(R.id.appIcon, R.mipmap.champions_icon);
            // The title goes into the custom layout and also into the plain content text, which is
            // what shows when wearScan is 1 and the layout is left out.
            base.setTextViewText(R.id.outOfGlucoseMessage, title);
            Notification notification = null;

            if (android.os.Build.VERSION.SDK_INT >= 26) {

                NotificationChannel channel = manager.getNotificationChannel(channel_id);
                if (channel == null) {
                    channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(channel_description);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    manager.createNotificationChannel(channel);
                }

               NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, channel_id)
                        .setContentTitle(mAppContext.getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.champions_icon)
                        .setContentText(title)
                        .setOngoing(false).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setOnlyAlertOnce(true)
                        .setShowWhen(true);

                int wearScanning= SharedPrefsHelper.getInt("wearScan", 0);
                if(wearScanning == 1){
                    builder.setLocalOnly(true);
                }else {
                    builder.setCustomContentView(base);
                }

                notification= builder.build();

            } else {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext)
                        .setContentTitle(mAppContext.getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.champions_icon)
                        .setContentText(title)
                        .setOngoing(false).setVibrate(new long[]{1000, 1000})
                        .setOnlyAlertOnce(true)
                        .setShowWhen(false)
                        .setPriority(Notification.PRIORITY_HIGH);

                int wearScanning= SharedPrefsHelper.getInt("wearScan", 0);
                if(wearScanning == 1){
                    builder.setLocalOnly(true);
                }else {
                    builder.setCustomContentView(base);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    notification = builder.setCategory(Notification.CATEGORY_SERVICE).build();
                } else {
                    notification = builder.build();
                }

            }
            manager.notify(notifId, notification);

        }catch(Exception e){
            helper.addLogError(e);
        }

    }


    /**
     * Snooze and dismiss both use request code 0 but name different receiver classes, so the
     * system keeps them as separate PendingIntents. From API 31 a mutability flag is required, so
     * IMMUTABLE is passed there and no flags before it.
     */
    private PendingIntent getPendingSnoozeIntent() {
        Intent intent = new Intent(mAppContext, SnoozeBroadcast.class);
        return PendingIntent.getBroadcast(mAppContext, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private PendingIntent getPendingDismissIntent() {
        Intent intent = new Intent(mAppContext, stopVoiceAlertBroadcast.class);
        return PendingIntent.getBroadcast(mAppContext, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0);
    }


    /**
     * Edits only the stored RemoteViews; nothing changes on screen until the caller posts the
     * notification again, and generateOngoingNotification must have run first.
     */
    public void updateOnGoingNotification(String msg, boolean waiting){

        if(waiting) {
            remoteViews.setViewVisibility(R.id.txtWait, View.VISIBLE);
            remoteViews.setTextViewText(R.id.txtWait, msg);
        }else{
            remoteViews.setViewVisibility(R.id.txtWait, View.GONE);
            remoteViews.setTextViewText(R.id.txtWait, "");
        }

    }

    /**
     * Builds but does not post the persistent status notification; the caller posts it. Each call
     * makes a new RemoteViews and stores it in the field, so wait text set on the earlier one is
     * dropped.
     */
    public Notification generateOngoingNotification(String reading, String connectionStatus){

        Notification noti= null;

        remoteViews = new RemoteViews(mAppContext.getPackageName(), R.layout.customnotification);
        remoteViews.setImageViewResource(R.id.appIcon, R.mipmap.champions_icon);
        remoteViews.setTextViewText(R.id.txtAppname, mAppContext.getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.txtConn, connectionStatus);

        // With the status "Connected" in any case, the reading shows and the stop button hides;
        // any other status hides the reading and offers the stop button instead.
        if(connectionStatus.equalsIgnoreCase("Connected")){
            remoteViews.setViewVisibility(R.id.txtReading, View.VISIBLE);
            remoteViews.setTextViewText(R.id.txtReading, reading);
            remoteViews.setViewVisibility(R.id.btnStopService, View.GONE);
        }else{
            remoteViews.setViewVisibility(R.id.txtReading, View.GONE);
            remoteViews.setViewVisibility(R.id.btnStopService, View.VISIBLE);
        }

        // The battery line follows BluConService.showBatteryLowNotif as it is at build time; a
        // later change shows only after a rebuild.
        if(BluConService.showBatteryLowNotif){
            remoteViews.setViewVisibility(R.id.txtBattery, View.VISIBLE);
            remoteViews.setTextViewText(R.id.txtBattery, mAppContext.getString(R.string.batteryAboutToDie));
        }else{
            remoteViews.setViewVisibility(R.id.txtBattery, View.GONE);
        }

        PendingIntent pendingIntent = getStopPendingIntent();
        // The stop button sends its intent straight to BluConService rather than opening an
        // activity.
        remoteViews.setOnClickPendingIntent(R.id.btnStopService, pendingIntent);

        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channel_id);
            if (channel == null) {
                channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channel_description);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                manager.createNotificationChannel(channel);
            }

            // setContent replaces the standard layout with the custom view, and setOngoing(true)
            // keeps the user from swiping the notification away.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, channel_id)
                    .setContentTitle(mAppContext.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.champions_icon)
                    .setContentIntent(getPendingIntent())
                    .setContent(remoteViews)
                    .setOngoing(true).setOnlyAlertOnce(true)
                    .setShowWhen(false);

            noti = builder.build();

        }else {

            // Below API 26 this method uses the framework Notification.Builder, not
            // NotificationCompat, so setColor is applied only from API 22.
            Notification.Builder builder = new Notification.Builder(mAppContext)
                    .setContentTitle(mAppContext.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.champions_icon)
                    .setContentIntent(getPendingIntent())
                    .setContent(remoteViews)
                    .setOngoing(true).setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                noti = builder.setCategory(Notification.CATEGORY_SERVICE)
                         .setColor(ContextCompat.getColor(mAppContext, R.color.notifBackgroundColor))
                        .build();

            } else {
                noti = builder.build();
            }
        }

        return noti;
    }

    /**
     * Tapping the status notification opens MainActivity in a fresh task, clearing any existing
     * one. FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and refreshes it.
     */
    private PendingIntent getPendingIntent(){
        Intent notificationIntent = new Intent(mAppContext, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, 0, notificationIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Delivers the stop action to BluConService through startService. FLAG_CANCEL_CURRENT voids
     * any earlier PendingIntent for the same intent, so only the one made by the latest build
     * works.
     */
    private PendingIntent getStopPendingIntent(){
        Intent stopIntent= new Intent(mAppContext, BluConService.class);
        stopIntent.setAction("com.ralrobex.champions.INTENT_STOP_SERVICE");
        PendingIntent pendingIntent= PendingIntent.getService(mAppContext, 0, stopIntent,  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Each array entry becomes one line of the expanded inbox view; an empty array gives a
     * title-only notification, and a null array throws inside the try and is only logged. Posted
     * under id 888.
     */
    public void updateReadingNotification(String title, String[] arr){

        try {
            NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.InboxStyle inboxStyle= new NotificationCompat.InboxStyle();
            for(String e : arr){
                inboxStyle.addLine(e);
            }

            Notification notification = null;

            if (android.os.Build.VERSION.SDK_INT >= 26) {

                NotificationChannel channel = manager.getNotificationChannel(channel_id);
                if (channel == null) {
                    channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(channel_description);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    manager.createNotificationChannel(channel);
                }

               NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, channel_id)
                       .setContentTitle(title)
                       .setSmallIcon(R.mipmap.champions_icon)
                       .setStyle(inboxStyle)
                       .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                       .setOnlyAlertOnce(true)
                       .setShowWhen(true).setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
               notification= builder.build();

            } else {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext)
                     .setContentTitle(title)
                     .setSmallIcon(R.mipmap.champions_icon)
                     .setStyle(inboxStyle)
                      .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                      .setOnlyAlertOnce(true)
                     .setShowWhen(false)
                               .setPriority(Notification.PRIORITY_HIGH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    notification = builder.setCategory(Notification.CATEGORY_SERVICE).build();
                } else {
                    notification = builder.build();
                }
            }

            manager.notify(888, notification);

        }catch(Exception e){
            helper.addLogError(e);
        }

    }



    /**
     * Behaves the same as updateOnGoingNotification: it changes only the stored views, needs
     * generateOngoingNotification first, and shows only after the notification is posted again.
     */
    public void updateOnGoingNotificationWait(String msg, boolean waiting){

        if(waiting) {
            remoteViews.setViewVisibility(R.id.txtWait, View.VISIBLE);
            remoteViews.setTextViewText(R.id.txtWait, msg);
        }else{
            remoteViews.setViewVisibility(R.id.txtWait, View.GONE);
            remoteViews.setTextViewText(R.id.txtWait, "");
        }

    }
}
