package com.meltanor.build.minicraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void reminderOnSetsADailyAlarmThatNotifiesAndOffCancelsIt() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		AlarmReceiver.setNotification(app, true);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Turning reminders on schedules an alarm that repeats every day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// The pending intent targets AlarmReceiver itself, so the alarm firing is played by
		// calling onReceive with the saved intent.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		new AlarmReceiver().onReceive(app, fired);
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.reminder_title), shown.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the reminder opens the game's activity.
		assertEquals(MyUnityActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		AlarmReceiver.setNotification(app, false);
		// Turning reminders off cancels the alarm, leaving none scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
