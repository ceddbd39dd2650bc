/*
 * Stand-in for Google Play services' availability check. Play services count as present
 * unless a test sets another status; a missing one gets a plain error dialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private int m_status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public void setStatus(int status) {
        m_status = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return m_status;
    }

    public boolean isUserResolvableError(int error_code) {
        return error_code == ConnectionResult.SERVICE_MISSING
                || error_code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || error_code == ConnectionResult.SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(Activity activity, int error_code, int request_code) {
        // Only an OK button; the real dialog offers to install, update or enable Play services.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (" + error_code + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
