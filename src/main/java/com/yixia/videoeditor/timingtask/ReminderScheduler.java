/*
 * Arms a daily broadcast to AlarmReceiver at a given hour and minute of local time and replaces
 * any alarm set before. scheduleAlarm builds the pending intent with type 1. setAlarm works out
 * the next occurrence and registers it with AlarmManager.
 */
package com.yixia.videoeditor.timingtask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.timingtask.BroadCastReceivers.AlarmReceiver;

import java.util.Calendar;
import java.util.Random;

public class ReminderScheduler {

	// 随机数
	public static int randomHour = new Random().nextInt(24);
	/**
	 * Both values are drawn once when the class loads, the hour in 0 to 23 and the minute in 0 to
	 * 59, and stay fixed for the life of the process.
	 */
	public static int randomMinute = new Random().nextInt(60);

	public static int noonHour = 14;
	public static int noonMinute = 0;

	public static int eveningHour = 20;
	public static int eveningMinute = 0;

	public static int nightHour = 18;
	public static int nightEndHour = 20;

	public static int morningHour = 18;
	public static int morningEndHour = 20;
	
	
	

	public static void scheduleAlarm(Context context, int hour, int minute) {
		Intent myIntent = null;

		PendingIntent pendingIntent = null;
		myIntent = new Intent(context, AlarmReceiver.class);
		myIntent.putExtra("type", 1);
		try {
			// One request code, so the cancel in setAlarm removes the earlier alarm.
			pendingIntent = PendingIntent.getBroadcast(context,
					0, myIntent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.errorTagged("sundu", "" + e.toString());
		}
		setAlarm(context, pendingIntent, hour, minute, true);
	}

	private static void setAlarm(Context context, PendingIntent pendingIntent,
			int hour, int minute, boolean override) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (override) {
			am.cancel(pendingIntent);
		}

		// Two clocks are kept, wall time for the exact alarm and time since boot for the repeating
		// one, and both are shifted by the same delay.
		long firsttime = SystemClock.elapsedRealtime();
		long currentTime = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();

		// 将传入参数封装
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long time = calendar.getTimeInMillis();
		// A time already past today moves to tomorrow. At 15:30 with hour 9 and minute 0, the
		// target becomes 09:00 the next day and delay is 17.5 hours. An exactly equal time gives a
		// delay of 0.
		if (currentTime > time) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			time = calendar.getTimeInMillis();
		}

		long delay = time - currentTime;
		firsttime += delay;

		if (delay < 0) {
			am.cancel(pendingIntent);
		} else {
			// The logged delay is in seconds.
			Logger2.errorTagged("sundu", "time notification = "
					+ (delay / (1000)));

			try {
				// On API 21 and above setExact fires once and AlarmReceiver sets the next day's;
				// below it, the alarm repeats every day.
				if (Build.VERSION.SDK_INT >= 21) {
					am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
				} else {
					am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							firsttime, AlarmManager.INTERVAL_DAY,
							pendingIntent);
				}
			} catch (Exception e) {
			}
		}
	}

	public static void cancelReminders(Context context) {
	}

}
