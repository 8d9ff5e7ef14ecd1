/*
 * Checks that NativeGateway schedules local notifications as AlarmManager alarms whose broadcast
 * targets LocalNotificationReceiver, and that the receiver, called directly with the saved intent,
 * posts the notification. Alarms are keyed by the numeric ID, so queuing the same ID again
 * replaces the earlier alarm. The posted notification opens GameActivity with the broadcast's Tag
 * in the LNTag extra, and CancelAllLocalNotifications clears both pending alarms and shown
 * notifications.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welletec.android.enginestub.LaunchGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
	GameActivity activity;
	AlarmManager alarms;
	NotificationManager notifications;

	@Before
	public void setUp() {
		activity = LaunchGame.start().get();
		alarms = activity.getSystemService(AlarmManager.class);
		notifications = activity.getSystemService(NotificationManager.class);
	}

	@After
	public void tearDown() { LaunchGame.finish(); }

	@Test
	public void queuedAlarmBroadcastsAndShowsNotification() {
		NativeGateway.QueueLocalNotification(5, "first", 60);
		// Both calls use ID 5, so only the later alarm stays, due 120 seconds (120000 ms) from
		// now.
		NativeGateway.QueueLocalNotification(5, "Come back!", 120);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(ShadowSystem.currentTimeMillis() + 120000, alarm.triggerAtTime);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LocalNotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
		// The receiver is run by hand with the alarm's saved intent instead of waiting for the
		// alarm to fire.
		new LocalNotificationReceiver().onReceive(activity.getApplicationContext(), broadcast);
		Notification n = shadowOf(notifications).getNotification(0);
		assertEquals("FatApp Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The custom contentView is inflated to check that its own title and text fields carry the
		// same strings.
		View custom = n.contentView.apply(activity, new FrameLayout(activity));
		assertEquals("FatApp Game", ((TextView) custom.findViewById(R.id.local_notfn_title)).getText().toString());
		assertEquals("Come back!", ((TextView) custom.findViewById(R.id.local_notfn_text)).getText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		// With no Tag extra in the broadcast, the tag defaults to Untitled.
		assertEquals("Untitled", open.getStringExtra("LNTag"));
		broadcast.putExtra("Tag", "Later");
		new LocalNotificationReceiver().onReceive(activity.getApplicationContext(), broadcast);
		// The notification is posted under ID 0 each time, so a second receive replaces the first,
		// and it now carries the broadcast's Tag.
		assertEquals("Later", shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent().getStringExtra("LNTag"));
	}

	@Test
	public void cancelAllRemovesAlarmsAndNotifications() {
		NativeGateway.QueueLocalNotification(1, "a", 10);
		NativeGateway.QueueLocalNotification(2, "b", 20);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		new LocalNotificationReceiver().onReceive(activity, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		// Only the alarm that was delivered has shown a notification so far.
		assertEquals(1, shadowOf(notifications).size());
		NativeGateway.CancelAllLocalNotifications();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}
}
