package com.welletec.android.library;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Queues local notifications as alarms that broadcast to LocalNotificationReceiver, one alarm per
 * id, and cancels them all.
 */
public class LocalNotifications {
	// Ids queued since the process started; cancelAll cancels their alarms.
	private static final Set<Integer> queuedIds = new HashSet<Integer>();

	public static void queue(Context context, String title, int id, String message, int seconds)
	{
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// set replaces an alarm with an equal PendingIntent, so an id queued again moves its alarm.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L,
				pendingIntent(context, id, title, message));
		queuedIds.add(id);
	}

	public static void cancelAll(Context context)
	{
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		for(int id : queuedIds)
			alarms.cancel(pendingIntent(context, id, null, null));
		queuedIds.clear();
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	// The request code is the id; extras do not take part in matching, so cancel finds the alarm.
	private static PendingIntent pendingIntent(Context context, int id, String title, String message)
	{
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra("Tag", title);
		intent.putExtra("bodyText", message);
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
