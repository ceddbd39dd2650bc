/*
 * Turns a scheduled alarm broadcast into a status-bar notification. SQNotifier.scheduleNotify
 * packs the title, message and fire time under these same extra keys, and onReceive reads them
 * back. It returns without showing anything if the notification service, the extras, the title or
 * the message is missing.
 */
package com.ralvanex.framework.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvanex.framework.resources.R;
import com.ralvanex.framework.utils.InternationalSpecificUtils;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager notif_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notif_manager == null)
			return;
		
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;

		String title = extras.getString("com.ralvanex.framework.notifier.notifytitle");
		String message = extras.getString("com.ralvanex.framework.notifier.notifymessage");
		// getLong gives 0 when the key is absent, and the value only becomes the notification's
		// shown timestamp.
		long time = extras.getLong("com.ralvanex.framework.notifier.notifytime");

		if ((title == null) || (message == null))
			return;
		
		Notification notification = new Notification(R.get(context, "drawable/status_icon"), "PokerJet", time);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		Intent notificationIntent = new Intent(context, InternationalSpecificUtils.getMainActivityClass(context));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		if (contentIntent != null) 
		{
			notification.setLatestEventInfo(context, title , message, contentIntent);
			// ID 1 is also the one sendNotify uses, so a scheduled and an immediate notification
			// replace each other rather than stacking.
			notif_manager.notify(1, notification);
		}
	}
}
