/*
 * Stand-in for the Fyber SDK's logger switch: keeps whether logging is on.
 */
package com.fyber.utils;

public class FyberLogger {
    public static boolean enabled = false;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }
}
