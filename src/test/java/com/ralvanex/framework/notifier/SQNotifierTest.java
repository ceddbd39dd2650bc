/*
 * Exercises SQNotifier after GameHost.startGame has brought the game up. An immediate notification
 * is checked for its title, text, drawable icon and a content intent that opens PokerJet. Then two
 * schedules are made, and the resulting alarm is fired by hand and the looper idled so the
 * broadcast posts the later notification. Both kinds use notification id 1, so the scheduled one
 * replaces the immediate one. The second test shows that cancel removes the pending alarm and that
 * a broadcast carrying only a message extra posts nothing.
 */
package com.ralvanex.framework.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ralvanex.framework.resources.R;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class SQNotifierTest extends GameHost {
    /**
     * Both helpers fetch the system service from the app on every call, so they see the state that
     * startGame and the notifier left behind.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    @Test
    public void notifyNowAndScheduled() throws Exception {
        startGame();
        SQNotifier notifier = new SQNotifier();
        notifier.sendNotify("Bonus", "Your daily chips are waiting");
        Notification now = notifications().getNotification(1);
        assertEquals("Bonus", shadowOf(now).getContentTitle());
        assertEquals("Your daily chips are waiting", shadowOf(now).getContentText());
        assertEquals(R.get(app(), "drawable/icon"), now.icon);
        assertEquals(PokerJet.class.getName(),
                shadowOf(now.contentIntent).getSavedIntent().getComponent().getClassName());

        long before = System.currentTimeMillis();
        // a second schedule before the alarm fires replaces the first one's text
        notifier.scheduleNotify("Freeroll", "In an hour", 3600);
        notifier.scheduleNotify("Tournament", "Starts now", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The delay is given in seconds, so 60 becomes 60000 ms; the trigger time is bounded by
        // the clock read before scheduling and the clock now, each plus 60000.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        // Sending the PendingIntent only queues the broadcast; idle() runs the main looper so the
        // receiver posts the notification before it is read.
        alarm.operation.send();
        idle();
        Notification later = notifications().getNotification(1);
        assertEquals("Tournament", shadowOf(later).getContentTitle());
        assertEquals("Starts now", shadowOf(later).getContentText());
        assertEquals(R.get(app(), "drawable/status_icon"), later.icon);
        // The notification's timestamp is the alarm's trigger time, not the moment the broadcast
        // arrived.
        assertEquals(alarm.triggerAtTime, later.when);
    }

    @Test
    public void cancelledAlarmAndUntitledBroadcastShowNothing() throws Exception {
        startGame();
        SQNotifier notifier = new SQNotifier();
        notifier.scheduleNotify("Tournament", "Starts now", 600);
        notifier.cancel();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The intent has the alarm action and a message extra but no title extra, and must produce
        // no notification.
        app().sendBroadcast(new Intent("com.ralvanex.framework.notifier.ALARM_ACTION")
                .putExtra("com.ralvanex.framework.notifier.notifymessage", "Starts now"));
        idle();
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
