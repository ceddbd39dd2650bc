/*
 * Stand-in for the Facebook SDK's error type: what a failed login or request reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
