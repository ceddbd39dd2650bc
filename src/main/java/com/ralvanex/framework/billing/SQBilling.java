/*
 * Connects native code to in-app billing through BillingHelper. Native code calls the static
 * FromNative methods, which hop to the UI thread and call the current activity's SQBilling.
 * BillingHelper callbacks answer by posting native calls to the GL thread. A purchase goes from
 * launchPurchaseFlow to onPurchaseFinished, then consume, then launchPurchaseVerification, which
 * saves the signed data under SAVED_PAYMENTS_NEW and asks native code to check it.
 * onVerificationResponse reports the result and drops the saved entry only on success.
 * m_products_cache holds SKU details shared by price loading, verification and payment reporting.
 */
package com.ralvanex.framework.billing;

import android.content.Intent;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.SQSettings;
import com.ralvanex.framework.utils.LOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Helper-ы для биллинга
public class SQBilling implements BillingHelper.onPurchaseFinishedCallback, BillingHelper.onConsumeCallback, BillingHelper.onGetSkuDetailsCallback, BillingHelper.onGetPurchasesCallback, BillingHelper.StartSetupCallback
{
    /**
     * Created in the constructor from the current SQActivity and set to null by dispose; dispose
     * and handleActivityResult do nothing once it is null.
     */
    private BillingHelper m_billing_helper = null;
    /**
     * Maps a SKU id to its details. It is filled by onGetSkuDetails and by the single-SKU lookups
     * in launchPurchaseVerification and onPaymentFinish; entries are overwritten but never
     * removed.
     */
    private HashMap<String, SkuDetails> m_products_cache = new HashMap<String, SkuDetails>();

    // Request code for the purchase flow
    private static final int RC_REQUEST = 251827;

    public SQBilling()
    {
        m_billing_helper = new BillingHelper(SQActivity.getInstance());
    }

    public void dispose()
    {
        // The null check makes a second dispose call harmless.
        if (m_billing_helper == null)
            return;

        m_billing_helper.dispose();
        m_billing_helper = null;
    }

    /**
     * Passes activity results to the helper, which started the purchase flow with RC_REQUEST;
     * after dispose these results are dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (m_billing_helper == null)
            return;
        m_billing_helper.handleActivityResult(requestCode, resultCode, data);
    }

    private void InitializeBilling()
    {
        LOG.INFO("Запуск процедуры инициализации биллинга");
        // Setup finishes asynchronously in onStartSetupFinished, which tells native code the
        // result and, on success, fetches owned purchases.
        m_billing_helper.startSetup(this);
    }

    /**
     * Builds a one-entry map keyed by SKU. For example, 990000 micros in USD for sku1 gives
     * {"sku1":{"price":0.99,"currency":"USD"}}. A null product yields null rather than "{}", and
     * that null is what native code then receives.
     */
    private String getPriceJsonFromProduct(SkuDetails product)
    {
        JSONObject js_data = new JSONObject();
        if (product != null)
        {
            JSONObject price_js = new JSONObject();
            try {price_js.put("price", product.getPriceAmountMicros() / 1000000.0);} catch (JSONException e) {}
            try {price_js.put("currency", product.getCurrencyCode());} catch (JSONException e) {}
            try {js_data.put(product.getSku(), price_js);} catch (JSONException e) {}
        }
        return js_data.length() > 0 ? js_data.toString() : null;
    }

    /**
     * Same shape as getPriceJsonFromProduct but covers every cached product in one object, so
     * processPendingTransactions can pick each payment's SKU without fetching.
     */
    private JSONObject getPricesJsonFromProduct()
    {
        JSONObject json = new JSONObject();
        for (SkuDetails product : m_products_cache.values())
        {
            JSONObject price_js = new JSONObject();
            try {price_js.put("price", product.getPriceAmountMicros() / 1000000.0);} catch (JSONException e) {}
            try {price_js.put("currency", product.getCurrencyCode());} catch (JSONException e) {}
            try {json.put(product.getSku(), price_js);} catch (JSONException e) {}
        }
        return json;
    }

    private native void nativeCheckSignedData(String signed_data, String js_prices);
    /**
     * Wraps a consumed purchase for native checking. It encodes the signature and the original
     * JSON with web-safe Base64, saves the result for retry, then posts nativeCheckSignedData with
     * the product's price to the GL thread. SKU details are fetched first when they are not
     * cached.
     */
    private void launchPurchaseVerification(Purchase purchase)
    {
        String signature = purchase.getSignature();
        String original_json = purchase.getOriginalJson();
        String product_id = purchase.getSku();

        // Empty data is only logged; encoding, saving and the native check still go ahead.
        if (original_json.length() == 0)
            LOG.ERROR("Signed data is empty");

        if (signature.length() == 0)
            LOG.ERROR("Signature data is empty");

        byte[] signature_bytes = signature.getBytes();
        signature = com.ralvanex.util.Base64.encodeWebSafe(signature_bytes, true);

        byte[] original_json_bytes = original_json.getBytes();
        original_json = com.ralvanex.util.Base64.encodeWebSafe(original_json_bytes, true);

        // Добавляем к сигнатуре параметр signature
        JSONObject data_json = new JSONObject();
        try {
            data_json = new JSONObject();
            // productId is read back from this JSON by processPendingTransactions and
            // onVerificationResponse, so this key must stay in step with them.
            data_json.put("productId", product_id);
            data_json.put("signedData", original_json);
            data_json.put("signedData_signature", signature);
        } catch (JSONException e) {
            LOG.ERROR("Can't add signature to signedData! " + e.toString());
        }
        final String signed_data = data_json.toString();

        // Заносим платёж в локальное хранилище для повторной проверки
        JSONObject js_payments;
        try
        {
            // If parsing the stored setting fails, the catch starts from an empty map instead.
            js_payments = new JSONObject(SQSettings.getSetting("SAVED_PAYMENTS_NEW"));
        }
        catch(JSONException e)
        {
            js_payments = new JSONObject();
        }

        try
        {
            // Entries are keyed by order id, so a repeated order id replaces its earlier entry.
            js_payments.put(purchase.getOrderId(), signed_data);
        }
        catch (JSONException e) {}

        // The entry is saved before the native check is posted, so a payment whose check never
        // reports success stays stored for processPendingTransactions to resend.
        SQSettings.putSetting("SAVED_PAYMENTS_NEW", js_payments.toString());

        // Получаем данные требуемого SKU
        SkuDetails product = m_products_cache.get(product_id);
        // Both branches post the same native call. The lookup branch caches the fetched details
        // and sends a null price when the returned list is empty.
        if (product == null)
        {
            String[] sku_details = { product_id };
            m_billing_helper.getSkuDetails(sku_details, new BillingHelper.onGetSkuDetailsCallback()
            {
                public void onGetSkuDetails(List<SkuDetails> skuList)
                {
                    SkuDetails product = skuList.isEmpty() ? null : skuList.get(0);
                    if (product != null)
                        m_products_cache.put(product.getSku(), product);
                    final String locPrice = getPriceJsonFromProduct(product);
                    LOG.INFO("Вызываем нативный метод проверки платежа, sku: " +  product_id + ", transaction_id: " + purchase.getOrderId() + ", token: " + purchase.getToken());
                    SQActivity.safePostToGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            nativeCheckSignedData(signed_data, locPrice);
                        }
                    });
                }
            });
        }
        else
        {
            final String locPrice = getPriceJsonFromProduct(product);
            LOG.INFO("Вызываем нативный метод проверки платежа, sku: " + product_id + ", transaction_id: " + purchase.getOrderId() + ", token: " + purchase.getToken());
            SQActivity.safePostToGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeCheckSignedData(signed_data, locPrice);
                }
            });
        }
    }

    private native void nativeOnLoadPrices(SkuDetails[] result);
    /**
     * The results arrive in onGetSkuDetails on this object, which caches them and passes them to
     * nativeOnLoadPrices.
     */
    private void loadPrices(String[] ids)
    {
        LOG.INFO("Запуск загрузки цен в количестве: " + ids.length);
        m_billing_helper.getSkuDetails(ids, this);
    }

    /**
     * With no activity the request is dropped silently; otherwise the outcome arrives in
     * onPurchaseFinished, and request_id is handed to the helper unchanged.
     */
    private void requestPurchase(String id, String request_id)
    {
        SQActivity activity = SQActivity.getInstance();
        if (activity == null)
            return;
        m_billing_helper.launchPurchaseFlow(activity, id, RC_REQUEST, this, request_id);
    }

    /**
     * Resends every saved payment to native verification; entries stay saved until
     * onVerificationResponse reports success for them.
     */
    private void processPendingTransactions()
    {
        JSONObject js_payments;
        try
        {
            js_payments = new JSONObject(SQSettings.getSetting("SAVED_PAYMENTS_NEW"));
        }
        catch(JSONException e)
        {
            js_payments = null;
        }

        if ((js_payments == null) || (js_payments.length() == 0))
        {
            LOG.INFO("Непроведённые платежи отсутствуют.");
            return;
        }
        LOG.INFO("Имеются непроведённые платежи в количестве: " + js_payments.length() + ", пытаемся провести их снова.");

        // Prices here come only from the cache, with no fetch. For an uncached SKU, optJSONObject
        // returns null and put with a null value stores nothing, so native code receives "{}".
        JSONObject js_summary_prices = getPricesJsonFromProduct();
        Iterator<String> keys = js_payments.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            final String signed_data = js_payments.optString(key);
            // Skips entries that read as the text "null", which is what optString gives for a JSON
            // null.
            if ((signed_data == null) || (signed_data.equals("null")))
                continue;

            JSONObject js;
            // An entry that fails to parse gets an empty productId but is still sent with its raw
            // signed_data.
            try {js = new JSONObject(signed_data);} catch(JSONException e) {js = new JSONObject();}
            String product_id = js.optString("productId");

            JSONObject locJson = new JSONObject();
            try {locJson.put(product_id, js_summary_prices.optJSONObject(product_id));} catch(JSONException e) {}

            final String locPrice = locJson.toString();

            SQActivity.safePostToGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeCheckSignedData(signed_data, locPrice);
                }
            });
        }
    }

    /**
     * Runs after native verification and passes result 0 on success and 3 on failure to
     * onPaymentFinish. The saved entry is deleted only on success, so failed payments are retried
     * by processPendingTransactions.
     */
    private void onVerificationResponse(String transaction_id, boolean success)
    {
        if (success)
            LOG.INFO("Платёж id: " + transaction_id + " был успешно отправлен на сервер");
        else
            LOG.ERROR("Платёж id: " + transaction_id + " не прошел");

        JSONObject js_payments;
        try
        {
            js_payments = new JSONObject(SQSettings.getSetting("SAVED_PAYMENTS_NEW"));
        }
        catch(JSONException e)
        {
            js_payments = null;
        }

        if (js_payments == null || js_payments.length() == 0)
        {
            LOG.WARN("Нет сохранённых данных платежей.");
            return;
        }

        String product_id = "";
        // If no productId can be read from the saved entry, product_id stays empty and
        // onPaymentFinish reports a null product.
        String signed_data = js_payments.optString(transaction_id);
        try
        {
            JSONObject js_data = new JSONObject(signed_data);
            product_id = js_data.optString("productId");
            if (product_id.isEmpty())
            {
                LOG.WARN("По платежу отсутствует productId.");
            }
        }
        catch (JSONException e)
        {
            LOG.WARN("Не удалось извлечь productId из данных по платежу: " + e.getMessage());
        }

        onPaymentFinish(product_id, success ? 0 : 3);

        if (success)
        {
            js_payments.remove(transaction_id);
            SQSettings.putSetting("SAVED_PAYMENTS_NEW", js_payments.toString());
        }
    }

    private native void nativeOnPaymentFinish(SkuDetails sku_product, int result);

    /**
     * Reports a payment result to native code with SKU details when they can be found. An empty
     * product_id or a failed lookup sends null, and a cached SKU is sent directly. Otherwise the
     * details are fetched and cached before they are sent.
     */
    private void onPaymentFinish(final String product_id, final int result)
    {
        // Так как пост в очередь нативного потока будет задним числом, нужно заранее зафиксировать параметры покупки
        if (product_id.isEmpty())
        {
            SQActivity.safePostToGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeOnPaymentFinish(null, result);
                }
            });
            return;
        }

        final SkuDetails sku_product = m_products_cache.get(product_id);

        if (sku_product == null)
        {
            String[] sku_details = { product_id };
            m_billing_helper.getSkuDetails(sku_details, new BillingHelper.onGetSkuDetailsCallback()
            {
                public void onGetSkuDetails(List<SkuDetails> skuList)
                {
                    SkuDetails sku_details = (skuList.isEmpty()) ? null : skuList.get(0);

                    if (sku_details == null)
                        SQActivity.safePostToGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                nativeOnPaymentFinish(null, result);
                            }
                        });
                    else
                    {
                        m_products_cache.put(sku_details.getSku(), sku_details);
                        SQActivity.safePostToGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                nativeOnPaymentFinish(sku_details, result);
                            }
                        });
                    }
                }
            });
        }
        else
            SQActivity.safePostToGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeOnPaymentFinish(sku_product, result);
                }
            });
    }

    /**
     * The native entry points below each queue their work on the UI thread and look up
     * SQActivity.getInstance().billing() when the runnable runs, not when it is queued.
     */
    public static void InitializeBillingFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity.getInstance().billing().InitializeBilling();
            }
        });
    }

    public static void loadPricesFromNative(final String[] ids)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity.getInstance().billing().loadPrices(ids);
            }
        });
    }

    public static void processPendingTransactionsFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity.getInstance().billing().processPendingTransactions();
            }
        });
    }

    /**
     * request_id is passed through unchanged to launchPurchaseFlow.
     */
    public static void requestPurchaseFromNative(final String id, final String request_id)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity.getInstance().billing().requestPurchase(id, request_id);
            }
        });
    }

    public static void onVerificationResponseFromNative(final String transaction_id, final boolean success)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity.getInstance().billing().onVerificationResponse(transaction_id, success);
            }
        });
    }

    /**
     * A response code of 0 means success: the purchase is consumed before verification, and
     * success without a purchase reports 11. Any other code goes to onPaymentFinish unchanged,
     * together with the requested sku.
     */
    @Override
    public void onPurchaseFinished(String sku, final Purchase purchase, int response_code)
    {
        if (response_code == 0)
        {
            if (purchase != null)
            {
                LOG.INFO("Покупка успешна, sku: " + purchase.getSku() + ", token: " + purchase.getToken() + ", transaction_id: " + purchase.getOrderId() + "; выполняем consume");
                m_billing_helper.consume(purchase, this);
            }
            else
            {
                LOG.WARN("Ошибка: покупка успешна, однако purchase == null. Не выполняем consume.");
                onPaymentFinish(sku, 11);
            }
        }
        else
        {
            LOG.WARN("Покупка неудачна");
            // Если покупка не выполнена, результат запроса остаётся прежним.
            onPaymentFinish(sku, response_code);
        }
    }

    /**
     * Verification starts only after a successful consume; a failed consume reports its code
     * without saving anything. purchase is dereferenced in both branches, so it must be non-null.
     */
    @Override
    public void onConsumeFinished(Purchase purchase, int response_code)
    {
        if (response_code == 0)
        {
            LOG.INFO("Операция consume завершена успешно для sku: " + purchase.getSku() + ", token: " + purchase.getToken() + ", transaction_id: " + purchase.getOrderId());
            launchPurchaseVerification(purchase);
        }
        else
        {
            LOG.INFO("Операция consume завершена с ошибкой для sku: " + purchase.getSku() + ", token: " + purchase.getToken() + ", transaction_id: " + purchase.getOrderId());
            onPaymentFinish(purchase.getSku(), response_code);
        }
    }

    @Override
    public void onGetSkuDetails(List<SkuDetails> skuList)
    {
        // An empty list only logs an error, so native code gets no nativeOnLoadPrices call for it.
        if (skuList.isEmpty())
        {
            LOG.ERROR("Загрузка локализованных цен завершена с ошибкой - список цен пуст");
            return;
        }

        LOG.INFO("Загрузка " + skuList.size() + " локализованных цен завершена успешно");
        for (SkuDetails product : skuList)
        {
            m_products_cache.put(product.getSku(), product);
        }

        // The list is copied into an array here, so the GL-thread runnable works on that copy.
        final SkuDetails[] load_result = skuList.toArray(new SkuDetails[]{});
        SQActivity.safePostToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnLoadPrices(load_result);
            }
        });
    }

    /**
     * Purchases that are already owned each go through consume and then verification, the same
     * path a new purchase takes after onPurchaseFinished.
     */
    @Override
    public void onGetPurchases(List<Purchase> purchases)
    {
        LOG.INFO("Получены owned товары в количестве: " + purchases.size());
        for (Purchase purchase : purchases)
        {
            LOG.INFO("Выполняем consume для sku: " + purchase.getSku() + ", token: " + purchase.getToken() + ", transaction_id: " + purchase.getOrderId());
            m_billing_helper.consume(purchase, this);
        }
    }

    @Override
    public void onStartSetupFinished(final boolean result)
    {
        // Native code is told the setup result whatever it is; owned purchases are fetched only
        // when setup succeeded.
        SQActivity.safePostToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnBillingSupported(result);
            }
        });
        if (result)
        {
            LOG.INFO("Инициализация биллинга успешна");
            m_billing_helper.getOwnedPurchases(this);
        }
        else
            LOG.ERROR("Инициализация биллинга неудачна");
    }

    private native void nativeOnBillingSupported(boolean result);
}
