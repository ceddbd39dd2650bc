/*
 * FabricIO maps game events to Answers events, and user data and messages to Crashlytics, but only
 * after initialize has succeeded, which needs a running activity. setUp resets FabricIO's private
 * static mInitialized flag and the static Fabric and Crashlytics state so each test starts
 * uninitialized. events() renders each recorded event as its class name plus its attributes sorted
 * by key, so the comparison does not depend on map order.
 */
package com.ralvanex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.ralvanex.pokerjet.GameHost;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class FabricIOTest extends GameHost {
    @Before
    public void setUp() throws Exception {
        Field initialized = FabricIO.class.getDeclaredField("mInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Fabric.kits = null;
        Answers.getInstance().events.clear();
        Crashlytics.messages.clear();
        Crashlytics.userIdentifier = null;
    }

    private static List<String> events() {
        List<String> list = new ArrayList<String>();
        for (AnswersEvent<?> event : Answers.getInstance().events) {
            list.add(event.getClass().getSimpleName() + " " + new TreeMap<String, Object>(event.attributes));
        }
        return list;
    }

    @Test
    public void eventsAndUserReachFabricAfterInitialize() {
        startGame();
        FabricIO.initialize();
        // initialize registers two kits in this order: Crashlytics, then CrashlyticsNdk.
        assertTrue(Fabric.kits[0] instanceof Crashlytics && Fabric.kits[1] instanceof CrashlyticsNdk);

        FabricIO.login("vk", true);
        // A non-empty referral is added as the "Referral" attribute; an empty one is left out, as
        // the last test shows.
        FabricIO.signUp("vk", true, "friend-9");
        // A null failure reason counts as success and adds no Failure attribute; a known currency
        // code is added as currency.
        FabricIO.purchase(1.99, "USD", "Chips", "chips", "chips_100", null);
        FabricIO.invite("fb");
        FabricIO.share("fb", "Win", "hand", "h-1");
        FabricIO.logUser("u-1", "Ann", "ann@example.org");
        FabricIO.logMessage("table 5");

        assertEquals(List.of("LoginEvent {method=vk, success=true}",
                "SignUpEvent {Referral=friend-9, method=vk, success=true}",
                "PurchaseEvent {currency=USD, itemId=chips_100, itemName=Chips, itemPrice=1.99, itemType=chips, success=true}",
                "InviteEvent {method=fb}",
                "ShareEvent {contentId=h-1, contentName=Win, contentType=hand, method=fb}"), events());
        assertEquals("u-1 Ann ann@example.org",
                Crashlytics.userIdentifier + " " + Crashlytics.userName + " " + Crashlytics.userEmail);
        assertEquals(List.of("table 5"), Crashlytics.messages);
    }

    @Test
    public void nothingIsSentWithoutInitializeAndForceCrashThrows() {
        // With no activity started initialize fails, so every call below must send nothing.
        FabricIO.initialize(); // no activity yet: stays off
        FabricIO.login("vk", true);
        FabricIO.purchase(1.99, "USD", "Chips", "chips", "chips_100", null);
        FabricIO.logUser("u-1", "Ann", "ann@example.org");
        FabricIO.logMessage("table 5");
        assertNull(Fabric.kits);
        assertTrue(Answers.getInstance().events.isEmpty() && Crashlytics.messages.isEmpty());
        assertNull(Crashlytics.userIdentifier);
        try {
            // forceCrash throws even though FabricIO was never initialized.
            FabricIO.forceCrash();
            throw new AssertionError("no crash");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void unknownCurrencyEmptyReferralAndFailureReason() {
        startGame();
        FabricIO.initialize();
        // An unknown or null currency is left out. A non-empty reason gives success=false plus a
        // Failure attribute, while an empty reason counts as success.
        FabricIO.purchase(2.5, "XYZ", "Chips", "chips", "c1", "cancelled");
        FabricIO.purchase(2.5, null, "Chips", "chips", "c1", "");
        FabricIO.signUp("ok", false, "");
        assertEquals(List.of("PurchaseEvent {Failure=cancelled, itemId=c1, itemName=Chips, itemPrice=2.5, itemType=chips, success=false}",
                "PurchaseEvent {itemId=c1, itemName=Chips, itemPrice=2.5, itemType=chips, success=true}",
                "SignUpEvent {method=ok, success=false}"), events());
    }
}
