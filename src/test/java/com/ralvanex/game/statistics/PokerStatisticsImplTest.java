/*
 * Checks that sendAdjustEvent hands exactly one event with the given token to Adjust. The shared
 * trackedEvents list is cleared first, and idle runs before the check so that anything posted to
 * the main looper has been run.
 */
package com.ralvanex.game.statistics;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.ralvanex.pokerjet.GameHost;

import org.junit.Test;

public class PokerStatisticsImplTest extends GameHost {
    @Test
    public void adjustEventIsTrackedWithItsToken() {
        Adjust.trackedEvents.clear();
        startGame();
        PokerStatisticsImpl.sendAdjustEvent("abc123");
        idle();
        assertEquals(1, Adjust.trackedEvents.size());
        assertEquals("abc123", Adjust.trackedEvents.get(0).eventToken);
    }
}
