/*
 * Checks that game analytics calls reach the AppsFlyer library object; the tests read its recorded
 * events, validations and settings directly. setUp clears that shared singleton before starting
 * the game, so the startup registration each test sees is its own.
 */
package com.ralvanex.game.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class AppsFlyerImplTest extends GameHost {
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();

    @Before
    public void setUp() {
        af.events.clear();
        af.validations.clear();
        af.trackingDevKey = null;
        startGame();
    }

    /**
     * Renders each recorded event as its name plus its value map. TreeMap sorts the keys so the
     * text does not depend on map order, and an event with no map prints as null.
     */
    private List<String> events() {
        List<String> list = new ArrayList<String>();
        for (AppsFlyerLib.Event event : af.events) {
            list.add(event.name + (event.values == null ? " null" : " " + new TreeMap<String, Object>(event.values)));
        }
        return list;
    }

    @Test
    public void startAndEngineEventsReachAppsFlyer() {
        assertNotNull(af.conversionListener);
        assertEquals(af.devKey, af.trackingDevKey);
        assertEquals(app().getString(R.string.sender_id), af.uninstallSenderId);

        AppsFlyerImpl.setUser("u-1", "ann@example.org");
        Bundle params = new Bundle();
        params.putInt("level", 3);
        AppsFlyerImpl.customEvent("level_up", params);
        AppsFlyerImpl.purchaseEvent("tr-1", "1.99", "USD", "chips_100");
        // The library records these arguments in a different order (key, signature, data, price,
        // currency), as checked below.
        AppsFlyerImpl.validatePurchase("1.99", "USD", "key", "data", "sig");
        AppsFlyerImpl.adVideoRewardEvent("rv_reward", "lobby", 50, "chips");
        idle();

        assertEquals("u-1", af.customerUserId);
        // The address is passed on as given, with MD5 set as the crypt type for the library to
        // apply.
        assertEquals(AppsFlyerProperties.EmailsCryptType.MD5, af.emailsCryptType);
        assertArrayEquals(new String[] { "ann@example.org" }, af.userEmails);
        assertEquals(List.of("level_up {level=3}",
                "af_purchase {af_content_id=chips_100, af_currency=USD, af_receipt_id=tr-1, af_revenue=1.99}",
                "rv_reward {af_content_type=chips, af_price=50, placement=lobby}"), events());
        assertArrayEquals(new String[] { "key", "sig", "data", "1.99", "USD" }, af.validations.get(0));
    }

    @Test
    public void eventWithoutParamsHasNoValueMap() {
        // An empty Bundle and a null one both give an event with no value map.
        AppsFlyerImpl.customEvent("tutorial_done", new Bundle());
        AppsFlyerImpl.customEvent("lobby_open", null);
        idle();
        assertEquals(List.of("tutorial_done null", "lobby_open null"), events());
    }
}
