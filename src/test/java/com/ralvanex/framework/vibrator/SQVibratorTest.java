/*
 * SQVibrator turns a count into one on/off pattern of 250 ms pulses, passes a given pattern
 * through unchanged, and plays both once with no repeat. cancelVibrate stops the device, and
 * isAvailable follows whether the device reports a vibrator.
 */
package com.ralvanex.framework.vibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.ralvanex.pokerjet.GameHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

public class SQVibratorTest extends GameHost {
    @Test
    public void vibratesTimesAndPatternsOnceAndCancels() throws Exception {
        startGame();
        SQVibrator vibrator = new SQVibrator();
        ShadowVibrator device = shadowOf(app().getSystemService(Vibrator.class));
        assertTrue(vibrator.isAvailable());

        vibrator.vibrate(2);
        // A count of 2 gives two on/off pairs, {250, 250, 250, 250}; a repeat index of -1 means
        // the pattern plays once.
        assertArrayEquals(new long[] {250, 250, 250, 250}, device.getPattern());
        assertEquals(-1, device.getRepeat());
        vibrator.vibrate_pattern(new long[] {0, 100, 50, 400});
        assertArrayEquals(new long[] {0, 100, 50, 400}, device.getPattern());
        assertEquals(-1, device.getRepeat());
        vibrator.cancelVibrate();
        assertTrue(device.isCancelled());

        device.setHasVibrator(false);
        assertFalse(vibrator.isAvailable());
    }
}
