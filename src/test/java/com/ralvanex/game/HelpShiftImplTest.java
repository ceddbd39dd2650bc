/*
 * HelpShift support is set up during startGame: the engine is asked for three install parameters
 * through nativeInstallParams, and the install config fixes the screen to sensor landscape.
 * HelpShiftImpl then sets or clears the user, sets the language, and starts the conversation and
 * FAQ screens. When an issue is filed, it asks the engine for metadata through nativePrepareIssue.
 */
package com.ralvanex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.helpshift.Core;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import org.junit.Test;

public class HelpShiftImplTest extends GameHost {
    @Test
    public void supportIsInstalledAndDrivenByTheEngine() throws Exception {
        PokerJet activity = startGame();
        // installed by the Application class with the engine's parameters
        assertTrue(engineGot("HelpShiftImpl.nativeInstallParams()"));
        // Empty strings from the engine are passed on as empty strings, not nulls.
        assertArrayEquals(new String[] { "", "app-support.example", "" }, Core.installParams);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Core.installConfig.screenOrientation);

        HelpShiftImpl.login("u-1", "Ann", "ann@example.org");
        HelpShiftImpl.setLocale("ru");
        // login takes id, name, email in that order and maps them onto the matching user fields.
        assertEquals("u-1 ann@example.org Ann", Core.user.identifier + " " + Core.user.email + " " + Core.user.name);
        assertEquals("ru", Core.language);

        HelpShiftImpl.showConversation();
        // The screen is started from the main looper, so idle() must run before the started intent
        // can be read.
        idle();
        assertEquals(Support.ACTION_CONVERSATION, shadowOf(activity).getNextStartedActivity().getAction());
        HelpShiftImpl.showFAQ();
        idle();
        assertEquals(Support.ACTION_FAQS, shadowOf(activity).getNextStartedActivity().getAction());

        // filing an issue asks the engine for its metadata
        Metadata metadata = Support.metadataCallback.call();
        assertTrue(engineGot("HelpShiftImpl.nativePrepareIssue()"));
        // The engine supplied no metadata, so the map is empty.
        assertTrue(metadata.values.isEmpty());

        HelpShiftImpl.logout();
        assertNull(Core.user);
    }
}
