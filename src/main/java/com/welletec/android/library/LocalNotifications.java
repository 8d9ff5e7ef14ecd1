/*
 * Schedules local notifications as wake-up alarms and remembers their ids so they can all be
 * cancelled later. queue builds a broadcast PendingIntent keyed by id, sets an RTC_WAKEUP alarm
 * and records the id in a private preferences file. cancelAll rebuilds an equal PendingIntent for
 * each recorded id, cancels it, clears the file and then removes notifications already shown.
 */
package com.welletec.android.library;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Queues local notifications as alarms that broadcast to LocalNotificationReceiver, one alarm per
 * id, and cancels them all.
 */
public class LocalNotifications {
	// Ids queued and not yet cancelled, one key each, in a preferences file of their own: alarms
	// outlast the process that set them, so cancelAll must find them after a restart too.
	private static final String QUEUED_IDS = "LocalNotifications";

	public static void queue(Context context, String title, int id, String message, int seconds)
	{
		// The delay is computed in long through seconds * 1000L: 3,000,000 seconds gives
		// 3,000,000,000 ms, which would overflow an int.
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// set replaces an alarm with an equal PendingIntent, so an id queued again moves its alarm.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L,
				pendingIntent(context, id, title, message));
		// commit writes before returning; only the key is read back, the value true is never
		// looked at.
		queuedIds(context).edit().putBoolean(String.valueOf(id), true).commit();
	}

	public static void cancelAll(Context context)
	{
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences queued = queuedIds(context);
		for(String id : queued.getAll().keySet())
			alarms.cancel(pendingIntent(context, Integer.parseInt(id), null, null));
		// Cleared only after every alarm is cancelled, so a failure above leaves the ids for a
		// later call.
		queued.edit().clear().commit();
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static SharedPreferences queuedIds(Context context)
	{
		return context.getSharedPreferences(QUEUED_IDS, Context.MODE_PRIVATE);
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
