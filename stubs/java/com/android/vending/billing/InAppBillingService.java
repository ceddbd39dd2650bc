/*
 * Stand-in for the Play Store's in-app billing service (version 3), bound in-process by a test.
 * It answers unpaid: no products, nothing owned, and its buy screen (an activity started for
 * result through the BUY_INTENT) ends cancelled, unless a test's own call gives it a product
 * (addProduct) or a paid purchase (pay, which gives the buy screen's answer as Play sends it).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";

    private final Context m_context;
    private final Map<String, String> m_products = new LinkedHashMap<String, String>(); // sku -> details JSON
    private final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>(); // token -> sku, data, signature

    public InAppBillingService(Context context) {
        m_context = context;
    }

    public synchronized void addProduct(String sku, long price_micros, String currency) throws JSONException {
        // The details carry no formatted price, title or description, which Play's SKU details do
        // include.
        m_products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price_amount_micros", price_micros).put("price_currency_code", currency).toString());
    }

    /** The purchase is owned until consumed; the result is the buy screen's data for RESULT_OK. */
    public synchronized Intent pay(String sku, String order_id, String token, String signature) throws JSONException {
        String data = new JSONObject().put("orderId", order_id).put("packageName", m_context.getPackageName())
                .put("productId", sku).put("purchaseToken", token).toString();
        m_owned.put(token, new String[] { sku, data, signature });
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The package name is never checked. Any type other than inapp, subs included, gets 3
        // here, while Play supports subs at version 3.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (m_products.containsKey(sku)) {
                details.add(m_products.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        // A sku that is already owned and not yet consumed still gets a buy intent here; Play
        // answers 7 (item already owned).
        if (!m_products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4); // item unavailable
            return answer;
        }
        Intent screen = new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // type and continuationToken are ignored: every owned purchase comes back in one answer
        // with no continuation token.
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (String[] owned : m_owned.values()) {
            skus.add(owned[0]);
            data.add(owned[1]);
            signatures.add(owned[2]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return m_owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
    }
}
