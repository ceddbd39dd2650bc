/*
 * Forwards purchase and custom events from native code to the Facebook app-events logger. onCreate
 * builds the one static instance only when FacebookImpl reports support, and onDestroy clears it.
 * Calls made while no instance exists are dropped without notice. The exported entry points move
 * the work to the UI thread, where the instance is checked again.
 */
package com.ralvanex.game;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;
import com.ralvanex.game.socialapi.FacebookImpl;

import java.math.BigDecimal;
import java.util.Currency;

@SuppressWarnings("deprecation")
public class FBAnalytics {

    private static FBAnalytics m_instance;

    private AppEventsLogger m_logger = null;

    public static void onCreate() {
        if (!FacebookImpl.isSupported()) {
           return;
        }
        SQActivity activity = SQActivity.getInstance();
        // The logger is bound to the application context rather than to the activity itself.
        m_instance = new FBAnalytics(activity.getApplication());
    }

    public static void onDestroy() {
        m_instance = null;
    }

    private FBAnalytics(Context application_context) {
        m_logger = AppEventsLogger.newLogger(application_context);
    }

    private void purchaseEvent(final double price, final String currency, final String item_id) {
        try {
            // A null code raises NullPointerException and an unrecognised code raises
            // IllegalArgumentException. Each case only logs, and that purchase is not sent.
            Currency javaCurrency = Currency.getInstance(currency);
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item_id);
            // BigDecimal.valueOf goes through the double's string form, so 0.99 is sent as exactly
            // 0.99 and not as its binary expansion.
            m_logger.logPurchase(BigDecimal.valueOf(price), javaCurrency, params);
        } catch (NullPointerException e) {
            LOG.WARN("Не указан код валюты: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            LOG.WARN("Неизвестный код валюты: " + e.getMessage());
        } catch (Exception e) {
            LOG.ERROR("Ошибка регистрации платежа в FBAnalytics: " + e.getMessage());
        }
    }

    /// EXPORT_FUNCTION
    public static void purchaseEventFromNative(final double price, final String currency, final String item_id) {
        // Called from native code. The instance is checked on the caller's thread, and again on the
        // UI thread, where the logging runs later.
        if (m_instance == null) {
            return;
        }
        SQActivity.safeRunOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (m_instance != null)
                    m_instance.purchaseEvent(price, currency, item_id);
            }
        });
    }

    private void customEvent(final String event_name, final Bundle parameters) {
        m_logger.logEvent(event_name, parameters);
    }

    /// EXPORT_FUNCTION
    public static void customEventFromNative(final String event_name, final Bundle parameters) {
        // Follows the same two-step instance check as the purchase path. The Bundle is passed to
        // the logger unchanged.
        if (m_instance == null) {
            return;
        }
        SQActivity.safeRunOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (m_instance != null)
                    m_instance.customEvent(event_name, parameters);
            }
        });
    }
}
