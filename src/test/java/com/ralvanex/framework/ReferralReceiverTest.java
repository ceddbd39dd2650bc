/*
 * Checks the install-referrer flow. The receiver URL-decodes the referrer and hands it to native
 * code once through SQActivity.nativeOnReferral, and both other referrer receivers get the raw
 * value. With no game running, the decoded value is stored until the next start. A missing, empty,
 * malformed or wrong-action intent stores nothing.
 */
package com.ralvanex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.ralvanex.pokerjet.GameHost;

import java.util.List;

import org.junit.Test;

public class ReferralReceiverTest extends GameHost {

    private static Intent referrer(String value) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
    }

    /**
     * Counts native-log lines that begin with the given call text, so a call made twice counts 2.
     */
    private static int count(String call) throws Exception {
        int n = 0;
        for (String line : nativeLog()) {
            if (line.startsWith(call)) n++;
        }
        return n;
    }

    @Test
    public void referrerIsDecodedAndDeliveredOnce() throws Exception {
        // These receivers record what they got in static lists, which are cleared so entries from
        // earlier tests do not count.
        CampaignTrackingReceiver.received.clear();
        AppsFlyerLib.getInstance().referrers.clear();
        startGame();
        // %3D and %26 decode to = and &, and + to a space, which gives
        // utm_source=mail&utm_medium=banner top.
        app().sendBroadcast(referrer("utm_source%3Dmail%26utm_medium%3Dbanner+top"));
        idle();
        assertEquals(1, count("SQActivity.nativeOnReferral(\"utm_source=mail&utm_medium=banner top\")"));
        // Delivered at once, so nothing stays stored.
        assertNull(ReferralReceiver.retrieveReferral(app()));
        // The other receivers get the value still encoded.
        assertEquals("utm_source%3Dmail%26utm_medium%3Dbanner+top", CampaignTrackingReceiver.received.get(0));
        assertEquals("utm_source%3Dmail%26utm_medium%3Dbanner+top", AppsFlyerLib.getInstance().referrers.get(0));

        // After a restart the count must stay at 1, so the referral is not delivered twice.
        game.stop().start();
        assertEquals(1, count("SQActivity.nativeOnReferral("));
    }

    @Test
    public void referrerWithoutGameWaitsForTheNextStart() throws Exception {
        // Called directly with no game started, so the decoded value is kept for the next start.
        new ReferralReceiver().onReceive(app(), referrer("utm_source%3Dshop"));
        assertEquals("utm_source=shop", ReferralReceiver.retrieveReferral(app()));
        startGame();
        assertTrue(engineGot("SQActivity.nativeOnReferral(\"utm_source=shop\")"));
    }

    @Test
    public void missingEmptyOrBrokenReferrerStoresNothing() throws Exception {
        new ReferralReceiver().onReceive(app(), new Intent("com.android.vending.INSTALL_REFERRER"));
        new ReferralReceiver().onReceive(app(), referrer(""));
        // A '%' with no hex digits after it cannot be decoded, so this one counts as broken.
        new ReferralReceiver().onReceive(app(), referrer("utm_source%"));
        // Any other action is ignored, even with a referrer extra.
        new ReferralReceiver().onReceive(app(), new Intent("other.ACTION").putExtra("referrer", "x"));
        assertNull(ReferralReceiver.retrieveReferral(app()));
        startGame();
        assertFalse(engineGot("SQActivity.nativeOnReferral("));
    }
}
