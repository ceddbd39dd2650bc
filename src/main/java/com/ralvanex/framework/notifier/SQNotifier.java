/*
 * Shows notifications at once or schedules them for later through the alarm service. The
 * constructor takes the application context from the SQActivity singleton, so that instance must
 * already exist. sendNotify posts directly. scheduleNotify sets a wakeup alarm whose broadcast
 * carries the extras that AlarmReceiver reads. cancel drops the pending alarm. Each schedule
 * reuses the same action and request code, so at most one alarm is pending.
 */
package com.ralvanex.framework.notifier;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.resources.R;
import com.ralvanex.framework.utils.DLOG;
import com.ralvanex.framework.utils.InternationalSpecificUtils;

public class SQNotifier
{
	private Context m_context;
	private AlarmManager m_alarm_manager;
	private NotificationManager m_notif_manager;
	
	public SQNotifier()
	{
		m_context = SQActivity.getInstance().getApplicationContext();
		m_alarm_manager = (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
		m_notif_manager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void sendNotify(String title, String message)
	{
		DLOG.INFO("Sending notification: " + message + " with title: " + title);

		Notification notification = new Notification(R.get("drawable/icon"), "PokerJet", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		Intent notificationIntent = new Intent(m_context, InternationalSpecificUtils.getMainActivityClass(m_context));
		PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(m_context, title , message, contentIntent);

		m_notif_manager.notify(1, notification);
	}

	public void scheduleNotify(String title, String message, long time)
	{
		// time is a delay in seconds from now, converted to the absolute wall-clock milliseconds
		// that RTC alarms use: a time of 90 gives an alarm 90000 ms after the current time.
		long alarm_time = time * 1000 + System.currentTimeMillis();

		DLOG.INFO("Scheduling notification: " + message + " with title: " + title + " to time: " + alarm_time);

		// The action and request code 0 identify the single alarm. Extras are not part of
		// PendingIntent matching, so cancel() finds it without them, and a new schedule puts its
		// own extras into the pending one.
		Intent intent = new Intent("com.ralvanex.framework.notifier.ALARM_ACTION");
		Bundle bundle = new Bundle();
		bundle.putString("com.ralvanex.framework.notifier.notifytitle", title);
		bundle.putString("com.ralvanex.framework.notifier.notifymessage", message);
		bundle.putLong("com.ralvanex.framework.notifier.notifytime", alarm_time);

		intent.putExtras(bundle);
		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		PendingIntent pending_intent = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP wakes the device if it is asleep. Setting an alarm again with a matching
		// pending intent replaces the earlier alarm.
		m_alarm_manager.set(AlarmManager.RTC_WAKEUP, alarm_time, pending_intent);
	}

	public void cancel()
	{
		DLOG.INFO("Cancelling current notification");

		Intent intent = new Intent("com.ralvanex.framework.notifier.ALARM_ACTION");
		PendingIntent pending_intent = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		m_alarm_manager.cancel(pending_intent);
	}

};
