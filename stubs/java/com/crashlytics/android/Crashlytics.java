/*
 * Stand-in for the Crashlytics kit: it keeps the user, messages and exceptions it was given for
 * crash reports, and sends nothing.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public static String userIdentifier = null;
    public static String userName = null;
    public static String userEmail = null;
    public static final List<String> messages = new ArrayList<String>();
    public static final List<Throwable> exceptions = new ArrayList<Throwable>();

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    /**
     * Kept even when no Fabric start came first; the real kit must be started before it records
     * anything.
     */
    public static void log(String message) {
        messages.add(message);
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
