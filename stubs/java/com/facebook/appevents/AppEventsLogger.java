/*
 * Stand-in for the Facebook SDK's app-event logger. Nothing is sent: every logged event is kept,
 * as one line "name {key=value, ...}" (a purchase as "purchase <amount> <currency> {...}"), so a
 * test can read them.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final List<String> s_events = new ArrayList<String>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** The events logged so far, oldest first; a test may clear it. */
    public static List<String> events() {
        return s_events;
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        // Kept as a "purchase" line, not as the real SDK's fb_mobile_purchase event with the
        // amount as the value to sum.
        logEvent("purchase " + amount.toPlainString() + " " + currency.getCurrencyCode(), parameters);
    }

    public void logEvent(String name, Bundle parameters) {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                sorted.put(key, parameters.get(key));
            }
        }
        s_events.add(name + " " + sorted);
    }
}
