/*
 * Checks that DLOG writes to the engine log only while the system property pokerjet.log_debug is
 * "true". Lines written before it is set are absent, lines written after it carry their level
 * prefix, and CHECK logs a FATAL line only when its condition is false. The @After method clears
 * the property so other tests start with debug logging off.
 */
package com.ralvanex.framework.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvanex.pokerjet.GameHost;

import org.junit.After;
import org.junit.Test;

public class DLOGTest extends GameHost {

    @After
    public void debugOff() {
        System.clearProperty("pokerjet.log_debug");
    }

    @Test
    public void writesOnlyWhenTheEngineSaysDebugIsOn() throws Exception {
        DLOG.INFO("quiet line");
        DLOG.CHECK(false, "quiet check");
        // The property is read on each call rather than once, since calls made earlier in the same
        // test stayed silent.
        System.setProperty("pokerjet.log_debug", "true");
        DLOG.WARN("loud line");
        DLOG.CHECK(true, "passed check");
        DLOG.CHECK(false, "failed check");
        assertFalse(engineGot("[INFO] quiet line"));
        assertFalse(engineGot("[FATAL] quiet check"));
        assertTrue(engineGot("[WARN] loud line"));
        assertFalse(engineGot("[FATAL] passed check"));
        assertTrue(engineGot("[FATAL] failed check"));
    }
}
