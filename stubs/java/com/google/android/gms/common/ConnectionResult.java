/*
 * Stand-in for Google Play services' ConnectionResult (Play services can't be had here).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;

    private final int m_error_code;
    private final PendingIntent m_resolution;

    public ConnectionResult(int error_code, PendingIntent resolution) {
        m_error_code = error_code;
        m_resolution = resolution;
    }

    public int getErrorCode() {
        return m_error_code;
    }

    public boolean hasResolution() {
        return m_error_code != SUCCESS && m_resolution != null;
    }

    public void startResolutionForResult(Activity activity, int request_code) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(m_resolution.getIntentSender(), request_code, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        // This text format is this stub's own; Play services' ConnectionResult.toString lists the
        // status code, resolution and message.
        return "ConnectionResult(" + m_error_code + (hasResolution() ? ", with resolution)" : ")");
    }
}
