/*
 * Feeds one push message to GCMListenerService and checks where it goes. An ordinary push becomes
 * a notification; tapping it opens PokerJet and hands the message fields to the engine as JSON. A
 * push whose origin is helpshift goes only to Helpshift's Core and shows nothing. The push helper
 * builds the service, delivers a single RECEIVE intent and returns the shadow notification manager
 * for inspection.
 */
package com.ralvanex.framework.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.helpshift.Core;
import com.ralvanex.framework.resources.R;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class GCMListenerServiceTest extends GameHost {
    private static ShadowNotificationManager push(String origin) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "local-sender").putExtra("origin", origin)
                .putExtra("title", "Freeroll").putExtra("message", "Starts in 5 minutes").putExtra("table", "42");
        // create followed by startCommand runs the lifecycle calls the system makes for one
        // delivered intent.
        Robolectric.buildService(com.ralvanex.game.gcm.GCMListenerService.class, push).create().startCommand(0, 1);
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    @Test
    public void pushTapOpensTheGameWithItsData() throws Exception {
        Notification shown = push("server").getAllNotifications().get(0);
        assertEquals("Freeroll", shadowOf(shown).getContentTitle());
        assertEquals("Starts in 5 minutes", shadowOf(shown).getContentText());
        // The small icon is looked up by name at run time, so the expected id is looked up the
        // same way.
        assertEquals(R.get(app(), "drawable/status_icon"), shown.getSmallIcon().getResId());

        // Sending the content PendingIntent records an activity start, which is then used as
        // PokerJet's launch intent.
        shown.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(PokerJet.class.getName(), tap.getComponent().getClassName());
        game = Robolectric.buildActivity(PokerJet.class, tap).setup();
        awaitEngine("SQActivity.nativeProcessPushNotification(");
        String line = nativeLog().stream().filter(l -> l.startsWith("SQActivity.nativeProcessPushNotification(")).findFirst().get();
        // The JSON is the text between the first and last double quote of the logged call. The
        // message extras arrive, but the sender's from field does not.
        JSONObject data = new JSONObject(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
        assertEquals("42", data.getString("table"));
        assertEquals("Freeroll", data.getString("title"));
        assertFalse(data.has("from"));
    }

    @Test
    public void helpshiftPushGoesToHelpshiftOnly() throws Exception {
        Core.pushes.clear();
        assertTrue(push("helpshift").getAllNotifications().isEmpty());
        // Exactly one push reached Core, with the message text intact.
        assertEquals(1, Core.pushes.size());
        assertEquals("Starts in 5 minutes", Core.pushes.get(0).getString("message"));
    }
}
