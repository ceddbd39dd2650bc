/*
 * Wraps the Play billing service's interface for "inapp" products. startSetup binds the service
 * and checks support on the worker thread before storing it in m_service, which every later call
 * reads through service(). Until then service() throws a RemoteException. Each public request
 * queues one task on the single worker thread, so service calls run in the order they were made,
 * and each posts its result back through the main-looper handler. A purchase takes two steps:
 * launchPurchaseFlow records the listener, sku and request code, and handleActivityResult matches
 * that code and clears the listener. dispose stops new tasks and drops callbacks that were not yet
 * delivered.
 */
package com.ralvanex.framework.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ralvanex.framework.utils.LOG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Client of Google Play's in-app billing service (version 3, "inapp" products). Calls to the
 * service block, so they run one at a time on a worker thread; every callback comes on the UI
 * thread. Results carry the service's response codes (0 is success).
 */
public class BillingHelper
{
    /**
     * Called on the UI thread with true only when the service bound and isBillingSupported
     * answered 0.
     */
    public interface StartSetupCallback
    {
        void onStartSetupFinished(boolean result);
    }

    public interface onGetSkuDetailsCallback
    {
        /** The list is empty when the service gives no details. */
        void onGetSkuDetails(List<SkuDetails> skuList);
    }

    public interface onPurchaseFinishedCallback
    {
        /** The purchase is null unless the code is 0 and the service returned its data. */
        void onPurchaseFinished(String sku, Purchase purchase, int response_code);
    }

    /**
     * response_code is consumePurchase's code, or 6 when the call threw or setup never stored a
     * service.
     */
    public interface onConsumeCallback
    {
        void onConsumeFinished(Purchase purchase, int response_code);
    }

    /**
     * Gets every purchase read before a non-zero page or the last page, or an empty list when a
     * call threw.
     */
    public interface onGetPurchasesCallback
    {
        void onGetPurchases(List<Purchase> purchases);
    }

    /**
     * Passed on every service call; setup reports false unless the service accepts this version.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /**
     * responseCode also returns this when an answer has no RESPONSE_CODE.
     */
    private static final int RESPONSE_OK = 0;
    /**
     * Reported when the buy screen returns RESULT_CANCELED without a code of its own.
     */
    private static final int RESPONSE_USER_CANCELED = 1;
    /**
     * Reported when a service call throws, or when a buy intent comes back 0 but cannot be
     * started.
     */
    private static final int RESPONSE_ERROR = 6;

    private final Context m_context;
    /**
     * Every callback is posted here, so listeners run on the main thread whichever thread finished
     * the work.
     */
    private final Handler m_ui_handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so service calls never overlap and run in submission order.
     */
    private final ExecutorService m_worker = Executors.newSingleThreadExecutor();
    /**
     * Kept so dispose can unbind; null when binding was refused and after dispose.
     */
    private ServiceConnection m_connection = null;
    /** Set once setup finds billing supported; null before, and after dispose. */
    private volatile IInAppBillingService m_service = null;
    /** After dispose no call starts and no callback is delivered. */
    private volatile boolean m_disposed = false;

    // The purchase whose buy screen is open
    private onPurchaseFinishedCallback m_purchase_listener = null;
    /**
     * handleActivityResult reports this sku, not one read from the result intent.
     */
    private String m_purchase_sku = null;
    /**
     * Results carrying any other request code are ignored.
     */
    private int m_purchase_request_code = 0;

    public BillingHelper(Activity activity)
    {
        m_context = activity.getApplicationContext();
    }

    /**
     * Binds the Play Store's billing service and asks it whether "inapp" billing (version 3) is
     * supported. No service to bind, or a connection without a usable binder, reports false.
     */
    public void startSetup(final StartSetupCallback callback)
    {
        // ServiceConnection callbacks come on the main thread, so the blocking support check is
        // moved to the worker.
        m_connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // asInterface gives null for a null binder, and the check below turns that into
                // false.
                final IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                inBackground(new Runnable() { public void run() {
                    boolean supported = false;
                    try
                    {
                        supported = service != null && service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE) == RESPONSE_OK;
                    }
                    catch (RemoteException e)
                    {
                        LOG.ERROR("Billing: isBillingSupported failed: " + e);
                    }
                    // Set before the callback is posted, so calls made from
                    // onStartSetupFinished(true) already find the service.
                    if (supported)
                        m_service = service;
                    final boolean result = supported;
                    onUiThread(new Runnable() { public void run() { callback.onStartSetupFinished(result); } });
                }});
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Later calls then fail in service() and report their error until
                // onServiceConnected sets the field again.
                m_service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService needs for service
        // intents.
        intent.setPackage("com.android.vending");
        // false means no service matched, so onServiceConnected will never come and the failure
        // has to be reported here.
        if (!m_context.bindService(intent, m_connection, Context.BIND_AUTO_CREATE))
        {
            // Cleared so dispose does not unbind a connection that was never bound.
            m_connection = null;
            onUiThread(new Runnable() { public void run() { callback.onStartSetupFinished(false); } });
        }
    }

    public void getSkuDetails(final String[] skus, final onGetSkuDetailsCallback callback)
    {
        inBackground(new Runnable() { public void run() {
            // A throw partway through the loop leaves the entries parsed so far, and a non-zero
            // code leaves the list empty.
            final List<SkuDetails> details = new ArrayList<SkuDetails>();
            try
            {
                Bundle query = new Bundle();
                // The service reads the ids as an ArrayList under ITEM_ID_LIST, and Arrays.asList
                // alone is not a java.util.ArrayList.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(skus)));
                Bundle answer = service().getSkuDetails(API_VERSION, m_context.getPackageName(), ITEM_TYPE, query);
                if (responseCode(answer) == RESPONSE_OK)
                    for (String json : answer.getStringArrayList("DETAILS_LIST"))
                        details.add(new SkuDetails(json));
            }
            catch (RemoteException | JSONException e)
            {
                LOG.ERROR("Billing: getSkuDetails failed: " + e);
            }
            onUiThread(new Runnable() { public void run() { callback.onGetSkuDetails(details); } });
        }});
    }

    /**
     * Gets the buy intent (request_id goes as developer payload) and starts it for result with
     * request_code; the result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final int request_code, final onPurchaseFinishedCallback listener, final String request_id)
    {
        inBackground(new Runnable() { public void run() {
            int code;
            PendingIntent buy_intent = null;
            try
            {
                Bundle answer = service().getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE, request_id);
                code = responseCode(answer);
                // An answer with a non-zero code may carry no BUY_INTENT; the null check on the UI
                // thread covers that case.
                buy_intent = answer.getParcelable("BUY_INTENT");
            }
            catch (RemoteException e)
            {
                LOG.ERROR("Billing: getBuyIntent failed: " + e);
                code = RESPONSE_ERROR;
            }
            final int buy_code = code;
            final PendingIntent buy = buy_intent;
            onUiThread(new Runnable() { public void run() {
                if (buy_code == RESPONSE_OK && buy != null)
                {
                    // Recorded before the screen starts, because its outcome comes back only
                    // through handleActivityResult.
                    m_purchase_listener = listener;
                    m_purchase_sku = sku;
                    m_purchase_request_code = request_code;
                    try
                    {
                        activity.startIntentSenderForResult(buy.getIntentSender(), request_code, new Intent(), 0, 0, 0);
                        // From here the listener waits for handleActivityResult; returning skips
                        // the failure report below.
                        return;
                    }
                    catch (IntentSender.SendIntentException e)
                    {
                        LOG.ERROR("Billing: buy intent failed: " + e);
                        // Cleared so a later result with the same request code is not taken for
                        // this purchase.
                        m_purchase_listener = null;
                    }
                }
                // Code 0 without a usable intent, or a start that failed, is reported as 6, so
                // this path never reports 0; a service code such as 7 passes through unchanged.
                listener.onPurchaseFinished(sku, null, buy_code == RESPONSE_OK ? RESPONSE_ERROR : buy_code);
            }});
        }});
    }

    /**
     * Reads the buy screen's result: RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
     * Other request codes are not ours and are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (m_purchase_listener == null || requestCode != m_purchase_request_code)
            return;
        onPurchaseFinishedCallback listener = m_purchase_listener;
        // Cleared before reporting, so a second result with the same code is ignored.
        m_purchase_listener = null;

        // Missing extras count as 0 through responseCode, and the resultCode check below catches
        // that case.
        int code = responseCode(data == null ? null : data.getExtras());
        // Only a 0 is overridden: RESULT_CANCELED with no RESPONSE_CODE becomes 1 and any other
        // non-OK result becomes 6, while a service code such as 7 stays.
        if (resultCode != Activity.RESULT_OK && code == RESPONSE_OK)
            code = resultCode == Activity.RESULT_CANCELED ? RESPONSE_USER_CANCELED : RESPONSE_ERROR;

        Purchase purchase = null;
        // A 0 without INAPP_PURCHASE_DATA is reported as 0 with a null purchase.
        if (code == RESPONSE_OK && data != null && data.getStringExtra("INAPP_PURCHASE_DATA") != null)
        {
            try
            {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            }
            catch (JSONException e)
            {
                // The code stays 0 and the purchase stays null.
                LOG.ERROR("Billing: bad purchase data: " + e);
            }
        }
        listener.onPurchaseFinished(m_purchase_sku, purchase, code);
    }

    public void consume(final Purchase purchase, final onConsumeCallback callback)
    {
        inBackground(new Runnable() { public void run() {
            int code;
            try
            {
                // Takes the purchase token, so the purchase must be one the service reported.
                code = service().consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
            }
            catch (RemoteException e)
            {
                LOG.ERROR("Billing: consumePurchase failed: " + e);
                code = RESPONSE_ERROR;
            }
            final int result = code;
            onUiThread(new Runnable() { public void run() { callback.onConsumeFinished(purchase, result); } });
        }});
    }

    /** Every owned purchase, following continuation tokens; empty on failure. */
    public void getOwnedPurchases(final onGetPurchasesCallback callback)
    {
        inBackground(new Runnable() { public void run() {
            final List<Purchase> purchases = new ArrayList<Purchase>();
            try
            {
                String token = null;
                // The first page is asked for with a null token. Each answer's
                // INAPP_CONTINUATION_TOKEN asks for the next page, and a null token ends the loop.
                do
                {
                    Bundle answer = service().getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE, token);
                    // A non-zero page ends the loop but keeps the purchases from earlier pages.
                    if (responseCode(answer) != RESPONSE_OK)
                        break;
                    List<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    List<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The two lists are parallel: the i-th signature belongs to the i-th data
                    // entry.
                    for (int i = 0; i < data.size(); i++)
                        purchases.add(new Purchase(data.get(i), signatures.get(i)));
                    token = answer.getString("INAPP_CONTINUATION_TOKEN");
                } while (token != null);
            }
            catch (RemoteException | JSONException e)
            {
                LOG.ERROR("Billing: getPurchases failed: " + e);
                // After a throw an empty list is reported, not a partial one.
                purchases.clear();
            }
            onUiThread(new Runnable() { public void run() { callback.onGetPurchases(purchases); } });
        }});
    }

    public void dispose()
    {
        // Set first, so tasks already queued still run but onUiThread drops their callbacks.
        m_disposed = true;
        m_service = null;
        m_purchase_listener = null;
        if (m_connection != null)
            m_context.unbindService(m_connection);
        m_connection = null;
        // shutdown lets queued tasks finish, and inBackground refuses new ones from here on.
        m_worker.shutdown();
    }

    private IInAppBillingService service() throws RemoteException
    {
        // Read once into a local, because another thread may null the field between the check and
        // the use.
        IInAppBillingService service = m_service;
        if (service == null)
            throw new RemoteException("billing service is not set up");
        return service;
    }

    /** RESPONSE_CODE of an answer; the service may send it as int or long, and leaves it out for 0. */
    private static int responseCode(Bundle answer)
    {
        Object code = answer == null ? null : answer.get("RESPONSE_CODE");
        // Any Number is accepted, so 7 and 7L both give 7; a missing key or a null bundle gives 0.
        return code instanceof Number ? ((Number) code).intValue() : RESPONSE_OK;
    }

    private void inBackground(Runnable task)
    {
        // Checking first also keeps execute away from the shut-down executor, which would throw
        // RejectedExecutionException.
        if (!m_disposed)
            m_worker.execute(task);
    }

    private void onUiThread(final Runnable callback)
    {
        m_ui_handler.post(new Runnable() { public void run() {
            // Checked when the post runs, not when it was made, so a dispose in between still
            // drops the callback.
            if (!m_disposed)
                callback.run();
        }});
    }
}
