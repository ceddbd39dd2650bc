/*
 * FBAnalytics forwards native events to AppEventsLogger. A purchase is logged with its amount and
 * currency, and the product id goes under fb_content_id. A custom event is logged with its name
 * and the caller's Bundle. Events are logged on the main looper, so each test idles before reading
 * them. A null or unrecognised currency code logs nothing and writes a warning to the engine log.
 */
package com.ralvanex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.ralvanex.pokerjet.GameHost;

import org.junit.Before;
import org.junit.Test;

public class FBAnalyticsTest extends GameHost {
    @Before
    public void clearEvents() {
        // The recorded event list is static, so it is cleared before each test.
        AppEventsLogger.events().clear();
    }

    @Test
    public void purchaseAndCustomEventsReachTheLogger() {
        startGame();
        FBAnalytics.purchaseEventFromNative(9.99, "USD", "chips_1");
        Bundle parameters = new Bundle();
        parameters.putString("level", "5");
        FBAnalytics.customEventFromNative("level_up", parameters);
        idle();
        assertEquals("[purchase 9.99 USD {fb_content_id=chips_1}, level_up {level=5}]",
                AppEventsLogger.events().toString());
    }

    @Test
    public void missingOrUnknownCurrencyOnlyWarns() throws Exception {
        startGame();
        FBAnalytics.purchaseEventFromNative(1.0, null, "chips_1");
        FBAnalytics.purchaseEventFromNative(1.0, "ZZZ", "chips_1");
        idle();
        assertTrue(AppEventsLogger.events().isEmpty());
        assertTrue(engineGot("[WARN] Не указан код валюты"));
        assertTrue(engineGot("[WARN] Неизвестный код валюты"));
    }
}
