/*
 * Posts and removes one fixed-ID notification; tapping it opens the app's launcher activity. On
 * Android 8 and later, a low-importance channel is created first, as posting there requires;
 * creating it again changes nothing. Posting a second time replaces the same notification.
 */
package com.teldelia.ble.taiya2.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teldelia.ble.taiya2.R;

/**
 * The notification that stands while the app is left with the home key; tapping it brings the
 * app back.
 */
public class NotificationExtend {
	/**
	 * The same ID is used for notify and for cancel, so cancel always removes what
	 * showNotification posted.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "taiya";
	private final Activity context;
	private final NotificationManager manager;

	public NotificationExtend(Activity context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// Android 12 and later require a PendingIntent to state whether it is mutable.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Low importance shows the notification without sound.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentIntent(pendingIntent);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public void cancelNotification() {
		manager.cancel(NOTIFICATION_ID);
	}
}
