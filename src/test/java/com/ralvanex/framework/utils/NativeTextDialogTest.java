/*
 * showDialogFromNative builds an AlertDialog from a title, a message and three callback ids: a
 * cancel id, then each button's label followed by its id. An empty label hides that button.
 * Positive runs only its own id. Negative runs its own id and the cancel id, and Back runs only
 * the cancel id. The dialog closes in every case. Callbacks reach the engine as
 * CallbackProxy.nativeRunCallback lines, so the numbers in the log show which path ran.
 */
package com.ralvanex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ralvanex.pokerjet.GameHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NativeTextDialogTest extends GameHost {
    /**
     * Ids are consecutive from first_id: cancel is first_id, positive first_id + 1, negative
     * first_id + 2; for 11 that gives 11, 12 and 13. idle() is needed because the dialog is shown
     * from the main looper.
     */
    private AlertDialog show(String positive, String negative, int first_id) {
        NativeTextDialog.showDialogFromNative("Table closed", "The host closed the table.", first_id,
                positive, first_id + 1, negative, first_id + 2);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void engineShowsDialogAndPositiveRunsItsCallback() throws Exception {
        startGame();
        AlertDialog dialog = show("To lobby", "Stay", 11);
        assertEquals("Table closed", shadowOf(dialog).getTitle());
        assertEquals("The host closed the table.", shadowOf(dialog).getMessage());
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("To lobby", positive.getText().toString());
        // With first_id 11 only 12 may appear; 11 and 13 are checked absent below.
        positive.performClick();
        idle();
        assertFalse(dialog.isShowing());
        awaitEngine("CallbackProxy.nativeRunCallback(12)");
        assertFalse(engineGot("CallbackProxy.nativeRunCallback(11)"));
        assertFalse(engineGot("CallbackProxy.nativeRunCallback(13)"));
    }

    @Test
    public void negativeAndBackRunTheCancelCallback() throws Exception {
        startGame();
        AlertDialog dialog = show("", "Leave", 21);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        awaitEngine("CallbackProxy.nativeRunCallback(23)");
        // The negative button ran both its own id 23 and the cancel id 21.
        assertTrue(engineGot("CallbackProxy.nativeRunCallback(21)"));

        dialog = show("OK", "", 31);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back is sent as a down/up pair; the dialog cancels and runs only the cancel id 31.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
        awaitEngine("CallbackProxy.nativeRunCallback(31)");
        assertFalse(engineGot("CallbackProxy.nativeRunCallback(22)"));
        assertFalse(engineGot("CallbackProxy.nativeRunCallback(32)"));
    }
}
