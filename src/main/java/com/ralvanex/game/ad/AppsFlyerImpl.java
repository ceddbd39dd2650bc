/*
 * Wraps the AppsFlyer SDK singleton for install attribution and in-game event tracking. initialize
 * registers logging listeners for conversion data and purchase validation and calls init with the
 * dev key; onCreate then sends deep-link data, enables uninstall tracking when a sender id is
 * configured, and starts tracking with the same key. The event methods run on the UI thread via
 * safeRunOnUiThread, skip silently when no SQActivity exists, and turn their arguments into the
 * value map passed to trackEvent.
 */
package com.ralvanex.game.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;
import com.ralvanex.pokerjet.R;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerImpl {

    private static String devKey = "YOUR_APPSFLYER_DEV_KEY";

    public static void initialize(Application application) {
        AppsFlyerLib.getInstance().setDebugLog(false);

        // This listener only logs its results, one line per attribute, so conversion and deep-link
        // data are written to the log and go nowhere else.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                LOG.INFO("Install conversion data:");
                for (String attrName : conversionData.keySet()) {
                    LOG.INFO("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LOG.WARN("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                LOG.INFO("Deep link attribution:");
                for (String attrName : attributionData.keySet()) {
                    LOG.INFO("attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LOG.WARN("error getting attribution: " + errorMessage);
            }
        };

        // Outcomes of the validateAndTrackInAppPurchase calls made by validatePurchase arrive here
        // and are only logged, with success and failure both at INFO level.
        AppsFlyerLib.getInstance().registerValidatorListener(application.getApplicationContext(),
                new AppsFlyerInAppPurchaseValidatorListener() {
                    public void onValidateInApp() {
                        LOG.INFO("AF purchase validation: success");
                    }

                    public void onValidateInAppFailure(String error) {
                        LOG.INFO("AF purchase validation: fail " + error);
                    }
                });

        // The conversion listener is handed to init itself; tracking does not start here but in
        // onCreate.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application.getApplicationContext());
    }

    public static void onCreate(Activity activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);

        // Uninstall tracking is enabled only when the sender_id string resource is non-empty.
        String senderId = activity.getResources().getString(R.string.sender_id);
        if (!senderId.isEmpty()) {
            AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
        }

        // startTracking is given the Application rather than the activity, with the same dev key
        // that init used.
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);
    }

    public static void onReferralReceive(Context context, Intent intent) {
        // The referral intent is handed straight to AppsFlyer's install receiver; AdManager calls
        // this before the analytics receiver.
        new SingleInstallBroadcastReceiver().onReceive(context, intent);
    }

    public static void setUser(final String userId, final String userEmail) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
                // The email is registered with the MD5 crypt type, which asks the SDK to send it
                // hashed rather than as plain text.
                AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, userEmail);
            }
        });
    }

    public static void customEvent(final String eventName, final Bundle params) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null) {
                    return;
                }

                // eventValue stays null for a null or empty bundle, so the event is tracked with
                // no values; otherwise each bundle key is copied, so {level: 5} becomes a map with
                // level = 5.
                Map<String, Object> eventValue = null;
                if (params != null && !params.isEmpty()) {
                    eventValue = new HashMap<String, Object>();
                    for (String key : params.keySet()) {
                        eventValue.put(key, params.get(key));
                    }
                }

                AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue);
            }
        });
    }

    public static void purchaseEvent(final String transactionId, final String price, final String currency, final String itemId) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null) {
                    return;
                }


                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_receipt_id", transactionId);
                // The price string is parsed to a double, so "4.99" is sent as revenue 4.99; a
                // string that is not a number makes parseDouble throw inside the UI-thread
                // runnable, and no event is sent.
                eventValue.put("af_revenue", Double.parseDouble(price));
                eventValue.put("af_currency", currency);
                eventValue.put("af_content_id", itemId);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
            }
        });
    }

    public static void validatePurchase(final String price,
                                        final String currency,
                                        final String publicKey,
                                        final String purchaseData,
                                        final String signature) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null) {
                    return;
                }

                // The argument order differs from this method's parameters: key, signature, then
                // purchase data; the trailing null means no extra parameters. The outcome reaches
                // the validator listener registered in initialize.
                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(
                        activity.getApplicationContext(),
                        publicKey,
                        signature,
                        purchaseData,
                        price,
                        currency,
                        null);
            }
        });
    }

    public static void adVideoRewardEvent(final String eventName,
                                          final String placement,
                                          final int reward,
                                          final String rewardName) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null) {
                    return;
                }

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("placement", placement);
                // The reward amount goes under af_price and its name under af_content_type, so a
                // reward of 50 "chips" at placement "lobby" sends {placement: lobby, af_price: 50,
                // af_content_type: chips}.
                eventValue.put("af_price", reward);
                eventValue.put("af_content_type", rewardName);
                AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue);
            }
        });
    }
}
