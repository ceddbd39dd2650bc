/*
 * Static facade over Crashlytics and Answers for crash reporting and event analytics. initialize()
 * registers Crashlytics, with native crash capture, against the current activity and sets a flag
 * that is never reset. Until that flag is set, every event and logging method except forceCrash
 * and logException returns without doing anything. Each event method builds one Answers event from
 * its arguments and logs it.
 */
package com.ralvanex.game;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.Currency;

public class FabricIO {

    private static boolean mInitialized = false;

    public static void initialize() {
        SQActivity activity = SQActivity.getInstance();
        // With no activity the flag stays false, so all later events are dropped until initialize
        // succeeds.
        if (activity == null) {
            return;
        }
        Fabric.with(activity, new Crashlytics(), new CrashlyticsNdk());
        mInitialized = true;
    }

    public static void login(String method, boolean success) {
        if (!mInitialized) {
            return;
        }
        Answers.getInstance().logLogin(new LoginEvent().putMethod(method).putSuccess(success));
    }

    public static void signUp(String method, boolean success, String referralName) {
        if (!mInitialized) {
            return;
        }
        SignUpEvent signUp = new SignUpEvent().putMethod(method).putSuccess(success);
        // The referral attribute is attached only for non-empty text. Null or "" leaves it out.
        if (referralName != null && !referralName.isEmpty()) {
            signUp.putCustomAttribute("Referral", referralName);
        }
        Answers.getInstance().logSignUp(signUp);
    }

    public static void purchase(double price, String currency, String itemName, String itemType,
                                String itemId, String failureReason) {
        if (!mInitialized) {
            return;
        }
        PurchaseEvent purchase = new PurchaseEvent()
            .putItemPrice(BigDecimal.valueOf(price))
            .putItemName(itemName)
            .putItemType(itemType)
            .putItemId(itemId);

        try {
            // A missing or unknown currency code only logs a warning. The purchase is still sent,
            // just without a currency.
            purchase.putCurrency(Currency.getInstance(currency));
        } catch (RuntimeException e) {
            LOG.WARN("Не удалось определить валюту: " + e.getMessage());
        }
        // The outcome comes from failureReason. Null or "" means success, while any other text,
        // for example "cancelled", marks a failure and is attached as "Failure".
        if (failureReason == null || failureReason.isEmpty()) {
            purchase.putSuccess(true);
        } else {
            purchase.putSuccess(false);
            purchase.putCustomAttribute("Failure", failureReason);
        }

        Answers.getInstance().logPurchase(purchase);
    }

    public static void invite(String method) {
        if (!mInitialized) {
            return;
        }
        Answers.getInstance().logInvite(new InviteEvent().putMethod(method));
    }

    public static void share(String method, String contentName, String contentType, String contentId) {
        if (!mInitialized) {
            return;
        }
        Answers.getInstance().logShare(new ShareEvent()
                                           .putMethod(method)
                                           .putContentName(contentName)
                                           .putContentType(contentType)
                                           .putContentId(contentId));
    }

    public static void logUser(String userId, String userName, String userEmail) {
        if (!mInitialized) {
            return;
        }
        // The three user fields are set one by one, each straight from its argument.
        Crashlytics.setUserIdentifier(userId);
        Crashlytics.setUserName(userName);
        Crashlytics.setUserEmail(userEmail);
    }

    public static void forceCrash() {
        // Throws unconditionally, even before initialize, so that crash reporting can be tested.
        throw new RuntimeException("Fabric.io test crash");
    }

    public static void logMessage(String message) {
        if (!mInitialized) {
            return;
        }
        Crashlytics.log(message);
    }

    public static void logException(Exception exception) {
        Crashlytics.logException(exception);
    }

}
