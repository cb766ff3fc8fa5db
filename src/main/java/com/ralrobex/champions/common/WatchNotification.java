/*
 * Builds the app's notifications: a persistent status notification drawn from a custom layout, and
 * separate alert notifications posted under an id the caller chooses. generateOngoingNotification
 * fills the shared remoteViews field and returns the Notification for the caller to post.
 * updateOnGoingNotificationWait later edits that same field, so it must run after at least one
 * build, and its change only shows once the caller posts that layout again. On Android O and
 * newer, each path creates its own notification channel only if it is missing. On older releases
 * it falls back to a builder with high priority set directly.
 */
package com.ralrobex.champions.common;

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
import com.ralrobex.champions.service.BluConService;

public class WatchNotification
{

	/**
	 * Layout of the last ongoing notification. It is null until generateOngoingNotification runs
	 * and is replaced on every call, so updateOnGoingNotificationWait always edits the newest one.
	 */
	RemoteViews remoteViews;

	/**
	 * Set once in the constructor and used for resources, system services and intents.
	 */
	private Context mAppContext;

	/**
	 * The id is the key the channel is looked up by, so changing it creates a new channel on the
	 * next build instead of altering the old one.
	 */
	private final String channel_name = "my_package_channel";
	private final String channel_id = "my_package_channel_1";
	private final String channel_description = "my_package_first_channel";


	/**
	 * readingText is shown only when connStatus equals "Connected" ignoring case, so "CONNECTED"
	 * also matches. Any other status hides the reading and shows the stop button instead. A null
	 * connStatus throws NullPointerException.
	 */
	public Notification generateOngoingNotification(String readingText, String connStatus)
	{
		//Using remote view
		remoteViews = new RemoteViews(mAppContext.getPackageName(), R.layout.customnotification);
		remoteViews.setImageViewResource(R.id.appIcon, R.mipmap.champions_icon);
		remoteViews.setTextViewText(R.id.txtAppname, mAppContext.getString(R.string.app_name));
		remoteViews.setTextViewText(R.id.txtConn, connStatus);

		if (connStatus.equalsIgnoreCase("Connected"))
		{
			remoteViews.setViewVisibility(R.id.txtReading, View.VISIBLE);
			remoteViews.setTextViewText(R.id.txtReading, readingText);
			remoteViews.setViewVisibility(R.id.btnStopService, View.GONE);
		}
		else
		{
			remoteViews.setViewVisibility(R.id.txtReading, View.GONE);
			remoteViews.setViewVisibility(R.id.btnStopService, View.VISIBLE);
		}

		// The battery warning follows the static flag on BluConService as it stands at build time.
		if (BluConService.showBatteryLowNotif)
		{
			remoteViews.setViewVisibility(R.id.txtBattery, View.VISIBLE);
			remoteViews.setTextViewText(R.id.txtBattery, mAppContext.getString(R.string.batteryAboutToDie));
		}
		else remoteViews.setViewVisibility(R.id.txtBattery, View.GONE);

		// Attached even while the button is hidden, so the button works whenever a build shows it.
		PendingIntent intentStopService = getStopPendingIntent();
		remoteViews.setOnClickPendingIntent(R.id.btnStopService, intentStopService);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			NotificationManager mNotificationManager = (NotificationManager) mAppContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channel_id);
			// The channel is created only when missing. An existing channel is reused as it is, so
			// changes to importance or vibration here do not reach devices that already have it.
			if (notificationChannel == null)
			{
				int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
				notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
				notificationChannel.setDescription(channel_description);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				mNotificationManager.createNotificationChannel(notificationChannel);
			}

			// setOngoing keeps the user from swiping the notification away, and setOnlyAlertOnce
			// stops repeated posts under the same id from alerting again.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mAppContext, channel_id);
			notificationBuilder.setContentTitle(mAppContext.getString(R.string.app_name))
					.setSmallIcon(R.mipmap.champions_icon)
					.setContentIntent(getPendingIntent())
					.setContent(remoteViews)
					.setOngoing(true)
					.setOnlyAlertOnce(true)
					.setShowWhen(false);

			return notificationBuilder.build();
		}
		else
		{
			// Before O there are no channels, so priority is set on the builder, and category and
			// accent color are added from API 22.
			Notification.Builder mBuilder =
					new Notification.Builder(mAppContext)
							.setContentTitle(mAppContext.getString(R.string.app_name))
							.setSmallIcon(R.mipmap.champions_icon)
							.setContentIntent(getPendingIntent())
							.setContent(remoteViews)
							.setOngoing(true)
							.setOnlyAlertOnce(true)
							.setShowWhen(false)
							.setPriority(Notification.PRIORITY_HIGH);

			if (Build.VERSION.SDK_INT >= 22) mBuilder.setCategory(Notification.CATEGORY_SERVICE).setColor(ContextCompat.getColor(mAppContext, R.color.notifBackgroundColor));
			return mBuilder.build();
		}
	}

	/**
	 * Notification Click Event
	 */
	private PendingIntent getPendingIntent()
	{
		// Create notification tap intent
		Intent intent = new Intent(mAppContext, MainActivity.class);
		// NEW_TASK is needed to start an activity from outside one, and CLEAR_TASK drops the
		// existing task so a tap opens a fresh MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent pendingIntent;
		// Android 12+ requires an explicit mutability flag
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same
			// PendingIntent with its contents updated, rather than a new one.
			pendingIntent = PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		}
		else pendingIntent=PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	/**
	 * Stop service button click event
	 */
	private PendingIntent getStopPendingIntent()
	{
		PendingIntent StopServicependingIntent;

		Intent intentStopService = new Intent(mAppContext, BluConService.class);
		// The action string is delivered to BluConService when the stop button is tapped.
		intentStopService.setAction("com.ralrobex.champions.INTENT_STOP_SERVICE");
		// FLAG_CANCEL_CURRENT cancels any earlier stop PendingIntent with request code 0, so only
		// the one in the latest layout stays valid.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// Android 12+ requires an explicit mutability flag
			StopServicependingIntent = PendingIntent.getService(mAppContext, 0, intentStopService, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE );
		}
		else StopServicependingIntent = PendingIntent.getService(mAppContext, 0, intentStopService, PendingIntent.FLAG_CANCEL_CURRENT);

		return StopServicependingIntent;
	}

	public WatchNotification(Context packageContext)
	{
		mAppContext = packageContext;
	}


	/**
	 * Posts a separate alert under notificationKey. Reusing a key replaces the earlier alert with
	 * that id, while distinct keys stack. Any exception is caught and dropped, so nothing is
	 * posted and the caller is not told.
	 */
	public void updateNotification(String notifText, int notificationKey)
	{
		Notification notification;

		try
		{
			NotificationCompat.Builder mBuilder;
			NotificationManager notifyMgr = (NotificationManager) mAppContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

			//Using remote view
			RemoteViews remoteViews = new RemoteViews(mAppContext.getPackageName(), R.layout.out_of_range_notification);
			remoteViews.setImageViewResource(R.id.appIcon, R.mipmap.champions_icon);
			remoteViews.setTextViewText(R.id.outOfGlucoseMessage, notifText);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				// This channel is separate from the ongoing one, so these alerts keep their own
				// importance and vibration settings.
				String channel_name = "wear_my_package_channel";
				String channel_id = "wear_my_package_channel_1";
				String channel_description = "wear_my_package_first_channel";

				NotificationManager mNotificationManager = (NotificationManager) mAppContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channel_id);
				if (notificationChannel == null)
				{
					int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
					notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
					notificationChannel.setDescription(channel_description);
					notificationChannel.enableVibration(true);
					notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
					mNotificationManager.createNotificationChannel(notificationChannel);
				}

				// Not ongoing, so the user can dismiss it. From O onward, vibration comes from the
				// channel created above rather than from setVibrate.
				mBuilder = new NotificationCompat.Builder(mAppContext, channel_id);
				mBuilder.setContentTitle(mAppContext.getString(R.string.app_name))
						.setSmallIcon(R.mipmap.champions_icon)
						.setContentText(notifText)
						.setOngoing(false)
						.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
						.setOnlyAlertOnce(true)
						.setCustomContentView(remoteViews)
						.setShowWhen(true);

				notification = mBuilder.build();
			}
			else
			{
				mBuilder = new NotificationCompat.Builder(mAppContext)
						.setContentTitle(mAppContext.getString(R.string.app_name))
						.setSmallIcon(R.mipmap.champions_icon)
						.setContentText(notifText)
						.setOngoing(false)
						.setVibrate(new long[] { 1000, 1000})
						.setOnlyAlertOnce(true)
						.setCustomContentView(remoteViews)
						.setShowWhen(false)
						.setPriority(Notification.PRIORITY_HIGH);

				// Both branches build the notification; only the category depends on API 22.
				if (Build.VERSION.SDK_INT >= 22)
				{
					mBuilder.setCategory(Notification.CATEGORY_SERVICE);
					notification = mBuilder.build();
				}
				else notification = mBuilder.build();
			}

			notifyMgr.notify(notificationKey, notification);
		}
		catch (Exception e) { }
	}

	/**
	 * Only shows or hides the wait message in the stored layout; it neither rebuilds nor posts.
	 * Called before generateOngoingNotification, it throws NullPointerException because
	 * remoteViews is still null.
	 */
	public void updateOnGoingNotificationWait(String message, boolean show)
	{
		if(show)
		{
			remoteViews.setViewVisibility(R.id.txtWait, View.VISIBLE);
			remoteViews.setTextViewText(R.id.txtWait, message);
		}
		else
		{
			remoteViews.setViewVisibility(R.id.txtWait, View.GONE);
			remoteViews.setTextViewText(R.id.txtWait, "");
		}
	}
}
