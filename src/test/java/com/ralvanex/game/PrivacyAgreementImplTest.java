/*
 * Drives the privacy agreement dialogs the engine opens and checks which engine callback each
 * answer reaches. showAgreementAccept takes one callback id: accepting runs it, while back drops
 * it and also ends the game. showAgreementRevoke takes two ids, the first for its button and the
 * second for back. Each test starts the game first, then lets queued work run with idle() before
 * reading the latest dialog.
 */
package com.ralvanex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PrivacyAgreementImplTest extends GameHost {
    private static final String TERMS = "Please read our <a href=\"https://terms.example/\">terms</a>.";

    /**
     * Returns the newest AlertDialog and fails the test if it is not on screen, so callers never
     * check a dialog that was dismissed or never shown.
     */
    private static AlertDialog shown() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Sends a full back press: a dialog acts on back at the key-up that follows a tracked
     * key-down, so both events are needed.
     */
    private static void back(AlertDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void acceptThenRevokeDialogs() throws Exception {
        PokerJet game = startGame();
        PrivacyAgreementImpl.showAgreementAccept("Terms of use", TERMS, "Accept", 41);
        AlertDialog accept = shown();
        // Not cancelable, so back does not simply dismiss the accept dialog.
        assertFalse(shadowOf(accept).isCancelable());
        assertEquals("Terms of use", shadowOf(accept).getTitle());
        TextView message = accept.findViewById(android.R.id.message);
        // The HTML markup is turned into styled text, and the anchor leaves only its label, so the
        // visible text has no tags.
        assertEquals("Please read our terms.", message.getText().toString());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].onClick(message);
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals("https://terms.example/", link.getDataString());
        Button button = accept.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Accept", button.getText().toString());
        button.performClick();
        idle();
        assertFalse(accept.isShowing());
        awaitEngine("CallbackProxy.nativeRunCallback(41)");

        PrivacyAgreementImpl.showAgreementRevoke("Terms of use", TERMS, "OK", 42, 43);
        AlertDialog revoke = shown();
        assertEquals("OK", revoke.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Back on the revoke dialog dismisses it and runs only the second id, 43, while the button
        // id 42 must stay unrun.
        back(revoke);
        assertFalse(revoke.isShowing());
        awaitEngine("CallbackProxy.nativeRunCallback(43)");
        assertFalse(engineGot("CallbackProxy.nativeRunCallback(42)"));
    }

    @Test
    public void backOnAcceptLeavesTheGameAndRevokeButtonRunsOnlyItsCallback() throws Exception {
        PokerJet game = startGame();
        PrivacyAgreementImpl.showAgreementRevoke("Terms of use", TERMS, "OK", 52, 53);
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        awaitEngine("CallbackProxy.nativeRunCallback(52)");
        assertFalse(engineGot("CallbackProxy.nativeRunCallback(53)"));

        PrivacyAgreementImpl.showAgreementAccept("Terms of use", TERMS, "Accept", 51);
        back(shown());
        // Back on the accept dialog ends the game, and the id is dropped rather than run.
        assertTrue(game.isFinishing());
        awaitEngine("CallbackProxy.nativeDropCallback(51)");
        assertFalse(engineGot("CallbackProxy.nativeRunCallback(51)"));
    }
}
