/*
 * Checks that SQSettings keeps strings and longs in the app's private preferences file. A write
 * with an empty key is dropped, and reading an empty key gives the empty string or 0.
 */
package com.ralvanex.framework;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvanex.pokerjet.GameHost;

import org.junit.Test;

public class SQSettingsTest extends GameHost {
    @Test
    public void settingsPersistInPrivatePreferencesAndAnEmptyKeyIsNotWritten() throws Exception {
        startGame();
        SQSettings.putSetting("ODNOKLASSNIKI_REFRESH_TOKEN", "r-42");
        // 1L << 40 lies beyond int range, so a value cut to 32 bits would fail the read-back.
        SQSettings.putLong("LAST_BONUS_TIME", 1L << 40);
        SQSettings.putSetting("", "lost");
        SQSettings.putLong("", 5);

        SharedPreferences stored = app().getSharedPreferences("com.ralvanex.pokerjetSettings", Context.MODE_PRIVATE);
        // Only two entries exist, because both empty-key writes added nothing.
        assertEquals(2, stored.getAll().size());
        assertEquals("r-42", stored.getString("ODNOKLASSNIKI_REFRESH_TOKEN", null));
        assertEquals("r-42", SQSettings.getSetting("ODNOKLASSNIKI_REFRESH_TOKEN"));
        assertEquals(1L << 40, SQSettings.getLong("LAST_BONUS_TIME"));
        assertEquals("", SQSettings.getSetting(""));
        assertEquals(0, SQSettings.getLong(""));
    }
}
