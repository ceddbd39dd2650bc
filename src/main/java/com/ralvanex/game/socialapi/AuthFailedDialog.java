/*
 * Shows a modal alert with the auth-failed title, the given message and a single OK button that
 * just cancels the dialog. The int overload resolves a string resource from the current SQActivity
 * and then delegates to the String overload.
 */
package com.ralvanex.game.socialapi;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.pokerjet.R;

public class AuthFailedDialog {
    public static void show_error(final int error_text_id) {
        String message = SQActivity.getInstance().getString(error_text_id);
        show_error(message);
    }
    
    public static void show_error(String error_text) {
        final SQActivity activity = SQActivity.getInstance();
        // With no activity instance there is nothing to attach the dialog to, so the error is
        // silently dropped.
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_auth_failed);
        builder.setMessage(error_text);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int i) {
                dlg.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
