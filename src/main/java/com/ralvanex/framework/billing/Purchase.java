/*
 * Parses one purchase's JSON once, in the constructor, into its product id, order id and purchase
 * token. It keeps the raw text beside the signature, since a signature matches only that exact
 * text.
 */
package com.ralvanex.framework.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and the signature over that data.
 */
public class Purchase
{
    private final String m_original_json;
    private final String m_signature;
    private final String m_sku;
    private final String m_order_id;
    private final String m_token;

    /** A missing signature is kept as an empty string. */
    Purchase(String json, String signature) throws JSONException
    {
        // Text that is not a JSON object throws JSONException; absent fields become empty strings
        // through optString.
        JSONObject data = new JSONObject(json);
        m_original_json = json;
        m_signature = signature == null ? "" : signature;
        m_sku = data.optString("productId");
        m_order_id = data.optString("orderId");
        m_token = data.optString("purchaseToken");
    }

    public String getSku() { return m_sku; }

    public String getOrderId() { return m_order_id; }

    public String getToken() { return m_token; }

    public String getOriginalJson() { return m_original_json; }

    public String getSignature() { return m_signature; }
}
