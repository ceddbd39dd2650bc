/*
 * Stand-in for the AppsFlyer tracking library. It sends nothing: it keeps what it was given (dev
 * key, listeners, user, events, purchases to validate, referrers) so that a test can read it.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** A tracked event: its name and values as given. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib s_instance = new AppsFlyerLib();

    public boolean debugLog = false;
    public String devKey = null;
    public AppsFlyerConversionListener conversionListener = null;
    public AppsFlyerInAppPurchaseValidatorListener validatorListener = null;
    public Activity deepLinkActivity = null;
    public String uninstallSenderId = null;
    public String trackingDevKey = null;
    public String customerUserId = null;
    public AppsFlyerProperties.EmailsCryptType emailsCryptType = null;
    public String[] userEmails = null;
    public final List<Event> events = new ArrayList<Event>();
    /** Each purchase to validate: public key, signature, purchase data, price, currency. */
    public final List<String[]> validations = new ArrayList<String[]>();
    public final List<String> referrers = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return s_instance;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /**
     * The conversion listener is only stored and is never called back, whereas the library
     * delivers conversion data to it.
     */
    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
    }

    public void sendDeepLinkData(Activity activity) {
        deepLinkActivity = activity;
    }

    public void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
    }

    public void startTracking(Application application, String key) {
        trackingDevKey = key;
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
    }

    public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
        emailsCryptType = cryptType;
        userEmails = emails;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }

    /**
     * Nothing is validated here: the registered validator listener is never called, whereas the
     * library reports each result to it.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
                                              String purchaseData, String price, String currency,
                                              HashMap<String, String> additionalParameters) {
        validations.add(new String[] { publicKey, signature, purchaseData, price, currency });
    }
}
