/*
 * SQWakeLock creates its PowerManager wake lock when constructed and reuses that one lock
 * afterwards. acquire holds it until release, a second release does not throw, and acquire with a
 * timeout lets the lock lapse on its own once that many milliseconds pass on the system clock.
 */
package com.ralvanex.framework.wakelock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import com.ralvanex.pokerjet.GameHost;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

public class SQWakeLockTest extends GameHost {
    @Test
    public void keepsTheScreenOnUntilReleasedOrTimedOut() throws Exception {
        startGame();
        SQWakeLock lock = new SQWakeLock();
        PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
        lock.acquire();
        assertTrue(held.isHeld());
        lock.release();
        assertFalse(held.isHeld());
        lock.release();

        lock.acquire(60000);
        assertTrue(held.isHeld());
        // 61 seconds is past the 60000 ms timeout, so the lock is no longer held.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertFalse(held.isHeld());
        // Releasing a lock that already lapsed must not throw.
        lock.release();
    }
}
