/*
 * Parses one entry of DETAILS_LIST into the product id, the price in micros and the currency code.
 */
package com.ralvanex.framework.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it (one entry of DETAILS_LIST).
 */
public class SkuDetails
{
    private final String m_sku;
    private final long m_price_micros;
    private final String m_currency;

    SkuDetails(String json) throws JSONException
    {
        JSONObject details = new JSONObject(json);
        // productId is required: without it getString throws JSONException, and getSkuDetails
        // stops reading the list there. A missing price falls back to 0 and a missing currency to
        // an empty string.
        m_sku = details.getString("productId");
        m_price_micros = details.optLong("price_amount_micros");
        m_currency = details.optString("price_currency_code");
    }

    public String getSku() { return m_sku; }

    /** Price in millionths of the currency unit, so 990000 is 0.99. */
    public long getPriceAmountMicros() { return m_price_micros; }

    public String getCurrencyCode() { return m_currency; }
}
