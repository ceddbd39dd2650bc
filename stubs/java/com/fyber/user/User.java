/*
 * Stand-in for the Fyber SDK's user data: keeps the GDPR consent it was given.
 */
package com.fyber.user;

import android.content.Context;

public class User {
    public static Boolean gdprConsent = null;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }
}
