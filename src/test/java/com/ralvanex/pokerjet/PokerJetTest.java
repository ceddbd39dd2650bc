/*
 * Checks the launcher activity against the engine log. A launch sends the lifecycle, device,
 * identifier and statistics calls; teardown sends each lifecycle end once; and Back asks before
 * finishing. count and engineGot compare line prefixes, and sha1 recomputes the expected hash of
 * ANDROID_ID.
 */
package com.ralvanex.pokerjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PokerJetTest extends GameHost {

    /**
     * Counts the lines that start with call, so a teardown call sent twice gives 2 and fails the
     * assertions.
     */
    private static int count(List<String> lines, String call) {
        int n = 0;
        for (String line : lines) {
            if (line.startsWith(call)) n++;
        }
        return n;
    }

    @Test
    public void launchReachesTheEngineAndTearsDownOnce() throws Exception {
        // ANDROID_ID is set before startGame, so the identifiers call carries a3 known value.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        startGame();
        // These two calls are awaited first because they may arrive after startGame returns. The
        // checks after them only read the log.
        awaitEngine("SQActivity.nativeSetAdvId(\"");
        awaitEngine("SQActivity.nativeSetOpenUDID(\"");
        List<String> log = nativeLog();
        assertTrue(engineGot("SQApplication.onReady()"));
        assertTrue(engineGot("SQActivity.nativeOnCreate()"));
        assertTrue(engineGot("PokerActivity.nativeOnCreate(true)"));
        assertTrue(engineGot("SQActivity.nativeOnStart()"));
        assertTrue(engineGot("SQActivity.nativeOnResume()"));
        assertTrue(engineGot("SQActivity.nativeSetOsVersion(\"" + Build.VERSION.RELEASE + "\", \""
                + Build.MANUFACTURER + " " + Build.MODEL + "\""));
        // ODIN-1 is the SHA-1 of ANDROID_ID
        assertTrue(engineGot("SQActivity.nativeSetIdentifiers(\"" + sha1("a1b2c3") + "\", \"a1b2c3\")"));
        assertTrue(engineGot("Statistics.nativeSendCustomEvent(\""));
        // These checks use contains on the whole log and match the end of a call whose start can
        // vary.
        assertTrue(log.toString().contains("\"opengl\", \"versions\", \"\")"));
        assertTrue(log.toString().contains("\"nu\", 1, 0, \"android\", \"sound\", \"player\")"));

        game.pause().stop().destroy();
        log = nativeLog();
        assertEquals(1, count(log, "SQActivity.nativeOnPause()"));
        assertEquals(1, count(log, "SQActivity.nativeOnStop()"));
        assertEquals(1, count(log, "PokerActivity.nativeOnDestroy()"));
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Hashes the ISO-8859-1 bytes and writes each byte as two lowercase hex digits. %02x pads
        // 0x0a to 0a and prints a negative byte such as -1 as ff.
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("ISO-8859-1"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        PokerJet activity = startGame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_text), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // Negative keeps the game running. The second Back must show a new dialog, which is taken
        // again from getLatestAlertDialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // a finishing game stops and is destroyed in onPause, once
        game.pause().stop().destroy();
        List<String> log = nativeLog();
        // The counts stay at 1 after the explicit stop and destroy as well, so no teardown call
        // repeats.
        assertEquals(1, count(log, "SQActivity.nativeOnStop()"));
        assertEquals(1, count(log, "PokerActivity.nativeOnDestroy()"));
    }
}
