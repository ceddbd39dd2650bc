/*
 * Runs SQBilling against an InAppBillingService object bound as Play's billing service. Setup,
 * price loading, purchases and verification can then be watched through the store's state and the
 * engine calls in nativeLog. Each test gets a new store before the game starts. startWithStore
 * binds that store and waits until setup reports support. Paid purchases are kept as JSON in the
 * SAVED_PAYMENTS_NEW setting, keyed by order id, until the engine's verification answer removes or
 * keeps them.
 */
package com.ralvanex.framework.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.ralvanex.framework.SQSettings;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;
import com.ralvanex.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SQBillingTest extends GameHost {
    /**
     * Built fresh for each test, so products and purchases never carry over.
     */
    private InAppBillingService store;

    @Before
    public void makeStore() {
        store = new InAppBillingService(app());
    }

    /** Binds the stand-in store as Play's billing service, starts the game and sets billing up as the engine does. */
    private PokerJet startWithStore() throws Exception {
        // Robolectric hands the store only to a bindService call whose intent matches this action
        // and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        PokerJet game = startGame();
        // Billing setup is started by this entry point and not by startGame, so it is called here
        // by hand.
        SQBilling.InitializeBillingFromNative();
        awaitEngine("SQBilling.nativeOnBillingSupported(true)");
        return game;
    }

    /** Request code of the buy screen, once it is started. */
    private static int buyScreen(final PokerJet game) throws Exception {
        // The buy screen is started through an IntentSender, possibly after queued work, so this
        // waits until one is recorded. Its request code must go back in onActivityResult.
        idleUntil(() -> shadowOf(game).getLastIntentSenderRequest() != null);
        return shadowOf(game).getLastIntentSenderRequest().requestCode;
    }

    private static List<String> engineLines(String call) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (String line : nativeLog()) {
            if (line.startsWith(call)) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Asks the store directly, with API version 3, for owned in-app items. An empty list means
     * every purchase was consumed.
     */
    private List<String> owned() throws Exception {
        return store.getPurchases(3, app().getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /**
     * JDK URL-safe Base64 with padding, used to build the value the code is expected to send.
     */
    private static String webSafe(String text) {
        return java.util.Base64.getUrlEncoder().encodeToString(text.getBytes());
    }

    /**
     * Takes pairs of order id then product id, so the argument count must be even. Each order maps
     * to a JSON string holding only productId, and the result replaces the whole stored setting.
     */
    private static void storePayments(String... order_and_sku) throws Exception {
        JSONObject payments = new JSONObject();
        for (int i = 0; i < order_and_sku.length; i += 2) {
            payments.put(order_and_sku[i], "{\"productId\":\"" + order_and_sku[i + 1] + "\"}");
        }
        SQSettings.putSetting("SAVED_PAYMENTS_NEW", payments.toString());
    }

    @Test
    public void setupReportsSupportAndConsumesOwnedPurchases() throws Exception {
        store.addProduct("chips", 990000, "USD");
        // The purchase is owned before the game starts, so setup finds it already there.
        store.pay("chips", "order1", "token1", "sig");
        startWithStore();
        awaitEngine("SQBilling.nativeCheckSignedData(\"{\"productId\":\"chips\"");
        // Setup both sent the owned purchase for checking and consumed it.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void setupWithoutBillingServiceReportsUnsupported() throws Exception {
        startGame();
        SQBilling.InitializeBillingFromNative();
        awaitEngine("SQBilling.nativeOnBillingSupported(false)");
    }

    @Test
    public void loadPricesSendsDetailsAndDropsEmptyAnswers() throws Exception {
        store.addProduct("chips", 990000, "USD");
        store.addProduct("gold", 4990000, "EUR");
        startWithStore();
        // A request holding only an unknown id gets no answer at all. Only the second request
        // shows up, listing the two known products in order with their micros price and currency.
        SQBilling.loadPricesFromNative(new String[] { "unknown" });
        SQBilling.loadPricesFromNative(new String[] { "chips", "gold", "unknown" });
        awaitEngine("SQBilling.nativeOnLoadPrices(");
        assertEquals(Arrays.asList("SQBilling.nativeOnLoadPrices([chips 990000 USD, gold 4990000 EUR])"),
                engineLines("SQBilling.nativeOnLoadPrices("));
    }

    @Test
    public void paidPurchaseIsConsumedStoredAndVerified() throws Exception {
        store.addProduct("chips", 990000, "USD");
        PokerJet game = startWithStore();
        SQBilling.requestPurchaseFromNative("chips", "req1");
        int request = buyScreen(game);
        String signature = "sig???>"; // web-safe Base64 with '_' and padding
        // pay records an owned purchase and returns the result data the buy screen hands back.
        Intent paid = store.pay("chips", "order1", "token1", signature);
        game.onActivityResult(request, Activity.RESULT_OK, paid);
        awaitEngine("SQBilling.nativeCheckSignedData(");

        // The expected packet holds the product id, plus the purchase data and the signature, each
        // in URL-safe Base64 with padding.
        String signed = "{\"productId\":\"chips\",\"signedData\":\"" + webSafe(paid.getStringExtra("INAPP_PURCHASE_DATA"))
                + "\",\"signedData_signature\":\"" + webSafe(signature) + "\"}";
        // The second argument turns 990000 micros into the price 0.99, keyed by product id.
        assertEquals(Arrays.asList("SQBilling.nativeCheckSignedData(\"" + signed
                + "\", \"{\"chips\":{\"price\":0.99,\"currency\":\"USD\"}}\")"), engineLines("SQBilling.nativeCheckSignedData("));
        // The same packet is saved under its order id, ready to be sent again.
        assertEquals(signed, new JSONObject(SQSettings.getSetting("SAVED_PAYMENTS_NEW")).getString("order1"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void cancelledOrUnavailablePurchaseReportsItsCode() throws Exception {
        store.addProduct("chips", 990000, "USD");
        PokerJet game = startWithStore();
        SQBilling.requestPurchaseFromNative("chips", "req1");
        // A cancel reports code 1 with the product details. Asking for an unknown product fails
        // before any screen, with code 4 and null.
        game.onActivityResult(buyScreen(game), Activity.RESULT_CANCELED, null);
        awaitEngine("SQBilling.nativeOnPaymentFinish(chips 990000 USD, 1)");
        SQBilling.requestPurchaseFromNative("rare", "req2");
        awaitEngine("SQBilling.nativeOnPaymentFinish(null, 4)");
        // Neither case saved a payment, so the setting reads as the empty default.
        assertEquals("", SQSettings.getSetting("SAVED_PAYMENTS_NEW"));
    }

    @Test
    public void pendingPaymentsAreSentAgain() throws Exception {
        // No store is bound, because resending needs only the saved setting.
        startGame();
        storePayments("order1", "chips", "order2", "gold");
        SQBilling.processPendingTransactionsFromNative();
        // Each saved packet is sent as stored, with an empty price object, in the order the
        // payments were saved.
        idleUntil(() -> engineLines("SQBilling.nativeCheckSignedData(").size() == 2);
        assertEquals(Arrays.asList("SQBilling.nativeCheckSignedData(\"{\"productId\":\"chips\"}\", \"{}\")",
                "SQBilling.nativeCheckSignedData(\"{\"productId\":\"gold\"}\", \"{}\")"),
                engineLines("SQBilling.nativeCheckSignedData("));
    }

    @Test
    public void verifiedPaymentFinishesAndIsRemoved() throws Exception {
        store.addProduct("chips", 990000, "USD");
        startWithStore();
        storePayments("order1", "chips", "order2", "gold");
        // A true answer for order1 finishes with code 0 and the product's details, and removes
        // only that order.
        SQBilling.onVerificationResponseFromNative("order1", true);
        awaitEngine("SQBilling.nativeOnPaymentFinish(chips 990000 USD, 0)");
        JSONObject kept = new JSONObject(SQSettings.getSetting("SAVED_PAYMENTS_NEW"));
        assertTrue(!kept.has("order1") && kept.has("order2"));
    }

    @Test
    public void failedVerificationKeepsPaymentForRetry() throws Exception {
        startGame();
        storePayments("order1", "chips");
        String stored = SQSettings.getSetting("SAVED_PAYMENTS_NEW");
        SQBilling.onVerificationResponseFromNative("order1", false);
        // A false answer reports code 3 with null. The saved text stays exactly as it was, so a
        // later resend tries it again.
        awaitEngine("SQBilling.nativeOnPaymentFinish(null, 3)");
        assertEquals(stored, SQSettings.getSetting("SAVED_PAYMENTS_NEW"));
    }

    @Test
    public void webSafeBase64PadsOnlyOnRequest() {
        // With padding the two bytes give "-_8="; without it, only the trailing '=' goes.
        byte[] bytes = { (byte) 0xfb, (byte) 0xff };
        assertEquals("-_8=", Base64.encodeWebSafe(bytes, true));
        assertEquals("-_8", Base64.encodeWebSafe(bytes, false));
    }
}
