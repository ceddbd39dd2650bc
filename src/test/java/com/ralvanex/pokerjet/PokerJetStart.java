/*
 * Runs one whole session as a single test and prints, rather than asserts, what reached the engine
 * and what was logged under the PokerJet tag. The session is start, Back, Yes in the exit dialog,
 * then pause, stop and destroy.
 */
package com.ralvanex.pokerjet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): the game as Android runs it, from the Application to Back and Yes in
 * the exit dialog, then what reached the engine and what the app logged.
 */
public class PokerJetStart extends GameHost {
    @Test
    public void run() throws Exception {
        PokerJet activity = startGame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The game is destroyed here, before the log is read, so the teardown calls appear in the
        // printout; stopGame then skips it as already destroyed.
        game.pause().stop().destroy();

        System.out.println("==== native log (what reached the engine)");
        for (String line : nativeLog()) {
            System.out.println(line);
        }
        System.out.println("==== app log");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PokerJet")) {
            System.out.println(item.msg);
        }
    }
}
