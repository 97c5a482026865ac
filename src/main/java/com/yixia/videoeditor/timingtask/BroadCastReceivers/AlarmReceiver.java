/*
 * Handles the scheduler's alarm broadcast: for type 1 it starts the push service and arms the next
 * alarm.
 */
package com.yixia.videoeditor.timingtask.BroadCastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.service.PushSDKService;
import com.yixia.videoeditor.timingtask.ReminderScheduler;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger2.errorTagged("sundu", "定时时间到");
		if (intent != null
				&& intent.getIntExtra("type", -1) != -1) {
			switch (intent.getIntExtra("type", -1)) {
			// 定时推送SDK数据

			case 1:
				Intent in = new Intent(context, PushSDKService.class);
				context.startService(in);
				// Uses the hour and minute drawn once at class load, so each day's alarm lands at
				// the same time within one process.
				ReminderScheduler.scheduleAlarm(context, ReminderScheduler.randomHour, ReminderScheduler.randomMinute);
				break;
			}
		}
	}
}
