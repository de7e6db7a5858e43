package com.meltanor.build.minicraft;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The daily reminder: setNotification sets or cancels a daily alarm that comes back here, and each
 * alarm posts a notification that opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {

	static final String CHANNEL = "reminder";

	public static void setNotification(Context context, boolean open) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		if (open) {
			alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
		} else {
			alarms.cancel(alarm);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent game = new Intent(context, MyUnityActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_reminder)
				.setContentTitle(context.getString(R.string.reminder_title))
				.setContentText(context.getString(R.string.reminder_text))
				.setContentIntent(PendingIntent.getActivity(context, 0, game, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build());
	}
}
